package infotel.PrekshaMeditation

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import infotel.PrekshaMeditation.support.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host, as the README says: the stub server runs, SplashActivity is
 * launched, and the home screen's texts and a screenshot are written out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = TestApp.startServer()
        try {
            val activity = TestApp.launch()
            TestApp.waitUntil { (activity.findViewById<RecyclerView>(R.id.listRV)?.childCount ?: 0) > 0 }
            val root = activity.window.decorView
            println("== On screen:")
            TestApp.texts(root).forEach { println(it) }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/home-screen.png").absoluteFile
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Screenshot: $file")
        } finally {
            server.stop()
        }
    }
}
