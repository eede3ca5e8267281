/*
 * Loads the notification list from the server when the screen opens and on each pull-to-refresh,
 * and shows it in a RecyclerView. requestData builds a GET URL and parses the reply in the
 * OkHttpUtils callback. It stores the parsed rows in notificationManagerBeanList, or the server's
 * text in message, and then sends a code to mhandler. mhandler then refills the adapter or shows a
 * toast. Each field is written before its message is sent, because the handler reads it when the
 * message runs.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.NotificationAdapter;
import prideria.cllpl.com.myapplication.javabean.NotificationManagerBean;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.OkHttpUtils;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;

import org.json.JSONObject;

//通知管理

public class NotificationManagerActivity extends Activity implements View.OnClickListener {

    private ImageView fanhui;
    private TextView title_dh;
    private RecyclerView recyclernotification;
    /**
     * Replaced as a whole by each successful parse and read by mhandler for code 1; it stays null
     * until the first success.
     */
    private List<NotificationManagerBean> notificationManagerBeanList;
    private NotificationAdapter notificationAdapter;
    /**
     * Holds the server's error text for code 2; it is set in the non-success branch just before
     * that message is sent.
     */
    private String message;
    private SmartRefreshLayout refreshrecycler;
    // 子线程取得网络数据后通过 Handler 通知主线程,在主线程中更新列表或提示信息。
    final Handler mhandler = new Handler() {
        // A Handler built without a Looper binds to the thread that creates it, which for this
        // field is the main thread building the activity, so the view updates run there. Code 1
        // means the list is ready, code 2 means the server refused with a message, and code 3
        // covers both a connection failure and any parse exception.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The result replaces the rows; an empty list clears them.
                    notificationAdapter.clearr();
                    if (notificationManagerBeanList.size() > 0) {
                        notificationAdapter.setData(notificationManagerBeanList);
                    }

                    break;

                case 2:
                    ToastUtil.showShort(message);
                    break;

                case 3:
                    ToastUtil.showShort("连接服务器失败!");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        initView();
        requestData();

    }

    private void initView() {
        title_dh = findViewById(R.id.title_dh);
        fanhui = findViewById(R.id.fanhui);
        recyclernotification = findViewById(R.id.recyclernotification);
        refreshrecycler = findViewById(R.id.refreshrecycler);
        //设置title
        title_dh.setText("通知管理");
        //返回上一层
        fanhui.setOnClickListener(this);

        recyclernotification.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        notificationAdapter = new NotificationAdapter(this);
        recyclernotification.setAdapter(notificationAdapter);

        // A pull only starts a new request; the rows change later, when the reply reaches
        // mhandler.
        refreshrecycler.setOnRefreshListener(refreshLayout -> {
            requestData();
            refreshLayout.finishRefresh();
        });


    }

    private void requestData() {
        // Adds city and version query parameters to the NOTIFICATIONMANAGER base, each read
        // through SpUtil with an empty-string default.
        String url = BaseServerConfig.NOTIFICATIONMANAGER + "&city=" + SpUtil.get("city","") + "&version=" + SpUtil.get("version","");
        Log.e("aaa","通知管理接口"+url);
        OkHttpUtils.getInstance().doGet(url, new OkHttpUtils.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                Message message = new Message();
                message.what = 3;
                mhandler.sendMessage(message);
            }

            @Override
            public void onResponse(String response) {
                Log.e("aaa", "通知管理" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a code equal to "10000" is treated as success; any other value takes
                    // the server-message path.
                    if ("10000".equals(jsonObject.getString("code"))) {
                        // resultCode holds a JSON string rather than a nested object, so it is
                        // parsed a second time. Its data member, itself a JSON array string, is
                        // then turned into beans.
                        String resultCode = jsonObject.getString("resultCode");
                        JSONObject result = new JSONObject(resultCode);
                        String data = result.getString("data");
                        notificationManagerBeanList = JsonUtil.parseJsonToList(data, new TypeToken<List<NotificationManagerBean>>() {
                        }.getType());
                        Message message = new Message();
                        message.what = 1;
                        mhandler.sendMessage(message);
                    } else {
                        // This assigns the message field, because the local Message declared on
                        // the next line is not yet in scope here.
                        message = jsonObject.getString("message");
                        Message message = new Message();
                        message.what = 2;
                        mhandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 3;
                    mhandler.sendMessage(message);
                }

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
