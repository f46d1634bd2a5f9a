/*
 * Shows a list of meditation texts fetched by API name, and one button that downloads or plays the
 * recording chosen by the screen type and the language tab. The type comes from the navigation
 * arguments. It selects both the API name and the pair of recording URLs. The view model's
 * LiveData feeds the RecyclerView adapter, and a click on an item navigates to the info screen.
 * Recordings already stored in Music/Preksha are read into localAudios, which getAudioFile
 * searches to choose the button text and the click action. Storage access is requested when it is
 * missing, and a grant lists the folder again without asking a second time.
 */
package infotel.PrekshaMeditation.fragments.meditation

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.extensions.extractFileName
import com.bralera.attolib.interfaces.ListItemClickListener
import com.google.android.material.tabs.TabLayout

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.MeditationListAdapter
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.base.BaseActivity
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.models.Audio
import infotel.PrekshaMeditation.models.HtmlContent
import infotel.PrekshaMeditation.sharedprefs.AudioPrefManager

import java.io.File

class MeditationListFragment : BaseFragment(),
    ListItemClickListener<HtmlContent> {

    /**
     * Lazy and read from the arguments on first use, so the fragment must be opened with a "type"
     * argument or fromBundle throws.
     */
    private val titleRes by lazy {
        MeditationListFragmentArgs.fromBundle(arguments!!).type
    }

    private val viewModel by lazy {
        ViewModelProviders.of(
            this,
            viewModelFactory
        ).get(MeditationViewModel::class.java)
    }
    /**
     * Recordings found on storage, replaced on each successful listFiles and searched by URL in
     * getAudioFile.
     */
    private val localAudios = ArrayList<Audio>()

    /**
     * Any type other than relaxationKayotsarg uses the Preksha meditation API.
     */
    private val apiName by lazy {
        if (titleRes == R.string.relaxationKayotsarg)
            "GetKayotsag"
        else
            "GetPrekshaMeditation"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meditation_list, container, false)
    }

    override fun initUI() {
        super.initUI()
        requireView().findViewById<RecyclerView>(
            R.id.listRV
        ).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(
            R.id.listRV
        ).adapter =
            MeditationListAdapter(this)
        // If setting the title fails, the stack trace is printed and the rest of the screen still
        // initialises.
        try {
            mainActivity?.setTitle(titleRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listFiles()

        // Switching language changes which URL getAudioFile resolves, so a new selection
        // recomputes the button text. Reselect and unselect do nothing.
        requireView().findViewById<TabLayout>(R.id.languageTBL).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                refreshPlayButton()
            }

        })

        requireView().findViewById<AppCompatButton>(R.id.downloadBTN)
            .setOnClickListener {
                // Uses the same lookup as the button text, so the action matches the label. With
                // no stored path the recording is downloaded; otherwise the stored file goes to
                // the player as a URI.
                getAudioFile().let {
                    if (it.filePath.isNullOrEmpty())
                        mainActivity?.downloadFile(it)
                    else
                        mainActivity?.initializePlayer(it.filePath!!.toUri())
                }
            }
    }

    override fun initOneTimeObservers(
        owner: LifecycleOwner?,
        apiViewModel: APIViewModel?,
        notify: Boolean
    ) {
        // The owner and view model passed in are ignored. This fragment and its own
        // MeditationViewModel are registered instead, with notify forced off.
        super.initOneTimeObservers(this, viewModel, notify = false)
        viewModel.getMeditationLiveData.observe(this, Observer {
            populateData(it?.data)
        })
    }

    override fun initData() {
        super.initData()
        viewModel.getMeditation(apiName)
    }

    /**
     * Relies on initUI having installed MeditationListAdapter on listRV, since the cast fails
     * otherwise. Null data is passed straight to submitList.
     */
    private fun populateData(data: List<HtmlContent>?) {
        requireView().findViewById<RecyclerView>(
            R.id.listRV
        ).apply {
            (adapter as MeditationListAdapter).submitList(data)
        }
    }

    override fun onListItemClicked(data: HtmlContent) {
        navigateToFragment(
            MeditationListFragmentDirections
                .actionMeditationListFragmentToMeditationInfoFragment(data)
        )
    }


    /**
     * The label follows getAudioFile: a null or empty filePath shows "Download Now", and anything
     * else shows "Play Now".
     */
    private fun refreshPlayButton() {
        getAudioFile().apply {
            requireView().findViewById<AppCompatButton>(R.id.downloadBTN).text =
                if (filePath.isNullOrEmpty())
                    "Download Now"
                else
                    "Play Now"
        }
    }

    override fun refresh() {
        super.refresh()
        listFiles()
    }

    /**
     * Tab 0 means English, and any other selection or none means Hindi. For example,
     * relaxationKayotsarg with tab 0 selected resolves to AudioPrefManager.relaxEnglish, and a
     * stored entry with that fileUrl wins over a new Audio.
     */
    private fun getAudioFile(): Audio {
        val url: String = if (titleRes == R.string.relaxationKayotsarg) {
            if (requireView().findViewById<TabLayout>(R.id.languageTBL)
                    .getTabAt(0)?.isSelected == true
            )
                AudioPrefManager.relaxEnglish
            else
                AudioPrefManager.relaxHindi
        } else {
            if (requireView().findViewById<TabLayout>(R.id.languageTBL)
                    .getTabAt(0)?.isSelected == true
            )
                AudioPrefManager.prekshaEnglish
            else
                AudioPrefManager.prekshaHindi
        }
        // Prefer an already stored copy of the recording
        return localAudios.find { it.fileUrl == url }
            ?: Audio(url, url.extractFileName())
    }

    /**
     * askPermission is false only on the call made after a grant, so listing after a grant never
     * triggers another request.
     */
    private fun listFiles(askPermission: Boolean = true) {
        mainActivity?.let {
            // Without the permission, localAudios and the button text are left as they were; it is
            // asked for, and a grant lists the folder again.
            if (it.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    val external = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC
                    )
                    val path = external?.toString() + "/Preksha"
                    // If the folder is missing or unreadable, listFiles returns null, which
                    // becomes an empty list.
                    val files = File(path).listFiles()?.toMutableList() ?: arrayListOf()
                    // Cleared just before refilling, so only what the current listing yields
                    // remains.
                    localAudios.clear()
                    localAudios.addAll(AudioPrefManager.getMeditationAudio(context, files))
                    refreshPlayButton()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (askPermission) {
                this@MeditationListFragment.askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, BaseActivity.STORAGE_PERMISSION)
            }
        }
    }

    /**
     * Releases the activity's player together with this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.releasePlayer()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request code is handled. Files are reloaded only when the first result
        // is a grant.
        if (requestCode == BaseActivity.STORAGE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0]
                == PackageManager.PERMISSION_GRANTED
            )
                listFiles(askPermission = false)
        }
    }
}
