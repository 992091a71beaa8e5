/*
 * Carries one demo row; ExcelUtil reads the fields directly and writes age and boy as text.
 */
package com.jaltania.celiangvat.third;

/**
 * 示例表格的一行：姓名、年龄、男孩
 */
public class DemoBean {
    String name;
    int age;
    boolean boy;

    public DemoBean(String name, int age, boolean boy) {
        this.name = name;
        this.age = age;
        this.boy = boy;
    }
}
