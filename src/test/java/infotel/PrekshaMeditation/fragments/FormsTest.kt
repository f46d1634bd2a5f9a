/*
 * Fills and submits the Register and Feedback forms in a launched MainActivity and checks what the
 * stub ApiServer received, keyed by method name, plus what LoginUserPrefManager stored. ANDROID_ID
 * is fixed before each test, so every read of it returns the same value. The register view model
 * is also driven on its own to check its error LiveData, and the one-time download report is
 * checked against a token from the push service. Replies arrive off the main thread, so each check
 * first waits on TestApp.waitUntil for a visible result.
 */
package infotel.PrekshaMeditation.fragments

import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import apistub.ApiServer
import com.google.android.material.navigation.NavigationView
import com.renvefen.montana.parentconnect.services.FCMNotificationService
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.api.request.AppRegistration
import infotel.PrekshaMeditation.api.response.common.APIProgress
import infotel.PrekshaMeditation.fragments.home.HomeFragment
import infotel.PrekshaMeditation.fragments.register.RegisterViewModel
import infotel.PrekshaMeditation.sharedprefs.LoginUserPrefManager
import infotel.PrekshaMeditation.support.TestApp
import infotel.PrekshaMeditation.support.TestApp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Register, Feedback and the first-run download report, as they reach the server. */
@RunWith(RobolectricTestRunner::class)
class FormsTest {

    private lateinit var server: ApiServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        server = TestApp.startServer()
    }

    @After
    fun stop() = server.stop()

    private fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * registerBTN is also the submit button on the feedback screen, which
     * feedbackIsPrefilledAndSent relies on.
     */
    private fun MainActivity.submit() {
        findViewById<View>(R.id.registerBTN).performClick()
        TestApp.idle()
    }

    private fun MainActivity.fillRegistration(name: String, email: String, mobile: String, terms: Boolean) {
        type(R.id.nameET, name)
        type(R.id.emailET, email)
        type(R.id.mobileET, mobile)
        type(R.id.cityET, "Ladnun")
        // City is always Ladnun, so only the four arguments vary between cases.
        findViewById<CheckBox>(R.id.termsconditionsCB).isChecked = terms
    }

    @Test
    fun registrationIsSentStoredAndHidesTheEntry() {
        val activity = TestApp.launch()
        TestApp.openFromDrawer(activity, R.id.registerFragment)
        activity.fillRegistration("Asha Jain", "asha@mail.example", "9876543210", true)
        activity.submit()
        // Success returns to home; the request is read only after that, once it has arrived.
        waitUntil { TestApp.currentFragment(activity) is HomeFragment }

        // received maps a method name to the JSON bodies posted to it; single() also checks it was
        // sent exactly once.
        val sent = server.received["InsertAppRegistration"]!!.single()
        assertEquals("Asha Jain", sent["Name"].asString)
        assertEquals("9876543210", sent["MobileNo"].asString)
        assertEquals("Ladnun", sent["City"].asString)
        assertEquals("asha@mail.example", LoginUserPrefManager.getRegistration(context)?.emailId)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Once registered, the drawer hides its Register entry.
        assertFalse(menu.findItem(R.id.registerFragment).isVisible)
    }

    @Test
    fun eachInvalidRegistrationFieldIsRefusedWithItsMessage() {
        val activity = TestApp.launch()
        TestApp.openFromDrawer(activity, R.id.registerFragment)
        // Each row breaks one field of an otherwise valid form and ends with the toast expected,
        // e.g. asha@ fails the email check and the five-digit 98765 fails the mobile check.
        val cases = listOf(
            arrayOf("", "asha@mail.example", "9876543210", true, "Please enter name"),
            arrayOf("Asha", "asha@", "9876543210", true, "Please enter valid email"),
            arrayOf("Asha", "asha@mail.example", "98765", true, "Please enter valid mobile no."),
            arrayOf("Asha", "asha@mail.example", "9876543210", false, "Please accept Terms & Conditions")
        )
        for (case in cases) {
            activity.fillRegistration(case[0] as String, case[1] as String, case[2] as String, case[3] as Boolean)
            activity.submit()
            assertEquals(case[4], ShadowToast.getTextOfLatestToast())
        }
        // A short sleep and an idle give any wrongly sent request time to arrive before asserting
        // that none did.
        Thread.sleep(200)
        TestApp.idle()
        assertNull(server.received["InsertAppRegistration"])
    }

    @Test
    fun aFailedRegistrationShowsItsMessageAndStoresNothing() {
        TestApp.launch()
        val viewModel = RegisterViewModel(context)
        // Only a mobile number is set, so the stub server rejects it and names the missing fields,
        // and records nothing under received.
        viewModel.postInsertAppRegistration(AppRegistration(mobileNo = "9876543210"))
        waitUntil { viewModel.apiProgressLiveData.value?.responseCode == APIProgress.error }
        assertEquals("Missing Name, EmailId, DeviceId", viewModel.apiProgressLiveData.value?.message)
        assertNull(viewModel.postInsertAppRegistrationLiveData.value)
        assertNull(server.received["InsertAppRegistration"])

        // A base URL under missing/ reaches no known method, so the call must end in error rather
        // than stay in progress.
        TestApp.pointAt(server.baseUrl + "missing/")
        RegisterViewModel(context).run {
            postInsertAppRegistration(AppRegistration("9876543210", "asha@mail.example", name = "Asha Jain"))
            waitUntil { apiProgressLiveData.value?.responseCode != APIProgress.progress }
            assertEquals(APIProgress.error, apiProgressLiveData.value?.responseCode)
        }
    }

    @Test
    fun feedbackIsPrefilledAndSent() {
        // A stored registration is what fills the feedback form's name field.
        LoginUserPrefManager.saveRegistration(context, AppRegistration("9876543210", "asha@mail.example", name = "Asha Jain"))
        val activity = TestApp.launch()
        TestApp.openFromDrawer(activity, R.id.feedbackFragment)
        assertEquals("Asha Jain", activity.findViewById<EditText>(R.id.nameET).text.toString())
        // Submitting without a message is refused before any request.
        activity.submit()
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast())

        activity.type(R.id.subjectET, "Timer")
        activity.type(R.id.messageET, "The interval bell helps.")
        activity.submit()
        waitUntil { TestApp.currentFragment(activity) is HomeFragment }
        val sent = server.received["InsertContactUs"]!!.single()
        assertEquals("Timer", sent["Subject"].asString)
        assertEquals("The interval bell helps.", sent["Comments"].asString)
        assertEquals("asha@mail.example", sent["EmailId"].asString)
        // The toast shows the text the stub server answered with.
        assertEquals("InsertContactUs saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theDownloadIsReportedOnceAfterATokenArrives() {
        // The token is stored before launch so the first start has a FirebaseId to report.
        Robolectric.setupService(FCMNotificationService::class.java).onNewToken("token-1")
        TestApp.launch()
        waitUntil { server.received["InsertAppDownload"] != null }
        assertEquals("token-1", server.received["InsertAppDownload"]!!.single()["FirebaseId"].asString)
        // Waits until the flag that the report was sent is stored, so the second launch sees it.
        waitUntil { !LoginUserPrefManager.shouldInsertAppDownload(context) }

        TestApp.launch()
        Thread.sleep(200)
        TestApp.idle()
        // The second launch sent nothing more: still one InsertAppDownload after the wait.
        assertEquals(1, server.received["InsertAppDownload"]!!.size)
    }
}
