/*
 * Binds a bank card to the worker's account. InitUI finds the widgets and loads the cached worker
 * from Common.AuthorInfo. InitData fills in the name, card and address from that worker and
 * fetches the bank types on a background thread, then builds the spinner on the UI thread with the
 * worker's current bank selected. InitEvent checks the form, and DoNet posts it with the SMS code
 * to BankInfo; on success it refreshes the cached worker and finishes. author must be set in
 * InitUI before InitData reads it, which is why onCreate calls them in that order.
 */
package com.welvonex.worker.Activity.User;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Entity.Worker;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindBankActivity extends BaseActivity {
    LinearLayout btnReturn;
    Button btnPost;
    Spinner spType;
    EditText txtCard,txtName,txtAddress,txtSms;
    /**
     * Filled by the fetch thread and then handed to the spinner adapter on the UI thread.
     */
    ArrayList<String> banklist =new ArrayList<>();//银行类型列表
    /**
     * Position of author.BankType in banklist; it stays 0 when no name matches, so the first bank
     * is selected.
     */
    Integer defaultBankIndex=0;
    Worker author;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank);
        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    public void InitUI() {
        btnPost=findViewById(R.id.btnPost);
        btnReturn=findViewById(R.id.btnreturn);
        spType=findViewById(R.id.sptype);
        txtCard=findViewById(R.id.txtCard);
        txtName=findViewById(R.id.txtName);
        txtAddress=findViewById(R.id.txtAddress);
        txtSms=findViewById(R.id.txtSms);
        //初始化信息
        author = Common.AuthorInfo();
    }

    @Override
    public void InitData() {
        // The loading tip is shown before the request, and the worker thread hides it once the
        // reply arrives, whatever that reply is.
        TipsShow();
        txtName.setText(author.BankUser);
        txtCard.setText(author.BankCard);
        txtAddress.setText(author.BankAddress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String html= Getway.Do(false,"GetBank",null,null);
                TipsHide();
                // On "0", or a reply that is no bank list, the activity finishes with a message.
                if (html.equals("0")) {
                    Message("没有获取到银行类型!");
                    BindBankActivity.this.finish();
                    return;
                }
                try{
                    // Cleared first so the list holds only the banks from this reply.
                    banklist.clear();
                    JSONArray jarr=new JSONArray(html);;
                    for(Integer idx=0;idx<jarr.length();idx++){
                        // Each array entry is an object with a Name, trimmed and compared exactly
                        // with the worker's BankType. For [{"Name":"A"},{"Name":"B "}] and
                        // BankType "B", the list becomes [A, B] and defaultBankIndex is 1.
                        String tempBank=((JSONObject)jarr.opt(idx)).getString("Name").trim();
                        banklist.add(tempBank);
                        if(tempBank.equals(author.BankType)){
                            defaultBankIndex=idx;
                        }
                    }
                    // The spinner may only be touched on the UI thread, so the adapter is posted
                    // there after the loop has finished writing banklist.
                    BindBankActivity.this.ui_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter<String> adapter=new ArrayAdapter<>(
                                    BindBankActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    banklist  );
                                   //设置下拉风格
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spType.setAdapter(adapter);
                            spType.setSelection(defaultBankIndex, true);
                        }
                    });
                }catch (Exception ex){
                    Message("没有获取到银行类型!");
                    BindBankActivity.this.finish();
                }
            }
        }).start();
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
                        // getSelectedItem is null while the bank list has not loaded.
                        if(spType.getSelectedItem()==null){
                            Message("没有获取到银行类型!");
                            break;
                        }
                        // Fields are checked in the order card, name, SMS code, and only the first
                        // empty one is reported; the address may stay empty.
                        String name=txtName.getText().toString().trim();
                        String card=txtCard.getText().toString().trim();
                        String sms=txtSms.getText().toString().trim();

                        if(card.length()==0){
                            Message("请输入银行卡号");
                            break;
                        }

                        if(name.length()==0){
                            Message("请输入开户名");
                            break;
                        }

                        if(sms.length()==0){
                            Message("请输入短信验证码");
                            break;
                        }

                        BindBankActivity.this.TipsShow();
                        BindBankActivity.this.DoNet();
                        break;
                }
            }
        };
        btnPost.setOnClickListener(click);
        btnReturn.setOnClickListener(click);
    }

    /**
     * Reads the selected bank and text fields from the worker thread, sends them with the SMS code
     * to BankInfo, and maps the reply. "-1" means a data error, "0" a wrong SMS code and "1"
     * success; any other reply only hides the loading tip.
     */
    void DoNet(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取选中内容
                String banktype=spType.getSelectedItem().toString().trim();
                String bankUser=txtName.getText().toString().trim();
                String bankCard=txtCard.getText().toString().trim();
                String bankaddress=txtAddress.getText().toString().trim();
                String sms=txtSms.getText().toString().trim();
                HashMap<String,String> paraments=new HashMap<String, String>();
                paraments.put("sms",sms);
                paraments.put("banktype",banktype);
                paraments.put("bankuser",bankUser);
                paraments.put("banknum",bankCard);
                paraments.put("bankaddress",bankaddress);
                String html = Getway.Do(true,"BankInfo",paraments,null);
                TipsHide();
                switch (html){
                    case "-1":
                        Message("数据错误!");
                        break;
                    case "0":
                        Message("短信验证码不正确");
                        break;
                    case "1":
                        Message("绑定银行卡信息成功!");
                        // finish is passed to Common.RefAuthor as its callback, so the screen
                        // closes through the refresh call and not straight away.
                        Common.RefAuthor(new Runnable() {
                            @Override
                            public void run() {
                                BindBankActivity.this.finish();
                            }
                        });
                        break;
                }
            }
        }).start();
    }
}
