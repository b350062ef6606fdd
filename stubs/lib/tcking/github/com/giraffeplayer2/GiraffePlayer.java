// Stand-in for GiraffePlayer2's GiraffePlayer (tcking.github.com.giraffeplayer2, not served here): start() starts the wrapped android.widget.VideoView.
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {
    private final android.widget.VideoView videoView;

    GiraffePlayer(android.widget.VideoView videoView) {
        this.videoView = videoView;
    }

    public void start() {
        videoView.start();
    }
}
