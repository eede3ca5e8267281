/*
 * Shows a map of delivery orders for one group and lets the rider grab an order. onCreate reads
 * position strings and an order list from the intent, sets up the map, and, when a network is
 * connected, requestData posts to the QDDT endpoint. A success code stores the parsed MapQDBean in
 * bean and sends message 1 to mHandler. Handling that message fills the horizontal RecyclerView
 * from bean.goor, then draws the goor_1 entries, the goor entries and the current-position marker,
 * in that order. EventBus events can reload the data, close the screen, or start requestDataqd for
 * the loaded bean.id.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.DefaultRetryPolicy;
import com.common.base.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDTQD;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDU;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventQD;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.MapQDQAdapternew;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.MapQDBean;
import prideria.cllpl.com.myapplication.javabean.RecommendBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.util.ViewInfo;

import org.json.JSONException;

public class MapQDActivity extends Activity implements View.OnClickListener {

    private ImageView imagfan;
    /**
     * Raw position strings from the "xx" and "yy" extras. A non-null, non-empty xx is the one
     * switch that enables the current-position marker in onCreate, onResume and mHandler.
     */
    private String xx;
    private String yy;
    private MapQDQAdapternew adapter;
    private RecyclerView review;
    /**
     * Replaced in onCreate by the "mList" extra. requestData reads blage_id from its first
     * element, so the extra must be present and non-empty before any map data request.
     */
    private List<RecommendBean.Goor> list = new ArrayList<>();
    /**
     * Null until requestData gets its first success code. Grab events read its id, so they assume
     * the map data has already loaded.
     */
    private MapQDBean bean;
    private MapView mapView;
    private AMap aMap;

    /**
     * Holds at most one entry, since initViewInfo, the only place that adds to it, clears it
     * first.
     */
    private final ArrayList<ViewInfo> viewInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapqmain_layout);
        xx = getIntent().getStringExtra("xx");
        yy = getIntent().getStringExtra("yy");
        list = (ArrayList<RecommendBean.Goor>) getIntent().getSerializableExtra("mList");
        // "".equals(xx) is false for null, so the null check after it still guards the call; only
        // a non-empty string reaches initViewInfo.
        if (!"".equals(xx)&&xx!=null){
            initViewInfo();
        }
        // instantiation obtains aMap through init, so the map object exists before any response
        // can try to draw markers.
        instantiation();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The return value is ignored. Without a connection only a toast appears, and the map
        // stays empty until a MessageEventDU "1" retries the load.
        isNetworkAvailable(this);
        mapView.onCreate(savedInstanceState);// 必须要写
    }

    private void instantiation() {
        mapView = findViewById(R.id.map);
        imagfan = findViewById(R.id.imagfan);
        review = findViewById(R.id.review);
        review.setVisibility(View.VISIBLE);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(MapQDActivity.this);
        // Horizontal orientation makes the order cards scroll sideways.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        review.setLayoutManager(mLinearLayoutManager);
        imagfan.setOnClickListener(this);
        init();
    }

    // 当前位置标记数据
    private void initViewInfo() {
        System.out.println("---------定位----------11xx:" + xx + "   yy:" + yy);
        viewInfos.clear();
        // Float.parseFloat throws NumberFormatException for a non-numeric xx or yy. yy is parsed
        // without its own null or empty check.
        viewInfos.add(new ViewInfo("当前位置",Float.parseFloat(xx),Float.parseFloat(yy),"1"));
    }

    /**
     * PostThread runs this on whichever thread posted the event. Message "1" starts a grab for the
     * loaded order; any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventDTQD event) {
        if (event.getMessage().equals("1")) {
            isNetworkAvailable1(this);
        }
    }

    /**
     * Same connectivity check as isNetworkAvailable, but it starts requestDataqd. It returns true
     * only after that call. It shows a toast and returns false when no active connected network
     * exists, and returns false silently when the state is not CONNECTED.
     */
    public boolean isNetworkAvailable1(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                //判断当前网络是否已经连接
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    requestDataqd(bean.id);
                    return true;
                }
            } else {
                ToastUtil.showShortToast(this, "当前网络不可用!");
            }
        }
        return false;
    }

    //抢单
    private void requestDataqd(String id) {
        //判断网络是否连接
        if (!ActivityUtil.isNetworkAvailable(MapQDActivity.this)) {
            Toast.makeText(MapQDActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        //创建线程
        new Thread(() -> {
            //异步请求网络
            Map<String, String> map = new HashMap<>();
            // Values come from SpUtil with empty-string defaults, so a value that was never stored
            // is sent as "" rather than left out.
            map.put("mobile", SpUtil.get("mobile", ""));
            map.put("id", id);
            map.put("version", SpUtil.get("version", ""));
            map.put("token", SpUtil.get("token", ""));
            map.put("city", ActivityUtil.getCity());
            map.put("token_time", TokenActivityUtil.Token_time(MapQDActivity.this));
            //打印接口及其内部参数
            System.out.println("抢单接口:" + BaseServerConfig.QD + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&id=" + id + "&version=" + SpUtil.get("version", ""));
            // Response codes: 10000 means grabbed, 60000 already taken, 60001 leads to the token
            // screen, 70001 to login, and any other code shows the server's message.
            NormalPostRequest request = new NormalPostRequest(BaseServerConfig.QD, response ->
            {
                try {
                    if ("10000".equals(response.getString("code"))) {
                        EventBus.getDefault().post(new MessageEventQD("1"));
                        // Both outcome dialogs are non-cancelable and close the activity only from
                        // their button, so the result must be acknowledged.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapQDActivity.this);
                        builder.setTitle("抢单成功");
                        builder.setMessage("请在“待取货”列表查看已抢订单");
                        builder.setPositiveButton("确定", (dialogInterface, i) -> finish());
                        builder.setCancelable(false).create();
                        builder.show();
                    } else if ("60000".equals(response.getString("code"))) {
                        // MessageEventQD "1" is posted for 10000, 60000 and unknown codes so
                        // subscribers refresh; 60001 and 70001 skip it.
                        EventBus.getDefault().post(new MessageEventQD("1"));
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapQDActivity.this);
                        TextView textView = new TextView(MapQDActivity.this);
                        textView.setText("抢单失败！");
                        textView.setTextSize(22);
                        // setPadding takes pixels in left, top, right, bottom order.
                        textView.setPadding(64, 55, 10, 0);
                        textView.setTextColor(Color.parseColor("#fd4646"));
                        builder.setCustomTitle(textView);
                        builder.setMessage("此订单已被抢走了！");
                        builder.setPositiveButton("确定", (dialogInterface, i)
                                -> finish());
                        builder.setCancelable(false).create();
                        builder.show();
                    } else if ("60001".equals(response.getString("code"))) {
                        ToastUtil.showShortToast(MapQDActivity.this, response.getString("message"));
                        TokenActivityUtil.TokenActivity(MapQDActivity.this);
                    } else if ("70001".equals(response.getString("code"))) {
                        LogUtils.login(MapQDActivity.this);
                    } else {
                        EventBus.getDefault().post(new MessageEventQD("1"));
                        Toast.makeText(MapQDActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed; no dialog or event follows, so the screen
                    // stays open.
                    e.printStackTrace();
                }
            }, error -> {
                // An error re-sends message 1, which rebuilds the list and redraws all markers
                // from the current bean.
                mHandler.sendEmptyMessage(1);
            }, map);
            // Posted right after the request is built and before it is queued. Subscribers
            // therefore get an event for every attempt, in addition to any posted from the
            // response.
            EventBus.getDefault().post(new MessageEventQD("1"));

            //开始执行请求：超时30秒，最多重试1次，退避系数1
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            // The request is only queued here; the listeners above run when the queue delivers the
            // response.
            RiderApplication.getRequestQueue().add(request);
        }).start();
    }
//地图撒点
    private void addmarker() {
        // Draws the goor_1 entries. Positions are built as LatLng(xx, yy), so the xx fields serve
        // as latitudes and the yy fields as longitudes. Status "2" gets shop_position1 and a light
        // green line; "3" gets the gray icon and a gray line.
        if (bean != null && bean.goor_1 != null) {
            for (int i = 0; i < bean.goor_1.size(); i++) {
                if (bean.goor_1.size() > 0 && !bean.goor_1.get(i).member_xx.equals("") && !bean.goor_1.get(i).market_xx.equals("")) {
                    // Zoom 1 is the widest view. addmarker2 and the current-position step run
                    // after this in mHandler and can move the camera again.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(bean.goor_1.get(i).market_xx), Double.parseDouble(bean.goor_1.get(i).market_yy)), 1);
                    aMap.moveCamera(cameraUpdate);
                }
                if (!bean.goor_1.get(i).market_xx.equals("")) {
                    LatLng latLng = new LatLng(Double.parseDouble(bean.goor_1.get(i).market_xx), Double.parseDouble(bean.goor_1.get(i).market_yy));
                    Bitmap bitmap = null;
                    if (bean.goor_1.get(i).status.equals("2")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.shop_position1).copy(Bitmap.Config.ARGB_8888, true);
                    } else if (bean.goor_1.get(i).status.equals("3")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.shop_position_gray1).copy(Bitmap.Config.ARGB_8888, true);
                    }
                    aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                }
                if (!bean.goor_1.get(i).member_xx.equals("")) {
                    LatLng memberLatLng = new LatLng(Double.parseDouble(bean.goor_1.get(i).member_xx), Double.parseDouble(bean.goor_1.get(i).member_yy));
                    Bitmap memberBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.yonghu_position1).copy(Bitmap.Config.ARGB_8888, true);
                    aMap.addMarker(new MarkerOptions().position(memberLatLng).icon(BitmapDescriptorFactory.fromBitmap(memberBitmap)));
                }
                // Each entry gets its own line, from the market to the member. It has two points
                // only when both positions are present.
                List<LatLng> latLngs = new ArrayList<>();
                latLngs.clear();
                if (!bean.goor_1.get(i).market_xx.equals("")) {
                    latLngs.add(new LatLng(Double.parseDouble(bean.goor_1.get(i).market_xx), Double.parseDouble(bean.goor_1.get(i).market_yy)));
                }
                if (!bean.goor_1.get(i).member_xx.equals("")) {
                    latLngs.add(new LatLng(Double.parseDouble(bean.goor_1.get(i).member_xx), Double.parseDouble(bean.goor_1.get(i).member_yy)));
                }
                // A status other than "2" or "3" still gets markers but no line.
                if (bean.goor_1.get(i).status.equals("2")) {
                    aMap.addPolyline(new PolylineOptions()
                            .addAll(latLngs)
                            .width(6)
                            .color(Color.parseColor("#B1E3BB")));
                } else if (bean.goor_1.get(i).status.equals("3")) {
                    aMap.addPolyline(new PolylineOptions()
                            .addAll(latLngs)
                            .width(6)
                            .color(Color.parseColor("#E1E1E0")));
                }
            }
        }
    }
//地图撒点
    private void addmarker2() {
        // Draws the bean.goor entries, the same list the RecyclerView shows. They use fixed icons
        // and one green line each, whatever their status.
        if (bean != null && bean.goor != null) {
            for (int i = 0; i < bean.goor.size(); i++) {
                if (bean.goor.size() > 0 && !bean.goor.get(i).member_xx.equals("") && !bean.goor.get(i).market_xx.equals("")) {
                    // Zoom 15 is street level. Each qualifying entry moves the camera again, so
                    // the last entry with both positions wins.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(bean.goor.get(i).market_xx), Double.parseDouble(bean.goor.get(i).market_yy)), 15);
                    aMap.moveCamera(cameraUpdate);
                }
                if (!bean.goor.get(i).market_xx.equals("")) {
                    LatLng latLng = new LatLng(Double.parseDouble(bean.goor.get(i).market_xx), Double.parseDouble(bean.goor.get(i).market_yy));
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.shop_position).copy(Bitmap.Config.ARGB_8888, true);
                    aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                }
                if (!bean.goor.get(i).member_xx.equals("")) {
                    LatLng memberLatLng = new LatLng(Double.parseDouble(bean.goor.get(i).member_xx), Double.parseDouble(bean.goor.get(i).member_yy));
                    Bitmap memberBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.yonghu_position).copy(Bitmap.Config.ARGB_8888, true);
                    aMap.addMarker(new MarkerOptions().position(memberLatLng).icon(BitmapDescriptorFactory.fromBitmap(memberBitmap)));
                }
                List<LatLng> latLngs = new ArrayList<>();
                latLngs.clear();
                if (!bean.goor.get(i).market_xx.equals("")) {
                    latLngs.add(new LatLng(Double.parseDouble(bean.goor.get(i).market_xx), Double.parseDouble(bean.goor.get(i).market_yy)));
                }
                if (!bean.goor.get(i).member_xx.equals("")) {
                    latLngs.add(new LatLng(Double.parseDouble(bean.goor.get(i).member_xx), Double.parseDouble(bean.goor.get(i).member_yy)));
                }
                // The line is added even when latLngs holds fewer than two points; for example, an
                // entry with only a market position gives a one-point polyline.
                aMap.addPolyline(new PolylineOptions()
                        .addAll(latLngs)
                        .width(6)
                        .color(Color.parseColor("#12B736")));
            }
        }
    }
