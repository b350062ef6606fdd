/*
 * Help entry with a background image Int and an optional response image, type and description.
 */
package com.wa.utility.database

data class Help(
    val bg_Image: Int,
    val response_Image: Int?,
    val response_Type: String?,
    val response_Desc: String?,
   )
