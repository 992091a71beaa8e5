/*
 * Shows live readings from a connected device (voltage, current, power, energy, capacities,
 * temperatures, run time, battery life and relay state) and sends settings and commands back to
 * it. Readings come in through the public setters and through initMain, which parses one
 * comma-separated record. Each setter turns a scaled integer into formatted text and, when the
 * static MainActivity.vMax, cMax or ahMax limits are non-zero, into gauge ratios. Outgoing traffic
 * starts in the dialogs built by initEvents: each builds a Command through BCDUtil, hands the
 * bytes to MainActivity.sendData, and most then send a follow-up query 200 ms later from a new
 * thread. onCreateView must run before any setter, because it binds every view field that the
 * setters write to.
 */
package com.jaltania.celiangvat.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaltania.celiangvat.MainActivity;
import com.jaltania.celiangvat.R;
import com.jaltania.celiangvat.util.BCDUtil;
import com.jaltania.celiangvat.util.Command;
import com.jaltania.celiangvat.view.CircleView;
import com.jaltania.celiangvat.view.CurrentView;
import com.jaltania.celiangvat.view.RoundLineView;
import com.jaltania.celiangvat.view.VolView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;

public class MainFragment extends Fragment{
    private View mainView;
    /**
     * tv_resistence is created in initView rather than looked up in the layout; setRmr and
     * initMain write their resistance text into it.
     */
    private TextView tv_cleardata,tv_address,tv_vol,tv_cur,tv_power,tv_kwh,tv_remainCap,tv_yusheng,tv_chargeCap,tv_resistence,tv_relay,tv_runtime,tv_internalTemp,tv_externalTemp,tv_batteryLife,tv_status,tv_syrlpercent;
    /**
     * Raw current from the last setSettingCur call, in hundredths of an ampere, kept so that
     * refreshCur and setDirecttion can redraw without a new reading.
     */
    private int lastCur=0;
    /**
     * Raw voltage from the last setSettingVol call, in hundredths of a volt, kept for refreshVol.
     */
    private int lastVol=0;
    /**
     * True shows current as charging and false as discharging; static, so it is shared by every
     * instance and is reset in onCreateView.
     */
    public static boolean idirection=true;
    /**
     * Holds i^1 from the last setDirecttion call; -1 means no direction has arrived since the view
     * was created.
     */
    public static int iiDirection=-1;
    /**
     * Each becomes true after the first setSettingVol or setSettingCur call and is never reset.
     */
    private boolean lv=false,lc=false;
    private ImageButton ib_reset;

    private RoundLineView roundLineView1,roundLineView2,roundLineView3;
    private CircleView circleViewV,circleViewA;
    private VolView vv;
    public CurrentView cv;

