/*
 * A feedback form that shows the worker's formatted phone number, a spinner of five fixed
 * categories and a content box. Submitting requires non-empty content, and DoNet then posts the
 * chosen category and the text to FeedBack on a worker thread. The success message and finish
 * follow whatever the reply is.
 */
package com.welvonex.worker.Activity.User;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Entity.Worker;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    LinearLayout btnReturn;
    TextView txtPhone;
    Spinner spType;
    Button btnPost;
    EditText txtContent;
    ArrayAdapter<String> adapter;
    List<String> list = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    public void InitUI() {
        btnReturn=findViewById(R.id.btnreturn);
        txtPhone=findViewById(R.id.txtPhone);
        txtContent=findViewById(R.id.txtContent);
        spType=findViewById(R.id.sptype);
        btnPost=findViewById(R.id.btnPost);
    }

    @Override
    public void InitData() {
        Worker author=Common.AuthorInfo();
        // The phone shown is the cached worker's UserName passed through Common.FormatPhone, for
        // display only; it is not sent with the feedback.
        txtPhone.setText(Common.FormatPhone(author.UserName));
        // The categories are fixed here, and the selected label's text is sent as the type, so
        // renaming one changes what the server receives.
        list.add("业务建议");
        list.add("服务建议");
        list.add("投诉员工");
        list.add("功能建议");
        list.add("其它问题");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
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
                        String content =txtContent.getText().toString().trim();
                        // Content is trimmed first, so text made only of spaces is rejected like
                        // empty text.
                        if(content.length()==0){
                            Message("请输入内容");
                            break;
                        }
                        // The loading tip is shown on the UI thread before the request starts;
                        // DoNet hides it after the reply.
                        TipsShow();
                        DoNet();
                        break;
                }
            }
        };
        //添加事件监听对象
        btnPost.setOnClickListener(click);
        btnReturn.setOnClickListener(click);
    }

    void DoNet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> paraments=new HashMap<String, String>();
                paraments.put("type",spType.getSelectedItem().toString());
                paraments.put("content",txtContent.getText().toString().trim());
                // The reply is ignored, so the success message and finish happen even when the
                // post fails.
                Getway.Do(true, "FeedBack", paraments, null);
                TipsHide();
                Message("信息反馈成功,我们会尽快处理");
                finish();
            }
        }).start();
    }
}
