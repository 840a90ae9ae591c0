/*
 * Drives the home screen's self page under Robolectric, with the withdraw page switched off. It
 * first checks which entries a logged-out user sees and what each button does: a toast, or a start
 * of LoginActivity. It then logs in and checks that the same buttons start the recharge and
 * nickname screens. One HomeActivity controller and one page view are used across both phases, so
 * the view found before login is still the one read after pause and resume.
 */
package com.renvalor.gjdj.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.LoginActivity;
import com.renvalor.gjdj.activity.ModifyNickActivity;
import com.renvalor.gjdj.activity.RechargeActivity;
import com.renvalor.gjdj.base.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class SelfFragmentTest extends AppTestBase {

    /**
     * Returns the class name of the next activity the home screen started; it dereferences the
     * result, so it is only called where a start is expected.
     */
    private String next(HomeActivity home) {
        return nextStarted(home).getComponent().getClassName();
    }

    /**
     * Returns the root view of the self page among the support manager's fragments, or null when
     * that fragment has not been added, so the tab must be clicked and settled first.
     */
    private View page(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelfFragment) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void nameEntriesBySwitchModelLoginFirstAndCustomerService() {
        // The param is set before the activity starts, and waitFor holds until the stored switch
        // model carries 0, so the hidden withdraw and orders entries are asserted against a loaded
        // value.
        server().setSystemParam("withdrawPage", 0);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> AppPreferences.getInstance().getSystemParams().getSwitchModel().getWithdrawPage() == 0);
        home.findViewById(R.id.self_btn).performClick();
        // Lets the tab switch and fragment view creation finish so page can find the view.
        settle();
        View self = page(home);
        assertEquals("登录/注册", text(self, R.id.name_txt));
        assertEquals(View.GONE, self.findViewById(R.id.withdraw_btn).getVisibility());
        assertEquals(View.GONE, self.findViewById(R.id.orders_btn).getVisibility());
        assertEquals(View.VISIBLE, self.findViewById(R.id.recharge_btn).getVisibility());
        assertEquals(View.VISIBLE, self.findViewById(R.id.histroy_btn).getVisibility());

        // Logged out, customer service still answers with a toast, while recharge asks for login
        // and starts LoginActivity.
        self.findViewById(R.id.customer_service_btn).performClick();
        assertEquals("未安装QQ应用", lastToast());
        self.findViewById(R.id.recharge_btn).performClick();
        assertEquals("请先登录", lastToast());
        assertEquals(LoginActivity.class.getName(), next(home));

        // Back from logging in: Home loads the user and the page shows the nickname.
        login(PHONE);
        // Pause and resume bring the home screen back from login; the nickname is polled with
        // waitFor because it appears only after the user is loaded.
        controller.pause().resume();
        waitFor(() -> "小明".equals(text(self, R.id.name_txt)));
        self.findViewById(R.id.recharge_btn).performClick();
        assertEquals(RechargeActivity.class.getName(), next(home));
        self.findViewById(R.id.info_btn).performClick();
        assertEquals(ModifyNickActivity.class.getName(), next(home));

        // Without the service number the chat cannot be opened.
        AppPreferences.getInstance().getSystemParams().setCustomerQq("");
        self.findViewById(R.id.customer_service_btn).performClick();
        assertEquals("未获取到客服QQ账号", lastToast());
    }
}
