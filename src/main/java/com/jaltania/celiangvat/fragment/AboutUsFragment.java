/*
 * Backs the about page: it fills in the installed app's version name, opens a web page from one
 * row, and from an export button writes a sample four-row spreadsheet through ExcelUtil, then asks
 * another app to view an .xls file. write and read run in that order from the same click, so the
 * file is written before the viewer intent is sent.
 */
package com.jaltania.celiangvat.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaltania.celiangvat.MyApp;
import com.jaltania.celiangvat.R;
import com.jaltania.celiangvat.third.DemoBean;
import com.jaltania.celiangvat.third.ExcelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AboutUsFragment extends Fragment {
    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        mainView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        initView();
        return mainView;
    }
    public void initView() {
        TextView tv_version= mainView.findViewById(R.id.tv_version);
        try
        {
            // The version name comes from the package manager's record for this package; if the
            // lookup throws, the trace is printed and the label keeps its layout text.
            tv_version.setText(this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mainView.findViewById(R.id.ll_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mainView.findViewById(R.id.excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                write();
                read();
            }
        });
    }
    public void write(){
        // mkdirs creates this folder and any missing parents under the app's files directory
        // before ExcelUtil writes into it.
        String FILE_FOLDER = MyApp.filesDir(getActivity()).toString() + "/AndroidExcelDemo/";
        File excelPath = new File(FILE_FOLDER);
        if (!excelPath.exists()) {
            excelPath.mkdirs();
        }
        // These three titles form the header row; each DemoBean below supplies one data row
        // matching the three columns, in the order added.
        String[] title = {"姓名", "年龄", "男孩"};//标题属性
        List<Object> objList = new ArrayList<>();
        DemoBean demoBean0 = new DemoBean("张三", 10, true);
        DemoBean demoBean1 = new DemoBean("小红", 12, false);
        DemoBean demoBean2 = new DemoBean("李四", 18, true);
        DemoBean demoBean3 = new DemoBean("王香", 13, false);
        objList.add(demoBean0);
        objList.add(demoBean1);
        objList.add(demoBean2);
        objList.add(demoBean3);
        String destFile = FILE_FOLDER + "demo.xls";//文件地址
        ExcelUtil.initExcel(destFile, "demoSheetName", title);//根据自己的业务生成具体的名字，然后编写对应的对象。
        ExcelUtil.writeObjListToExcel(objList, destFile, getActivity());
    }

    public void read(){
        String path = "/storage/emulated/0/Android/data/com.jaltania.vat/files/AndroidExcelDemo/demo.xls";
        File file = new File(path);

        Intent intent = new Intent();

        //判断安卓版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 重置 VmPolicy，使 file:// Uri 可以传给其他应用
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

        }
        //设置标记
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);

        //设置intent的data和Type属性
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        //跳转
        try {
            // If no installed app handles the Excel MIME type, startActivity throws and a short
            // toast is shown instead.
            startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "没用正确打开文件管理器", Toast.LENGTH_SHORT).show();

        }
    }
}
