/*
 * Checks a typed phone number and asks the server whether it is already registered, then routes
 * the user based on the reply and on the "bj" extra this screen was started with. onClick
 * validates the input locally, stores it in the shared mobile field and calls checkIsRegister.
 * That method sends an asynchronous OkHttp GET; its callback runs off the main thread, so dialogs
 * and toasts are posted through runOnUiThread or the toast helper. A "10000" code leads toward
 * RegisterActivity, "20000" leads toward RetrieveThePassword or a call-or-login dialog, and any
 * other code shows the server's message.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import prideria.cllpl.com.myapplication.viewutils.AlertDialog;

/**
 * 注册
 */
public class RegisterActivityOne extends Activity implements View.OnClickListener {
    private ImageView fanhui;
    private TextView title_dh;
    private RelativeLayout relativewcqh;

    private EditText mobile_id;
    /**
     * Set in onClick before the request is sent, and read later by the callback and the dialog
     * buttons to pass on as the "mobile" extra.
     */
    private String mobile;
    /**
     * Read from the launching Intent; "1" and any other value send the two server codes down
     * opposite branches in the callback. If the extra is absent this stays null and the bj.equals
     * calls throw.
     */
    private String bj;
    /**
     * Filled from the reply's "resultCode" on a "20000" answer and used as the number behind
     * "tel:" when the user chooses to dial.
     */
    private String phone_kf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerone);
        bj = getIntent().getStringExtra("bj");
        initView();
    }

    private void initView() {
        fanhui = findViewById(R.id.fanhui);

        title_dh = findViewById(R.id.title_dh);
        mobile_id = findViewById(R.id.mobile_id);

        title_dh.setText("手机号码验证");
        relativewcqh = findViewById(R.id.relativewcqh);
        fanhui.setOnClickListener(this);
        relativewcqh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.relativewcqh:
                // Trimmed so that spaces around the number don't count toward the 11-character
                // check below.
                mobile = mobile_id.getText().toString().trim();

                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showShort("请输入手机号码");
                    return;
                } else if (mobile.length() != 11) {
                    ToastUtil.showShort("请输入正确的手机号码");
                    return;
                } else {
                    checkIsRegister();
                }
                break;
        }

    }

    /**
     * Returns at once with a toast when there is no network; otherwise the result comes back only
     * through the Callback, so nothing after enqueue can depend on it.
     */
    private void checkIsRegister() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // The mobile number and the stored "version" preference (empty string if unset) are
        // appended as query parameters to the base URL.
        String url = BaseServerConfig.CHECKISREGISTER + "&version=" + SpUtil.get("version", "") + "&mobile=" + mobile;
        Log.e("aaa", "------检查手机号是否注册过--------" + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url)
                .build();
        final Call call = okHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own threads; onFailure covers connection errors, and
        // onResponse receives every HTTP reply, including error statuses.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast("连接服务器失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a whole string and then parsed; a reply without "code" or
                // one that isn't JSON ends in the JSONException branch below.
                String body = response.body().string();
                try {
                    final JSONObject object = new JSONObject(body);
                    String code = object.getString("code");
                    if ("10000".equals(code)) {
                        // With bj "1", an unregistered number only opens registration after the
                        // user confirms in a dialog; with any other bj it goes straight to
                        // RegisterActivity.
                        if (bj.equals("1")) {
                            runOnUiThread(() -> {
                                // Built inside runOnUiThread because a dialog must be created on
                                // the main thread, while this callback runs on a background
                                // thread.
                                AlertDialog alertDialog = new AlertDialog(RegisterActivityOne.this).builder()
                                        .setTitle("温馨提示")
                                        .setMsg("此手机号还未注册，去注册还是取消？")
                                        .setPositiveButton("注册", v -> {
                                            Intent intent = new Intent(RegisterActivityOne.this, RegisterActivity.class);
                                            intent.putExtra("mobile", mobile);
                                            startActivity(intent);
                                            finish();
                                        }).setNegativeButton("取消", v -> {

                                        });
                                alertDialog.show();
                            });
                        } else {
                            Intent intent = new Intent(RegisterActivityOne.this, RegisterActivity.class);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                            finish();
                        }
                    } else if ("20000".equals(code)) {
                        phone_kf = object.getString("resultCode");
                        // With bj "1" a registered number goes to RetrieveThePassword, carrying
                        // the mobile number; with other values the user is asked whether to call
                        // or log in.
                        if (bj.equals("1")) {
                            Intent intent = new Intent(RegisterActivityOne.this, RetrieveThePassword.class);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                            finish();
                        } else {
                            runOnUiThread(() -> {
                                // The message text is read from the JSON again inside the UI
                                // lambda, so a missing "message" is caught here rather than by the
                                // outer handler.
                                try {
                                    AlertDialog alertDialog = new AlertDialog(RegisterActivityOne.this).builder()
                                            .setTitle("温馨提示")
                                            .setMsg(object.getString("message") + ",拨打客服电话还是去登陆？")
                                            .setPositiveButton("拨打电话", v -> {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_DIAL);
                                                // ACTION_DIAL only opens the dialer with the number
                                                // filled in; the user still has to place the call.
                                                intent.setData(Uri.parse("tel:" + phone_kf));
                                                startActivity(intent);
                                                finish();
                                            }).setNegativeButton("去登陆", v -> {
                                                // "Log in" just closes this screen, which returns to
                                                // whatever screen launched it.
                                                RegisterActivityOne.this.finish();
                                            });
                                    alertDialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } else {
                        // Any code other than "10000" or "20000" shows the server's own "message"
                        // text to the user.
                        toast(object.getString("message"));
                    }
                } catch (JSONException e) {
                    // Reached when the body isn't valid JSON or lacks a field read above.
                    toast("服务器数据异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Safe to call from the OkHttp callback thread, because the Toast is always shown on the main
     * thread.
     */
    private void toast(String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }
}
