/*
 * Drives the appointment list, the unserved and finished order screens, and the member screen
 * against the local server, as barber 1 unless a test changes that. The helpers open each screen
 * and wait for its first answer to show. List positions include the empty header, so a count of 11
 * means ten rows, and position 1 is the first row. Some tests call the server directly through api
 * to change data or read it behind the screen.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixsario.jiandaoxia.adapter.MemberTableAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.ui.AppointmentDetailActivity;
import com.ixsario.jiandaoxia.ui.CompleteAppointDetailActivity;
import com.ixsario.jiandaoxia.ui.MemberActivity;
import com.ixsario.jiandaoxia.ui.MyAppointmentActivity;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.PullToRefreshBase.Mode;
import com.ixsario.jiandaoxia.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

/** My appointments, the unserved and the finished order details, the member detail. */
public class AppointmentTest extends AppTest {
    /**
     * This failure toast is expected when the server refuses a start or finish step.
     */
    private static final String FAILED = "操作失败,请稍后重试";

    @Before
    public void login() {
        // Each test runs as barber 1 unless it sets MyApplication.id itself.
        MyApplication.id = "1";
        Utils.putStringSharedPreferences(RuntimeEnvironment.getApplication(), "JDX_USER_ID", "1");
    }

    @Test
    public void appointmentsByStatusPageAndOpenDetails() {
        MyAppointmentActivity a = Robolectric.buildActivity(MyAppointmentActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        ListView list = list(a);
        waitFor(() -> list.getCount() == 11);
        // The first page holds ten rows plus the header. The first counter, 28, is the sum of the
        // other three: 7, 17 and 4.
        assertEquals("28 7 17 4", text(root, R.id.tv_all_order_num) + " " + text(root, R.id.tv_wfw_order_num)
                + " " + text(root, R.id.tv_ywc_order_num) + " " + text(root, R.id.tv_ygb_order_num));
        // Pulling up at the last row loads page two, adding ten rows for 21 in all.
        pullUp(a);
        waitFor(() -> list.getCount() == 21);
        click(root, R.id.rl_wfw_order);
        // Switching tab reloads from page one: seven orders plus the header make 8.
        waitFor(() -> list.getCount() == 8);
        Intent unserved = openRow(a, 1);
        assertEquals(AppointmentDetailActivity.class.getName(), unserved.getComponent().getClassName());
        assertEquals("10007", unserved.getStringExtra("order_id"));
        click(root, R.id.rl_ygb_order);
        // Four orders plus the header make 5. Rows of this tab open CompleteAppointDetailActivity
        // instead.
        waitFor(() -> list.getCount() == 5);
        assertEquals("已关闭", text(row(list, 1), R.id.tv_appointment_statu));
        assertEquals("已失效", text(row(list, 2), R.id.tv_appointment_statu));
        Intent detail = openRow(a, 1);
        assertEquals(CompleteAppointDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10027", detail.getStringExtra("order_id"));
    }

    @Test
    public void lastPageTurnsPullUpOff() {
        MyAppointmentActivity a = Robolectric.buildActivity(MyAppointmentActivity.class).setup().get();
        PullToRefreshListView p = a.findViewById(R.id.prlv_my_appointment);
        waitFor(() -> list(a).getCount() == 11);
        click(a.getWindow().getDecorView(), R.id.rl_wfw_order);
        waitFor(() -> list(a).getCount() == 8);
        // All seven orders fit on the first page, so the pull finds nothing more: pull-up is
        // disabled, refreshing ends, and the list keeps its eight entries.
        pullUp(a);
        waitFor(() -> p.getMode() == Mode.DISABLED && !p.isRefreshing());
        assertEquals(8, list(a).getCount());
    }

    @Test
    public void unservedDetailStartFinishAndTag() throws Exception {
        View root = detail("10001");
        assertEquals("张先生", text(root, R.id.tv_kehu_name));
        // The first click starts service and relabels the button. The second click finishes the
        // order and brings up the tag dialog.
        click(root, R.id.tv_start_order_kehu);
        waitFor(() -> text(root, R.id.tv_start_order_kehu).equals("完成服务"));
        click(root, R.id.tv_start_order_kehu);
        waitForToast("订单已完成");
        Dialog labels = ShadowDialog.getLatestDialog();
        ViewPager pager = root.findViewById(R.id.viewpager_kehu);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        GridView grid = labels.findViewById(R.id.lable_grid);
        // Selects the labels at positions 1 and 2, then commits them.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        labels.findViewById(R.id.lable_commit).performClick();
        waitForToast("操作成功");
        assertFalse(labels.isShowing());
        // Reads the order's member_id from the server, then reads that member's tags to see the
        // committed labels counted.
        String ids = "{\"barber_id\":\"1\",\"order_id\":\"10001\",\"member_id\":\""
                + api("/api.php/Hgj/orderInfo", "{\"barber_id\":\"1\",\"order_id\":\"10001\"}")
                .getJSONObject("Data").getString("member_id") + "\"}";
        assertEquals("准时:4,健谈:2", api("/api.php/Index/memberdetails", ids).getJSONObject("Data").getString("tags"));
    }

    @Test
    public void finishedOrderDetails() {
        // Fixture times are relative to the test day, so the expected strings are built from
        // LocalDate.now().
        String t = LocalDate.now().toString();
        View done = complete("10008");
        assertEquals("已完成|" + t + " 09:00:00|" + t + " 09:40:00|58.00元|张先生", fields(done, R.id.tv_yyzt_kehu,
                R.id.tv_kssj_kehu, R.id.tv_jssj_kehu, R.id.tv_sfje_kehu, R.id.tv_kehu_name_wc));
        assertEquals(View.GONE, done.findViewById(R.id.rl_tkje_kehu).getVisibility());
        View closed = complete("10027");
        // A closed order shows an amount in tv_tkje_kehu and yesterday's appointment time, and it
        // hides rl_kssj_kehu.
        assertEquals("已关闭|88.00元|" + LocalDate.now().minusDays(1) + " 17:00", fields(closed, R.id.tv_yyzt_kehu,
                R.id.tv_tkje_kehu, R.id.tv_yysj_kehu));
        assertEquals(View.GONE, closed.findViewById(R.id.rl_kssj_kehu).getVisibility());
        View expired = complete("10025");
        assertEquals("已失效", text(expired, R.id.tv_yyzt_kehu));
        assertEquals(View.GONE, expired.findViewById(R.id.rl_tkje_kehu).getVisibility());
    }

    @Test
    public void memberDetailWithTags() {
        View order = complete("10008");
        // Tapping the head image of order 10008 starts MemberActivity. The member helper checks
        // that target and opens the screen with the same intent.
        View m = member(clickOpens(order, R.id.iv_head_kehu_wc));
        assertEquals("张先生|13912340101|3次", fields(m, R.id.tv_member_name, R.id.tv_member_phone, R.id.tv_member_num));
        assertEquals("准时\n3\n健谈\n1\n", texts(m.findViewById(R.id.nsgv_member)));
        // An entry with nothing after the colon shows its name and leaves the count label empty.
        View label = new MemberTableAdapter(Arrays.asList("准时:"), m.getContext()).getView(0, null, null);
        assertEquals("准时|", fields(label, R.id.tv_itme_labelName, R.id.tv_itme_labelNum));
    }

    @Test
    public void resumeWithAFailedReloadDropsTheRows() {
        MyAppointmentActivity a = Robolectric.buildActivity(MyAppointmentActivity.class).setup().get();
        waitFor(() -> list(a).getCount() == 11);
        // With the server gone, the reload on resume fails and leaves only the header, a count of
        // 1.
        server.stop();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        waitForToast("服务器连接失败，请稍后重试");
        assertEquals(1, list(a).getCount());
    }

    @Test
    public void startWhenOtherOrdersEndedMeanwhile() throws Exception {
        View root = detail("10007");
        ViewPager pager = root.findViewById(R.id.viewpager_kehu);
        // Order 10007 is the seventh page, index 6, of the orders loaded for the pager.
        assertEquals(6, pager.getCurrentItem());
        // Behind the screen, 10002 is ended, and 10001 is started and then ended, so two orders
        // leave the pager's set.
        for (String[] step : new String[][]{{"endService", "10002"}, {"startService", "10001"}, {"endService", "10001"}}) {
            api("/api.php/Index/" + step[0], "{\"barber_id\":\"1\",\"order_id\":\"" + step[1] + "\"}");
        }
        click(root, R.id.tv_start_order_kehu);
        // Clicking start reloads to five pages. Order 10007 moves from index 6 to index 4, and the
        // page shown still matches the displayed name.
        waitFor(() -> pager.getAdapter().getCount() == 5);
        assertEquals(MyApplication.orderEntities.get(pager.getCurrentItem()).nickname, text(root, R.id.tv_kehu_name));
        assertEquals("10007 完成服务", MyApplication.orderEntities.get(4).order_id + " " + text(root, R.id.tv_start_order_kehu));
    }

    @Test
    public void refusedStepsEmptyLabelsAndNoOrdersLeft() {
        MyApplication.id = "3";
        View root = detail("10036");
        click(root, R.id.tv_start_order_kehu);
        click(root, R.id.tv_start_order_kehu);
        waitFor(() -> ShadowToast.showedToast(FAILED) && text(root, R.id.tv_start_order_kehu).equals("完成服务"));
        ShadowToast.reset();
        click(root, R.id.tv_start_order_kehu);
        click(root, R.id.tv_start_order_kehu);
        // After the second round no order is left: both toasts show, the bottom bar is invisible,
        // and the shared order list is empty.
        waitFor(() -> ShadowToast.showedToast(FAILED) && ShadowToast.showedToast("您还没有新订单"));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.rl_order_bottom).getVisibility());
        assertTrue(MyApplication.orderEntities.isEmpty());
        // With no order left, tapping the phone row starts no activity.
        click(root, R.id.ll_order_phone_kehu_detail);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.lable_commit).performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // For barber 3, order 10001 gets the not-found toast instead of a filled screen.
        complete("10001");
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.prlv_my_appointment)).getRefreshableView();
    }

    private static void pullUp(Activity a) {
        pullUpAtEnd(a.findViewById(R.id.prlv_my_appointment));
    }

    private static View row(ListView list, int position) {
        // Only visible rows exist as children, so the first visible position is subtracted.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static Intent openRow(Activity a, int position) {
        ListView list = list(a);
        // The view, position and id all refer to one row. The intent is read from the shadow and
        // is not launched.
        list.performItemClick(row(list, position), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent clickOpens(View root, int id) {
        View v = root.findViewById(id);
        v.performClick();
        return shadowOf((Activity) v.getContext()).getNextStartedActivity();
    }

    private static String fields(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Joins the texts with | and no leading separator, so ids showing a and b give a|b.
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(text(root, id));
        return sb.toString();
    }

    private static View detail(String orderId) {
        View root = Robolectric.buildActivity(AppointmentDetailActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), AppointmentDetailActivity.class).putExtra("order_id", orderId)).setup().get()
                .getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.viewpager_kehu);
        // The pager getting an adapter is taken as the sign that the screen's first answer has
        // been handled.
        waitFor(() -> pager.getAdapter() != null);
        return root;
    }

    private static View complete(String orderId) {
        View root = Robolectric.buildActivity(CompleteAppointDetailActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), CompleteAppointDetailActivity.class).putExtra("order_id", orderId)).setup().get()
                .getWindow().getDecorView();
        // Returns once the order-time label is filled or any toast has shown, so a refused order
        // returns too.
        waitFor(() -> text(root, R.id.tv_xdsj_kehu).length() > 0 || ShadowToast.shownToastCount() > 0);
        return root;
    }

    private static View member(Intent intent) {
        assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
        View root = Robolectric.buildActivity(MemberActivity.class, intent).setup().get().getWindow().getDecorView();
        waitFor(() -> texts(root.findViewById(R.id.nsgv_member)).length() > 0);
        return root;
    }
}
