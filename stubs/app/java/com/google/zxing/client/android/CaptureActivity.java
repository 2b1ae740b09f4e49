// Stand-in for the zxing Barcode Scanner's com.google.zxing.client.android.CaptureActivity (the
// camera scanner; not served here): a plain screen saying no camera scanner is available. Its
// button closes it with RESULT_CANCELED. Started with a "result" extra (tests), it answers that
// text as the scan result (RESULT_OK, extra "result") straight away.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra("result");
        if (given != null) {
            Intent data = new Intent();
            data.putExtra("result", given);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText("此设备上没有可用的扫码相机");
        text.setGravity(Gravity.CENTER);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(text);
        root.addView(back);
        setContentView(root);
    }
}
