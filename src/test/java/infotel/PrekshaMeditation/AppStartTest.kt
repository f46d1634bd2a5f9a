/*
 * Checks the launcher path under Robolectric: the application object is AttoApp, SplashActivity
 * started and idled hands off to MainActivity and finishes itself, and MainActivity built from
 * that same intent shows six home tiles.
 */
package infotel.PrekshaMeditation

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.activities.SplashActivity
import infotel.PrekshaMeditation.base.AttoApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherReachesHomeWithSixTiles() {
        assertTrue(RuntimeEnvironment.getApplication() is AttoApp)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Idling the main looper runs posted work, so the splash's start of the next activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // Building MainActivity from the captured intent passes on any extras the splash put in
        // it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tiles = main.findViewById<RecyclerView>(R.id.listRV)
        // The count comes from the adapter, not the laid-out children, so rows off screen still
        // count.
        assertEquals(6, tiles.adapter!!.itemCount)
    }
}
