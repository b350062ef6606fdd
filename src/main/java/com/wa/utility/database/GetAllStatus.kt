/*
 * Status record with image paths, view count text and a like marker; type holds an ItemType
 * ordinal and defaults to ITEM.
 */
package com.wa.utility.database

import com.wa.utility.utils.ItemType

data class GetAllStatus (
   val id: Int=0,
    val user_id:Int=0,
    var thumbImage: String="",
    var fullImage:String="",
    var total_views:String="",
    var is_like:Int = 0,
    val type: Int = ItemType.ITEM.ordinal
)
