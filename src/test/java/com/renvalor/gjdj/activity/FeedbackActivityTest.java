/*
 * Checks the feedback screen opened from settings: input of only spaces sends nothing, shows no
 * toast and keeps the screen open, while real text reaches the server, closes the screen and shows
 * a toast.
 */
package com.renvalor.gjdj.activity;

import android.widget.EditText;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends AppTestBase {

    @Test
    public void blankSendsNothingTextIsSentAndTheScreenCloses() {
        login(PHONE);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.feedback_btn).performClick();
        FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(settings));
        EditText input = feedback.findViewById(R.id.input_txt);

        input.setText("   ");
        feedback.findViewById(R.id.right_view).performClick();
        settle();
        // No toast and an empty server list show that the blank input was dropped before any
        // request was made.
        assertNull(lastToast());
        assertTrue(server().feedbacks().isEmpty());
        assertFalse(feedback.isFinishing());

        input.setText("赔率刷新很及时");
        feedback.findViewById(R.id.right_view).performClick();
        waitFor(feedback::isFinishing);
        // The server holds exactly one entry, the text prefixed with 10001 and a colon for this
        // login.
        assertEquals(Collections.singletonList("10001: 赔率刷新很及时"), server().feedbacks());
        assertEquals("提交成功，感谢您的反馈", lastToast());
    }
}
