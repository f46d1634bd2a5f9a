/*
 * Robolectric tests that open the app's server-backed screens, from the home list or the
 * navigation drawer, and check what they show. Each test gets a fresh ApiServer on a free local
 * port, serving JSON lists from its data directory. Server responses arrive asynchronously, so
 * rowTexts and loadedHtml poll the main looper through waitUntil until the list or WebView has
 * content. Tests tap rows by adapter position and then cast the navigation host's current fragment
 * to the screen they expect.
 */
package infotel.PrekshaMeditation.fragments

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import apistub.ApiServer
import com.google.android.material.tabs.TabLayout
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.fragments.aboutus.AboutUsFragment
import infotel.PrekshaMeditation.fragments.guru.AboutGuruFragment
import infotel.PrekshaMeditation.fragments.meditation.MeditationInfoFragment
import infotel.PrekshaMeditation.fragments.webview.WebViewFragment
import infotel.PrekshaMeditation.support.TestApp
import infotel.PrekshaMeditation.support.TestApp.clickRow
import infotel.PrekshaMeditation.support.TestApp.list
import infotel.PrekshaMeditation.support.TestApp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens that read from the server, opened from home or the drawer. */
@RunWith(RobolectricTestRunner::class)
class ServerScreensTest {

    private lateinit var server: ApiServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The server starts before launch because startServer also sets APIClient.baseUrl, so the
        // first requests the screens make already go to this server's address.
        server = TestApp.startServer()
        activity = TestApp.launch()
    }

    @After
    fun stop() = server.stop()

    /**
     * Only attached children are read, so a long list yields just the rows that are laid out, with
     * each row's visible non-blank texts in layout order.
     */
    private fun rowTexts(): List<String> {
        // Both counts are needed: the adapter can hold items before the RecyclerView has laid out
        // any child views.
        waitUntil { (list(activity).adapter?.itemCount ?: 0) > 0 && list(activity).childCount > 0 }
        return (0 until list(activity).childCount).flatMap { TestApp.texts(list(activity).getChildAt(it)) }
    }

    private fun loadedHtml(fragmentView: View, id: Int): String? {
        val webView = fragmentView.findViewById<WebView>(id)
        // The shadow records the last loadDataWithBaseURL call, and it stays null until the
        // fragment has put its HTML into the view.
        waitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        return shadowOf(webView).lastLoadDataWithBaseURL.data
    }

    @Test
    fun meditationListOpensItsInfo() {
        // Home row 0 leads to the meditation list, and its second entry opens that meditation's
        // info page, titled with the row's label.
        clickRow(list(activity), 0)
        assertEquals(listOf("Kayotsarg (Relaxation)", "Antaryatra (Inner Journey)", "Shvas Preksha (Breath Perception)"), rowTexts())
        clickRow(list(activity), 1)
        val info = TestApp.currentFragment(activity) as MeditationInfoFragment
        assertTrue(loadedHtml(info.requireView(), R.id.webView)!!.contains("<h2>Antaryatra</h2>"))
        assertEquals("Antaryatra (Inner Journey)", activity.title)
    }

    @Test
    fun kayotsargTileListsItsOwnEndpoint() {
        // The title is the reverse of the label on the meditation list, which shows this screen
        // reads its own endpoint rather than that list.
        clickRow(list(activity), 1)
        assertEquals(listOf("Total Relaxation", "Self-Awareness"), rowTexts())
        assertEquals("Relaxation (Kayotsarg)", activity.title)
    }

    @Test
    fun aboutGuruLoadsEachGuru() {
        clickRow(list(activity), 5)
        assertEquals(listOf("Acharya Mahapragya", "Acharya Mahashraman"), rowTexts())
        clickRow(list(activity), 1)
        val guru = TestApp.currentFragment(activity) as AboutGuruFragment
        assertTrue(loadedHtml(guru.requireView(), R.id.descTV)!!.contains("walks across the country"))
    }

    @Test
    fun eBookOpensItsViewer() {
        TestApp.openFromDrawer(activity, R.id.eBookListFragment)
        // The list is awaited by item count rather than by rowTexts, so the tap waits for both
        // books to arrive.
        waitUntil { list(activity).adapter?.itemCount == 2 }
        clickRow(list(activity), 1)
        val viewer = TestApp.currentFragment(activity) as WebViewFragment
        val url = shadowOf(viewer.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The viewer loads the book's address URL-encoded as a url query parameter, so only the
        // encoded tail is checked and the viewer's own prefix is left open.
        assertTrue(url.endsWith("url=http%3A%2F%2F127.0.0.1%2Fbooks%2Fart-of-living.pdf"))
        assertEquals("The Art of Living", activity.title)

        // recreate() rebuilds the activity as a device turn would, and the rebuilt WebView must
        // load the same address, so the viewer has to restore it.
        val turned = TestApp.mainController.recreate().get()
        TestApp.idle()
        assertEquals(url, shadowOf(turned.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun centersFollowTheTabs() {
        TestApp.openFromDrawer(activity, R.id.centerListFragment)
        assertTrue(rowTexts().contains("Preksha Vishva Bharati"))
        val tabs = activity.findViewById<TabLayout>(R.id.tabsTBL)
        // Picking the second tab reloads the list, and waitUntil repeats rowTexts until the new
        // rows show.
        tabs.getTabAt(1)!!.select()
        waitUntil { rowTexts().contains("Preksha Meditation Center London") }
        assertTrue(rowTexts().contains("Edison, New Jersey, USA"))
    }

    @Test
    fun campCardsHideABlankWebsite() {
        TestApp.openFromDrawer(activity, R.id.campListFragment)
        waitUntil { list(activity).findViewHolderForAdapterPosition(0) != null }
        val first = list(activity).findViewHolderForAdapterPosition(0)!!.itemView
        // The second row's holder may not be bound yet, so the list scrolls to it first and then
        // waits before reading it.
        list(activity).scrollToPosition(1)
        waitUntil { list(activity).findViewHolderForAdapterPosition(1) != null }
        val second = list(activity).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Seven-Day Residential Camp", first.findViewById<TextView>(R.id.nameTV).text)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.websiteTV).visibility)
        assertEquals(View.GONE, second.findViewById<View>(R.id.websiteTV).visibility)
    }

    @Test
    fun aboutUsShowsItsPageAndLink() {
        TestApp.openFromDrawer(activity, R.id.aboutUsFragment)
        val aboutUs = TestApp.currentFragment(activity) as AboutUsFragment
        assertTrue(loadedHtml(aboutUs.requireView(), R.id.descTV)!!.contains("<h2>About Us</h2>"))
        // Robolectric records the started intent instead of opening a browser, so the link is read
        // back from the shadow.
        aboutUs.requireView().findViewById<View>(R.id.infoTV).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://www.studio-site.example/", link.dataString)
    }

    @Test
    fun recitationTracksAreNamedFromTheirFileNames() {
        clickRow(list(activity), 3)
        // The first row should hold two texts, which the test name says are derived from the
        // track's file name.
        waitUntil { rowTexts().size == 6 }
        assertEquals(listOf("Arham Dhyan", "Muni Kishan"), TestApp.texts(list(activity).getChildAt(0)))
    }
}
