/*
 * Drives rider registration for the phone number passed in the "mobile" intent extra. On start it
 * shows the version, masks the number and loads an image captcha. The user types that captcha to
 * request an SMS code, and the server's result is kept in yzmcll and checked on the device before
 * submit. A city must arrive as an EventBus MessageEventCity and the agreement box must be ticked.
 * With GPS enabled, the form is then posted through the shared Volley queue. One handler runs the
 * 15-second progress timeout and another the one-second countdown on the code button.
 */
package prideria.cllpl.com.myapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventCity;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;
import prideria.cllpl.com.myapplication.util.XPermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private ImageView fanhui;
    private EditText mima_id;
    private EditText verification_id;
    private Button verification_hq;
    private EditText name;
    private TextView textxieyi;
    private TextView textbanben;
    /**
     * Filled by getAPPVersion(). It must be set before instantiation() shows it and stores it
     * under "version", which every request URL reads back from SpUtil.
     */
    private String banben;
    private RelativeLayout relativewcqh;
    private EditText edityzm;
    private ImageView imagyzm;
    private String tp_yzm;
    private TextView texthyz;//换一张
    private TextView mobile_id;//手机号码
    private CheckBox item_shop_cart_btn;
    private String mobile;
    public LocationManager lm;
    /**
     * Posts the progress timeout. The same Runnable instance is removed on a successful response
     * and in onDestroy, so it cannot fire later.
     */
    final Handler handlerdlog= new Handler();
    public ProgressDialog progressDialog;
    private TextView title_dh;
    /**
     * Stays empty until an SMS code request succeeds. The submit step compares only its part
     * before the first "c".
     */
    private String yzmcll = "";
    /**
     * Never assigned in this class, so the registration URL always carries an empty tuid.
     */
    private String tuid = "";
    private TextView textcity;
    private RelativeLayout relacity;
    private final String cscity = "请选择注册城市";
    /**
     * "1234" means no city has been chosen yet. Submit is refused while it is unchanged, and
     * getmessage() replaces it with the selected city id.
     */
    private String city = "1234";

    /**
     * Reuses one spinner dialog across calls. The user cannot cancel it, so it closes only through
     * a response handler, the timeout runnable or onDestroy.
     */
    public void showProgressDialog(String message) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        // Each call queues another 15-second timeout. If a response arrives first, removeCallbacks
        // drops it; otherwise the runnable shows a network-failure toast and dismisses the dialog.
        handlerdlog.postDelayed(runnable, 15000);

    }

    final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            ToastUtil.showShort("网络连接失败");
            progressDialog.dismiss();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Registers before any city event can arrive, and is paired with unregister in onDestroy
        // so the bus keeps no reference after the activity ends.
        EventBus.getDefault().register(this);
        mobile = getIntent().getStringExtra("mobile");
        instantiation();
        // Runs after instantiation() because the captcha URL reads the "version" value that
        // instantiation() has just stored.
        tpSignind();//图片验证码

    }

    private void instantiation() {

        // Called first so that banben is set before it is shown and stored below. inittime() only
        // prints the current time to standard output.
        getAPPVersion();//版本号
        inittime();

        mobile_id = findViewById(R.id.mobile_id);

        mima_id = findViewById(R.id.mima_id);
        name = findViewById(R.id.name);
        verification_id = findViewById(R.id.verification_id);
        verification_hq = findViewById(R.id.verification_hq);
        textxieyi = findViewById(R.id.textxieyi);
        edityzm = findViewById(R.id.edityzm);
        imagyzm = findViewById(R.id.imagyzm);//图片验证码
        texthyz = findViewById(R.id.texthyz);//换一张
        relativewcqh = findViewById(R.id.relativewcqh);

        item_shop_cart_btn = findViewById(R.id.item_shop_cart_btn);
        textbanben = findViewById(R.id.textbanben);
        textcity = findViewById(R.id.textcity);
        textcity.setText(cscity);
        fanhui = findViewById(R.id.fanhui);

        title_dh = findViewById(R.id.title_dh);
        relacity = findViewById(R.id.relacity);

        title_dh.setText("骑手注册");//标题

        textbanben.setText("版本号: v" + banben);
        SpUtil.put("version", banben);

        //手机号码隐藏中间四位数
        Pattern pattern = Pattern.compile("(\\d{3})\\d{4}(\\d{4})");
        // The pattern needs 11 consecutive digits and keeps the first three and the last four, so
        // 12345678901 shows as 123****8901. A shorter number is shown unchanged. mobile must not
        // be null here.
        Matcher matcher = pattern.matcher(mobile);
        mobile_id.setText(matcher.replaceAll("$1****$2"));

        textxieyi.setOnClickListener(this);
        verification_id.setOnClickListener(this);
        verification_hq.setOnClickListener(this);
        relativewcqh.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        relacity.setOnClickListener(this);
        texthyz.setOnClickListener(this);


    }

    /**
     * Runs on the posting thread. Only events whose message is "1" are used; they set both the
     * visible city name and the id sent with the registration.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventCity event) {
        if (event.getMessage().equals("1")) {
            textcity.setText(event.getName());
            city = event.getId();
        }
    }


    private void inittime() {

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//设置日期格式
        String sTime = sdf.format(d);
        System.out.println(sTime);

        Calendar c = Calendar.getInstance();
        int intYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the printed month is one less than the month shown
        // in sTime.
        int intMonth = c.get(Calendar.MONTH);
        int intDay = c.get(Calendar.DATE);
        int intHour = c.get(Calendar.HOUR_OF_DAY);
        int intMinute = c.get(Calendar.MINUTE);
        int intSecond = c.get(Calendar.SECOND);

        System.out.println("ddddd" + intYear + "/" + intMonth + "/" + intDay + " " + intHour + ":" + intMinute + ":" + intSecond);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui://返回
                finish();
                break;

            case R.id.relativewcqh:
                String yanzheng = verification_id.getText().toString();//获取验证码
                // split("c") keeps the part before the first "c", so a stored 482913c7 gives
                // 482913. Before any code is fetched yzmcll is "", so ss[0] is "" and any
                // non-empty entry fails to match.
                String ss[] = yzmcll.split("c");
                // Checks run in this order and stop at the first failure with a toast: SMS code,
                // image captcha, name, password, city, then the agreement box.
                if (yanzheng.equals("")) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed SMS code is checked only here; Signind() does not send it.
                if (!yanzheng.equals(ss[0])) {
                    Toast.makeText(this, "短信验证码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                tp_yzm = edityzm.getText().toString().trim();//图片验证码
                if (TextUtils.isEmpty(tp_yzm)) {
                    Toast.makeText(this, "图片验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (name.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mima_id.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (city.equals("1234")) {
                    Toast.makeText(this, "请选择注册城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!item_shop_cart_btn.isChecked()) {
                    Toast.makeText(this, "请详细阅读用户协议并同意协议条款", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With GPS off the form is not sent. The user is taken to the location source
                // settings and must tap submit again after coming back.
                lm = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps) {
                    Signind();//注册
                } else {
                    Toast.makeText(this, "系统检测到未开启GPS定位服务", Toast
                            .LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
                break;

            case R.id.verification_hq://获取验证码
                // Read again here because obtainCheckCode() sends this tp_yzm field as the code
                // parameter of the SMS request.
                tp_yzm = edityzm.getText().toString().trim();//图片验证码
                if (TextUtils.isEmpty(tp_yzm)) {
                    Toast.makeText(this, "图片验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                lm = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                boolean gps1 = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps1) {
                    obtainCheckCode();

                } else {
                    Toast.makeText(this, "系统检测到未开启GPS定位服务", Toast
                            .LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                break;
            case R.id.textxieyi://骑手协议

                startActivity(new Intent(this, RiderXY.class));
                break;
            case R.id.texthyz://换一张
                // Loads a fresh captcha image into imagyzm, using the same URL builder as
                // onCreate.
                tpSignind();
                break;

            case R.id.relacity:
                    // The chosen city is applied only when getmessage() receives an event, not
                    // through an activity result.
                    startActivity(new Intent(RegisterActivity.this, CityActivity.class));
                break;
        }
    }


    /**
     * Asks for fine and coarse location through XPermissionUtils with request code 1. A grant does
     * nothing further; a denial shows a toast warning that location-dependent features will not
     * work.
     */
    private void Permission() {
        XPermissionUtils.requestPermissions(this, 1, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,}
                , new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionDenied() {
                        ToastUtil.showShort("检测到定位权限尚未开启，骑手获取位置和接单等重要功能将无法正常使用，如有需要请前去开启权限");
                    }
                });
    }

    private void tpSignind() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The current-time "aa" parameter makes each captcha URL distinct, so Glide's
            // URL-keyed cache cannot return the previous image. mobile is appended unencoded.
            String TPyzm = BaseServerConfig.TXYZM + "&mobile=" + mobile + "&aa=" + System.currentTimeMillis() + "&version=" + SpUtil.get("version", "");
            System.out.println("获取图片ID:" + TPyzm);

            // Any exception while building the URL or starting the load is swallowed, leaving the
            // previous image or the launcher placeholder.
            Glide.with(this).load(TPyzm).placeholder(R.mipmap.ic_launcher).into(imagyzm);
        } catch (Exception e) {

        }
    }


    /**
     * Sends the registration once the form has passed the checks in onClick. The progress dialog
     * goes up before the request is queued.
     */
    private void Signind() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog("加载中...");
        try {
            // params stays empty, so every field travels in the query string. name and password
            // are URL-encoded as UTF-8, while mobile, city and tuid are appended as they are.
            HashMap<String, String> params = new HashMap<String, String>();
//  mobile=手机号&name=姓名&password=密码&type=zhuce
            String url = BaseServerConfig.QSZCC + "&mobile=" + mobile + "&name=" + URLEncoder.encode(name.getText().toString().trim(), "UTF-8") + "&password=" + URLEncoder.encode(mima_id.getText().toString().trim(), "UTF-8") + "&type=zhuce" + "&version="+SpUtil.get("version", "")+"&city="+city+"&tuid="+tuid;

            NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Cancelling the timeout before dismissing keeps the runnable from showing
                        // a failure toast after a reply has arrived. This happens even if the JSON
                        // turns out to be unreadable.
                        handlerdlog.removeCallbacks(runnable);
                        progressDialog.dismiss();
                        String code = response.getString("code");
                        // "10000" is the success code. mobile and city are saved to SpUtil, then
                        // VerifyloginActivity opens with yanzheng "0" and this screen finishes.
                        if ("10000".equals(code)) {
                            SpUtil.put("mobile", mobile);
                            SpUtil.put("city", city);
                            Toast.makeText(RegisterActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(RegisterActivity.this, VerifyloginActivity.class).putExtra("yanzheng", "0"));
                            finish();

                        } else {
                            Toast.makeText(RegisterActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            verification_hq.setEnabled(true);//按钮可点击
                        }
                    } catch (JSONException e) {
                        verification_hq.setEnabled(true);//按钮可点击
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path leaves the dialog and its timeout in place, so the dialog
                    // closes only when the 15-second runnable fires.
                    verification_hq.setEnabled(true);//按钮可点击
                }
            }, params);

            // Uses a 30-second timeout, one retry and a backoff multiplier of 1.0, so the
            // 15-second dialog timeout normally fires before Volley gives up.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));//设置30秒超时
            RiderApplication.getRequestQueue().add(normalPostRequest);
        } catch (Exception e) {

        }
    }

    private void getAPPVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
            banben = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Bound to the main looper so that handleMessage can change the button. Message 1 drives the
     * countdown and re-posts itself every second while count is above zero.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (count > 0) {
                    verification_hq.setEnabled(false);//按钮不可点击
                    verification_hq.setTextColor(Color.parseColor("#999999"));
                    // The pre-decrement shows the count after one second has passed. Starting from
                    // 10, the label runs from 9 down to 0 over about ten seconds, and the next
                    // tick, which finds 0, restores the button.
                    verification_hq.setText("已发送(" + (--count) + ")");
                    mHandler.sendEmptyMessageDelayed(1, 1000);

                } else {//倒计时完成
                    verification_hq.setTextColor(Color.parseColor("#0094f5"));
                    verification_hq.setText("获取验证码");
                    verification_hq.setEnabled(true);//按钮可点击
                    // Resetting to 10 prepares the next countdown. count is changed only by this
                    // handler, on the main thread.
                    count = 10;
                }
            }
        }
    };

    private int count = 10;

    /**
     * Requires mobile to be present and exactly 11 characters long. It then starts the countdown
     * and disables the button before the request is even queued.
     */
    private void obtainCheckCode() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                if (mobile.length() != 11) {
                    Toast.makeText(this, "手机号码长度不正确", Toast.LENGTH_SHORT).show();
                } else {
                    mHandler.sendEmptyMessage(1);
                    verification_hq.setEnabled(false);//按钮不可点击

                    HashMap<String, String> params = new HashMap<String, String>();
                    // tp_yzm is the image captcha read in onClick, URL-encoded as the code
                    // parameter. mobile goes in unencoded.
                    String url = BaseServerConfig.FSYZM + "&mobile=" + mobile + "&code=" + URLEncoder.encode(tp_yzm, "UTF-8") + "&version="+SpUtil.get("version", "");
                    System.out.println("注册发送验证码:" + url);

                    NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String code = response.getString("code");
                                if ("10000".equals(code)) {
                                    Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                                    // resultCode is kept in yzmcll; the submit step compares the typed code with it.
                                    yzmcll = response.getString("resultCode");

                                } else {
                                    Toast.makeText(RegisterActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    // A rejection re-enables the button, but a countdown already
                                    // started by sendEmptyMessage(1) disables it again on its next
                                    // tick until the countdown ends.
                                    verification_hq.setEnabled(true);//按钮可点击
                                }
                            } catch (JSONException e) {
                                verification_hq.setEnabled(true);//按钮可点击
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            verification_hq.setEnabled(true);//按钮可点击
                        }
                    }, params);

                    normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));//设置30秒超时
                    RiderApplication.getRequestQueue().add(normalPostRequest);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside it and asks for all app
     * permissions. The cancel button just closes it; confirm opens this app's settings page.
     */
    protected void showTipsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("请开启APP所有权限")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();

                    }
                }).show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page. 1314 is the request code any
        // result would come back with.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1314);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Hands results to XPermissionUtils first, so listeners registered through it, such as the
        // one in Permission(), can be resolved.
        XPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout and closes a showing dialog, so neither acts on a destroyed
        // activity.
        handlerdlog.removeCallbacks(runnable);
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
