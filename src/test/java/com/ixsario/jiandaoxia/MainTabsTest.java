/*
 * Robolectric tests of the main screen's tab host. Each tab click must change the current tab
 * index, host the matching screen's window and recolor the four labels. On every tab but the
 * first, the first Back only warns with a toast and the second finishes the main screen. Both
 * tests start from loggedInMain, which opens on the first tab's screen.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ixsario.jiandaoxia.ui.AchievementActivity;
import com.ixsario.jiandaoxia.ui.MainActivity;
import com.ixsario.jiandaoxia.ui.MyselfActivity;
import com.ixsario.jiandaoxia.ui.OrderActivity;
import com.ixsario.jiandaoxia.ui.ReservationTableActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The four main tabs, and double Back on the tabs that follow the first. */
public class MainTabsTest extends AppTest {
    @Test
    public void switchesTheFourTabs() {
        MainActivity m = loggedInMain();
        assertTrue(m.getCurrentActivity() instanceof OrderActivity);
        int[] tabs = {R.id.ll_dd, R.id.ll_yj, R.id.ll_yyb, R.id.ll_wd};
        int[] labels = {R.id.tv_dd, R.id.tv_yj, R.id.tv_yyb, R.id.tv_wd};
        Class<?>[] screens = {OrderActivity.class, AchievementActivity.class,
                ReservationTableActivity.class, MyselfActivity.class};
        // The order 1, 2, 3, 0 visits every tab and ends back on the first, so the first tab is
        // also checked as a target of a switch and not only as the starting tab.
        for (int t : new int[]{1, 2, 3, 0}) {
            m.findViewById(tabs[t]).performClick();
            assertEquals(t, m.getTabHost().getCurrentTab());
            Activity shown = m.getCurrentActivity();
            assertEquals(screens[t], shown.getClass());
            // The tab host's current view must be the hosted screen's own decor view, which ties
            // the tab index to the screen that is actually shown.
            assertSame(shown.getWindow().getDecorView(), m.getTabHost().getCurrentView());
            for (int k = 0; k < 4; k++) {
                // Only the clicked tab's label carries the first color, and the other three labels
                // must all carry the second.
                assertEquals(k == t ? 0xffdab866 : 0xff727171,
                        ((TextView) m.findViewById(labels[k])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void backOnTheOtherTabsWarnsThenExits() {
        // Each tab gets a fresh main screen, because the second Back in the previous round
        // finished the one before.
        for (int tab : new int[]{R.id.ll_yj, R.id.ll_yyb, R.id.ll_wd}) {
            MainActivity m = loggedInMain();
            m.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the tab's screen is laid out before a key comes
            // The toast log is cleared so that the asserted toast can only come from the first
            // Back.
            ShadowToast.reset();
            back(m);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(m.isFinishing());
            back(m);
            assertTrue(m.isFinishing());
        }
    }
}
