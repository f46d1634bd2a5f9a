package infotel.PrekshaMeditation.support

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import apistub.ApiServer
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.activities.SplashActivity
import infotel.PrekshaMeditation.api.APIClient
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Drives the app as its host does: from the launcher activity, against the stub server. */
object TestApp {
    fun startServer(): ApiServer = ApiServer().start().also { pointAt(it.baseUrl) }

    fun pointAt(baseUrl: String) {
        APIClient.baseUrl = baseUrl
    }

    /** Launches SplashActivity and follows it to MainActivity, which is returned resumed. */
    fun launch(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        val intent = shadowOf(splash).nextStartedActivity
        mainController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return mainController.get().also { idle() }
    }

    /** Drives the MainActivity that launch() returned last, as when the device turns. */
    lateinit var mainController: ActivityController<MainActivity>

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, for at most five seconds. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(10)
        }
    }

    fun currentFragment(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    fun list(activity: MainActivity): RecyclerView = activity.findViewById(R.id.listRV)

    /** Waits for the list to show rows, then taps the row at the position. */
    fun clickRow(list: RecyclerView, position: Int) {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Picks a drawer entry as a user's tap on it does. */
    fun openFromDrawer(activity: MainActivity, id: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** The texts of the visible text views below the given view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
