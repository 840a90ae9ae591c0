/*
 * Drives a nickname change that starts and ends on the home screen's Self tab. The test opens
 * HomeActivity, takes the view of its SelfFragment and follows the intent its info button starts
 * into ModifyNickActivity. There it checks that the current name is shown, that an emptied field
 * is refused with a toast while the screen stays open, and that a new name finishes the screen and
 * then appears in the same Self view after the home activity pauses and resumes.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.fragment.SelfFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ModifyNickActivityTest extends AppTestBase {

    @Test
    public void nicknameIsShownEmptyRefusedAndSavedNameShowsOnSelf() {
        login(PHONE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The Self tab shows the loaded user, so the test waits until the preferences hold one
        // before opening it.
        waitFor(() -> AppPreferences.getInstance().getUser() != null);
        home.findViewById(R.id.self_btn).performClick();
        settle();
        View self = null;
        // The loop keeps the view of the last attached SelfFragment; if none is attached, self
        // stays null and the next click throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelfFragment) {
                self = f.getView();
            }
        }
        self.findViewById(R.id.info_btn).performClick();
        Intent intent = nextStarted(home);
        assertEquals(ModifyNickActivity.class.getName(), intent.getComponent().getClassName());

        ModifyNickActivity nick = start(ModifyNickActivity.class, intent);
        assertEquals("小明", text(nick, R.id.nick_txt));
        nick.findViewById(R.id.clear_input_btn).performClick();
        nick.findViewById(R.id.right_view).performClick();
        assertEquals("昵称不能为空", lastToast());
        assertFalse(nick.isFinishing());

        ((EditText) nick.findViewById(R.id.nick_txt)).setText("阿强");
        nick.findViewById(R.id.right_view).performClick();
        waitFor(nick::isFinishing);
        assertEquals("昵称修改成功", lastToast());
        // The name is read from the Self view held earlier, and only after a pause and resume of
        // the home activity, so the view is expected to refresh on resume rather than at once.
        controller.pause().resume();
        assertEquals("阿强", text(self, R.id.name_txt));
    }
}
