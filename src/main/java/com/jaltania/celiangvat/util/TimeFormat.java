/*
 * Turns a count of seconds into zero-padded hh:mm:ss: 3725 gives 01:02:05, and hours never wrap,
 * so 360000 seconds gives 100:00:00.
 */
package com.jaltania.celiangvat.util;

import java.text.DecimalFormat;

public class TimeFormat {
    public static String secToLong(int modifyTime){
        int h = modifyTime/3600;
        int m = modifyTime%3600;
        int s = m%60;
        m = m/60;
        DecimalFormat df = new DecimalFormat("00");
        String mm = df.format(m);
        String hh = df.format(h);
        String ss = df.format(s);
        String time = hh+":"+mm+":"+ss;
        return time;
    }
}
