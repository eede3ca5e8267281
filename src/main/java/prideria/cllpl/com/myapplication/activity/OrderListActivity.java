/*
 * Shows one rider's orders for a market, with three summary figures, and reloads them on every
 * pull-down. onCreate reads marketId and riderId from the launching Intent, and then requestData
 * sends a GET with OkHttp. OkHttp delivers the reply on a background thread, where it is parsed
 * into bean and a code is posted to handler. handler runs on the main thread and fills the views,
 * so bean must be written before code 3 is sent.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.OrderListAdapter;
import prideria.cllpl.com.myapplication.javabean.OrderListBean;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends Activity {

    /**
     * Holds the last successful reply; only handler case 3 reads it.
     */
    private OrderListBean bean;
    /**
     * Starts as an empty list so the adapter has something to draw before the first reply; case 3
     * points it at bean.orderList.
     */
    private List<OrderListBean.OrderBean> list;
    private XRecyclerView recycleview;
    private LinearLayoutManager layoutManager;
    private OrderListAdapter adapter;
    private TextView textjd;
    private TextView textyue;
    private TextView textjrsr;
    private ImageView fanhui;
    private TextView title_dh;
    private String marketId;
    private String riderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_orderlist);
        marketId = getIntent().getStringExtra("marketId");
        riderId =getIntent().getStringExtra("riderId");
        init();
        requestData();
    }

    private void init() {
        recycleview = findViewById(R.id.recycleview);
        layoutManager = new LinearLayoutManager(this);
        textjd = findViewById(R.id.textjd);
        textyue = findViewById(R.id.textyue);
        textjrsr = findViewById(R.id.textjrsr);
        fanhui = findViewById(R.id.fanhui);
        title_dh = findViewById(R.id.title_dh);
        recycleview.setLayoutManager(layoutManager);
        recycleview.setRefreshProgressStyle(22);
        recycleview.setLoadingMoreProgressStyle(22);
        recycleview.setArrowImageView(R.mipmap.pullup_icon_big);
        recycleview.setPullRefreshEnabled(true);
        // Paging is turned off, so onLoadMore stays empty and only pull-to-refresh calls
        // requestData.
        recycleview.setLoadingMoreEnabled(false);
        recycleview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        list = new ArrayList<>();
        adapter = new OrderListAdapter(this, list);
        recycleview.setAdapter(adapter);
        fanhui.setOnClickListener(view -> finish());
        title_dh.setText("订单列表");

    }

    private void requestData() {
        // The day parameter is sent with no value. riderId and marketId come from the Intent
        // extras, and string concatenation turns a missing extra into the text "null".
        String url = BaseServerConfig.CKDD + "&riderId=" + riderId
                + "&city=" + SpUtil.get("city","")+ "&marketid=" + marketId + "&day=";

        Log.e("aaa", "-----查看订单------" + url);
        // A fresh OkHttpClient is built for each request, so every call has its own dispatcher and
        // connection pool.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory and can be called only once per
                    // response.
                    String json = response.body().string();
                    JSONObject jsonObject = new JSONObject(json);
                    // "10000" is the only success code; for any other code the message field is
                    // passed in obj and shown as a toast by case 2.
                    if ("10000".equals(jsonObject.getString("code"))) {
                        bean = JsonUtil.parseJsonToBean(jsonObject.getString("resultCode"), OrderListBean.class);
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = jsonObject.getString("message");
                        handler.sendMessage(message);
                    }
                } catch (JSONException | IOException e) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Code 1 means a network or parse failure, code 2 a server refusal with its text in obj, and
     * code 3 a successful load. The handler is created without a Looper while the activity is
     * built on the main thread, so these view updates run there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply ends the pull-to-refresh indicator.
            recycleview.refreshComplete();
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort("网络连接失败");
                    break;
                case 2:
                    ToastUtil.showShort((String) msg.obj);
                    break;
                case 3:
                    // A new adapter is built around the new list rather than updating the first
                    // one, and list now shares the same object as bean.orderList.
                    list = bean.orderList;
                    // The three figures are shown as received; TextView.setText treats a null
                    // value as empty text.
                    textjd.setText(bean.today);
                    textyue.setText(bean.comp);
                    textjrsr.setText(bean.delay);

                    adapter = new OrderListAdapter(OrderListActivity.this, list);
                    recycleview.setAdapter(adapter);
                    break;
            }
        }
    };

}
