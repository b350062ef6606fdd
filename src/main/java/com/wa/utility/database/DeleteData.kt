package com.wa.utility.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Named in the @Database entities; no query reads or writes it, so it holds only its id.
 */
@Entity
data class DeleteData(
    @PrimaryKey(autoGenerate = true) var id: Int = 0
)
