/*
 * Serves as the app's single navigation shell, where one NavController drives the toolbar, the
 * drawer and the bottom bar, and it offers shared services that fragments call back into. A back
 * or up press first closes the drawer, then lets the current BaseFragment decide, and only then
 * falls back to navigateUp. Audio downloads go through the system DownloadManager after a
 * storage-permission check. The pending Audio is kept in a field so the permission callback can
 * retry it, and a one-shot receiver refreshes the visible list when a download completes. The
 * activity also owns one ExoPlayer reused across plays and re-arms the reminder alarm on every
 * creation.
 */
package infotel.PrekshaMeditation.activities

import android.app.Activity
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import com.bralera.attolib.extensions.extractFileName
import com.bralera.attolib.extensions.openAppSystemSettings
import com.bralera.attolib.extensions.rateApp
import com.bralera.attolib.extensions.shareApp
import com.bralera.attolib.extensions.showHide
import com.bralera.attolib.extensions.showToast
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.base.BaseActivity
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.fragments.audio.BlissfulRecitationAudioFragment
import infotel.PrekshaMeditation.fragments.meditation.MeditationListFragment
import infotel.PrekshaMeditation.models.Audio
import infotel.PrekshaMeditation.recievers.AlarmReceiver
import infotel.PrekshaMeditation.sharedprefs.AlarmPrefManager
import infotel.PrekshaMeditation.sharedprefs.AudioPrefManager
import infotel.PrekshaMeditation.sharedprefs.LoginUserPrefManager
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Callers set this to make the next back or up press skip the fragment's own handling;
     * canNavigateUp clears it on every call, so it covers one press only.
     */
    var forceBack = false
    private lateinit var navController: NavController
    /**
     * Remembers the last requested download so that onRequestPermissionsResult can repeat
     * downloadFile with it once access is granted.
     */
    private var audioFile: Audio? = null
    /**
     * Held so that the permission dialog can be dismissed after a grant or in onDestroy.
     */
    private var dialog: AlertDialog? = null

    companion object {
        /**
         * Starts this activity from any other activity with a plain intent, without extras or
         * flags.
         */
        fun navigate(activity: Activity) {
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // Runs on every onCreate; subscribing to the Firebase topic "ALL" lets the device receive
        // messages sent to that topic.
        FirebaseMessaging.getInstance().subscribeToTopic("ALL")

        // The cast requires hostFragment in activity_main to be a NavHostFragment; this one
        // controller then feeds the action bar, the bottom bar and the drawer, which keeps all
        // three in step.
        navController = (supportFragmentManager.findFragmentById(R.id.hostFragment) as NavHostFragment).navController

        NavigationUI.setupActionBarWithNavController(
            this,
            navController,
            drawer_layout
        )
        NavigationUI.setupWithNavController(bottomNav, navController)
        nav_view.setupWithNavController(navController)
        // Set after setupWithNavController so this listener replaces the one that call installs;
        // rate and share are handled here, and every other item is passed to NavigationUI.
        nav_view.setNavigationItemSelectedListener(this)

        setAlarm()
        refreshNav()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        toggleDrawer()

        when (item.itemId) {
            R.id.rateApp -> {
                rateApp()
            }
            R.id.shareApp -> {
                shareApp("Preksha Meditation – Comprehend the Soul, Transform Your Life\n" +
                        "\n" +
                        "Download Android App here :\n" +
                        "https://play.google.com/store/apps/details?id=infotel.PrekshaMeditation")
            }
            else -> {
                // Reports whether the item matched a destination in the graph, so an unmatched
                // item counts as not handled.
                return NavigationUI.onNavDestinationSelected(item, navController)
            }
        }

        return true
    }

    override fun onBackPressed() {
        // Order matters: an open drawer is closed and the press is consumed; otherwise the
        // fragment or the nav stack may consume it; only when neither does is the default back
        // behaviour run.
        if (toggleDrawer() || canNavigateUp())
            return

        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // canNavigateUp does the navigation itself as a side effect; when it can't go up, for
        // example at the start destination, the up button opens the drawer instead.
        if (!canNavigateUp())
            toggleDrawer(true)

        return false
    }

    // A current BaseFragment may consume the back press unless forceBack is set.
    private fun canNavigateUp(): Boolean {
        // The activity's primary navigation fragment is the NavHostFragment, and that host's own
        // primary child is the fragment currently shown.
        val currentFragment = supportFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.primaryNavigationFragment
        if (currentFragment is BaseFragment && !forceBack) {
            forceBack = false
            // A fragment that returns true lets the nav stack pop; false means the fragment
            // handled the press, and it is reported as consumed.
            if (currentFragment.onBackPressed()) {
                return navController.navigateUp()
            }
            return true
        } else {
            forceBack = false
            // navigateUp returns false at the start destination, which lets onBackPressed fall
            // through to super.
            return navController.navigateUp()
        }
    }

    /**
     * With open = true it only opens the drawer, and with false it only closes it; it returns true
     * only when the drawer's state actually changed, so callers can treat the event as consumed.
     */
    private fun toggleDrawer(
        open: Boolean = false
    ): Boolean {
        if (open) {
            if (!drawer_layout.isDrawerOpen(Gravity.START)) {
                drawer_layout.openDrawer(Gravity.START)
                return true
            }
        } else {
            if (drawer_layout.isDrawerOpen(Gravity.START)) {
                drawer_layout.closeDrawer(Gravity.START)
                return true
            }
        }
        return false
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        // Mirrors the title onto the toolbar; the safe call tolerates a null toolbar.
        toolbar?.setTitle(getString(titleId))
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        toolbar?.setTitle(title)
    }

    /**
     * Lets fragments hide or show the bottom bar; with no argument it shows it.
     */
    fun showHideBottomNav(
        show: Boolean = true
    ) {
        bottomNav.showHide(show)
    }

    /**
     * When permission is present, it registers the completion listener, enqueues the file, saves
     * the Audio with its new local path and refreshes the list. When permission is missing and
     * askPermission is true, it asks; the retry from onRequestPermissionsResult passes false so
     * that it doesn't ask again. The settings dialog appears when BaseActivity's askPermission
     * returns true.
     */
    fun downloadFile(
        audioFile: Audio?,
        askPermission: Boolean = true
    ) {

        this.audioFile = audioFile

        if (this.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            this.registerDownloadListener()

            val filePath = this.requestDownload(audioFile?.fileUrl)

            // A null path means there was no URL or the enqueue failed; nothing is saved then, and
            // the receiver registered above stays registered until a completion broadcast or
            // onDestroy.
            if (filePath != null) {
                audioFile?.filePath = filePath
            } else {
                return
            }
            // Saved before the file exists; the path only points to where DownloadManager will
            // write. The list is refreshed now and again on completion.
            AudioPrefManager.saveAudioFromServer(this, audioFile)
            showToast("File will be downloaded in background. Please check notification center.")
            refreshAudioList()

        } else if (askPermission) {
            if (this.askPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION)) {
                showPermissionDialog()
            }
        }
    }

    internal fun refreshAudioList() {

        val currentFragment = supportFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.primaryNavigationFragment

        // Only these two fragment types are refreshed; any other visible fragment is left as it
        // is.
        if (currentFragment is BlissfulRecitationAudioFragment) {
            currentFragment.refreshList()
        } else if (currentFragment is MeditationListFragment) {
            currentFragment.refresh()
        }

    }

    /**
     * Lazy, so there is a single instance and register and unregister act on the same object. It
     * removes itself after the first completion broadcast it receives.
     */
    private val downloadListener by lazy {
        object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                refreshAudioList()
                unregisterDownloadListener()
            }
        }
    }


    private fun registerDownloadListener() {
        try {
            registerReceiver(
                downloadListener,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        } catch (ex: Exception) {
            // Exceptions are only printed, so a failed registration leaves the download running
            // without the completion refresh.
            ex.printStackTrace()
        }
    }

    internal fun unregisterDownloadListener() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered, as in onDestroy after the listener has already removed itself; the catch
            // absorbs that.
            unregisterReceiver(downloadListener)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun requestDownload(fileUrl: String?): String? {
        Log.d("requestDownload", fileUrl ?: "")
        fileUrl ?: return null

        // The extracted name serves both as the notification title and as the target file name.
        val fileName = fileUrl.extractFileName()
        try {

            // The target is a Preksha folder inside the public Music directory; File resolves the
            // slashed child string relative to that parent.
            val destinationPath =
                File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                    "/Preksha/"
                )

            if (!destinationPath.exists()) {
                destinationPath.mkdirs()
            }

            val destinationFile = File(destinationPath, fileName)

            // Any existing file with the same name is deleted first so that the download replaces
            // it.
            if (destinationFile.exists())
                destinationFile.delete()

            val request = DownloadManager.Request(Uri.parse(fileUrl))
                .setDescription("Downloading")
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(destinationFile))
                .setAllowedOverRoaming(true)

            // These setters only exist from the checked API levels onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                request.setAllowedOverMetered(true)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresCharging(false)
            }


            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)

            // Returns the planned local path as soon as the request is queued, before the file is
            // complete.
            return destinationFile.absolutePath
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }


    /**
     * The one player reused by initializePlayer; null means it has not been created yet or has
     * been released.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null

    private val dataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, "exoplayer2example"),
            null
        )
    }


    /**
     * Setting showTimeoutMs to -1 keeps the controls from auto-hiding. The player is built only on
     * first use, and each uri gets a new progressive source; playWhenReady, set at build time,
     * starts playback once the player is prepared.
     */
    fun initializePlayer(
        uri: Uri
    ) {

        playerPCV.showHide()
        playerPCV.showTimeoutMs = -1

        if (simpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            simpleExoPlayer = SimpleExoPlayer.Builder(
                this, DefaultRenderersFactory(this)
            ).setTrackSelector(trackSelector).build().apply {
                playWhenReady = true
            }

            playerPCV.player = simpleExoPlayer
        }

        // This is the MediaSource representing the media to be played.
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(uri))

        // Prepare the player with the source.
        simpleExoPlayer?.prepare(videoSource)
    }

    /**
     * Hides the controls and frees the player; the next initializePlayer then builds a fresh one.
     */
    fun releasePlayer() {
        playerPCV?.showHide(false)
        simpleExoPlayer?.release()
        simpleExoPlayer = null
    }

    private val alarmMgr: AlarmManager by lazy {
        getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    fun setAlarm() {

        val alarmIntent = Intent(this, AlarmReceiver::class.java)
        // Request code 123 and this intent must be identical on every call so that cancel matches
        // the PendingIntent scheduled earlier.
        val alarmPendingIntent = PendingIntent.getBroadcast(this, 123, alarmIntent, 0)

        // Cancelling first means an alarm time that is now null leaves no alarm set.
        alarmMgr.cancel(alarmPendingIntent)

        val alarmTime = AlarmPrefManager.getAlarmTime(this)

        if (alarmTime != null) {
            // From M onward, one exact alarm is set that fires even while idle and does not
            // repeat; below M it repeats every INTERVAL_DAY from alarmTime, which RTC_WAKEUP reads
            // as wall-clock milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent)
            } else {
                alarmMgr.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    alarmTime,
                    AlarmManager.INTERVAL_DAY, alarmPendingIntent
                )
            }
        }
    }

    fun refreshNav() {
        val menu = nav_view.menu
        // The register entry stays visible only while no registration is stored.
        menu.findItem(R.id.registerFragment)?.isVisible = LoginUserPrefManager.getRegistration(this) == null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // STORAGE_PERMISSION is the request code used when asking for storage permission in
        // downloadFile.
        if (requestCode == STORAGE_PERMISSION) {
            // Only the first result is checked because the request names a single permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(audioFile, false)
                dialog?.dismiss()
            }
        }
    }

    /**
     * Points the user to the app's settings; Close only dismisses the dialog.
     */
    private fun showPermissionDialog() {
        val builder = AlertDialog.Builder(this, R.style.AppTheme_Dialog)
        builder.setTitle("Storage Permission Required")
        builder.setMessage("In order to download the file for offline use. Please give storage permission.")
        builder.setPositiveButton(
            "Open Settings"
        ) { _, _ ->
            openAppSystemSettings()
        }
        builder.setNegativeButton(
            "Close"
        ) { _, _ ->
        }
        dialog = builder.create()
        dialog?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the receiver, the player and the dialog so that none of them outlive the
        // activity.
        unregisterDownloadListener()
        releasePlayer()
        dismissPermissionDialog()
    }

    private fun dismissPermissionDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }
}
