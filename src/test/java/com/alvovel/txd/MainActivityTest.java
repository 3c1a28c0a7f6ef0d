/*
 * Runs MainActivity under Robolectric. It checks the page loaded at startup, the retry dialog
 * shown when the game host cannot be reached, and the exit dialog on the back key. It also checks
 * that lifecycle calls are passed on to YSDKApi, as seen in the log lines under that tag.
 */
package com.alvovel.txd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.alvovel.txd.Tools.SDKJS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheGamePageWithTheBridge() {
        Launched app = new Launched();
        assertEquals(R.id.by_myWeb, app.activity.mWebView.getId());
        assertTrue(app.js() instanceof SDKJS);
        // lastUrl idles the main looper first, so a load posted during startup is counted. The
        // query must carry the channel id.
        assertTrue(app.lastUrl().startsWith("https://portal.game-host.example/txd/Preloading/jh/index.html?"));
        assertTrue(app.lastUrl().contains("game_channel_id=111873"));
    }

    @Test
    public void unreachableGameHostShowsTheRetryDialogAgainOnRetry() {
        // Only create runs, and the check right after shows that the reachability check does not
        // block it.
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull("onCreate does not wait for the ping", ShadowAlertDialog.getLatestAlertDialog());
        // networkDialog polls up to 200 times with 50 ms sleeps, about 10 s, for the dialog from
        // the background ping.
        AlertDialog dialog = Launched.networkDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接失败", shadowOf(dialog).getTitle().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("重试", retry.getText().toString());
        // The reset clears the dialog on record, so the next poll can only return a dialog shown
        // after the retry click.
        ShadowAlertDialog.reset();
        retry.performClick();
        AlertDialog again = Launched.networkDialog();
        assertNotNull(again);
        assertEquals("网络连接失败", shadowOf(again).getTitle().toString());
    }

    @Test
    public void backKeyShowsTheGamesExitDialog() {
        Launched app = new Launched();
        // true means the activity consumed the back key.
        assertTrue(app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Clicking the positive button, not the exit one, dismisses the dialog; idling the main
        // looper lets the posted dismissal run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void lifecycleReachesYsdk() {
        // setup() runs create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for the network dialog lets startup work finish before the logs are cleared, so
        // only the calls below are counted.
        Launched.networkDialog();
        ShadowLog.clear();
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent("wakeup"));
        controller.get().onActivityResult(7, 8, null);
        controller.pause().stop().destroy();
        List<String> logs = ShadowLog.getLogsForTag("YSDKApi").stream().map(item -> item.msg).collect(Collectors.toList());
        // The expected first four entries have no onStart, so the start step is not expected to
        // log under this tag.
        assertEquals(List.of("onPause", "onStop", "onRestart", "onResume"), logs.subList(0, 4));
        // The fifth entry begins with the intent's toString, so only its prefix is compared.
        assertTrue(logs.get(4).startsWith("handleIntent Intent { act=wakeup"));
        // The last four are compared from the end, so any lines logged in between do not matter.
        assertEquals(List.of("onActivityResult requestCode=7 resultCode=8", "onPause", "onStop", "onDestroy"), logs.subList(logs.size() - 4, logs.size()));
    }
}
