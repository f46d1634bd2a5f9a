/*
 * Drives SplashActivity and MainActivity under Robolectric to check the app shell: service
 * registration at startup, the Play Core immediate-update gate on the splash, drawer and
 * bottom-bar navigation, the share and rate intents, back and up handling around the drawer, and
 * the push service. Most tests launch the app through TestApp and read the current destination
 * from the NavHostFragment. The update test instead swaps a fake update manager into the splash
 * before its lifecycle runs. Started activities, toasts and notifications are read from
 * Robolectric shadows rather than shown.
 */
package infotel.PrekshaMeditation

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import com.crashlytics.android.Crashlytics
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.renvefen.montana.parentconnect.services.FCMNotificationService
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.activities.SplashActivity
import infotel.PrekshaMeditation.sharedprefs.LoginUserPrefManager
import infotel.PrekshaMeditation.support.TestApp
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.view.Gravity

/** Start, the update check, navigation, sharing and push messages. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {

    /**
     * A getter, so each read returns the application Robolectric created for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Id of the destination now shown in hostFragment, or null if the controller has none; the
     * tests pass the same ids to the drawer and expect them back as destinations.
     */
    private fun destination(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.hostFragment) as NavHostFragment).navController.currentDestination?.id

    @Test
    fun theApplicationRegistersItsServices() {
        // Robolectric creates the application before each test, so these pass only if its start-up
        // registered Firebase and a Crashlytics kit with Fabric.
        assertTrue(FirebaseApp.getApps(context).isNotEmpty())
        assertTrue(Fabric.kits.any { it is Crashlytics })
    }

    /** The splash with Play Core's own fake update manager in place of the store's. */
    private fun splashWithUpdate(): Pair<SplashActivity, FakeAppUpdateManager> {
        // buildActivity creates the activity without running its lifecycle, so the field can be
        // replaced before onCreate reads it.
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        // The fake reports an available update whose version code is 2.
        val fake = FakeAppUpdateManager(context).apply { setUpdateAvailable(2) }
        // A by-lazy property keeps its Lazy in a synthetic field named updateManager$delegate;
        // putting lazyOf(fake) there makes the first read return the fake, and renaming the
        // property or dropping lazy breaks this reflection.
        SplashActivity::class.java.getDeclaredField("updateManager\$delegate").apply { isAccessible = true }
            .set(controller.get(), lazyOf(fake))
        controller.setup()
        // Lets the splash's pending main-thread work, including the handling of the update check,
        // run before the assertions.
        TestApp.idle()
        return controller.get() to fake
    }

    @Test
    fun anAvailableUpdateStartsTheImmediateFlowAndACancelClosesTheApp() {
        val (splash, fake) = splashWithUpdate()
        assertTrue(fake.isImmediateFlowVisible)
        assertEquals(AppUpdateType.IMMEDIATE, fake.typeForUpdateInProgress)
        // No activity is started while the update is pending, so the splash does not move on to
        // MainActivity.
        assertNull(shadowOf(splash).nextStartedActivity)

        // Delivers a cancelled result as if the user backed out of the update screen; the splash
        // must then show the toast and finish.
        shadowOf(splash).callOnActivityResult(123, Activity.RESULT_CANCELED, null)
        assertEquals("Update required to use app further.", ShadowToast.getTextOfLatestToast())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun everyDrawerAndBottomEntryOpensItsScreen() {
        val activity = TestApp.launch()
        // Ends with homeFragment so the loop leaves the app on home before the bottom bar is
        // tried.
        val ids = listOf(R.id.eBookListFragment, R.id.centerListFragment, R.id.campListFragment, R.id.meditationHistoryFragment,
            R.id.feedbackFragment, R.id.registerFragment, R.id.aboutUsFragment, R.id.homeFragment)
        for (id in ids) {
            TestApp.openFromDrawer(activity, id)
            assertEquals(id, destination(activity))
        }
        val bottom = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        for (id in listOf(R.id.campListFragment, R.id.centerListFragment, R.id.eBookListFragment, R.id.homeFragment)) {
            // Setting selectedItemId fires the same selection listener a tap would.
            bottom.selectedItemId = id
            TestApp.idle()
            assertEquals(id, destination(activity))
        }
    }

    @Test
    fun rateAndShareSendTheirIntents() {
        val activity = TestApp.launch()
        TestApp.openFromDrawer(activity, R.id.shareApp)
        // Share goes out as a chooser that wraps the share intent, so the text is read from its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=infotel.PrekshaMeditation"))

        TestApp.openFromDrawer(activity, R.id.rateApp)
        // By default the shadow records any started intent without resolving it, so the market
        // link is taken as launched.
        assertEquals("market://details?id=infotel.PrekshaMeditation", shadowOf(activity).nextStartedActivity.dataString)

        // no store app: the web page is opened instead
        shadowOf(context).checkActivities(true)
        // With checkActivities on, starting an intent nothing resolves throws
        // ActivityNotFoundException; only this web URL is registered, so the market intent fails
        // and the fallback is what gets recorded.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=infotel.PrekshaMeditation"))
        shadowOf(context.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        TestApp.openFromDrawer(activity, R.id.rateApp)
        assertEquals(web.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }

    /** The drawer of a newly launched app and the moves it starts. */
    private fun drawerMoves(activity: MainActivity): Pair<DrawerLayout, MutableList<Int>> {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val moves = mutableListOf<Int>()
        // Records every state change after launch; a list holding only STATE_SETTLING means one
        // animated open or close began.
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                moves += newState
            }
        })
        return drawer to moves
    }

    @Test
    fun backClosesTheDrawerFirstThenGoesUpAndUpAtHomeOpensTheDrawer() {
        val activity = TestApp.launch()
        val (drawer, moves) = drawerMoves(activity)
        // Row 2 opens the timer setup screen, as the assertion after the first back shows.
        TestApp.clickRow(TestApp.list(activity), 2)
        // Opening without animation records no state change here, so moves is still empty when
        // back is pressed.
        drawer.openDrawer(Gravity.START, false)

        // The first back only starts an animated close of the drawer and leaves the timer screen
        // in place.
        activity.onBackPressed()
        TestApp.idle()
        assertEquals(listOf(DrawerLayout.STATE_SETTLING), moves)
        assertEquals(R.id.timerSetupFragment, destination(activity))
        // Closed at once so the drawer is not still open when the second back arrives, which must
        // then go up to home.
        drawer.closeDrawer(Gravity.START, false)
        activity.onBackPressed()
        TestApp.idle()
        assertEquals(R.id.homeFragment, destination(activity))

        // A fresh launch starts at home, where up has no screen to return to.
        val home = TestApp.launch()
        val (_, homeMoves) = drawerMoves(home)
        home.onSupportNavigateUp()
        TestApp.idle()
        // Up at home opens the drawer instead: one settling move and no change of destination.
        assertEquals(listOf(DrawerLayout.STATE_SETTLING), homeMoves)
        assertEquals(R.id.homeFragment, destination(home))
    }

    @Test
    fun aPushMessageShowsItsNotificationAndATokenIsStored() {
        // setupService creates the service and calls onCreate, as the system would before
        // delivering messages.
        val service = Robolectric.setupService(FCMNotificationService::class.java)
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A message with a sender but no notification payload posts nothing.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "ALL") }))
        assertEquals(0, notifications.size())

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // RemoteMessage reads a notification payload from these gcm.n keys; with them the
            // service posts exactly one notification.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Camp")
            putString("gcm.n.body", "Registration is open")
        }))
        val shown = notifications.allNotifications.single()
        assertEquals("Camp", shadowOf(shown).contentTitle)
        assertEquals("Registration is open", shadowOf(shown).contentText)
        // Tapping the notification opens the splash, not MainActivity directly.
        assertEquals(SplashActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)

        service.onNewToken("token-2")
        // The token is kept in preferences, where the download report in FormsTest reads it.
        assertEquals("token-2", LoginUserPrefManager.getFCMToken(context))
    }
}
