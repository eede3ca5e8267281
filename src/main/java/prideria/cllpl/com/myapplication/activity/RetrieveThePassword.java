/*
 * Second step of password recovery: it shows the phone number passed as "mobile", loads an image
 * captcha, requests an SMS code and, once the typed SMS code matches the one the server returned,
 * opens SetUpANewPassword. The image captcha (Signind) is loaded first; the SMS request
 * (obtainCheckCode) sends the image code and stores the server's "resultCode" in yzmcll.
 * Submitting (onClick, then Signindym) only passes after that request has succeeded. mHandler
 * drives a countdown on the SMS button by posting messages to itself every second. The screen is
 * registered with EventBus for its whole lifetime, so a later screen can close it by posting a "1"
 * message.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventMIMA;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class RetrieveThePassword extends Activity implements View.OnClickListener {
    private ImageView fanhuicc;
    private RelativeLayout btn_login;
    private TextView et_register_phoneNumber;
    private EditText et_register_checkCode;//短信验证码
    private Button tv_register_obtain_checkCode;//获取验证码
    private CheckBox item_shop_cart_btn;
    private String mobiledq;
    private String codedq;
    /**
     * Read from the same input as codedq, so both emptiness checks in onClick test the same field.
     */
    private String dxyzmdq;
    /**
     * Stays null until an SMS request returns code "10000", so submitting before then always fails
     * the match check.
     */
    private String yzmcll;
    private String mobile;
    /**
     * Image captcha text typed by the user, sent along with the SMS request.
     */
    private String code;
    private ImageView imagyzm;
    private TextView texthyz;
    /**
     * The message id the countdown Handler listens for; it is also the value passed to
     * sendEmptyMessage.
     */
    private final int cishu = 1;
    private String tuid;
    private EditText edityzm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);
        // Paired with the unregister in onDestroy; without that unregister the bus would keep a
        // reference to this finished Activity.
        EventBus.getDefault().register(this);
        // Must be read before instantiation(), which masks and displays this value, and before
        // Signind(), which puts it in the captcha URL.
        mobile = getIntent().getStringExtra("mobile");
        instantiation();
        Signind();
    }

    private void instantiation() {
        fanhuicc = findViewById(R.id.fanhuicc);
        btn_login = findViewById(R.id.btn_login);
        et_register_phoneNumber = findViewById(R.id.et_register_phoneNumber);
        edityzm = findViewById(R.id.edityzm);
        imagyzm = findViewById(R.id.imagyzm);
        texthyz = findViewById(R.id.texthyz);
        et_register_checkCode = findViewById(R.id.et_register_checkCode);
        tv_register_obtain_checkCode = findViewById(R.id.tv_register_obtain_checkCode);
        item_shop_cart_btn = findViewById(R.id.item_shop_cart_btn);
        //将手机号中间4位数字替换成*
        et_register_phoneNumber.setText(mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        fanhuicc.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        texthyz.setOnClickListener(this);
        tv_register_obtain_checkCode.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * PostThread delivers the event on whichever thread posted it; only a message of exactly "1"
     * closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventMIMA messageEventMIMA) {
        if (messageEventMIMA.getMessage().equals("1")) {
            finish();
        }
    }

    /**
     * Called on start and again whenever the captcha image is tapped, to fetch a new image.
     */
    private void Signind() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The current time in milliseconds makes every URL different, so Glide treats each
            // load as a new image and never shows a cached captcha.
            String url = BaseServerConfig.TXYZM + "&mobile=" + mobile + "&aa=" + System.currentTimeMillis() + "&version=" + SpUtil.get("version", "");
            System.out.println("图形验证码url:" + url);

            // Glide loads the image asynchronously and shows the launcher icon until it arrives;
            // any exception here is ignored and the old image stays.
            Glide.with(this).load(url)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(imagyzm);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhuicc:
                finish();
                break;
            case R.id.btn_login:
                // The text here is the masked form, for example "138****5678", which is still 11
                // characters and passes the length check; the real number sent onward comes from
                // mobile.
                mobiledq = et_register_phoneNumber.getText().toString().trim();
                codedq = et_register_checkCode.getText().toString().trim();
                dxyzmdq = et_register_checkCode.getText().toString().trim();
                if (TextUtils.isEmpty(mobiledq)) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mobiledq.length() != 11) {
                    Toast.makeText(this, "手机号码长度不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(codedq)) {
                    Toast.makeText(this, "图片验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(dxyzmdq)) {
                    Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!dxyzmdq.equals(yzmcll)) {
                    Toast.makeText(this, "短信验证码不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Signindym();
                }
                break;
            case R.id.texthyz:
                Signind();
                break;
            case R.id.tv_register_obtain_checkCode:
                obtainCheckCode();
                break;
        }
    }

    /**
     * No server call happens here; the new-password screen receives the unmasked mobile and the
     * typed code, and this screen stays open until the EventBus message arrives.
     */
    private void Signindym() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, SetUpANewPassword.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("code", codedq);
        startActivity(intent);
    }

    /**
     * Checks the network, the mobile extra and the image code, then starts the countdown and sends
     * the SMS request; exceptions anywhere in this path are dropped.
     */
    private void obtainCheckCode() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            code = edityzm.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (mobile.length() != 11) {
                Toast.makeText(this, "手机号码长度不正确", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "图片验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Starts the countdown before the request is sent, so the button is locked at
                // once, even if the request later fails.
                mHandler.sendEmptyMessage(cishu);
                tv_register_obtain_checkCode.setEnabled(false);
                Map<String, String> map = new HashMap<String, String>();
                String url = BaseServerConfig.FSYZM + "&mobile=" + mobile + "&code=" + code + "&version=" + SpUtil.get("version", "");
                System.out.println("发送验证码url:" + url);
                NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // On "10000" the server's "resultCode" is kept as the expected SMS
                            // code; Volley delivers this listener on the main thread, so the Toast
                            // and view calls are made directly.
                            if ("10000".equals(jsonObject.getString("code"))) {
                                Toast.makeText(RetrieveThePassword.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                yzmcll = jsonObject.getString("resultCode");
                            } else {
                                Toast.makeText(RetrieveThePassword.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                // Re-enabling here does not stop the countdown: while count is
                                // above 0, the next tick disables the button again.
                                tv_register_obtain_checkCode.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            tv_register_obtain_checkCode.setEnabled(true);

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        tv_register_obtain_checkCode.setEnabled(true);

                    }
                }, map);
                // 30000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also
                // waits 30 s.
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                RiderApplication.getRequestQueue().add(normalPostRequest);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each tick with count above 0 decrements it, shows the new value and reschedules itself 1000
     * ms later. Starting at 10, the button shows "(9)" down to "(0)" over ten ticks; the eleventh
     * tick sees 0, restores the text, colour and enabled state and resets count to 10 for the next
     * request.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == cishu) {
                if (count > 0) {
                    tv_register_obtain_checkCode.setEnabled(false);
                    tv_register_obtain_checkCode.setTextColor(Color.parseColor("#999999"));
                    tv_register_obtain_checkCode.setText("已发送(" + (--count) + ")");
                    mHandler.sendEmptyMessageDelayed(cishu, 1000);
                } else {
                    tv_register_obtain_checkCode.setTextColor(Color.parseColor("#0094f5"));
                    tv_register_obtain_checkCode.setText("获取验证码");
                    tv_register_obtain_checkCode.setEnabled(true);
                    count = 10;
                }
            }
        }
    };
    /**
     * Shared between the Handler ticks; 10 gives a wait of about ten seconds before the SMS button
     * can be used again.
     */
    private int count = 10;
}
