/*
 * Loads a list of riders from the server, shows them in a vertical list that is filtered as the
 * user types, and after a confirmation dialog posts a transfer of the current order to the tapped
 * rider's mobile number. The order id and the pd flag come from the launching intent in onCreate.
 * The list request runs on OkHttp's background thread and hands its results to mHandler on the
 * main thread through message codes 1 (rider list), 2 (text to toast) and 3 (connection failure).
 * mDateList is written by the handler and read by filterData. The transfer request is built on a
 * new thread and added to the application's Volley queue; on success it posts EventBus refresh
 * events and closes the screen.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDQH;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventXRW;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.ZhuanDanAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.RiderModel;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.NetConnectUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.PinyinUtils;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.viewutils.AlertDialog;
import prideria.cllpl.com.myapplication.viewutils.AnimAlertDialogUtil;
import prideria.cllpl.com.myapplication.viewutils.ClearEditText;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking the rider an order is transferred to, reached with the extras "orderId" and
 * "pd".
 */
public class ZhuanDanActivity extends Activity {
    private RecyclerView rc_list;
    private TextView title_dh;
    private ClearEditText et_sousuo;
    private LinearLayoutManager layoutManager;
    private ZhuanDanAdapter adapter;
    /**
     * Full rider list from the last load; case 1 of mHandler replaces it with a copy from
     * filledData, and filterData only reads it while the adapter gets fresh lists.
     */
    private List<RiderModel> mDateList;
    private ImageView fanhui;
    private String orderId;
    /**
     * Trimmed copy of the "pd" extra; it is only compared with "0" on the success path of the
     * transfer request.
     */
    private String pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuandan);
        orderId = getIntent().getStringExtra("orderId");//订单号
        pd = getIntent().getStringExtra("pd");
        // The caller must supply the "pd" extra, because trim is called on it directly.
        pd = pd.trim();
        initView();
    }

    private void initView() {
        title_dh = findViewById(R.id.title_dh);
        et_sousuo = findViewById(R.id.et_sousuo);
        rc_list = findViewById(R.id.rc_list);
        fanhui = findViewById(R.id.fanhui);


        layoutManager = new LinearLayoutManager(this);
        //将布局管理器设置为竖向列表
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rc_list.setLayoutManager(layoutManager);
        //初始化适配器
        mDateList = new ArrayList<RiderModel>();
        // The adapter starts with the empty list and later gets whole new lists through
        // updateList.
        adapter = new ZhuanDanAdapter(mDateList,this);
        //将适配器关联到列表
        rc_list.setAdapter(adapter);


        title_dh.setVisibility(View.VISIBLE);
        title_dh.setText("选择骑手");
        // Loading starts before the search listener is attached, so the first results arrive with
        // no filter applied.
        requestData();
        et_sousuo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; clearing the box rebuilds the full list through
                // filledData.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The third callback argument is passed on as the rider to transfer to; the other two are
        // ignored.
        adapter.setOnClickListener((view, p, r) -> sendZhuanDan(r));


        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Nothing is sent until the positive button is pressed; the negative button's listener adds no
     * action of its own.
     */
    private void sendZhuanDan(final RiderModel r) {
        AlertDialog zhuandan = new AlertDialog(ZhuanDanActivity.this).builder()
                .setTitle("温馨提示")
                .setMsg("是否确认转单给骑手"+r.getRiderName()+"？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDataZhuanDan(r);
                    }
                })
                .setNegativeButton("取消",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        zhuandan.show();
    }

    private void requestDataZhuanDan(final RiderModel r) {
        // Checked on the main thread before the worker thread starts, so the Toast can be shown
        // directly.
        if(!ActivityUtil.isNetworkAvailable(this)){
            Toast.makeText(ZhuanDanActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                String city = ActivityUtil.getCity();
                String userPhone = SpUtil.get("mobile", "");
                String turn = r.getRiderMobile();//转单的时候，骑手手机号
                String token_time = TokenActivityUtil.Token_time(ZhuanDanActivity.this);
                String version = SpUtil.get("version", "");//版本号
                String token = SpUtil.get("token", "");//访问凭证
                String imei = SpUtil.get("imei", "");//手机串号


                // Every value goes into the query string, which is why the params map handed to
                // NormalPostRequest stays empty.
                String url = BaseServerConfig.ZD + "&city=" + city + "&mobile=" + userPhone + "&orderId=" + orderId +
                        "&turn=" + turn +  "&version="+version+"&token="+token+"&imei="+imei+"&token_time="+ token_time;
                Log.e("aaa", "------确定转单的按钮-------" + orderId);
                NormalPostRequest normalPostRequest = new NormalPostRequest(url,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                //退出转单界面，刷新查询到的订单状态
                                try {
                                    String code = jsonObject.getString("code");
                                    // Code 10000 posts both refresh events, shows a toast and
                                    // closes the screen; Volley delivers this listener on the main
                                    // thread, so Toast and finish are called there.
                                    if ("10000".equals(code)) {
                                        Log.e("aaa","------确定转单的按钮-------"+pd);
                                        if(pd.equals("0")){
                                            EventBus.getDefault().post(new MessageEventXRW("1"));
                                            EventBus.getDefault().post(new MessageEventDQH("1"));
                                        }else{
                                            EventBus.getDefault().post(new MessageEventXRW("1"));
                                            EventBus.getDefault().post(new MessageEventDQH("1"));
                                        }
                                        Toast.makeText(ZhuanDanActivity.this, "转单成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else if("60001".equals(code)) {
                                        com.common.base.util.ToastUtil.showShortToast(ZhuanDanActivity.this,jsonObject.getString("message"));
                                        TokenActivityUtil.TokenActivity(ZhuanDanActivity.this);
                                    }    else  if("70001".equals(code)){
                                        LogUtils.login(ZhuanDanActivity.this);
                                    }else {
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(ZhuanDanActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // Reached when "code" is missing, or when an unlisted code
                                    // comes back with no "message".
                                    Toast.makeText(ZhuanDanActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //刷新查询到的订单状态
                        EventBus.getDefault().post(new MessageEventXRW("1"));
                        EventBus.getDefault().post(new MessageEventXRW("1"));


                    }
                }, params);
                // Volley adds timeout times multiplier to the timeout on each retry, so the first
                // attempt waits 30000 ms and the one retry allowed by DEFAULT_MAX_RETRIES waits
                // 60000 ms.
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        1.0f));
                //将 请求加入全局队列中
                RiderApplication.getRequestQueue().add(normalPostRequest);
            }
        }).start();
    }


    /**
     * Incremented in onFailure and reset to 0 by any response that arrives.
     */
    private int failures = 0;//试试请求网路次数
    private AnimAlertDialogUtil dialogUtil;
    /**
     * Rebuilt from SpUtil on every call, so changed mobile, city or version values are picked up
     * on the next load.
     */
    private String url= "";
    private void requestData() {
        url = BaseServerConfig.ZDLB + "&mobile=" + SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city", "")
                + "&version=" + SpUtil.get("version", "");//版本号
        // Both checks must pass; each failure path shows its own toast and makes no request.
        if (NetConnectUtils.isNetConnect(this)) {
            if (ActivityUtil.isNetworkAvailable(this)) {
                final OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder()
                        .url(url)
                        .build();

                // 显示加载的提示框
                dialogUtil = new AnimAlertDialogUtil(ZhuanDanActivity.this);
                // The dialog is shown before the call is queued and dismissed first thing in both
                // callbacks.
                dialogUtil.show();
                dialogUtil.text("加载中");

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        dialogUtil.dismiss();// 关闭提示框
                        failures++;
                        if (failures > 2) {
                            url = BaseServerConfig.ZDLB + "&mobile=" + SpUtil.get("mobile", "") + "&city=" + SpUtil.get("city", "")
                                    + "&version=" + SpUtil.get("version", "");//版本号
                            final Request request = new Request.Builder()
                                    .url(url)
                                    .build();
                            client.newCall(request).enqueue(this);
                        } else {
                            Message message = new Message();
                            message.what = 3;
                            mHandler.sendMessage(message);
                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialogUtil.dismiss();// 关闭提示框
                        // A response with any HTTP status lands here; only the JSON "code" decides
                        // success.
                        failures = 0;
                        // The body can be read only once, so it is kept as a string for the JSON
                        // parse below.
                        String result = response.body().string();

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("10000".equals(jsonObject.getString("code"))) {
                                String resultCode = jsonObject.getString("resultCode");
                                //解析jsonObject数据
                                Log.e("aaa", "=================" + resultCode);
                                // "resultCode" holds the rider array as JSON text, parsed into
                                // RiderModel objects with Gson's TypeToken for the generic list
                                // type.
                                mDateList = JsonUtil.parseJsonToList(resultCode, new TypeToken<List<RiderModel>>() {
                                }.getType());
                                Log.e("aaa", "=================" + String.valueOf(mDateList));

                                Message msg = new Message();//创建Message类对象
                                msg.obj = mDateList;//将对象封装到message中
                                msg.what = 1;
                                // The list is not shown from this background thread; message 1
                                // makes the handler do it on the main thread.
                                mHandler.sendMessage(msg);//向Handler发送消息,更新UI
                            } else {
                                String message = jsonObject.getString("message");
                                Message msg = new Message();//创建Message类对象
                                msg.what = 2;
                                msg.obj = message;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception here, such as bad JSON or a missing field, ends up as
                            // message 2 with a fixed text.
                            mHandler.obtainMessage(2, "数据格式错误").sendToTarget();
                        }
                    }
                });
            } else
                Toast.makeText(ZhuanDanActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else
            ToastUtil.showShort("当前没有可用的网络");

    }

    /**
     * Created while the activity is being built on the main thread, so the no-argument Handler
     * uses the main Looper and its cases may touch views.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // If the parse produced null, nothing is shown and the list keeps its previous
                    // content.
                    if (mDateList != null) {
                        //通常会在这里对msg携带的信息进行一些 UI操作

                        mDateList = filledData((List<RiderModel>) msg.obj);
                        adapter.updateList(mDateList);

                    }
                    break;
                case 2:
                    String message = (String) msg.obj;
                    ToastUtil.showShort(message);
                    break;
                // This is the last case, so it needs no break.
                case 3:
                    ToastUtil.showShort("网络连接失败！");

            }
        }
    };

    /**
     * 根据输入框内的值过滤数据并更新列表
     * @param filterStr 内容
     */
    private void filterData(String filterStr){
        List<RiderModel> filterDateList = new ArrayList<>();
        // An empty query shows the whole list again as freshly built copies, not the filtered
        // list.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = filledData(mDateList);
            Log.e("aaa","-----filterDateList-----"+filterDateList);
        }else{
            filterDateList.clear();
            for(RiderModel sortModel : mDateList){
                String name = sortModel.getRiderName();
              // A rider matches if the name contains the text, or if the pinyin initials start
              // with it as given, in lower case or in upper case; the typed text itself is never
              // case-converted, so if the initials were "zs", "ZS" matches but "Zs" does not.
              if (name.contains(filterStr) ||

                      PinyinUtils.getFirstSpell(name).startsWith(filterStr)
                              || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                              || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)
                       ){
                    filterDateList.add(sortModel);
                }
            }

            Log.e("aaa","-----filterDateList-----"+filterDateList);
        }
        // The filtered list goes only to the adapter; mDateList is left whole so later queries
        // start from all riders.
        adapter.updateList(filterDateList);

    }

    /**
     * 为列表填充数据
     */
    private List<RiderModel> filledData(List<RiderModel> date){
        // Builds new RiderModel objects that carry only the name, the mobile number and a letters
        // field; no other field of the input is copied.
        List<RiderModel> mSortList = new ArrayList<>();

        // Each name must give non-empty pinyin, since substring(0, 1) needs at least one
        // character.
        for(int i=0; i<date.size(); i++){
            RiderModel sortModel = new RiderModel();
            sortModel.setRiderName(date.get(i).getRiderName());
            sortModel.setRiderMobile(date.get(i).getRiderMobile());
            //汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(date.get(i).getRiderName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                sortModel.setLetters(sortString.toUpperCase());
            }else{
                sortModel.setLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }
}
