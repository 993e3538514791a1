/*
 * Hosts three ledger fragments (all, income, expenditure) in one container and switches between
 * them with a tab row. Each tab click resets all tab titles and indicators, highlights the tapped
 * tab, and calls setSelection. In one transaction, setSelection hides every existing fragment,
 * then adds the chosen one on first use or shows it again. Fragments are hidden rather than
 * replaced, so each keeps its own state between tab switches. onAttachFragment picks up fragments
 * restored by the FragmentManager so they are reused instead of added twice.
 */
package com.welteria.healthLife.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.ui.fragment.AllAccountFragment;
import com.welteria.healthLife.ui.fragment.ExpendFragment;
import com.welteria.healthLife.ui.fragment.IncomeFragment;

/**
 * 账户明细
 */
public class AccountDetailActivity2 extends FragmentActivity {
    private ImageView iv_back;
    private RelativeLayout layout_all, layout_income, layout_expend;
    private TextView tv_all, tv_income, tv_expend;
    private View indicator_all, indicator_income, indicator_expend;

    private AllAccountFragment allAccountFragment;
    private IncomeFragment incomeFragment;
    private ExpendFragment expendFragment;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail2);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_all = (RelativeLayout) findViewById(R.id.layout_all);
        layout_income = (RelativeLayout) findViewById(R.id.layout_income);
        layout_expend = (RelativeLayout) findViewById(R.id.layout_expend);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_income = (TextView) findViewById(R.id.tv_income);
        tv_expend = (TextView) findViewById(R.id.tv_expend);
        indicator_all = findViewById(R.id.indicator_all);
        indicator_income = findViewById(R.id.indicator_income);
        indicator_expend = findViewById(R.id.indicator_expend);

        fm = getSupportFragmentManager();
        // Shows the all-records fragment at start without going through tabListener, so the tab
        // titles and indicators keep their layout-defined look until a tab is clicked.
        setSelection(0);

        layout_all.setOnClickListener(tabListener);
        layout_income.setOnClickListener(tabListener);
        layout_expend.setOnClickListener(tabListener);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every title and indicator is reset before the tapped one is set, so a single tab
            // appears selected after a click.
            tv_all.setTextColor(Color.parseColor("#aaaaaa"));
            tv_income.setTextColor(Color.parseColor("#aaaaaa"));
            tv_expend.setTextColor(Color.parseColor("#aaaaaa"));
            indicator_all.setVisibility(View.GONE);
            indicator_income.setVisibility(View.GONE);
            indicator_expend.setVisibility(View.GONE);

            switch (view.getId()) {
                case R.id.layout_all:
                    tv_all.setTextColor(Color.parseColor("#2eb039"));
                    indicator_all.setVisibility(View.VISIBLE);
                    setSelection(0);
                    break;
                case R.id.layout_income:
                    tv_income.setTextColor(Color.parseColor("#2eb039"));
                    indicator_income.setVisibility(View.VISIBLE);
                    setSelection(1);
                    break;
                case R.id.layout_expend:
                    tv_expend.setTextColor(Color.parseColor("#2eb039"));
                    indicator_expend.setVisibility(View.VISIBLE);
                    setSelection(2);
                    break;
            }
        }
    };

    /**
     * Index 0, 1 and 2 map to all, income and expenditure. Any other value only hides the existing
     * fragments.
     */
    private void setSelection(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding inside the same transaction means that after commit the container shows only the
        // chosen fragment.
        hideAllFragments(ft);

        switch (index) {
            case 0:
                // Created and added only on first selection. Later selections show the existing
                // instance, so it keeps whatever it has already loaded.
                if (allAccountFragment == null) {
                    allAccountFragment = new AllAccountFragment();
                    ft.add(R.id.fl_container, allAccountFragment);
                } else {
                    ft.show(allAccountFragment);
                }
                break;
            case 1:
                if (incomeFragment == null) {
                    incomeFragment = new IncomeFragment();
                    ft.add(R.id.fl_container, incomeFragment);
                } else {
                    ft.show(incomeFragment);
                }
                break;
            case 2:
                if (expendFragment == null) {
                    expendFragment = new ExpendFragment();
                    ft.add(R.id.fl_container, expendFragment);
                } else {
                    ft.show(expendFragment);
                }
                break;
        }

        ft.commit();
    }

    /**
     * Skips fields that are still null, since a fragment never selected has not been added and
     * cannot be hidden.
     */
    private void hideAllFragments(FragmentTransaction ft) {
        if (allAccountFragment != null) {
            ft.hide(allAccountFragment);
        }
        if (incomeFragment != null) {
            ft.hide(incomeFragment);
        }
        if (expendFragment != null) {
            ft.hide(expendFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fills a still-null field with an attached fragment of the matching class, such as one
        // restored after the activity is recreated, so setSelection shows it instead of adding a
        // second copy. Fragments added by setSelection are already assigned and skip these
        // branches.
        if (allAccountFragment == null && fragment instanceof AllAccountFragment) {
            allAccountFragment = (AllAccountFragment) fragment;
        } else if (incomeFragment == null && fragment instanceof IncomeFragment) {
            incomeFragment = (IncomeFragment) fragment;
        } else if (expendFragment == null && fragment instanceof ExpendFragment) {
            expendFragment = (ExpendFragment) fragment;
        }
    }
}
