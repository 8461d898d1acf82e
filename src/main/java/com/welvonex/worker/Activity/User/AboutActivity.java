/*
 * The About screen, where five views share one click listener that branches on the view id. The
 * choices are going back, calling the emergency number after a confirm dialog, opening the
 * feedback screen, a fixed up-to-date message, and opening the website in a browser. onCreate
 * calls InitUI before InitEvent because the listeners are attached to the fields InitUI looks up.
 */
package com.welvonex.worker.Activity.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.R;

public class AboutActivity extends BaseActivity {
    LinearLayout btnreturn;
    TextView menuSos;
    TextView menuFeed;
    TextView menuUpdate;
    TextView menuWeb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        InitUI();
        InitEvent();
    }

    @Override
    public void InitUI() {
        btnreturn=findViewById(R.id.btnreturn);
        menuSos=findViewById(R.id.menuSos);
        menuFeed=findViewById(R.id.menuFeedback);
        menuUpdate=findViewById(R.id.menuUpdate);
        menuWeb=findViewById(R.id.menuWeb);
    }

    @Override
    public void InitEvent() {
        // One listener serves every menu view; v.getId() picks the branch, so a new menu item
        // needs both a case here and a setOnClickListener call below.
        View.OnClickListener click=new View.OnClickListener(){
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btnreturn:
                        finish();
                        break;
                    case R.id.menuSos:
                        // The dialog shows the number passed through Common.FormatPhone but dials
                        // the raw Config.SosPhone. The negative button places the call, and the
                        // positive button has a null listener, so it only closes the dialog.
                        new AlertDialog
                            .Builder(AboutActivity.this)
                            .setTitle("操作提示")
                            .setMessage(String.format("拨打电话 : %s?", Common.FormatPhone(Config.SosPhone)))
                            .setNegativeButton("确定拨打", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // ACTION_CALL dials straight away; if the call permission is
                                // missing the user is told so.
                                Intent phoneIntent = new Intent(
                                        "android.intent.action.CALL", Uri.parse("tel:"+Config.SosPhone));
                                AboutActivity.this.startActivity(phoneIntent);
                            }catch (Exception ex){
                                Message("请设置大牛师傅拨打电话权限!");
                            }
                        }
                    }).setPositiveButton("取消", null).create().show();
                        break;
                    case R.id.menuFeedback:
                        // Opens FeedbackActivity through BaseActivity's PushActivity.
                        PushActivity(FeedbackActivity.class);
                        break;
                    case R.id.menuUpdate:
                        // No request is made; this branch always shows the same message.
                        Message("您已是最新版本!");
                        break;
                    case R.id.menuWeb:
                        // ACTION_VIEW on the Config.Yzn_WWW URI lets whichever browser handles it
                        // open the site.
                        Uri uri = Uri.parse(Config.Yzn_WWW);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                        break;
                }
            }
        };
        btnreturn.setOnClickListener(click);
        menuSos.setOnClickListener(click);
        menuFeed.setOnClickListener(click);
        menuUpdate.setOnClickListener(click);
        menuWeb.setOnClickListener(click);
    }
}
