/*
 * Application subclass that, on process start, launches a keep-alive service, keeps the process
 * context, a main-thread Handler and a Volley request queue in static fields, and then starts the
 * SDKs in onSdk. The SDKs start only when a network is available and the stored consent flag is
 * "1". Other classes reach the shared objects through the static getters, which return null until
 * onCreate has run. The remaining instance methods post a notification with a bundled raw sound
 * through NotificationHelper; they all share one helper field and notification id 1.
 */
package prideria.cllpl.com.myapplication.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocationClient;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.heytap.msp.push.HeytapPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.vivo.push.PushClient;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.util.List;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.Service.TraceServiceImpl;
import prideria.cllpl.com.myapplication.helper.PushHelper;
import prideria.cllpl.com.myapplication.util.NotificationHelper;
import prideria.cllpl.com.myapplication.util.SpUtil;

import org.android.agoo.mezu.MeizuRegister;

public class RiderApplication extends Application {

    /**
     * These statics are assigned once in onCreate and shared by every caller of the getters below;
     * before that they are null.
     */
    private static RiderApplication instance;

    private static Context mContext;

    private static Handler mMainThreadHandler;

    private static RequestQueue mRequestQueue;
    private static OpenClientPushMessageReceiver openClientPushMessageReceiver;

    /**
     * Overwritten by every sendNotification… call, so it always refers to the helper of the most
     * recent notification.
     */
    private NotificationHelper mNotificationHelper;

    /**
     * Returns without doing anything when no network is available, so a call made while offline
     * skips all of this setup; onSdk is public and static, so it can be called again later.
     */
    public static void onSdk() {
        //如果网络连接不可用，就不执行
        if (!isNetworkConnected(getContext())) return;
        // Only the exact stored value "1" counts as consent; a missing key yields the default "0"
        // and so false.
        boolean agreed = SpUtil.get("isFuWuYinSi", "0").equals("1");
        Log.e("eee", SpUtil.get("isFuWuYinSi", "0") + "onCreate-agreed :" + agreed);
        if (agreed) {
            Log.e("eee", "onSdk-注册和初始化 ");
            // 初始化高德地图SDK
            AMapLocationClient.updatePrivacyShow(mContext, true, true);
            AMapLocationClient.updatePrivacyAgree(mContext, true);
            // 初始化腾讯浏览服务环境
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean b) {
                    Log.d("eee", " onViewInitFinished is " + b);
                }

                // x5内核初始化完成回调
                @Override
                public void onCoreInitFinished() {
                }
            };
            // x5內核初始化接口
            QbSdk.initX5Environment(mContext, cb);
            // preInit runs synchronously on the calling thread, before initPushSDK starts
            // PushHelper.init on its own thread, so the pre-init step is finished before the full
            // init begins.
            PushHelper.preInit(mContext);
            // 初始化推送SDK
            initPushSDK();
            HeytapPushManager.init(mContext, true);
            //初始化Bugly
            CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);// initCrashReport(context, appId, debug)
        }
    }

    /**
     * Push init runs only in the main process, so other processes of the app do not register
     * again; PushHelper.init runs on a new thread, so onCreate is not blocked and nothing waits
     * for the init to finish.
     */
    private static void initPushSDK() {
        // 仅在主进程中初始化推送SDK
        if (PushHelper.isMainProcess(mContext)) {
            // 在子线程中完成初始化
            new Thread(() -> {
                PushHelper.init(mContext);
            }).start();
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * NetworkInfo.isAvailable, which is a looser test than the isConnected check used in the
     * fragment.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                //返回true表示联网，返回false表示断网
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void initVivoPush(Context context) {
        // The alias stored under "mobile" is bound only when the callback state is 0; any other
        // state is just logged.
        PushClient.getInstance(context).turnOnPush(state -> {
            // 开关状态回调
            if (state == 0) {
                Log.e("wwwww1", "打开推送服务成功" + PushClient.getInstance(context).getRegId());
                //别名绑定
                PushClient.getInstance(context.getApplicationContext()).bindAlias(SpUtil.get("mobile", ""), bindAliasState -> {
                    Log.e("NPL", "WWWWWWWWWWWW" + bindAliasState);
                });
            } else {
                Log.e("NPL", "打开推送服务失败" + state);
            }
        });

    }

    public static RiderApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 保活服务
        DaemonEnv.initialize(this, TraceServiceImpl.class, 360000);
        TraceServiceImpl.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(TraceServiceImpl.class);

        instance = this;
        // Must be set before onSdk, which reads it through getContext and hands it to every SDK.
        mContext = this;
        // The no-arg Handler binds to the looper of the thread running onCreate, so it posts to
        // the main thread.
        mMainThreadHandler = new Handler();
        // The single queue that requests from across the app are added to, as in the fragment's
        // requestData.
        mRequestQueue = Volley.newRequestQueue(RiderApplication.this);
        onSdk();
    }

    public void initUmengPush() {
        MeizuRegister.register(mContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

    /**
     * Walks the running processes and returns true only when one has this process's pid and a name
     * equal to the package name, which means the main process; a process whose name carries a
     * suffix gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void sendNotificationTokouRenminbi(Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kouchuqiandushibaicallback);
        mNotificationHelper = new NotificationHelper(context, uri);
        NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
        mNotificationHelper.notify(1, builder);
        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            // The lambda reads the mNotificationHelper field when playback ends, not when it is
            // registered, so stopMediaPlayer runs on whichever helper was created last.
            mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
        }
    }

    private void sendNotificationsuperridermusic(Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.jiedananniu);
        mNotificationHelper = new NotificationHelper(context, uri);
        NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
        mNotificationHelper.notify(1, builder);

        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
        }
    }

    private void sendNotificationToInvitequ(Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.quding);
        mNotificationHelper = new NotificationHelper(context, uri);
        NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
        mNotificationHelper.notify(1, builder);

        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
        }
    }

    //推荐
    public void sendNotificationToTUIJIAN(Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tuijiandan);
        mNotificationHelper = new NotificationHelper(context, uri);
        NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
        mNotificationHelper.notify(1, builder);

        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
        }
    }

    public void sendNotificationToInvite(Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.xinrenwu);
        mNotificationHelper = new NotificationHelper(context, uri);
        NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
        mNotificationHelper.notify(1, builder);

        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
        }
    }

    public void sendNotificationToInvitezd(Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.zhuandan);
        mNotificationHelper = new NotificationHelper(context, uri);
        NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
        mNotificationHelper.notify(1, builder);

        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
        }
    }

    public void sendNotificationToInviteqp(Context context) {
        // Same steps as the other senders, but any exception from building or posting the
        // notification is only logged and does not reach the caller.
        try {


            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.daiquhuo);
            mNotificationHelper = new NotificationHelper(context, uri);
            NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
            mNotificationHelper.notify(1, builder);

            if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
                Log.e("aaa", "========mNotificationHelper MediaPlayer=======" + mNotificationHelper.mPlayer);
                mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
            }
        } catch (Exception e) {
            Log.e("aaa", "========sendNotificationToInviteqp Exception======" + e.getMessage());
        }
    }


    public void sendNotificationToInvitetk(Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tuikuanshibaicallback);
        mNotificationHelper = new NotificationHelper(context, uri);
        NotificationCompat.Builder builder = mNotificationHelper.getNotification("极刻到骑手", "极刻到骑手app正在运行", uri);
        mNotificationHelper.notify(1, builder);

        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(mp -> mNotificationHelper.stopMediaPlayer(mp));
        }
    }
}
