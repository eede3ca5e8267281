/*
 * Lets a rider ask for a shop's map address to be corrected, sending the rider's position and the
 * shop's coordinates to the server. onCreate reads the shop name and coordinates from the
 * launching intent and starts a background lookup that later fills xxcc/yycc. It then binds the
 * views and calls mapView.onCreate before init, which creates the AMap location client that the
 * resume, pause and destroy hooks drive. Location fixes move the camera. POI results fill the
 * list, and tapping a row returns that place as the activity result. The submit icon posts the
 * correction through the app-wide Volley queue.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.common.base.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventTC;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.PoiListAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.MapUtilyi;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;

import org.json.JSONException;

/**
 * 商家地址纠正：定位骑手当前位置并提交纠正申请
 */
public class AddressMapActivity extends Activity implements LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener, View.OnClickListener {


    private ImageView fanhui, imag_tj;
    private TextView title_dh;

    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private LatLng latlng;


    private ListView mapList;
    /**
     * Of these, only title, shopxx and shopyy are read by the request code below. province is
     * written by onLocationChanged.
     */
    private String longaj, latj, title, province, shopxx, shopyy;


    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private PoiListAdapter adapter;
    private PoiResult poiResult; // poi返回的结果
    private List<PoiItem> poiItems;// poi数据
    /**
     * init overwrites this with a pipe-separated list of POI category names.
     */
    private String deepType = "";// 搜索类型


    private EditText edit_wb;
    /**
     * getMyJwd replaces this with the map handed back by MapUtilyi.getAddress. The coordinates are
     * read from it under the keys "mCurrentLantitude" and "mCurrentLongitude".
     */
    private HashMap<String, Object> mapdt = new HashMap<>();

