/*
 * Checks the invite-code screen opened from settings. It shows the user's own code and refuses an
 * empty entry with a toast while staying open. It binds a typed code and closes. Opened again, it
 * shows the bound code in a field that can no longer take focus, with the clear button hidden.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BindInviteActivityTest extends AppTestBase {

    /**
     * Clicks the settings entry, checks that the started intent targets BindInviteActivity, and
     * starts the screen from that intent so its extras reach it; settle lets its first loads
     * finish.
     */
    private BindInviteActivity open(SettingActivity setting) {
        setting.findViewById(R.id.invite_code_btn).performClick();
        Intent intent = nextStarted(setting);
        assertEquals(BindInviteActivity.class.getName(), intent.getComponent().getClassName());
        BindInviteActivity bind = start(BindInviteActivity.class, intent);
        settle();
        return bind;
    }

    @Test
    public void ownCodeShownEmptyRefusedBindOnceThenLocked() {
        login(PHONE);
        SettingActivity setting = start(SettingActivity.class);
        // Waits until the user from the settings load is stored before the bind screen is opened.
        waitFor(() -> AppPreferences.getInstance().getUser() != null);

        BindInviteActivity bind = open(setting);
        EditText input = bind.findViewById(R.id.invite_txt);
        assertEquals("AB12CD", text(bind, R.id.my_invite_txt));
        assertEquals("", input.getText().toString());
        assertTrue(input.isFocusable());
        bind.findViewById(R.id.right_view).performClick();
        settle();
        assertEquals("请输入邀请码", lastToast());
        // An empty code is refused without closing the screen.
        assertFalse(bind.isFinishing());

        input.setText("EF34GH");
        bind.findViewById(R.id.right_view).performClick();
        waitFor(bind::isFinishing);
        assertEquals("邀请码绑定成功", lastToast());

        // Opened again, the bound code is shown and cannot be edited.
        bind = open(setting);
        EditText locked = bind.findViewById(R.id.invite_txt);
        waitFor(() -> "EF34GH".equals(locked.getText().toString()));
        assertFalse(locked.isFocusable());
        assertEquals(View.INVISIBLE, bind.findViewById(R.id.clear_input_btn).getVisibility());
    }
}
