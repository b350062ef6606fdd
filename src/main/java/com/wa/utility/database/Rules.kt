/*
 * Room entity for one row of the rule table; every field has a default, so an empty rule can be
 * built and filled in later.
 */
package com.wa.utility.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * username is stored in the botName column and incoming_message in the message column; an id of 0
 * lets Room assign the key on insert.
 */
@Entity(tableName = "rule")
data class Rules(
    @PrimaryKey(autoGenerate = true) var id: Int = 0, var title: String = "", @ColumnInfo(name = "botName") var username: String = "",
    @ColumnInfo(name = "message") var incoming_message: String = "", var outgoing_message: String = "", var phoneno: String = "",
    var type: String = "", @JvmField var isEnabled: Int = 1, var date: String = "0",
    var order: Int = 0
) : Serializable {}