    /**
     * These hold the rider's latitude and longitude as text for requestData. They stay null until
     * the MapUtilyi callback has run, so a submit before then sends null values.
     */
    public String xxcc, yycc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.addressmapactivity);
        // A missing extra leaves these null. The heading would then read "null店地址纠正", and the
        // request would carry null shop fields.
        title = getIntent().getStringExtra("title");
        shopxx = getIntent().getStringExtra("shopxx");
        shopyy = getIntent().getStringExtra("shopyy");

        // Started before the views exist because the result is only needed later, when the rider
        // submits.
        getMyJwd();

        instantiation();

        // The MapView must receive onCreate before init calls getMap on it.
        mapView.onCreate(savedInstanceState);

        init();

    }


    private void instantiation() {
        fanhui = findViewById(R.id.fanhui);
        title_dh = findViewById(R.id.title_dh);

        edit_wb = findViewById(R.id.edit_wb);
        imag_tj = findViewById(R.id.imag_tj);

        mapView = findViewById(R.id.map_local);

        mapList = findViewById(R.id.map_list);


        title_dh.setText(title + "店地址纠正");
        fanhui.setOnClickListener(this);
        imag_tj.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishing here without setResult means a caller that used startActivityForResult gets
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AddressMapActivity.this.finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lookup runs on a new thread. The callback replaces mapdt, then reads both coordinates
     * from that same object. String.valueOf on an absent key yields the text "null", not a null
     * reference.
     */
    private void getMyJwd() {
        new Thread(() -> {
            MapUtilyi.getAddress(AddressMapActivity.this, mapdt -> {
                AddressMapActivity.this.mapdt = mapdt;
                xxcc = String.valueOf(mapdt.get("mCurrentLantitude"));
                yycc = String.valueOf(AddressMapActivity.this.mapdt.get("mCurrentLongitude"));
            });
        }).start();
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check keeps the existing map and location client if init runs again. An
        // exception from setUpMap is only printed, so the map still shows but location setup may
        // be incomplete.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);

            try {
                setUpMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        deepType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息";

    }


    /**
     * 定位
     */
    private void setUpMap() throws Exception {

        // The client is built only once. Its listener is attached before startLocation, so the
        // first fix reaches onLocationChanged. One-shot mode makes each startLocation call deliver
        // at most one fix.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

            mLocationClient.setLocationListener(this);

            //单次定位，高精度模式
            mLocationOption.setOnceLocation(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);

            mLocationClient.startLocation();
        }

        // Registering this activity as the location source makes the map call activate and
        // deactivate. Enabling the location layer is what triggers activate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false


    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive before the map has called activate, or after deactivate, are dropped
        // because mListener is null. On success the camera flies to the fix at zoom 17 over 1000
        // ms.
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, 17);
                aMap.animateCamera(update, 1000, null);

                province = amapLocation.getProvince();


            } else {
                Toast.makeText(this, "定位失败,请打开定位权限", Toast.LENGTH_SHORT).show();
                // The toast always blames permissions, but the log keeps the real error code and
                // text for diagnosis.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // activate can run while the one-shot client has already delivered its fix, so location is
        // restarted to get a fresh fix for the map's blue dot.
        mListener = listener;
        mLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The client is destroyed and nulled here, not just stopped. setUpMap only rebuilds it
        // when init runs again.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // When a pan or zoom ends, latlng takes the camera centre, replacing the last GPS fix.
        // Every marker and overlay on the map is also cleared.
        latlng = cameraPosition.target;

        aMap.clear();// 清掉所有点

    }


    // Poi返回信息回调
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {

        // A result is shown only when its query equals the stored query, so stale responses are
        // ignored. An empty result leaves any earlier adapter in place. Each accepted result
        // builds a new adapter and re-attaches the click listener.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {//如果请求成功
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;// 获取poi返回结果
                    poiItems = poiResult.getPois();// 提取poi数据列表
                    poiResult.getSearchSuggestionCitys();

                    if (poiItems != null && poiItems.size() > 0) {

                        adapter = new PoiListAdapter(AddressMapActivity.this, poiItems);
                        mapList.setAdapter(adapter);
                        mapList.setOnItemClickListener(new mOnItemClickListener());

                    } else {
                        System.out.println("无结果");// 无数据
                    }
                }

            } else {
                System.out.println("无结果");// 无结果
            }
        } else if (rcode == 27) {
            System.out.println("error_network");// 网络错误
        } else if (rcode == 32) {
            System.out.println("error_key");// key错误
        } else {
            System.out.println("error_other：" + rcode);// 其他错误
        }

    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive each lifecycle call. Location resumes with the screen and stops
        // in onPause to save battery.
        mapView.onResume();

        mLocationClient.startLocation();//启动定位
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

        mLocationClient.stopLocation();//停止定位
    }

    @Override
    protected void onDestroy() {

        //销毁定位客户端，同时销毁本地定位服务。
        mLocationClient.onDestroy();
        mapView.onDestroy();

        super.onDestroy();

    }


    private class mOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // position indexes poiItems directly because the adapter was built from that same
            // list. The coordinates are returned as decimal strings under "lat" and "long",
            // alongside the place's title and district name.
            String lat = String.valueOf(poiItems.get(position).getLatLonPoint().getLatitude());
            String longa = String.valueOf(poiItems.get(position).getLatLonPoint().getLongitude());

            Intent intent = new Intent();
            intent.putExtra("lat", lat);
            intent.putExtra("long", longa);

            intent.putExtra("title", poiItems.get(position).getTitle());
            intent.putExtra("adname", poiItems.get(position).getAdName());
            AddressMapActivity.this.setResult(RESULT_OK, intent);
            AddressMapActivity.this.finish();

        }

    }


    /*控件点击侦听*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:

                AddressMapActivity.this.finish();

                break;
            case R.id.imag_tj:
                requestData();//操作服务器
                break;
            default:
                break;
        }
    }

    /**
     * The work runs on a new thread. An empty remark is replaced by a default correction message.
     * Inside these lambdas "this" is the activity itself, which is what Token_time, TokenActivity
     * and the final toast receive.
     */
    private void requestData() {
        new Thread(() -> {

            String wenben_s = "";
            String text_wbs = edit_wb.getText().toString();
            if (text_wbs.equals("") || text_wbs.length() < 1) {
                wenben_s = "该商家位置有误，申请纠正";
            } else {
                wenben_s = edit_wb.getText().toString();
            }


            // This map becomes the POST body, including session fields (imei, token, token_time).
            // action_para is only used to log a query-string view of most of the same values,
            // without the session fields.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("mobile", SpUtil.get("mobile", ""));
            maps.put("market_name", title);
            maps.put("rider_id", SpUtil.get("id", ""));
            maps.put("xx", xxcc);//骑手经纬度
            maps.put("yy", yycc);
            maps.put("shop_xx", shopxx);//商家经纬度
            maps.put("shop_yy", shopyy);
            maps.put("remark", wenben_s);

            maps.put("imei", SpUtil.get("imei", ""));
            maps.put("token", SpUtil.get("token", ""));
            maps.put("token_time", TokenActivityUtil.Token_time(this));
            maps.put("city", ActivityUtil.getCity());
            maps.put("version", SpUtil.get("version", ""));

            StringBuilder action_para = new StringBuilder();
            action_para.append(ActivityUtil.getServiceUrl() + BaseServerConfig.DZJZ);
            action_para.append("&city=" + ActivityUtil.getCity());
            action_para.append("&mobile=" + SpUtil.get("mobile", ""));
            action_para.append("&market_name=" + title);
            action_para.append("&rider_id=" + SpUtil.get("id", ""));
            action_para.append("&xx=" + xxcc);//骑手经纬度
            action_para.append("&yy=" + yycc);
            action_para.append("&shop_xx=" + shopxx);//商家经纬度
            action_para.append("&shop_yy=" + shopyy);
            action_para.append("&version=" + SpUtil.get("version", ""));
            action_para.append("&remark=" + wenben_s);
            Log.e("aaa", "-------------------" + action_para);

            // The first lambda handles the parsed JSON reply by comparing its "code" string. The
            // JSON has no "code" or "message" key, or a value that can't be read, raises
            // JSONException, which is only printed. Network failures go to the empty second
            // lambda, so the rider sees nothing.
            NormalPostRequest request = new NormalPostRequest(ActivityUtil.getServiceUrl() + BaseServerConfig.DZJZ, jsonObject -> {

                try {
                    if ("10000".equals(jsonObject.getString("code"))) {//成功

                        ToastUtil.showShortToast(AddressMapActivity.this, jsonObject.getString("message"));

                        AddressMapActivity.this.finish();

                    } else if ("60001".equals(jsonObject.getString("code"))) {//token过期

                        ToastUtil.showShortToast(AddressMapActivity.this, jsonObject.getString("message"));
                        TokenActivityUtil.TokenActivity(this);

                    } else if ("70001".equals(jsonObject.getString("code"))) {//异地登录
                        // The event is posted and the message shown before the process is
                        // killed, so subscribers and the rider get them first.
                        EventBus.getDefault().post(new MessageEventTC("1"));
                        ToastUtil.showShortToast(AddressMapActivity.this, jsonObject.getString("message"));
                        android.os.Process.killProcess(android.os.Process.myPid());


                    } else {
                        // Any other code only shows the server's message and keeps the screen open
                        // so the rider can retry.
                        ToastUtil.showShortToast(this, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, volleyError -> {

            }, maps);

            // Adding the request to the shared queue is all this thread does with the network.
            // Volley sends the request and calls the response lambdas itself.
            RiderApplication.getRequestQueue().add(request);
        }).start();

    }
}
