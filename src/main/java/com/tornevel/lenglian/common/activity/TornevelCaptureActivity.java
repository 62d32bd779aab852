package com.tornevel.lenglian.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 描述：扫一扫，从相册选择二维码或条形码图片识别；识别成功以 RESULT_OK 返回字符串 RESULT，返回键为 RESULT_CANCELED
 */
public class TornevelCaptureActivity extends TornevelBaseActivity {

    private static final int REQUEST_CHOOSE_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture, true);
        setTitle(getResources().getString(R.string.capture_title));
        setResult(RESULT_CANCELED);
        findView(R.id.choose_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String result = decode(data);
            if (result == null) {
                WinToast.toast(this, R.string.capture_decode_fail);
            } else {
                Intent intent = new Intent();
                intent.putExtra("RESULT", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 识别图片中的二维码或条形码，失败返回 null
     */
    private String decode(Intent data) {
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
