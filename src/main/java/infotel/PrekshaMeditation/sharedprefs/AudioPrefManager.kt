/*
 * Stores audio records in their own preferences file, one entry per audio keyed by its remote URL,
 * and matches them back to files on disk. getLocalAudios reads every key of that file as an Audio.
 * getAudio and getMeditationAudio pair each given file with the first record whose filePath equals
 * the file's absolute path; getMeditationAudio searches only the records for the four fixed
 * meditation URLs. Results follow the order of the file list, and files with no record are
 * dropped.
 */
package infotel.PrekshaMeditation.sharedprefs

import android.content.Context

import com.bralera.attolib.base.PreferenceManager
import com.google.gson.reflect.TypeToken

import infotel.PrekshaMeditation.models.Audio

import java.io.File

object AudioPrefManager {

    private const val SHARED_PREFERENCES_FILENAME = "PrekshaAudioPref"

    /**
     * Remote URLs of the meditation tracks; getMeditationAudio keeps only records whose fileUrl
     * equals one of these four.
     */
    const val relaxEnglish = "https://media.example/audio/Relax.mp3"
    const val relaxHindi = "https://media.example/audio/Relax_hindi.mp3"
    const val prekshaEnglish = "https://media.example/audio/Main.mp3"
    const val prekshaHindi = "https://media.example/audio/Main_hindi.mp3"

    fun saveAudioFromServer(context: Context?, audio: Audio?) {
        context ?: return
        // The return in the key position exits the whole function, so an audio without a fileUrl
        // is not saved. Saving again with the same URL replaces the earlier entry.
        audio?.let {
            PreferenceManager.saveObjectForKey(
                context, SHARED_PREFERENCES_FILENAME,
                audio.fileUrl ?: return, audio
            )
        }
    }

    private fun getLocalAudios(context: Context?): ArrayList<Audio> {
        context ?: return ArrayList()
        val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE)
        val list = ArrayList<Audio>()
        // Every key in this file is read as an audio entry. A value that cannot be read as an
        // Audio is logged and skipped, so one bad entry does not lose the rest.
        sharedPreferences.all.forEach { (k, _) ->
            try {
                val audio = PreferenceManager.getObjectForKey(
                    context, SHARED_PREFERENCES_FILENAME, k,
                    object : TypeToken<Audio>() {}.type
                ) as Audio?
                audio?.let {
                    list.add(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }

    fun getAudio(context: Context?, fileList: List<File>): List<Audio> {
        val list = ArrayList<Audio>()
        val localAudios = getLocalAudios(context)
        for (file in fileList) {
            val audio = localAudios.firstOrNull {
                // Records with no filePath never match, and if two records share a path the first
                // one read is used.
                !it.filePath.isNullOrEmpty() && it.filePath == file.absolutePath
            }
            audio?.let {
                list.add(it)
            }
        }
        return list
    }

    fun getMeditationAudio(context: Context?, fileList: List<File>): List<Audio> {
        val list = ArrayList<Audio>()
        val localAudios = getLocalAudios(context).filter {
            it.fileUrl == relaxEnglish
                    || it.fileUrl == relaxHindi
                    || it.fileUrl == prekshaEnglish
                    || it.fileUrl == prekshaHindi
        }
        for (file in fileList) {
            val audio = localAudios.firstOrNull {
                !it.filePath.isNullOrEmpty() && it.filePath == file.absolutePath
            }
            audio?.let {
                list.add(it)
            }
        }
        return list
    }
}