//地图撒点
    private void addmarker1() {
        // Adds one draggable, titled marker per viewInfos entry. With the data built in
        // initViewInfo, that is the single "当前位置" entry.
        for (ViewInfo info : viewInfos) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(info.getLat(), info.getLng()));
            markerOptions.draggable(true);
            markerOptions.title(info.getName());
            // Replaced by the custom icon set below, since the last icon call on the options wins.
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker());

            // decodeResource returns an immutable bitmap. The mutable ARGB_8888 copy is what lets
            // the Canvas below draw on it.
            Bitmap riderBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.qishou_position).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(riderBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(35);
            // The drawn string is empty, so the icon shows the plain image. The white, size-35
            // paint with its baseline at (13, 42) would only matter for non-empty text.
            canvas.drawText("", 13, 42, paint);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(riderBitmap));
            aMap.addMarker(markerOptions);
        }
    }

    /**
     * Message "1" reloads the map data through the network check, and "2" closes the screen; any
     * other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventDU event) {
        String str = event.getMessage();
        if (str.equals("1")) {
            isNetworkAvailable(this);
        } else if (str.equals("2")) {
            finish();
        }
    }

    /**
     * Returns true only after calling requestData, when an active network reports CONNECTED. A
     * missing active network shows a toast, and a null ConnectivityManager returns false without
     * one.
     */
    public boolean isNetworkAvailable(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                //判断当前网络是否已经连接
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    requestData();
                    return true;
                }
            } else {
                ToastUtil.showShortToast(this, "当前网络不可用!");
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the imagfan view closes the screen; other ids fall through to default.
        switch (v.getId()) {
            case R.id.imagfan:
                finish();
                break;
            default:
                break;
        }
    }
