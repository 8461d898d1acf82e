/*
 * Base screen that other screens extend: onCreate prepares shared configuration and builds a
 * spinning progress overlay, and the helpers show or hide that overlay, show a styled short toast,
 * or open another screen. TipsShow, TipsHide and Message post their work through ui_handler, so
 * worker threads can call them directly. InitUI, InitEvent and InitData are empty hooks;
 * subclasses override them and call them from their own onCreate.
 */
package com.welvonex.worker.Activity.Base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Progress overlay reused by every TipsShow; it dims the screen by 0.5 and the user cannot
     * cancel it, so it stays until TipsHide dismisses it.
     */
    private KProgressHUD tipsObject;

    /**
     * An activity is constructed on the main thread, so this Handler binds to the main looper and
     * posted runnables run there.
     */
    protected Handler ui_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any screen may be the first one the system recreates after killing the process.
        Common.InitCfg(getApplicationContext());

        tipsObject = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setCancellable(false);
    }

    /**
     * 跳转页面
     *
     * @param cls 目标页面类
     */
    public void PushActivity(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        startActivity(intent);
    }

    public void InitUI() {

    }

    public void InitEvent() {

    }

    public void InitData() {

    }

    public void TipsShow() {
        TipsShow(Config.Net_Process);
    }

    public void TipsShow(final String message) {
        ui_handler.post(new Runnable() {
            @Override
            public void run() {
                tipsObject.setLabel(message);
                tipsObject.show();
            }
        });
    }

    public void Message(final String message) {
        ui_handler.post(new Runnable() {
            @Override
            public void run() {
                Toast tost = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                // getView can return null, and then the toast shows without the custom background
                // and padding.
                View mView = tost.getView();
                if (mView != null) {
                    mView.setBackgroundResource(R.drawable.yzn_buttom);
                    mView.setPadding(24, 12, 24, 12);
                    tost.setView(mView);
                }
                tost.show();
            }
        });
    }

    public void TipsHide() {
        if (tipsObject != null) {
            ui_handler.post(new Runnable() {
                @Override
                public void run() {
                    tipsObject.dismiss();
                }
            });
        }
    }
}
