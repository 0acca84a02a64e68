/*
 * Robolectric tests of the profile tab and the screens it opens: profile rows and role-based
 * visibility, head image upload, personal info and password reset, resume editing, notices and
 * customer records. myself reaches the tab through a freshly built main screen for a given id and
 * waits until the name has loaded. The helpers click, next and open chain together a tap, the
 * intent it started and a real build of the target activity, so a test can walk several screens
 * deep. Server-side results are checked directly through api calls such as barberInfo and login.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.ui.MainActivity;
import com.ixsario.jiandaoxia.ui.MyselfActivity;
import com.ixsario.jiandaoxia.ui.RecordListActivity;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

public class MyselfTest extends AppTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The fourth main tab, as barber id, once its profile has loaded. */
    static MyselfActivity myself(String id) {
        // The id is set in both the static field and preferences before the main screen is built,
        // since the screens read it while they load.
        MyApplication.id = id;
        Utils.putStringSharedPreferences(app(), "JDX_USER_ID", id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_wd).performClick();
        MyselfActivity my = (MyselfActivity) main.getCurrentActivity();
        // A non-empty name marks the profile request as answered.
        waitFor(() -> text(my.getWindow().getDecorView(), R.id.tv_myself_name).length() > 0);
        return my;
    }

    static Intent next() {
        // Robolectric removes the intent it returns, so each call consumes one started activity,
        // and the result is null if none was started.
        return shadowOf(app()).getNextStartedActivity();
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent i) throws Exception {
        // The class named in the intent's component is built with that same intent, so its extras
        // reach the new screen as they would in the running app.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
    }

    @Test
    public void profileShowsRowsAndOpensScreens() throws Exception {
        MyselfActivity my = myself("1");
        View root = my.getWindow().getDecorView();
        assertEquals("王磊\n13800000001\n17单\n男士短发 烫染造型", text(root, R.id.tv_myself_name) + "\n"
                + text(root, R.id.tv_myself_phone) + "\n" + text(root, R.id.tv_myself_num) + "\n" + text(root, R.id.tv_myself_label));
        assertTrue(texts(root.findViewById(R.id.nslv_myself)).startsWith("剪刀侠·中山路店\n青岛市\n中山路88号\n剪刀侠·香港路店\n"));
        // User 1 sees these three views as visible, while user 2 gets them as invisible, as
        // checked at the end.
        for (int id : new int[]{R.id.tvManager, R.id.layout_myself_caiwu, R.id.view1}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
        // Each row pairs a view id, kept as a string so that one array can hold both values, with
        // the simple class name that its tap must start.
        String[][] rows = {{"" + R.id.iv_myself_arrow, "PersonActivity"}, {"" + R.id.layout_myself_resume, "ResumeActivity"},
                {"" + R.id.layout_myself_invisiable, "RecordListActivity"}, {"" + R.id.layout_myself_notice, "NoticeListActivity"},
                {"" + R.id.layout_myself_caiwu, "CaiWuManagementActivity"}, {"" + R.id.rlManager, "BarberManagementActivity"},
                {"" + R.id.layout_myself_manager_wodezuoping, "MyWorksListActivity"}};
        for (String[] row : rows) {
            assertTrue(click(my, Integer.parseInt(row[0])).getComponent().getClassName().endsWith(".ui." + row[1]));
        }
        // The phone row starts an intent whose data is the tel URI.
        assertEquals("tel:4008001234", click(my, R.id.layout_myself_manager_phone).getDataString());
        // These two rows switch main tabs through the static tabHost instead of starting new
        // screens.
        my.findViewById(R.id.layout_myself_statistics).performClick();
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
        my.findViewById(R.id.layout_myself_reservation).performClick();
        assertEquals(2, MainActivity.tabHost.getCurrentTab());
        View plain = myself("2").getWindow().getDecorView();
        for (int id : new int[]{R.id.tvManager, R.id.layout_myself_caiwu, R.id.view1}) {
            assertEquals(View.INVISIBLE, plain.findViewById(id).getVisibility());
        }
    }

    @Test
    public void headImageUploads() throws Exception {
        MyselfActivity my = myself("1");
        my.findViewById(R.id.iv_myself_headview).performClick();
        // The head image tap starts a screen for a result, and its CROP_X extra must be 300.
        Intent carmer = shadowOf(my).getNextStartedActivityForResult().intent;
        assertEquals(300, carmer.getIntExtra("CROP_X", 0));
        // As the host returns: the result, then the screen resumed, here once the upload's thread is done.
        shadowOf(my).receiveResult(carmer, Activity.RESULT_OK, new Intent().putExtra("protraitPath", jpeg().getPath()));
        Thread.sleep(300);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(my);
        waitForToast("上传成功，请等待审核");
        assertEquals("/uploads/head/1_1.jpg", barberInfo("1").getString("headimgurl"));
    }

    @Test
    public void personInfoAndPasswordReset() throws Exception {
        // User 2's person screen shows the name and phone joined by a space, with the name status
        // visible.
        Activity person = open(click(myself("2"), R.id.iv_myself_arrow));
        View root = person.getWindow().getDecorView();
        assertEquals("李娜 13800000002", text(root, R.id.tv_person_name) + " " + text(root, R.id.tv_person_phone));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_person_name_status).getVisibility());
        Activity reset = open(click(person, R.id.rl_person_password));
        // A valid reset finishes the screen and starts login, after which the server accepts only
        // the new password.
        resetPwd(reset, "123456", "654321", "654321");
        waitFor(reset::isFinishing);
        assertTrue(next().getComponent().getClassName().endsWith(".ui.LoginActivity"));
        // login goes straight to the server, so this check does not depend on the login screen.
        assertTrue(login("654321"));
        assertFalse(login("123456"));
    }

    @Test
    public void resetPasswordChecksInOrder() throws Exception {
        Activity reset = open(click(open(click(myself("2"), R.id.iv_myself_arrow)), R.id.rl_person_password));
        // All cases run in one screen, ordered so that each one passes the checks the previous
        // case failed: blank old, blank new, blank repeat, mismatch, a new password under 6
        // characters, new equal to old, and finally a wrong old password caught by the server. A
        // single space counts as empty.
        String[][] cases = {{" ", "", "", "请输入旧密码"}, {"123456", " ", "", "请输入新密码"},
                {"123456", "654", " ", "请再次输入新密码"}, {"123456", "654", "6543", "新密码输入不一致，请重新输入"},
                {"654", "654", "654", "请输入6-20位的密码"}, {"123456", "123456", "123456", "新密码不能和原密码一样"},
                {"111111", "654321", "654321", "原密码错误"}};
        for (String[] c : cases) {
            resetPwd(reset, c[0], c[1], c[2]);
            waitForToast(c[3]);
        }
        // No case succeeded, so the screen stays open and the original password still logs in.
        assertFalse(reset.isFinishing());
        assertTrue(login("123456"));
    }

    @Test
    public void resumeSaves() throws Exception {
        Activity resume = open(click(myself("1"), R.id.layout_myself_resume));
        assertEquals("8", text(resume.getWindow().getDecorView(), R.id.edt_resume_year));
        // After saving, the server record holds the new year and text with desstatus 2, and the
        // screen finishes with its toast.
        saveResume(resume, "9", "擅长渐变推剪");
        waitFor(resume::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        JSONObject info = barberInfo("1");
        assertEquals("9 擅长渐变推剪 2", info.getString("year") + " " + info.getString("description") + " " + info.getInt("desstatus"));
    }

    @Test
    public void resumeChecksAndReviewLock() throws Exception {
        Activity resume = open(click(myself("2"), R.id.layout_myself_resume));
        saveResume(resume, "", "");
        waitForToast("请输入从业年数");
        saveResume(resume, "3", "");
        waitForToast("请输入个人简介");
        // Submitting through the api puts barber 2's resume under review. A resume screen opened
        // afterwards refuses edits, and the stored year stays 4.
        api("/Api/Index/savedes", "{\"barber_id\":\"2\",\"year\":\"4\",\"description\":\"待审\"}");
        Activity locked = open(click(myself("2"), R.id.layout_myself_resume));
        saveResume(locked, "5", "改了");
        waitForToast("审核中，暂时无法编辑修改");
        assertEquals("4", barberInfo("2").getString("year"));
    }

    @Test
    public void noticeListAndDetail() throws Exception {
        Activity list = open(click(myself("1"), R.id.layout_myself_notice));
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_notice)).getRefreshableView();
        // A count of 16 marks the first page as loaded, and at least two children must be laid out
        // before child 1 is read.
        waitFor(() -> lv.getCount() == 16 && lv.getChildCount() > 1);
        String title = "门店营业时间调整通知（18）";
        assertEquals(title, text(lv.getChildAt(1), R.id.tv_notice_title));
        // The unread marker is visible before the tap. After the detail opens, the server's list
        // reports the notice as read with "1".
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.v_notice_unread).getVisibility());
        // The third argument is the row id. Only noticeID on the started intent is checked, and it
        // must be 18.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Intent i = next();
        assertEquals(18, i.getIntExtra("noticeID", 0));
        View d = open(i).getWindow().getDecorView();
        waitFor(() -> text(d, R.id.tv_notice_detail_title).equals(title));
        // The notice time is today at 09:30, so the expected text is built from LocalDate.now().
        assertEquals(LocalDate.now() + " 09:30", text(d, R.id.tv_notice_detail_time));
        assertEquals(title + "：请各位理发师留意，详情请咨询门店管理员。", text(d, R.id.tv_notice_detail_content));
        assertEquals("1", api("/api.php/Hgj/noticeList", "{\"barber_id\":\"1\",\"p\":\"1\"}")
                .getJSONArray("Data").getJSONObject(0).getString("isread"));
    }

    @Test
    public void noticePageRetriedAndResumeDropsRows() throws Exception {
        Activity list = open(click(myself("1"), R.id.layout_myself_notice));
        PullToRefreshListView ptr = list.findViewById(R.id.lv_notice);
        ListView lv = ptr.getRefreshableView();
        waitFor(() -> lv.getCount() == 16);
        // With the server stopped, pulling up for the next page fails with a toast. After a
        // restart, a drag loads that page and adds three entries (16 to 19).
        server.stop();
        pullUpAtEnd(ptr);
        waitForToast("服务器连接失败，请稍后重试");
        startServer();
        dragUp(ptr);
        waitFor(() -> lv.getCount() == 19);
        ShadowToast.reset();
        server.stop();
        // Resume reloads from the first page. With the server down again, the count falls to 1,
        // which shows the earlier rows are dropped before the failed reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitForToast("服务器连接失败，请稍后重试");
        assertEquals(1, lv.getCount());
    }

    @Test
    public void customerRecordsPagedAndTop10() throws Exception {
        FragmentActivity rec = open(click(myself("1"), R.id.layout_myself_invisiable));
        PullToRefreshListView ptr = rec.findViewById(R.id.ptlv_records);
        ListView lv = ptr.getRefreshableView();
        // After the first page the count is 16 and the records number label reads 7.
        waitFor(() -> lv.getCount() == 16);
        assertEquals("7", RecordListActivity.tv_records_num.getText().toString());
        pullUpAtEnd(ptr);
        waitFor(() -> lv.getCount() == 18);
        // The top tap adds a second child under fl_records. Idling the main looper lets it appear
        // before its own ptlv_records list is looked up as child 1.
        rec.findViewById(R.id.ll_records_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView top = ((PullToRefreshListView) ((ViewGroup) rec.findViewById(R.id.fl_records)).getChildAt(1)
                .findViewById(R.id.ptlv_records)).getRefreshableView();
        waitFor(() -> top.getCount() == 8 && top.getChildCount() > 1);
        assertEquals("御用次数：3", text(top.getChildAt(1), R.id.tv_item_decord_num));
    }

    /**
     * Fills the three fields and submits, so one screen can run many cases without being rebuilt.
     */
    static void resetPwd(Activity a, String old, String pwd, String again) {
        ((EditText) a.findViewById(R.id.edit_old_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.edit_new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.edit_confirm_pwd)).setText(again);
        a.findViewById(R.id.tv_confirm_reset).performClick();
    }

    static void saveResume(Activity a, String year, String content) {
        ((EditText) a.findViewById(R.id.edt_resume_year)).setText(year);
        ((EditText) a.findViewById(R.id.edt_resume_content)).setText(content);
        a.findViewById(R.id.tv_resume_confirm).performClick();
    }

    static boolean login(String pwd) throws Exception {
        // Logs in with user 2's phone through the api, and returns true only if the server accepts
        // the password.
        return api("/api.php/Index/login", "{\"tel\":\"13800000002\",\"pwd\":\"" + pwd + "\"}").getBoolean("IsSucceed");
    }

    /** A small real JPEG in the cache dir, as CarmerActivity leaves it. */
    static File jpeg() throws Exception {
        // Writes a 40x50 bitmap as a JPEG at quality 80 under a fixed name, overwriting any
        // earlier file.
        File jpeg = new File(app().getCacheDir(), "protrait.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return jpeg;
    }

    static JSONObject barberInfo(String id) throws Exception {
        // Reads the barber record straight from the server, independent of what any screen shows.
        return api("/api.php/Index/barberInfo", "{\"barber_id\":\"" + id + "\"}").getJSONObject("Data");
    }
}
