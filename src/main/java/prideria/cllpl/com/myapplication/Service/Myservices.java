/*
 * Runs a foreground service that loops a media track and uploads the device position. onCreate
 * posts the foreground notification and prepares the player. Each onStartCommand restarts playback
 * and, when the stored "isFuWuYinSi" flag is "1", calls AMapLocationLayout. That method schedules
 * an alarm that starts this service again in 60 s and rebuilds the AMap client, so while the flag
 * stays "1" the start, alarm, start cycle repeats each minute. Fixes are compared with the pair in
 * SpUtil "wmxx"/"wmyy", and Signincz uploads on reset, on the first comparison, on moves over 20 m
 * and on every sixth stationary fix.
 */
package prideria.cllpl.com.myapplication.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.CheckItudeUtils;
import prideria.cllpl.com.myapplication.util.LocatActivityUtil;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;

import org.json.JSONException;

public class Myservices extends Service {
    public String message;
    private boolean isGpsOpen;
    private LocationManager locationManager;
    private static final String TAG = "Myservices";
    /**
     * Set in onCreate, so getInstance returns null until the first instance has been created.
     */
    private static Myservices instance = null;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * 后台循环播放的音乐
     */
    private MediaPlayer mMediaPlayer;

    /**
     * 获取当前 Service 的实例
     *
     * @return 当前 Myservices 实例
     */
    public static synchronized Myservices getInstance() {
        return Myservices.instance;
    }

    /**
     * 将当前Service 的实例设置为 obj
     */
    private static void setInstance(Myservices obj) {
        instance = obj;
    }

    /**
     * The same id starts the foreground notification in onCreate and cancels it in onDestroy.
     */
    public static final int NOTICE_ID = 100;

