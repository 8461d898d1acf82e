/*
 * Collects up to four certificate photos from the camera and uploads them one request at a time.
 * Each child row of spHandler has a clickable first view whose tag is both the camera request code
 * and the photo's slot in cersFiles. onActivityResult uses that code to store the photo path and
 * to show a preview in the same view. currtentTempFile is shared between the click and the result,
 * and it is kept across recreation. DoNet requires the first three slots, then uploads every
 * filled slot in index order on a worker thread, and it closes the screen only when all of them
 * succeed.
 */
package com.welvonex.worker.Activity.Base;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.Plugs.PhotoPicker.utils.FileUtils;
import com.welvonex.worker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadCersActivity extends BaseActivity {

    LinearLayout spHandler;

    Button btnPost;
    /**
     * Photo file of the capture in progress. Each click overwrites it, so when a result comes back
     * only the latest capture is recorded.
     */
    File currtentTempFile;
    /**
     * Paths of captured photos by slot, where an empty string marks a slot not yet taken. DoNet
     * requires slots 0 to 2 and treats slot 3 as optional.
     */
    String[] cersFiles = {"", "", "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_cers);
        // The screen may be recreated while the camera is in front; the photo's path comes back.
        if (savedInstanceState != null && savedInstanceState.getString("currtentTempFile") != null)
            currtentTempFile = new File(savedInstanceState.getString("currtentTempFile"));

        InitUI();
        InitEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currtentTempFile != null)
            outState.putString("currtentTempFile", currtentTempFile.getAbsolutePath());
    }

    @Override
    public void InitUI() {
        spHandler = findViewById(R.id.sp_handler);
        btnPost = findViewById(R.id.btnPost);
    }

    @Override
    public void InitEvent() {

        //拍摄证件,请求码取自控件的 tag
        for (int idx = 0; idx < spHandler.getChildCount(); idx++) {
            ((LinearLayout) spHandler.getChildAt(idx)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera opens only when the permission check passes; otherwise the click
                    // does nothing more here.
                    if (Common.PermissionsApply(Manifest.permission.CAMERA, UploadCersActivity.this)) {
                        try {
                            currtentTempFile = FileUtils.createTmpFile(UploadCersActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (currtentTempFile != null && currtentTempFile.exists()) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera app writes the full photo into this file instead of
                            // returning it in the result Intent, so onActivityResult reads the
                            // path from currtentTempFile.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currtentTempFile));
                            // The tag must parse as an integer from 0 to 3. It becomes the request
                            // code and later the index into both cersFiles and spHandler.
                            startActivityForResult(intent, Integer.valueOf(v.getTag().toString()));
                        } else {
                            Message("调用相机错误!");
                        }
                    }
                }
            });
        }

        //提交
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoNet();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the slot as it was.
        if (resultCode == RESULT_OK) {
            // Asks the media scanner to index the new photo.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(currtentTempFile)));
            // Retaking a slot replaces its earlier path.
            cersFiles[requestCode] = currtentTempFile.getAbsolutePath();

            // This is the same child that was clicked, so the preview replaces the capture
            // button's image. Posted, so a recreated screen has its size measured first.
            final ImageView image = (ImageView) ((LinearLayout) spHandler.getChildAt(requestCode)).getChildAt(0);
            final File photo = currtentTempFile;
            image.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(getApplicationContext())
                            .load(photo)
                            .resize(image.getHeight(), image.getHeight())
                            .centerCrop()
                            .into(image);
                }
            });

        }
    }

    public void DoNet() {

        // Checks run in slot order and stop at the first missing required photo, so only one
        // message shows.
        if (cersFiles[0].isEmpty()) {
            Message("请上传身份证正面!");
        } else if (cersFiles[1].isEmpty()) {
            Message("请上传身份证反面!");
        } else if (cersFiles[2].isEmpty()) {
            Message("请上传驾驶执照!");
        } else {

            // Network work runs off the main thread, and finish is reached only if no upload
            // fails.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<File> attach = new ArrayList<File>();
                        // Each filled slot goes in its own request, because the list is emptied
                        // before each add and holds one file per call. Example: with slots 0, 1
                        // and 2 filled and slot 3 empty, there are three calls in order, and a
                        // failure on slot 1 means slot 2 is never sent.
                        for(int idx =0;idx<cersFiles.length;idx++) {
                            if(!cersFiles[idx].isEmpty()) {
                                if (attach != null && attach.size() > 0)
                                    attach.clear();

                                attach.add(new File(cersFiles[idx]));
                                if (idx == 0)
                                    TipsShow("上传身份证正面...");
                                else if (idx == 1)
                                    TipsShow("上传身份证反面...");
                                else if (idx == 2)
                                    TipsShow("上传驾驶执照...");
                                else if (idx == 3)
                                    TipsShow("汽车行驶证...");

                                // The final argument, 120, is passed as is to Getway.Do. A failed
                                // call stops the upload.
                                if (Getway.Do(true, "WorkUploadCers", null, attach, 120).equals(Config.GetWay_DataError))
                                    throw new IOException("WorkUploadCers");
                            }
                        }

                        Message("上传成功,等待大牛审核!");
                    } catch (Exception ex) {
                        // The screen stays, so the user can post again.
                        TipsHide();
                        Message("上传失败,请重试!");
                        return;
                    }
                    finish();
                }
            }).start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed, so this screen closes through finish after a successful upload
            // and not through the back key.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
