/*
 * First registration step: sends the entered phone number to the server to request an SMS code.
 * The click handler validates the number and shows the tip. DoNet then posts it on a background
 * thread, hides the tip and maps the reply to a status. Replies "1" and "2" hand the number to
 * Reg_02Activity through its static Phone field and open that screen. Reply "3" ends registration
 * here, and any other reply only shows a message.
 */
package com.welvonex.worker.Activity.Normal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.util.HashMap;

public class Reg_01Activity extends BaseActivity {

    EditText txtphone;
    LinearLayout btnreturn;
    Button  btnpost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_01);
        InitUI();
        InitData();
        InitEvent();
    }

    public void InitUI()
    {
        btnreturn = findViewById(R.id.btnreturn);
        btnpost = findViewById(R.id.btnPost);
        txtphone = findViewById(R.id.txtPhone);
    }


    public void InitEvent()
    {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId())
                {
                    case R.id.btnreturn:
                        finish();
                        break;
                    case R.id.btnPost:
                      //发送短信
                        String phone = txtphone.getText().toString().trim();
                        // Only a minimum length of 11 is checked; longer input is judged by
                        // Common.isMobileNO alone.
                        if(phone.length() < 11 || !Common.isMobileNO(phone))
                        {
                            Message("手机号格式错误");
                            return;
                        }
                        TipsShow();
                        DoNet();
                        break;
                }
            }
        };

        this.btnreturn.setOnClickListener(click);
        this.btnpost.setOnClickListener(click);
    }

    public void DoNet()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                HashMap<String,String> paraments = new HashMap<>();
                // Trimmed like the value checked above and the one stored for step two below.
                paraments.put("phone",txtphone.getText().toString().trim());
                String json = Getway.Do(false,"RegSmsCode",paraments,null);
                TipsHide();
                // Each known reply maps to its code plus one, e.g. "2" becomes status 3; anything
                // else keeps -1 and falls to the default message.
                switch(json)
                {
                    case"-1":status=0;break;
                    case"0":status=1;break;
                    case"1":status=2;break;
                    case"2":status=3;break;
                    case"3":status=4;break;
                }
                switch(status)
                {
                    case 0:
                        Message("数据验证失败");
                        break;
                    case 1:
                        Message("发送失败，手机号不正确!");
                        break;
                    case 2:
                    // Both codes go on to step two. Phone must be set before PushActivity, because
                    // Reg_02Activity reads it in InitData during its onCreate to fill its phone
                    // field.
                    case 3:
                        Message("短信已发送，请查看短信");
                        Reg_02Activity.Phone = txtphone.getText().toString().trim();
                        PushActivity(Reg_02Activity.class);
                        finish();
                        break;
                    // Here the reply itself completes registration, and the message says the
                    // password comes by SMS, so no second step is opened.
                    case 4:
                        Message("恭喜,注册成功,密码将以短信方式发送!");
                        finish();
                        break;
                    default:
                        Message("其它错误");
                        break;
                }
            }
        }).start();
    }
}
