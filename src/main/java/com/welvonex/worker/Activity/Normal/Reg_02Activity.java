/*
 * Second registration step: takes a name, password and SMS code for the phone number left in the
 * static Phone field by the first step. InitData shows that number formatted. The post button
 * checks that all three inputs are non-empty before DoNet sends them with the number on a
 * background thread. The submitFormed flag blocks a second request while one is running. Only the
 * success reply closes the screen; the other codes say which input was rejected.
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

public class Reg_02Activity extends BaseActivity {

    /**
     * Set by Reg_01Activity before this screen is pushed. It must hold the number before onCreate
     * runs, since InitData formats it and DoNet sends it.
     */
    public static String Phone;

    LinearLayout btnReturn;
    Button btnPost;
    EditText txtPhone;
    EditText txtName;
    EditText txtPwd;
    EditText txtCode;

    /**
     * True from the moment a request starts until its reply comes back; clicks in between pass
     * validation but send nothing.
     */
    boolean submitFormed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_02);
        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    public void InitUI()
    {
        this.btnReturn = findViewById(R.id.btnreturn);
        this.btnPost = findViewById(R.id.btnPost);
        this.txtPhone = findViewById(R.id.txtPhone);
        this.txtName = findViewById(R.id.txtName);
        this.txtPwd = findViewById(R.id.txtPassword);
        this.txtCode = findViewById(R.id.txtCode);
    }

    @Override
    public void InitData()
    {
        // The field only displays the number; DoNet sends Phone itself, not this text.
        txtPhone.setText(Common.FormatPhone(Phone));
    }

    @Override
    public void InitEvent() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.btnreturn:
                        finish();
                        break;
                    case R.id.btnPost://提交
                        // Checks run in the order name, password, code, and the first empty one
                        // stops the click with its own message.
                        if(txtName.getText().toString().trim().length()==0)
                        {
                            Message("请输入姓名");
                            return;
                        }
                        if(txtPwd.getText().toString().trim().length()==0)
                        {
                            Message("请输入登录密码");
                            return;
                        }
                        if(txtCode.getText().toString().trim().length()==0)
                        {
                            Message("请输入验证码");
                            return;
                        }
                       // Set on the UI thread before the request thread starts, so a quick second
                       // tap already sees it true.
                       if(!submitFormed) {
                           submitFormed =true;
                           TipsShow();
                           DoNet();
                       }
                        break;
                }
            }
        };

        this.btnReturn.setOnClickListener(click);
        this.btnPost.setOnClickListener(click);
    }

    public void DoNet()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                HashMap<String,String> paraments = new HashMap<>();
                paraments.put("phone",Phone);
                paraments.put("name",txtName.getText().toString().trim());
                paraments.put("password",txtPwd.getText().toString().trim());
                paraments.put("sms",txtCode.getText().toString().trim());
                String json = Getway.Do(true,"Reg",paraments,null);
                TipsHide();
                // Reset as soon as any reply arrives, success or not, so the user can correct an
                // input and submit again.
                submitFormed = false;
                // Known replies map to their code plus one: "0" becomes 1 (wrong code) and "3"
                // becomes 4 (success, screen closes). Anything else keeps -1.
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
                        Message("验证码错误");
                        break;
                    case 2:
                        Message("密码不能为空");
                        break;
                    case 3:
                        Message("姓名不能为空");
                        break;
                    case 4:
                        Message("注册成功,请登录");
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
