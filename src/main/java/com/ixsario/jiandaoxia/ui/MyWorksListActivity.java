/*
 * Shows the current barber's work photos in a two-column grid, lets the user add photos through a
 * camera and crop screen, view them in a pager, remove them, and submit the whole set. The list
 * allList backs the grid and normally ends with an empty string, which selectPhone treats as the
 * add slot. Every server call goes through HttpUtilHelper with a signed body and an integer tag,
 * and successCallback and errorCallback switch on that tag: 0 loads, 1 uploads and 2 saves. When
 * editstatus is 2, whether set by the server or by a successful save, adding and saving are
 * refused.
 */
package com.ixsario.jiandaoxia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.MyWorkAdapter;
import com.ixsario.jiandaoxia.adapter.RecyclerGridViewAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.phoneview.ImagePagerActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：我的作品列表<br>
 */
public class MyWorksListActivity extends Activity implements MyWorkAdapter.MyWorkOnClickListener, RecyclerGridViewAdapter.OnItemClickListener, HttpUtilHelper.HttpUtilHelperCallback {

    @ViewInject(R.id.imgList)
    RecyclerView imgList;
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult resumes only for
     * this code.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Photo URLs shown by the grid, plus a trailing empty entry as the add slot while there are
     * fewer than 12 photos.
     */
    private List<String> allList = new ArrayList<String>();
    /**
     * Starts at 1, is replaced by the server's value on load, and is set to 2 locally after a
     * successful save.
     */
    private int editstatus = 1;//编辑状态 2、审核中
    private RecyclerGridViewAdapter adapter;
    private Bitmap bitmap;
    /**
     * Request code for the camera and crop screen; onActivityResult only handles this code.
     */
    private static final int CROP_PHOTO = 10; // 获取图片
    /**
     * Shared by all three requests and rebuilt from scratch before each one.
     */
    private RequestParams params;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    @ViewInject(R.id.tv_title_name)
    TextView tv_title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork);
        inintView();
    }

    private void inintView() {
        ViewUtils.inject(this);
        tv_title_name.setText("我的作品");
        GridLayoutManager mgr = new GridLayoutManager(this, 2);
        imgList.setLayoutManager(mgr);
        // The placeholder is added before loading because successCallback tag 0 removes the last
        // entry before appending the server's photos.
        allList.add("");
        adapter = new RecyclerGridViewAdapter(this, this, allList);
        imgList.setAdapter(adapter);
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        getData();
    }

    private void getData() {
        try {

            // The same timestamp goes into both the signature and the timestamp parameter, so they
            // must come from one value.
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());

            params = new RequestParams("UTF-8");

            String sInput = "{\"barber_id\":\"" + MyApplication.id + "\"}";

            // The signature covers the JSON body and the timestamp; the same three fields are
            // built identically in upLoadImg and savePhoto.
            String sign = Utils.getFinalJsonData(sInput, strTime);


            params.addBodyParameter("timestamp", +strTime + "");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign", sign);
            // Tag 0 routes the response to the load branch of successCallback or errorCallback,
            // both of which close the dialog shown next.
            utilHelper.doCommandHttpJson(params, "/Api/Barber/mywphoto", 0);
            Utils.showDialog(dialog);

        } catch (Exception e) {
        }
    }

    //上传图片
    private void upLoadImg(String strImg) {
        try {
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());

            params = new RequestParams("UTF-8");

            String sInput = "{\"barber_id\":\"" + MyApplication.id + "\"}";

            String sign = Utils.getFinalJsonData(sInput, strTime);


            params.addBodyParameter("timestamp", +strTime + "");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign", sign);
            // The image is sent as a Base64 string built in onActivityResult; tag 1 appends the
            // returned URL to the grid.
            params.addBodyParameter("img", strImg);
            utilHelper.doCommandHttpJson(params, "/Api/Index/appUpload2", 1);
            Utils.showDialog(dialog);

        } catch (Exception e) {
        }
    }

    //保存图片
    private void savePhoto(String strPhoto) {
        try {
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());

            params = new RequestParams("UTF-8");

            String sInput = "{\"barber_id\":\"" + MyApplication.id + "\"}";

            String sign = Utils.getFinalJsonData(sInput, strTime);


            params.addBodyParameter("timestamp", +strTime + "");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign", sign);
            // The photo list is the comma-joined string from getImgUrl; on success tag 2 locks
            // editing.
            params.addBodyParameter("photos", strPhoto);
            utilHelper.doCommandHttpJson(params, "/Api/Barber/savephoto", 2);
            Utils.showDialog(dialog);
        } catch (Exception e) {
        }
    }

    /**
     * Joins the URLs with commas and skips empty entries after the first kept one, so ["a","b",""]
     * gives "a,b" and an empty list or [""] gives "".
     */
    private String getImgUrl() {
        String strImgUrl = "";
        if (allList.size() != 0) {
            for (int i = 0; i < allList.size(); i++) {
                if (Utils.isEmpty(strImgUrl)) {
                    strImgUrl = allList.get(i);
                } else if (!Utils.isEmpty(allList.get(i))) {
                    strImgUrl += "," + allList.get(i);
                }
            }
        }
        return strImgUrl;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.saveAction:
                // Saving is refused while the set is under review.
                if (editstatus == 2) {
                    Utils.showToast(this, "审核中，暂时不可编辑");
                } else {
                    savePhoto(getImgUrl());
                }

                break;
            case R.id.uploadAction:
                // Opens the upload screen without waiting for a result, so this grid is not
                // refreshed from it here.
                startActivity(new Intent(this, UploadWorkActivity.class));
                break;
        }

    }

    @Override
    public void delClick(int postion) {
        Toast.makeText(this, "" + postion, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         *
         * 权限的回调接口
         */
        if (requestCode == REQUEST_CODE) {
            // Only the first grant result is checked before resuming.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the position stored by itemClickListener, because the permission answer
                // arrives later in a separate callback.
                selectPhone(item);
            }
        }
    }

    /**
     * Position of the last tapped cell, kept so that the permission callback can act on it.
     */
    private int item = 0;

    @Override
    public void itemClickListener(int postion) {
        item = postion;

        if (editstatus == 2) {
            Utils.showToast(this, "审核中，暂时不可编辑");
        } else {
            // From API 23, camera and storage permissions must be granted at runtime; below that
            // they are granted at install, so the code goes straight to selectPhone.
            if (Build.VERSION.SDK_INT >= 23) {
                /**
                 * 6.0版本步骤  先判断版本号 如果大于 23 了就需要先判断有没获取权限
                 * 没有权限需要申请
                 */
                List<String> list = new ArrayList<>();
                // 判断是否获取到了所需的权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                    list.add(Manifest.permission.CAMERA);
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                // 没有获取到权限，进行权限请求
                if (list.size() > 0) {
                    // Only the missing permissions are requested, and the tap is resumed in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,
                            list.toArray(new String[list.size()]), REQUEST_CODE);
                } else {
                    /**
                     * 有权限了去放肆吧。
                     */
                    selectPhone(postion);
                }
            } else {
                /**
                 * 如果小于 23 就随意吧
                 */
                selectPhone(postion);
            }
        }

    }

    private void selectPhone(int postion) {
        if (allList.size() == 0) {
            Intent intentCarmerActivity = new Intent(this, CarmerActivity.class);
            intentCarmerActivity.putExtra("CROP_X", 400);
            intentCarmerActivity.putExtra("CROP_Y", 500);
            startActivityForResult(intentCarmerActivity, CROP_PHOTO);
        } else {
            // Tapping the trailing empty cell opens the camera and crop screen with a 400 by 500
            // crop size; any other cell opens the full-size pager.
            if (postion == (allList.size() - 1) && Utils.isEmpty(allList.get(postion))) {
                Intent intentCarmerActivity = new Intent(this, CarmerActivity.class);
                intentCarmerActivity.putExtra("CROP_X", 400);
                intentCarmerActivity.putExtra("CROP_Y", 500);
                startActivityForResult(intentCarmerActivity, CROP_PHOTO);
            } else {
                Intent toImagePagerActivity = new Intent(this,
                        ImagePagerActivity.class);
                // The pager gets the whole list, including any trailing placeholder, and starts at
                // the tapped index.
                toImagePagerActivity.putStringArrayListExtra("image_urls", (ArrayList) allList);
                toImagePagerActivity.putExtra("image_index", postion);
                startActivity(toImagePagerActivity);
            }
        }

    }

    @Override
    public void itemDelClickListener(int postion) {
        allList.remove(postion);
        // After removal, an add slot is re-created when the last entry is a real URL, for example
        // removing "a" from ["a","b","c"] at 12 photos gives ["b","c",""].
        if (!Utils.isEmpty(allList.get(allList.size() - 1))) {
            allList.add("");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CROP_PHOTO:
                // Only requestCode is checked, so a result without data or extras is skipped and
                // nothing is uploaded.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = BitmapFactory.decodeFile(bundle.getString("protraitPath"));
                        // Line breaks are stripped from the Base64 text before it is sent as a
                        // form field.
                        String sImage = Utils.bitmapToBase64(bitmap).replace("\n", "");
                        upLoadImg(sImage);
                    }
                }
                break;
        }

    }

    @Override
    public void successCallback(int tag, String result) {
        try {
            // Closed before parsing so that the dialog is dismissed even if the response fails to
            // parse.
            Utils.closeDialog(dialog);
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("IsSucceed")) {
                switch (tag) {
                    case 0:
                        // Drops the placeholder added in inintView before the server's photos are
                        // appended.
                        allList.remove(allList.size() - 1);
                        editstatus = object.getJSONObject("Data").getInt("editstatus");
                        JSONArray array = object.getJSONObject("Data").getJSONArray("photos");
                        for (int i = 0; i < array.length(); i++) {
                            allList.add(array.getString(i));
                        }
                        // The add slot appears only below 12 entries, so with 12 photos the grid
                        // has no add cell.
                        if (allList.size() < 12) {
                            allList.add("");
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Replaces the trailing placeholder with the new URL and then re-adds it
                        // when there is room, so ["a",""] becomes ["a","new",""].
                        if (allList.size() > 0) {
                            allList.remove(allList.size() - 1);
                        }
                        allList.add(object.getJSONObject("Data").getString("imgurl"));
                        if (allList.size() < 12) {
                            allList.add("");
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Utils.showToast(this, object.getString("Data"));
                        // Locks editing locally without reloading, matching the status the server
                        // would report on the next load.
                        editstatus = 2;
                        break;
                }
            } else {
                Utils.showToast(this, object.getString("Err"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Guarantees at least one cell, the add slot, if the list ended up empty, for example
            // after a parse error that followed the removal of the placeholder.
            if (allList.size() == 0) {
                allList.add("");
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void errorCallback(int tag) {
        try {
            Utils.closeDialog(dialog);
            // Tag 2 (save) has no case, so a failed save only closes the dialog and shows no
            // message.
            switch (tag) {
                case 0:
                    Utils.showToast(this, "获取作品失败了，请稍后再试");
                    break;
                case 1:
                    Utils.showToast(this, "图片上传失败了，请重试");
                    break;
            }
        } catch (Exception e) {

        } finally {
            // Same safeguard as in successCallback, so a failed first load still leaves the add
            // cell visible.
            if (allList.size() == 0) {
                allList.add("");
                adapter.notifyDataSetChanged();
            }
        }
    }
}
