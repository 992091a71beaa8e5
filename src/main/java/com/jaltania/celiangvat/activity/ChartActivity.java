/*
 * Shows the line chart screen: after inflating its layout it hands the chart view the vMax and
 * cMax values kept in static fields of MainActivity and the point list kept statically by
 * CurveFragment, so those must be filled before this activity starts.
 */
package com.jaltania.celiangvat.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaltania.celiangvat.MainActivity;
import com.jaltania.celiangvat.R;
import com.jaltania.celiangvat.fragment.CurveFragment;
import com.jaltania.celiangvat.view.CusLineView;

public class ChartActivity extends Activity {

    private CusLineView cusLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        cusLineView = findViewById(R.id.cus_lineView);
        cusLineView.setVmax(MainActivity.vMax);
        cusLineView.setCmax(MainActivity.cMax);
        cusLineView.setDataList(CurveFragment.charts);
    }
}
