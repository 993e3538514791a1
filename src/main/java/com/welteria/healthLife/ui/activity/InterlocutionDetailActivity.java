/*
 * Only displays the activity_interlocution_detail layout; it reads no intent extras and binds no
 * views, listeners or data.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welteria.healthLife.R;

public class InterlocutionDetailActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interlocution_detail);
    }
}
