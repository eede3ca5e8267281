/*
 * Shows recommended order groups, one row per group, with one sub-view per order in the group's
 * goor list and a grab button on top. Tapping an order's detail area calls requestCheck, which
 * opens MapQDActivity with the group's order list when the server answers "10000". Tapping the
 * grab button calls requestData with the group's id and its first order's id. Both requests are
 * built on a new thread and queued on RiderApplication's Volley queue, and replies post EventBus
 * messages and refresh the list. The constructor keeps the caller's list object, and setData
 * appends to that same list.
 */
package prideria.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.common.base.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDQH;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventQD;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.activity.MapQDActivity;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.RecommendBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.Player;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;

import org.json.JSONException;

public class RecommendAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<RecommendBean> list;
    /**
     * Written by getView to the index of each order as it is bound, so after the loop it holds the
     * last index of the current row (a group of 3 orders leaves 2). It is shared by all rows and
     * is only meaningful right after a row's loop.
     */
    private int lastGoorIndex;
    private final Context mContext;
    private final Player player;



    /**
     * player is used only for the voice note played from an order's img_yuyin icon.
     */
    public RecommendAdapter(Context mContext, List<RecommendBean> data, Player player) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.list = data;
        this.player = player;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh the list view
     * afterwards.
     */
    public void setData(List<RecommendBean> data){
        this.list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        if (list != null) {
            return list.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across appends or reorders.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.recommend_item, null);
            holder.textjd = convertView.findViewById(R.id.textjd);
            holder.item_order_add_all_layout = convertView.findViewById(R.id.item_order_add_all_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding the orders ends that part silently, and the view is returned
        // as far as it was filled; the grab button's listener is set after the try, so it always
        // grabs this row's group.
        try {
            // The cast lets the group's order list travel as an Intent extra in requestCheck; if
            // the list type is not Serializable this throws ClassCastException and the catch below
            // ends the binding.
            Serializable mList = (Serializable) list.get(i).goor;
            // A recycled convertView still holds the previous row's order views; without clearing
            // them, orders from different groups would stack up in one row.
            holder.item_order_add_all_layout.removeAllViews();
            for (int m=0; m<list.get(i).goor.size(); m++){
                lastGoorIndex = m;
                LinearLayout orderView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.recommend_item_item, null);
                ImageView zhipai = orderView.findViewById(R.id.zhipai);
                ImageView yudd = orderView.findViewById(R.id.yudd); //预定
                ImageView imagpao = orderView.findViewById(R.id.imagpao); //跑
                ImageView imagmiao = orderView.findViewById(R.id.imag_miao); //秒

                ImageView imag_tuan = orderView.findViewById(R.id.imag_tuan); //团


                TextView songdatime = orderView.findViewById(R.id.songdatime);
                TextView danhaov = orderView.findViewById(R.id.danhaov);
                TextView songdatime3 = orderView.findViewById(R.id.songdatime3);
                TextView sjtitle = orderView.findViewById(R.id.sjtitle);
                TextView sjaddress = orderView.findViewById(R.id.sjaddress);
                TextView khaddress = orderView.findViewById(R.id.khaddress);
                RelativeLayout relativexq = orderView.findViewById(R.id.relativexq);
                //顶部布局
                RelativeLayout relativetou = orderView.findViewById(R.id.relativetou);
                ImageView img_yuyin = orderView.findViewById(R.id.img_yuyin);

                // The voice icon replaces the customer address only when member_address is empty
                // and rediorunleg is present; a null member_address throws here and stops the
                // binding.
                if (list.get(i).goor.get(m).member_address.equals("") && list.get(i).goor.get(m).rediorunleg != null) {
                    img_yuyin.setVisibility(View.VISIBLE);
                    khaddress.setVisibility(View.GONE);
                } else {
                    img_yuyin.setVisibility(View.GONE);
                    khaddress.setVisibility(View.VISIBLE);
                }
                // predetermined "1" shows the yudd icon and tints the header; any other value
                // shows zhipai on a white header.
                if (list.get(i).goor.get(m).predetermined.equals("1")) {
                    zhipai.setVisibility(View.GONE);
                    yudd.setVisibility(View.VISIBLE);
                    relativetou.setBackgroundColor(Color.parseColor("#fce8d7"));
                } else {
                    zhipai.setVisibility(View.VISIBLE);
                    yudd.setVisibility(View.GONE);
                    relativetou.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                // Each badge is shown only for its exact string value; a null field throws and
                // stops the binding.
                if (list.get(i).goor.get(m).ific.equals("6")) {
                    imagpao.setVisibility(View.VISIBLE);
                } else {
                    imagpao.setVisibility(View.GONE);
                }
                if (list.get(i).goor.get(m).second.equals("1")) {
                    imagmiao.setVisibility(View.VISIBLE);
                } else {
                    imagmiao.setVisibility(View.GONE);
                }
                if (list.get(i).goor.get(m).regiments.equals("1")) {
                    imag_tuan.setVisibility(View.VISIBLE);
                } else {
                    imag_tuan.setVisibility(View.GONE);
                }
                //时间点显示
                songdatime.setText(list.get(i).goor.get(m).da_time);
                danhaov.setText("#" + list.get(i).goor.get(m).order_on);
                songdatime3.setText("下单时间:" + list.get(i).goor.get(m).place_time);
                sjtitle.setText(list.get(i).goor.get(m).market_name);
                sjaddress.setText(list.get(i).goor.get(m).market_address);
                khaddress.setText(list.get(i).goor.get(m).member_address);
                // The loop variable cannot be captured by the lambda, so the index is copied into
                // a final local.
                final int mIndex = m;
                // Each tap starts a new thread; a null or empty rediorunleg plays nothing,
                // otherwise the fixed address prefix plus rediorunleg is passed to player.playUrl.
                img_yuyin.setOnClickListener(v -> new Thread(() -> {
                    String rediorunleg = list.get(i).goor.get(mIndex).rediorunleg;
                    if (rediorunleg != null && !rediorunleg.isEmpty()) {
                        player.playUrl("http://image2.rider.example"+rediorunleg);
                    }
                }).start());
                // Each order's detail area checks its own orderid but passes the whole group's
                // list along.
                final String id = list.get(i).goor.get(m).orderid;
                Log.e("aaa", "id========" + id);
                relativexq.setOnClickListener(v -> {
                         requestCheck(id,mList);
                });
                holder.item_order_add_all_layout.addView(orderView);
            }
            // The grab button's background follows the last order's predetermined flag, e.g.
            // orders flagged "0","1" give jiedanh. An empty goor list makes get throw here, and
            // the background keeps whatever the recycled view had.
            if (list.get(i).goor.get(lastGoorIndex).predetermined.equals("1")){
                holder.textjd.setBackgroundResource(R.drawable.jiedanh);
            }else {
                holder.textjd.setBackgroundResource(R.drawable.jiedan);
            }
        } catch (Exception e) {
        }
        //顶部抢单键
        holder.textjd.setOnClickListener(v -> {
            //检测网络连接
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If there is no ConnectivityManager, or the network is connected but not in state
            // CONNECTED, the tap does nothing and shows no message.
            if (mConnectivityManager != null) {
                NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                        try {
                            // Uses the first order's orderid; an empty goor list throws here and
                            // the tap is swallowed.
                            requestData(list.get(i).id, list.get(i).goor.get(0).orderid);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    //检查中
    private void requestCheck(String id,Serializable serializable) {
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> {
                Map<String, String> map = new HashMap<>();
                // city, orderId and version are concatenated into the URL exactly as they are.
                String urlqd = BaseServerConfig.JCQD + "&city=" + ActivityUtil.getCity() + "&orderId=" + id + "&version=" + SpUtil.get("version", "");
                Log.e("aaa", "---推荐单抢单-----" + urlqd);
                NormalPostRequest normalPostRequest = new NormalPostRequest(urlqd,
                        response -> {
                            Log.e("aaa", "抢单--------" + response);
                            try {
                                // On "10000" the last saved coordinates (wmxx, wmyy) and the
                                // group's order list go to MapQDActivity; any other code shows the
                                // server message, posts MessageEventQD("1") and redraws the list.
                                if ("10000".equals(response.getString("code"))) {//请求成功
                                    Intent intent = new Intent();
                                    intent.putExtra("xx", SpUtil.get("wmxx", ""));
                                    intent.putExtra("yy", SpUtil.get("wmyy", ""));
                                    System.out.println("---------五秒定位----------xx:" + SpUtil.get("wmxx", "") + "  yy:" + SpUtil.get("wmyy", ""));
                                    intent.putExtra("mList", serializable);
                                    intent.setClass(mContext, MapQDActivity.class);
                                    mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new MessageEventQD("1"));
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        },
                        error -> {
                        }, map);
                // 30000 ms timeout with one retry; with backoff multiplier 1.0 Volley gives the
                // retry 30000 + 30000 × 1.0 = 60000 ms.
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy
                        (30000, 1, 1.0f));
                RiderApplication.getRequestQueue().add(normalPostRequest);
            }).start();
        }
    }

    /**
     * Grabs a group: sends mobile, id, version, token (default "1"), token_time, imei, city and
     * orderId as form fields, with orderId falling back to the group id when null.
     */
    private void requestData(String id, String orderId) {
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", SpUtil.get("mobile", ""));
                map.put("id", id);
                map.put("version", SpUtil.get("version", ""));
                map.put("token", SpUtil.get("token", "1"));
                map.put("token_time", TokenActivityUtil.Token_time(mContext));
                map.put("imei", SpUtil.get("imei", ""));
                map.put("city", ActivityUtil.getCity());
                if (orderId == null) {
                    map.put("orderId", id);
                } else {
                    map.put("orderId", orderId);
                }
                String urlqd = BaseServerConfig.QD + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&id=" + id + "&orderId=" + orderId + "&version=" + SpUtil.get("version", "");
                Log.e("aaa", "抢单：" + urlqd);
                // Response codes branch as follows: "10000" shows the message, posts
                // MessageEventQD and MessageEventDQH and refreshes; "60000" shows a non-cancelable
                // dialog, then posts MessageEventQD and refreshes; "60001" goes through
                // TokenActivityUtil; "70001" goes to LogUtils.login; any other code shows the
                // message and refreshes. A network error only posts MessageEventQD.
                NormalPostRequest normalPostRequest = new NormalPostRequest(BaseServerConfig.QD,
                        response -> {
                            try {
                                Log.e("aaa", "抢单--------" + response);
                                if ("10000".equals(response.getString("code"))) {
                                    Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new MessageEventQD("1"));
                                    notifyDataSetChanged();
                                    EventBus.getDefault().post(new MessageEventDQH("1"));
                                } else if ("60000".equals(response.getString("code"))) {
                                    // The dialog uses a red custom title view and a single button
                                    // that just closes it; setCancelable(false) blocks back-press
                                    // dismissal.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    TextView tv = new TextView(mContext);
                                    tv.setText("提示");
                                    tv.setTextSize(22);
                                    tv.setPadding(64, 55, 10, 0);
                                    tv.setTextColor(Color.parseColor("#fd4646"));
                                    builder.setCustomTitle(tv);
                                    builder.setMessage(response.getString("message"));
                                    builder.setPositiveButton("确定", (dialog, which) -> {
                                    });
                                    builder.setCancelable(false).create();
                                    builder.show();
                                    EventBus.getDefault().post(new MessageEventQD("1"));
                                    notifyDataSetChanged();
                                } else if ("60001".equals(response.getString("code"))) {
                                    ToastUtil.showShortToast(mContext, response.getString("message"));
                                    TokenActivityUtil.TokenActivity(mContext);
                                } else if ("70001".equals(response.getString("code"))) {
                                    LogUtils.login(mContext);
                                } else {
                                    Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new MessageEventQD("1"));
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            System.out.println("抢单接口错误");
                            EventBus.getDefault().post(new MessageEventQD("1"));
                        }, map);
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy
                        (30000, 1, 1.0f));
                RiderApplication.getRequestQueue().add(normalPostRequest);
            }).start();
        }
    }

    /**
     * Caches the grab button and the order container so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        private TextView textjd;
        private LinearLayout item_order_add_all_layout;
    }
}
