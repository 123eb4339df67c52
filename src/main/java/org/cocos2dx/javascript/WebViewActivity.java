/*
 * Keeps the most recently created activity in a static field so code with no activity reference
 * can post a modal dialog to it from any thread. The dialog's positive button finishes that
 * activity, and the negative button only closes the dialog.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * WebViewActivity
 * 游戏的启动界面
 */
public class WebViewActivity extends Activity {
    /**
     * Set in onCreate and never cleared in this class, so it names the last activity created, even
     * after that activity has finished.
     */
    private static WebViewActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    // 实名上报后询问是否退出游戏，可在任意线程调用
    public static void showExitGameDialog() {
        // Copied to a final local so the Runnable and the click listener, which run later, act on
        // the same activity. The method expects onCreate to have run at least once, or this is
        // null.
        final WebViewActivity activity = instance;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("实名认证信息已提交，是否退出游戏？")
                        .setCancelable(false)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }
}
