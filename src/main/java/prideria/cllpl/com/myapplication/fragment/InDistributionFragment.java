/*
 * Fragment that shows the rider's in-delivery order list. A load can be triggered when the page
 * becomes visible, by pull-to-refresh, or by an EventBus MessageEventPSZ event whose message is
 * "1". Each trigger goes through isNetworkAvailable, which records a seconds timestamp and calls
 * requestData. requestData signs the request with an MD5 of the stored mobile plus 3 and queues a
 * Volley POST on the application's shared queue. On code "10000" the parsed list replaces bean,
 * and mHandler rebuilds the adapter on the main thread.
 */
package prideria.cllpl.com.myapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.common.base.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventPSZ;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.activity.LoginActivity;
import prideria.cllpl.com.myapplication.adapter.InDistributionAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.InDistributionBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LocatActivityUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.MyListView;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.Player;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.util.TuiSongCaiJiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InDistributionFragment extends Fragment {
    private MyListView listview;
    private InDistributionAdapter adapter;
    /**
     * Replaced as a whole by each successful response; message 1 is sent only right after it is
     * assigned, so mHandler never sees it unset.
     */
    private List<InDistributionBean> bean;
    /**
     * Holds the seconds timestamp written by saveTimestamp.
     */
    private String sjc;
    /**
     * Holds the last MD5 hex digest; requestData sends it as the autograph parameter.
     */
    private String jmqm;
    private ImageView bgimgview;
    /**
     * xx and yy are reread from SpUtil on every setUserVisibleHint call and passed to requestData.
     */
    private String xx;
    private String yy;
    /**
     * isCreate turns true in onCreate; loadOnCreateView records a visibility request that arrived
     * before the view existed.
     */
    protected boolean isCreate = false;
    protected boolean loadOnCreateView = false;
    /**
     * Cached across onCreateView calls, so the layout is inflated, its views bound and the
     * fragment registered with EventBus only once.
     */
    private View view = null;
    private Player player;
    /**
     * Created on the thread that constructs the fragment, so handleMessage runs there and may
     * touch views. Message 1 shows the empty-state image when the list is empty and installs a new
     * adapter over the current bean and player.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (bean.size() <= 0) {
                    bgimgview.setVisibility(View.VISIBLE);
                } else {
                    bgimgview.setVisibility(View.GONE);
                }
                adapter = new InDistributionAdapter(getActivity(), bean, player);
                listview.setAdapter(adapter);
            }
            super.handleMessage(msg);
        }
    };

    public static InDistributionFragment newInstance() {
        return new InDistributionFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.newtaskfragment, container, false);
            instantiation(view);
            EventBus.getDefault().register(this);
        }
        // A new Player is created on every onCreateView, even when the cached view is reused, and
        // goes to the next adapter mHandler builds.
        player = new Player();
        // The cached view may still belong to an earlier container; detaching it avoids the
        // IllegalStateException Android throws when a view that has a parent is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Completes a load that setUserVisibleHint deferred because the fragment became visible
        // before onCreate.
        if (loadOnCreateView) {
            System.out.println("配送中4:----------");
            isNetworkAvailable(getActivity());
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        xx = SpUtil.get("xx", "");
        yy = SpUtil.get("yy", "");
        // There are three cases. Visible after onCreate loads now. Visible before onCreate only
        // sets the flag, so onCreateView loads later. Hidden clears the flag, so a hidden page
        // does not load when its view is created.
        if (isVisibleToUser && isCreate) {
            loadOnCreateView = false;
            System.out.println("配送中1:----------");
            isNetworkAvailable(getActivity());
        } else if (isVisibleToUser) {
            System.out.println("配送中2:----------");
            loadOnCreateView = true;
        } else {
            System.out.println("配送中3:----------");
            loadOnCreateView = false;
        }
    }

    /*
     * find控件；
     */
    private void instantiation(View view) {
        listview = view.findViewById(R.id.listview);
        bgimgview = view.findViewById(R.id.bgimgview);
        // The task sleeps one second and then starts the load on the AsyncTask background thread.
        // requestData only starts another thread that queues the request, so onPostExecute
        // normally runs before the response arrives, and the new data reaches the list later
        // through mHandler.
        listview.setonRefreshListener(() -> new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 采集日志，记录骑手的行为
                TuiSongCaiJiUtils.requestTuiSong(getContext(), "骑手端-配送中", "骑手刷新了此页面");
                isNetworkAvailable(getActivity());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // adapter stays null until the first successful response, so a refresh can finish
                // before any list was shown.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listview.onRefreshComplete();
            }
        }.execute(null, null, null));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView; the Player handed to the adapter is
        // stopped as well.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.stop();
        }
    }

    //接受MessageEventPSZ传递过来的 message，刷新配送中数据；
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventPSZ messageEventPSZ) {
        // PostThread delivers on the thread that posted the event, so this reload starts there;
        // only the message "1" triggers it.
        if (messageEventPSZ.getMessage().equals("1")) {
            isNetworkAvailable(getActivity());
        }
    }

    /*
     * 获取网络状态
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null) return false;//已离开界面（getActivity() 为空）
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Loads only with an active network in the CONNECTED state, and a true result always
            // means requestData was called.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Calendar c = Calendar.getInstance();
                    // The current time is formatted as a date-time string in GMT+8 and passed to
                    // saveTimestamp, which parses it back.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    String currentTime = sdf.format(c.getTime());
                    saveTimestamp(currentTime);
                    requestData(xx, yy);
                    return true;
                }
            }
        }
        return false;
    }

    public void saveTimestamp(String times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
        try {
            long time = sdf.parse(times).getTime();
            // parse yields milliseconds, and the first 10 digits give seconds for a 13-digit
            // value, e.g. 1234567890123 becomes "1234567890". On a ParseException sjc keeps its
            // previous value.
            this.sjc = String.valueOf(time).substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    /*
     * 执行MD5加密后的字符串；
     */

    public String MD5(String sourceStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = sourceStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            // Each char is narrowed to its low 8 bits, so characters above U+00FF lose their high
            // bits before hashing.
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking turns the signed byte into 0..255, and values below 16 get a leading zero,
            // e.g. 0x0a gives "0a", so the digest is always 32 hex chars.
            int val = md5Bytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        // requestData sends this field as autograph; when getInstance fails, "" is returned early
        // and jmqm keeps its old value.
        this.jmqm = hexValue.toString();
        return hexValue.toString();
    }

    /*
     * 请求服务器，创建请求集合参数；
     */
    private void requestData(final String xx, final String yy) {
        // A second connectivity check, through ActivityUtil; if it fails the user sees a toast and
        // no request is made.
        if (!ActivityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            // The int 3 is appended as text, so a mobile of 12345 is hashed as "123453"; the
            // digest lands in jmqm.
            MD5(SpUtil.get("mobile", "") + 3);
            Map<String, String> postParams = new HashMap<String, String>();
            // Every parameter travels in the query string, and postParams stays empty, so the POST
            // body carries none.
            String url = BaseServerConfig.XRWSY + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&xx=" + xx + "&yy=" + yy + "&type=" + 3 + "&autograph=" + jmqm + "&token=" + SpUtil.get("token", "") + "&token_time=" + TokenActivityUtil.Token_time(getActivity()) + "&version=" + SpUtil.get("version", "") + "&dltoken=" + SpUtil.get("imei", "");
            Log.e("aaa", "配送中++=" + BaseServerConfig.XRWSY);
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Response codes handled: "10000" success, "60001" toast then
                        // TokenActivityUtil.TokenActivity, "70001" LogUtils.login, "30000" forced
                        // logout; any other code shows the server's message.
                        if ("10000".equals(response.getString("code"))) {
                            // The "resultCode" string is parsed as a JSON list of
                            // InDistributionBean, which mHandler reads when message 1 arrives.
                            bean = JsonUtil.parseJsonToList(response.getString("resultCode"), new TypeToken<List<InDistributionBean>>() {
                            }.getType());

                            LocatActivityUtil.LocatActivity(getActivity());
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                            System.gc();
                        } else if ("60001".equals(response.getString("code"))) {
                            System.out.println("配送中执行了");
                            ToastUtil.showShortToast(getActivity(), response
                                    .getString("message"));
                            TokenActivityUtil.TokenActivity(getActivity());
                            System.gc();
                        } else if ("70001".equals(response.getString("code"))) {

                            LogUtils.login(getActivity());
                        } else if ("30000".equals(response.getString("code"))){

                            // The login screen starts as a new task with the old task cleared, the
                            // stored mobile is blanked, and isFuWuYinSi is set to "1", so
                            // RiderApplication.onSdk treats consent as given.
                            Toast.makeText(getActivity(), "您的骑手账号已在别的手机登录，请您重新登录", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            SpUtil.put("mobile", "");
                            SpUtil.put("isFuWuYinSi", "1");
                            System.gc();
                        }else {
                            ToastUtil.showShortToast(getActivity(), response.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A missing "code", "resultCode" or "message" field ends here with only a
                        // stack trace.
                        e.printStackTrace();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, postParams);
            // 30-second timeout and one retry; with backoff multiplier 1.0 the retry's timeout
            // grows to 60 seconds (30000 + 30000 × 1.0).
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
            // getRequestQueue is non-null only after RiderApplication.onCreate has run.
            RiderApplication.getRequestQueue().add(normalPostRequest);// 将请求加入队列
        }).start();
    }

}
