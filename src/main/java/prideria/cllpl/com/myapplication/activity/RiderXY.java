/*
 * Shows one of three HTML pages bundled in the app's assets in a WebView, chosen by the "treaty"
 * preference that the launching code sets. "20" selects yinsizhengce.html, "30" selects gywm.html
 * and any other value selects yonghuxieyi.html. The preference is reset to "0" once it has been
 * read, so the next opening shows the default page unless the caller sets it again.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.SpUtil;

/**
 * 用户协议
 */
public class RiderXY extends Activity implements View.OnClickListener {
    private ImageView fanhui;
    private TextView title_dh;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riderxy_layout);
        instantiation();
    }
    private void instantiation() {
        fanhui = findViewById(R.id.fanhui);
        title_dh = findViewById(R.id.title_dh);
        webview = findViewById(R.id.webview);
        title_dh.setText("用户协议");
        fanhui.setOnClickListener(this);
        Log.e("eee", "instantiation-treaty: "+SpUtil.get("treaty", "0"));
        // Default page; the two checks below replace it only for the values "20" and "30".
        String url = "file:///android_asset/yonghuxieyi.html";
        if ("20".equals(SpUtil.get("treaty", "0"))) {
            url = "file:///android_asset/yinsizhengce.html";
        }
        if ("30".equals(SpUtil.get("treaty", "0"))) {
            url = "file:///android_asset/gywm.html";
        }
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.requestFocus();
        // Reset after the page is chosen, so the selection applies to this opening only.
        SpUtil.put("treaty", "0");
        // Returning true after loadUrl keeps link clicks inside this WebView instead of handing
        // them to an outside browser.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
        }
    }
}
