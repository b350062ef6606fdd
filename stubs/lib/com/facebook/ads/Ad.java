// Stand-in for Audience Network's Ad (com.facebook.ads, not served here): the type the listeners are handed.
package com.facebook.ads;

public interface Ad {
}
