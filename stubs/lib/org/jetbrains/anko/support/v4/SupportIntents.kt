// Stand-in for Anko (org.jetbrains.anko.support.v4, not served here): share and browse from an AndroidX Fragment start real intents.
package org.jetbrains.anko.support.v4

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import org.jetbrains.anko.share as contextShare

fun Fragment.share(text: String): Boolean = requireActivity().contextShare(text)

/**
 * Opens the url with a view intent. Returns false when nothing can open it.
 */
fun Fragment.browse(url: String): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}
