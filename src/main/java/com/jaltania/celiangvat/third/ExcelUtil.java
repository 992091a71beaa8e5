package com.jaltania.celiangvat.third;

import android.content.Context;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes .xls files with jxl. Both methods run on worker threads, so neither touches the UI.
 */
public class ExcelUtil {

    /**
     * Creates the file with one sheet whose first row holds the titles.
     */
    public static void initExcel(String fileName, String sheetName, String[] colName) {
        try {
            // createWorkbook writes a new file, so an existing one at fileName loses its rows.
            WritableWorkbook workbook = Workbook.createWorkbook(new File(fileName));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col]));
            }
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row a bean (DemoBean or DataBean) below what the first sheet already holds, its
     * values in the order of its constructor.
     */
    public static void writeObjListToExcel(List<?> objList, String fileName, Context c) {
        try {
            // The file is read, copied into a writable workbook at the same path, and written
            // back. book is closed only after that write.
            Workbook book = Workbook.getWorkbook(new File(fileName));
            WritableWorkbook workbook = Workbook.createWorkbook(new File(fileName), book);
            WritableSheet sheet = workbook.getSheet(0);
            // Number of rows in use, which is the index of the first free row: 1 right after
            // initExcel.
            int row = sheet.getRows();
            for (Object obj : objList) {
                String[] values;
                if (obj instanceof DemoBean) {
                    DemoBean bean = (DemoBean) obj;
                    values = new String[]{bean.name, String.valueOf(bean.age), String.valueOf(bean.boy)};
                } else {
                    DataBean bean = (DataBean) obj;
                    values = new String[]{bean.time, bean.vol, bean.cur};
                }
                for (int col = 0; col < values.length; col++) {
                    sheet.addCell(new Label(col, row, values[col]));
                }
                row++;
            }
            workbook.write();
            workbook.close();
            book.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
