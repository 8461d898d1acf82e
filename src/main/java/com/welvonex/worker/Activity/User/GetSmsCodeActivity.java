/*
 * Sends an SMS verification code to the static Sms_Phone and, once the send succeeds, opens the
 * static ToAction screen. Callers must set both fields before starting this activity. The phone
 * field only displays the number, and the request always uses Sms_Phone, not the field's text.
 * DoNet maps the reply to a message on a worker thread.
 */
package com.welvonex.worker.Activity.User;

import android.content.Intent;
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

public class GetSmsCodeActivity extends BaseActivity {
    /**
     * 接收验证码的手机号
     */
    public static String Sms_Phone;

    /**
     * 发送成功后打开的界面
     */
    public static Class ToAction;

    LinearLayout btnReturn;
    Button btnPost;
    EditText txtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sms_code);
        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    public void InitUI() {
        btnReturn=findViewById(R.id.btnreturn);
        txtPhone=findViewById(R.id.txtPhone);
        btnPost=findViewById(R.id.btnPost);
    }

    @Override
    public void InitData() {
        // Display only, and formatted by Common.FormatPhone; edits to this field are never read
        // back.
        txtPhone.setText(Common.FormatPhone(Sms_Phone));
    }

    @Override
    public void InitEvent() {
        View.OnClickListener click=new View.OnClickListener(){
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btnreturn:
                        finish();
                        break;
                    case R.id.btnPost:
                        TipsShow();
                        DoNet();
                        break;
                }
            }
        };
        //添加事件监听对象
        btnReturn.setOnClickListener(click);
        btnPost.setOnClickListener(click);
    }

    void DoNet(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Two steps: the reply string becomes i, then i picks the message. "-1" gives 0,
                // "0" gives 1, "1" gives 2 and "2" gives 3, with anything else giving -1. For
                // example, "2" gives 3, which is treated as a successful send.
                int i=0;
                HashMap<String,String> paraments=new HashMap<String, String>();
                paraments.put("phone",Sms_Phone);
                String html= Getway.Do(false,"SmsCode",paraments,null);
                TipsHide();
                switch (html){
                    case "-1":i=0;break;
                    case "0":i=1;break;
                    case "1":i=2;break;
                    case "2":i=3;break;
                    default: i=-1;break;
                }
                switch (i) {
                    case 0:Message("数据验证失败");break;
                    case 1:Message("发送失败，手机号不正确!");break;
                    case 2:
                    case 3:
                        Message("发送成功，等待接收短信");
                        // ToAction is started and this screen finishes, so Back from the next
                        // screen skips the code request.
                        startActivity(new Intent(GetSmsCodeActivity.this,ToAction));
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
