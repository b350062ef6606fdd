/*
 * Room entity for one file row in the status table, holding its name, kind, timestamps, like flag
 * and deletion state.
 */
package com.wa.utility.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.wa.utility.utils.ItemType

import java.io.Serializable

/**
 * Queries must use the column names, since id, status_name, status_type, isPermanent and
 * lastModifyDate are stored under other names; type holds an ItemType ordinal, so reordering that
 * enum changes what saved rows mean.
 */
@Entity(tableName = "status")
data class Status(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "fileId") var id: Int = 0, @ColumnInfo(name = "fileName") var status_name: String = "",
    @ColumnInfo(name = "fileType") var status_type: Int = 0, @ColumnInfo(name = "isPermanentSave") var isPermanent: Boolean = false,
    @ColumnInfo(name = "date_time_mills") var lastModifyDate: String = "", var createDate: String = "",
    var downloadTime: String = "", @JvmField var isLike: Int = 0,
    var status_full: String = "", var mediaType: String = "",var  type: Int = ItemType.ITEM.ordinal,
    var isDelete: Boolean = false, var messageIds: String = ""
) : Serializable {}
