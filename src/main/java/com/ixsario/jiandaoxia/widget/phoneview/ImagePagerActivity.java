/*
 * Shows a set of images, one per page, in a ViewPager, loading each with Glide, and keeps a page
 * counter in step with the selected page. The path list is filled once in onCreate before the
 * adapter is set. After that, both the adapter and the counter read it.
 */
package com.ixsario.jiandaoxia.widget.phoneview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.jiandaoxia.R;

import java.util.ArrayList;

/**
 * Full-screen pager of work photos (layout activity_image_pager). Extras: "image_urls", the
 * relative image paths (the empty add slot is skipped), and "image_index", the page to open.
 * Each path gets the image host prefixed, as in RecyclerGridViewAdapter; a "1/N" text shows the
 * current page.
 */
public class ImagePagerActivity extends Activity {
    /**
     * This is filled only in onCreate. getCount, instantiateItem and showIndex all read it, so it
     * has to stay unchanged while the pager is showing.
     */
    private final ArrayList<String> urls = new ArrayList<String>();
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_pager);
        ArrayList<String> extra = getIntent().getStringArrayListExtra("image_urls");
        if (extra != null) {
            for (String url : extra) {
                // Null and empty entries are dropped, so page positions count only real paths.
                if (url != null && url.length() > 0) {
                    urls.add(url);
                }
            }
        }
        int index = getIntent().getIntExtra("image_index", 0);
        indicator = (TextView) findViewById(R.id.image_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(index);
        // ViewPager keeps the current item within its page range, so reading getCurrentItem back
        // shows the page it actually selected. This direct call also covers index 0, where that
        // page is already current and no selection event arrives.
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Positions start at zero, so position 1 of 3 paths shows 2/3. With no paths the text is
        // empty.
        indicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the ImageView itself, so comparing
            // identity matches each view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is made for each page, sized to fill the container, and handed to
            // Glide with the host put in front of the relative path.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ImagePagerActivity.this).load("http://img.host.example" + urls.get(position))
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes exactly the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }
    }
}
