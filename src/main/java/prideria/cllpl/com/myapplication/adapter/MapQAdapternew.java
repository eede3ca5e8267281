/*
 * Shows one accepted delivery order per row and turns the row's action button into that order's
 * next step: report arrival at the shop, complete pickup, or complete delivery. The step is chosen
 * from the row's status and arrive_time. A tap on the button refreshes the device position through
 * getMyJwd, which fills xxcc and yycc on a background thread. It then passes through
 * isNetworkAvailable to one of three request methods, each of which queues a Volley POST through
 * NormalPostRequest. On code "10000" each request posts EventBus events so other screens reload.
 * Phone-number taps are handed to the setONClick listener, which must be set with setMsetONClick
 * before a tap.
 */
package prideria.cllpl.com.myapplication.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.common.base.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDQH;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDU;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventPSZ;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.activity.AddressMapActivity;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.DaoDianBean;
import prideria.cllpl.com.myapplication.javabean.MapQBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.AmapOpenUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.MapUtilyi;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.util.Valueutil;

import org.json.JSONException;
import org.json.JSONObject;

public class MapQAdapternew extends RecyclerView.Adapter<MapQAdapternew.ViewHolder> {
    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Replaced by the map each location callback delivers, so it only ever holds the latest
     * result.
     */
    private HashMap<String, Object> mapdt =new HashMap<>();
    private final List<MapQBean> mList;
    /**
     * arriveTime is written while binding and after a successful arrival report; xxcc and yycc
     * hold latitude and longitude as strings, and stay null until the first location callback has
     * run.
     */
    private String arriveTime,xxcc,yycc;
    /**
     * Called directly by the phone listeners with no null check, so it must be set before any row
     * is tapped.
     */
    private setONClick msetONClick;
    /**
     * The list is kept by reference, so changes to it made elsewhere only show after the adapter
     * is notified.
     */
    public MapQAdapternew(Context context, List<MapQBean> mlist) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mList = mlist;
    }

    @NonNull
    @Override
    public MapQAdapternew.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mapq_itemlayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MapQAdapternew.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Each bind starts a new location lookup thread, so scrolling through many rows starts
        // many lookups.
        getMyJwd();
        holder.songdatime.setText(mList.get(position).songtime);
        holder.danhaov.setText("#"+mList.get(position).order_on);
        holder.sjtitle.setText(mList.get(position).market_name.trim());
        holder.sjaddress.setText("#"+mList.get(position).market_address.trim());
        holder.khaddress.setText(mList.get(position).address.trim());
        if (mList.get(position).market_mobile != null  ){
            holder.get_telephone.setText(mList.get(position).market_mobile);
        }
        if (mList.get(position).address_usermobile != null && mList.get(position).address_username != null ){
            holder.get_telephone_name.setText(mList.get(position).address_username+":"+mList.get(position).address_usermobile);
        }
        // Status "2" means the order is accepted but not yet picked up, and status "3" means it
        // has been picked up; each gets its own button text and background.
        if (mList.get(position).status.equals("2")){
            arriveTime=mList.get(position).arrive_time;
            // no arrival time yet: the rider still has to report arrival at the shop
            if (arriveTime.equals("")){
                holder.textjd.setText("上报到店");
            }else{
                holder.textjd.setText("完成取货");
            }
            holder.textjd.setBackgroundResource(R.drawable.jiedan);
        }else if(mList.get(position).status.equals("3")){
            holder.textjd.setText("完成派单");
            holder.textjd.setBackgroundResource(R.drawable.ksrz);
        }
        // Each listener captures the bind-time position, so an insert or removal must be followed
        // by a notify call or a rebind, or a tap reads the wrong row. The four navigation buttons
        // open the map app for the shop (market_xx/yy), shop_xx/yy, the customer (member_xx/yy)
        // and mobile_xx/yy pairs; only the x value decides whether a route exists.
        holder.imagsjdh.setOnClickListener(view -> {
            if(mList.get(position).market_xx==null ||  mList.get(position).market_xx.equals("") || mList.get(position).market_xx.equals("")){
                Toast.makeText(mContext, "暂无导航", Toast.LENGTH_SHORT).show();
            }else{
                AmapOpenUtil.OpenAmapWithXxYy(mContext, mList.get(position).market_xx, mList.get(position).market_yy);
            }
        });
        holder.imagsjdh1.setOnClickListener(view -> {
            if(mList.get(position).shop_xx==null ||  mList.get(position).shop_xx.equals("") || mList.get(position).shop_xx.equals("")){
                Toast.makeText(mContext, "暂无导航", Toast.LENGTH_SHORT).show();
            }else{
                AmapOpenUtil.OpenAmapWithXxYy(mContext, mList.get(position).shop_xx, mList.get(position).shop_yy);
            }
        });
        holder.imagkhdh.setOnClickListener(view -> {
            if(mList.get(position).member_xx==null ||  mList.get(position).member_xx.equals("") || mList.get(position).member_xx.equals("")){
                Toast.makeText(mContext, "暂无导航", Toast.LENGTH_SHORT).show();
            }else{
                AmapOpenUtil.OpenAmapWithXxYy(mContext, mList.get(position).member_xx, mList.get(position).member_yy);
            }
        });
        holder.imagkhdh1.setOnClickListener(view -> {
            if(mList.get(position).mobile_xx==null ||  mList.get(position).mobile_xx.equals("") ||mList.get(position).mobile_xx.equals("")){
                Toast.makeText(mContext, "暂无导航", Toast.LENGTH_SHORT).show();
            }else{
                AmapOpenUtil.OpenAmapWithXxYy(mContext, mList.get(position).mobile_xx, mList.get(position).mobile_yy);
            }
        });
        // The position refresh runs on another thread, so the request started on the next line
        // usually reads the xxcc and yycc left by an earlier lookup.
        holder.textjd.setOnClickListener(v-> {
            getMyJwd();
            isNetworkAvailable(mContext,mList.get(position).orderId,position,holder);
        });

        // The shop phone goes to success and the customer phone goes to success1, so the host
        // screen can tell which number was tapped.
        holder.get_telephone.setOnClickListener(v -> {
            msetONClick.success(mList.get(position).market_mobile);
        });

        holder.get_telephone_name.setOnClickListener(v -> {
            msetONClick.success1(mList.get(position).address_usermobile);
        });

    }

    /**
     * Asks MapUtilyi for the current address on a new thread and stores the result when its
     * callback runs. Nothing waits for it, so readers of xxcc and yycc get whatever the last
     * finished lookup wrote. A key missing from the map becomes the string "null" through
     * String.valueOf.
     */
    private void getMyJwd() {
        new Thread(() -> {
            MapUtilyi.getAddress(mContext, mapdt -> {
                // The lambda parameter shadows the field, so the next two lines read the same map
                // whether they go through mapdt or this.mapdt.
                this.mapdt=mapdt;
                xxcc = String.valueOf(mapdt.get("mCurrentLantitude"));
                yycc = String.valueOf(this.mapdt.get("mCurrentLongitude"));

            });
        }).start();

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row views once per inflated layout so onBindViewHolder does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView zhipai;
        private final ImageView zhuandan;
        private final ImageView yudd;
        private final TextView songdatime;
        private final TextView danhaov;
        private final TextView sjtitle;
        private final TextView sjaddress;
        private final TextView khaddress;
        private final TextView get_telephone_name;
        private final TextView get_telephone;
        private final TextView textjd;
        private final ImageView imagsjdh;
        private final ImageView imagsjdh1;
        private final ImageView imagkhdh;
        private final ImageView imagkhdh1;
        private  TextView sjaddress1,sjtitle1;


        public ViewHolder(View itemView) {
            super(itemView);

            zhipai=itemView.findViewById(R.id.zhipai);
            zhuandan=itemView.findViewById(R.id.zhuandan);
            yudd=itemView.findViewById(R.id.yudd);

            songdatime = itemView.findViewById(R.id.songdatime);
            danhaov = itemView.findViewById(R.id.danhaov);
            sjtitle = itemView.findViewById(R.id.sjtitle);
            sjaddress = itemView.findViewById(R.id.sjaddress);
            khaddress = itemView.findViewById(R.id.khaddress);
            get_telephone_name = itemView.findViewById(R.id.get_telephone_name);
            get_telephone = itemView.findViewById(R.id.get_telephone);
            textjd = itemView.findViewById(R.id.textjd);

            imagsjdh = itemView.findViewById(R.id.imagsjdh);
            imagsjdh1 = itemView.findViewById(R.id.imagsjdh1);
            imagkhdh = itemView.findViewById(R.id.imagkhdh);
            imagkhdh1 = itemView.findViewById(R.id.imagkhdh1);
        }
    }

    /**
     * Returns true only when an active network reports CONNECTED. If the connection is down it
     * shows a toast and returns false, and if the system service is missing it returns false
     * silently. The step is chosen from the list item, not from the arriveTime field. For example,
     * status "2" with arrive_time "" reports arrival, status "2" with a time completes pickup, and
     * status "3" completes delivery. Any other status sends nothing but still returns true.
     */
    public boolean isNetworkAvailable(Context context,String orderId,int position,ViewHolder holder) {
        ConnectivityManager manager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager  != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()){
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    if (mList.get(position).status.equals("2")){
                        if (mList.get(position).arrive_time.equals("")){
                            requestDatasbdd(orderId,holder);
                        }else{
                            requestData(orderId);
                        }
                    }else if(mList.get(position).status.equals("3")){
                        requestDatapd(orderId);
                    }
                    return true;
                }
            }else{
                ToastUtil.showShortToast(mContext, "当前网络不可用!");
            }
        }
        return false;
    }

    /** The URL as logged: the phone, position, device id and token masked. */
    private static String masked(String url) {
        // Only names that directly follow "&" and end in "=" match. For example,
        // "&mobile=abc&orderId=7&xx=1.5" becomes "&mobile=***&orderId=7&xx=***", while
        // "&token_time=..." stays as it is because "_" follows "token".
        return url.replaceAll("&(mobile|xx|yy|imei|token)=[^&]*", "&$1=***");
    }

    private void requestDatasbdd(String orderId, ViewHolder holder) {
        // The arrival report sends all its values in the query string, with the city read from
        // SpUtil rather than from ActivityUtil.getCity as the other two requests do.
        String urlpath = BaseServerConfig.SBDD + "&orderId=" + orderId + "&city="+SpUtil.get("city", "")+"&mobile=" + SpUtil.get("mobile", "")+"&version="+SpUtil.get("version", "");
        Log.e("aaa", "requestDatasbdd: 11111111111111111111111111111111111111111111" + masked(urlpath));
        requestDataDaoDian(urlpath,holder);
    }

    /**
     * Sends the arrival report with an empty POST body. Its connectivity check runs on the calling
     * thread, so the toast shows before any thread starts. On "10000" it parses resultCode into a
     * DaoDianBean, switches the button text to pickup, and posts MessageEventDQH("1") and
     * MessageEventDU("1"). Any other code shows the server's message. A parse failure is only
     * logged.
     */
    private void requestDataDaoDian(String urls,ViewHolder holder) {
        if(ActivityUtil.isNetworkAvailable(mContext)==false){
            Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            HashMap<String, String> params = new HashMap<>();
            NormalPostRequest normalPostRequest = new NormalPostRequest(urls,
                    response -> {
                        try {
                            //{"resultCode":{},"code":"10000"}:10000
                            String code = response.getString("code");
                            Log.e("aaa", "*********上报到店 code*******" + code);
                            if(code.equals("10000")){
                                DaoDianBean daoDianBean = JsonUtil.parseJsonToBean(response.getString("resultCode"), DaoDianBean.class);
                                // The next tap on textjd takes the pickup path once the map reload
                                // posted below (MessageEventDU "1") brings the row's arrival time.
                                arriveTime=daoDianBean.dateArriveTime;
                                holder.textjd.setText("完成取货");
                                MessageEventDQH messageEventD = new MessageEventDQH("1");
                                EventBus.getDefault().post(messageEventD);
                                MessageEventDU messageEventDU = new MessageEventDU("1");
                                EventBus.getDefault().post(messageEventDU);

                            }else{
                                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("aaa", "*********上报到店*******" + e.getMessage());
                        }
                    }, error -> {
            }, params);
            // With Volley's DefaultRetryPolicy the first try waits 30 s and the one retry waits 30
            // s + 30 s × 1.0 = 60 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
            RiderApplication.getRequestQueue().add(normalPostRequest);
        }).start();
    }


    /**
     * Completes pickup for one order and sends the rider's position as xx and yy in the POST body.
     * Valueutil.requestDataCZ is called with "Rider_get" before the request is queued, whatever
     * the later server answer is.
     */
    private void requestData(String currentOrderId) {
        if(ActivityUtil.isNetworkAvailable(mContext)==false){
            Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            Map map = new HashMap<>();
            map.put("token", SpUtil.get("token", ""));
            map.put("mobile", SpUtil.get("mobile", ""));
            map.put("orderId", currentOrderId);
            map.put("version", SpUtil.get("version", ""));
            map.put("xx", xxcc);
            map.put("yy", yycc);
            map.put("imei", SpUtil.get("imei", ""));
            map.put("token_time", TokenActivityUtil.Token_time(mContext));
            map.put("city", ActivityUtil.getCity());
            Valueutil.requestDataCZ(mContext, "Rider_get", currentOrderId,SpUtil.get("id", ""));

            // url1 is only logged, with the phone, position, device id and token masked. The request
            // below posts these same values through map and puts only version in its query string,
            // so a new parameter must go into map to reach the server.
            String url1 = BaseServerConfig.WCQH + "&token=" + SpUtil.get("token", "") + "&mobile=" + SpUtil.get("mobile", "") + "&orderId=" + currentOrderId + "&version="+SpUtil.get("version", "") + "&xx=" + xxcc + "&yy=" + yycc + "&imei=" + SpUtil.get("imei", "") + "&token_time=" + TokenActivityUtil.Token_time(mContext) + "&city=" + ActivityUtil.getCity();
            Log.e("aaa", "----完成取货-222222222222222222222------" + masked(url1));

            NormalPostRequest stringRequest = new NormalPostRequest(BaseServerConfig.WCQH + "&version="+SpUtil.get("version", ""),
                 response -> {
                    try {
                        // The two events are posted before resultCode is parsed, so the lists
                        // reload even if the popup fields are missing and a JSONException is
                        // thrown. When popup is "1", the returned title and shop coordinates open
                        // AddressMapActivity.
                        if ("10000".equals(response.getString("code"))) {
                            Toast.makeText(mContext, "完成取货", Toast.LENGTH_SHORT).show();
                            MessageEventDQH messageEventD = new MessageEventDQH("1");
                            EventBus.getDefault().post(messageEventD);
                            MessageEventDU messageEventDU = new MessageEventDU("1");
                            EventBus.getDefault().post(messageEventDU);
                            JSONObject jsonObject = new JSONObject(response.getString("resultCode"));
                            if (jsonObject.getString("popup").equals("1")) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, AddressMapActivity.class);
                                intent.putExtra("title", jsonObject.getString("title"));
                                intent.putExtra("shopxx", jsonObject.getString("shopxx"));
                                intent.putExtra("shopyy", jsonObject.getString("shopyy"));
                                mContext.startActivity(intent);
                            }

                        }else if ("60001".equals(response.getString("code"))){ //Token
                            ToastUtil.showShortToast(mContext, response.getString("message"));
                            TokenActivityUtil.TokenActivity(mContext);
                        }else if ("70001".equals(response.getString("code"))){ //token
                            LogUtils.login(mContext);
                        }else {
                            // Any other code still posts MessageEventDU("1"), so the list is
                            // reloaded alongside the server's message.
                            MessageEventDU messageEventDU = new MessageEventDU("1");
                            EventBus.getDefault().post(messageEventDU);
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            }, map);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
            RiderApplication.getRequestQueue().add(stringRequest);
        }).start();
    }

    /**
     * Completes delivery. Unlike pickup, every value, position included, travels in the query
     * string and the POST map stays empty.
     */
    private void requestDatapd(String currentOrderId) {
        if (!ActivityUtil.isNetworkAvailable(mContext)){
            Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            HashMap<String, String> map = new HashMap<>();
            String pathss = BaseServerConfig.PSZ + "&mobile=" + SpUtil.get("mobile", "") + "&orderId=" + currentOrderId + "&xx=" +  xxcc + "&yy=" + yycc + "&imei=" + SpUtil.get("imei", "") + "&token=" + SpUtil.get("token", "") + "&token_time=" + TokenActivityUtil.Token_time(mContext) + "&city=" +  ActivityUtil.getCity()+ "&version=" + SpUtil.get("version", "");

            Log.e("aaa", "run:3333333333333333333333333333333333333333333 " + masked(pathss));
            NormalPostRequest stringRequest = new NormalPostRequest(pathss, response -> {
                try {
                    if ("10000".equals(response.getString("code"))) {
                        Toast.makeText(mContext, "完成派单", Toast.LENGTH_SHORT).show();
                        MessageEventPSZ messageEventD = new MessageEventPSZ("1");
                        EventBus.getDefault().post(messageEventD);
                        // Success posts MessageEventDU with "2", while a failure below posts it
                        // with "1", so subscribers can tell a finished delivery from a plain
                        // reload.
                        MessageEventDU messageEventDU = new MessageEventDU("2");
                        EventBus.getDefault().post(messageEventDU);

                    }else if ("60001".equals(response.getString("code"))){ //Token
                        ToastUtil.showShortToast(mContext, response.getString("message"));
                        TokenActivityUtil.TokenActivity(mContext);
                    }else if ("70001".equals(response.getString("code"))){ //token
                        LogUtils.login(mContext);
                    }
                    else {
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                        MessageEventDU messageEventDU = new MessageEventDU("1");
                        EventBus.getDefault().post(messageEventDU);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
            }, map);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
            RiderApplication.getRequestQueue().add(stringRequest);
        }).start();
    }

    public void setMsetONClick(setONClick setONClick) {
        this.msetONClick = setONClick;
    }

    /**
     * success receives the shop's market_mobile and success1 receives the customer's
     * address_usermobile.
     */
    public interface setONClick {
        void success(String phnumber);
        void success1(String phnumber);
    }

}
