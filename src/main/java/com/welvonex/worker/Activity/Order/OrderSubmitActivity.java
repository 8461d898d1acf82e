/*
 * Lets a worker report an order's result as a text remark and one or more photos, then uploads
 * them in two steps. The caller sets the static OID and IsNormalState before opening the screen;
 * InitData labels the state from IsNormalState. SelectPic opens the image picker, and
 * onActivityResult keeps the chosen paths in mSelectPath and shows them as thumbnails. DoNet
 * checks the input, posts the remark through "UpdateOrderStep1", and uses its reply as fid to
 * upload each photo through "UpdateOrderStep2", one file per request, stopping at the first
 * failure.
 */
package com.welvonex.worker.Activity.Order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.Plugs.PhotoPicker.MultiImageSelectorActivity;
import com.welvonex.worker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderSubmitActivity extends BaseActivity {
    /**
     * Both statics are shared by every instance and are read in InitData and in DoNet.
     */
    public static String OID;public static boolean IsNormalState;
    LinearLayout btnReturn,spSelectImage;
    Button btnPost;
    EditText txtContent,txtState;
    ImageView picHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);

        // InitUI must come first, since InitData and InitEvent use the views it finds.
        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    public void InitUI(){
        btnReturn=findViewById(R.id.btnreturn);
        spSelectImage=findViewById(R.id.spSelectImage);
        picHandler=findViewById(R.id.picHandler);
        btnPost=findViewById(R.id.btnPost);
        txtContent=findViewById(R.id.txtContent);
        txtState=findViewById(R.id.txtState);
    }
    @Override
    public void InitData() {
        // The label follows IsNormalState, the same flag that DoNet sends as "over".
        if (IsNormalState)txtState.setText("正常完工");
        else txtState.setText("问题反馈");
    }

    @Override
    public void InitEvent() {
        View.OnClickListener click=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single listener serves all three views and dispatches on the view id.
                switch (v.getId()){
                    case R.id.btnreturn:
                        finish();
                        break;
                    case R.id.btnPost:
                        DoNet();
                        break;
                    case R.id.picHandler:
                        SelectPic();
                        break;
                }
            }
        };
        btnReturn.setOnClickListener(click);
        btnPost.setOnClickListener(click);
        picHandler.setOnClickListener(click);
    }

    void SelectPic(){
        Intent intent = new Intent(OrderSubmitActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        // The picker is limited to Config.Order_Attach_Count images, and the current selection is
        // passed back in so it opens with those images already picked.
        intent.putExtra("max_select_count", Config.Order_Attach_Count);
        intent.putExtra("select_count_mode", 1);
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }
        // The reply comes back to onActivityResult with the same REQUEST_IMAGE code.
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private static final int REQUEST_IMAGE = 2;
    private ArrayList<String> mSelectPath;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The new list replaces the earlier selection completely rather than adding to it.
                mSelectPath = data.getStringArrayListExtra("select_result");
                spSelectImage.removeAllViews();
                for (String p : mSelectPath) {
                    ImageView img=new ImageView(this);
                    // Each thumbnail is inserted at index 0, so the order is reversed on screen:
                    // picks a, b, c are shown as c, b, a.
                    spSelectImage.addView(img,0);
                    Picasso.with(this)
                            .load(new File(p))
                            .resizeDimen(R.dimen.order_submit_image_wh,R.dimen.order_submit_image_wh)
                            .centerCrop().into(img);//加载本地图片
                    // Tapping any thumbnail reopens the picker with the current selection.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {SelectPic();}
                    });
                }
            }
        }
    }

    void DoNet(){
        // A remark must be non-blank after trimming, and at least one photo must be chosen before
        // anything is sent.
        if (txtContent.getText().toString().trim().length()<1){
            Message("请输入服务结果描述信息!");return;
        }
        else if (mSelectPath==null || mSelectPath.size()==0){
            Message("请上传服务照片!");return;
        }
        TipsShow("上传描述信息...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,String> paraments=new HashMap<>();
                    paraments.put("oid",OID);
                    // "over" is "1" for normal completion and "0" otherwise.
                    paraments.put("over",IsNormalState?"1":"0");
                    paraments.put("remark",txtContent.getText().toString());
                    String result= Getway.Do(true,"UpdateOrderStep1",paraments,null);
                    if (result.equals(Config.GetWay_DataError)){
                        TipsHide();
                        Message("数据上传失败!");return;
                    }
                    else {
                        // The map is reused so every file request carries the same oid and the fid
                        // returned by step 1.
                        paraments.clear();
                        paraments.put("oid",OID);
                        paraments.put("fid",result);
                        int  fileCount=mSelectPath.size();
                        ArrayList<File> attache=new ArrayList<>();
                        // Three photos mean three requests, with progress shown as 1/3, 2/3 and
                        // 3/3; the list is cleared each time so only one file goes per request.
                        for (int fileIdx=0;fileIdx<fileCount;fileIdx++) {
                            TipsShow(String.format("上传附件:%s/%s...", fileIdx + 1, fileCount));
                            attache.clear();
                            attache.add(new File(mSelectPath.get(fileIdx)));
                            if (Getway.Do(true, "UpdateOrderStep2", paraments,attache,120).equals(Config.GetWay_DataError)){
                                TipsHide();
                                Message("数据上传失败!");return;
                            }
                        }
                    }
                }
                catch (Exception ex){
                    // Any exception in either step is logged and reported as a failed upload.
                    TipsHide();
                    Common.Log("upload",ex.getMessage());
                    Message("数据上传失败!");return;
                }
                // This is reached only when step 1 and every file upload returned something other
                // than the error marker.
                Message("订单处理成功!");
                finish();
            }
        }).start();
    }
}
