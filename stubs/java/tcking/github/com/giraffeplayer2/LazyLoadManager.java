package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for the video player library, which no registry here serves: the loader of the native
 * player. The stand-in plays nothing, so it only keeps the url the player would load from.
 */
public class LazyLoadManager {
    private static String soUrl;

    /** Sets the url the native player is loaded from. */
    public static void setSoSource(String url) {
        soUrl = url;
    }
}
