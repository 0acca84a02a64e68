/*
 * Checks the statistics screen against totals the test works out for itself from the server's
 * completed orders. Each order is bucketed by the date part of service_end_time into four spans:
 * yesterday, today, last month, and this month so far. The test then opens the screen from the
 * main activity and compares all four amount and count pairs.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.*;

import android.view.View;

import com.ixsario.jiandaoxia.ui.AchievementActivity;
import com.ixsario.jiandaoxia.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;

/** The statistics tab. */
public class AchievementTest extends AppTest {
    @Test
    public void showsSumsAndCountsOfCompletedOrders() throws Exception {
        JSONArray done = api("/api.php/Hgj/orderList",
                "{\"barber_id\":\"1\",\"p\":\"1\",\"status\":\"2\",\"pageSize\":\"100\"}")
                .getJSONObject("Data").getJSONArray("data");
        LocalDate now = LocalDate.now();
        LocalDate month = now.withDayOfMonth(1);
        // On the 15th of a month, span 2 runs from the 1st to the last day of the previous month,
        // and span 3 runs from the 1st to today. An order can land in more than one span; an order
        // from today counts in both today and this month.
        LocalDate[][] spans = {{now.minusDays(1), now.minusDays(1)}, {now, now},
                {month.minusMonths(1), month.minusDays(1)}, {month, now}};
        double[] sum = new double[4];
        int[] n = new int[4];
        for (int i = 0; i < done.length(); i++) {
            JSONObject o = done.getJSONObject(i);
            LocalDate d = LocalDate.parse(o.getString("service_end_time").substring(0, 10));
            for (int k = 0; k < 4; k++) {
                // Both ends of a span are inclusive, so a date equal to either bound is counted.
                if (!d.isBefore(spans[k][0]) && !d.isAfter(spans[k][1])) {
                    sum[k] += Double.parseDouble(o.getString("totalpay"));
                    n[k]++;
                }
            }
        }
        // This keeps the test from passing with empty buckets. This month needs no check, since
        // n[1] above zero already puts today's orders in it.
        assertTrue(n[0] > 0 && n[1] > 0 && n[2] > 0);

        MainActivity m = loggedInMain();
        m.findViewById(R.id.ll_yj).performClick();
        assertTrue(m.getCurrentActivity() instanceof AchievementActivity);
        View a = m.getCurrentActivity().getWindow().getDecorView();
        int[][] views = {{R.id.tv_zryj, R.id.tv_zrdd}, {R.id.tv_jryj, R.id.tv_jrdd},
                {R.id.tv_syyj, R.id.tv_sydd}, {R.id.tv_byyj, R.id.tv_bydd}};
        // Waits until this month's count label ends in the order unit, which is taken as the sign
        // that the answer is on screen.
        waitFor(() -> text(a, R.id.tv_bydd).endsWith("单"));
        for (int k = 0; k < 4; k++) {
            assertEquals(String.format("%.2f元", sum[k]), text(a, views[k][0]));
            assertEquals(n[k] + "单", text(a, views[k][1]));
        }
    }
}
