/*
 * Runs as a keep-alive background work service that, every five seconds, reads a coordinate pair
 * stored in SpUtil under "wmxx" and "wmyy" and posts it to the server through Signincz. The static
 * sShouldStopService and sDisposable are shared by all instances, so the static stopService can
 * end the work that startWork began. isWorkRunning and shouldStopService answer from those two
 * fields. AMapLocationLayout configures an AMap location client whose listener writes each fix
 * into the same two keys, tracks movement over 20 metres and keeps two counters.
 */
package prideria.cllpl.com.myapplication.Service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xdandroid.hellodaemon.AbsWorkService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.CheckItudeUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceServiceImpl extends AbsWorkService {
    /**
     * Returned by shouldStopService; stopService sets it to true and nothing here sets it back to
     * false.
     */
    public static boolean sShouldStopService;
    /**
     * Handle to the five-second subscription; null or disposed means isWorkRunning reports false.
     */
    public static Disposable sDisposable;

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private Timer timer;
    /**
     * Starts at 0, so the first distance comparison only sets it to 1 and is not counted.
     */
    private int flag=0;
    /**
     * Counts fixes within 20 metres of the previous one and wraps after six: 0, 1, ... 5, then the
     * sixth sets it back to 0. Fixes farther than 20 metres do not reset it.
     */
    private int shu=0;
        private final int num = 0;//次数

    /**
     * The flag is set first so shouldStopService already answers true. Disposing also runs the
     * doOnDispose hook, so cancelJobAlarmSub runs twice while a subscription exists; the direct
     * call still covers a null handle.
     */
    public static void stopService() {
        // 我们现在不再需要服务运行了, 将标志位置为 true
        sShouldStopService = true;
        // 取消对任务的订阅
        if (sDisposable != null) sDisposable.dispose();
        // 取消 Job / Alarm / Subscription
        cancelJobAlarmSub();
    }

    @Override
    public IBinder onBind(Intent intent, Void v) {
        return null;
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        // 每五秒钟采集一次
        sDisposable = Observable
                .interval(5, TimeUnit.SECONDS)
                .doOnDispose(() -> {
                    // Any disposal of the subscription also cancels the job and alarm scheduling.
                    cancelJobAlarmSub();
                })
                .subscribe(count -> {
                    Log.e("aaa", "每 5 秒采集一次数据... count = " + count);
                        // Reports the stored pair only when wmxx is set and checkItude accepts it.
                        if(!SpUtil.get("wmxx","").equals("")&&CheckItudeUtils.checkItude(SpUtil.get("wmxx",""), SpUtil.get("wmyy",""))){
                            String xx = SpUtil.get("wmxx", "");
                            String yy = SpUtil.get("wmyy", "");
                            Log.e("aaa","-----------XX"+xx+"YY"+yy);
                            // Nothing here clears the stored pair, so the same values are sent on
                            // every tick until the keys change.
                            Signincz(xx, yy);
                        }
                });

    }

    /**
     * 进程杀死前会被调用
     */
    @Override
    public void onServiceKilled(Intent rootIntent) {
        System.out.println("保存数据到磁盘。");
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        // Goes through stopService, so the static stop flag is set as well as the subscription
        // disposed.
        stopService();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // 若还没有取消订阅, 就说明任务仍在运行.
        return sDisposable != null && !sDisposable.isDisposed();
    }

    /**
     * Builds a new client on every call and asks for continuous device-sensor fixes every 5000 ms
     * with an 8000 ms timeout and no cache. Each successful fix replaces the stored pair that
     * startWork reports.
     */
    private void AMapLocationLayout() throws Exception {
        System.out.println("五秒执行了");
        mLocationClient = new AMapLocationClient(RiderApplication.getContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Device_Sensors，仅设备定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        //设置定位结果协议类型为ture，返回地址信息（规定按省、市、区、街道等逐级内容）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(true);
        //设置定位间隔,单位毫秒  5000=5s
        mLocationOption.setInterval(5000);
        //设置请求超时时间
        mLocationOption.setHttpTimeOut(8000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        // Location is started before the listener below is attached.
        mLocationClient.startLocation();

        //设置位置监听器
        mLocationClient.setLocationListener(aMapLocation -> {
            if (aMapLocation != null) {
                // Error code 0 marks a successful fix; any other code only logs the code and error
                // text.
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    aMapLocation.getLocationType();//获取当前定位结果来源
                    aMapLocation.getLatitude();//获取纬度
                    aMapLocation.getLongitude();//获取经度
                    // Latitude is stored as xx and longitude as yy, matching the order of the
                    // LatLng calls below.
                    String xx = String.valueOf(aMapLocation.getLatitude());
                    String yy = String.valueOf(aMapLocation.getLongitude());
                    // If no pair is stored or checkItude rejects the stored one, the fix is saved
                    // without any distance comparison.
                    if(SpUtil.get("wmxx","").equals("")||!CheckItudeUtils.checkItude(SpUtil.get("wmxx",""), SpUtil.get("wmyy",""))){
                        SpUtil.put("wmxx", xx);
                        SpUtil.put("wmyy", yy);
                    }else{
                        // Parsing to float keeps about seven significant digits, so a longitude
                        // such as 116.3971284 becomes roughly 116.39713.
                        float xx1 = Float.parseFloat(xx);
                        float yy1 = Float.parseFloat(yy);
                        float xx2= Float.parseFloat(SpUtil.get("wmxx", ""));
                        float yy2= Float.parseFloat(SpUtil.get("wmyy", ""));
                        Log.e("aaa","=======xx======="+xx1+"======yy======="+yy1);
                            // Straight-line distance in metres between the new fix and the
                            // previously stored one.
                            float juli = AMapUtils.calculateLineDistance(new LatLng(xx1, yy1), new LatLng(xx2, yy2));
                            //判断是否超过20米
                            if(flag==0){
                                flag=1;
                            }else{
                                if(juli>20.0F){

                                }else{
                                    shu++;
                                    if(shu==6){
                                        shu=0;
                                    }
                                }
                            }
                            // The stored pair always moves to the newest fix, so each comparison
                            // is against the previous fix and not the first one.
                            SpUtil.put("wmxx", xx);
                            SpUtil.put("wmyy", yy);
                    }
                    // These getters' results are discarded, so the calls have no effect on stored
                    // state.
                    aMapLocation.getAccuracy();//获取精度信息
                    aMapLocation.getAddress();//地址
                    aMapLocation.getCountry();//国家信息
                    aMapLocation.getProvince();//省信息
                    aMapLocation.getCity();//城市信息
                    aMapLocation.getDistrict();//城区信息
                    aMapLocation.getStreet();//街道信息
                    aMapLocation.getStreetNum();//街道门牌号信息
                    aMapLocation.getCityCode();//城市编码
                    aMapLocation.getAdCode();//地区编码
                    aMapLocation.getAoiName();//获取当前定位点的AOI信息
                    aMapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                    aMapLocation.getFloor();//获取当前室内定位的楼层
                } else {
                    //定位失败
                    Log.e("aaa", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    System.out.println("五秒定位失败");
                }
            }
        });
    }


    private void Signincz(String xx,String yy) {
        // Seconds since the epoch, sent as the time parameter.
        long time = System.currentTimeMillis() / 1000;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // All data goes into the URL query string and the params map stays empty. Both edition
            // and version take the stored "version" value.
            String url=BaseServerConfig.CZ + "&city=" + ActivityUtil.getCity() + "&xx="+xx+"&yy="+
                    yy + "&edition="+SpUtil.get("version", "")+"&mobile="
                    + SpUtil.get("mobile", "")+"&time="+time+"&token="
                    +SpUtil.get("token", "")+"&token_time="+ TokenActivityUtil.Token_time(RiderApplication.getContext())+"&imei="
                    +SpUtil.get("imei", "")+"&version="+SpUtil.get("version", "");
            // Logs only the base address, not the full query that carries the token and mobile
            // number.
            Log.e("aaa","-------向后台传值-------"+"url:"+BaseServerConfig.CZ);

            NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A response without "code" throws here before the log line runs, so such
                        // responses are not logged.
                        String code=response.getString("code");
                        Log.e("aaa","-------onResponse-------"+response);
                    } catch (JSONException e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, params);
            // The request times out after 30000 ms and is retried once. A multiplier of 1.0 keeps
            // the retry at 30 s too, so the request can take up to about a minute.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30 * 1000,
                    1,
                    1.0f));//单位毫秒

            // Volley sends the request on the shared application queue and delivers both callbacks
            // on the main thread.
            RiderApplication.getRequestQueue().add(normalPostRequest);
        } catch (Exception e) {
        }
    }

}
