/*
 * Shows delivery orders from the server on a map, with a horizontal list of the same orders below
 * it. On start the activity reads two strings from its intent and wires up the views and the map.
 * If a network is connected, it posts a request from a background thread. A successful response
 * fills bean, draws shop and customer markers joined by coloured lines, and sends mHandler a
 * message so the list adapter is built. Tapping a customer marker scrolls the list to that order,
 * tapping the map hides the list, and EventBus messages can refetch the data or close the screen.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDU;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.MapQAdapternew;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.MapQBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.util.ViewInfo;

import org.json.JSONException;

public class MapQActivity extends Activity implements View.OnClickListener {

    private MapView mapView;
    private ImageView imagfan;
    private AMap aMap;
    private RecyclerView review;
    private MapQAdapternew adapter;

    /**
     * Holds at most one entry, built by initViewInfo from the xx and yy extras. It is read by
     * addmarker1 and by the camera moves that follow it.
     */
    private final ArrayList<ViewInfo> viewInfos = new ArrayList<>();
    private TextView get_telephone;
    private TextView get_telephone_name;
    /**
     * Raw intent extras; either may be null, empty or the text "null", and each of those leaves
     * viewInfos empty.
     */
    private String xx = "";
    private String yy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapqmain_layout);
        xx = getIntent().getStringExtra("xx");
        yy = getIntent().getStringExtra("yy");
        // initViewInfo runs only for a non-null, non-empty xx; the same guard comes before every
        // use of viewInfos.
        if (!"".equals(xx) && xx != null) {
            initViewInfo();
        }
        // The views and aMap must exist before the fetch below starts, because its response
        // callback writes to aMap and review.
        instantiation();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);//订阅消息
        // Starts the first fetch; the boolean result is not used here.
        isNetworkAvailable(this);
        // MapView needs the activity lifecycle passed on; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same.
        mapView.onCreate(savedInstanceState);
    }

    private void instantiation() {
        mapView = findViewById(R.id.map);
        imagfan = findViewById(R.id.imagfan);
        review = findViewById(R.id.review);
        get_telephone = findViewById(R.id.get_telephone);
        get_telephone_name = findViewById(R.id.get_telephone_name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        review.setLayoutManager(layoutManager);
        imagfan.setOnClickListener(this);
        init();
    }

    private void initViewInfo() {
        System.out.println("---------定位----------11xx:" + xx + "   yy:" + yy);
        viewInfos.clear();
        // Clearing first and returning on a missing value keeps viewInfos empty rather than stale.
        if (xx == null || "".equals(xx) || yy == null || yy.equals("")) {
            return;
        }
        // The literal text "null" counts as missing, so no marker is made. Any other values must
        // parse as floats, or parseFloat throws NumberFormatException.
        if ("null".equals(xx) || "null".equals(yy)) {

        } else {
            viewInfos.add(new ViewInfo("当前位置", Float.parseFloat(xx), Float.parseFloat(yy), "1"));
        }

    }

    /**
     * Orders from the last successful response. It is null until then and is shared by addmarker,
     * the adapter built in mHandler, and the indices in marker titles.
     */
    private List<MapQBean> bean;

    /**
     * For each order, adds a shop marker titled "name:取" and a customer marker titled "address:i",
     * then a line between the two. The i in the title equals the order's position in the list
     * adapter.
     */
    private void addmarker() {
        for (int i = 0; i < bean.size(); i++) {
            if (bean.size() > 0) {
                // Moves the camera to the shop at zoom 15 whenever both shop and customer have
                // coordinates, so after the loop it rests on the last such order. requestData may
                // then move it to the rider.
                if (!bean.get(i).member_xx.equals("") && !bean.get(i).market_xx.equals("")) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(bean.get(i).market_xx), Double.parseDouble(bean.get(i).market_yy)), 15);
                    aMap.moveCamera(cameraUpdate);
                }
            }
            if (!bean.get(i).market_xx.equals("")) {
                LatLng shop_position = new LatLng(Double.parseDouble(bean.get(i).market_xx), Double.parseDouble(bean.get(i).market_yy));
                Bitmap shopBitmap = (BitmapFactory.decodeResource(getResources(), R.mipmap.shop_position)).copy(Bitmap.Config.ARGB_8888, true);
                aMap.addMarker(new MarkerOptions().position(shop_position).icon(BitmapDescriptorFactory.fromBitmap(shopBitmap)).title(bean.get(i).market_name + ":取"));
            }
            if (!bean.get(i).member_xx.equals("")) {
                LatLng member_position = new LatLng(Double.parseDouble(bean.get(i).member_xx), Double.parseDouble(bean.get(i).member_yy));
                Bitmap memberBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.yonghu_position).copy(Bitmap.Config.ARGB_8888, true);
                // For example, the fourth order gets a title like "12 Oak Rd:3", which
                // markerClickListener splits to scroll the list to position 3.
                aMap.addMarker(new MarkerOptions().position(member_position).icon(BitmapDescriptorFactory.fromBitmap(memberBitmap)).title(bean.get(i).address + ":" + i));
            }

            if (!bean.get(i).market_xx.equals("")) {
                LatLng shop_position = new LatLng(Double.parseDouble(bean.get(i).market_xx), Double.parseDouble(bean.get(i).market_yy));
                Bitmap shopBitmap = (BitmapFactory.decodeResource(getResources(), R.mipmap.shop_position)).copy(Bitmap.Config.ARGB_8888, true);
                aMap.addMarker(new MarkerOptions().position(shop_position).icon(BitmapDescriptorFactory.fromBitmap(shopBitmap)).title(bean.get(i).market_name + ":取"));
            }
            // Collects the shop point, then the customer point; if only one of them has
            // coordinates, the line has a single point.
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.clear();
            if (!bean.get(i).market_xx.equals("")) {
                latLngs.add(new LatLng(Double.parseDouble(bean.get(i).market_xx), Double.parseDouble(bean.get(i).market_yy)));
            }
            if (!bean.get(i).member_xx.equals("")) {
                latLngs.add(new LatLng(Double.parseDouble(bean.get(i).member_xx), Double.parseDouble(bean.get(i).member_yy)));
            }
            // Status "2" draws a red line and "3" a blue one; any other status draws no line.
            if (bean.get(i).status.equals("2")) {
                aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(6).color(Color.RED));
            } else if (bean.get(i).status.equals("3")) {
                aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(6).color(Color.BLUE));
            }
            // The same listener object is set on every iteration, so repeating the call changes
            // nothing.
            aMap.setOnMarkerClickListener(markerClickListener);
        }
    }

    /**
     * Draws one rider marker for each viewInfos entry, using the qishou_position image in place of
     * the default icon set just before.
     */
    private void addmarker1() {
        for (ViewInfo info : viewInfos) {
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(info.getLat(), info.getLng());
            markerOptions.position(latLng);
            markerOptions.draggable(true);
            markerOptions.title(info.getName());
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker());

            // Canvas can only draw on a mutable bitmap, and decodeResource normally returns an
            // immutable one, hence the ARGB_8888 copy.
            Bitmap riderBitmap = (BitmapFactory.decodeResource(getResources(), R.mipmap.qishou_position)).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(riderBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(35);
            canvas.drawText("", 13, 42, paint);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(riderBitmap));

            // 在地图上添加一个Marker
            aMap.addMarker(markerOptions);
        }
    }

    /**
     * PostThread delivers on whichever thread posts the event. Message "1" refetches, "2" closes
     * the screen, and any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventDU messageEvent) {
        if (messageEvent.getMessage().equals("1")) {
            isNetworkAvailable(this);
        } else if (messageEvent.getMessage().equals("2")) {
            System.out.println("反调回来了111");
            finish();
        }
    }

    /**
     * Returns true only when an active network is connected, and in that case requestData has
     * already been started. With no active network, or one not connected, it shows a toast and
     * returns false. A null ConnectivityManager returns false with no toast.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                ToastUtil.showShortToast(this, "当前网络不可用!");
            } else {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    requestData();//有网络请求数据
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imagfan) {
            finish();
        }
    }

    /**
     * Checks connectivity again through ActivityUtil, then builds the POST parameters on a new
     * thread and adds a Volley request to the application's queue. The response listener does the
     * parsing and the drawing.
     */
    private void requestData() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            // Each value comes from SpUtil, with an empty string when nothing is stored.
            Map<String, String> map = new HashMap<>();
            map.put("mobile", SpUtil.get("mobile", ""));
            map.put("city_id", SpUtil.get("city_id", ""));
            map.put("version", SpUtil.get("version", ""));
            map.put("token", SpUtil.get("token", ""));
            map.put("imei", SpUtil.get("imei", ""));
            map.put("city", ActivityUtil.getCity());
            map.put("token_time", TokenActivityUtil.Token_time(this));
            System.out.println("地图总接口数据:" + BaseServerConfig.DTZJK + "&city=" + ActivityUtil.getCity() + "&imei=" + SpUtil.get("imei", "") + "&version=" + SpUtil.get("version", "") + "&token_time=" + TokenActivityUtil.Token_time(this) + "&token=***" + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&city_id=" + SpUtil.get("city_id", ""));
            NormalPostRequest normalPostRequest = new NormalPostRequest(BaseServerConfig.DTZJK,
                    jsonObject -> {
                        try {
                            // Code 10000 means success, and resultCode then holds the JSON list of
                            // orders.
                            if ("10000".equals(jsonObject.getString("code"))) {
                                bean = JsonUtil.parseJsonToList(jsonObject.getString("resultCode"), new TypeToken<List<MapQBean>>() {
                                }.getType());
                                for (MapQBean mapQBean : bean) {
                                    Log.e("aaa", "---mapQBean地图----" + mapQBean.toString());
                                }
                                // The adapter is built in mHandler, which handles messages on the
                                // thread that created it. That is the thread that constructed the
                                // activity, since mHandler is a field initialiser.
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                                addmarker();
                                // The rider marker is drawn after the order markers, and its
                                // camera move comes last, so the view centres on the rider when
                                // one exists.
                                if (!"".equals(xx) && xx != null) {
                                    addmarker1();
                                    if (viewInfos.size() > 0) {
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(viewInfos.get(0).getLat(), viewInfos.get(0).getLng()), 15);
                                        aMap.moveCamera(cameraUpdate);
                                    }
                                }
                                // Only a hint to the runtime; it does not force a collection.
                                System.gc();
                            } else if ("60001".equals(jsonObject.getString("code"))) {
                                ToastUtil.showShortToast(this, jsonObject.getString("message"));
                                TokenActivityUtil.TokenActivity(this);
                            } else if ("70001".equals(jsonObject.getString("code"))) {
                                LogUtils.login(this);
                            } else {
                                ToastUtil.showShortToast(this, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    , volleyError -> {
            }, map);
            // Each attempt times out after 30000 ms, with Volley's default retry count and backoff
            // multiplier.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RiderApplication.getRequestQueue().add(normalPostRequest);
        }).start();
    }

    /**
     * aMap is fetched only once. Tapping empty map area hides the order list, and a marker tap
     * shows it again.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // 当地图点击时

        aMap.setOnMapClickListener(latLng -> {
            review.setVisibility(View.GONE);
        });
    }

    /**
     * Splits the title on ":". Shop markers ("name:取") and titles without a colon only show the
     * list, while a customer marker such as "addr:3" shows it and scrolls to position 3. Returning
     * false leaves the map's default marker handling in place.
     */
    final AMap.OnMarkerClickListener markerClickListener = marker -> {
        String[] split = marker.getTitle().split(":");
        if (split.length < 2 || split[1].equals("取")) {
            review.setVisibility(View.VISIBLE);
        } else {
            review.setVisibility(View.VISIBLE);
            review.scrollToPosition(Integer.parseInt(split[1]));
        }
        return false;
    };

    /**
     * Only what == 1 is handled, and it is sent once per successful response.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // A new adapter replaces the previous one on every successful response, so the
                // list always reflects the latest bean.
                adapter = new MapQAdapternew(MapQActivity.this, bean);
                review.setAdapter(adapter);
                // Both callbacks open the dialer with the given number through ACTION_DIAL, which
                // does not place the call. An empty or null number shows a toast instead.
                adapter.setMsetONClick(new MapQAdapternew.setONClick() {
                    @Override
                    public void success(String content) {
                        if (content != null && !content.equals("")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + content));
                            startActivity(intent);
                        } else {
                            ToastUtil.showShortToast(MapQActivity.this, "暂无取货电话");
                        }
                    }

                    @Override
                    public void success1(String content) {
                        if (content != null && !content.equals("")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + content));
                            startActivity(intent);
                        } else {
                            ToastUtil.showShortToast(MapQActivity.this, "暂无取货电话");
                        }
                    }
                });
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs on every resume, including the first one right after onCreate, so the rider marker
        // can appear before the request returns.
        if (!"".equals(xx) && xx != null) {
            addmarker1();
            if (viewInfos.size() > 0) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(viewInfos.get(0).getLat(), viewInfos.get(0).getLng()), 15);
                aMap.moveCamera(cameraUpdate);
            }
        }

        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Without this, EventBus would keep a reference to the finished activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);//解除订阅
    }
}
