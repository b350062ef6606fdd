package com.wa.utility.utils

import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLConnection
import java.util.Locale

object MyFileUtils {

    interface OnProgressListener {
        fun onStart()
        fun onProgress(progress: Int)
        fun onComplete()
        fun onError()
    }

    /**
     * Copies on the caller's thread, so the copy is on disk when this returns. Progress is reported
     * in percent; onError replaces onComplete when the copy fails.
     */
    fun copyFile(sourcePath: String, destinationPath: String, listener: OnProgressListener) {
        listener.onStart()
        try {
            val source = File(sourcePath)
            val total = source.length()
            FileInputStream(source).use { input ->
                FileOutputStream(destinationPath).use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var copied = 0L
                    var read = input.read(buffer)
                    while (read != -1) {
                        output.write(buffer, 0, read)
                        copied += read
                        listener.onProgress(if (total > 0) (copied * 100 / total).toInt() else 100)
                        read = input.read(buffer)
                    }
                }
            }
            listener.onComplete()
        } catch (e: IOException) {
            listener.onError()
        }
    }

    /**
     * Mime type from the extension of a path or url, or "" when it is not known.
     */
    fun getMimeType(url: String): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(url)
            ?: ""
    }

    fun deleteFile(path: String) {
        File(path).delete()
    }
}
