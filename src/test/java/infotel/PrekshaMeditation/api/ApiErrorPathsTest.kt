/*
 * Points the app at two broken backends and checks how the camps screen handles loading and
 * failure: a loopback socket that never answers, then an HTTP server that replies 200 with an HTML
 * body. Each test sets the base URL through TestApp.pointAt before launching, opens the camps
 * screen from the drawer, waits for a toast and expects the progress dialog to be gone.
 */
package infotel.PrekshaMeditation.api

import com.sun.net.httpserver.HttpServer
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.support.TestApp
import infotel.PrekshaMeditation.support.TestApp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/** What every screen shows while a call runs and when it fails, here on the camps screen. */
@RunWith(RobolectricTestRunner::class)
class ApiErrorPathsTest {

    @Test
    fun progressShowsWhileTheCallRunsAndTheFailureIsShownWhenTheServerGoesDown() {
        // Bound with backlog 1 but never accepting, the connection is queued and no reply comes,
        // so the call is still running when the dialog is checked.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        TestApp.pointAt("http://127.0.0.1:${silent.localPort}/service/WService.svc/")
        val activity = TestApp.launch()
        TestApp.openFromDrawer(activity, R.id.campListFragment)
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)

        // Closing the socket drops the pending connection, which makes the call fail and ends the
        // wait below.
        silent.close()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertFalse(progress.isShowing)
        assertTrue(ShadowToast.getTextOfLatestToast().isNotBlank())
    }

    @Test
    fun aBodyThatIsNotApiResponseJsonShowsThe400Message() {
        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "<html>maintenance</html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            TestApp.pointAt("http://127.0.0.1:${server.address.port}/service/WService.svc/")
            val activity = TestApp.launch()
            TestApp.openFromDrawer(activity, R.id.campListFragment)
            waitUntil { ShadowToast.getLatestToast() != null }
            // Any body that does not parse as the API's JSON is expected to end with this toast.
            assertEquals("JSON Exception", ShadowToast.getTextOfLatestToast())
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            server.stop(0)
        }
    }
}
