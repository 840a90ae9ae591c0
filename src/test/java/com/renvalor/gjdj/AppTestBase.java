package com.renvalor.gjdj;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.base.AppPreferences;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the server stand-in, logging in, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800000001";
    protected static final String POOR_PHONE = "13800000002";
    /**
     * Both accounts log in with this password.
     */
    protected static final String PASSWORD = "123456";

    protected ApiServer server() {
        return TestApp.server;
    }

    /** Runs the main looper until the condition holds, as replies arrive from OkHttp's threads. */
    protected void waitFor(Callable<Boolean> condition) {
        // There is a 10-second real-time limit. Each round runs due main-thread tasks, then sleeps
        // 10 ms so OkHttp's threads can post replies.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition fails at once and is not retried.
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Lets the requests that are under way come back, then moves the clock on. */
    protected void settle() {
        // This waits about 300 ms of real time in 10 ms steps; a reply slower than that is not
        // waited for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Logs in on the server as the app would and stores the token the way LoginActivity does. */
    protected void login(String phone) {
        // The phone goes into the JSON unescaped, so it must hold no quotes or backslashes.
        String token = post("api/user/login", "{\"phone\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
        com.google.gson.JsonObject data = new com.google.gson.JsonParser().parse(token)
                .getAsJsonObject().getAsJsonObject("data");
        AppPreferences.getInstance().saveToken(data.get("access_token").getAsString(),
                data.get("token_type").getAsString());
    }

    /** Posts to the server stand-in, with the stored token when logged in (as the app sends it). */
    protected String post(String path, String json) {
        try {
            Request.Builder request = new Request.Builder().url(server().url() + path)
                    .post(RequestBody.create(MediaType.parse("application/json"), json));
            // The scheme is always "Bearer", whatever token_type is stored. login() posts before
            // saving, so a second login sends the earlier token.
            if (AppPreferences.getInstance().isLoggedIn(false)) {
                request.header("Authorization", "Bearer " + AppPreferences.getInstance().getAuthToken().getToken());
            }
            // OkHttp does not throw on an error status, so an error reply comes back as text.
            return new OkHttpClient().newCall(request.build()).execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // This sets the component on the caller's intent itself.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Opens Home and waits for the system params and, when logged in, the user. */
    protected HomeActivity openHome() {
        HomeActivity home = start(HomeActivity.class);
        // A non-null customer QQ is the sign that system params arrived. When logged in, the wait
        // also covers the user.
        waitFor(() -> AppPreferences.getInstance().getSystemParams().getCustomerQq() != null
                && (!AppPreferences.getInstance().isLoggedIn(false) || AppPreferences.getInstance().getUser() != null));
        settle();
        // This drains every activity Home started while loading, so the next read sees only what a
        // later tap started.
        while (nextStarted(home) != null) {
        }
        return home;
    }

    /** Shows a tab of Home, taps the view with the id on that tab's page, returns what it started. */
    protected Intent tapOnTab(HomeActivity home, int tabId, int viewId) {
        home.findViewById(tabId).performClick();
        settle();
        // Every visible fragment whose view holds viewId is clicked, not just the first one;
        // hidden fragments are skipped.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(viewId) != null) {
                f.getView().findViewById(viewId).performClick();
            }
        }
        settle();
        // Null when the tap started nothing.
        return nextStarted(home);
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String lastToast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
