package infotel.PrekshaMeditation.support

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import apistub.ApiServer
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.activities.SplashActivity
import infotel.PrekshaMeditation.api.APIClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Drives the app as its host does: from the launcher activity, against the stub server. */
object TestApp {
    init {
        // Retrofit hands its callbacks to the main looper only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik")
    }

    fun startServer(): ApiServer = ApiServer().start().also { APIClient.baseUrl = it.baseUrl }

    /** Launches SplashActivity and follows it to MainActivity, which is returned resumed. */
    fun launch(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        val intent = shadowOf(splash).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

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

    /** The texts of the visible text views below the given view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
