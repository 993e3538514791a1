/*
 * Shows two tabs over one container, each backed by its own fragment, for items not yet evaluated
 * and items already evaluated. A tap on a tab restyles both tab headers and calls setSelection,
 * which hides whatever fragment exists and then adds or shows the chosen one in a single
 * transaction. Fragments are created lazily, only on their first selection, and kept in fields.
 * onAttachFragment fills those fields with fragments the manager attaches on its own, so they are
 * shown again rather than added a second time.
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
import com.welteria.healthLife.ui.fragment.HasEvaluateFragment;
import com.welteria.healthLife.ui.fragment.NotEvaluateFragment;

public class EvaluateCenterActivity extends FragmentActivity {
    private ImageView iv_back;
    private RelativeLayout layout_not_evaluate, layout_has_evaluate;
    public TextView tv_not_evaluate, tv_has_evaluate;
    private View indicator_not_evaluate, indicator_has_evaluate;
    private FragmentManager fm;
    private NotEvaluateFragment notEvaluateFragment;
    private HasEvaluateFragment hasEvaluateFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_center);

        iv_back = findViewById(R.id.iv_back);
        layout_not_evaluate = findViewById(R.id.layout_not_evaluate);
        layout_has_evaluate = findViewById(R.id.layout_has_evaluate);
        tv_not_evaluate = findViewById(R.id.tv_not_evaluate);
        tv_has_evaluate = findViewById(R.id.tv_has_evaluate);
        indicator_not_evaluate = findViewById(R.id.indicator_not_evaluate);
        indicator_has_evaluate = findViewById(R.id.indicator_has_evaluate);

        fm = getSupportFragmentManager();

        // The first tab is selected without touching the header colours; those change only when
        // tabListener runs.
        setSelection(0);

        layout_not_evaluate.setOnClickListener(tabListener);
        layout_has_evaluate.setOnClickListener(tabListener);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both headers are first reset to the unselected colour with no indicator, then only the
     * tapped one is highlighted, so exactly one tab looks selected after a tap.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tv_not_evaluate.setTextColor(Color.parseColor("#666666"));
            tv_has_evaluate.setTextColor(Color.parseColor("#666666"));

            indicator_not_evaluate.setVisibility(View.GONE);
            indicator_has_evaluate.setVisibility(View.GONE);

            switch (v.getId()) {
                case R.id.layout_not_evaluate:
                    tv_not_evaluate.setTextColor(Color.parseColor("#f14848"));

                    indicator_not_evaluate.setVisibility(View.VISIBLE);
                    setSelection(0);

                    break;
                case R.id.layout_has_evaluate:
                    tv_has_evaluate.setTextColor(Color.parseColor("#f14848"));

                    indicator_has_evaluate.setVisibility(View.VISIBLE);
                    setSelection(1);

                    break;
            }
        }
    };

    /**
     * Hiding before adding or showing means only the chosen fragment is visible after commit. For
     * example, selecting 1 for the first time hides the existing tab 0 fragment and adds a new tab
     * 1 fragment.
     */
    private void setSelection(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        hideAllFragments(ft);

        switch (index) {
            case 0:
                if (notEvaluateFragment == null) {
                    notEvaluateFragment = new NotEvaluateFragment();
                    ft.add(R.id.fl_container, notEvaluateFragment);
                } else {
                    ft.show(notEvaluateFragment);
                }
                break;
            case 1:
                if (hasEvaluateFragment == null) {
                    hasEvaluateFragment = new HasEvaluateFragment();
                    ft.add(R.id.fl_container, hasEvaluateFragment);
                } else {
                    ft.show(hasEvaluateFragment);
                }
                break;
        }

        ft.commit();
    }

    private void hideAllFragments(FragmentTransaction ft) {
        if (notEvaluateFragment != null) {
            ft.hide(notEvaluateFragment);
        }
        if (hasEvaluateFragment != null) {
            ft.hide(hasEvaluateFragment);
        }
    }

    /**
     * Only the first attached fragment of each type is kept, so a field that is already set is not
     * replaced.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (notEvaluateFragment == null && fragment instanceof NotEvaluateFragment) {
            notEvaluateFragment = (NotEvaluateFragment)fragment;
        } else if (hasEvaluateFragment == null && fragment instanceof HasEvaluateFragment) {
            hasEvaluateFragment = (HasEvaluateFragment)fragment;
        }
    }
}
