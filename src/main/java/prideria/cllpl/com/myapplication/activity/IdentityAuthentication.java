/*
 * Collects a rider's ID-card name and number plus three photos (ID front, ID back, health
 * certificate) and submits them in two requests, while loading example photos to show alongside.
 * Tapping a photo slot records photoType and opens the gallery or camera through ImageUriUtil.
 * onActivityResult sends either result into a crop, and setPicToViewer stores the cropped file
 * path in the field matching photoType. submit validates the form and posts everything as
 * multipart. Its callback runs on an OkHttp thread and reports to mHandler on the main looper.
 * Message 5 triggers requestTwo, message 6 ends the flow, and message 4 shows an error.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.base.util.BitmapHelp;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventTjsh;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.IdentityHealthy;
import prideria.cllpl.com.myapplication.javabean.ldentitybean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.DeleteSD;
import prideria.cllpl.com.myapplication.util.ImageUriUtil;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;
import prideria.cllpl.com.myapplication.util.XPermissionUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthentication extends Activity implements View.OnClickListener {

    private EditText edit_name;
    private EditText edit_zhenghao;
    /**
     * Read from the edit field only in submit and reused by requestTwo, so the second request
     * sends the text captured at submit time, not whatever is typed afterwards.
     */
    private String name;
    private String sfzh;
    private ImageView imag_return;
    private RelativeLayout relativetjsh,shaohoushangchaun;
    /**
     * The three paths stay null until a crop for that slot completes; submit refuses to send while
     * any of them is empty.
     */
    private String frontPath = null;
    private String backPath = null;
    private String healthPath = null;
    private ImageView imagsfzzm,imagsfzzmsl,imagsfzfm,imagsfzfmsl,imagjkz,imagjkzsl;
    /**
     * "1", "2" or "3", naming the slot (ID front, ID back, health certificate) that the next crop
     * result belongs to.
     */
    private String photoType;
    /**
     * Holds the server's relative paths of the three example images; read only in
     * loadSampleImages.
     */
    private ldentitybean bean;
    /**
     * Assigned on the OkHttp callback thread in submit before message 5 is sent, then read by
     * requestTwo after the handler delivers that message, so it is set by the time it is used.
     */
    private IdentityHealthy identityHealthy;
    /**
     * Created in submit and shown through both requests; released by progressDialogDismiss on
     * message 4, message 6 or onDestroy.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identityauthentication);
        if (savedInstanceState != null) {
            photoType = savedInstanceState.getString("photoType");
        }
        //实例化
        instantiation();
        //加载示例图片
        loadSampleImages();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The system may recreate this screen while the camera or crop screen is open.
        outState.putString("photoType", photoType);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the window it
        // belongs to.
        progressDialogDismiss();
    }
    /**
     * 停止加载界面；
     */
    private void progressDialogDismiss() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Nulling the reference makes later calls no-ops, since this runs from message 4,
            // message 6 and onDestroy.
            progressDialog = null;
        }
    }
    //利用handler二次请求
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // The obj set alongside message 5 is ignored. The progress dialog opened by
                    // submit stays up through this second request.
                    requestTwo();
                    break;
                case 4:
                    // obj holds the server's "message" string, or "连接失败" when the request failed
                    // or its reply could not be read.
                    Toast.makeText(IdentityAuthentication.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    progressDialogDismiss();
                    break;
                case 6:
                    progressDialogDismiss();
                    ToastUtil.showShort("上传成功！");
                    // Passes the bazhou/picture folder under the app's external files directory to
                    // DeleteSD.deleteSDFile once the submission has succeeded.
                    DeleteSD.deleteSDFile(new File(getExternalFilesDir(""),"bazhou/picture"));
                    // Posted before finish() so subscribers learn of the submission with the value
                    // "1".
                    EventBus.getDefault().post(new MessageEventTjsh("1"));
                    IdentityAuthentication.this.finish();
                    break;

            }
            super.handleMessage(msg);
        }
    };
    private void requestTwo() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(IdentityAuthentication.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds a GET URL by appending query parameters. Each value goes through encodeParam, so
        // a name like "Li Ming" is sent as "Li%20Ming". identity_z, identity_f and pic here are
        // the values the server returned from the multipart upload, not local files.
        String identityTwo = BaseServerConfig.TJSHTWO+"&mobile="+ encodeParam(SpUtil.get("mobile", ""))
                +"&title="+encodeParam(name)+"&identity="+encodeParam(sfzh)+"&identity_z="+encodeParam(identityHealthy.identity_z)
                +"&identity_f="+encodeParam(identityHealthy.identity_f)+"&pic="+encodeParam(identityHealthy.pic)
                +"&city="+ encodeParam(ActivityUtil.getCity());
        Log.e("bbb", "-----上传身份证二次请求--------");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(identityTwo)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("bbb", "***********提交审核二次onFailure*************");
                Message message = new Message();
                message.what = 4;
                message.obj = "连接失败";
                mHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A malformed body is logged and, like a failure, reported through message 4.
                String submitReview = Objects.requireNonNull(response.body()).string();
                try {
                    JSONObject jsonObject = new JSONObject(submitReview);
                    // Only the code "10000" counts as success. A missing "code" or "message" key
                    // makes getString throw JSONException, which lands in the catch below.
                    if("10000".equals(jsonObject.getString("code"))){
                        Message message = new Message();
                        message.what = 6;
                        mHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 4;
                        message.obj = jsonObject.getString("message");
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 4;
                    message.obj = "连接失败";
                    mHandler.sendMessage(message);
                }
            }
        });
    }
    /**
     * String.valueOf turns null into the text "null" before encoding, so a null value is sent as
     * the literal "null" and does not throw.
     */
    private static String encodeParam(Object value) {
        return Uri.encode(String.valueOf(value));
    }
    //实例化
    private void instantiation() {
        imag_return = findViewById(R.id.imag_return);
        edit_name = findViewById(R.id.edit_name);
        edit_zhenghao = findViewById(R.id.edit_zhenghao);
        //示例图片
        imagsfzzmsl = findViewById(R.id.imagsfzzmsl);
        imagsfzfmsl = findViewById(R.id.imagsfzfmsl);
        imagjkzsl = findViewById(R.id.imagjkzsl);
        //上传照片
        imagsfzzm = findViewById(R.id.imagsfzzm);
        imagsfzfm = findViewById(R.id.imagsfzfm);
        imagjkz = findViewById(R.id.imagjkz);
        relativetjsh = findViewById(R.id.relativetjsh);
        shaohoushangchaun = findViewById(R.id.shaohoushangchaun);

        // All six clickable views share this activity as listener, and onClick tells them apart by
        // view id.
        imag_return.setOnClickListener(this);
        imagsfzzm.setOnClickListener(this);
        imagsfzfm.setOnClickListener(this);
        imagjkz.setOnClickListener(this);
        relativetjsh.setOnClickListener(this);
        shaohoushangchaun.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imag_return:
                finish();
                break;
            case R.id.relativetjsh:
                submit();
                break;
            case R.id.shaohoushangchaun:
                // Starts LoginActivity on top of this screen without finishing it.
                startActivity(new Intent(IdentityAuthentication.this,LoginActivity.class));
                break;
            case R.id.imagsfzzm:
                //身份证正面
                photoType = "1";
                // ImageUriUtil gets two launchers. Request code 1 is the gallery, whose result
                // carries a Uri in data, and request code 2 is the camera, whose result does not.
                // onActivityResult depends on these codes.
                ImageUriUtil.OpenOrCreatePhoto(IdentityAuthentication.this,
                        intent->startActivityForResult(intent, 1),
                        intent -> startActivityForResult(intent, 2));
                break;
            case R.id.imagsfzfm:
                //身份证反面
                photoType = "2";
                ImageUriUtil.OpenOrCreatePhoto(IdentityAuthentication.this,
                        intent->startActivityForResult(intent, 1),
                        intent -> startActivityForResult(intent, 2));
                break;
            case R.id.imagjkz:
                //健康证
                photoType = "3";
                ImageUriUtil.OpenOrCreatePhoto(IdentityAuthentication.this,
                        intent->startActivityForResult(intent, 1),
                        intent -> startActivityForResult(intent, 2));
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwarded so XPermissionUtils can resolve whatever permission request it has pending.
        XPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void submit() {
        // Checks run in order: network, name, ID number, then the front, back and health photo
        // paths. The first failure shows a toast and returns before any dialog or request is
        // created.
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(IdentityAuthentication.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        name = edit_name.getText().toString();
        sfzh = edit_zhenghao.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this,"请填写身份证姓名!" , Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(sfzh)) {
            Toast.makeText(this, "请填写身份证号码!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(frontPath)) {
            Toast.makeText(this, "请上传身份证正面照!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(backPath)) {
            Toast.makeText(this, "请上传身份证反面照!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(healthPath)) {
            Toast.makeText(this, "请上传健康证正面照!", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("bbb", "上传信息url:"+BaseServerConfig.TJSH);
        Log.e("bbb", "submit: 正面照"+frontPath+"反面照"+backPath+"健康证"+healthPath );
        //向服务器上传图片
        progressDialog = new ProgressDialog(IdentityAuthentication.this);
        progressDialog.setTitle("温馨提示");
        progressDialog.setMessage("正在上传图片...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        File frontFile=new File(frontPath);
        File backFile=new File(backPath);
        File healthFile=new File(healthPath);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // Four text parts and three file parts, each file typed image/jpg and sent under its own
        // file name. The same field names identity_z, identity_f and pic reappear as query
        // parameters in requestTwo.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // requireNonNull throws NullPointerException here if SpUtil returns null for "mobile".
        builder.addFormDataPart("mobile",Objects.requireNonNull(SpUtil.get("mobile", "")));
        builder.addFormDataPart("title",name);
        builder.addFormDataPart("identity",sfzh);
        builder.addFormDataPart("city", ActivityUtil.getCity());
        builder.addFormDataPart("identity_z", frontFile.getName(), RequestBody.create(MediaType.parse("image/jpg"), frontFile));
        builder.addFormDataPart("identity_f", backFile.getName(), RequestBody.create(MediaType.parse("image/jpg"), backFile));
        builder.addFormDataPart("pic", healthFile.getName(), RequestBody.create(MediaType.parse("image/jpg"), healthFile));
        MultipartBody requestBody = builder.build();
        //构建请求
        Request request = new Request.Builder()
                .url(BaseServerConfig.TJSH)
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("=====>>>"+e.getMessage());
                Message message = new Message();
                message.what = 4;
                message.obj = "连接失败";
                mHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String submitReview = Objects.requireNonNull(response.body()).string();
                        System.out.println("=====>>>"+submitReview);

                    JSONObject jsonObject = new JSONObject(submitReview);

                    if("10000".equals(jsonObject.getString("code"))){
                        // resultCode holds a JSON string that is parsed into IdentityHealthy. It
                        // is assigned before the message is sent, so the main thread sees it when
                        // message 5 runs requestTwo.
                        identityHealthy= JsonUtil.parseJsonToBean(jsonObject.getString("resultCode"), IdentityHealthy.class);

                        Message message = new Message();
                        // Set for completeness, but the handler's case 5 never reads obj.
                        message.obj = jsonObject.getString("message");
                        message.what = 5;
                        mHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 4;
                        message.obj = jsonObject.getString("message");
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = "连接失败";
                    mHandler.sendMessage(message);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null on RESULT_CANCELED, so this must stay ahead of data.getData().
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 1:
                //系统图库
                Uri uri = data.getData();
                // Code 1 is a gallery pick. Its Uri goes to the crop screen, whose result comes
                // back as code 3.
                ImageUriUtil.MiuistartPhotoZoom(this, uri, intent -> startActivityForResult(intent, 3));
                break;
            case 2:
                //拍照后
                ImageUriUtil.MiuistartPhotoZoom(this, intent -> startActivityForResult(intent, 3));
                break;
            case 3:
                // Code 3 is a finished crop; the result is shown and its path recorded for the
                // slot in photoType.
                setPicToViewer();
                break;
        }
    }
    /**
     * Values other than "1", "2" and "3" match no case and leave every slot unchanged.
     */
    private void setPicToViewer() {
        // photoType is set in onClick before a picker is launched (and kept across a recreation by
        // onSaveInstanceState), and it picks which image view and path field receive the result.
        // A switch on a null String throws NullPointerException.
        switch (photoType) {
            case "1":
                // Each slot uses its own file name. The callback shows the cropped bitmap and
                // records resultPath, the file that submit later uploads for this slot.
                ImageUriUtil.setPicToViewer(this, "QSone.jpg", (resultBitmap, resultPath) -> {
                    imagsfzzm.setImageBitmap(resultBitmap);
                    frontPath = resultPath;
                });
                break;
            case "2":
                ImageUriUtil.setPicToViewer(this, "QStwo.jpg",(resultBitmap, resultPath) -> {
                    imagsfzfm.setImageBitmap(resultBitmap);
                    backPath = resultPath;
                });
                break;
            case "3":
                ImageUriUtil.setPicToViewer(this, "QStherr.jpg",(resultBitmap, resultPath) -> {
                    imagjkz.setImageBitmap(resultBitmap);
                    healthPath = resultPath;
                });
                break;
        }
    }
    //加载示例图片
    public void loadSampleImages() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(IdentityAuthentication.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // These parameters travel in the POST body of NormalPostRequest; the printed URL shows the
        // same values as a query string only for logging.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SpUtil.get("mobile", ""));
        params.put("version", SpUtil.get("version", ""));
        params.put("city", ActivityUtil.getCity());
        System.out.println("示例图片url:"+ActivityUtil.getServiceUrl()+BaseServerConfig.SLTP+"&mobile="+ SpUtil.get("mobile", "")
                +"&version="+ SpUtil.get("version", "")+"&city="+ ActivityUtil.getCity());
        NormalPostRequest normalPostRequest = new NormalPostRequest(ActivityUtil.getServiceUrl() + BaseServerConfig.SLTP, object -> {
            try {
                // Only "10000" fills the example images. Any other code leaves the three example
                // views as they are, and a JSONException is only printed.
                if ("10000".equals(object.getString("code"))) {
                    bean = JsonUtil.parseJsonToBean(object.getString("resultCode"), ldentitybean.class);
                    // Each example URL is the image service base joined to a relative path from
                    // bean.
                    BitmapHelp.displayOnImageView(this, imagsfzzmsl, ActivityUtil.getImageServiceUrl()+bean.identity_z, R.mipmap.log_img, R.mipmap.log_img);
                    BitmapHelp.displayOnImageView(this, imagsfzfmsl, ActivityUtil.getImageServiceUrl()+bean.identity_f, R.mipmap.log_img, R.mipmap.log_img);
                    BitmapHelp.displayOnImageView(this, imagjkzsl, ActivityUtil.getImageServiceUrl()+bean.healthy, R.mipmap.log_img, R.mipmap.log_img);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a request error, fixed example image URLs are shown instead, with
            // R.mipmap.log_img passed as the placeholder and error image.
            BitmapHelp.displayOnImageView(this, imagsfzzmsl, "http://images.sample.example//file/upload/riders/20171113/20171113120102090818008171.jpg", R.mipmap.log_img, R.mipmap.log_img);
            BitmapHelp.displayOnImageView(this, imagsfzfmsl, "http://images.sample.example//file/upload/riders/20171113/201711131201020916300039077.jpg", R.mipmap.log_img, R.mipmap.log_img);
            BitmapHelp.displayOnImageView(this, imagjkzsl, "http://images.sample.example//file/upload/riders/20171113/201711131201020921930012079.jpg", R.mipmap.log_img, R.mipmap.log_img);
        }, params);
        // The request runs only once added to the application's shared request queue; without this
        // line neither listener is ever called.
        RiderApplication.getRequestQueue().add(normalPostRequest);

    }
}
