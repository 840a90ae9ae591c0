package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for the video player library, which no registry here serves: the player. It renders
 * nothing; it only keeps whether it was started.
 */
public class GiraffePlayer {
    private boolean playing;

    public void start() {
        playing = true;
    }

    public boolean isPlaying() {
        // This stays true once started. The library's player reports false again after a pause or
        // at the end.
        return playing;
    }
}
