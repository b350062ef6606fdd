/*
 * Room row pairing a username, stored in column phoneNumber, with a messageIds string.
 */
package com.wa.utility.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert.
 */
@Entity(tableName = "auto_response_user")
data class AutoResponseUsers (
    @PrimaryKey(autoGenerate = true) var id: Int=0,
    @ColumnInfo(name = "phoneNumber") var username: String="",
    var messageIds: String="",
)
