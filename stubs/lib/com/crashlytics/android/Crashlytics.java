// Stand-in for Crashlytics (com.crashlytics.android, not served here): a kit that records nothing.
package com.crashlytics.android;

public class Crashlytics {
}
