/*
 * Shows a full-screen, swipeable gallery of product images from the launching intent, opening at
 * the index passed in "position". PhotoAdapter builds one ImageView per page when the ViewPager
 * asks for it and loads the image asynchronously through xUtils. A page-change listener keeps a
 * 1-based "current/total" counter in step with the visible page. Tapping any image closes the
 * screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PhotoPagerActivity extends Activity {

    private ViewPager viewPager;
    private TextView tv_index;
    private List<ProductImage> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        // The intent must carry this serializable list; getCount and both counter updates call
        // photos.size() without a null check.
        photos = (List<ProductImage>) getIntent().getSerializableExtra("photos");
        int position = getIntent().getIntExtra("position", 0);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tv_index = (TextView) findViewById(R.id.tv_index);

        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager index is 0-based, so the first of 5 photos shows "1/5".
                tv_index.setText((position + 1) + "/" + photos.size());
            }
        });
        viewPager.setCurrentItem(position);
        // The counter is also written directly here so that it shows the starting page even if
        // selecting it raises no page-change callback.
        tv_index.setText((position + 1) + "/" + photos.size());
    }

    /**
     * Reads photos from the enclosing activity. Each page's key object is the ImageView itself,
     * which is why isViewFromObject compares by identity and destroyItem can cast the object back
     * to a View.
     */
    class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for every page the pager instantiates. Views are not recycled;
            // destroyItem only detaches them.
            ImageView imageView = new ImageView(PhotoPagerActivity.this);
            // The same placeholder is shown while loading and when loading fails. The memory cache
            // lets a page revisited after destroyItem reuse an already decoded image.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(R.drawable.default_img_big)
                    .setFailureDrawableId(R.drawable.default_img_big)
                    .setUseMemCache(true)
                    .build();
            x.image().bind(imageView, photos.get(position).getSource(), imageOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