    @Override
    public void onCreate() {
        super.onCreate();
        //API 18及以上设置可见通知内容
        if (Build.VERSION.SDK_INT >= 18) {
            Notification.Builder builder = new Notification.Builder(this);
            // 8.0 起前台通知须有渠道：与 HouTaiSetvive 同一个前台服务渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                        HouTaiSetvive.CHANNEL_ID, HouTaiSetvive.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
                builder.setChannelId(HouTaiSetvive.CHANNEL_ID);
            }
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle("KeepAppAlive");
            builder.setContentText("DaemonService is runing...");
            startForeground(NOTICE_ID, builder.build());
        } else {
            startForeground(NOTICE_ID, new Notification());
        }
        // MediaPlayer.create returns an already prepared player, so startPlayMusic can call start
        // directly; looping keeps the track playing until stopPlayMusic.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.wu);
        // 循环播放
        mMediaPlayer.setLooping(true);
        // Published after the player is set up, so getInstance callers see a fully built service.
        setInstance(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("aaa", "启动services");
        // Runs on every start command, including each alarm-driven start; start on a player that
        // is already playing leaves it playing.
        startPlayMusic();
        Log.e("aaa", "======服务起来了==========");
        // Refreshes LocatActivityUtil's static state and copies lm and ok; AMapLocationLayout
        // reads neither copy.
        LocatActivityUtil.LocatActivity(RiderApplication.getContext());
        locationManager = LocatActivityUtil.lm;
        isGpsOpen = LocatActivityUtil.ok;
        if ("1".equals(SpUtil.get("isFuWuYinSi", "0"))) {
            try {
                AMapLocationLayout();
            } catch (Exception e) {
                e.printStackTrace();
                // The stack trace is printed, then the error is rethrown unchecked so it escapes
                // onStartCommand.
                throw new RuntimeException(e);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the possibly
        // null intent is never read.
        return Service.START_STICKY;
    }

    /**
     * 播放音乐
     */
    private void startPlayMusic() {
        if (mMediaPlayer != null) {
            Log.e(TAG, "启动后台播放音乐");
            mMediaPlayer.start();
        }
    }

    /**
     * 停止播放音乐
     */
    private void stopPlayMusic() {
        if (mMediaPlayer != null) {
            Log.e(TAG, "关闭后台播放音乐");
            // After stop the player would need preparing again before it could play; onDestroy is
            // the only caller.
            mMediaPlayer.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the id-100 notification posted by startForeground in onCreate.
        manager.cancel(NOTICE_ID);
        Log.d(TAG, "DaemonService---->onDestroy，前台service被杀死");
        stopPlayMusic();
        Log.e("aaa", "=================HouTaiSetvive onDestroy  111111==============");
        // Nulling both makes a later AMapLocationLayout skip stop/destroy on an already destroyed
        // client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationOption = null;
            mLocationClient = null;
        }
        // Unlike HouTaiSetvive, neither branch starts the service again; restarts come from
        // START_STICKY and from the alarm, and an alarm already set is not cancelled here.
        String stop = SpUtil.get("Service", "");
        if (stop == null || stop.equals("1")) {
        } else {
            Log.e("aaa", "=================HouTaiSetvive onDestroy 222222==============");
            if ("1".equals(SpUtil.get("isFuWuYinSi", "0"))) {
                super.onDestroy();
            }
        }
    }

    /**
     * flag turns 1 after the first compared fix; shu counts stationary fixes towards the sixth-fix
     * upload.
     */
    private int flag = 0;
    private int shu = 0;

    private void AMapLocationLayout() throws Exception {
        // Called before the client is rebuilt, so each call moves the next self-start to 60 s from
        // now.
        startAlarm();
        System.out.println("五秒执行了");
        // 停止并销毁上一次创建的定位客户端，避免重复定位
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
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    aMapLocation.getLocationType();//获取当前定位结果来源
                    aMapLocation.getLatitude();//获取纬度
                    aMapLocation.getLongitude();//获取经度
                    String xx = String.valueOf(aMapLocation.getLatitude());
                    String yy = String.valueOf(aMapLocation.getLongitude());
                    // When nothing is stored or CheckItudeUtils rejects the stored pair, this fix
                    // is uploaded at once and becomes the new reference.
                    if ((SpUtil.get("wmxx", "").equals("")) || (!CheckItudeUtils.checkItude(SpUtil.get("wmxx", ""), SpUtil.get("wmyy", "")))) {
                        //初始化
                        Signincz(xx, yy);
                        SpUtil.put("wmxx", xx);
                        SpUtil.put("wmyy", yy);
                    } else {
                        // Float keeps about 7 significant digits, roughly 0.2 m for a latitude
                        // near 31, far finer than the 20 m threshold.
                        float xx1 = Float.parseFloat(xx);
                        float yy1 = Float.parseFloat(yy);
                        float xx2 = Float.parseFloat(SpUtil.get("wmxx", ""));
                        float yy2 = Float.parseFloat(SpUtil.get("wmyy", ""));
                        Log.e("aaa", "=======xx=======" + xx1 + "======yy=======" + yy1);
                        // Straight-line distance in metres; for example, fixes 0.0002 degrees of
                        // latitude apart are about 22 m apart and count as a move.
                        float juli = AMapUtils.calculateLineDistance(new LatLng(xx1, yy1), new LatLng(xx2, yy2));
                        // The first compared fix is uploaded whatever its distance.
                        if (flag == 0) {
                            //首次定位
                            Signincz(xx, yy);
                            flag = 1;
                        } else {
                            if (juli > 20) {
                                Signincz(xx, yy);
                                //距离大于20米视为运动中
                            } else {
                                // Trace: fixes within 20 m take shu from 1 to 5 with no upload,
                                // and the sixth uploads and resets it to 0, about one upload every
                                // 30 s at the 5 s interval; a move uploads but leaves shu as it
                                // was.
                                shu++;
                                if (shu == 6) {//静止时每6次定位上传一次当前坐标
                                    Signincz(xx, yy);
                                    shu = 0;
                                }
                            }
                        }
                        // Overwritten on every compared fix, so distance is always measured from
                        // the previous fix.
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
            // Position, session and device values from SpUtil all go into the URL; the params map
            // sent with the POST stays empty.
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
            // 30 s timeout plus Volley's default single retry at 60 s, so an unreachable server
            // holds the request about 90 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RiderApplication.getRequestQueue().add(normalPostRequest);
        } catch (Exception e) {
        }
    }

    public void startAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, Myservices.class);
        // Request code 0 with the same explicit intent yields a matching PendingIntent each call,
        // so the new alarm replaces the pending one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP counts in wall-clock time and wakes the device, and the AllowWhileIdle
        // variant lets it fire during idle; changing the system clock shifts when it fires.
        long firstTime = System.currentTimeMillis();
        // 一分钟后再次启动本服务
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime + 60000, pendingIntent);
    }

}
