package com.wa.utility.database

import com.wa.utility.utils.ItemType

/**
 *
 * WhatsApp images model
 * @property status_full **String** status of image full path
 * @property lastModifyDate **Long** last modify date
 * @property type **Int** type of item like add mute,header,item,....
 */
data class WhatsAppImages (
    var status_full: String = "",
    var lastModifyDate: Long? = 0L,
    val type:Int=ItemType.ITEM.ordinal
)
