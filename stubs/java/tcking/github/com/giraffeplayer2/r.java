package tcking.github.com.giraffeplayer2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video player library, which no registry here serves: the video info, built
 * by chained setters.
 */
public class r {
    public final Uri uri;
    public String title;
    public int bgColor;
    public boolean showTopBar;
    public boolean fullScreenOnly;
    /** The clarity picked, from 1 for the first entry. */
    public int clarity = 1;
    public final List<c> clarities = new ArrayList<>();

    public r(Uri uri) {
        this.uri = uri;
    }

    public r b(String title) {
        this.title = title;
        return this;
    }

    public r a(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public r b(boolean showTopBar) {
        this.showTopBar = showTopBar;
        return this;
    }

    public r c(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
        return this;
    }

    public r d(int clarity) {
        this.clarity = clarity;
        return this;
    }

    public r a(c clarity) {
        clarities.add(clarity);
        return this;
    }
}
