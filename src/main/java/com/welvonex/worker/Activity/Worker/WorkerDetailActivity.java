/*
 * Shows one page of remote HTML under a title. The page address and the title come from the static
 * fields detailURl and title, which must be set before the activity starts. onCreate runs InitUI,
 * InitData and InitEvent in that order, so the views exist before any data is bound to them.
 * InitData fetches the HTML on a background thread and posts it through ui_handler, which loads it
 * into the WebView and hides the loading tip. The return button finishes the activity.
 */
package com.welvonex.worker.Activity.Worker;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

public class WorkerDetailActivity extends BaseActivity  {

    public LinearLayout btnReturn;
    public TextView lblTitle;
    WebView workDetail;

    /**
     * Static, so a single value is shared by every instance for the life of the process;
     * WorkerFragment writes it, and title, just before starting this activity.
     */
    public static String detailURl;
    public static String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_detail);

        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    public void InitUI() {
        btnReturn=findViewById(R.id.btnreturn);
        lblTitle = findViewById(R.id.lblTitle);
        workDetail = findViewById(R.id.webWorker);

        // 支持JavaScript   
        workDetail.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void InitData(){
        lblTitle.setText(title);

        TipsShow("数据加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call stays off the main thread; its result goes back through
                // ui_handler because the WebView may only be touched on the UI thread.
                final String remoteHTML = Getway.GetRemoteHTML(detailURl);
                ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        workDetail.getSettings().setDefaultTextEncodingName("UTF-8");
                        workDetail.loadData(remoteHTML,  "text/html; charset=utf-8", null);
                        TipsHide();
                    }
                });
            }
        }).start();
    }

    @Override
    public void InitEvent(){
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
