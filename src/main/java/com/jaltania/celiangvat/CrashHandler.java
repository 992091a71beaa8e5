/*
 * Once init has installed the singleton as the default handler, it takes each uncaught exception,
 * writes the time and stack trace to a log file under dir, and then hands the same text to the
 * listener to report before asking it to exit.
 */
package com.jaltania.celiangvat;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把时间和堆栈写入 dir 下的文件，交给监听者上报，然后退出
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private String dir;
    private OnCrashListener listener;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * This must run before any crash, because uncaughtException reads dir and listener without
     * checking them. The context is not stored.
     */
    public void init(Context context, String dir, OnCrashListener listener) {
        this.dir = dir;
        this.listener = listener;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String log = time + "\n" + sw;
        try {
            File folder = new File(dir);
            folder.mkdirs();
            // The name has only second resolution, so two crashes within the same second write to
            // the same file.
            FileWriter writer = new FileWriter(new File(folder, "crash-" + time + ".log"));
            writer.write(log);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.sendLogToServer(log);
        listener.exitApp();
    }

    public interface OnCrashListener {
        void sendLogToServer(String msg);

        void exitApp();
    }
}
