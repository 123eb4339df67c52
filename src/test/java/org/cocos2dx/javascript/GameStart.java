/*
 * Runs one anti-addiction session against whatever server the JVM's HTTP proxy settings point at,
 * printing results instead of asserting them. It sets up the activity so the exit dialog has a
 * host, and reports real-name details only when the query says the account is unverified. It then
 * sends an online event and an offline event for the same session.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 启动游戏界面，再按游戏脚本的顺序调用防沉迷接口：
 * mvn test -Dtest=GameStart -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final int AI = 1;

    @Test
    public void start() throws InterruptedException {
        Robolectric.buildActivity(WebViewActivity.class).setup();
        boolean shiming = NPPAUtils.shiMingQuery(AI);
        System.out.println("shiMingQuery: " + shiming);
        if (!shiming) {
            NPPAUtils.ReportShiming(AI, "张三", "110101199003071234");
            AlertDialog dialog = awaitDialog();
            System.out.println("dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
        }
        System.out.println("subLoginOut shangxian: "
                + NPPAUtils.subLoginOut(AI, "session-1", NPPAUtils.shangxian, null));
        System.out.println("subLoginOut xiaxian: "
                + NPPAUtils.subLoginOut(AI, "session-1", NPPAUtils.xiaxian, null));
    }

    // 运行主线程的消息，直到出现对话框，最多等待 HttpUtils 的连接加读取超时（10 秒）
    static AlertDialog awaitDialog() throws InterruptedException {
        // 200 rounds of at least 50 ms give the 10 s. Each round runs pending main-looper
        // messages, where runOnUiThread queues the dialog when called off the main thread, and
        // stops early once a dialog exists.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Null when no dialog appeared in time.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
