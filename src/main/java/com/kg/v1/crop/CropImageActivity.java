/*
 * Reads the image at the intent's data URI, cuts the largest centred region with the
 * aspect_x:aspect_y ratio, scales it down to fit max_x by max_y, and shows it. The cropped bitmap
 * is kept in a field from onCreate until a button is clicked. OK writes it as JPEG to the path of
 * EXTRA_OUTPUT and sets RESULT_OK only when that write succeeds. Either button closes the
 * activity.
 */
package com.kg.v1.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lanveto.player.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture of the intent's data to the centre part of aspect_x:aspect_y, at most
 * max_x by max_y pixels, shows it, and on OK writes it to EXTRA_OUTPUT and returns RESULT_OK.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_crop_image_ui);
        // A missing URI or an image that cannot be decoded closes the activity at once, with no
        // result set.
        cropped = crop(getIntent().getData());
        if (cropped == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        findViewById(R.id.crop_ok_tx).setOnClickListener(this);
        findViewById(R.id.crop_cancel_tx).setOnClickListener(this);
    }

    private Bitmap crop(Uri source) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap == null) {
            return null;
        }
        int aspectX = getIntent().getIntExtra("aspect_x", 1);
        int aspectY = getIntent().getIntExtra("aspect_y", 1);
        int width = bitmap.getWidth();
        // The crop starts from the full width. For example, a 1000x800 image at 1:1 gives a height
        // of 1000, which is more than 800, so the height becomes 800 and the width 800.
        int height = width * aspectY / aspectX;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * aspectX / aspectY;
        }
        // The offsets centre the region. In the 1000x800 example the crop starts at x (1000-800)/2
        // = 100 and y 0.
        Bitmap part = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        // The scale never exceeds 1, so small crops are never enlarged, and missing max extras
        // default to the crop's own size, which gives 1. For example, an 800x800 crop with max
        // 400x300 gives min(0.5, 0.375) = 0.375, so the output is 300x300.
        float scale = Math.min(1f, Math.min((float) getIntent().getIntExtra("max_x", width) / width,
                (float) getIntent().getIntExtra("max_y", height) / height));
        // Math.max keeps each side at least one pixel after rounding.
        return Bitmap.createScaledBitmap(part, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_ok_tx) {
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Only a successful save sets RESULT_OK; otherwise the caller gets the activity's
            // default canceled result.
            if (output != null && BitmapSaver.save(output.getPath(), cropped)) {
                setResult(RESULT_OK);
            }
        }
        // OK and cancel both close the activity.
        finish();
    }
}
