package com.wa.utility.database

import com.wa.utility.utils.ItemType

import java.io.Serializable

/**
 * type stores an ItemType ordinal, so reordering ItemType constants changes the meaning of values
 * already stored.
 */
data class Status(
    var id: Int = 0, var status_name: String = "",
    var status_type: Int = 0, var isPermanent: Boolean = false,
    var lastModifyDate: String = "", var createDate: String = "",
    var downloadTime: String = "", var isLike: Int = 0,
    var status_full: String = "", var mediaType: String = "",val  type: Int = ItemType.ITEM.ordinal
) : Serializable {}
