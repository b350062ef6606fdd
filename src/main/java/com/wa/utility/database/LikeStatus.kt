/*
 * Holds a status's like data: user, status id, views and like flag.
 */
package com.wa.utility.database

data class LikeStatus(val user_id:Int=0,
                      var status_id:Int=0,
                      var status:String="",
                      var total_views:String="",
                      var is_like:Int=0)
