/*
 * Shows a titled web page whose address comes from the launching intent. For type 2 the url extra
 * is an id, and it is appended to the server's detail path before loading. JavaScript is enabled,
 * and the back button only closes the screen.
 */
package com.zenvenor.oddjobs.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.constant.Constant;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 网页详情：首页轮播图的链接（"title"、"url"）、首页公告（"type" 为 2，"url" 里是公告 id）、
 * 设置页的关于我们（"url" 为 women.jsp）。
 */
@ContentView(R.layout.activity_banner_info)
public class BannerInfoActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        TextView function_name_tv = (TextView) findViewById(R.id.function_name_tv);
        webView = (WebView) findViewById(R.id.banner_web);
        function_name_tv.setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        // 公告只带 id，详情页由后台按 id 给出
        if (getIntent().getIntExtra("type", 0) == 2) {
            // For example, a url extra of "15" becomes BASE_URL + "/adInfo?id=15".
            url = Constant.Url.BASE_URL + "/adInfo?id=" + url;
        }
        // Set before loadUrl so that the first page can already run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * xUtils binds this handler once the content view has been injected in onCreate.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
