/*
 * Robolectric tests of the reservation timetable. The day labels run for seven days from today.
 * The services and the time grid change with the day and the service tapped, and a rest day hides
 * the grid. A day tap is ignored when the days failed to load, both in the timetable and in a
 * barber's schedule.
 */
package com.ixsario.jiandaoxia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.ui.ReservationTableActivity;
import com.ixsario.jiandaoxia.ui.SchedulingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/** The reservation timetable (the third main tab) by day and service. */
public class ReservationTableTest extends AppTest {
    /**
     * The day label ids are kept in order, so index i holds today plus i days.
     */
    private static final int[] DAYS = {R.id.tv_reservation_date_one, R.id.tv_reservation_date_two,
            R.id.tv_reservation_date_three, R.id.tv_reservation_date_four, R.id.tv_reservation_date_five,
            R.id.tv_reservation_date_six, R.id.tv_reservation_date_seven};

    @Test
    public void timetableByDayAndService() {
        MyApplication.id = "1";
        View root = Robolectric.buildActivity(ReservationTableActivity.class).setup().get().getWindow().getDecorView();
        GridView grid = root.findViewById(R.id.nsgv_reservation);
        ViewGroup services = root.findViewById(R.id.ll_reservation);
        // Twelve grid cells mark the first day as loaded.
        waitFor(() -> grid.getAdapter().getCount() == 12);
        // The right arrow scrolls the day strip, and a positive scroll offset proves that it
        // moved.
        root.findViewById(R.id.iv_reservation_right).performClick();
        waitFor(() -> root.findViewById(R.id.hsv_resrvation).getScrollX() > 0);
        for (int i = 0; i < 7; i++) {
            assertEquals(LocalDate.now().plusDays(i).format(DateTimeFormatter.ofPattern("MM-dd")), text(root, DAYS[i]));
        }
        assertEquals("精剪\n洗剪吹\n烫发\n染发\n", texts(services));
        assertTrue(cells(grid).contains("10:00 张先生\n"));
        root.findViewById(R.id.layout_reservation_two).performClick();
        // The second day has its own bookings and one service fewer than the first day.
        waitFor(() -> cells(grid).contains("10:00 杨女士\n11:00\n12:00 忙碌\n"));
        assertEquals("精剪\n洗剪吹\n烫发\n", texts(services));
        // Tapping the second service changes the 10:00 cell on the same day.
        services.getChildAt(1).performClick();
        waitFor(() -> cells(grid).contains("10:00 忙碌\n"));
        // The fourth day shows the rest notice instead of the grid, and no dialog is left showing.
        root.findViewById(R.id.layout_reservation_four).performClick();
        waitFor(() -> root.findViewById(R.id.tv_xiujia).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A day tapped when the seven days failed to load (here and in a barber's schedule) is ignored. */
    @Test
    public void dayTapWithoutTheDaysDoesNothing() {
        MyApplication.id = "1";
        // The server is stopped before building, so the days never load, and the tap on day two
        // must leave its label unselected.
        server.stop();
        for (Class<? extends Activity> c : Arrays.asList(ReservationTableActivity.class, SchedulingActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            waitForToast("服务器连接失败，请稍后重试");
            ShadowToast.reset();
            a.findViewById(R.id.layout_reservation_two).performClick();
            assertFalse(a.findViewById(R.id.tv_reservation_two).isSelected());
        }
    }

    /** Each cell of the time grid as "time name", one a line. */
    private static String cells(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView is called with no recycled view, so every cell is built from the adapter
            // even if it is off screen, and its lines are joined with spaces.
            sb.append(texts(grid.getAdapter().getView(i, null, grid)).trim().replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }
}
