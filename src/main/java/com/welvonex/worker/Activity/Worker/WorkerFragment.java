/*
 * Shows the worker study page in a WebView and opens a WorkerDetailActivity when a YZN link is
 * tapped. onViewCreated calls InitUI before LoadHTML, so the WebView and its link handler exist
 * before any content arrives. LoadHTML shows a spinner through TipsShow and downloads the page on
 * a background thread. It then posts the result through handler, which loads the page, makes the
 * WebView visible and dismisses the spinner. The spinner is created once in tipsObject and reused
 * by later calls.
 */
package com.welvonex.worker.Activity.Worker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.net.URLDecoder;

public class WorkerFragment extends Fragment {

    WebView webWorker;
    /**
     * Bound to the looper of the thread that constructs the fragment; runnables posted from the
     * worker threads run there.
     */
    Handler handler = new Handler();

    public WorkerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_worker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitUI();
        LoadHTML();
    }


    public void InitUI(){
        webWorker = getView().findViewById(R.id.webWorker);
        webWorker.getSettings().setJavaScriptEnabled(true);

        webWorker.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating. Only YZN links are kept back;
                // every other URL loads normally.
                boolean override = true;
                try {
                    url = URLDecoder.decode(url, Config.App_Charset_Name);
                }
                catch (Exception e){}

                String schmeTarget = url.substring(0, 3);
                if (schmeTarget.toUpperCase().equals("YZN")) {
                    String detailinfo = url.substring(6);
                    String[] ss = detailinfo.split(":");
                    // A title or id that itself contains a colon gives more than two parts, and
                    // then nothing is opened.
                    if (ss.length == 2) {
                        // These static fields must be set before startActivity, because the detail
                        // activity reads them in its InitData.
                        WorkerDetailActivity.detailURl = String.format("%s/%s", Config.getWorker_Study_Detail, ss[1]);
                        WorkerDetailActivity.title = ss[0];
                        startActivity(new Intent(getActivity(), WorkerDetailActivity.class));
                    }
                }
                else
                    override = false;

                return override;
            }
        });
    }

    public void LoadHTML()
    {
        // The context passed here is used only when the spinner is first built; later calls reuse
        // the stored spinner.
        TipsShow("数据加载中...",getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String remoteHTML = Getway.GetRemoteHTML(Config.Worker_Study_Url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webWorker.getSettings().setDefaultTextEncodingName("UTF-8");
                        webWorker.loadData(remoteHTML,  "text/html; charset=utf-8", null);

                        // Reverses the GONE that TipsShow set while loading.
                        webWorker.setVisibility(View.VISIBLE);
                        tipsObject.dismiss();
                    }
                });
            }
        }).start();
    }

    private KProgressHUD tipsObject;
    /**
     * Builds the spinner on first use, then updates its label on every call. Hiding the WebView
     * and showing the spinner are posted to handler, so both run on its thread even when this
     * method is called from elsewhere.
     */
    public void TipsShow(String message,Context inActivity){
        if (tipsObject==null)
            tipsObject=KProgressHUD.create(inActivity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f)
                    .setCancellable(false);
        tipsObject.setLabel(message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webWorker!=null) {
                    webWorker.setVisibility(View.GONE);
                }
                tipsObject.show();
            }
        });
    }
}
