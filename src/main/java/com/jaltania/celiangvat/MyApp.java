/*
 * Sets up app-wide state when the process starts. It installs a crash handler whose exit hook
 * closes the app, and keeps a static list of live activities through lifecycle callbacks. exit()
 * finishes every listed activity and then ends the process.
 */
package com.jaltania.celiangvat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.LinkedList;

public class MyApp extends Application {
    /**
     * Static and shared by all callers: an activity is added when created and removed when
     * destroyed, so the list holds those created and not yet destroyed.
     */
    private static LinkedList<Activity> activityLinkedList = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash logs go under the chosen files folder plus "/crash/", for example
        // ".../files/crash/".
        CrashHandler.getInstance().init(this, filesDir(this).toString() + "/crash/", new CrashHandler.OnCrashListener() {
            @Override
            public void sendLogToServer(String msg) {
            }

            @Override
            public void exitApp() {
                //可结束所有Activity并退出App
                exit();
            }
        });

        // 监听所活动的Activity
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityLinkedList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityLinkedList.remove(activity);
            }
        });
    }


    /**
     * The app's external files folder; getExternalFilesDir(null) is null while shared storage is
     * unavailable, and the app's own files folder takes its place then.
     */
    public static File filesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static void showList() {
    }


    public static void exitAppList() {
        // finish() only requests closing; removal happens later in onActivityDestroyed, so the
        // list is not changed during this loop.
        for (Activity item : activityLinkedList) {
            item.finish();
        }
    }

    public static void exit() {
        exitAppList();
        System.exit(0);
    }
}
