/*
 * Lets the user set a new login password by sending it together with an SMS verification code.
 * onCreate inflates the layout, binds the views in InitUI and then wires the clicks in InitEvent.
 * That order matters because the listeners are attached to the fields InitUI sets. A post that
 * passes the local checks shows the busy tip and hands off to DoNet, whose background thread calls
 * the gateway and turns its reply into a message.
 */
package com.welvonex.worker.Activity.User;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.util.HashMap;

public class PasswordActivity extends BaseActivity {

    LinearLayout btnReturn;
    EditText txtPwd;
    EditText txtSms;
    Button btnPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        InitUI();
        InitEvent();
    }

    public void InitUI() {
        btnReturn =findViewById(R.id.btnreturn);
        txtPwd = findViewById(R.id.txtPassword);
        txtSms = findViewById(R.id.txtCode);
        btnPost = findViewById(R.id.btnPost);
    }


    public void InitEvent() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnreturn:
                        finish();
                        break;
                    case R.id.btnPost:
                        // Both fields are trimmed first, so input of only spaces counts as empty.
                        // The password is checked before the code, so only the first missing field
                        // is reported.
                        if(txtPwd.getText().toString().trim().length()==0) {
                            Message("请输入登录密码");
                        } else if(txtSms.getText().toString().trim().length()==0) {
                            Message("请输入验证码");
                        } else {
                            // The tip is shown here on the click and hidden inside DoNet's thread
                            // once the gateway returns, before any reply is handled.
                            TipsShow();
                            DoNet();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        btnPost.setOnClickListener(click);
        btnReturn.setOnClickListener(click);
    }


    void DoNet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paraments = new HashMap<>();
                paraments.put("sms",txtSms.getText().toString().trim());
                paraments.put("password",txtPwd.getText().toString().trim());
                // Getway.Do waits for the server's reply, which is why it runs on a new thread
                // rather than in the click handler. result must not be null, because a switch on a
                // null String throws NullPointerException.
                String result = Getway.Do(true,"Password",paraments,null);
                TipsHide();
                switch(result) {
                    case "0":
                        Message("验证码不正确");
                        break;
                    case "1":
                        Message("密码不能为空");
                        break;
                    // Only reply "2" counts as success and closes the screen. Every other reply
                    // leaves it open so the user can try again.
                    case "2":
                        Message("密码修改成功，重新登陆即生效");
                        finish();
                        break;
                    case "-1":
                        Message("数据验证失败");
                        break;
                    default:
                        Message("其它错误");
                        break;
                }
            }
        }).start();
    }


}
