/*
 * Hosts the rider ticket web page in a WebView and bridges it to native screens. The start URL is
 * built once from BaseServerConfig.MYTICKET and stored rider id, mobile, city and version, and it
 * also defines the host that isTicketHost accepts. Every page title the WebView reports is
 * appended to titles. The back key and the back button use that list to choose between going back
 * in web history and finishing, and the back key also uses it to restore tv_title. Page scripts
 * call the "Android" bridge to open ComplainActivity or OrderDetails. MyWebViewClient keeps
 * same-host http(s) links inside the WebView, sends tel: links to the dialer and hands other links
 * to outside apps. Swipe-to-refresh and onResume both reload the current page.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.SpUtil;

public class MyPinglunActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private TextView tv_title, tv_guanbi;
    private WebSettings webSettings;
    public int pdfbsxct = 0;
    private ImageView iv_back;
    private String ticketUrl;
    private SwipeRefreshLayout verticalSwipeRefreshLayout;
    /**
     * Grows by one entry per received title, duplicates included, so a reload of the same page
     * pushes its title again; entries are removed only by the back key.
     */
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pinglun);
        Log.e("aaa", "骑手我的罚单==" + BaseServerConfig.MYTICKET + "&riderId=" + SpUtil.get("id", "") + "&mobile=" + SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city", "") + "&version=" + SpUtil.get("version", ""));

        // Built once per creation; isTicketHost reads its host on every link check, so changing it
        // changes which links stay in the WebView.
        ticketUrl = BaseServerConfig.MYTICKET + "&riderId=" + SpUtil.get("id", "") + "&mobile=" + SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city", "") + "&version=" + SpUtil.get("version", "");
        Log.e("aaa", "---骑手我的罚单--" + ticketUrl);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whatever page is current each time the activity comes to the foreground, such as
        // after ComplainActivity or OrderDetails closes.
        webView.loadUrl(webView.getUrl());
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_guanbi = findViewById(R.id.tv_guanbi);
        verticalSwipeRefreshLayout = findViewById(R.id.refreshlayout);
        webView = findViewById(R.id.webView);
        tv_title.setText("我的罚单");
        tv_guanbi.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        webView.setOnTouchListener((v, event) -> {
            // Pull-to-refresh is allowed only while the page is scrolled to the very top, so
            // dragging down inside a scrolled page scrolls it instead; returning false lets the
            // WebView still handle the touch.
            verticalSwipeRefreshLayout.setEnabled(webView.getScrollY() == 0);
            return false;
        });
        verticalSwipeRefreshLayout.setOnRefreshListener(() -> {
            // The refresh gesture reloads the current page rather than the start URL.
            webView.loadUrl(webView.getUrl());
        });
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and above, scripts in file: pages may not read other file: URLs.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        webSettings.setSavePassword(false);

        webView.requestFocus();

        // Exposes the inner bridge to page JavaScript as the global object "Android"; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JavascriptImgInterface(), "Android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {//支持alert

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
                localBuilder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
                // The key listener consumes every key, so the back key cannot dismiss the dialog;
                // with setCancelable(false), only the button closes it.
                localBuilder.setOnKeyListener((dialog, keyCode, event)->{
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                });
                localBuilder.setCancelable(false);
                localBuilder.create().show();
                // The JS result is confirmed at once, so the page's script continues without
                // waiting for the user to press the button; returning true stops the WebView from
                // showing its own alert.
                result.confirm();
                return true;
            }
            /**
             *  webView进度改变时调用，可以用来显示网页加载进度
             */

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the refresh spinner stops; at any lower value it is switched on only if
                // it is not already running.
                if (newProgress == 100) {
                    verticalSwipeRefreshLayout.setRefreshing(false);
                } else {
                    if (!verticalSwipeRefreshLayout.isRefreshing()) verticalSwipeRefreshLayout.setRefreshing(true);
                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Null titles are skipped so the list holds only real titles.
                if (title != null)
                    titles.add(title);
            }
        });
        webView.loadUrl(ticketUrl);
    }

    /**
     * Returns true only when the link's host matches the start URL's host, ignoring case, and the
     * link's scheme is http or https. For example, a link on the same host with an ftp scheme
     * gives false, and a start URL with no host gives false for every link.
     */
    private boolean isTicketHost(String url) {
        Uri target = Uri.parse(url);
        String host = Uri.parse(ticketUrl).getHost();
        String scheme = target.getScheme();
        return host != null && host.equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    private class JavascriptImgInterface {
        @JavascriptInterface
        public void postMessageShenSu(String id, String mon, String city) {
            Log.e("aaa", "postmessage1111======id=====" + id);
            // For a String argument, valueOf returns the same text, or the string "null" when the
            // page passes null.
            String zhuahuaid = String.valueOf(id);
            Log.e("aaa", "postmessage1111======zhuahuaid=====" + id);
            if (!ActivityUtil.isNetworkAvailable(MyPinglunActivity.this)) {
                Toast.makeText(MyPinglunActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("aaa", "进******************postMessage*******************");
                // Opens the complaint screen with the page-supplied id, money and city extras.
                Intent intent = new Intent(MyPinglunActivity.this, ComplainActivity.class);
                intent.putExtra("id", zhuahuaid);
                intent.putExtra("money", mon);
                intent.putExtra("city", city);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void postMessageDDXQ(String orderId) {
            if (!ActivityUtil.isNetworkAvailable(MyPinglunActivity.this)) {
                Toast.makeText(MyPinglunActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("aaa", "进******************postMessage*******************");
                Intent intent = new Intent();
                // Opens the order detail screen with the page's order id and fixed pdzt "2" and
                // pdjd "4" extras.
                intent.setClass(MyPinglunActivity.this, OrderDetails.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("pdzt", "2");
                intent.putExtra("pdjd", "4");
                startActivity(intent);
            }
        }
    }

    //返回键事件的处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // History is walked back only while the newest title is not the start page's title.
            // For example, with titles [start title, B], one back press goes back, drops B and
            // shows the start title, and the next press finishes the activity.
            if (webView.canGoBack() && !titles.get(titles.size() - 1).equals("我的罚单")) {
                webView.goBack();
                try {
                    titles.remove(titles.size() - 1);
                    // After the removal, the remaining last title is shown; the catch absorbs the
                    // exception thrown if the removal emptied the list.
                    tv_title.setText(titles.get(titles.size() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;//已处理
            } else {
                tv_title.setText("");
                finish();
            }
        }
        // After finish(), the key is still passed to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The button finishes when the newest title is the start page's or there is no web
                // history, and otherwise goes back one page.
                if (webView.canGoBack() && titles.get(titles.size() - 1).equals("我的罚单")) {
                    tv_title.setText("");
                    finish();
                } else if(!webView.canGoBack()){
                    tv_title.setText("");
                    finish();
                }else {
                    webView.goBack();
                    // This cache mode stays in force for every later load, including swipe
                    // refreshes and onResume reloads.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//当加载网页时，不使用缓存。
                }
                break;
            case R.id.tv_guanbi:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent before destroy(), since destroy is meant for
            // a WebView already removed from the view hierarchy.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            // Turning off JavaScript before destroying stops any further calls from the page
            // through the bridge.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    //重写WebViewClient
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer with the number filled in and are never loaded in the
            // WebView.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            } else if (isTicketHost(url)) {
                // Same-host http(s) links load in this WebView, so their titles reach titles and
                // the back handling.
                view.loadUrl(url);
                return true;
            } else {
                // Any other link is offered to outside apps; if none can handle it, the exception
                // is printed and the link is still reported as handled, so the WebView never loads
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
    }

}
