/*
 * Plays one video: the path comes from the launching intent under Constants.ARG_VIDEO_PATH, is
 * handed to the layout's player view, and playback starts as soon as the screen is created.
 */
package com.wa.utility.ui.video

import android.os.Bundle

import com.wa.utility.R
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.utils.Constants

import kotlinx.android.synthetic.main.activity_video.*

import tcking.github.com.giraffeplayer2.VideoView

class VideoActivity : BaseActivity() {

    var video: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        video = intent.getStringExtra(Constants.ARG_VIDEO_PATH)

        // setVideoPath returns a VideoView, and its player is started right away without waiting
        // for the user.
        val videoView: VideoView = video_view.setVideoPath(video)
        videoView.player.start()
    }

}
