/*
 * Checks the library's helpers by their results on fixed inputs: date arithmetic and formatting,
 * text validation and joining, stored preferences, view visibility and toasts, and whether data
 * needs fetching. The tests use the Robolectric application as context. Only
 * fetchesRunOnlyWhenNeeded relies on a fake Retrofit Call, which fails the test if any request is
 * attempted.
 */
package com.bralera.attolib

import android.view.View
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import com.bralera.attolib.base.PreferenceManager
import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.commaSeparated
import com.bralera.attolib.extensions.decodeExtraChars
import com.bralera.attolib.extensions.doFetchData
import com.bralera.attolib.extensions.extractFileName
import com.bralera.attolib.extensions.hasNoInput
import com.bralera.attolib.extensions.hashMap
import com.bralera.attolib.extensions.isValidMail
import com.bralera.attolib.extensions.isValidMobile
import com.bralera.attolib.extensions.showHide
import com.bralera.attolib.extensions.showToast
import com.bralera.attolib.extensions.toCamelCase
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

/** The library's utilities and extension functions, by the rules callers rely on. */
@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    /**
     * A getter, so every use reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun dateTimeRules() {
        // This is 12:30:15.500 on 5 March 2025; the day bounds around it are 00:00:00.000 and
        // 23:59:59.999.
        val noon = DateTimeUtils.getTimeInMillis(null, 5, Calendar.MARCH, 2025, 12, 30, 15, 500)
        assertEquals("05 Mar 2025 00:00:00.000", DateTimeUtils.getStartOfDay(noon).getDateTimeString("dd MMM yyyy HH:mm:ss.SSS"))
        assertEquals("05 Mar 2025 23:59:59.999", DateTimeUtils.getEndOfDay(noon).getDateTimeString("dd MMM yyyy HH:mm:ss.SSS"))
        assertEquals(12, DateTimeUtils.getMonthList(2025, dateTimeFormat = "MMM").size)
        // For the current year the list stops at the current month, so its length equals
        // getMonth(), which counts months from 1.
        assertEquals(DateTimeUtils.getMonth(), DateTimeUtils.getMonthList(DateTimeUtils.getYear(), dateTimeFormat = "MMM").size)
        assertEquals("12:30 PM", "05/03/2025 12:30".convertDateTimeString("dd/MM/yyyy HH:mm", DateTimeUtils.FHHMMAM))
        assertNull((null as Long?).getDateTimeString("dd"))
        // getDay returns the Calendar day-of-week constant for the given date.
        assertEquals(Calendar.WEDNESDAY, DateTimeUtils.getDay(5, Calendar.MARCH, 2025))
        assertTrue(DateTimeUtils.isToday(System.currentTimeMillis()))
    }

    @Test
    fun textRules() {
        assertTrue("asha@mail.example".isValidMail())
        assertFalse("asha@".isValidMail())
        // Spaces and a +91 prefix are accepted, but five digits are too few.
        assertTrue("+91 98765 43210".isValidMobile())
        assertFalse("98765".isValidMobile())
        assertEquals("a, b", commaSeparated(" a ", null, "b"))
        // commaSeparated trims entries and drops null; joinAll also drops the empty string.
        assertEquals("a, b", AndroidUtils.joinAll(" a ", null, "", "b"))
        assertEquals("Hello", "hELLO".toCamelCase())
        assertEquals("c.pdf", "a/b/c.pdf".extractFileName())
        // The doctype line, the attribute quotes, the newline and the carriage return are all
        // removed.
        assertEquals("<p class=x>hi</p>", "<!doctype html>\n<p class=\"x\">hi</p>\r".decodeExtraChars())
        // Whitespace alone counts as no input.
        assertTrue(EditText(context).apply { setText("   ") }.hasNoInput())
    }

    @Test
    fun preferencesKeepObjectsUntilNullRemovesThem() {
        val type = object : TypeToken<Map<String, Int>>() {}.type
        PreferenceManager.saveObjectForKey(context, "prefs", "counts", mapOf("a" to 1))
        assertEquals(mapOf("a" to 1), PreferenceManager.getObjectForKey<Map<String, Int>>(context, "prefs", "counts", type))
        // Saving null removes the key, so the next read gives null.
        PreferenceManager.saveObjectForKey(context, "prefs", "counts", null)
        assertNull(PreferenceManager.getObjectForKey<Map<String, Int>>(context, "prefs", "counts", type))
        // hashMap turns each property into a String and writes the list as JSON text.
        assertEquals(mapOf("name" to "Asha", "tags" to "[\"calm\"]"), Person("Asha").hashMap())
    }

    private data class Person(val name: String, val tags: List<String> = listOf("calm"))

    @Test
    fun viewAndContextHelpers() {
        val view = View(context)
        /**
         * The second argument is the visibility used when hiding.
         */
        view.showHide(false, View.INVISIBLE)
        assertEquals(View.INVISIBLE, view.visibility)
        view.showHide()
        assertEquals(View.VISIBLE, view.visibility)
        /**
         * A null message shows the def_error string instead.
         */
        context.showToast(null)
        assertEquals(context.getString(R.string.def_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fetchesRunOnlyWhenNeeded() {
        val data = MutableLiveData<String>()
        // With no value yet, a fetch is needed; once a value is held, none is needed unless force
        // is true.
        assertTrue(data.doFetchData())
        data.value = "cached"
        assertFalse(data.doFetchData())
        assertTrue(data.doFetchData(force = true))

        var failure: String? = null
        // With false, callIfNeeded reports onFailure without starting the call, since NoCall would
        // throw if enqueued.
        NoCall.callIfNeeded(false, object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {}
            override fun onFailure(call: Call<String>, t: Throwable) {
                failure = t.message
            }
        })
        assertEquals("2222", failure)
    }

    /** A call that must never be made. */
    private object NoCall : Call<String> {
        /**
         * Starting the call, executing it or reading its request throws AssertionError and fails
         * the test; clone returns the same object, so a copy throws too.
         */
        override fun enqueue(callback: Callback<String>) = throw AssertionError("enqueued")
        override fun execute(): Response<String> = throw AssertionError("executed")
        override fun isExecuted() = false
        override fun cancel() {}
        override fun isCanceled() = false
        override fun clone(): Call<String> = this
        override fun request(): Request = throw AssertionError("requested")
        override fun timeout(): okio.Timeout = okio.Timeout.NONE
    }
}
