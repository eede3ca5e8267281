/*
 * Shows a courier's completed orders for one month, page by page, along with that month's A–D
 * grade counts, order total and delayed-order total. On start the current year and month are read
 * and the first page is requested, but only if the device has a connection. requestData appends
 * the month, page and stored id to the request URL. A successful response is parsed into the
 * shared bean field, and a message is posted to mHandler, which writes the counts into the labels
 * and hands the bean's list to the adapter. Pull-to-refresh, load-more and a month picked in
 * Tankuangactivitysj all reset or advance page and then call requestData again.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.common.base.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.AleradyyilsAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.AlreadylsTBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;

import org.json.JSONException;

public class AlreadyCompletedls extends Activity implements View.OnClickListener {
    private ListView listview;
    private String year, month;// 年、月
    private final String cll = "1";// 传参标示
    private int page = 1;
    /**
     * Set by pull-to-refresh so the next success clears the adapter before new rows are added;
     * mHandler resets it to false.
     */
    private boolean shuaxin = false;
    private SmartRefreshLayout smart;
    private ImageView fanhui, imagezwwl;
    private TextView title_dh, textxian_wsy, textxian_ygq, textds, textwsy, textygq, text_a, text_b, text_c, text_d;
    // 已完成
    private AleradyyilsAdapter adapter;
    /**
     * Overwritten by each successful response and read later by mHandler on the main thread; it is
     * null until the first response succeeds.
     */
    private AlreadylsTBean bean;

    // 历史数据
    public final Handler mHandler = new Handler() {//主线程
        public void handleMessage(Message msg) {
            // Only what == 1 updates the screen; messages with any other what value, including the
            // 2 sent by requestDataw, fall through to the default handling.
            if (msg.what == 1) {
                Log.e("aaa", "本月单数(" + bean.f_m_order + ") 延误单数(" + bean.ot_m_order + ")");
                text_a.setText("A单(" + bean.a_mark + ")");
                text_b.setText("B单(" + bean.b_mark + ")");
                text_c.setText("C单(" + bean.c_mark + ")");
                text_d.setText("D单(" + bean.d_mark + ")");
                textds.setText("本月单数(" + bean.f_m_order + ") 延误单数(" + bean.ot_m_order + ")");
                // Without this clear, a refresh would leave the old pages in the list; load-more
                // skips it, so each new page is added after the rows already shown.
                if (shuaxin) {//是否是刷新
                    adapter.clearr();
                    shuaxin = false;
                }
                adapter.reset(bean.list);//刷新item数据
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alreadycompletedls);
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR) + "";
        // Calendar.MONTH counts from zero, so 1 is added; for May the stored month is "5", not
        // zero-padded.
        month = (cal.get(Calendar.MONTH) + 1) + "";
        instantiation();//控件实例化
        adapter = new AleradyyilsAdapter(AlreadyCompletedls.this);// item适配器
        listview.setAdapter(adapter); //listview加载适配器

        // Called for its side effects: with a connection it hides the no-network image and loads
        // page 1; the boolean result is ignored.
        isNetworkAvailable(this);//是否有网络

        //上拉加载
        smart.setOnLoadMoreListener(refreshLayout -> {
            // The page is advanced before the request, so the first load-more asks for page 2.
            page = page + 1;
            requestData(year, month, page);
            // The loading indicator is dismissed right after the request is queued, not when the
            // response arrives.
            smart.finishLoadMore();

        });
        //下拉刷新
        smart.setOnRefreshListener(refreshLayout -> {
            // Going back to page 1 and setting shuaxin makes mHandler replace the list instead of
            // appending to it.
            page = 1;
            shuaxin = true;
            requestData(year, month, page);
            smart.finishRefresh();
        });
    }

    private void instantiation() {
        listview = findViewById(R.id.listview);
        smart = findViewById(R.id.smart);
        fanhui = findViewById(R.id.fanhui);
        title_dh = findViewById(R.id.title_dh);// 年月选
        textxian_wsy = findViewById(R.id.textxian_wsy);// 线下未收运
        textxian_ygq = findViewById(R.id.textxian_ygq);// 线下已过期
        textds = findViewById(R.id.textds);// 单数
        textwsy = findViewById(R.id.textwsy);// 未收运
        textygq = findViewById(R.id.textygq);// 已过期
        imagezwwl = findViewById(R.id.imagezwwl);
        text_a = findViewById(R.id.text_a);
        text_b = findViewById(R.id.text_b);
        text_c = findViewById(R.id.text_c);
        text_d = findViewById(R.id.text_d);

        title_dh.setText(year + "年" + month + "月");// 年月赋值
        title_dh.setOnClickListener(this);
        fanhui.setOnClickListener(this);
    }

    // 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns its choice under "cll"; a value equal to "1", the same value as the
        // cll field, means no month was chosen, and nothing changes.
        Bundle bundle = data.getExtras();//接受回传的年月
        String choice = bundle.getString("cll");
        if (!choice.equals("1")) {
            title_dh.setText(choice);
            // The title must be four year digits, one separator character, then the month up to
            // "月"; for a year followed by "年11月", substring(5, indexOf("月")) gives "11".
            year = choice.substring(0, 4);
            month = choice.substring(5,
                    choice.indexOf("月"));

            page = 1;
            // The adapter is cleared here, so this reload does not depend on the shuaxin flag.
            adapter.clearr();
            requestData(year, month, page);//刷新当前月的数据
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.fanhui://返回
                finish();
                break;
            case R.id.title_dh://年月选择
                intent = new Intent();
                intent.setClass(this, Tankuangactivitysj.class);
                // The month currently shown is passed so the picker can preselect it; request code
                // 1 routes the answer back to onActivityResult.
                intent.putExtra("yue", month);//传值过去选中的月份
                startActivityForResult(intent, 1);
                break;
        }
    }

    // 判断网络是否可用
    public boolean isNetworkAvailable(Context context) {
// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
// 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The first load starts only when a network is active and its state is CONNECTED; in
            // every other case the method returns false and loads nothing.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    imagezwwl.setVisibility(View.GONE);
                    requestData(year, month, page);
                    return true;
                }
            } else {
                imagezwwl.setVisibility(View.VISIBLE);
                Toast.makeText(this, "当前网络不可用!", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    // 已完成的listview数据
    private void requestData(String year, String month, int page) {

        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        String url = "";

        // The server expects a two-digit month, so months 10 to 12 are sent as they are and all
        // others get a leading "0"; month "5" becomes year + "-05".
        if (month.equals("11") || month.equals("12") || month.equals("10")) {
            url = BaseServerConfig.YWCLS
                    + "&city=" + ActivityUtil.getCity()
                    + "&id=" + SpUtil.get("id", "")
                    + "&time=" + year + "-" + month + "&page=" + page
                    + "&pageSize=15";
        } else {
            url = BaseServerConfig.YWCLS
                    + "&city=" + ActivityUtil.getCity()
                    + "&id=" + SpUtil.get("id", "")
                    + "&time=" + year + "-0" + month + "&page=" + page
                    + "&pageSize=15";
        }
        Log.e("aaa", "------已完成数据----" + url);

        // 已完成的listview数据
        NormalPostRequest request = new NormalPostRequest(url,
                response -> {
                    try {
                        // Code 10000 means success; 60001 shows the server message and calls
                        // TokenActivityUtil; 70001 calls LogUtils.login. Any other code is ignored
                        // without a message.
                        if ("10000".equals(response.getString("code"))) {
                            bean = JsonUtil.parseJsonToBean(response.getString("resultCode"), AlreadylsTBean.class);
                            Log.e("aaa", "------已完成数据----2=" + bean);
                            // The response only stores the bean and posts message 1, and mHandler
                            // does the view work on the main thread.
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                            System.gc();
                        } else if ("60001".equals(response.getString("code"))) {
                            ToastUtil.showShortToast(this, response.getString("message"));
                            TokenActivityUtil.TokenActivity(this);
                            System.gc();
                        } else if ("70001".equals(response.getString("code"))) {
                            LogUtils.login(this);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.i("aaa", "******历史数据error**********" + error.getMessage(), error);
                    // Each Volley error subtype gets its own toast; any other error shows the
                    // error's own message.
                    if (null != error) {
                        if (error instanceof TimeoutError) {
                            Toast.makeText(this, "网络请求超时，请重试！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(this, "服务器异常",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(this, "请检查网络",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof com.android.volley.ParseError) {
                            Toast.makeText(this, "数据格式错误",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, error.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, map
        );
        // 30-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RiderApplication.getRequestQueue().add(request);
    }

    // 未完成listview数据
    private void requestDataw(String year, String month) {

        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Unlike requestData, this request sends mobile, type "wei" and time in the POST body, and
        // posts to the bare YWCLS URL.
        map.put("mobile", SpUtil.get("mobile", ""));
        map.put("type", "wei");

        if (month.equals("11") || month.equals("12") || month.equals("10")) {
            map.put("time", year + "-" + month);
            // The log line rebuilds the body parameters as a URL only for display; the request
            // itself does not use that string.
            Log.e("aaa", "=======未完成数据======" + BaseServerConfig.YWCLS + "&mobile=" + SpUtil.get("mobile", "")
                    + "&type=wei" + "&time=" + year + "-" + month);
        } else {
            map.put("time", year + "-0" + month);
            Log.e("aaa", "======未完成数据=======" + BaseServerConfig.YWCLS + "&mobile=" + SpUtil.get("mobile", "")
                    + "&type=wei" + "&time=" + year + "-0" + month);
        }

        // 未完成
        NormalPostRequest request = new NormalPostRequest(BaseServerConfig.YWCLS,
                response -> {
                    try {
                        if ("10000".equals(response.getString("code"))) {
                            // A successful response replaces the shared bean, the same field
                            // requestData fills, and then posts message 2.
                            bean = JsonUtil.parseJsonToBean(response.getString("resultCode"), AlreadylsTBean.class);
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                    }
                },
                error -> {
                }, map
        );
        RiderApplication.getRequestQueue().add(request);
    }
}
