/*
 * Checks that the placeholder given with one image load shows in its view right away, and that a
 * later load without one, into another view, leaves that view empty.
 */
package com.renvalor.gjdj.util;

import android.widget.ImageView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class GlideUtilsTest extends AppTestBase {

    @Test
    public void aPlaceholderStaysWithItsOwnLoad() {
        ImageView withPlaceholder = new ImageView(RuntimeEnvironment.getApplication());
        ImageView plain = new ImageView(RuntimeEnvironment.getApplication());
        // The assertion right after the call finds a drawable before the URL has answered, so the
        // placeholder is set synchronously.
        GlideUtils.loadImageWithPlaceholder(RuntimeEnvironment.getApplication(), server().url() + "img/team_rng.png", R.mipmap.ic_img_fail, withPlaceholder);
        assertNotNull(withPlaceholder.getDrawable());
        GlideUtils.loadImage(RuntimeEnvironment.getApplication(), server().url() + "img/team_edg.png", plain);
        assertNull(plain.getDrawable());
    }
}
