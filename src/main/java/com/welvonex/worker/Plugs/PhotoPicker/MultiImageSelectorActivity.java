package com.welvonex.worker.Plugs.PhotoPicker;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Plugs.PhotoPicker.utils.FileUtils;
import com.welvonex.worker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 相册多选图片
 * 参数: show_camera 显示拍照, max_select_count 最多张数, select_count_mode 1 多选 0 单选, default_list 已选图片
 * 返回: select_result 选中图片路径
 */
public class MultiImageSelectorActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 100;
    boolean showCamera, isMulti;
    int maxCount;
    ArrayList<String> images = new ArrayList<>();
    ArrayList<String> resultList = new ArrayList<>();
    File tmpFile;
    GridView grid;
    TextView btnCommit;
    ImageAdapter adapter = new ImageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_default);

        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", false);
        maxCount = intent.getIntExtra("max_select_count", 9);
        isMulti = intent.getIntExtra("select_count_mode", 1) == 1;
        if (intent.getStringArrayListExtra("default_list") != null)
            resultList.addAll(intent.getStringArrayListExtra("default_list"));

        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    public void InitUI() {
        grid = findViewById(R.id.mis_grid);
        btnCommit = findViewById(R.id.mis_commit);
        grid.setAdapter(adapter);
    }

    @Override
    public void InitData() {
        //相册图片, 最新的在前
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext())
                images.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        ShowCount();
    }

    @Override
    public void InitEvent() {
        findViewById(R.id.btnreturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Done();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (path == null) {
                    ShowCamera();
                } else if (!isMulti) {
                    resultList.clear();
                    resultList.add(path);
                    Done();
                } else if (resultList.contains(path)) {
                    resultList.remove(path);
                } else if (resultList.size() >= maxCount) {
                    Message(String.format("最多只能选择%s张图片", maxCount));
                } else {
                    resultList.add(path);
                }
                adapter.notifyDataSetChanged();
                ShowCount();
            }
        });
    }

    void ShowCount() {
        btnCommit.setText(String.format("完成(%s/%s)", resultList.size(), maxCount));
    }

    void Done() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 拍照, 照片写入新建的临时文件
     */
    void ShowCamera() {
        if (isMulti && resultList.size() >= maxCount) {
            Message(String.format("最多只能选择%s张图片", maxCount));
            return;
        }
        if (!Common.PermissionsApply(Manifest.permission.CAMERA, this)) return;
        try {
            tmpFile = FileUtils.createTmpFile(this);
        } catch (IOException e) {
            tmpFile = null;
        }
        if (tmpFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Message("调用相机错误!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && tmpFile != null) {
            if (resultCode == RESULT_OK) {
                //通知相册收录新照片
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tmpFile)));
                if (!isMulti) resultList.clear();
                resultList.add(tmpFile.getAbsolutePath());
                Done();
            } else {
                tmpFile.delete();
            }
        }
    }

    /**
     * 图片网格, 有拍照时第一格为拍照
     */
    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        /**
         * 拍照格返回 null
         */
        @Override
        public Object getItem(int position) {
            if (showCamera) return position == 0 ? null : images.get(position - 1);
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.mis_list_item_image, parent, false);
            ImageView image = convertView.findViewById(R.id.mis_image);
            TextView mark = convertView.findViewById(R.id.mis_mark);
            String path = (String) getItem(position);
            convertView.findViewById(R.id.mis_camera).setVisibility(path == null ? View.VISIBLE : View.GONE);
            mark.setVisibility(path != null && isMulti ? View.VISIBLE : View.GONE);
            if (path == null) {
                Picasso.with(MultiImageSelectorActivity.this).cancelRequest(image);
                image.setImageDrawable(null);
            } else {
                Picasso.with(MultiImageSelectorActivity.this).load(new File(path)).fit().centerCrop().into(image);
                boolean selected = resultList.contains(path);
                mark.setText(selected ? "✓" : "");
                mark.setBackgroundColor(Color.parseColor(selected ? Config.Sys_Main_Color : "#80000000"));
            }
            return convertView;
        }
    }
}
