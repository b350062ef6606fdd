package com.wa.utility.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id has a default of 0, so delete_status_name, deleteType and deleteTime must always be
 * passed.
 */
@Entity(tableName = "delete_status")
data class DeleteStatus(
   @PrimaryKey(autoGenerate = true) var id: Int = 0,
   @ColumnInfo(name = "fileName") var delete_status_name:String,
   var deleteType: Int,
   var deleteTime: String?
)
