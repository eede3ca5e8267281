/*
 * Runs a background location service that tracks the device's position through an AMap client.
 * onStartCommand reads the stored flag "isFuWuYinSi" and, when it is "1", calls
 * AMapLocationLayout. That method replaces any earlier client with a fresh one that reports a fix
 * every 5 s. Each successful fix is compared with the previous one kept in SpUtil under
 * "wmxx"/"wmyy", then overwrites it, so those keys hold the latest good fix. The
 * mLocationClient/mLocationOption pair is shared by AMapLocationLayout and onDestroy, and
 * onDestroy releases it before deciding whether to restart.
 */
package prideria.cllpl.com.myapplication.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;

import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.CheckItudeUtils;
import prideria.cllpl.com.myapplication.util.LocatActivityUtil;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;

import org.json.JSONException;

/**
 * Service that, once the stored flag "isFuWuYinSi" is "1", starts an AMap location client and
 * keeps the last fix in SpUtil under "wmxx"/"wmyy". Unless "Service" (the settings switch) is "1",
 * onDestroy starts the service again.
 */
public class HouTaiSetvive extends Service {
    /**
     * Loop condition for the polling thread; onDestroy clears it so a running loop ends after its
     * current 2 s sleep.
     */
    private boolean isrun = true;
    /**
     * Static, so it outlives a single service instance: only the first onStartCommand in the
     * process creates it, and later starts see it non-null and skip creation.
     */
    private static Thread uploadGpsThread;
    private boolean isGpsOpen, isGpsListener;
    private LocationManager locationManager;
    private final int count = 0;
    /**
     * Counts fixes that landed within 20 m of the previous one; a move does not clear it, and it
     * wraps to 0 when it reaches 6.
     */
    private int shu = 0;
    /**
     * Package-visible so Myservices can post its foreground notification on the same channel.
     */
    static final String CHANNEL_ID = "11111";
    static final String CHANNEL_NAME = "ForegroundServiceChannel";
    private final LocationListener gpsListener = null;
    /**
     * Starts at 0 and becomes 1 on the first fix compared against a stored pair; nothing here sets
     * it back.
     */
    private int flag = 0;
    /**
     * Owned by AMapLocationLayout, which replaces it on each call, and released in onDestroy.
     */
    AMapLocationClient mLocationClient;
    AMapLocationClientOption mLocationOption;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; no client can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        System.out.println("onCreate invoke");
        // From Android O a service started through startForegroundService must call
        // startForeground soon afterwards, which this branch does; below O the service stays a
        // plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
            // Notification id 1; Myservices uses 100, so the two foreground notifications do not
            // replace each other.
            startForeground(1, new Notification.Builder(getApplicationContext(), CHANNEL_ID).build());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("aaa", "======服务起来了==========");
        // Refreshes LocatActivityUtil's static state, then copies its lm and ok fields; the AMap
        // path below reads neither copy.
        LocatActivityUtil.LocatActivity(RiderApplication.getContext());
        locationManager = LocatActivityUtil.lm;
        isGpsOpen = LocatActivityUtil.ok;

