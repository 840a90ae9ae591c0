package tcking.github.com.giraffeplayer2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video player library, which no registry here serves: the video info, built
 * by chained setters.
 */
public class VideoInfo {
    public final Uri uri;
    public String title;
    public int bgColor;
    public boolean showTopBar;
    public boolean fullScreenOnly;
    /** The clarity picked, from 1 for the first entry. */
    public int clarity = 1;
    public final List<Clarity> clarities = new ArrayList<>();

    public VideoInfo(Uri uri) {
        this.uri = uri;
    }

    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoInfo setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public VideoInfo setShowTopBar(boolean showTopBar) {
        this.showTopBar = showTopBar;
        return this;
    }

    public VideoInfo setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
        return this;
    }

    public VideoInfo setClarity(int clarity) {
        this.clarity = clarity;
        return this;
    }

    public VideoInfo addClarity(Clarity clarity) {
        clarities.add(clarity);
        return this;
    }
}
