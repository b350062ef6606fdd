/*
 * Holds the user fields returned by a login; device_token, reset_token, email and google_id can be
 * reassigned, the rest are read-only.
 */
package com.wa.utility.database

data class LoginResponse(val user_id:Int,
                        val name:String,
                         var device_token:String,
                         var reset_token:String,
                         var email:String,
                         var google_id:String,
                        val avatar:String,
                         val user_category_id:String,
                         val user_subcategory_id:String)
