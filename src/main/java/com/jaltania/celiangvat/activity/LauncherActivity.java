/*
 * Entry screen that shows its layout only long enough to start MainActivity, then finishes, so
 * pressing back from MainActivity does not return here.
 */
package com.jaltania.celiangvat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltania.celiangvat.MainActivity;
import com.jaltania.celiangvat.R;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
