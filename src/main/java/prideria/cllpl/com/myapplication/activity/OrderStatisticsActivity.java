/*
 * Shows one of six server pages in a WebView, picked by the biaoshi extra, with native back, close
 * and menu buttons around it. initView chooses the title and URL from biaoshi. webviewDe
 * configures the WebView so that links to the app's own page hosts stay inside it, tel: links go
 * to the dialer, and other web links go to an external browser. Page script calls back through the
 * object registered as "Android" to open order details, close the screen or clear history. Both
 * the fanhui button and the hardware back key walk the WebView history before finishing.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.SpUtil;

//订单统计（同时承载我的罚单、我的账本、超级骑手、退款记录、我的评价页面）
public class OrderStatisticsActivity extends Activity implements View.OnClickListener {
    /**
     * Menu button: only the super rider branch makes it visible, and clicking it asks the page to
     * run showLeftMenu.
     */
    private ImageView tv_caidan;
    /**
     * History-orders link: it is made visible first, then every branch except the default
     * statistics page hides it again.
     */
    private TextView textls;
    /**
     * Closes the activity at once, even when the WebView still has history.
     */
    private TextView tv_guanbi;
    private WebView webviewx5;
    //我的罚单、我的账本、超级骑手、退款记录传过来的标识
    private String biaoshi;
    private TextView title_dh;
    private ImageView fanhui;
    private ImageView imagviewsx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistics);
        biaoshi = getIntent().getStringExtra("biaoshi");
        initView();
        webviewDe();
    }

    private void initView() {
        title_dh = findViewById(R.id.title_dh);
        tv_caidan = findViewById(R.id.tv_caidan);
        textls = findViewById(R.id.textls);
        tv_guanbi = findViewById(R.id.tv_guanbi);
        webviewx5 = findViewById(R.id.webview);
        textls.setVisibility(View.VISIBLE);
        imagviewsx = findViewById(R.id.imagviewsx);
        fanhui = findViewById(R.id.fanhui);
        textls.setText("历史订单");
        textls.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        tv_guanbi.setOnClickListener(this);
        tv_caidan.setOnClickListener(this);

        //我的罚单
        if ("1".equals(biaoshi)) {
            title_dh.setText("我的罚单");
            textls.setVisibility(View.GONE);
            Log.e("aaa", "骑手我的罚单==" + BaseServerConfig.MYTICKET + "&riderId=" +
                    SpUtil.get("id","") + "&mobile=" +
                    SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city","") +
                    "&version=" + SpUtil.get("version", ""));
            webviewx5.loadUrl(BaseServerConfig.MYTICKET + "&riderId=" + SpUtil.get("id", "") + "&mobile=" +
                    SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city","") +
                    "&version=" + SpUtil.get("version", "") + "&requester=2");
        }
        //我的账本
        else if ("2".equals(biaoshi)) {
            title_dh.setText("我的账本");
            textls.setVisibility(View.GONE);
            Log.e("aaa", "骑手我的账本==" + BaseServerConfig.MYBOOKS + "&riderId=" +
                    SpUtil.get("id","") + "&mobile=" +
                    SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city","") +
                    "&version=" + SpUtil.get("version", ""));


            webviewx5.loadUrl(BaseServerConfig.MYBOOKS + "&riderId=" + SpUtil.get("id", "") + "&mobile=" +
                    SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city","") +
                    "&version=" + SpUtil.get("version", "") + "&requester=2");
        }
        //超级骑手
        else if ("3".equals(biaoshi)) {
            title_dh.setText("超级骑手");
            tv_caidan.setVisibility(View.VISIBLE);
            textls.setVisibility(View.GONE);
            Log.e("aaa", "超级骑手==" + BaseServerConfig.SUPERRIDER + "&city=" +
                    SpUtil.get("city","")  + "&version=" + SpUtil.get("version", "") +
                    "&riderid=" + SpUtil.get("id","")
            );
            webviewx5.loadUrl(BaseServerConfig.SUPERRIDER + "&city=" + SpUtil.get("city","")  + "&version=" + SpUtil.get("version", "") + "&riderid=" + SpUtil.get("id","") + "&requester=2");
        }

        //退款记录
        else if ("5".equals(biaoshi)) {
            title_dh.setText("退款记录");
            textls.setVisibility(View.GONE);
            Log.e("aaa", "退款记录==" + BaseServerConfig.SUPERRIDER1 + "&city=" +
                    SpUtil.get("city","")  + "&version=" + SpUtil.get("version", "") +
                    "&riderid=" + SpUtil.get("id","")
            );
            webviewx5.loadUrl(BaseServerConfig.SUPERRIDER1 + "&city=" + SpUtil.get("city","")
                    + "&version=" + SpUtil.get("version", "") + "&riderid=" + SpUtil.get("id","") + "&requester=2");
        }
        //我的评价
        else if ("4".equals(biaoshi)) {
            title_dh.setText("我的评价");
            textls.setVisibility(View.GONE);
            Log.e("aaa", "我的评价==" + BaseServerConfig.MYpingjia +

                    SpUtil.get("id","") + "&city=" + SpUtil.get("city","")
                    + "&version=" + SpUtil.get("version", "")
            );
            webviewx5.loadUrl(BaseServerConfig.MYpingjia + "&riderId=" + SpUtil.get("id","") + "&city=" + SpUtil.get("city","")
                    + "&version=" + SpUtil.get("version", "") + "&requester=2");
        }
        //订单统计
        else {
            // Any other value, including a missing extra (null), ends up here, so statistics is
            // the default page and the only one showing the history link.
            title_dh.setText("订单统计");

            Log.e("aaa", "骑手我的统计==" + BaseServerConfig.MYSTATISTICS + "&riderId=" +
                    SpUtil.get("id","") + "&mobile=" +
                    SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city","") +
                    "&version=" + SpUtil.get("version", ""));
            webviewx5.loadUrl(BaseServerConfig.MYSTATISTICS + "&riderId=" + SpUtil.get("id", "") + "&mobile=" +
                    SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city","") +
                    "&version=" + SpUtil.get("version", "") + "&requester=2");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_caidan:
                // Evaluates script in the loaded page, so it only has an effect if that page
                // defines showLeftMenu.
                webviewx5.loadUrl("javascript:showLeftMenu()");

                break;
            case R.id.textls:
                startActivity(new Intent(this, AlreadyCompletedls.class));
                break;
            case R.id.tv_guanbi:
                finish();
                break;
            case R.id.fanhui:
                // Steps back through pages opened inside the WebView first, and finishes only when
                // there is no history left.
                if (webviewx5.canGoBack()) {
                    webviewx5.goBack();
                } else {
                    finish();
                }
                break;

        }
    }

    private void webviewDe() {

        WebSettings webSettings = webviewx5.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache, so each
        // visit shows current server data.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity to page script as window.Android; from API 17 on, only methods
        // marked @JavascriptInterface can be called from the page.
        webviewx5.addJavascriptInterface(this, "Android");
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);


        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webviewx5.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webviewx5.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // shouldOverrideUrlLoading returns true for every URL, so the WebView never navigates by
        // itself and each link goes through one of its branches. A tel: link opens the dialer with
        // the number filled in. A link on one of the configured page hosts loads here, and any
        // other http or https link opens in an outside browser. A URL matching no branch, such as
        // a mailto link, is dropped.
        webviewx5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("tel:")) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (isAppPage(url)) {
                    webView.loadUrl(url);
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // If no app can handle the link, startActivity throws, and the catch turns the
                    // click into a no-op instead of a crash.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                System.out.println("开始加载了");

            }

            @Override
            public void onPageFinished(WebView webView, String url) {    //页面加载完成

                System.out.println("结束加载了");

                super.onPageFinished(webView, url);
            }

        });


        // The progress and title callbacks are empty, so the native title stays the one set in
        // initView.
        webviewx5.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
            }
        });
    }

    /**
     * Compares only the host, ignoring case, with the hosts of the six configured page URLs; path
     * and query are ignored. For example, any path on the same host as MYBOOKS counts as an app
     * page. A non-http scheme or a URL without a host returns false, and configured constants that
     * are null are skipped.
     */
    private boolean isAppPage(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        String[] pages = {BaseServerConfig.MYTICKET, BaseServerConfig.MYBOOKS, BaseServerConfig.SUPERRIDER,
                BaseServerConfig.SUPERRIDER1, BaseServerConfig.MYpingjia, BaseServerConfig.MYSTATISTICS};
        for (String page : pages) {
            if (page != null && host.equalsIgnoreCase(Uri.parse(page).getHost())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches the fanhui button: the back key goes back in the WebView when it can, and
        // otherwise the default handling finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webviewx5.canGoBack()) {
            webviewx5.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page script calls this on the WebView's JavaScript thread, not the main thread, passing the
     * order to open. The details screen gets orderId and the fixed extras pdzt "2" and pdjd "4".
     * Without a network connection only a toast is shown.
     */
    @JavascriptInterface
    public void postMessageDDXQ(String orderId) {
        if (!ActivityUtil.isNetworkAvailable(OrderStatisticsActivity.this)) {
            Toast.makeText(OrderStatisticsActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("aaa", "进******************postMessage*******************");
            Intent intent = new Intent();
            intent.setClass(OrderStatisticsActivity.this, OrderDetails.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("pdzt", "2");
            intent.putExtra("pdjd", "4");
            startActivity(intent);
        }
    }

    /**
     * Lets the page close this screen, but only when ActivityUtil reports a network connection.
     */
    @JavascriptInterface
    public void postMessagefanhui() {
        if (!ActivityUtil.isNetworkAvailable(OrderStatisticsActivity.this)) {
            Toast.makeText(OrderStatisticsActivity.this, "未登录至工作状态", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    public void postMessagefanhui1() {
        if (!ActivityUtil.isNetworkAvailable(OrderStatisticsActivity.this)) {
            Toast.makeText(OrderStatisticsActivity.this, "未通过审核", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }

    }

    @JavascriptInterface
    public void clearHistory() {
        // JavaScript interface methods are called off the main thread, but WebView methods must
        // run on it, so the call is posted with runOnUiThread.
        runOnUiThread(() -> webviewx5.clearHistory());
    }
}
