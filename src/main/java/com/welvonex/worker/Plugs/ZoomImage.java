/*
 * Shows a picture in a fullscreen, cancelable dialog: Picasso loads the URL into a centered
 * ImageView, and tapping anywhere on the layout closes the dialog.
 */
package com.welvonex.worker.Plugs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.welvonex.worker.R;

public class ZoomImage {
    /**
     * Shared by every call: each ShowImage replaces it, so a tap dismisses the most recently
     * created dialog.
     */
    protected static Dialog _dig_Loading;
    public static void ShowImage(String picUrl, Context cnt)
    {
        LinearLayout line=new LinearLayout(cnt);
        line.setGravity(Gravity.CENTER);

        ImageView imageView=new ImageView(cnt);
        line.addView(imageView);

        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dig_Loading.dismiss();
            }
        });

        // The comm_loading drawable is shown until Picasso finishes loading the picture.
        Picasso.with(cnt).load(picUrl).placeholder(R.drawable.comm_loading).into(imageView);
        _dig_Loading = new Dialog(cnt, R.style.fullscreendialog);
        _dig_Loading.setContentView(line);
        _dig_Loading.setCancelable(true);
        _dig_Loading.show();
    }
}
