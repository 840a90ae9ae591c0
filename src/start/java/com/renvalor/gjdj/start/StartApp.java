package com.renvalor.gjdj.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.LoadingActivity;
import com.renvalor.gjdj.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would see it: the API server stand-in on this machine, then the app in
 * Robolectric (its host here), opened at LoadingActivity as the launcher does. After the splash it
 * prints what Home shows on each bottom tab, for the seed account logged in before. Not a test: run it with the README's start command.
 * Usage: StartApp [port]
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        // The default port is 9988. An argument that is not a number throws before anything
        // starts.
        ApiServer server = ApiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 9988);
        // The app runs in Robolectric's own class loader: the address reaches it as a property.
        System.setProperty("start.server", server.url());
        System.out.println("server stand-in at " + server.url());
        // A returning user: the seed account has logged in before, so its token is stored.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/user/login")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"phone\":\"13800000001\",\"password\":\"123456\"}")).build()).execute().body().string();
        // A failed login has no data object and throws here, so the app never starts without a
        // token.
        JsonObject token = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data");
        System.setProperty("start.token", token.get("access_token").getAsString());
        System.setProperty("start.token_type", token.get("token_type").getAsString());
        // JUnitCore runs Run under RobolectricTestRunner, which builds the app from App in its own
        // class loader.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // The process ends here, exiting 0 only when Run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's Application, pointed at the server stand-in before it reads the setting. */
    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            // commit writes the values before super.onCreate reads them. Every start overwrites
            // the stored server and token.
            getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                    .putString("server_url", System.getProperty("start.server"))
                    .putString("token", System.getProperty("start.token"))
                    .putString("token_type", System.getProperty("start.token_type")).commit();
            super.onCreate();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = App.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // This runs in real time so HTTP replies can arrive, then moves the looper clock on 3
            // seconds so the splash's delayed posts run.
            idle(1000);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent intent = shadowOf(loading).getNextStartedActivity();
            // Home is built from the intent Loading started, as the launcher flow would build it.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            idle(1500);
            // tabs and names are paired by index and must keep the same length and order.
            int[] tabs = {R.id.hot_btn, R.id.video_btn, R.id.guess_btn, R.id.bet_btn, R.id.self_btn};
            String[] names = {"hot", "video", "guess", "bet slip", "self"};
            for (int i = 0; i < tabs.length; i++) {
                View tab = home.findViewById(tabs[i]);
                System.out.println("== tab " + names[i] + (tab.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
                // A hidden tab is listed but not clicked.
                if (tab.getVisibility() != View.VISIBLE) {
                    continue;
                }
                tab.performClick();
                idle(1500);
                StringBuilder shown = new StringBuilder();
                texts(home.findViewById(R.id.content_frame), shown);
                System.out.println(shown.toString().trim());
            }
        }

        private static void idle(long millis) throws InterruptedException {
            // Each 20 ms of real time also moves the looper clock on 20 ms, so posted delays and
            // network replies both come due.
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }

        private static void texts(View view, StringBuilder out) {
            // A view that is not visible is skipped along with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                // Texts are joined with " | ". The trim drops only the final space, so the output
                // reads like "A | B |".
                out.append(((TextView) view).getText()).append(" | ");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
