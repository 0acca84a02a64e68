/*
 * Robolectric test of the order tab. The unserved orders are first fetched through the api and
 * then serve as the expected data for the pager, which is paged both ways. Next the first order is
 * started, finished with two tags picked, and checked on the server for its status and tags.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Serving the current orders on the first tab. */
public class OrderTest extends AppTest {
    @Test
    public void pagesStartsTagsAndFinishesAnOrder() throws Exception {
        JSONArray unserved = api("/api.php/Index/myServices", "{\"barber_id\":\"1\"}")
                .getJSONObject("Data").getJSONArray("unservice_orders");
        View o = loggedInMain().getCurrentActivity().getWindow().getDecorView();
        ViewPager pager = o.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == unserved.length());
        // Positions 1, 2, 1 and 0 move right twice, then left twice. Each step checks the shown
        // nickname and the button text, which depends on whether service_lock is "1".
        for (int i : new int[]{1, 2, 1, 0}) {
            click(o, i > pager.getCurrentItem() ? R.id.img_turn_right : R.id.img_turn_left);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(unserved.getJSONObject(i).getString("nickname"), text(o, R.id.tv_master_name));
            assertEquals(unserved.getJSONObject(i).getString("service_lock").equals("1") ? "完成服务" : "开始",
                    text(o, R.id.tv_start_order));
        }
        JSONObject order = unserved.getJSONObject(0);
        // The first tap starts service and turns the button into the finish label, and the second
        // tap opens the tag dialog.
        click(o, R.id.tv_start_order);
        waitFor(() -> text(o, R.id.tv_start_order).equals("完成服务"));
        click(o, R.id.tv_start_order);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.lable_grid).getRootView();
        GridView grid = dialog.findViewById(R.id.lable_grid);
        // Tags are picked at grid positions 1 and 5, and the tags string on the server is later
        // compared exactly.
        for (int i : new int[]{1, 5}) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        click(dialog, R.id.lable_commit);
        waitForToast("订单已完成");
        // Finishing removes the order from the pager, so the next order shows there, and the
        // server reports status "2" for it.
        waitFor(() -> pager.getAdapter().getCount() == unserved.length() - 1);
        assertEquals(unserved.getJSONObject(1).getString("nickname"), text(o, R.id.tv_master_name));
        String ids = "{\"barber_id\":\"1\",\"order_id\":\"" + order.getString("order_id")
                + "\",\"member_id\":\"" + order.getString("member_id") + "\"}";
        assertEquals("2", api("/api.php/Hgj/orderInfo", ids).getJSONObject("Data").getString("status"));
        String tags = api("/api.php/Index/memberdetails", ids).getJSONObject("Data").getString("tags");
        assertEquals("准时:4,健谈:1,专业:1", tags);
    }
}