    /**
     * Values stored by setUfine, setIfine and setTfine; they set the starting position of the
     * voltage (80-120), current (50-150) and temperature (95-105) seekbar dialogs, and are 0 until
     * set.
     */
    private int Ufine=0,Ifine=0,Tfine=0;
    private View v_elecratio;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The statics are reset here because they outlive any earlier instance of this fragment,
        // which could have left a discharge direction behind.
        idirection=true;
        iiDirection=-1;
        // The view is inflated without attaching it, and it is stored before initView, since every
        // findViewById call below looks it up.
        mainView = inflater.inflate(R.layout.fragment_main, container, false);
        // initView has to come first: initEvents attaches listeners to the fields that initView
        // fills.
        initView();
        initEvents();
        return mainView;
    }
    private void initView(){
        tv_status=mainView.findViewById(R.id.tv_status);

        circleViewV=mainView.findViewById(R.id.circle_v);
        circleViewV.setGradientColor(Color.parseColor("#048488"));
        vv=mainView.findViewById(R.id.vv);
        cv=mainView.findViewById(R.id.cv);
        circleViewA=mainView.findViewById(R.id.circle_a);
        circleViewA.setGradientColor(Color.parseColor("#15821f"));
        ib_reset=mainView.findViewById(R.id.ib_cur_reset);

        roundLineView1=mainView.findViewById(R.id.roundlineview_1);
        roundLineView1.setChColor(Color.parseColor("#048488"));
        roundLineView2=mainView.findViewById(R.id.roundlineview_2);
        roundLineView2.setChColor(Color.parseColor("#bab784"));
        roundLineView3=mainView.findViewById(R.id.roundlineview_3);
        roundLineView3.setChColor(Color.parseColor("#444f85"));

        tv_address=mainView.findViewById(R.id.tv_main_address);
        tv_vol=mainView.findViewById(R.id.tv_vol);
        tv_cur=mainView.findViewById(R.id.tv_cur);
        tv_power=mainView.findViewById(R.id.tv_power);
        tv_kwh=mainView.findViewById(R.id.tv_kwh);
        tv_remainCap=mainView.findViewById(R.id.tv_remaincap);
        tv_yusheng=mainView.findViewById(R.id.tv_yusheng);
        tv_chargeCap=mainView.findViewById(R.id.tv_chagecap);
        tv_batteryLife=mainView.findViewById(R.id.tv_batterylife);
        // A detached TextView, so resistance values have a holder even though none is looked up in
        // the layout.
        tv_resistence=new TextView(getActivity());
        tv_internalTemp=mainView.findViewById(R.id.tv_internaltemp);
        tv_externalTemp=mainView.findViewById(R.id.tv_externaltemp);
        tv_runtime=mainView.findViewById(R.id.tv_runtime);
        tv_relay=mainView.findViewById(R.id.tv_relay);
        tv_syrlpercent=mainView.findViewById(R.id.tv_syrlpercent);
        tv_cleardata=mainView.findViewById(R.id.tv_cleardata);
        v_elecratio=mainView.findViewById(R.id.v_elecratio);


        // The language string resource picks the English artwork for the clear-data and
        // current-reset buttons; every other language keeps the layout's defaults.
        if(getResources().getString(R.string.language).equals("English")){
            tv_cleardata.setBackgroundResource(R.mipmap.cleare);
            ib_reset.setBackgroundResource(R.mipmap.currentclearenglish);
        }


    }
    /**
     * Attaches one listener per tappable area; each one opens a dialog or toggles the relay, and
     * only the dialog's OK path sends anything to the device.
     */
    public void initEvents(){
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The maximum-display dialog is offered only once a current limit is known;
                // otherwise the tap does nothing.
                if(MainActivity.cMax>0) {
                    // The top of the scale is the current maximum divided by the multiple, rounded
                    // up and then raised to a multiple of 5, e.g. max 37 and multiple 2 give
                    // ceil(18.5)=19, then 20; multiplying by 1.0 forces floating division before
                    // the ceil.
                    int maxTip=(int)Math.ceil(cv.getMaxCur()*1.0/cv.getMultiple());
                    while(maxTip%5!=0){
                        maxTip+=1;
                    }
                    // After rounding, any value below 5 (such as 0 when the maximum is 0) leaves
                    // no selectable step, so no dialog is shown.
                    if(maxTip<5){
                        return;
                    }
                    AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                    ab.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.cmax));
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);
                    final TextView tv_valmin=v.findViewById(R.id.tv_min);
                    final SeekBar et = v.findViewById(R.id.seekBar);
                    final TextView tv_valmax=v.findViewById(R.id.tv_max);
                    final TextView tv_value=v.findViewById(R.id.tv_value);
                    tv_valmin.setText("5");
                    tv_valmax.setText(maxTip+"");
                    tv_value.setText("5");
                    // Progress p stands for (p+1)*5, so with maxTip 20 the max is 3 and the steps
                    // are 5, 10, 15 and 20; the top step always equals maxTip.
                    et.setMax((maxTip/5)-1);
                    et.setProgress(0);
                    et.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            tv_value.setText((progress + 1) * 5 + "");
                        }
                    });
                    ab.setView(v);
                    ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The value is read back from the label rather than the bar, so the
                            // label must keep holding a plain integer.
                            String num = tv_value.getText().toString();
                            try {
                                Integer inum = Integer.parseInt(num);
                                // The new maximum is applied to the gauge at once and also stored
                                // under the connected device's name in the "Datadefault"
                                // preferences, so each device keeps its own value.
                                cv.setMaxShowCur(inum);
                                cv.invalidate();
                                SharedPreferences sp = getActivity().getSharedPreferences("Datadefault", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt(((MainActivity)getActivity()).mDevice.getName(), inum);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    ab.setNegativeButton(getResources().getString(R.string.cancel), null);
                    ab.create().show();
                }
            }
        });

        ib_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After confirmation, sends command 0xa4 with value 99; nothing on screen changes
                // here.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.currentclear))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((MainActivity)getActivity()).sendData(BCDUtil.getCommandBytes(new Command(99,0xa4)));

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel),null)
                        .create().show();
            }
        });
        tv_relay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The relay state is found by matching the label text against the relay string
                // array; index 8 is the grey state, the same index setRelay uses for value 99.
                String[] relay=getResources().getStringArray(R.array.relay);
                int iRelay= Arrays.asList(relay).indexOf(tv_relay.getText());
                // The tap toggles between index 8 (sending 99 with 0xd0) and index 0 (sending 0
                // with 0xd0). The label and colour change straight away, before the device
                // replies. Any state other than 8 counts as "not 8" and goes to 8.
                if(iRelay!=8) {
                    tv_relay.setText(relay[8]);
                    tv_relay.setBackgroundResource(R.drawable.round_gray);
                    ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(99,0xd0)));
                }else {
                    tv_relay.setText(relay[0]);
                    tv_relay.setBackgroundResource(R.drawable.round_green);
                    ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(0,0xd0)));
                }
            }
        });
        mainView.findViewById(R.id.tv_syrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog for the preset value: the decimal input is clamped to at least 0,
                // multiplied by 10 and truncated, e.g. "12.37" becomes 123.7 and then 123, and is
                // sent with code 0xb0.
                AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                ab.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.yusheng));
                View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                final EditText et = v.findViewById(R.id.edit_num);
                // The field allows decimals but not a sign; an empty or malformed entry makes the
                // BigDecimal constructor throw, and the catch below shows a toast.
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ab.setView(v);
                ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String num = et.getText().toString();
                        try {
                            BigDecimal bnum=new BigDecimal(num);
                            if(bnum.compareTo(new BigDecimal("0"))<0){
                                bnum=new BigDecimal("0");
                            }
                            bnum=bnum.multiply(new BigDecimal("10"));
                            DecimalFormat df=new DecimalFormat("0");
                            df.setRoundingMode(RoundingMode.DOWN);
                            // A result too large for an int makes parseInt throw, which also ends
                            // in the toast; pattern "0" has no grouping separators, so its output
                            // always parses.
                            int inum = Integer.parseInt(df.format(bnum));
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(inum, 0xb0)));
                            // The activity is captured here so that the delayed thread does not
                            // call getActivity after the fragment may have been detached.
                            final MainActivity activity=(MainActivity)getActivity();
                            // Waits 200 ms off the UI thread and then queries 0xb0, so the value
                            // the device actually accepted is read back; sendData is therefore
                            // called from a background thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity.sendData(BCDUtil.query(0xb0));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ab.setNegativeButton(getResources().getString(R.string.cancel), null);
                ab.create().show();
            }
        });
        // After confirmation, sends 0 with code 0xa3 and then has the activity clear its own
        // stored data, in that order.
        tv_cleardata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.cleardata))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((MainActivity)getActivity()).sendData(BCDUtil.getCommandBytes(new Command(0,0xa3)));
                                ((MainActivity)getActivity()).clearData();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel),null)
                        .create().show();
            }
        });
        // Dialog that sets remaining capacity as a percentage of MainActivity.ahMax.
        mainView.findViewById(R.id.v_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab=new AlertDialog.Builder(getContext());
                ab.setTitle(getResources().getString(R.string.input)+" "+getResources().getString(R.string.remainpercent));
                View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                final EditText et = v.findViewById(R.id.edit_num);
                // Only unsigned whole numbers can be typed; the clamp below still limits parsed
                // values to 0..100.
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                TextView tv_unit=v.findViewById(R.id.tv_unit);
                tv_unit.setText("%");
                ab.setView(v);
                ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String num = et.getText().toString();
                        try {
                            Integer inum = Integer.parseInt(num);
                            if(inum<0){
                                inum=0;
                            }else if(inum>100){
                                inum=100;
                            }
                            BigDecimal bnum=new BigDecimal(MainActivity.ahMax);
                            // ahMax times percent times 10 equals the capacity in thousandths of
                            // an Ah (the scale setAHRemain divides by), e.g. ahMax 50 and 40% give
                            // 50*400 = 20000, which is 20.000 Ah; truncation drops any fraction.
                            bnum=bnum.multiply(new BigDecimal(inum*10));
                            DecimalFormat df=new DecimalFormat("0");
                            df.setRoundingMode(RoundingMode.DOWN);
                            int inum2 = Integer.parseInt(df.format(bnum));
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(inum2, 0xd2)));
                            final MainActivity activity=(MainActivity)getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // As with the other setting dialogs, a query for the same code
                                    // follows after 200 ms to refresh the shown value.
                                    activity.sendData(BCDUtil.query(0xd2));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                ab.setNegativeButton(getResources().getString(R.string.cancel),null);
                ab.create().show();
            }
        });

        // Temperature calibration dialog: a seekbar limited to 95..105, sent with code 0xb4.
        mainView.findViewById(R.id.ll_external_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                ab.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.tc)+"(95-105)");
                View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);
                final TextView tv_valmin=v.findViewById(R.id.tv_min);
                final SeekBar et = v.findViewById(R.id.seekBar);
                final TextView tv_valmax=v.findViewById(R.id.tv_max);
                final TextView tv_value=v.findViewById(R.id.tv_value);
                tv_valmin.setText("95");
                tv_valmax.setText("105");
                // The bar position is Tfine - 95 on a 0..10 scale that covers 95..105, and the label
                // shows the bar's value.
                et.setMax(10);
                // A Tfine below 95, such as the initial 0, gives negative progress. SeekBar clamps
                // this to its minimum, so the label then shows 95.
                et.setProgress(Tfine-95);
                tv_value.setText(et.getProgress()+95+"");
                et.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tv_value.setText(progress + 95 + "");
                    }
                });
                ab.setView(v);
                ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The label, not the bar, is parsed, so it must always show the bar's
                        // value plus 95.
                        String num = tv_value.getText().toString();
                        try {
                            Integer inum = Integer.parseInt(num);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(inum, 0xb4)));
                            final MainActivity activity=(MainActivity)getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity.sendData(BCDUtil.query(0xb4));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ab.setNegativeButton(getResources().getString(R.string.cancel), null);
                ab.create().show();
            }
        });

        // Voltage calibration dialog: 0..40 on the bar maps to 80..120, starting from Ufine and
        // sent with code 0xb2; an unset Ufine of 0 starts the bar at its minimum, as in the
        // temperature dialog.
        mainView.findViewById(R.id.ll_vol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                ab.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.vc)+"(80-120)");
                View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);
                final TextView tv_valmin=v.findViewById(R.id.tv_min);
                final SeekBar et = v.findViewById(R.id.seekBar);
                final TextView tv_valmax=v.findViewById(R.id.tv_max);
                final TextView tv_value=v.findViewById(R.id.tv_value);
                tv_valmin.setText("80");
                tv_valmax.setText("120");
                et.setMax(40);
                et.setProgress(Ufine-80);
                tv_value.setText(et.getProgress()+80+"");
                et.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tv_value.setText(progress + 80 + "");
                    }
                });
                ab.setView(v);
                ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String num = tv_value.getText().toString();
                        try {
                            Integer inum = Integer.parseInt(num);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(inum, 0xb2)));
                            final MainActivity activity=(MainActivity)getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity.sendData(BCDUtil.query(0xb2));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ab.setNegativeButton(getResources().getString(R.string.cancel), null);
                ab.create().show();
            }
        });

        // Current calibration dialog: 0..100 on the bar maps to 50..150, starting from Ifine and
        // sent with code 0xb3.
        mainView.findViewById(R.id.ll_cur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                ab.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.cc)+"(50-150)");
                View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);
                final TextView tv_valmin=v.findViewById(R.id.tv_min);
                final SeekBar et = v.findViewById(R.id.seekBar);
                final TextView tv_valmax=v.findViewById(R.id.tv_max);
                final TextView tv_value=v.findViewById(R.id.tv_value);
                tv_valmin.setText("50");
                tv_valmax.setText("150");
                et.setMax(100);
                et.setProgress(Ifine-50);
                tv_value.setText(et.getProgress()+50+"");
                et.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        tv_value.setText(progress + 50 + "");
                    }
                });
                ab.setView(v);
                ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String num = tv_value.getText().toString();
                        try {
                            Integer inum = Integer.parseInt(num);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(inum, 0xb3)));
                            final MainActivity activity=(MainActivity)getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity.sendData(BCDUtil.query(0xb3));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ab.setNegativeButton(getResources().getString(R.string.cancel), null);
                ab.create().show();
            }
        });
    }
    public void setConnect(boolean isConnect,String address){
        // When connected, the address is appended straight after the "connected" text with no
        // separator.
        tv_status.setText(isConnect?getResources().getString(R.string.connected)+address:getResources().getString(R.string.disconnected));
    }
    /**
     * Redraws voltage from the cached raw value, e.g. after vMax has changed.
     */
    public void refreshVol(){
        setSettingVol(lastVol);
    }
    /**
     * Redraws current from the cached raw value and the current idirection.
     */
    public void refreshCur(){
        setSettingCur(lastCur);
    }
    //显示数据
    public void setSettingVol(int i) {
        lastVol=i;
        lv=true;
        BigDecimal b= new BigDecimal(i);
        b=b.divide(new BigDecimal("100"));
        DecimalFormat df=new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String s=df.format(b);
        tv_vol.setText(s+"V");



        // The dial and bar are updated only while vMax is non-zero; otherwise they keep their old
        // state and only the text changes.
        if(MainActivity.vMax!=0) {
            float ratio = b.floatValue() / MainActivity.vMax;
            circleViewV.setRatio(ratio);
            circleViewV.invalidate();
            vv.setMaxVol(MainActivity.vMax);
            vv.setCurrentVol(b.doubleValue());
            vv.invalidate();
        }



    }
    //显示数据
    public void setSettingCur(int i) {
        lastCur=i;
        lc=true;
        BigDecimal b= new BigDecimal(i);
        b=b.divide(new BigDecimal("100"));
        DecimalFormat df=new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String s=df.format(b);
        tv_cur.setText((idirection?getResources().getString(R.string.charge):getResources().getString(R.string.discharge))+" "+s+"A");
        if(idirection){
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#35e74a"));
        }else{
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#3ffdf4"));
        }
        if(MainActivity.cMax!=0) {
            float ratio = b.floatValue() / MainActivity.cMax;
            circleViewA.setRatio(ratio);
            circleViewA.invalidate();
            cv.setMaxCur(MainActivity.cMax);
            // The current view gets a signed value: positive when charging, negative when
            // discharging.
            cv.setCurrentCur((idirection?1:(-1))*b.floatValue());
            cv.invalidate();
        }
    }

    //显示数据
    public void setSettingPower(int i) {
        BigDecimal b= new BigDecimal(i);
        b=b.divide(new BigDecimal("100"));
        DecimalFormat df=new DecimalFormat("0.000");
        df.setRoundingMode(RoundingMode.DOWN);
        String s=df.format(b);
        tv_power.setText(s+"W");
    }
    /**
     * The low bit is inverted: an input of 1 gives flipped 0 and the charge direction, and 0 gives
     * discharge. Other inputs give a non-zero flipped value and discharge. The current is then
     * redrawn with the new direction.
     */
    public void setDirecttion(int i){
        int flipped=i^1;
        idirection=flipped==0;
        iiDirection=flipped;
        setSettingCur(lastCur);
        Log.d("","");
    }
    /**
     * Seconds become HH:MM:SS, e.g. 3725 gives "01:02:05"; hours above 99 simply print with more
     * digits.
     */
    public void setRunTime(int runtime){
        Log.d("dong", "time"+runtime);
        int hour=runtime/3600;
        int remain=runtime%3600;
        int min=remain/60;
        int sec=remain%60;
        DecimalFormat df=new DecimalFormat("00");
        String smin=df.format(min);
        String shour=df.format(hour);
        String ssec=df.format(sec);
        tv_runtime.setText(shour+":"+smin+":"+ssec);
    }
    /**
     * Minutes become HH:MM, e.g. 125 gives "02:05"; initMain formats the same field as an unpadded
     * hour with ":00" appended.
     */
    public void setLife(int i){
        int hour=i/60;
        int min=i%60;
        DecimalFormat df=new DecimalFormat("00");
        String smin=df.format(min);
        String shour=df.format(hour);
        tv_batteryLife.setText(shour+":"+smin);
    }

    /**
     * Hundredths become two decimals here, while initMain shows the same kind of value with one
     * decimal.
     */
    public void setRmr(int i){
        BigDecimal b= new BigDecimal(i);
        b=b.divide(new BigDecimal("100"));
        DecimalFormat df=new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String s=df.format(b);
        tv_resistence.setText(s);
    }

    /**
     * The reading carries a +100 offset; after removing it, values below -20 show as "--", e.g.
     * 125 gives "25℃" and 70 gives "--".
     */
    public void setTemp(int temp){
        temp-=100;
        tv_externalTemp.setText((temp<-20?"--":temp)+"℃");
    }


    /**
     * Value 99 maps to index 8. Index 0 is shown green, 8 grey and all others red. A value outside
     * the array's range throws when the string is looked up.
     */
    public void setRelay(int irelay){
        String[] relay=getResources().getStringArray(R.array.relay);
        if(irelay==99){//关闭8
            irelay=8;
        }
        String s=relay[irelay];
        tv_relay.setText(s);
        if(irelay==0){//断开0
            tv_relay.setBackgroundResource(R.drawable.round_green);
        }else if(irelay==8){//关闭8
            //关闭灰色
            tv_relay.setBackgroundResource(R.drawable.round_gray);
        }else{
            tv_relay.setBackgroundResource(R.drawable.round_red);
        }
    }

    //显示数据
    public void setAHRemain(int i) {
        BigDecimal b= new BigDecimal(i);
        b=b.divide(new BigDecimal("1000"));
        DecimalFormat df=new DecimalFormat("0.000");
        String s=df.format(b);
        tv_remainCap.setText(s+"Ah");
        if(MainActivity.ahMax!=0) {
            double ratio = b.doubleValue() / MainActivity.ahMax;
            ViewGroup.LayoutParams params = v_elecratio.getLayoutParams();
            // The bar height scales 97dp by the ratio; the percent text is truncated toward zero.
            params.height = (int) (dp2px(97f) * ratio);
            v_elecratio.setLayoutParams(params);
            tv_syrlpercent.setText((int)(ratio*100)+"%");
        }
    }
    /**
     * The argument is ignored: the new MainActivity.ahMax is shown, and the ratio is recomputed
     * from the remaining capacity already displayed.
     */
    public void setAhMax(int i){
        DecimalFormat df=new DecimalFormat("0.0");
        tv_yusheng.setText(df.format(MainActivity.ahMax)+"Ah");
        // The number is recovered by cutting "Ah" off the label, so tv_remainCap must already hold
        // text written by setAHRemain or initMain; shorter text makes substring throw.
        String s=tv_remainCap.getText().toString().substring(0,tv_remainCap.getText().toString().length()-"Ah".length());
        // DecimalFormat uses the locale's decimal separator, so "12,500" becomes "12.500" before
        // parseDouble.
        s=s.replace(",",".");
        if(MainActivity.ahMax!=0) {
            double ratio = Double.parseDouble(s) / MainActivity.ahMax;
            ViewGroup.LayoutParams params = v_elecratio.getLayoutParams();
            params.height = (int) (dp2px(97f) * ratio);
            v_elecratio.setLayoutParams(params);
            tv_syrlpercent.setText((int)(ratio*100)+"%");
        }
    }

    //显示数据
    public void setLjCap(int i) {
        BigDecimal b= new BigDecimal(i);
        b=b.divide(new BigDecimal("1000"));
        DecimalFormat df=new DecimalFormat("0.000");
        String s=df.format(b);
        tv_chargeCap.setText(s);
    }
    //显示数据
    public void setElecConsu(int i) {
        BigDecimal b= new BigDecimal(i);
        b=b.divide(new BigDecimal("100000"));
        DecimalFormat df=new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String s=df.format(b);
        tv_kwh.setText(s+"kW·h");
    }
    /**
     * The address is zero-padded to two digits behind "P", e.g. 5 gives "P05".
     */
    public void setAddress(int intAddress){
        String address = new DecimalFormat("00").format(intAddress);
        tv_address.setText("P"+address);
    }

    /**
     * The stored value is only read when the voltage dialog opens; nothing on screen changes here.
     */
    public void setUfine(int i) {
        Ufine=i;
    }

    public void setIfine(int i) {
        Ifine=i;
    }

    public void setTfine(int i) {
        Tfine=i;
    }

    /**
     * Fills every field from one comma-separated record. Index 0 is the address, 2 voltage, 3
     * current, 4 remaining capacity, 5 cumulative capacity, 6 energy, 7 run time, 8 and 9
     * temperatures, 10 relay, 11 direction, 12 life and 13 resistance. Fewer than 14 fields, or a
     * non-numeric field, throws out of this method.
     */
    public void initMain(String command){
        BigDecimal b;
        String[] control=command.split(",");
        // Everything up to and including the first '=' is dropped from field 0; with no '=',
        // indexOf returns -1 and the whole field is kept.
        control[0]=control[0].substring(control[0].indexOf('=')+1);


        String[] relay=getResources().getStringArray(R.array.relay);
        int irelay=Integer.parseInt(control[10]);
        // In this record the grey relay state arrives as 255, while setRelay expects 99 for the
        // same state.
        if(irelay==255){//关闭8
            irelay=8;
        }
        String s=relay[irelay];
        tv_relay.setText(s);
        if(irelay==0){//断开0
            tv_relay.setBackgroundResource(R.drawable.round_green);
        }else if(irelay==8){//关闭8
            //关闭灰色
            tv_relay.setBackgroundResource(R.drawable.round_gray);
        }else{
            tv_relay.setBackgroundResource(R.drawable.round_red);
        }


        String intAddress = new DecimalFormat("00").format(Integer.parseInt(control[0]));
        tv_address.setText("P"+intAddress);
        b= new BigDecimal(control[2]);
        b=b.divide(new BigDecimal("100"));
        DecimalFormat df=new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String szV=df.format(b);
        tv_vol.setText(szV+"V");
        if(MainActivity.vMax!=0) {
            float ratio = b.floatValue() / MainActivity.vMax;
            circleViewV.setRatio(ratio);
            circleViewV.invalidate();
            vv.setMaxVol(MainActivity.vMax);
            vv.setCurrentVol(b.doubleValue());
            vv.invalidate();
        }
        // The current reuses df (two decimals, rounded down). The record's direction is applied
        // here without updating idirection or lastCur, so a later refreshCur redraws from the
        // setter state.
        b= new BigDecimal(control[3]);
        b=b.divide(new BigDecimal("100"));

        String szA=df.format(b);
        int idireciton=Integer.parseInt(control[11]);
        // Direction 0 selects the charge label, charge colour and a positive sign for the current
        // view.
        if(idireciton==0) {
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#35e74a"));
            tv_cur.setText(getResources().getString(R.string.charge)+" " + szA + "A");
        }
        else {
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#3ffdf4"));
            tv_cur.setText(getResources().getString(R.string.discharge)+" " + szA + "A");
        }

        if(MainActivity.cMax!=0) {
            float ratio = b.floatValue() / MainActivity.cMax;
            circleViewA.setRatio(ratio);
            circleViewA.invalidate();
            cv.setMaxCur(MainActivity.cMax);
            cv.setCurrentCur((idireciton==0?1:(-1))*b.floatValue());
            cv.invalidate();
        }

        // Power is not read from the record; it is volt times amp, e.g. 12.34 * 1.50 = 18.5100,
        // shown as "18.51W".
        BigDecimal bV= new BigDecimal(control[2]);
        bV=bV.divide(new BigDecimal("100"));
        BigDecimal bA= new BigDecimal(control[3]);
        bA=bA.divide(new BigDecimal("100"));
        BigDecimal p=bV.multiply(bA);
        tv_power.setText(df.format(p)+"W");

        if(MainActivity.cMax!=0&&MainActivity.vMax!=0) {
            // Power as a share of vMax*cMax, kept to 6 decimals, e.g. 18.51 / (20*5) gives
            // 0.185100.
            float ratio = p.divide(new BigDecimal(MainActivity.vMax * MainActivity.cMax), 6, RoundingMode.HALF_UP).floatValue();
            roundLineView1.setRatio(ratio);
            roundLineView1.invalidate();
        }

        b= new BigDecimal(control[6]);
        b=b.divide(new BigDecimal("100000"));
        DecimalFormat df2=new DecimalFormat("0.00");
        df2.setRoundingMode(RoundingMode.DOWN);
        String skwh=df2.format(b);
        tv_kwh.setText(skwh+"kW·h");

        // Remaining capacity drives the same 97dp bar and percent text as setAHRemain.
        b= new BigDecimal(control[4]);
        b=b.divide(new BigDecimal("1000"));
        DecimalFormat df3=new DecimalFormat("0.000");
        String s3=df3.format(b);
        tv_remainCap.setText(s3+"Ah");

        if(MainActivity.ahMax!=0) {
            double ratio = b.doubleValue() / MainActivity.ahMax;
            ViewGroup.LayoutParams params = v_elecratio.getLayoutParams();
            params.height = (int) (dp2px(97f) * ratio);
            v_elecratio.setLayoutParams(params);
            tv_syrlpercent.setText((int)(ratio*100)+"%");
        }
        b= new BigDecimal(control[5]);
        b=b.divide(new BigDecimal("1000"));
        String s2=df3.format(b);
        tv_chargeCap.setText(s2);


        // The life field is in minutes: 125 gives "2:05:00", with an unpadded hour and constant
        // seconds.
        int ilife=Integer.parseInt(control[12]);
        int hour=ilife/60;
        int min=ilife%60;
        DecimalFormat df4=new DecimalFormat("00");
        String smin=df4.format(min);
        String shour=hour+"";
        tv_batteryLife.setText(shour+":"+smin+":"+"00");



        b= new BigDecimal(control[13]);
        b=b.divide(new BigDecimal("100"));
        DecimalFormat df6=new DecimalFormat("0.0");
        df6.setRoundingMode(RoundingMode.DOWN);
        String szR=df6.format(b);
        tv_resistence.setText(szR);


        // Field 8 uses the same +100 offset and "--" cutoff as setTemp; field 9 has the offset
        // removed but no cutoff.
        int temp=Integer.parseInt(control[8]);
        temp-=100;
        tv_externalTemp.setText((temp<-20?"--":temp)+"℃");
        temp=Integer.parseInt(control[9]);
        temp-=100;
        tv_internalTemp.setText(temp+"℃");

        // Field 7 is in seconds, formatted the same way as setRunTime.
        temp=Integer.parseInt(control[7]);
        int hour2=temp/3600;
        int remain=temp%3600;
        int min2=remain/60;
        int sec2=remain%60;
        DecimalFormat df7=new DecimalFormat("00");
        String smin2=df7.format(min2);
        String shour2=df7.format(hour2);
        String ssec2=df7.format(sec2);
        tv_runtime.setText(shour2+":"+smin2+":"+ssec2);
    }
    /**
     * Shows ahMax with two decimals; setAhMax shows the same value with one.
     */
    public void setYuShe(){
        DecimalFormat df5=new DecimalFormat("0.00");
        tv_yusheng.setText(df5.format(MainActivity.ahMax)+"Ah");
    }
    /**
     * The multiple changes the current view's scale and the maxTip that the maximum-current dialog
     * computes.
     */
    public void setIX(int i){
        cv.setMultiple(i);
        cv.invalidate();
    }
    /**
     * Goes through the relay label's click listener, so the label, colour and device command all
     * follow; nothing happens when the relay already shows index 8.
     */
    public void off(){
        if(Arrays.asList(getResources().getStringArray(R.array.relay)).indexOf(tv_relay.getText())!=8){
            tv_relay.performClick();
        }
    }
    /**
     * Clicks only from index 8, moving the relay to index 0 and sending 0 with code 0xd0.
     */
    public void on(){
        if(Arrays.asList(getResources().getStringArray(R.array.relay)).indexOf(tv_relay.getText())==8){
            tv_relay.performClick();
        }
    }
    /**
     * Converts dp to pixels for the current display density, truncating to an int; used for the
     * 97dp capacity bar.
     */
    private int dp2px(float value){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

}
