/*
 * Checks how setProgress(loaded, total) drives LoadMoreView. While loaded is below total,
 * getHasMore is true and the loading row shows. Once they match, the all-loaded text shows
 * instead, and a total of zero hides the whole footer.
 */
package com.renvalor.gjdj.views;

import android.view.View;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoadMoreViewTest extends AppTestBase {

    @Test
    public void progressShowsTheLoadingRowUntilAllAreLoadedAndHidesWhenThereAreNone() {
        LoadMoreView footer = new LoadMoreView(RuntimeEnvironment.getApplication());
        View loading = footer.findViewById(R.id.load_more_layout);
        View allLoaded = footer.findViewById(R.id.already_all_txt);

        footer.setProgress(20, 50);
        assertTrue(footer.getHasMore());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, allLoaded.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.setProgress(50, 50);
        assertFalse(footer.getHasMore());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, allLoaded.getVisibility());

        // Zero of zero sets the footer INVISIBLE, not GONE, so it keeps its space. The next call
        // with a positive total makes it visible again.
        footer.setProgress(0, 0);
        assertFalse(footer.getHasMore());
        assertEquals(View.INVISIBLE, footer.getVisibility());

        // Ten of eleven still counts as more, so a single missing item keeps the loading row.
        footer.setProgress(10, 11);
        assertTrue(footer.getHasMore());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());
    }
}
