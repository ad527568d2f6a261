/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the "type" intent
 * extra. Type 1 loads a remote privacy page with the app and company names in its query string.
 * Any other type loads the bundled protocol.html asset. Page scripts can read the app name,
 * company name and customer service QQ through an injected JavaScript object, and the confirm
 * button simply closes the screen.
 */
package com.dravetix.dwxt.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.util.ViewUtils;

public class ProtocolActivity extends BaseActivity {

    /**
     * Stays 0 unless the launching intent carries a "type" extra. 1 selects the privacy policy and
     * any other value selects the user agreement.
     */
    private int type;

    private void onConfirmClick(View view) {
        finish();
    }

    /**
     * Packs the type as the "type" extra. For example, start(activity, 1) opens the privacy
     * policy.
     */
    public static void start(Context context, int typeInt) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("type", typeInt);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initData() {
        setBackVisible(true);
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (type == 1) {
            setTitle("隐私协议");
        } else {
            setTitle("用户协议");
        }
        Button buttonConfirm = findViewById(R.id.bt_ok);
        buttonConfirm.setOnClickListener(view -> onConfirmClick(view));

        WebView webView = findViewById(R.id.webView);
        WebSettings webSetting = webView.getSettings();
        // Registered under the name DuanZiObject before loadUrl, so the page being loaded can
        // already call it.
        webView.addJavascriptInterface(new JsInterface(this, ViewUtils.getAppName(), ViewUtils.getMetaData("COMPANY_NAME"), ViewUtils.getMetaData("CUSTOMER_SERVICE_QQ")), "DuanZiObject");
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        if (type == 1) {
            webView.loadUrl("http://privacy.example/phonelocation.html?n=" + ViewUtils.getAppName() + "&gs=" + ViewUtils.getMetaData("COMPANY_NAME"));
        } else {
            webView.loadUrl("file:///android_asset/protocol.html");
        }
    }

    public static class JsInterface {

        private String appName;
        private String companyName;
        private String customerServiceQq;

        public JsInterface(Context context, String appName, String companyName, String customerServiceQq) {
            this.appName = appName;
            this.companyName = companyName;
            this.customerServiceQq = customerServiceQq;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

        @JavascriptInterface
        public String getKeFuQQ() {
            return customerServiceQq;
        }
    }
}
