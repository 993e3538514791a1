/*
 * Hosts three order tabs (all, pending payment, complete) that share one container, each backed by
 * its own fragment. Tab taps go through tabListener, which restyles the tab headers and calls
 * setSelection. setSelection hides every fragment already created, then adds the chosen one on
 * first use or shows it again, all in one transaction. Fragments are created lazily and kept, so
 * switching tabs keeps their state instead of rebuilding them. onAttachFragment fills the three
 * fields from fragments the manager re-attaches, which keeps setSelection from adding duplicates
 * after the activity is recreated.
 */
package com.welteria.healthLife.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.ui.fragment.SubstituteAllOrderFragment;
import com.welteria.healthLife.ui.fragment.SubstituteCompleteOrderFragment;
import com.welteria.healthLife.ui.fragment.SubstitutePendingPaymentFragment;

public class SubstituteOrderActivity extends FragmentActivity {
    private ImageView iv_back;
    private RelativeLayout layout_all_order,layout_pending_payment,layout_complete_order;
    private TextView tv_all_order,tv_pending_payment,tv_complete_order;
    private View indicator_all_order,indicator_pending_payment,indicator_complete_order;
    /**
     * Support fragment manager; it must be assigned before the first setSelection call.
     */
    private FragmentManager fm;
    private SubstituteAllOrderFragment substituteAllOrderFragment;
    private SubstitutePendingPaymentFragment substitutePendingPaymentFragment;
    private SubstituteCompleteOrderFragment substituteCompleteOrderFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_order);

        iv_back = (ImageView)findViewById(R.id.iv_back);
        layout_all_order = (RelativeLayout)findViewById(R.id.layout_all_order);
        layout_pending_payment = (RelativeLayout)findViewById(R.id.layout_pending_payment);
        layout_complete_order = (RelativeLayout)findViewById(R.id.layout_complete_order);
        tv_all_order = (TextView)findViewById(R.id.tv_all_order);
        tv_pending_payment = (TextView)findViewById(R.id.tv_pending_payment);
        tv_complete_order = (TextView)findViewById(R.id.tv_complete_order);
        indicator_all_order = findViewById(R.id.indicator_all_order);
        indicator_pending_payment = findViewById(R.id.indicator_pending_payment);
        indicator_complete_order = findViewById(R.id.indicator_complete_order);

        fm = getSupportFragmentManager();
        // Opens on the all-orders tab; this call leaves the header colours and indicators alone,
        // so the layout's defaults decide how the first tab looks.
        setSelection(0);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All three tab layouts share one listener, which tells them apart by view id.
        layout_all_order.setOnClickListener(tabListener);
        layout_pending_payment.setOnClickListener(tabListener);
        layout_complete_order.setOnClickListener(tabListener);
    }

    /**
     * Index 0, 1 and 2 map to all, pending-payment and complete orders; any other value hides
     * every fragment and shows none. Example: a first tap on tab 1 hides fragment 0 and adds a new
     * pending-payment fragment, and a later tap on tab 0 hides both and shows fragment 0 again.
     */
    private void setSelection(int index){
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding everything first means only the chosen fragment is visible once the transaction
        // runs, whichever one was showing before.
        hideAllFragments(ft);
        switch (index){
            case 0:
                if(substituteAllOrderFragment == null){
                    substituteAllOrderFragment = new SubstituteAllOrderFragment();
                    ft.add(R.id.fl_container, substituteAllOrderFragment);
                }else {
                    ft.show(substituteAllOrderFragment);
                }
                break;
            case 1:
                if(substitutePendingPaymentFragment==null){
                    substitutePendingPaymentFragment = new SubstitutePendingPaymentFragment();
                    ft.add(R.id.fl_container,substitutePendingPaymentFragment);
                }else {
                    ft.show(substitutePendingPaymentFragment);
                }
                break;
            case 2:
                if(substituteCompleteOrderFragment==null){
                    substituteCompleteOrderFragment = new SubstituteCompleteOrderFragment();
                    ft.add(R.id.fl_container,substituteCompleteOrderFragment);
                }else {
                    ft.show(substituteCompleteOrderFragment);
                }
                break;
        }
        // commit only schedules the transaction; the hide, add and show steps take effect when the
        // fragment manager executes it.
        ft.commit();
    }

    /**
     * Only fragments that already exist are hidden; tabs never opened have no fragment yet.
     */
    private void hideAllFragments(FragmentTransaction ft){
        if(substituteAllOrderFragment != null){
            ft.hide(substituteAllOrderFragment);
        }
        if(substitutePendingPaymentFragment != null){
            ft.hide(substitutePendingPaymentFragment);
        }
        if(substituteCompleteOrderFragment != null){
            ft.hide(substituteCompleteOrderFragment);
        }
    }

    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three headers are reset to grey with their indicators gone before the tapped tab
            // is turned green, so only the tapped tab ends up highlighted.
            tv_all_order.setTextColor(Color.parseColor("#666666"));
            tv_pending_payment.setTextColor(Color.parseColor("#666666"));
            tv_complete_order.setTextColor(Color.parseColor("#666666"));
            indicator_all_order.setVisibility(View.GONE);
            indicator_pending_payment.setVisibility(View.GONE);
            indicator_complete_order.setVisibility(View.GONE);
            switch (v.getId()){
                case R.id.layout_all_order:
                    tv_all_order.setTextColor(Color.parseColor("#2eb039"));
                    indicator_all_order.setVisibility(View.VISIBLE);
                    setSelection(0);
                    break;
                case R.id.layout_pending_payment:
                    tv_pending_payment.setTextColor(Color.parseColor("#2eb039"));
                    indicator_pending_payment.setVisibility(View.VISIBLE);
                    setSelection(1);
                    break;
                case R.id.layout_complete_order:
                    tv_complete_order.setTextColor(Color.parseColor("#2eb039"));
                    indicator_complete_order.setVisibility(View.VISIBLE);
                    setSelection(2);
                    break;
            }
        }
    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(substituteAllOrderFragment == null && fragment instanceof SubstituteAllOrderFragment){
            substituteAllOrderFragment = (SubstituteAllOrderFragment) fragment;
        }else if(substitutePendingPaymentFragment == null && fragment instanceof SubstitutePendingPaymentFragment){
            substitutePendingPaymentFragment = (SubstitutePendingPaymentFragment) fragment;
        }else if(substituteCompleteOrderFragment == null && fragment instanceof SubstituteCompleteOrderFragment){
            substituteCompleteOrderFragment = (SubstituteCompleteOrderFragment) fragment;
        }
    }
}
