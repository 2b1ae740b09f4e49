/*
 * Shows the current user's id as a QR code and closes when the screen is tapped. initView encodes
 * sp.getUserId() into a bitmap of 180dp, converted to pixels by Tools.dip2px, and the success
 * callback places it in erweima_img.
 */
package com.zenvenor.oddjobs.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.QRCodeEncoder;
import com.zenvenor.oddjobs.utils.Tools;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.fragment_erweima)
public class ErWeiMaActivity extends BaseActivity{

    private LinearLayout screen;
    private ImageView erweima_img;
    private PreferenceManager sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * The whole R.id.screen layout is the click target, so a tap anywhere on it closes the screen.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.screen})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.screen:
                finish();
                break;
        }
    }

    private void initView(){
        sp = PreferenceManager.getInstance();
        erweima_img = (ImageView)findViewById(R.id.erweima_img);
        screen = (LinearLayout)findViewById(R.id.screen);
        // If encoding fails, the failure callback does nothing and the image view stays empty.
        QRCodeEncoder.encodeQRCode(sp.getUserId(), Tools.dip2px(this, 180),
                new QRCodeEncoder.Delegate() {
                    @Override
                    public void onEncodeQRCodeSuccess(Bitmap bitmap) {
                        erweima_img.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onEncodeQRCodeFailure() {

                    }
                });
    }
}
