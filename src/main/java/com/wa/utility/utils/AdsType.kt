/*
 * Lists the ad network choices, each paired with a string key.
 */
package com.wa.utility.utils

enum class AdsType(val type: String) {
    NONE("none"), AD_MOB("adMob"), FB("FB"), BOTH("both")
}