        // With the default "0", no location work happens until the flag has been stored as "1".
        if ("1".equals(SpUtil.get("isFuWuYinSi", "0"))) {
            try {
                AMapLocationLayout();

            } catch (Exception e) {
                // Client construction can throw a checked Exception; rewrapping it unchecked lets
                // it escape onStartCommand instead of being swallowed.
                throw new RuntimeException(e);
            }
        }
        // 线程只创建，不启动
        if (uploadGpsThread == null) {
            // The lambda reads this instance's isrun; each pass rebuilds the client when the flag
            // is "1", then sleeps 2 s, which is shorter than the client's 5 s report interval.
            uploadGpsThread = new Thread(() -> {
                while (isrun) {
                    if ("1".equals(SpUtil.get("isFuWuYinSi", "0"))) {
                        try {
                            AMapLocationLayout();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("aaa", "=================HouTaiSetvive onDestroy  111111==============");
        // Cleared first so a running polling loop stops rebuilding the client that is torn down
        // next.
        isrun = false;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // Nulling both makes a later AMapLocationLayout skip stop/destroy on an already
            // destroyed client.
            mLocationOption = null;
            mLocationClient = null;
        }
        String stop = SpUtil.get("Service", "");
        // Any value other than null or "1", including the default "", takes the restart branch.
        if (stop == null || stop.equals("1")) {
        } else {

            Log.e("aaa", "=================HouTaiSetvive onDestroy 222222==============");
            // 未要求停止服务时重新启动自身
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the restart must go through startForegroundService; onCreate then
                // calls startForeground to meet that contract.
                startForegroundService(new Intent(HouTaiSetvive.this, HouTaiSetvive.class));
            } else {
                startService(new Intent(HouTaiSetvive.this, HouTaiSetvive.class));
            }
            super.onDestroy();
        }
    }


    /**
     * Each call stops and destroys the previous client, then builds a new client and option.
     * onDestroy stops and destroys the client created last.
     */
    private void AMapLocationLayout() throws Exception {
        System.out.println("五秒执行了");
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(RiderApplication.getContext());//初始化定位
        mLocationOption = new AMapLocationClientOption();//初始化AMapLocationClientOption对象
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);//设置定位模式为仅设备定位
        mLocationOption.setNeedAddress(true);//设置是否需要显示地址信息
        mLocationOption.setOnceLocation(false);//设置是否使用单次定位
        mLocationOption.setWifiScan(true);//设置是否开启wifi扫描
        mLocationOption.setMockEnable(false);//设置是否开启模拟定位功能
        // Because setOnceLocation is false, the client keeps reporting every 5000 ms until
        // stopLocation is called.
        mLocationOption.setInterval(5000);//设置定位间隔时间
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(8000);
        mLocationOption.setLocationCacheEnable(false);//是否使用缓存定位
        //用AMapLocationClientOption对象配置LocationClient
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        //设置定位监听
        mLocationClient.setLocationListener(aMapLocation -> {
            //当定位结束接收到的位置信息
            Log.e("aaa", "更新le------" + aMapLocation);
            // Runs once per fix; a non-zero error code only logs and leaves the stored coordinates
            // unchanged.
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    aMapLocation.getLocationType();//获取当前定位结果来源
                    aMapLocation.getLatitude();//获取纬度
                    aMapLocation.getLongitude();//获取经度
                    Log.e("aaa", "更新经纬度xx" + aMapLocation.getLatitude() + "  yy" + aMapLocation.getLongitude());
                    String xx = String.valueOf(aMapLocation.getLatitude());
                    String yy = String.valueOf(aMapLocation.getLongitude());
                    // The stored pair is reset to this fix when nothing is stored yet or
                    // CheckItudeUtils rejects it; otherwise the two fixes are compared before
                    // overwriting.
                    if ((SpUtil.get("wmxx", "").equals("")) || (!CheckItudeUtils.checkItude(SpUtil.get("wmxx", ""), SpUtil.get("wmyy", "")))) {
                        //初始化
                        SpUtil.put("wmxx", xx);
                        SpUtil.put("wmyy", yy);
                    } else {
                        // Float keeps about 7 significant digits: a latitude near 31 is held to
                        // about 2e-6 degrees, roughly 0.2 m, far below the 20 m threshold.
                        float xx1 = Float.parseFloat(xx);
                        float yy1 = Float.parseFloat(yy);
                        float xx2 = Float.parseFloat(SpUtil.get("wmxx", ""));
                        float yy2 = Float.parseFloat(SpUtil.get("wmyy", ""));

                        Log.e("aaa", "=======xx=======" + xx1 + "======yy=======" + yy1);
                        // Straight-line distance in metres; for example, fixes 0.0002 degrees of
                        // latitude apart are about 22 m apart and count as a move.
                        float juli = AMapUtils.calculateLineDistance(new LatLng(xx1, yy1), new LatLng(xx2, yy2));
                        // For the first compared fix only flag is set, and its distance is
                        // ignored.
                        if (flag == 0) {
                            //首次定位
                            flag = 1;
                        } else {
                            if (juli > 20) {
                                //距离大于20米视为运动中
                            } else {
                                // Trace: six fixes within 20 m take shu through 1 to 5 and back to
                                // 0 on the sixth; a fix over 20 m leaves shu as it was.
                                shu++;
                                if (shu == 6) {//静止时计数满6次后重置
                                    shu = 0;
                                }
                            }
                        }
                        // Overwritten on every compared fix, so the next distance is measured from
                        // this fix, not from the first one.
                        SpUtil.put("wmxx", xx);
                        SpUtil.put("wmyy", yy);
                    }
                    // These getter results are discarded; only latitude and longitude are kept.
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
                    //定位失败:
                    Log.e("aaa", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    System.out.println("五秒定位失败");
                }
            }
        });
    }

    /**
     * 用户签到事件
     */

    private void Signincz(String xx, String yy) {
        // Seconds, not milliseconds: for example, 1234567 ms becomes 1234 s.
        long time = System.currentTimeMillis() / 1000; //毫秒转换为秒级时间戳
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // All data travels in the URL query; the params map passed with the POST stays empty.
            String url = BaseServerConfig.CZ + "&city=" + ActivityUtil.getCity() + "&xx=" + xx + "&yy=" + yy + "&edition=" + SpUtil.get("version", "") + "&mobile=" + SpUtil.get("mobile", "") + "&time=" + time + "&token=" + SpUtil.get("token", "") + "&token_time=" + TokenActivityUtil.Token_time(RiderApplication.getContext()) + "&imei=" + SpUtil.get("imei", "") + "&version=" + SpUtil.get("version", "");
            Log.e("aaa", "-------向后台传值-------url:" + BaseServerConfig.CZ);
            // The handlers only log or ignore the result, so a failed upload changes no stored
            // state.
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, dataResponse -> {
                try {
                    String code = dataResponse.getString("code");
                    Log.e("aaa", "-------onResponse-------" + dataResponse);
                } catch (JSONException e) {
                }
            }, volleyError -> {
            }, params);
            // 30 s timeout with Volley's default single retry and backoff multiplier of 1, so the
            // retry waits 60 s; an unreachable server holds the request about 90 s before the
            // error handler runs.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the application's shared request queue; this returns before the request
            // completes.
            RiderApplication.getRequestQueue().add(normalPostRequest);
        } catch (Exception e) {
        }
    }

}
