/*
 * Performs a background login through OkHttp and stores the returned account data and token
 * through SpUtil. The request URL is a GET built from the stored mobile, the MD5 hex of the stored
 * password, version, ActivityUtil.getCity() and the stored imei. A network failure is retried
 * once, and a second failure posts message 2. A non-"10000" code posts message 1, and a JSON error
 * posts message 2. mHandler runs these messages on the main thread: 1 opens LoginActivity once per
 * process, and 2 shows a connection-failure toast. State is shared across calls through the static
 * url, counters and mContext.
 */
package prideria.cllpl.com.myapplication.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;

import prideria.cllpl.com.myapplication.activity.LoginActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    /**
     * Rebuilt on every attempt and shared statically, so the retry in onFailure overwrites it.
     */
    public static  String url;
    //已跳转登录界面的次数
    public static int pddl;
    //请求失败次数
    public static int ijz;
    /**
     * Context from the most recent login call. mHandler uses it to open the login screen, so
     * message 1 acts on whichever caller came last.
     */
    public static Context mContext;

    public static void login(Context context){
        mContext=context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 登陆参数
                    url = BaseServerConfig.MMDL+"&mobile="+ SpUtil.get("mobile","")
                            +"&password="+ MD5(SpUtil.get("password",""))+"&version="+SpUtil.get("version","")
                            +"&city="+ ActivityUtil.getCity()+"&dltoken="+SpUtil.get("imei","");

                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    //请求加入调度
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Counts consecutive failures. The first failure makes ijz 1, which is
                            // below 2, so the request is rebuilt and retried. The second makes ijz
                            // 2 and posts message 2. The counter is reset only in onResponse.
                            ijz++;
                            if(ijz<2){
                                url = BaseServerConfig.MMDL+"&mobile="+SpUtil.get("mobile","")+"&password="+MD5(SpUtil.get("password",""))+"&version="+SpUtil.get("version","")+"&city="+ ActivityUtil.getCity()+"&dltoken="+SpUtil.get("imei","");
                                Request request = new Request.Builder()
                                        .url(url)
                                        .build();
                                // Re-enqueues with this same callback, so a second failure comes
                                // back to this method.
                                okHttpClient.newCall(request).enqueue(this);
                            }else {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            }
                            // The token is cleared on every failure, including the one that
                            // triggers a retry.
                            SpUtil.put("token", "");
                        }
                        //当请求有响应信息才会走这个方法
                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            try {
                                ijz=0;

                                String resultString = response.body().string();
                                JSONObject jsonObject = new JSONObject(resultString);
                                String codeString = jsonObject.getString("code");
                                // Any code other than "10000" clears the token and posts message
                                // 1, which sends the user to the login screen.
                                if ("10000".equals(codeString)) {
                                    // resultCode holds a JSON object encoded as a string, so it is
                                    // parsed a second time.
                                    JSONObject result = new JSONObject(jsonObject.getString("resultCode"));
                                    // 登陆信息存储
                                    SpUtil.put("mobile",result.getString("mobile"));
                                    SpUtil.put("audit",result.getString("audit"));
                                    SpUtil.put("id",result.getString("id"));
                                    SpUtil.put("city_id",result.getString("city"));

                                    SpUtil.put("token", result.getString("token"));
                                    SpUtil.put("token_time", result.getString("token_time"));
                                    Log.e("aaa","=======login22===="+ SpUtil.get("mobile",""));
                                }else {
                                    SpUtil.put("token", "");
                                    Message msg = new Message();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                // Also reached when an expected key is missing, since
                                // JSONObject.getString throws JSONException for it.
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                                SpUtil.put("token", "");
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper because OkHttp callbacks run on its own threads, and starting
     * activities or showing toasts needs the UI thread.
     */
    public static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // pddl allows only the first message 1 to open LoginActivity. mContext must be
                    // an Activity for the finish call; if the cast fails, the exception is
                    // swallowed before pddl is incremented.
                    if(pddl==0){
                        try {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);//跳转至登陆界面
                            ((Activity)mContext).finish();
                            pddl++;
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 2:
                    ToastUtil.showShort("服务器连接失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Returns "" if the MD5 algorithm is unavailable. Otherwise it returns 32 lowercase hex
     * characters for the 16-byte digest.
     */
    public static String MD5(String sourceStr) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to its low 8 bits. For example, 'a' (0x61) becomes byte 0x61, so only
        // characters up to 0xFF keep their full value.
        char[] charArray = sourceStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Pads single-digit values so every byte gives two characters; for example, 0x0a
            // becomes "0a", not "a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();

    }


}
