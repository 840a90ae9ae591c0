package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for the video player library, which no registry here serves: the player controls,
 * of which only the clarity listener is used.
 */
public class DefaultMediaController {

    public interface OnSwitchClarityListener {
        /** Called with the clarity picked, from 1 for the first entry. */
        void onSwitchClarity(int index);
    }
}
