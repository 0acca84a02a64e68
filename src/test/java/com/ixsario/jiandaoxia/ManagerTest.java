/*
 * Robolectric tests run as the seeded manager, user 1, against the screens for barber management,
 * a barber's schedule and store finances. Results are checked through views, dialogs, toasts and
 * started intents. Each screen is built with Robolectric and then waited on until its server data
 * shows. The helpers schedule, finance, pick, cell and state are shared across tests. pick reaches
 * popups through the window list, because a popup lives in its own window. Several tests change
 * server state, such as closing slots or submitting a withdrawal, and then build a new screen to
 * see that the change was stored.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.ui.BarberManagementActivity;
import com.ixsario.jiandaoxia.ui.CaiWuManagementActivity;
import com.ixsario.jiandaoxia.ui.SchedulingActivity;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.PullToRefreshListView;
import com.ixsario.jiandaoxia.widget.PullToRefreshScrollView;
import com.ixsario.jiandaoxia.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** As the seeded manager: barbers by store, a barber's schedule, the stores' finances. */
public class ManagerTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This runs before each test. The id goes into both the static field and shared preferences,
     * so screens that read either source see user 1. A test can still override only the static
     * field afterwards, as the store refusal test does.
     */
    @Before
    public void asManager() {
        MyApplication.id = "1";
        Utils.putStringSharedPreferences(app, "JDX_USER_ID", "1");
    }

    @Test
    public void barbersByStore() {
        Activity a = Robolectric.buildActivity(BarberManagementActivity.class,
                new Intent(app, BarberManagementActivity.class)).setup().get();
        View d = a.getWindow().getDecorView();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_notice)).getRefreshableView();
        // The list fills asynchronously, so waiting for a known barber's name shows that the first
        // store's barbers have arrived.
        waitFor(() -> texts(list).contains("赵强"));
        assertEquals("剪刀侠·中山路店", text(d, R.id.tv_title_name));
        // Row 1 of the store popup is the second store, and picking it reloads both the list and
        // the title for that store.
        ListView pop = pick(a, R.id.llTitle, 1);
        assertEquals("剪刀侠·中山路店\n剪刀侠·香港路店\n", texts(pop));
        waitFor(() -> texts(list).contains("陈晨"));
        assertEquals("剪刀侠·香港路店", text(d, R.id.tv_title_name));
        // Each barber row renders four texts in order: name, specialties, order count with years
        // of experience, and the schedule action.
        assertEquals("王磊\n男士短发,烫染造型\n17单\t从业经验8年\n排班\n陈晨\n洗剪吹\n1单\t从业经验2年\n排班\n", texts(list));
        // The tap on child 2 is expected to open the schedule of the second barber listed, whose
        // extras are checked below.
        list.getChildAt(2).findViewById(R.id.tvAction).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SchedulingActivity.class.getName(), next.getComponent().getClassName());
        // The three extras are joined with "|" so that one assertion covers the barber id, the
        // store id and the name.
        assertEquals("4|2|陈晨", next.getStringExtra("barber_id") + "|" + next.getStringExtra("store_id")
                + "|" + next.getStringExtra("barberName"));
    }

    @Test
    public void scheduleClosesAndReopensSlots() {
        Activity a = schedule();
        GridView grid = a.findViewById(R.id.nsgv_reservation);
        // The seventh day label must equal today plus six days in MM-dd form, so the week shown
        // starts today.
        assertEquals(LocalDate.now().plusDays(6).format(DateTimeFormatter.ofPattern("MM-dd")),
                text(a.getWindow().getDecorView(), R.id.tv_reservation_date_seven));
        // The slots at 09:00, 10:00 and 12:00 on the second day cover the three distinct states
        // that a cell can show.
        assertEquals("可接单|已预约|不可接单", state(grid, "09:00") + "|" + state(grid, "10:00") + "|" + state(grid, "12:00"));
        // Closing an open slot first asks for confirmation. Confirming sends the change, and the
        // cell's state text updates once the reply arrives.
        cell(grid, "09:00").performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("将变为不可接单状态"));
        prompt.findViewById(R.id.alert_btn_pos).performClick();
        waitForToast("已设为不可接单");
        waitFor(() -> state(grid, "09:00").equals("不可接单"));
        // Reopening a closed slot raises no new prompt, which shows because the latest dialog is
        // still the earlier one.
        cell(grid, "12:00").performClick();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        waitForToast("已设为可接单");
        // A newly built schedule screen reads the slots from the server again, which shows that
        // both changes were stored and not only redrawn.
        GridView fresh = schedule().findViewById(R.id.nsgv_reservation);
        assertEquals("不可接单|可接单", state(fresh, "09:00") + "|" + state(fresh, "12:00"));
    }

    @Test
    public void schedulePopupShowsThePickedBarber() {
        // The screen is opened for barber 2 directly. Picking row 0 in the title popup switches to
        // the first barber, whose 13:00 slot has a different state, and the title follows that
        // choice.
        Activity a = Robolectric.buildActivity(SchedulingActivity.class, new Intent(app, SchedulingActivity.class)
                .putExtra("barber_id", "2").putExtra("store_id", "1").putExtra("barberName", "李娜")).setup().get();
        GridView grid = a.findViewById(R.id.nsgv_reservation);
        waitFor(() -> state(grid, "13:00").equals("可接单"));
        pick(a, R.id.llTitle, 0);
        waitFor(() -> state(grid, "13:00").equals("不可接单"));
        assertEquals("王磊", text(a.getWindow().getDecorView(), R.id.tv_title_name));
    }

    @Test
    public void financeWithdrawsThroughWeChat() {
        // With an empty openid there is no WeChat binding. The initial totals and the first ten
        // records load before anything is tapped.
        Activity a = finance("");
        View d = a.getWindow().getDecorView();
        waitFor(() -> text(d, R.id.djje).equals("¥920.00"));
        assertEquals("3280.50|¥4200.50", text(d, R.id.allMoney) + "|" + text(d, R.id.dpye));
        ListView records = a.findViewById(R.id.recordList);
        waitFor(() -> records.getChildCount() == 10);
        PullToRefreshScrollView scroll = a.findViewById(R.id.pullToRefreshScrollView);
        // Scrolling to the bottom before the upward drag makes the drag load the next page, which
        // adds two records (10 to 12).
        scroll.getRefreshableView().scrollTo(0, 100000);
        dragUp(scroll);
        waitFor(() -> records.getChildCount() == 12);
        // Row 0 of the shop popup covers all stores and row 2 is the second store. Picking row 2
        // replaces the combined totals and records with that store's figures and its six records.
        assertEquals("全部\n剪刀侠·中山路店\n剪刀侠·香港路店\n", texts(pick(a, R.id.selectShopAction, 2)));
        waitFor(() -> text(d, R.id.djje).equals("¥520.00") && records.getChildCount() == 6);
        assertEquals("1000.50|¥1520.50", text(d, R.id.allMoney) + "|" + text(d, R.id.dpye));
        assertTrue(texts(records.getChildAt(0)).endsWith("¥320.00\n待审核\n"));
        // Without an openid, tapping withdraw opens no dialog and starts WXEntryActivity instead.
        // Once that screen finishes, the confirmation quotes the available balance: 1000.50 is
        // shown as 1000.5.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.tiXianAction).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Activity w = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        waitFor(w::isFinishing);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("提现金额：1000.5元"));
        prompt.findViewById(R.id.alert_btn_pos).performClick();
        waitForToast("提现申请已提交");
        // Submitting finishes the finance screen. A new screen built with an openid shows the
        // request as stored: djje grows from ¥520.00 to ¥1520.50, which is 520 plus the 1000.50
        // withdrawn. The available balance reads 0.00, the seventh record leads with 1000.50, and
        // a further withdrawal is refused with a toast.
        assertTrue(a.isFinishing());
        Activity b = finance("bound");
        View e = b.getWindow().getDecorView();
        pick(b, R.id.selectShopAction, 2);
        ListView again = b.findViewById(R.id.recordList);
        waitFor(() -> text(e, R.id.djje).equals("¥1520.50") && again.getChildCount() == 7);
        assertEquals("0.00", text(e, R.id.allMoney));
        assertTrue(texts(again.getChildAt(0)).endsWith("¥1000.50\n待审核\n"));
        b.findViewById(R.id.tiXianAction).performClick();
        waitForToast("亲，您没有可提现的金额哦！");
    }

    @Test
    public void financeStoreRefusalClosesTheDialog() {
        // An id the server does not know makes the store request fail, and the latest dialog must
        // then not be left showing.
        MyApplication.id = "99";
        finance("");
        waitForToast("用户不存在");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withdrawalNeedsStoreAndBoundOpenid() {
        // With a non-empty openid the server cannot match, withdrawing first demands a store.
        // After store row 1 is picked, confirming ends in a bind prompt toast, and the screen
        // stays open.
        Activity a = finance("o-unknown");
        View d = a.getWindow().getDecorView();
        waitFor(() -> text(d, R.id.djje).equals("¥920.00"));
        a.findViewById(R.id.tiXianAction).performClick();
        waitForToast("请选择店铺");
        pick(a, R.id.selectShopAction, 1);
        waitFor(() -> text(d, R.id.djje).equals("¥400.00"));
        a.findViewById(R.id.tiXianAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
        waitForToast("请先绑定微信");
        assertFalse(a.isFinishing());
    }

    @Test
    public void schedulePromptAndTiShi() {
        // A reserved slot at 10:00 opens no prompt, so the latest dialog is unchanged after the
        // tap.
        GridView grid = schedule().findViewById(R.id.nsgv_reservation);
        Dialog before = ShadowDialog.getLatestDialog();
        cell(grid, "10:00").performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        cell(grid, "09:00").performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotSame(before, prompt);
        // Cancelling leaves the slot as it was, so the next tap on it builds a new prompt dialog.
        prompt.findViewById(R.id.alert_btn_neg).performClick();
        cell(grid, "09:00").performClick();
        assertNotSame(prompt, prompt = ShadowDialog.getLatestDialog());
        ((CheckBox) prompt.findViewById(R.id.alert_check)).setChecked(true);
        prompt.findViewById(R.id.alert_btn_pos).performClick();
        assertEquals("1", Utils.getSharedPreferences(app, "TI_SHI"));
        waitFor(() -> state(grid, "09:00").equals("不可接单"));
        cell(grid, "11:00").performClick();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        waitFor(() -> state(grid, "11:00").equals("不可接单"));
    }

    /** The manager's own schedule at store 1, as BarberManageAdapter opens it, on the second day. */
    private Activity schedule() {
        Activity a = Robolectric.buildActivity(SchedulingActivity.class, new Intent(app, SchedulingActivity.class)
                .putExtra("barber_id", "1").putExtra("store_id", "1").putExtra("barberName", "王磊")).setup().get();
        GridView grid = a.findViewById(R.id.nsgv_reservation);
        // Twelve cells mean the first day is drawn. Only then is the second day tapped, and the
        // wait on the 09:00 state holds the return until that cell shows a state again.
        waitFor(() -> grid.getChildCount() == 12);
        a.findViewById(R.id.layout_reservation_two).performClick();
        waitFor(() -> state(grid, "09:00").endsWith("接单"));
        return a;
    }

    private Activity finance(String openid) {
        // The app_openid extra is the only input that the finance tests vary: empty, a value the
        // server cannot match, or a bound one.
        return Robolectric.buildActivity(CaiWuManagementActivity.class,
                new Intent(app, CaiWuManagementActivity.class).putExtra("app_openid", openid)).setup().get();
    }

    /** Taps the view that opens the store popup and picks the row at pos. */
    private static ListView pick(Activity a, int opener, int pos) {
        a.findViewById(opener).performClick();
        // The rows are awaited before the click, because the popup list can fill after the popup
        // opens.
        ListView pop = top(R.id.pop);
        waitFor(() -> pop.getChildCount() > pos);
        // performItemClick runs the list's item listener just as a tap on that row would.
        pop.performItemClick(pop.getChildAt(pos), pos, pos);
        return pop;
    }

    private static View cell(GridView grid, String time) {
        // This returns the first cell whose text begins with the time, or null if there is none;
        // state turns a null cell into "" so that waits can keep polling.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).startsWith(time)) return grid.getChildAt(i);
        }
        return null;
    }

    private static String state(GridView grid, String time) {
        View c = cell(grid, time);
        return c == null ? "" : text(c, R.id.tv_scheduling_state);
    }

    /** The view with this id in the topmost window holding one (popups have their own window). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T top(int id) {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // The search runs from the last added window back, so the newest popup wins over an older
        // window holding the same id.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null) return (T) v;
        }
        return null;
    }
}
