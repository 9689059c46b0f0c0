/*
 * Turns an uncaught exception into an automatic restart. The handler logs the error, shows a short
 * toast, schedules MainActivity to launch again one second later and kills the process. The
 * constructor keeps whatever default handler existed at that moment. That handler is used only
 * when handleException declines, which happens just for a null throwable.
 */
package com.solrinex.wk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.solrinex.wk.app.MyApplication;
import com.solrinex.wk.main.MainActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    public static final String TAG = "CatchExcep";
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler  mDefaultHandler;
    //程序的Application对象
    MyApplication application;
    public CrashHandler(MyApplication application) {
        this.application = application;
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    }



    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The saved handler runs only for a null throwable when one was saved. Every other case,
        // including a null throwable with no saved handler, takes the restart path.
        if (!handleException(ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        }else{
            try {
                // Gives the toast thread about a second to show its message before the process is
                // killed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            Intent intent = new Intent(application.getApplicationContext(), MainActivity.class);
            PendingIntent   restartIntent = PendingIntent.getActivity(
                    application.getApplicationContext(), 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager)application.getSystemService(Context.ALARM_SERVICE);
            // The alarm is held by the system rather than this process, so it still fires after
            // killProcess and starts MainActivity in a new process.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent); // 1秒钟后重启应用

            application.finishActivity();
            //结束进程，闹钟在新进程里重启应用
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 自定义错误处理.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        Log.e(TAG, "error : ", ex);
        //使用Toast提示即将重启
        new Thread() {
            @Override
            public void run() {
                // The toast is shown on a fresh thread with its own Looper, because Toast needs a
                // Looper on the calling thread. Looper.loop then keeps that thread running until
                // the process is killed.
                Looper.prepare();
                Toast.makeText(application.getApplicationContext(), "手机内存不足,即将重启.", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();


        return true;
    }
}
