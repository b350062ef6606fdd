package com.wa.utility.statuses

import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.wa.utility.R
import com.wa.utility.TestApp
import com.wa.utility.WhatsApp
import com.wa.utility.database.RecoverDao
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.Constants
import com.wa.utility.utils.ItemType
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** What the status tests share: storage, the messaging app, Room rows and the grids. */
internal object StatusTestSupport {
    val app get() = RuntimeEnvironment.getApplication() as WhatsApp
    val dao: RecoverDao get() = app.database!!.recoverDao()
    val day = 24L * 60 * 60 * 1000

    /**
     * External storage (pinned by TestApp.prepare) is emptied, and the messaging app is installed with the given
     * samples in its status folder. Returns RecoverData/.
     */
    fun storage(vararg samples: String): File {
        TestApp.prepare()
        val root = File(Constants.ROOT_FILE_PATH).parentFile!!
        File(root, "WhatsApp").deleteRecursively()
        val recover = File(root, "RecoverData").apply { deleteRecursively(); mkdirs() }
        val statuses = File(root, "WhatsApp/Media/.Statuses").apply { mkdirs() }
        samples.forEach { sample(it).copyTo(File(statuses, it)) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        app.appPreferencesHelper.install = true // as the splash leaves it
        return recover
    }

    fun sample(name: String) = File("../stubs/samples/" + if (name.endsWith(".mp4")) "status_video.mp4"
        else if (name.contains("orange")) "status_orange.png" else "status_blue.png")

    /** A captured status: its copy in RecoverData/ and its row, [age] ms old. */
    fun captured(name: String, permanent: Boolean = false, age: Long = 0): Status {
        sample(name).copyTo(File(Constants.ROOT_FILE_PATH + name), true)
        val time = (System.currentTimeMillis() - age).toString()
        dao.insertStatus(Status(0, name, if (name.endsWith(".mp4")) 2 else 1, permanent, time, time, time, 0))
        return dao.getStatusTemp().first { it.status_name == name }
    }

    /** A grid's cells as names, "ad" for the ad cells. */
    fun shown(grid: RecyclerView) = (grid.adapter as BaseAdapter<*>).list.map {
        (it as Status).let { s -> if (s.type == ItemType.AD.ordinal) "ad" else s.status_name }
    }

    fun cell(grid: RecyclerView, pos: Int): View {
        grid.scrollToPosition(pos)
        TestApp.idleUntil { grid.findViewHolderForAdapterPosition(pos) != null }
        return grid.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Opens a cell's item menu and picks [item] in it. */
    fun menu(grid: RecyclerView, pos: Int, item: Int) {
        cell(grid, pos).findViewById<View>(R.id.ivMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }
}
