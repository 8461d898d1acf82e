/*
 * Launch screen that chooses between a first-run guide and normal start-up. onStart compares the
 * version stored in the launcher file with the current app version. If they differ, it shows a
 * three-page image banner whose enter button appears only on the last page. If they match, it
 * shows the splash layout and opens login, or, when a logged-in worker exists, registers for push
 * and opens the root screen. Tapping the enter button stores the version and reruns onStart, so
 * the second branch runs at once.
 */
package com.welvonex.worker.Activity.Base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welvonex.worker.Activity.Normal.LoginActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.Plugs.Banner.Banner;
import com.welvonex.worker.R;

import java.util.HashMap;
import java.util.Set;

public class BootActivity extends BaseActivity {

    // view
    Banner spBanner;
    LinearLayout spUnion;
    LinearLayout spEnter;
    ImageView spEnterBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);

        // 初始化通信数据
        Common.InitCfg(getApplicationContext());

        // 绑定控件
        InitUI();

        // 注册事件
        InitEvent();
    }


    @Override
    public void InitUI() {
        spUnion = findViewById(R.id.spUnion);
        spEnter = findViewById(R.id.spEnter);
        spBanner = findViewById(R.id.spBanner);
        spEnterBottom = findViewById(R.id.spEnterBottom);
        spBanner.SetIndictorBarMarginButtom(R.dimen.Yzn_Banner_Indictor_Bar_MarginButtom);
    }

    @Override
    public void InitEvent() {
        spEnterBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the current version means later launches skip the guide until the app
                // version changes.
                Common.writeFile(Config.File_Lancher, Config.App_Verb);
                onStart();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        String lancherInfo = Common.readFile(Config.File_Lancher);

        // A stored value that is missing or comes from a previous version takes the guide branch.
        if (!lancherInfo.equals(Config.App_Verb)) {
            spBanner.SetPageChangeListener(new Banner.BannerPageChangeListener() {
                @Override
                public void OnPageChange(int positon) {
                    // Pages count from zero, so 2 is the third and last image.
                    if (positon == 2)
                        spEnter.setVisibility(View.VISIBLE);
                    else
                        spEnter.setVisibility(View.GONE);
                }
            });

            spBanner.SetImagesResID(new int[]{R.drawable.spansh_1, R.drawable.spansh_2, R.drawable.spansh_3});
            spUnion.setVisibility(View.GONE);
            spBanner.setVisibility(View.VISIBLE);
            spEnter.setVisibility(View.GONE);
        } else {
            spUnion.setVisibility(View.VISIBLE);
            spBanner.setVisibility(View.GONE);
            spEnter.setVisibility(View.GONE);
            if (Common.AuthorInfo() == null)
                PushActivity(LoginActivity.class);
            else {
                // Push registration happens only for a logged-in worker, because the alias is that
                // worker's user name.
                InitJPush();
                PushActivity(RootActivity.class);
            }
        }
    }

    private void InitJPush() {
        JPushInterface.setDebugMode(Config.IsDebug);
        JPushInterface.init(this);

        // The alias is set 3000 ms after init; the view's postDelayed serves only as a timer.
        spEnterBottom.postDelayed(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setAlias(BootActivity.this, Common.AuthorInfo().UserName, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // A result code of 0 means the alias was accepted, and only then is it
                        // sent to the server, on a new thread so the request does not run on the
                        // callback's thread.
                        if (code == 0) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap<String, String> parament = new HashMap<>();
                                    parament.put("JPushID", alias);
                                    Getway.Do(true, "UpdateWorkerJPushID", parament, null);
                                }
                            }).start();
                        }
                    }
                });
            }
        }, 3000L);
    }


}
