package com.wa.utility.database

/**
 * Only id has a default of 0, so delete_status_name must always be passed.
 */
data class DeleteStatus(
   var id: Int = 0,
   var delete_status_name:String
)
