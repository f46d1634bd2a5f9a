/*
 * Opens a file in another app through a FileProvider content URI and a chooser. Also trims a path
 * string down to its last segment.
 */
package com.bralera.attolib.extensions

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import java.io.File

fun Context.openFile(file: File?) {
    if (file == null)
        return

    try {
        val map: MimeTypeMap = MimeTypeMap.getSingleton()
        val ext: String = file.extension
        // An extension that MimeTypeMap does not know gives a null type, so the intent carries no
        // MIME type.
        val type: String? = map.getMimeTypeFromExtension(ext)

        val intent = Intent(Intent.ACTION_VIEW)
        // The authority has to match a FileProvider declared as "<package>.fileprovider".
        // Otherwise getUriForFile throws and the catch below prints the error.
        val uri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.fileprovider", file)

        intent.setDataAndType(uri, type)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        startActivity(Intent.createChooser(intent, "Open File"))
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun String.extractFileName(): String {
    val lastIndex = this.lastIndexOf("/")

    // With no slash, lastIndexOf returns -1 and the whole string comes back. "a/b/c.pdf" gives
    // "c.pdf", and a trailing slash gives "".
    return this.substring(lastIndex + 1)
}
