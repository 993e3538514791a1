/*
 * Hosts the user's orders as five fragment pages under a tab indicator, one page per entry in
 * titles. The screen opens on the tab index passed in the position extra. When the isSubstitute
 * extra is true, both the on-screen back arrow and the hardware back key start MainActivity
 * instead of finishing this screen; otherwise both simply finish.
 */
package com.welteria.healthLife.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.ui.fragment.AllOrderFragment;
import com.welteria.healthLife.ui.fragment.CompleteOrderFragment;
import com.welteria.healthLife.ui.fragment.PendingPaymentFragment;
import com.welteria.healthLife.ui.fragment.PendingReceiveFragment;
import com.welteria.healthLife.ui.fragment.PendingShipmentFragment;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends FragmentActivity {


    private ImageView iv_back;
    /**
     * Tab labels. getCount uses this length, so it must match the number of fragments added in
     * onCreate, in the same order; there are five of each now.
     */
    private String[] titles = {"全部", "待付款", "待发货", "待收货", "已完成"};
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager vp_order;
    private TabPageIndicator tpi_order;
    /**
     * Starting page index from the intent, defaulting to 0, the first tab.
     */
    private int position;

    /**
     * Chooses the back behaviour; it defaults to false, which means plain finish.
     */
    private boolean isSubstitute = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        isSubstitute = intent.getBooleanExtra("isSubstitute", false);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tpi_order = (TabPageIndicator) findViewById(R.id.tpi_order);
        vp_order = (ViewPager) findViewById(R.id.vp_order);
        fragments.add(new AllOrderFragment());
        fragments.add(new PendingPaymentFragment());
        fragments.add(new PendingShipmentFragment());
        fragments.add(new PendingReceiveFragment());
        fragments.add(new CompleteOrderFragment());
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp_order.setAdapter(myPagerAdapter);
        tpi_order.setViewPager(vp_order);
        setTabPagerIndicator();

        // The page is selected after the adapter is set; an index outside 0 to 4 is not checked
        // here.
        vp_order.setCurrentItem(position);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onKeyDown, so the arrow and the back key behave the same.
                if (isSubstitute) {
                    Intent intent = new Intent(MyOrderActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
    }

    private void setTabPagerIndicator() {
        tpi_order.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME);
        tpi_order.setDividerColor(Color.TRANSPARENT);
        tpi_order.setUnderlineHeight(0);
        tpi_order.setDividerPadding(0);
        tpi_order.setIndicatorColor(Color.parseColor("#df0000"));
        tpi_order.setTextColorSelected(Color.parseColor("#df0000"));
        tpi_order.setTextColor(Color.parseColor("#666666"));
        tpi_order.setTextSize(CommonUtils.dip2px(this, 13));
    }

    /**
     * Serves the prebuilt fragments from the activity's list; getItem returns the same instances
     * on every call rather than creating new ones.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from titles, not from fragments, so the two lists must stay the
            // same length.
            return titles.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Consumes the back key in both cases by returning true, so the default back handling never
     * runs for it; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSubstitute) {
                startActivity(new Intent(MyOrderActivity.this, MainActivity.class));
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
