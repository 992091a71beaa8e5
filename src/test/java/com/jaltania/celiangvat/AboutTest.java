/*
 * Launches the app without connecting a meter and checks the About page: the version text, the
 * website button's VIEW intent, and the Excel demo, which is read back with jxl before the test
 * checks the intent that opens it as an Excel file. It then runs the demo again with shared
 * storage unavailable.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.jaltania.celiangvat.fragment.AboutUsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionOpensWebsiteAndWritesTheExcelDemo() throws Exception {
        AppRun run = new AppRun().launch();
        assertEquals("1.0", run.text(AboutUsFragment.class, R.id.tv_version));

        run.view(AboutUsFragment.class, R.id.ll_website).performClick();
        Intent website = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.vendor.example/", website.getDataString());

        run.view(AboutUsFragment.class, R.id.excel).performClick();
        Sheet sheet = Workbook.getWorkbook(new File(run.activity.getExternalFilesDir(null), "AndroidExcelDemo/demo.xls")).getSheet(0);
        // The five rows are the title row and four data rows.
        assertEquals(5, sheet.getRows());
        assertEquals("姓名", sheet.getCell(0, 0).getContents());
        assertEquals("张三", sheet.getCell(0, 1).getContents());
        // getCell takes the column first, then the row, so column 1, row 2 is the second row's
        // age.
        assertEquals("12", sheet.getCell(1, 2).getContents());
        assertEquals("false", sheet.getCell(2, 4).getContents());
        // Started activities come out in order, so after the website intent this one is from the
        // demo.
        Intent open = shadowOf(run.activity).getNextStartedActivity();
        assertTrue(open.getDataString().endsWith("/files/AndroidExcelDemo/demo.xls"));
        assertEquals("application/vnd.ms-excel", open.getType());

        // with shared storage unavailable the demo goes to the app's own files folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        run.view(AboutUsFragment.class, R.id.excel).performClick();
        assertTrue(new File(run.activity.getFilesDir(), "AndroidExcelDemo/demo.xls").exists());
    }
}
