/*
 * Shows a title-less dialog built from the aa_my_alert_dialog layout, with a message and up to two
 * buttons over a transparent window background. The constructor looks up the three views that the
 * setters write to, so the setters only work on a constructed dialog. Each button setter shows its
 * button and wraps the caller's listener. The wrapper decides whether the dialog closes: the
 * cancel side closes only when no listener is given, and the confirm side always closes.
 */
package com.zenvenor.oddjobs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;

/**
 * 自定义提示框：消息 + 取消/确认两个按钮，按钮在设置后才显示。
 * 取消按钮只调它的监听（由监听决定是否 dismiss）；确认按钮调完监听后关闭对话框。
 */
public class AAMyAlertDialog extends Dialog {

    private TextView msgView;
    private Button negativeButton;
    private Button positiveButton;

    public AAMyAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aa_my_alert_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        msgView = (TextView) findViewById(R.id.aa_alert_msg);
        negativeButton = (Button) findViewById(R.id.aa_alert_negative);
        positiveButton = (Button) findViewById(R.id.aa_alert_positive);
    }

    public void setMessage(String msg) {
        msgView.setText(msg);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the cancel button falls back to closing the dialog, so passing
                // null still gives a working button. With a listener the dialog stays open unless
                // that listener dismisses it.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // This runs after the listener, so the dialog closes even when the listener is
                // null or does nothing. A listener that throws skips it.
                dismiss();
            }
        });
    }
}
