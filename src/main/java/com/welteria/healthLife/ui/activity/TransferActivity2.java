/*
 * Only inflates the activity_transfer2 layout; it binds no views and sets no listeners.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welteria.healthLife.R;

public class TransferActivity2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer2);
    }
}
