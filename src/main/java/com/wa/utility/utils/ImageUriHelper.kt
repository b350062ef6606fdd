package com.wa.utility.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUriHelper {

    /**
     * A file Uri gives its own path. Any other Uri is copied into the cache directory under its
     * display name (or a name with the extension of its mime type), and the copy's path is
     * returned. A null Uri, or one that cannot be opened, gives "".
     */
    @Throws(IOException::class)
    fun getPath(context: Context, uri: Uri?): String {
        if (uri == null) {
            return ""
        }
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path ?: ""
        }
        val resolver = context.contentResolver
        val input = resolver.openInputStream(uri) ?: return ""
        val file = File(context.cacheDir, getFileName(context, uri))
        input.use { source ->
            FileOutputStream(file).use { source.copyTo(it) }
        }
        return file.absolutePath
    }

    private fun getFileName(context: Context, uri: Uri): String {
        val resolver = context.contentResolver
        val cursor = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        cursor?.use {
            val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index != -1 && it.moveToFirst()) {
                val name = it.getString(index)
                if (!name.isNullOrBlank()) {
                    return File(name).name
                }
            }
        }
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
        return "picked_" + System.currentTimeMillis() + if (extension != null) ".$extension" else ""
    }
}