//获取地图需要的信息
    private void requestData() {
        //判断网络是否连接
        if (!ActivityUtil.isNetworkAvailable(MapQDActivity.this)) {
            Toast.makeText(MapQDActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        //创建线程
        new Thread(() -> {
            //异步请求网络
            Map<String, String> map = new HashMap<>();
            map.put("mobile", SpUtil.get("mobile", ""));
            map.put("city_id", SpUtil.get("city_id", ""));
            map.put("version", SpUtil.get("version", ""));
            // list.get(0) needs at least one element in the intent list. An empty list throws
            // inside this worker thread.
            map.put("blage_id", list.get(0).blage_id);
            map.put("token", SpUtil.get("token", ""));
            map.put("imei", SpUtil.get("imei", ""));
            map.put("city", ActivityUtil.getCity());
            map.put("token_time", TokenActivityUtil.Token_time(MapQDActivity.this));
            //打印接口及其内部参数
            System.out.println("抢单地图接口数据:" + BaseServerConfig.QDDT + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&city_id=" + SpUtil.get("city_id", "") + "&version=" + SpUtil.get("version", "") + "&blage_id=" + list.get(0).blage_id + "&token=YOUR_TOKEN&imei=" + SpUtil.get("imei", "") + "&token_time=" + TokenActivityUtil.Token_time(MapQDActivity.this));
            //创建请求
            NormalPostRequest request = new NormalPostRequest(BaseServerConfig.QDDT, response ->
            {
                try {
                    // On 10000 the response is parsed into bean and drawing is handed to mHandler.
                    // 80001 notifies subscribers and closes the screen. 60001 and 70001 lead to
                    // the token screen or to login.
                    if ("10000".equals(response.getString("code"))) {
                        // bean is replaced on each successful load, so a later grab uses the id
                        // from the newest response.
                        bean = JsonUtil.parseJsonToBean(response.getString("resultCode"), MapQDBean.class);
                        Message message = new Message();
                        // What value 1 is the only case mHandler handles.
                        message.what = 1;
                        mHandler.sendMessage(message);
                    } else if ("80001".equals(response.getString("code"))) {
                        EventBus.getDefault().post(new MessageEventQD("1"));
                        finish();
                    } else if ("60001".equals(response.getString("code"))) {
                        ToastUtil.showShortToast(this, response.getString("message"));
                        TokenActivityUtil.TokenActivity(MapQDActivity.this);
                    } else if ("70001".equals(response.getString("code"))) {
                        LogUtils.login(MapQDActivity.this);
                    } else {
                        ToastUtil.showShortToast(this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
            }, map);
            //开始执行请求
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            // The error listener above is empty, so a failed load leaves the map and list
            // unchanged, with no message.
            RiderApplication.getRequestQueue().add(request);
        }).start();
    }

    private void init() {
        // Fetches the AMap once; later calls keep the same instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // This runs on every resume. Each pass adds another current-position marker and moves the
        // camera back to the first viewInfos entry at zoom 15.
        if (!"".equals(xx)&&xx!=null) {
            addmarker1();
            if (viewInfos.size()>0) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(viewInfos.get(0).getLat(), viewInfos.get(0).getLng()), 15);
                aMap.moveCamera(cameraUpdate);
            }
        }
        // System.gc only requests a collection; nothing here depends on it running.
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view gets each activity lifecycle call through the matching forward in these
        // methods.
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Unregistering stops a destroyed activity from receiving MessageEventDTQD and
        // MessageEventDU events and lets the bus drop its reference to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * activity. Message 1 arrives from a successful map data load and from a failed grab request.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each message builds a new adapter over bean.goor and replaces the previous
                    // one.
                    adapter = new MapQDQAdapternew(MapQDActivity.this, bean.goor);
                    review.setAdapter(adapter);
                    // The call order decides the final camera. addmarker may move it to zoom 1,
                    // addmarker2 to zoom 15 at the last complete goor entry, and the
                    // current-position step runs last. Example: with one complete entry in each
                    // list and xx set, the map ends on the viewInfos entry at zoom 15. Earlier
                    // markers are never removed, so each redraw adds on top of them.
                    addmarker();
                    addmarker2();
                    if (!"".equals(xx)&&xx!=null) {
                        addmarker1();
                        if (viewInfos.size()>0) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(viewInfos.get(0).getLat(), viewInfos.get(0).getLng()), 15);
                            aMap.moveCamera(cameraUpdate);
                        }
                    }
                    System.gc();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
