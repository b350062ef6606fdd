/*
 * Declares Room queries for the status, rule, auto_response_user and delete_status tables, and
 * nests the database class that hands out one shared instance of them. Callers get the DAO through
 * RecoverDataBase.getInstance(context).recoverDao(). Because the builder allows main-thread
 * queries, each DAO call runs synchronously on whatever thread calls it. Status rows carry two
 * flags, isPermanentSave and isDelete. Several queries and updates filter on those flags, so the
 * same fileId can be touched or skipped depending on them.
 */
package com.wa.utility.database

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

@Dao
interface RecoverDao {
    /**
     * Orders by SQLite date() of date_time_mills, newest first; getStatusPermanentByType adds a
     * fileType filter.
     */
    @Query("SELECT * FROM status WHERE isPermanentSave = :permanent order by date(date_time_mills) desc")
    fun getStatusPermanent(
        permanent:Boolean
    ): List<Status>

    //get a specific status related to type suppose status can be image/video
    @Query("SELECT * FROM status WHERE isPermanentSave = :permanent and fileType = :type order by date(date_time_mills) desc")
    fun getStatusPermanentByType(
            permanent:Boolean,type:Int
    ): List<Status>

    /**
     * Returns one Rules row; getRulesByType returns every row of the type.
     */
    @Query("SELECT * FROM rule WHERE type = :type")
    fun getRuleByType(
            type:String
    ): Rules

    @Query("SELECT * FROM auto_response_user WHERE phoneNumber = :username")
    fun getAutoResponseUsersByName(
        username:String
    ): AutoResponseUsers

    @Query("SELECT count(*) FROM auto_response_user WHERE phoneNumber = :username")
    fun getAutoResponseUserCount(
        username:String
    ): Int

    /**
     * Null when no status has this file name.
     */
    @Query("SELECT * FROM status WHERE fileName = :id")
    fun getStatusByName(
        id:String
    ): Status?

    @Query("SELECT * FROM rule order by `order` asc")
    fun getRuleList(): List<Rules>

    @Query("SELECT count(*) FROM status WHERE fileName = :statusName")
    fun getStatusCount(
            statusName:String
    ): Int
      @Query("SELECT * FROM status")
    fun getStatusTemp(
    ): List<Status>

    @Query("SELECT * FROM status WHERE isDelete = :permanent")
    fun getStatusTempDelete(
            permanent:Boolean
    ): List<Status>

    @Query("SELECT count(*) FROM status WHERE isPermanentSave = :permanent")
    fun getStatusPermanentCount(
        permanent:Boolean
    ): Int

    /**
     * Only rows not flagged deleted, capped at the ten newest.
     */
    @Query("SELECT * FROM status WHERE isDelete= 0 and fileType = :type order by date(date_time_mills) desc LIMIT 10")
    fun getStatusTempByType(
            type:Int
    ): List<Status>

    /**
     * May list a file name more than once until deleteDuplicateStatus runs.
     */
    @Query("select fileName from delete_status ")
    fun getDeleteStatus(): List<String>
    @Query("select * from auto_response_user ")
    fun getAutoResponseUsers(): List<AutoResponseUsers>

    @Query("SELECT count(*) from status")
    fun getStatusTempCount(): Int

    /**
     * Uses the default abort strategy, so a row whose key already exists makes the insert fail.
     */
    @Insert
    fun insertStatus(status: Status)

    /**
     * Leaves rows flagged isDelete = 1 in place.
     */
    @Query("DELETE FROM status WHERE fileId = :id AND isDelete = 0")
    fun deleteStatusById(id: Int)

    @Query("DELETE FROM rule")
    fun deleteRules()

    @Query("DELETE FROM auto_response_user")
    fun deleteUsers()

    @Query("DELETE FROM rule WHERE id = :id")
    fun deleteRule(id: Int)

    @Query("UPDATE rule SET isEnabled = :isEnabled WHERE id = :id")
    fun updateRuleStatus(isEnabled: Int, id: Int)

    /**
     * Applies to the row whatever its isDelete flag, unlike updateDate and updateMessageIds.
     */
    @Query("UPDATE status SET isPermanentSave = :permanent, downloadTime=:downloadTime WHERE fileId = :id")
    fun updateStatus(permanent: Boolean,downloadTime:String, id: Int)

    /**
     * Touches only rows flagged deleted; other rows with this fileId stay unchanged.
     */
    @Query("UPDATE status SET date_time_mills = :dateMills WHERE fileId = :id AND isDelete = 1")
    fun updateDate(dateMills: String, id: Int)

    @Query("UPDATE status SET messageIds = :messageIds WHERE fileId = :id AND isDelete = 1")
    fun updateMessageIds(messageIds: String, id: Int)

    // stamps the day a rule last replied
    @Query("UPDATE rule SET date = :date WHERE id = :id")
    fun updateRuleDate(date: String, id: Int)

    // stores the comma-joined rule ids already sent to a user
    @Query("UPDATE auto_response_user SET messageIds = :messageIds WHERE id = :id")
    fun updateUserMessageIds(messageIds: String, id: Int)

    // keeps one row per file name
    @Query("DELETE FROM delete_status WHERE rowid NOT IN (SELECT MIN(rowid) FROM delete_status GROUP BY fileName)")
    fun deleteDuplicateStatus()

    //get a specific Rule by Id
    @Query("SELECT * FROM rule WHERE id = :id")
    fun getRulesById(id:Int): Rules
    //get the Rules of a type
    @Query("SELECT * FROM rule WHERE type = :type")
    fun getRulesByType(type:String): List<Rules>

    //get a specific Rule by message
    @Query("SELECT * FROM rule WHERE message = :message")
    fun getRuleByMessage(message:String): Rules

    //get a specific Rule by bot name
    @Query("SELECT * FROM rule WHERE botName = :name")
    fun getRuleByName(name:String): Rules

    /**
     * With REPLACE, a user with an existing key overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateAutoResponseUsers(vararg autoResponse: AutoResponseUsers)

    @Insert
    fun insertDeleteStatus(deleteStatus: DeleteStatus)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateRule(vararg rule: Rules)

    /**
     * Unlike insertOrUpdateRule, a rule whose key already exists aborts this insert.
     */
    @Insert
    fun insertAllRules(rules: ArrayList<Rules>)
    /**
     * Schema version 3 over eight entities; the builder below registers no migrations.
     */
    @Database(entities = [Status::class, RuleCategory::class,Rules::class,TempData::class,DeleteStatus::class,AutoResponseUsers::class,DeleteData::class,ClearDateTime::class], version = 3, exportSchema = false)
    abstract class RecoverDataBase : RoomDatabase() {

        //you can have more than one DAOs
        abstract fun recoverDao(): RecoverDao

        companion object {

            // Singleton prevents multiple instances of database opening at the same time.
            @Volatile
            private var INSTANCE: RecoverDataBase? = null

            /**
             * Returns the shared instance, building it on the first call from the application
             * context so no shorter-lived context is held.
             */
            fun getInstance(context: Context): RecoverDataBase? {
                // Fast path that skips the lock once INSTANCE is set; @Volatile makes that write
                // visible to other threads.
                if (INSTANCE == null) {
                    synchronized(RecoverDataBase::class) {
                        // Re-checks inside the lock so that two threads passing the outer check
                        // build only one database.
                        if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                                context.applicationContext,
                                RecoverDataBase::class.java, "Recover.db")
                                .allowMainThreadQueries()
                                .build()
                    }
                }
                return INSTANCE
            }
        }
    }

}
