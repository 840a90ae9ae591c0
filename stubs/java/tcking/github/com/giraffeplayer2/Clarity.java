package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for the video player library, which no registry here serves: a clarity entry, a name
 * and the url that plays in it.
 */
public class Clarity {
    public final String name;
    public final String url;

    public Clarity(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
