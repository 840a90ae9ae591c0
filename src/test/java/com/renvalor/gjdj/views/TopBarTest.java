/*
 * Lays out two TopBars in a real activity and checks that the status bar height is added to a bar
 * with a fixed pixel height but not to one that wraps its content.
 */
package com.renvalor.gjdj.views;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TopBarTest extends AppTestBase {

    @Test
    public void statusBarSpaceIsAddedToAFixedHeightOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        RelativeLayout box = new RelativeLayout(activity);
        TopBar fixed = new TopBar(activity, Robolectric.buildAttributeSet().build());
        TopBar wrapped = new TopBar(activity, Robolectric.buildAttributeSet().build());
        // The fixed bar gets LinearLayout params and the wrapped one RelativeLayout params, so the
        // check covers two kinds of layout params.
        column.addView(fixed, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        box.addView(wrapped, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(box);
        activity.setContentView(column);
        // Idling the main looper runs the pending attach and layout work, so any height change
        // made there has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // With a status bar height of 24, for example, the fixed bar's height becomes 124; the
        // float is cast to int for the comparison.
        assertEquals(100 + (int) AppConfig.statusBarHeight, fixed.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, wrapped.getLayoutParams().height);
    }
}
