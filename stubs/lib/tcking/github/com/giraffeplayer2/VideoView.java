// Stand-in for GiraffePlayer2's VideoView (tcking.github.com.giraffeplayer2, not served here): a FrameLayout that plays the path through an android.widget.VideoView.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView videoView;
    private final GiraffePlayer player;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GiraffePlayer2 plays through ijkplayer with its own controls; this stub wraps a bare
        // platform VideoView instead.
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player = new GiraffePlayer(videoView);
    }

    public VideoView setVideoPath(String path) {
        videoView.setVideoPath(path);
        return this;
    }

    public GiraffePlayer getPlayer() {
        return player;
    }
}
