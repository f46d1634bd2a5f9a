/*
 * Runs the audio screens against the stub ApiServer, started and stopped around each test, and
 * tracks downloads through Robolectric's shadow DownloadManager and the Music/Preksha folder.
 * Downloads are only requested; finishDownload plays the system's part by writing the file and
 * broadcasting completion. The tests cover recitations, opened from home row 3, which merge the
 * server's tracks with ones saved in AudioPrefManager, the storage permission request and its
 * retry, and the meditation recording on home row 0, whose button follows the language tab.
 * Playback is checked through the PlayerControlView's player and the URI of its current media
 * item.
 */
package infotel.PrekshaMeditation.fragments

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.material.tabs.TabLayout
import apistub.ApiServer
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.base.BaseActivity
import infotel.PrekshaMeditation.models.Audio
import infotel.PrekshaMeditation.sharedprefs.AudioPrefManager
import infotel.PrekshaMeditation.support.TestApp
import infotel.PrekshaMeditation.support.TestApp.list
import infotel.PrekshaMeditation.support.TestApp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Downloading recitations and meditation recordings, and playing the stored ones. */
@RunWith(RobolectricTestRunner::class)
class AudioTest {

    private lateinit var server: ApiServer
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Public Music folder plus Preksha, where every download in these tests is expected to land.
     */
    private val folder get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Preksha")
    private val downloads get() = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Before
    fun start() {
        server = TestApp.startServer()
    }

    @After
    fun stop() = server.stop()

    /**
     * Destination path of a request the shadow has seen, by enqueue order: index 0 is the first
     * request.
     */
    private fun destination(index: Long) = shadowOf(downloads.getRequest(index)).destination.path

    /**
     * Grants through the shadow, so permission checks pass without any dialog.
     */
    private fun grantStorage() = shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The download finishes: the file is written and the system announces it. */
    private fun finishDownload(name: String) {
        // Writes the file before the broadcast so whatever handles the completion finds it in
        // place.
        File(folder, name).writeText("audio")
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        TestApp.idle()
    }

    private fun openRecitations(activity: MainActivity) {
        TestApp.clickRow(list(activity), 3)
        // Waits until the three tracks the stub server returns are laid out.
        waitUntil { list(activity).childCount == 3 }
    }

    private fun player(activity: MainActivity) = activity.findViewById<PlayerControlView>(R.id.playerPCV)

    @Test
    fun aTrackDownloadsThenShowsUnderDownloadedAndPlays() {
        grantStorage()
        val activity = TestApp.launch()
        openRecitations(activity)
        list(activity).getChildAt(0).performClick()
        TestApp.idle()

        val target = File(folder, "Arham_Dhyan-Muni_Kishan.mp3")
        assertEquals(target.absolutePath, destination(0))
        assertEquals("File will be downloaded in background. Please check notification center.", ShadowToast.getTextOfLatestToast())
        // The track is saved to preferences with its target path as soon as it is requested,
        // before the file exists.
        assertEquals(target.absolutePath, AudioPrefManager.getAudio(context, listOf(target)).single().filePath)
        finishDownload(target.name)

        // Tab 1 lists downloaded tracks.
        activity.findViewById<TabLayout>(R.id.tabsTBL).getTabAt(1)!!.select()
        TestApp.idle()
        // Both texts come from the file name: Arham_Dhyan-Muni_Kishan splits at the dash into two
        // parts, and underscores become spaces.
        assertEquals(listOf("Arham Dhyan", "Muni Kishan"), TestApp.texts(list(activity)))
        list(activity).getChildAt(0).performClick()
        TestApp.idle()
        assertEquals(View.VISIBLE, player(activity).visibility)
        // The player gets the local file, not the server URL.
        assertEquals(target.absolutePath, player(activity).player!!.currentMediaItem!!.playbackProperties!!.uri.path)

        activity.onBackPressed()
        TestApp.idle()
        // Back hides the player.
        assertEquals(View.GONE, player(activity).visibility)
    }

    @Test
    fun withoutStorageTheTapAsksAndRetriesOnGrant() {
        val activity = TestApp.launch()
        openRecitations(activity)
        list(activity).getChildAt(1).performClick()
        TestApp.idle()
        // With storage denied the tap enqueues nothing and asks for the permission instead.
        assertEquals(0, downloads.requestCount)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        grantStorage()
        // The result handler is called directly with BaseActivity.STORAGE_PERMISSION; the tapped
        // row 1 must be downloaded from it without a second tap.
        activity.onRequestPermissionsResult(BaseActivity.STORAGE_PERMISSION, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, downloads.requestCount)
        assertTrue(destination(0)!!.endsWith("Preksha/Bhaktamar-Samani_Prasanna.mp3"))
    }

