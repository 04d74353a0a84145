/*
 * Displays a scan result handed over through the public static RESULT_MESSAGE and RESULT_BITMAP
 * fields: onResume shows the text, rebuilds a 2D code image from it with Create2DCode, then clears
 * both fields so each result is shown once.
 */
package com.zalvotec.zxing.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zalvotec.caputure.R;
import com.zalvotec.zxing.create2code.Create2DCode;

public class Detailed extends BaseCaptureActivity {

    private ImageView result_mapview;
    private TextView result_Textview;
    public static String RESULT_MESSAGE = null;
    public static Bitmap RESULT_BITMAP = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detailed);

        result_mapview = (ImageView) findViewById(R.id.result_mapview);
        result_Textview = (TextView) findViewById(R.id.result_textview);
    }

    // 显示扫描结果，并根据结果重新生成二维码
    @Override
    public void onResume() {
        super.onResume();
        // Both fields must be non-null, though the bitmap itself is never displayed; the image
        // comes from the message alone.
        if (RESULT_MESSAGE != null && RESULT_BITMAP != null) {
            result_Textview.setText(RESULT_MESSAGE);
            try {
                Bitmap bitmap = Create2DCode.create2DCode(RESULT_MESSAGE);
                result_mapview.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // If encoding fails, the text still shows and the image view keeps its earlier
                // content.
                e.printStackTrace();
            }
            // 清空结果中内容
            RESULT_MESSAGE = null;
            RESULT_BITMAP = null;
        }
    }


}
