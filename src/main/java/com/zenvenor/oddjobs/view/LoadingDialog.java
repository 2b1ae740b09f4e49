/*
 * Shows a title-less, transparent-backed dialog from the aa_loading_dialog layout as soon as it is
 * constructed. setMsg changes its text while it is open.
 */
package com.zenvenor.oddjobs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;

/**
 * 加载中对话框：创建即显示，调用方在请求结束时 dismiss()。
 */
public class LoadingDialog extends Dialog {

    private TextView msgView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aa_loading_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        msgView = (TextView) findViewById(R.id.aa_loading_msg);
        // Touches outside don't close it. The back key still can, since setCancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);
        // 调用方从不调用 show()，所以在这里显示
        show();
    }

    /** 设置提示文字 */
    public void setMsg(String msg) {
        msgView.setText(msg);
    }
}
