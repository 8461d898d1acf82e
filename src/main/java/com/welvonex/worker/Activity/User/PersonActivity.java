/*
 * Shows the worker's stored profile for editing and posts the changes to the server. onCreate
 * binds the views, fills them from Common.AuthorInfo in InitData and then wires the clicks;
 * InitData depends on this order because it writes into the bound views. On post, DoNet reads the
 * name and address, joins the checked service boxes into one string, validates all three and calls
 * the gateway on a background thread. A successful reply refreshes the cached worker through
 * Common.RefAuthor, and the screen closes only once that refresh calls back.
 */
package com.welvonex.worker.Activity.User;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Entity.Worker;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.util.HashMap;

public class PersonActivity extends BaseActivity {

    LinearLayout btnreturn;
    EditText txtName;
    EditText txtAddress;
    EditText txtMoney;
    CheckBox chkinstall,chksend,chkrepaire;
    Button btnPost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        InitUI();
        InitData();
        InitEvent();

    }

    public void InitUI() {
        btnreturn = findViewById(R.id.btnreturn);
        txtName = findViewById(R.id.txtName);
        txtAddress = findViewById(R.id.txtAddress);
        txtMoney = findViewById(R.id.txtMoneyType);

        chkinstall = findViewById(R.id.chkInstall);
        chksend = findViewById(R.id.chksend);
        chkrepaire = findViewById(R.id.chkrepaire);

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
                        DoNet();
                        break;
                    default:
                        break;
                }
            }
        };

        btnreturn.setOnClickListener(click);
        btnPost.setOnClickListener(click);
    }


    public void InitData() {
        Worker w = Common.AuthorInfo();
        txtName.setText(w.RealName);
        txtAddress.setText(w.Address);
        txtMoney.setText(w.MoneyType);

        // Each box is set by a plain substring test on ServicesType. A stored value of "安装,维修,"
        // checks install and repair and clears send. ServicesType must not be null here, or
        // indexOf throws.
        if(w.ServicesType.indexOf("配送")>-1) {
            chksend.setChecked(true);
        } else {
            chksend.setChecked(false);
        }


        if(w.ServicesType.indexOf("安装")>-1) {
            chkinstall.setChecked(true);
        } else {
            chkinstall.setChecked(false);
        }


        if(w.ServicesType.indexOf("维修")>-1) {
            chkrepaire.setChecked(true);
        } else {
            chkrepaire.setChecked(false);
        }
    }


    /**
     * Reset at the start of each DoNet and rebuilt from the boxes, so it never keeps choices from
     * an earlier press.
     */
    String servicesType="";
    void DoNet() {
        final String realname = txtName.getText().toString().trim();
        final String address = txtAddress.getText().toString().trim();

        servicesType = "";
        // Entries are appended in a fixed order (install, send, repair), each followed by a comma.
        // With install and repair checked the value is "安装,维修,". With no box checked it stays
        // empty and the post is refused below.
        if(chkinstall.isChecked()) {
            servicesType += "安装,";
        }
        if(chksend.isChecked()) {
            servicesType += "配送,";
        }
        if(chkrepaire.isChecked()) {
            servicesType += "维修,";
        }

        if(realname.length()==0) {
            Message("请输入姓名");
        } else if(address.length()==0) {
            Message("请输入联系地址");
        } else if(servicesType.length()==0){
            Message("请选择服务类型");
        } else {
            final String stype = servicesType;
            TipsShow();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> paraments = new HashMap<>();
                    paraments.put("name",realname);
                    // Captured like name and address, so a later press that rebuilds the field
                    // does not change what this request sends.
                    paraments.put("stype",stype);
                    paraments.put("address",address);
                    String Result = Getway.Do(true, "updateinfo", paraments, null);
                    TipsHide();
                    // Only "0" and "-1" are treated as failures; any other reply, including an
                    // unexpected one, is taken as success. Result must be non-null, since equals
                    // is called on it.
                    if(Result.equals("0")) {
                        Message("更新失败");
                    } else if(Result.equals("-1")) {
                        Message("数据错误");
                    } else {
                        Message("更新个人资料成功!");
                        // finish runs from the refresh callback, so the screen stays open until
                        // the cached worker has been reloaded with the new details.
                        Common.RefAuthor(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
            }).start();
        }
    }

}
