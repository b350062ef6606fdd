/*
 * Marks a list entry as ordinary content or as an ad slot.
 */
package com.wa.utility.utils

enum class ItemType {
    ITEM, AD
}
