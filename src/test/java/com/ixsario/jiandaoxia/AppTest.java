/*
 * Gives every test a running local API server and helpers to drive the app under Robolectric. The
 * server starts before each test and stops after it, on the port of the api_host string, so
 * requests from the app and from api both reach it. Answers arrive on the main looper, so tests
 * wait with waitFor, which idles that looper, instead of plain sleeping.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.ui.MainActivity;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/** Base of the tests: the API stand-in runs in-process on the port of the app's api_host setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() {
        // Only the port is taken here. The api method still builds its URL from the whole api_host
        // string.
        server = ApiServer.start(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.api_host)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks the stand-in directly, signed as the app signs; returns its Data. */
    protected static JSONObject api(String path, String data) throws Exception {
        // Builds the same form the app posts: the timestamp, a sign computed from the data and
        // that timestamp, and the data itself, URL-encoded.
        long t = System.currentTimeMillis();
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.api_host) + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("timestamp=" + t + "&sign=" + Utils.getFinalJsonData(data, t) + "&data="
                    + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        }
        // The \\A delimiter makes Scanner return the whole body as one token, which is then parsed
        // as a single JSON object.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** MainActivity started as after the manager's login. */
    protected static MainActivity loggedInMain() {
        // Both the in-memory id and the stored JDX_USER_ID are set before the activity is created.
        MyApplication.id = "1";
        Utils.putStringSharedPreferences(RuntimeEnvironment.getApplication(), "JDX_USER_ID", "1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, where HttpUtilHelper answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Fails the test after ten seconds of wall time. Each round idles the main looper, checks
        // the condition, then sleeps 10 ms so background HTTP work can move on.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by a different one does
        // not satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger drag up over a pull-to-refresh view, from 4/5 of its height to 1/5. */
    protected static void dragUp(View view) {
        long t = SystemClock.uptimeMillis();
        int h = view.getHeight();
        // For a height of 1000, the finger goes down at y 800, moves to 500, and lifts at 200. All
        // three events are at x 50 and share one timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, h * 4 / 5}, {MotionEvent.ACTION_MOVE, h / 2}, {MotionEvent.ACTION_UP, h / 5}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    /** A finger drag up over a pull-to-refresh list, scrolled to its last row first. */
    protected static void pullUpAtEnd(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // The header counts in getCount, so the last index includes it. The wait lets layout catch
        // up before the drag starts.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        dragUp(view);
    }

    /** Back pressed and released, as the window hands a key to the activity. */
    protected static void back(Activity a) {
        // Down is sent before up, so handlers that act on either key action see a full press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every visible text and hint under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // An invisible or gone view hides its whole subtree, so neither its text nor its
        // children's text is collected.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // A TextView with text adds that text; one without text adds its hint in brackets, as
            // [hint].
            if (tv.getText().length() > 0) sb.append(tv.getText()).append('\n');
            else if (tv.getHint() != null) sb.append('[').append(tv.getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }
}
