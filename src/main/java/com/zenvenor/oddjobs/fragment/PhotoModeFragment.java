/*
 * Shows a bottom panel with album, camera and cancel buttons. Album and camera call the host's
 * SelectModeListener with the "which" argument and then close; cancel only closes. The host opens
 * the album or camera itself and receives which unchanged, so it knows which image slot to fill.
 */
package com.zenvenor.oddjobs.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvenor.oddjobs.R;

/**
 * 选择图片来源：相册或拍照。宿主 Activity 实现 SelectModeListener，自己打开相册/相机、裁剪和上传。
 * 参数 "which"（可选，默认 0）原样交回，宿主用它区分是哪一个图片位。
 */
public class PhotoModeFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_photo_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments and a missing "which" key both give 0, so a host with a single image
        // slot can show this without a Bundle.
        final int which = getArguments() == null ? 0 : getArguments().getInt("which", 0);
        view.findViewById(R.id.photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectModeListener) getActivity()).selectPhoto(which);
                // The host is called before dismiss(), while getActivity() is still attached. A
                // host that lacks SelectModeListener throws ClassCastException here.
                dismiss();
            }
        });
        view.findViewById(R.id.photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectModeListener) getActivity()).takePhoto(which);
                dismiss();
            }
        });
        view.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // 贴在屏幕底部、占满宽度
        Window window = getDialog().getWindow();
        // A fully transparent background drops the default dialog backdrop, so only the layout's
        // own views show.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Full width and content height, pinned to the bottom; this is reapplied on every start,
        // after super.onStart().
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public interface SelectModeListener {
        /** 从相册选择 */
        void selectPhoto(int which);

        /** 拍照 */
        void takePhoto(int which);
    }
}
