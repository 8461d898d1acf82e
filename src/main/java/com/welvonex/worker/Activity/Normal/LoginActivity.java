/*
 * Logs a worker in with a phone number and password and links to password recovery and
 * registration. The click listener checks the number and that a password was entered before DoNet
 * posts both on a background thread. A success reply is saved to Config.File_Worker and closes the
 * screen; error codes only show a message. The back key is swallowed, so it cannot close this
 * screen.
 */
package com.welvonex.worker.Activity.Normal;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    Button btnLogin;
    EditText txtPhone;
    EditText txtPassword;
    TextView btnReg;
    ImageView picPassword;
    /**
     * Starts true, meaning hidden; each click on picSHPassword changes the input type first and
     * then flips this flag.
     */
    boolean hidePassword = true;   //隐藏密码  true隐藏

    TextView btnForgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        InitUI();
        InitEvent();
    }

    public void InitUI()
    {
        this.btnLogin = findViewById(R.id.btnLogin);
        this.txtPhone = findViewById(R.id.txtPhone);
        this.txtPassword = findViewById(R.id.txtPassword);
        this.btnReg = findViewById(R.id.btnReg);
        this.btnForgot = findViewById(R.id.btnForgot);
        this.picPassword = findViewById(R.id.picSHPassword);
    }

    public void InitEvent()
    {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId())
                {
                    case R.id.picSHPassword:
                        // The flag is read before it flips: while it is true (hidden) the field is
                        // set to visible input, and the next click hides it again.
                        if(!hidePassword)txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|EditorInfo.TYPE_CLASS_TEXT);
                        else
                            txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|EditorInfo.TYPE_CLASS_TEXT);
                        hidePassword = !hidePassword;
                        break;
                    case R.id.btnLogin:  //登录
                        // Unlike the recovery and first registration screens, the trimmed number
                        // must be exactly 11 characters here, not merely at least 11.
                        if(txtPhone.getText().toString().trim().length() != 11 || !Common.isMobileNO(txtPhone.getText().toString().trim()))
                        {
                            Message("手机号错误");
                            return;
                        }
                        if(txtPassword.getText().toString().trim().length() == 0)
                        {
                            Message("请输入密码");
                            return;
                        }

                        DoNet();
                        break;
                    case R.id.btnForgot:
                        PushActivity(ForgotActivity.class);
                        break;
                    case R.id.btnReg:
                        PushActivity(Reg_01Activity.class);
                        break;
                }
            }
        };

        //密码隐藏显示
        this.picPassword.setOnClickListener(click);

        //忘记密码
        this.btnForgot.setOnClickListener(click);

        //跳转注册
        this.btnReg.setOnClickListener(click);

        //登录
        this.btnLogin.setOnClickListener(click);
    }

    /**
     * Returning true consumes the back key, so pressing it never closes the login screen; all
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void DoNet()
    {
        // Parameters are built on the UI thread before the thread starts, so edits made while the
        // request runs do not change what is sent.
        final HashMap<String,String> paraments = new HashMap<>();
        paraments.put("phone",txtPhone.getText().toString().trim());
        paraments.put("password",txtPassword.getText().toString().trim());
        TipsShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = Getway.Do(false,"Login",paraments,null);
                TipsHide();
                // "-1" means validation failed, and "0" and "1" both mean a wrong phone or
                // password. Any other reply is taken as the worker's data.
                if(json.equals("-1")) {
                    Message("数据验证失败");
                }
                else if(json.equals("0") || json.equals("1"))  {
                    Message("手机号或密码错误");
                }else {
                    try {
                        // The whole reply is written as it came. If writing throws, the error is
                        // only logged and the screen stays open with no message.
                        Common.writeFile(Config.File_Worker, json);
                        finish();
                    }catch(Exception e){
                        Common.Log("save data",e.getMessage());
                    }
                }
            }
        }).start();
    }
}
