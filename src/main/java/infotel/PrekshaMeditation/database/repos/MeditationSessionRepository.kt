/*
 * Saves finished timer sessions to a local SQLite table and reads them back for one day or one
 * calendar month. Inserts run as a Completable on an I/O scheduler. Reads run at once on the
 * calling thread and return a LiveData that holds that single result, so later inserts do not
 * change a list already returned. Day and month bounds come from DateTimeUtils, and both ends are
 * inclusive.
 */
package infotel.PrekshaMeditation.database.repos

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bralera.attolib.DateTimeUtils

import infotel.PrekshaMeditation.database.models.MeditationSession

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

/**
 * Stores timer sessions in the app's own SQLite database. Days and months are local time and are
 * matched on completedAt.
 */
class MeditationSessionRepository(application: Application) {

    /**
     * One helper per repository; SQLiteOpenHelper calls its onCreate to build the table the first
     * time the database file is opened.
     */
    private val helper = DatabaseHelper(application)

    /** Writes on an I/O thread; completion is delivered on the main thread. */
    fun insert(session: MeditationSession): Completable = Completable.fromAction {
        helper.writableDatabase.insert(TABLE, null, ContentValues().apply {
            // A null id leaves the column out, so AUTOINCREMENT assigns the next id.
            session.id?.let { put("id", it) }
            put("preparationTime", session.preparationTime)
            put("meditationTime", session.meditationTime)
            put("noOfIntervals", session.noOfIntervals)
            put("startedAt", session.startedAt)
            put("completedAt", session.completedAt)
        })
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Covers 00:00:00.000 to 23:59:59.999 of the day that holds the given time.
     */
    fun getDayData(day: Long): LiveData<List<MeditationSession>> =
        query(DateTimeUtils.getStartOfDay(day), DateTimeUtils.getEndOfDay(day))

    fun getMonthData(month: Long): LiveData<List<MeditationSession>> {
        val first = DateTimeUtils.getCalendar(month, day = 1)
        // The last day comes from the month's own length, so February 2024 ends on the 29th and
        // April ends on the 30th.
        val last = DateTimeUtils.getCalendar(month, day = first.getActualMaximum(Calendar.DAY_OF_MONTH))
        return query(DateTimeUtils.getStartOfDay(first.timeInMillis), DateTimeUtils.getEndOfDay(last.timeInMillis))
    }

    private fun query(from: Long, to: Long): LiveData<List<MeditationSession>> {
        val list = ArrayList<MeditationSession>()
        helper.readableDatabase.rawQuery(
            "SELECT id, preparationTime, meditationTime, noOfIntervals, startedAt, completedAt FROM $TABLE" +
                    " WHERE completedAt BETWEEN ? AND ? ORDER BY startedAt",
            arrayOf(from.toString(), to.toString())
        ).use {
            while (it.moveToNext()) {
                // Column indexes follow the order of the SELECT list above.
                list.add(MeditationSession(it.getLong(0), it.getLong(1), it.getLong(2), it.getInt(3), it.getLong(4), it.getLong(5)))
            }
        }
        // The list is already filled here, so observers get only this one value.
        return MutableLiveData(list)
    }

    private class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "preksha_meditation.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, preparationTime INTEGER NOT NULL," +
                        " meditationTime INTEGER NOT NULL, noOfIntervals INTEGER NOT NULL, startedAt INTEGER NOT NULL," +
                        " completedAt INTEGER NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        /**
         * Shared by the CREATE, insert and SELECT statements.
         */
        private const val TABLE = "meditation_session"
    }
}
