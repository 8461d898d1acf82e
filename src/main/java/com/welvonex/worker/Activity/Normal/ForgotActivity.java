/*
 * Asks the server to reset a forgotten password for a phone number. A click on the post button
 * checks the trimmed number and shows the progress tip, then starts DoNet. DoNet sends the number
 * as "phone" on a background thread, hides the tip and turns the reply into a message. Only the
 * success reply closes the screen; the return button just finishes it.
 */
package com.welvonex.worker.Activity.Normal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.util.HashMap;

public class ForgotActivity extends BaseActivity {

    TextView txtPhone;
    Button btnPost;
    LinearLayout btnReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        InitUI();
        InitEvent();
    }

    public void InitUI()
    {
        this.txtPhone = this.findViewById(R.id.txtPhone);
        this.btnPost = this.findViewById(R.id.btnPost);
        this.btnReturn = this.findViewById(R.id.btnreturn);
    }

    public void InitEvent()
    {
        // One listener serves both buttons and branches on the clicked view id, so a new button
        // needs both a case here and a setOnClickListener call below.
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
                        String phone = txtPhone.getText().toString().trim();
                        // Length is only checked as a minimum: a ten-digit number is refused here,
                        // while a longer string passes this test and rests on Common.isMobileNO
                        // alone.
                        if(phone.length() < 11 || !Common.isMobileNO(phone))
                        {
                            Message("手机号格式错误");
                            return;
                        }
                        // The tip shown here is hidden inside DoNet as soon as a reply arrives,
                        // whatever it is.
                        TipsShow();
                        DoNet();
                        break;
                }
            }
        };

        this.btnReturn.setOnClickListener(click);
        this.btnPost.setOnClickListener(click);
    }

    //忘记密码
    public void DoNet()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless the reply is one of the four known codes, so any other reply
                // reaches the default message.
                int status = -1;
                HashMap<String,String> paraments = new HashMap<>();
                paraments.put("phone",txtPhone.getText().toString().trim());
                String json = Getway.Do(false,"Forgot",paraments,null);
                TipsHide();
                // Each known reply maps to a status one higher than its code. For example, "1"
                // becomes 2, which shows the reset-success message and finishes the screen, while
                // "-1" becomes 0.
                switch(json)
                {
                    case"-1":status=0;break;
                    case"0":status=1;break;
                    case"1":status=2;break;
                    case"2":status=3;break;
                }
                switch(status)
                {
                    case 0:
                        Message("数据验证失败");
                        break;
                    case 1:
                        Message("用户不存在");
                        break;
                    case 2:
                        Message("密码重置成功，等待接收短信");
                        finish();
                        break;
                    case 3:
                        Message("发送失败,稍候再试");
                        break;
                    default:
                        Message("其它错误");
                        break;
                }
            }
        }).start();
    }
}
