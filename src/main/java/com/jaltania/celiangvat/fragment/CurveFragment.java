/*
 * Plots live voltage and current samples on a scaled curve and, in history mode, pages through
 * five-minute windows of per-second samples fetched from the device. Live samples arrive through
 * setNowData or initCurve, which append to the static dataList, fill skipped seconds with invalid
 * placeholders and redraw. Turning history on sizes offDatas from the last live second and
 * installs a PagerAdapter whose pages each show a 300-second slice. Missing slices are requested
 * through MainActivity.sendData under the activity's semaphore; the static currentSec,
 * rightEdgeSec, leftSec and readOk fields carry the request while a background thread waits for
 * readOk. Export and custom export or look copy ranges of offDatas into Excel rows or into charts
 * for ChartActivity.
 */
package com.jaltania.celiangvat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaygoo.widget.RangeSeekBar;
import com.jaltania.celiangvat.MainActivity;
import com.jaltania.celiangvat.MyApp;
import com.jaltania.celiangvat.R;
import com.jaltania.celiangvat.activity.ChartActivity;
import com.jaltania.celiangvat.third.DataBean;
import com.jaltania.celiangvat.third.ExcelUtil;
import com.jaltania.celiangvat.third.InfinitePagerAdapter;
import com.jaltania.celiangvat.third.ViewPagerCopy;
import com.jaltania.celiangvat.util.BCDUtil;
import com.jaltania.celiangvat.util.Command;
import com.jaltania.celiangvat.util.TimeFormat;
import com.jaltania.celiangvat.view.LeftScaleView;
import com.jaltania.celiangvat.view.LineView;
import com.jaltania.celiangvat.view.LineView.Data;
import com.jaltania.celiangvat.view.OffLineView;
import com.jaltania.celiangvat.view.RightScaleView;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CurveFragment extends Fragment {
    private LineView lineView;//曲线视图
    private TextView tv_vol, tv_cur;//显示电压电流
    private ImageView iv_vol, iv_cur;//点击曲线按钮
    /**
     * Live samples in time order, one entry per second once gaps are filled, starting at whatever
     * second the first sample carried. In history mode the last entry's time becomes maxSec.
     */
    public static List<LineView.Data> dataList = new ArrayList<>();//数据集
    /**
     * Filled by cusExport(int, int, boolean) with every record of the chosen range just before
     * ChartActivity starts. The Intent that starts it carries no extras.
     */
    public static List<LineView.Data> charts = new ArrayList<>();//数据集
    private TextView tv_export, tv_cus_export, tv_cus_look;//导出
    private LeftScaleView lsv;
    private RightScaleView rsv;//左右刻度
    private TextView tv_dy, tv_dl, tv_gl, tv_ljrl, tv_syrl, tv_cdrl, tv_fdsj, tv_dcnz;

    /**
     * Set to the first second of a pending history request; the request sends currentSec / 60 as
     * its starting minute.
     */
    public static volatile int currentSec = -1;//当前取点的秒数
    /**
     * Last second of the pending history request: a page's end or the highest missing second of a
     * custom range.
     */
    public static volatile int rightEdgeSec = -1;//当前取点右边界秒数
    /**
     * Holds the range start only while a custom export or look read runs, and is -1 otherwise;
     * page reads leave it untouched.
     */
    public static volatile int leftSec = -1;//当前取点坐标轴
    public static volatile boolean readOk = false;//数据读取完成
    /**
     * Read here as indexed by second: offDatas[s] is the sample for second s, or null if not yet
     * read. Sized in the history toggle so that the last page's end index still fits.
     */
    public static LineView.Data[] offDatas;//历史数据，每秒一个
    /**
     * Time of the last live sample when history was turned on. It bounds the exports and lets the
     * last partial page count as loaded.
     */
    public static volatile int maxSec = -1;

    private View mainView;
    private Button bt_offLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static fields outlive any single fragment instance, so they are reset here. Without
        // this, a recreated fragment would plot the previous session's points and treat its
        // history as already read.
        dataList = new ArrayList<>();
        charts = new ArrayList<>();
        offDatas = null;
        readOk = false;
        currentSec = -1;
        rightEdgeSec = -1;
        leftSec = -1;
        maxSec = -1;
        mainView = inflater.inflate(R.layout.fragment_curve, container, false);
        initView();
        initViewPager();
        return mainView;
    }

    /**
     * Empties the shared list in place and hands the same object back to the curve, so later
     * appends go to the list the view draws.
     */
    public void clearData() {
        dataList.clear();
        lineView.setDataList(dataList);
        lineView.invalidate();
    }

    private void initView() {
        lineView = mainView.findViewById(R.id.lineView);
        tv_vol = mainView.findViewById(R.id.tv_vol);
        tv_cur = mainView.findViewById(R.id.tv_cur);
        iv_vol = mainView.findViewById(R.id.iv_vol);
        iv_cur = mainView.findViewById(R.id.iv_cur);
        tv_export = mainView.findViewById(R.id.tv_export);
        tv_cus_export = mainView.findViewById(R.id.tv_cus_export);
        tv_cus_look = mainView.findViewById(R.id.tv_cus_look);
        tv_dy = mainView.findViewById(R.id.tv_dianya);
        tv_dl = mainView.findViewById(R.id.tv_dianliu);
        tv_gl = mainView.findViewById(R.id.tv_gonglv);
        tv_ljrl = mainView.findViewById(R.id.tv_leijironglaing);
        tv_syrl = mainView.findViewById(R.id.tv_shengyurongliang);
        tv_cdrl = mainView.findViewById(R.id.tv_chongdianrongliang);
        tv_fdsj = mainView.findViewById(R.id.tv_fangdianshijian);
        tv_dcnz = mainView.findViewById(R.id.tv_dianchineizu);
        // Both curves start visible; the selected state of each icon doubles as the visibility
        // flag read by the live curve and the history pages.
        iv_vol.setSelected(true);
        iv_cur.setSelected(true);
        mainView.findViewById(R.id.ll_vol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_vol.setSelected(!iv_vol.isSelected());
                lineView.setShowVOL(iv_vol.isSelected());
                lineView.invalidate();

                // Offline pages keep their own visibility flags, so they have to be updated along
                // with the live curve. History switched on without live samples has no pages yet.
                if (bt_offLine.isSelected() && mAdapter != null) {
                    mAdapter.showVolCur();//显示或隐藏电压电流曲线
                }

            }
        });
        mainView.findViewById(R.id.ll_cur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_cur.setSelected(!iv_cur.isSelected());
                lineView.setShowCUR(iv_cur.isSelected());
                lineView.invalidate();

                if (bt_offLine.isSelected() && mAdapter != null) {
                    mAdapter.showVolCur();//显示或隐藏电压电流曲线
                }
            }
        });
        lsv = mainView.findViewById(R.id.lsv_vol);
        rsv = mainView.findViewById(R.id.rsv_cur);

        tv_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将数据存入excel文件
                excel();
            }
        });

        tv_cus_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cusExport(false);
            }
        });

        tv_cus_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cusLook();
            }
        });
        lineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting touches for the whole gesture, so drags on
                // the curve reach lineView. Interception is allowed again on ACTION_UP, and
                // returning false leaves normal handling to the view.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    //viewPager
    List<Integer> text = new ArrayList<>();
    private ViewPagerCopy mViewPager;
    private PagerAdapter mAdapter;

    /**
     * Page count the adapter reports; recomputed from maxSec each time history is turned on with
     * live data present.
     */
    private int pageNum = 200;//界面数量
    private void initViewPager() {
        for (int i = 0; i < 3; i++) {
            text.add(0);
        }

        mViewPager = mainView.findViewById(R.id.view_pager);


        bt_offLine = mainView.findViewById(R.id.refresh);

        mainView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Bluetooth unavailable, the toggle keeps its state and nothing else changes.
                if (!((MainActivity) getActivity()).isBlueToothAble()) {
                    return;
                }
                bt_offLine.setSelected(!bt_offLine.isSelected());

                // Chooses the label language by comparing the language string resource with
                // "English".
                String now = getResources().getString(R.string.language).equals("English") ? "history: " : "历史: ";

                // 统一切换实时模式和历史模式的相关设置
                bt_offLine.setText(now + (bt_offLine.isSelected() ? "ON" : "OFF"));
                showHistory(bt_offLine.isSelected());//显示实时还是历史界面

                if (bt_offLine.isSelected()) {
                    // History on with no live samples only changes the label and indicators; no
                    // adapter is built and the pager stays hidden.
                    if (dataList.size() > 0) {
                        tv_export.setVisibility(View.VISIBLE);
                        tv_cus_export.setVisibility(View.VISIBLE);
                        tv_cus_look.setVisibility(View.VISIBLE);
                        ((MainActivity) getActivity()).off();

                        // The newest live second sets how much history there is to page through.
                        maxSec = dataList.get(dataList.size() - 1).getTime();//获取到当前最大的秒数

                        // Minutes are rounded up to a multiple of five, one page each. Example:
                        // maxSec 1234 gives 20.57 minutes, ceil 21, raised to 25, so pageNum is 5.
                        int sec = (int) Math.ceil(maxSec / 60.0);//获取最大的分钟数
                        while (sec % 5 != 0) {
                            sec++;
                        }
                        pageNum = sec / 5;//分钟数/5 == 界面数量

                        // 300 slots per page plus one, because each page reads its end second
                        // inclusively. With pageNum 5 that is 1501 slots, indices 0 to 1500.
                        offDatas = new LineView.Data[pageNum * 5 * 60 + 1];//每一页数据


                        // Six reusable page views, recycled by position modulo 6. With an
                        // offscreen limit of 2, at most five consecutive positions are kept, and
                        // these fall in distinct slots.
                        mAdapter = new PagerAdapter(6);
                        mAdapter.setTextList(text);
                        mViewPager.setAdapter(mAdapter);
                        mViewPager.setOffscreenPageLimit(2);

                        // Opens on the last page, which covers the most recent five minutes.
                        mViewPager.setCurrentItem(pageNum - 1);
                        mAdapter.notifyDataSetChanged();
                        mViewPager.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Leaving history hides the export actions and the pager; offDatas and maxSec
                    // keep their values until history is turned on again.
                    tv_export.setVisibility(View.GONE);
                    tv_cus_export.setVisibility(View.GONE);
                    tv_cus_look.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).on();
                }

            }
        });

    }

    /**
     * vol and cur arrive in hundredths, so 1234 means 12.34. Current is plotted positive when
     * isDCChange is true and negated otherwise. Scales are rebuilt on every call from
     * MainActivity.vMax and cMax.
     */
    public void setNowData(int nowSec, int vol, int cur, boolean isDCChange) {
        // 获取最大电压和最大电流，设置左右两边的刻度值
        int max_vol = MainActivity.vMax;
        int max_cur = MainActivity.cMax;

        // Until both maxima are known, the sample is dropped entirely; neither the curve nor the
        // text is updated.
        if (max_vol <= 0 || max_cur <= 0) {
            return;
        }

        String[] voltages = new String[6];//刻度
        for (int a = 0; a < 6; a++) {
            //因为上面从0开始的，要除以5
            BigDecimal v = new BigDecimal(max_vol).divide(new BigDecimal("5")).multiply(new BigDecimal(a));
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            voltages[a] = decimalFormat.format(v) + "V";
        }

        String[] currents = new String[6];
        for (int a = 0; a < 6; a++) {
            BigDecimal c = new BigDecimal(max_cur).divide(new BigDecimal("5")).multiply(new BigDecimal(a));
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            currents[a] = decimalFormat.format(c) + "A";
        }

        lineView.setVmax(max_vol);
        lineView.setCmax(max_cur);

        lsv.setVoltages(voltages);
        rsv.setCurrents(currents);


        // The last constructor argument marks a real reading; gap placeholders pass false.
        Data bean = new Data(nowSec, vol / 100f, isDCChange ? (cur / 100f) : -(cur / 100f), true);

        if (dataList.size() == 0) {
            dataList.add(bean);
        } else {
            Data preBean = dataList.get(dataList.size() - 1);
            // A sample whose second is equal to or earlier than the last one is ignored. Example:
            // last 100, new 100, nothing added.
            if (bean.getTime() <= preBean.getTime()) {
                //时间往回跳了，抛弃这包数据
            } else {
                // 填前面的空点
                int fillNum = bean.getTime() - preBean.getTime();
                // Adds one invalid placeholder per skipped second. Example: last 100, new 103,
                // fillNum 3, so 101 and 102 are added before 103.
                for (int i = 1; i < fillNum; i++) {
                    Data data = new Data(preBean.getTime() + i, 0, 0, false);
                    dataList.add(data);
                }
                dataList.add(bean);
            }
        }

        lineView.setDataList(dataList);
        lineView.invalidate();
        lsv.invalidate();
        rsv.invalidate();


        // The text shows the raw readings truncated to two decimals; the current text never
        // carries the sign applied to the plotted value.
        BigDecimal d_vol = new BigDecimal(vol).divide(new BigDecimal("100"));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String v = decimalFormat.format(d_vol);
        tv_vol.setText(v + "V");
        tv_dy.setText("1>  电   压：" + v + "V");
        BigDecimal d_cur = new BigDecimal(cur).divide(new BigDecimal("100"));
        String c = decimalFormat.format(d_cur);
        tv_cur.setText(c + "A");
        tv_dl.setText("2>  电   流：" + c + "A");
    }


    /**
     * Parses one comma-separated status record. The first field keeps only what follows '='; with
     * no '=' the index is -1 and the whole field stays. Indices up to 13 are read, so fewer than
     * 14 fields throws ArrayIndexOutOfBoundsException.
     */
    public void initCurve(String s) {
        String[] split = s.split(",");
        split[0] = split[0].substring(split[0].indexOf('=') + 1);

        int max_vol = MainActivity.vMax;
        int max_cur = MainActivity.cMax;

        // 最大值未知时只更新文字
        if (max_vol != 0 && max_cur != 0) {
            String[] voltages = new String[6];//刻度
            for (int a = 0; a < 6; a++) {
                //因为上面从0开始的，要除以5
                BigDecimal v = new BigDecimal(max_vol).divide(new BigDecimal("5")).multiply(new BigDecimal(a));
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                voltages[a] = decimalFormat.format(v) + "V";
            }

            String[] currents = new String[6];
            for (int a = 0; a < 6; a++) {
                BigDecimal c = new BigDecimal(max_cur).divide(new BigDecimal("5")).multiply(new BigDecimal(a));
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                currents[a] = decimalFormat.format(c) + "A";
            }

            lineView.setVmax(max_vol);
            lineView.setCmax(max_cur);

            lsv.setVoltages(voltages);
            rsv.setCurrents(currents);


            // Fields 2 and 3 are volts and amps in hundredths, and field 7 is the sample's second.
            // Current keeps its sign when field 11 is 0 and is negated otherwise, the reverse of
            // setNowData's boolean.
            float vol = Integer.parseInt(split[2]) / 100f;
            float cur = Integer.parseInt(split[3]) / 100f;
            int isDCChange = Integer.parseInt(split[11]);
            Data bean = new Data(Integer.parseInt(split[7]), vol, isDCChange == 0 ? cur : -cur, true);

            if (dataList.size() == 0) {
                dataList.add(bean);
            } else {
                Data preBean = dataList.get(dataList.size() - 1);
                if (bean.getTime() <= preBean.getTime()) {
                    //时间往回跳了，抛弃这包数据
                } else {
                    // 填前面的空点
                    int fillNum = bean.getTime() - preBean.getTime();
                    for (int i = 1; i < fillNum; i++) {
                        Data data = new Data(preBean.getTime() + i, 0, 0, false);
                        dataList.add(data);
                    }
                    dataList.add(bean);
                }
            }

            lineView.setDataList(dataList);
            lineView.invalidate();
            lsv.invalidate();
            rsv.invalidate();
        }


        DecimalFormat format = new DecimalFormat("00");//格式化设置


        //电压
        BigDecimal d_vol = new BigDecimal(split[2]).divide(new BigDecimal("100"));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String v = decimalFormat.format(d_vol);
        tv_vol.setText(v + "V");
        tv_dy.setText("1>  电   压：" + v + "V");

        //电流
        BigDecimal d_cur = new BigDecimal(split[3]).divide(new BigDecimal("100"));
        String c = decimalFormat.format(d_cur);
        tv_cur.setText(c + "A");
        tv_dl.setText("2>  电   流：" + c + "A");

        //功率
        BigDecimal gl = d_vol.multiply(d_cur);
        tv_gl.setText("3>  功 率：" + decimalFormat.format(gl) + "W");


        //剩余容量
        BigDecimal d_syrl = new BigDecimal(split[4]).divide(new BigDecimal("1000"));
        DecimalFormat decimalFormat_ = new DecimalFormat("0.000");
        String s_syrl = decimalFormat_.format(d_syrl);
        tv_syrl.setText("5>  剩余容量:" + s_syrl + "Ah");

        //充电容量
        BigDecimal d_cdrl = new BigDecimal(split[5]).divide(new BigDecimal("1000"));
        String s_cdrl = decimalFormat_.format(d_cdrl);
        tv_cdrl.setText("6>  充电容量：" + s_cdrl + "Ah");

        //放电时间
        int fdsj = Integer.parseInt(split[12]);//计算放电时间
        int fdsj_h = fdsj / 60;
        int fdsj_m = fdsj % 60;
        String s_fdsj_m = new DecimalFormat("00").format(fdsj_m);
        tv_fdsj.setText("7>  放电时间：" + fdsj_h + ":" + s_fdsj_m + "M");


        //电池内阻
        BigDecimal d_dcnz = new BigDecimal(split[13]).divide(new BigDecimal("10"));
        DecimalFormat decimalFormat_dcnz = new DecimalFormat("0.0");
        decimalFormat_dcnz.setRoundingMode(RoundingMode.DOWN);
        String s_dcnz = decimalFormat_dcnz.format(d_dcnz);
        tv_dcnz.setText("8>  电池内阻" + s_dcnz + "mΩ");
    }


    /**
     * Exports the unbroken run of read seconds that ends at maxSec, on a background thread. The
     * progress indicator is shown before the thread starts and hidden on the UI thread when it
     * finishes.
     */
    private void excel() {
        ((MainActivity) getActivity()).showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DataBean> beanList = new ArrayList<>();
                // 从maxSec往前找连续已读取数据的起点
                int divide = offDatas.length;
                for (int i = maxSec; i >= 0; i--) {
                    if (offDatas[i] == null) {
                        break;
                    }
                    divide = i;
                }
                for (int i = divide; i <= maxSec; i++) {
                    Data record = offDatas[i];
                    // Gap placeholders are skipped, so the sheet holds only real readings.
                    if (record != null && record.isValid()) {
                        beanList.add(new DataBean(TimeFormat.secToLong(record.getTime()), record.getVolStr(), record.getCurStr()));
                    }
                }

                // Files go under the app files directory in Excels/, created on first use; the
                // name appends the current Date's toString.
                String s = MyApp.filesDir(getActivity()).toString() + "/Excels/";
                File file = new File(s);
                if (file.exists() == false) {
                    file.mkdirs();
                }
                String nowDate = (getResources().getString(R.string.language).equals("English") ? "VoltageCurrentData" : "电压电流数据") + new Date() + ".xlsx";
                String[] title = {getResources().getString(R.string.language).equals("English") ? "Time" : "时间", getResources().getString(R.string.language).equals("English") ? "Voltage" : "电压", getResources().getString(R.string.language).equals("English") ? "Current" : "电流"};
                String path = s + nowDate;
                ExcelUtil.initExcel(path, "sheet1", title);
                ExcelUtil.writeObjListToExcel(beanList, path, getActivity());


                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-excel");

                // startActivity must run on the UI thread. If no app can open the file, a toast is
                // shown; the progress indicator is hidden either way.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "没用正确打开文件管理器", Toast.LENGTH_SHORT).show();
                        }
                        ((MainActivity) getActivity()).showProgress(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Lets the user pick an hour range of history, reads whatever part of it is missing, and then
     * exports it. With look true, it opens the chart instead.
     */
    private void cusExport(boolean look) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.timerange));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timerange, null);
        RangeSeekBar sb = view.findViewById(R.id.sb_range_3);

        sb.getLeftSeekBar().setIndicatorShowMode(3);

        // Hours covered by offDatas, rounded up. Example: pageNum 5 gives 1500 s, 0.42 h, ceil 1.
        // The bar runs to at least 2, and the initial selection is 0 to at most 12.
        double maxHour = Math.ceil((offDatas.length - 1) / 3600.0);
        sb.setRange(0, (float) Math.max(maxHour, 2));
        sb.setProgress(0, maxHour > 12 ? 12 : (float) maxHour);
        sb.setIndicatorTextDecimalFormat("0");
        sb.setTickMarkTextArray(new String[]{"0", new DecimalFormat("0").format(maxHour)});

        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int leftHour = Math.round(sb.getLeftSeekBar().getProgress());//最小
                int rightHour = Math.round(sb.getRightSeekBar().getProgress());//最大


                // Spans over 12 hours are refused with a toast and nothing is read.
                if (rightHour - leftHour > 12) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.upto12), Toast.LENGTH_LONG).show();
                    return;
                }
                // Hours become seconds, and the right end is clamped to maxSec. Example: 0 to 1 h
                // is 0 to 3600, clamped to 1234.
                int finalLeftSec = leftHour * 3600;
                int nowRightSec = rightHour * 3600;
                if (nowRightSec > maxSec) {
                    nowRightSec = maxSec;
                }
                //如果历史数据内已经有了，就不去下载了
                int dataRight = nowRightSec;

                // Scans down from the right end while seconds are already read and stops at the
                // first gap. Example: 1000 to 1234 read, left 0, so dataRight is 999 and only 0 to
                // 999 is requested.
                while (dataRight >= finalLeftSec && offDatas[dataRight] != null) {
                    dataRight--;
                }
                // The whole range is already in offDatas, so the export runs at once without
                // touching the device.
                if (dataRight < finalLeftSec) {
                    //全部数据都有了
                    cusExport(finalLeftSec, nowRightSec, look);
                    return;
                }
                int finalDataRight = dataRight;
                int finalNowRightSec = nowRightSec;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((MainActivity) getActivity()).semaphore.acquire();
                            readOk = false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).showProgressValue(true, 0);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //请求从finalLeftSec开始的到finalDataRight的数据
                        leftSec = currentSec = finalLeftSec;
                        rightEdgeSec = finalDataRight;
                        try {
                            Thread.sleep(20);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(currentSec / 60, 184), new Command(1, 185)));
                        // Spins until readOk turns true. Nothing in this file sets it, so the loop
                        // ends only when the code that handles the device's answer does.
                        while (!readOk) {

                        }
                        leftSec = -1;

                        // Releases only when no permit is available.
                        if (((MainActivity) getActivity()).semaphore.availablePermits() <= 0) {
                            ((MainActivity) getActivity()).semaphore.release();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).showProgressValue(false, 0);
                                // Called on the UI thread; the range export itself then starts its
                                // own background thread.
                                cusExport(finalLeftSec, finalNowRightSec, look);
                            }
                        });
                    }
                }).start();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Same flow as cusExport(boolean) but in minutes, and the result always opens the chart.
     * Example: 1501 slots give 1500 s, 25 minutes, so the bar runs 0 to 25.
     */
    private void cusLook() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.timerangem));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timerange, null);
        RangeSeekBar sb = view.findViewById(R.id.sb_range_3);

        sb.getLeftSeekBar().setIndicatorShowMode(3);

        double max = Math.ceil((offDatas.length - 1) / 60.0);
        sb.setRange(0, (float) Math.max(max, 2));
        sb.setProgress(0, max > 720 ? 720 : (float) max);
        sb.setIndicatorTextDecimalFormat("0");
        sb.setTickMarkTextArray(new String[]{"0", new DecimalFormat("0").format(max)});

        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int leftMin = Math.round(sb.getLeftSeekBar().getProgress());//最小
                int rightMin = Math.round(sb.getRightSeekBar().getProgress());//最大


                // 720 minutes is the same 12-hour cap, reported with the same message.
                if (rightMin - leftMin > 720) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.upto12), Toast.LENGTH_LONG).show();
                    return;
                }
                // Minutes become seconds, and the right end is clamped to maxSec.
                int finalLeftSec = leftMin * 60;
                int nowRightSec = rightMin * 60;
                if (nowRightSec > maxSec) {
                    nowRightSec = maxSec;
                }
                //如果历史数据内已经有了，就不去下载了
                int dataRight = nowRightSec;

                // Finds the highest unread second in the range, exactly as in the hour-based
                // dialog.
                while (dataRight >= finalLeftSec && offDatas[dataRight] != null) {
                    dataRight--;
                }
                if (dataRight < finalLeftSec) {
                    //全部数据都有了
                    cusExport(finalLeftSec, nowRightSec, true);
                    return;
                }
                int finalDataRight = dataRight;
                int finalNowRightSec = nowRightSec;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((MainActivity) getActivity()).semaphore.acquire();
                            readOk = false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).showProgressValue(true, 0);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //请求从finalLeftSec开始的到finalDataRight的数据
                        leftSec = currentSec = finalLeftSec;
                        rightEdgeSec = finalDataRight;
                        try {
                            Thread.sleep(20);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(currentSec / 60, 184), new Command(1, 185)));
                        while (!readOk) {

                        }
                        leftSec = -1;
                        if (((MainActivity) getActivity()).semaphore.availablePermits() <= 0) {
                            ((MainActivity) getActivity()).semaphore.release();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).showProgressValue(false, 0);
                                cusExport(finalLeftSec, finalNowRightSec, true);
                            }
                        });
                    }
                }).start();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.create().show();
    }


    /**
     * Builds rows from seconds left to right inclusive on a background thread. With look true,
     * only charts is filled and ChartActivity starts; otherwise an Excel file is written and
     * offered to a viewer.
     */
    private void cusExport(int left, int right, boolean look) {
        ((MainActivity) getActivity()).showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DataBean> beanList = new ArrayList<>();
                // Cleared first so charts holds exactly this range, in second order. Example: 0 to
                // 1234 adds 1235 records, placeholders included.
                charts.clear();
                for (int i = left; i <= right; i++) {
                    Data record = offDatas[i];
                    // Only valid readings become spreadsheet rows, but every record, placeholders
                    // too, goes into charts.
                    if (record.isValid()) {
                        beanList.add(new DataBean(TimeFormat.secToLong(record.getTime()), record.getVolStr(), record.getCurStr()));
                    }
                    charts.add(record);
                }

                if (look) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), ChartActivity.class);
                            startActivity(intent);
                            ((MainActivity) getActivity()).showProgress(false);
                        }
                    });
                    return;
                }

                String s = MyApp.filesDir(getActivity()).toString() + "/Excels/";
                File file = new File(s);
                if (file.exists() == false) {
                    file.mkdirs();
                }
                String nowDate = (getResources().getString(R.string.language).equals("English") ? "VoltageCurrentData" : "电压电流数据") + new Date() + ".xlsx";
                String[] title = {getResources().getString(R.string.language).equals("English") ? "Time" : "时间", getResources().getString(R.string.language).equals("English") ? "Voltage" : "电压", getResources().getString(R.string.language).equals("English") ? "Current" : "电流"};
                String path = s + nowDate;
                ExcelUtil.initExcel(path, "sheet1", title);
                ExcelUtil.writeObjListToExcel(beanList, path, getActivity());


                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-excel");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "没用正确打开文件管理器", Toast.LENGTH_SHORT).show();
                        }
                        ((MainActivity) getActivity()).showProgress(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Holds the page's label view; it is stored as the inflated view's tag so a reused slot can be
     * relabelled without another lookup.
     */
    private class ViewHolder {
        private TextView textView;

        public ViewHolder(View view) {


            textView = view.findViewById(R.id.text);

        }
    }

    /**
     * Adapter over pageNum history pages. Page extendPos covers seconds extendPos * 300 through
     * (extendPos + 1) * 300, and its views are recycled through viewList.
     */
    private class PagerAdapter extends InfinitePagerAdapter {
        List<Integer> textList = new ArrayList<>();
        /**
         * Fixed slots, inflated on first use and kept after destroyItem, so a page view can be
         * re-added later.
         */
        View[] viewList;

        public PagerAdapter(int maxViewNum) {
            super();
            viewList = new View[maxViewNum];
        }

        public void setTextList(List<Integer> textList) {
            this.textList = textList;
        }

        @Override
        public int getCount() {
            // Reads the fragment's pageNum each time, so a recomputed count takes effect after
            // notifyDataSetChanged.
            return pageNum;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; its slot in viewList still holds it for reuse.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            //注意 这里的position是会无限增加的，需要取余复用视图
            int realPos = position % viewList.length;
            if (viewList[realPos] == null) {
                View inflateView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.pager_adapter_item, container, false);
                ViewHolder holder = new ViewHolder(inflateView);
                inflateView.setTag(holder);
                viewList[realPos] = inflateView;
            }

            bindViewHolder(position, viewList[realPos], container);
            container.addView(viewList[realPos]);
            return viewList[realPos];
        }


        /*自定义绑定视图*/
        public void bindViewHolder(final int extendPos, View view, final ViewGroup container) {
            // The label cycles through textList's three entries; extendPos 7 shows entry 1.
            int realPos = extendPos % viewList.length;
            if (viewList[realPos] != null) {
                ViewHolder holder = (ViewHolder) viewList[realPos].getTag();
                int entry = extendPos % textList.size();
                holder.textView.setText("实际位置 " + entry + "\n是第" + extendPos + "个扩展的位置\n" + "count = " + String.valueOf(textList.get(entry)));
            }

            Log.d("ggdd", getCount() + " e: " + extendPos + " *** " + view);
            // Outside history mode, pages get only the label, and no data is read.
            if (bt_offLine.isSelected() == false) {
                return;
            }

            // Example: page 3 covers seconds 900 through 1200; a page's end second is also the
            // next page's start.
            int start = extendPos * 60 * 5;
            int end = (extendPos + 1) * 60 * 5;
            /*1.查明当前数组内是否已经存在了  只要存在起点，重点，内部能取到整个时段的某个点就行了*/
            if ((offDatas[start] != null && offDatas[end] != null && offDatas[start + 1] != null) || (maxSec >= start && maxSec <= end && offDatas[start] != null && offDatas[maxSec] != null)) {
                OffLineView offLineView = view.findViewById(R.id.off_line_view);
                List<Data> nowData = new ArrayList<>();

                //直接从这取数据
                for (int i = start; i <= end; i++) {
                    // Unread seconds become invalid placeholders, so every page passes 301
                    // entries.
                    nowData.add(offDatas[i] != null ? offDatas[i] : new Data(0, 0, 0, false));
                }
                offLineView.setDataList(nowData);
                // Minute label of the page's left edge; page 3 starts at minute 15.
                offLineView.setInitialMin(extendPos * 5);
                offLineView.setShowVOL(iv_vol.isSelected());
                offLineView.setShowCUR(iv_cur.isSelected());
                offLineView.invalidate();
            } else {
                //开启读取任务
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((MainActivity) getActivity()).semaphore.acquire();
                            readOk = false;
                            Log.d("dongdongf", extendPos + "");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).showProgress(true);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).dataType = 5;
                        currentSec = start;
                        rightEdgeSec = end;
                        Log.d("history", currentSec / 60 + "");
                        try {
                            Thread.sleep(20);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(currentSec / 60, 184), new Command(1, 185)));
                        while (!readOk) {

                        }
                        Log.d("dongdongf", extendPos + "");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the last page's view was detached while its read ran, it is
                                // attached again before drawing; other pages are drawn even when
                                // detached.
                                if (view.getParent() == null && extendPos == pageNum - 1) {
                                    //最后一个界面
                                    container.addView(view);
                                }

                                OffLineView offLineView = view.findViewById(R.id.off_line_view);
                                List<Data> nowData = new ArrayList<>();
                                // Rebuilds the page from offDatas after the read, with
                                // placeholders for seconds still missing.
                                for (int i = start; i <= end; i++) {
                                    nowData.add(offDatas[i] != null ? offDatas[i] : new Data(0, 0, 0, false));
                                }
                                offLineView.setDataList(nowData);
                                offLineView.setInitialMin(extendPos * 5);
                                offLineView.setShowVOL(iv_vol.isSelected());
                                offLineView.setShowCUR(iv_cur.isSelected());
                                offLineView.invalidate();


                                ((MainActivity) getActivity()).showProgress(false);
                            }
                        });
                        // The drawing is only posted to the UI thread above, so the permit may be
                        // released before the page is drawn.
                        if (((MainActivity) getActivity()).semaphore.availablePermits() <= 0) {
                            ((MainActivity) getActivity()).semaphore.release();
                        }
                    }
                }).start();
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getRealCount() {
            // Reports textList's size, three as set up in initViewPager.
            return textList.size();
        }

        @Override
        public void onPageSelected(int position, int extendPos) {
        }

        /**
         * Pushes the current icon states to every inflated slot, attached or not, so a recycled
         * page shows the right curves.
         */
        public void showVolCur() {
            for (int i = 0; i < viewList.length; i++) {
                if (viewList[i] != null) {
                    OffLineView offLineView = viewList[i].findViewById(R.id.off_line_view);
                    offLineView.setShowVOL(iv_vol.isSelected());
                    offLineView.setShowCUR(iv_cur.isSelected());
                    offLineView.invalidate();
                }
            }
        }
    }

    /**
     * Switches which of the real-time and history indicators is visible and which label gets the
     * highlight colour.
     */
    private void showHistory(boolean showHistory) {
        mainView.findViewById(R.id.img_his).setVisibility(showHistory ? View.VISIBLE : View.INVISIBLE);
        ((TextView) mainView.findViewById(R.id.tv_his)).setTextColor(showHistory ? Color.parseColor("#32f83e") : Color.WHITE);
        mainView.findViewById(R.id.img_real).setVisibility(showHistory ? View.INVISIBLE : View.VISIBLE);
        ((TextView) mainView.findViewById(R.id.tv_real)).setTextColor(showHistory ? Color.WHITE : Color.parseColor("#32f83e"));
    }
}
