/*
 * Carries one exported row as three strings that ExcelUtil, in the same package, reads directly.
 */
package com.jaltania.celiangvat.third;

/**
 * 导出表格的一行：时间、电压、电流
 */
public class DataBean {
    String time;
    String vol;
    String cur;

    public DataBean(String time, String vol, String cur) {
        this.time = time;
        this.vol = vol;
        this.cur = cur;
    }
}