    @Test
    fun openingWithoutStorageAsksAndAGrantMarksTheStoredTrackInItsOwnRow() {
        // A saved track whose file exists on disk, so it should show as playable once storage can
        // be read.
        folder.mkdirs()
        val stored = File(folder, "Mangal_Path-Sadhvi_Vishrut.mp3").apply { writeText("audio") }
        AudioPrefManager.saveAudioFromServer(context, Audio("http://127.0.0.1/media/${stored.name}", stored.nameWithoutExtension).apply {
            filePath = stored.absolutePath
        })
        val activity = TestApp.launch()
        openRecitations(activity)
        // Opening recitations without storage asks for it at once, before any tap.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())

        grantStorage()
        // Passes back the exact request code and permissions that were asked for, so the test does
        // not depend on which code the screen used.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestApp.idle()
        // The stored track matches the server's third row instead of adding one, so there are
        // still three items and row 2 shows the play icon.
        assertEquals(3, list(activity).adapter!!.itemCount)
        assertEquals(R.drawable.exo_controls_play, shadowOf(list(activity).getChildAt(2).findViewById<ImageView>(R.id.downloadIM).drawable).createdFromResId)
    }

    @Test
    fun storedTracksMergeWithTheServersAndOnlyThoseWithAFileShowAsDownloaded() {
        grantStorage()
        folder.mkdirs()
        // Gone-Nobody has no file and is not among the server's tracks; the list keeps the three
        // server rows and only Bhaktamar, whose file exists, gets the play icon.
        listOf("Bhaktamar-Samani_Prasanna", "Gone-Nobody").forEach { name ->
            AudioPrefManager.saveAudioFromServer(context, Audio("http://127.0.0.1/media/$name.mp3", name).apply {
                filePath = File(folder, "$name.mp3").absolutePath
            })
        }
        File(folder, "Bhaktamar-Samani_Prasanna.mp3").writeText("audio")
        val activity = TestApp.launch()
        openRecitations(activity)
        val icons = (0 until 3).map { list(activity).getChildAt(it).findViewById<ImageView>(R.id.downloadIM).drawable }
        val names = (0 until 3).map { list(activity).getChildAt(it).findViewById<TextView>(R.id.trackNameTV).text.toString() }
        assertEquals(listOf("Arham Dhyan", "Bhaktamar", "Mangal Path"), names)
        assertEquals(listOf(false, true, false), icons.map { shadowOf(it).createdFromResId == R.drawable.exo_controls_play })

        activity.findViewById<TabLayout>(R.id.tabsTBL).getTabAt(1)!!.select()
        TestApp.idle()
        // Only the track with a file shows under the downloaded tab, its name split from
        // Bhaktamar-Samani_Prasanna.
        assertEquals(listOf("Bhaktamar", "Samani Prasanna"), TestApp.texts(list(activity)))
    }

    @Test
    fun meditationRecordingsFollowTheLanguageTab() {
        grantStorage()
        val activity = TestApp.launch()
        // Row 0 opens the meditation recording screen, whose single button switches between
        // downloading and playing.
        TestApp.clickRow(list(activity), 0)
        val button = activity.findViewById<TextView>(R.id.downloadBTN)
        assertEquals("Download Now", button.text)
        button.performClick()
        TestApp.idle()
        // The recording for the first language tab is saved as Main.mp3.
        assertTrue(destination(0)!!.endsWith("Preksha/Main.mp3"))
        finishDownload("Main.mp3")
        assertEquals("Play Now", button.text)

        val tabs = activity.findViewById<TabLayout>(R.id.languageTBL)
        // The other language's recording is not on disk, so the button goes back to Download Now.
        tabs.getTabAt(1)!!.select()
        assertEquals("Download Now", button.text)
        tabs.getTabAt(0)!!.select()
        // Back on the first tab the same button now plays the stored file.
        button.performClick()
        TestApp.idle()
        assertEquals(File(folder, "Main.mp3").absolutePath, player(activity).player!!.currentMediaItem!!.playbackProperties!!.uri.path)
    }
}
