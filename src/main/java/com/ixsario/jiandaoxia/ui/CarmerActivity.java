package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择图片. Takes a photo (the camera's "data" thumbnail) or picks one from the gallery, scales and
 * centre-crops it to exactly CROP_X x CROP_Y, saves it as a JPEG in the cache directory and
 * returns RESULT_OK with its path in the extra "protraitPath". 取消 returns RESULT_CANCELED.
 */
public class CarmerActivity extends Activity implements View.OnClickListener {

    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    private int cropX;
    private int cropY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_carmer);
        cropX = getIntent().getIntExtra("CROP_X", 300);
        cropY = getIntent().getIntExtra("CROP_Y", 300);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_carmer_photo:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                break;
            case R.id.tv_carmer_album:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.tv_carmer_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * A cancelled camera or gallery leaves this screen open. A picture that cannot be decoded
     * shows a toast and also stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        try {
            if (requestCode == TAKE_PHOTO) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == PICK_PHOTO) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Utils.showToast(this, "图片读取失败，请重新选择");
            return;
        }
        try {
            File file = new File(getCacheDir(), "protrait.jpg");
            FileOutputStream out = new FileOutputStream(file);
            cropBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Intent intent = new Intent();
            intent.putExtra("protraitPath", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(this, "图片保存失败，请重试");
        }
    }

    /**
     * Scales the picture so that it covers cropX x cropY, then cuts that size out of its centre.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        float scale = Math.max((float) cropX / bitmap.getWidth(), (float) cropY / bitmap.getHeight());
        int width = Math.max(cropX, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(cropY, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createBitmap(scaled, (width - cropX) / 2, (height - cropY) / 2, cropX, cropY);
    }
}
