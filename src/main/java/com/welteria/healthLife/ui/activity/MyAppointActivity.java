/*
 * Hosts two tabbed fragments, appointment items and appointment records, in one container and
 * switches between them by hiding one and adding or showing the other in a single transaction.
 * Clicks on the tab headers go through tabListener, which restyles both headers and then calls
 * setSelection. onAttachFragment rebinds fragments that the manager reattaches after recreation,
 * so setSelection does not add a second copy. The public static isSubmit flag is only read and
 * cleared here; when it is true, onRestart jumps once to the records tab.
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
import com.welteria.healthLife.ui.fragment.AppointItemFragment;
import com.welteria.healthLife.ui.fragment.AppointRecordFragment;

public class MyAppointActivity extends FragmentActivity {

    private ImageView iv_back;
    private RelativeLayout layout_appoint_item, layout_appoint_record;
    private TextView tv_appoint_item, tv_appoint_record;
    private View indicator_appoint_item, indicator_appoint_record;

    private FragmentManager fm;
    private AppointItemFragment appointItemFragment;
    private AppointRecordFragment appointRecordFragment;

    /**
     * Being static, the flag is shared by every instance and outlives the activity. onRestart
     * resets it after use.
     */
    public static boolean isSubmit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appoint);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_appoint_item = (RelativeLayout) findViewById(R.id.layout_appoint_item);
        layout_appoint_record = (RelativeLayout) findViewById(R.id.layout_appoint_record);
        tv_appoint_item = (TextView) findViewById(R.id.tv_appoint_item);
        tv_appoint_record = (TextView) findViewById(R.id.tv_appoint_record);
        indicator_appoint_item = findViewById(R.id.indicator_appoint_item);
        indicator_appoint_record = findViewById(R.id.indicator_appoint_record);

        fm = getSupportFragmentManager();

        // Only the fragments change here; header colours and indicators keep whatever the layout
        // defines until the first tab click.
        setSelection(0);

        layout_appoint_item.setOnClickListener(tabListener);
        layout_appoint_record.setOnClickListener(tabListener);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped activity comes back, not on first creation. Clearing
        // the flag afterwards keeps later returns on the tab the user chose.
        if (isSubmit) {
            toRecord();
            isSubmit = false;
        }
    }

    private void toRecord() {
        // callOnClick runs tabListener as if the header were tapped, so header styling and the
        // fragment switch stay in step.
        layout_appoint_record.callOnClick();
    }

    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both headers are first reset to semi-transparent white with their indicators hidden,
            // then only the tapped one is highlighted, so at most one tab looks selected.
            tv_appoint_item.setTextColor(Color.parseColor("#88ffffff"));
            tv_appoint_record.setTextColor(Color.parseColor("#88ffffff"));
            indicator_appoint_item.setVisibility(View.GONE);
            indicator_appoint_record.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.layout_appoint_item:
                    tv_appoint_item.setTextColor(Color.WHITE);
                    indicator_appoint_item.setVisibility(View.VISIBLE);
                    setSelection(0);
                    break;
                case R.id.layout_appoint_record:
                    tv_appoint_record.setTextColor(Color.WHITE);
                    indicator_appoint_record.setVisibility(View.VISIBLE);
                    setSelection(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index 0 is the item tab and 1 the record tab; any other value hides both and shows nothing.
     * Each fragment is created and added to fl_container on its first selection and only shown
     * after that. For example, tapping records first hides the items and adds records, and tapping
     * items again hides records and shows the existing item fragment.
     */
    private void setSelection(int index) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding every existing fragment before the show or add leaves only the chosen one visible
        // after the commit.
        hideAllFragments(transaction);
        switch (index) {
            case 0:
                if (appointItemFragment == null) {
                    appointItemFragment = new AppointItemFragment();
                    transaction.add(R.id.fl_container, appointItemFragment);
                } else {
                    transaction.show(appointItemFragment);
                }
                break;
            case 1:
                if (appointRecordFragment == null) {
                    appointRecordFragment = new AppointRecordFragment();
                    transaction.add(R.id.fl_container, appointRecordFragment);
                } else {
                    transaction.show(appointRecordFragment);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved, without an IllegalStateException, but a switch made then may be lost if the state
        // is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        if (appointItemFragment != null) {
            transaction.hide(appointItemFragment);
        }
        if (appointRecordFragment != null) {
            transaction.hide(appointRecordFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (appointItemFragment == null && fragment instanceof AppointItemFragment) {
            appointItemFragment = (AppointItemFragment) fragment;
        } else if (appointRecordFragment == null && fragment instanceof AppointRecordFragment) {
            appointRecordFragment = (AppointRecordFragment) fragment;
        }
    }
}
