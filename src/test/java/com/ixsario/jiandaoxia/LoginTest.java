/*
 * Drives the login screen against the local server. A valid login stores the barber id and opens
 * the main screen, while bad input is rejected before any request is sent. Refusals and outages
 * only show a toast, and the screen stays open. The Back-press tests move Robolectric's clock to
 * check the two-second exit window.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.ui.LoginActivity;
import com.ixsario.jiandaoxia.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Logging in, the push alias, double Back, and login's rules. */
public class LoginTest extends AppTest {
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static LoginActivity login(String phone, String pwd) {
        // Builds a fresh login screen, fills in the phone and password, and taps login. The caller
        // then checks the returned activity.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_phone_num)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_login_pwd)).setText(pwd);
        a.findViewById(R.id.tv_login).performClick();
        return a;
    }

    @Test
    public void logsInAndOpensMain() {
        MyApplication.id = null;
        LoginActivity a = login("13800000001", "123456");
        // Waits for the login answer, after which the screen finishes.
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", MyApplication.id);
        // The id is kept both in MyApplication.id and in the jdx preferences.
        assertEquals("1", prefs("jdx").getString("id", null));
    }

    @Test
    public void setsPushAliasAtLogin() {
        MyApplication.id = "2";
        prefs("jpush").edit().putString("alias", "2").commit();
        LoginActivity a = login("13800000001", "123456");
        // The old alias is removed as soon as login is tapped, before any answer arrives. The new
        // alias, 1, is stored once login completes.
        assertFalse(prefs("jpush").contains("alias"));
        waitFor(a::isFinishing);
        assertEquals("1", prefs("jpush").getString("alias", null));
    }

    @Test
    public void checksInputInOrderWithoutRequest() {
        // Each case breaks one rule while the fields checked before it are valid: a blank phone,
        // then a malformed number, then a blank password. A lone space counts as blank.
        String[][] cases = {{" ", "123456", "请输入登录手机号"}, {"12345678901", "123456", "请输入合法的手机号"},
                {"13800000001", " ", "请输入登录密码"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No dialog was ever shown, which is taken as proof that none of the cases sent a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showsRefusalErr() {
        // A wrong password shows the server's message. The screen stays open and starts nothing.
        LoginActivity a = login("13800000001", "654321");
        waitForToast("手机号或密码错误");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void showsConnectionToastWhenServerDown() {
        server.stop();
        LoginActivity a = login("13800000001", "123456");
        waitForToast("服务器连接失败，请稍后重试");
        assertFalse(a.isFinishing());
    }

    // The ui package is instrumented so that its System.currentTimeMillis() follows Robolectric's clock.
    @Test
    @Config(instrumentedPackages = "com.ixsario.jiandaoxia.ui")
    public void doubleBackWithinTwoSecondsExits() {
        prefs("jdx").edit().putString("id", "1").commit();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An hour is added before the first press, so that the press lies far past the start of
        // Robolectric's clock.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        back(a);
        // 1500 ms is inside the two-second window, so the second press exits and the stored id
        // becomes empty.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        back(a);
        assertTrue(a.isFinishing());
        assertEquals("", prefs("jdx").getString("id", null));
    }

    @Test
    @Config(instrumentedPackages = "com.ixsario.jiandaoxia.ui")
    public void singleOrSlowBackOnlyWarns() {
        prefs("jdx").edit().putString("id", "1").commit();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2500 ms is past the window, so the second press warns again. That makes two toasts, and
        // the id stays.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        back(a);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        assertEquals("1", prefs("jdx").getString("id", null));
    }
}
