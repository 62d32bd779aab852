/*
 * Loads the page given in the url extra with JavaScript and DOM storage enabled, and exposes an
 * AndroidBridge, bound to the current user and this activity, under the name android_bridge. When
 * a page starts a scan, the result comes back through onActivityResult, which passes it to the
 * page's setScanResult together with the id held by the bridge.
 */
package com.tornevel.lenglian.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.utils.AndroidBridge;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

/**
 * 描述：网页详情；url 网址，title 标题，isShowTitle 为 false 时隐藏标题栏。网页通过 AndroidBridge 调用本地功能
 */
public class TornevelWebDetailActivity extends TornevelBaseActivity {

    private WebView webView;
    private AndroidBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is shown by default when the extra is absent.
        boolean isShowTitle = getIntent().getBooleanExtra("isShowTitle", true);
        setContentView(R.layout.activity_web_detail, isShowTitle);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setTitleVisibility(isShowTitle ? View.VISIBLE : View.GONE);

        webView = findView(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        bridge = new AndroidBridge(webView, TornevelContext.getInstance().getCurrentUser(), this);
        bridge.setTitleTV((TextView) findView(R.id.title_text));
        bridge.setTitle_layout((RelativeLayout) findView(R.id.title_layout));
        // Page scripts reach the bridge as window.android_bridge.
        webView.addJavascriptInterface(bridge, "android_bridge");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 网页调用 turnOnScan 扫码后，把结果交给网页的 setScanResult(id, 结果)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 99 with RESULT_OK and non-null data is forwarded; cancelled scans are
        // ignored.
        if (requestCode == 99 && resultCode == RESULT_OK && data != null) {
            // Backslashes are escaped before quotes so the added escape characters are not
            // doubled; it's becomes it\'s inside the single-quoted JavaScript string.
            webView.evaluateJavascript("setScanResult('" + bridge.getId() + "','"
                    + data.getStringExtra("RESULT").replace("\\", "\\\\").replace("'", "\\'") + "')", null);
        }
    }
}
