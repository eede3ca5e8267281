/*
 * Lets the user set a new password once a mobile number and a code have been passed in from the
 * launching Intent. Tapping the confirm button hashes the typed password to lowercase hex MD5. It
 * then sends the mobile, code, hash and stored city to the BaseServerConfig.XGMM address through
 * the shared Volley queue. A response code of "10000" shows the server message, posts
 * MessageEventMIMA("1") on the default EventBus and closes the screen. Any other code only shows
 * the message.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.util.HashMap;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventMIMA;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpANewPassword extends Activity implements View.OnClickListener{

    private ImageView fanhuicc;
    private RelativeLayout btn_login;
    /**
     * Holds the hex digest from the most recent MD5 call. Signind reads it when it builds the URL,
     * so MD5 has to run before the request is built.
     */
    private String jmqm;
    private EditText editPassword;
    private String mobile;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentyi_register);

        // Both extras go into the request URL exactly as received.
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");

        instantiation();

    }

    private void instantiation() {
        fanhuicc = findViewById(R.id.fanhuicc);
        btn_login = findViewById(R.id.btn_login);
        // The new password is read from the field with id et_register_phoneNumber in the
        // fragmentyi_register layout.
        editPassword = findViewById(R.id.et_register_phoneNumber);
        fanhuicc.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fanhuicc:
                finish();
                break;
            case R.id.btn_login:
                Signind();
                break;
        }
    }




    /**
     * Returns 32 lowercase hex characters and also stores them in jmqm. If no MD5 provider is
     * available it returns "" and leaves jmqm unchanged.
     */
    public String MD5(String text) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // 每个字符只取低8位
        char[] chars = text.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] array = md.digest(bytes);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            // Masking with 0xff gives 0..255. Values below 16 get a leading zero so every byte
            // takes two characters; for example, byte 0x0A gives value 10, which becomes "0" + "a"
            // = "0a".
            int value=array[i]&0xff;
            if (value<16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        jmqm = sb.toString();
        return sb.toString();
    }

    private void Signind() {
        // The password is trimmed and hashed before the network check, and an empty field is
        // hashed like any other text.
        MD5(editPassword.getText().toString().trim());
        if (!ActivityUtil.isNetworkAvailable(SetUpANewPassword.this)) {

            Toast.makeText(SetUpANewPassword.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            new Thread(()-> {
                // The empty map is handed to NormalPostRequest as its parameters, so every value
                // travels in the URL instead.
                HashMap map=new HashMap<>();
                String XGMM = BaseServerConfig.XGMM;
                // The values are appended as raw query text without URL encoding.
                String url=XGMM+"&mobile="+mobile+"&getcode="+code+"&password="+jmqm+"&city="+SpUtil.get("city", "");
                System.out.println("修改密码确定提交:"+XGMM);
                NormalPostRequest normalPostRequest = new NormalPostRequest(
                        url,(JSONObject response) -> {
                    try {
                        // "10000" is the only code treated as success.
                        if ("10000".equals(response.getString("code"))) {


                            Toast.makeText(SetUpANewPassword.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                            EventBus.getDefault().post(new MessageEventMIMA("1"));

                            finish();

                        } else {
                            ToastUtil.showShort(response.getString("message"));
                        }
                    } catch (JSONException e) {
                    }

                },(VolleyError e)->{
                    System.out.print("err");
                    ToastUtil.showShort("网络连接失败");
                },map);
                // A 30-second timeout with one retry; the backoff multiplier of 1.0 keeps the
                // retry at 30 seconds too.
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        1,
                        1.0f
                ));
                RiderApplication.getRequestQueue().add(normalPostRequest);



            }).start();
        }catch(Exception exception){
            System.out.println("err:");
        }
    }
}
