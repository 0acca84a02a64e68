package com.ixsario.jiandaoxia;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ixsario.jiandaoxia.MyselfTest.app;
import static com.ixsario.jiandaoxia.MyselfTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixsario.jiandaoxia.ui.MyWorksListActivity;
import com.ixsario.jiandaoxia.ui.UploadWorkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that all 12 cells of the works grid are laid out. */
@Config(qualifiers = "h2000dp")
public class WorksTest extends AppTest {

    static MyWorksListActivity works(String id) throws Exception {
        // Permissions are granted on the application before the screen opens, because add()
        // expects a started activity right after the tap.
        shadowOf(app()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        MyWorksListActivity w = open(MyselfTest.click(MyselfTest.myself(id), R.id.layout_myself_manager_wodezuoping));
        RecyclerView grid = w.findViewById(R.id.imgList);
        // More than one item means the stored photos have arrived, not just a single cell. Equal
        // child and item counts mean every cell has a view, which the h2000dp height allows for 12
        // cells.
        waitFor(() -> grid.getAdapter().getItemCount() > 1 && grid.getChildCount() == grid.getAdapter().getItemCount());
        return w;
    }

    static View cell(Activity w, int i) {
        RecyclerView grid = w.findViewById(R.id.imgList);
        // A position may not yet have a view holder until layout runs, so the lookup is retried
        // and then done once more for the result.
        waitFor(() -> grid.findViewHolderForAdapterPosition(i) != null);
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the add cell after photos - 1 photos and returns the picture; waits for the photos-th photo. */
    static Intent add(Activity w, int photos) throws Exception {
        // The add cell sits after photos - 1 photos. For example, add(w, 4) with three stored
        // photos taps cell 3.
        cell(w, photos - 1).performClick();
        Intent carmer = shadowOf(w).getNextStartedActivityForResult().intent;
        shadowOf(w).receiveResult(carmer, Activity.RESULT_OK, new Intent().putExtra("protraitPath", MyselfTest.jpeg().getPath()));
        // The tapped cell counts as a photo once its delete button shows.
        waitFor(() -> cell(w, photos - 1).findViewById(R.id.delAction).getVisibility() == View.VISIBLE);
        return carmer;
    }

    /** The stand-in's editstatus and photos. */
    static String stored(String id) throws Exception {
        // This gives, for example, "2 /uploads/works/1_a.jpg /uploads/works/1_c.jpg" once a save
        // has set editstatus to 2.
        JSONObject data = api("/Api/Barber/mywphoto", "{\"barber_id\":\"" + id + "\"}").getJSONObject("Data");
        StringBuilder s = new StringBuilder(data.getString("editstatus"));
        for (int i = 0; i < data.getJSONArray("photos").length(); i++) {
            s.append(' ').append(data.getJSONArray("photos").getString(i));
        }
        return s.toString();
    }

    @Test
    public void addViewDeleteAndSaveWorks() throws Exception {
        MyWorksListActivity w = works("1");
        assertEquals(UploadWorkActivity.class.getName(), MyselfTest.click(w, R.id.uploadAction).getComponent().getClassName());
        Intent carmer = add(w, 4);
        // The picture request asks for a 400 by 500 crop.
        assertEquals("400x500", carmer.getIntExtra("CROP_X", 0) + "x" + carmer.getIntExtra("CROP_Y", 0));
        assertEquals(View.VISIBLE, cell(w, 4).findViewById(R.id.addAction).getVisibility());
        // Cell 3 is the photo just added, so the pager opens on the last of four: "4/4".
        cell(w, 3).performClick();
        Activity pager = open(shadowOf(app()).getNextStartedActivity());
        assertEquals("4/4", text(pager.getWindow().getDecorView(), R.id.image_indicator));
        // Deleting cell 1 (1_b) leaves three photos plus the add cell, so the grid drops from five
        // children to four.
        cell(w, 1).findViewById(R.id.delAction).performClick();
        waitFor(() -> ((RecyclerView) w.findViewById(R.id.imgList)).getChildCount() == 4);
        w.findViewById(R.id.saveAction).performClick();
        waitForToast("保存成功，请等待审核");
        assertEquals("2 /uploads/works/1_a.jpg /uploads/works/1_c.jpg /uploads/works/1_1.jpg", stored("1"));
    }

    @Test
    public void gridCapDeleteAndReviewLock() throws Exception {
        MyWorksListActivity w = works("1");
        // Nine adds bring the grid to 12 photos.
        for (int photos = 4; photos <= 12; photos++) {
            add(w, photos);
        }
        RecyclerView grid = w.findViewById(R.id.imgList);
        // At 12 photos there is no add cell, so the count stays 12.
        assertEquals(12, grid.getAdapter().getItemCount());
        // Deleting the last photo turns cell 11 back into the add cell, so the count is still 12.
        cell(w, 11).findViewById(R.id.delAction).performClick();
        waitFor(() -> cell(w, 11).findViewById(R.id.addAction).getVisibility() == View.VISIBLE);
        assertEquals(12, grid.getAdapter().getItemCount());

        MyWorksListActivity locked = works("2");
        int toasts = ShadowToast.shownToastCount();
        // This clears the activities started so far, so the check at the end sees only what the
        // two taps start.
        shadowOf(app()).clearNextStartedActivities();
        cell(locked, 1).performClick();
        locked.findViewById(R.id.saveAction).performClick();
        // Each tap on the locked grid gives one toast and nothing more: the tap on cell 1 (its add
        // cell, after one photo) and the tap on save.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("审核中，暂时不可编辑", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("2 /uploads/works/2_a.jpg", stored("2"));
    }
}
