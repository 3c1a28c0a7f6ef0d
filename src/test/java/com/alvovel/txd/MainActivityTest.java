package com.alvovel.txd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.alvovel.txd.Tools.SDKJS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheGamePageWithTheBridge() {
        Launched app = new Launched();
        assertEquals(R.id.by_myWeb, app.activity.mWebView.getId());
        assertTrue(app.js() instanceof SDKJS);
        assertTrue(app.lastUrl().startsWith("https://portal.game-host.example/txd/Preloading/jh/index.html?"));
        assertTrue(app.lastUrl().contains("game_channel_id=111873"));
    }

    @Test
    public void unreachableGameHostShowsTheRetryDialogAgainOnRetry() {
        new Launched();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接失败", shadowOf(dialog).getTitle().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("重试", retry.getText().toString());
        ShadowAlertDialog.reset();
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(again);
        assertEquals("网络连接失败", shadowOf(again).getTitle().toString());
    }
}
