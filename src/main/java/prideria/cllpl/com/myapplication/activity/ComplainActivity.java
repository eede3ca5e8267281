/*
 * Lets the user file an appeal with a written reason and up to three cropped photos, then posts
 * them as one multipart form to the server. Tapping a photo slot records the slot number in cll
 * and starts a gallery or camera flow. onActivityResult chains that flow into a crop request, and
 * setPicToViewer stores the cropped file path for the recorded slot. onResume reveals the next
 * slot once the previous one holds a path. submit checks the input, shows a shared progress dialog
 * and sends the form asynchronously; the OkHttp callback hands the server's reply to mHandler,
 * which on the main thread shows the message, closes the dialog and finishes the activity.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.DialogZdy;
import prideria.cllpl.com.myapplication.util.ImageUriUtil;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ComplainActivity extends Activity implements View.OnClickListener {


    private ImageView fanhui;
    //*******************************************************标题的控件
    private TextView title_dh;
    /**
     * Submit button; its click runs submit.
     */
    private RelativeLayout relativewcqh;
    private EditText et_complainyuanyin;
    private String complainyuanyin;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    /**
     * Cropped file paths for slots one, two and three, uploaded as pic_one, pic_two and pic_three;
     * each stays null until that slot's crop finishes, and submit skips any that is null or empty.
     */
    private String logoPath;
    private String logoPath1;
    private String logoPath2;
    /**
     * Slot ("1" to "3") that started the current photo flow; set on tap and read only when the
     * crop result comes back.
     */
    private String cll;
    /**
     * id and city come from the launching intent and are sent by submit as source_id and city.
     */
    private String id;
    private String money;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initView();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        money = intent.getStringExtra("money");
        city = intent.getStringExtra("city");
    }

    private void initView() {
        title_dh = findViewById(R.id.title_dh);
        relativewcqh = findViewById(R.id.relativewcqh);
        et_complainyuanyin = findViewById(R.id.et_complainyuanyin);
        fanhui = findViewById(R.id.fanhui);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);

        title_dh.setText("申诉");
        fanhui.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        // Only slot one shows at first; onResume reveals slots two and three in turn as earlier
        // slots get a photo.
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        relativewcqh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.relativewcqh:
                submit();
                break;
            case R.id.image1:
                // The slot must be recorded before leaving, because the crop result arrives later
                // in onActivityResult with nothing that identifies the slot; the first launcher
                // uses request code 1 and the second uses request code 2.
                cll = "1";
                ImageUriUtil.OpenOrCreatePhoto(ComplainActivity.this, intent -> startActivityForResult(intent, 1),
                        intent -> startActivityForResult(intent, 2));
                break;
            case R.id.image2:
                cll = "2";
                ImageUriUtil.OpenOrCreatePhoto(ComplainActivity.this, intent -> startActivityForResult(intent, 1),
                        intent -> startActivityForResult(intent, 2));
                break;
            case R.id.image3:
                cll = "3";
                ImageUriUtil.OpenOrCreatePhoto(ComplainActivity.this, intent -> startActivityForResult(intent, 1),
                        intent -> startActivityForResult(intent, 2));
                break;
        }
    }

    /**
     * 在主线程中处理 服务器 请求的返回结果
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final String errorInfo;
            // what 5 is sent for code "10000" and what 4 for any other code. Every branch shows
            // the server message if present, dismisses the dialog and finishes, so the activity
            // closes whether the appeal was accepted or rejected.
            switch (msg.what) {
                case 5:
                    errorInfo = (String) msg.obj;
                    if (errorInfo != null) {    // 非空，提醒用户出错信息
                        ToastUtil.showShort(errorInfo);
                    }
                    // This is the static dialog created in submit; it already exists by the time a
                    // reply is posted here.
                    DialogZdy.progressDialog.dismiss();
                    finish();
                    break;
                case 4:
                    errorInfo = (String) msg.obj;
                    if (errorInfo != null) {    // 非空，提醒用户出错信息
                        ToastUtil.showShort(errorInfo);
                    }
                    DialogZdy.progressDialog.dismiss();
                    finish();
                    break;
                default:
                    errorInfo = (String) msg.obj;
                    DialogZdy.progressDialog.dismiss();
                    if (errorInfo != null) {    // 非空，提醒用户出错信息
                        ToastUtil.showShort(errorInfo);
                    }
                    finish();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops early, with a toast and no request, when there is no network or the reason is empty,
     * so the dialog is shown only for a request that is actually sent.
     */
    private void submit() {
        // 判断网络
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        complainyuanyin = et_complainyuanyin.getText().toString();
        if (TextUtils.isEmpty(complainyuanyin)) {
            Toast.makeText(this, "亲,您忘了填写申诉理由！", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("aaa", "第一张" + logoPath + "第二张" + logoPath1 + "第三张" + logoPath2);
        // Kept in the static DialogZdy field so the handler and both callbacks can dismiss it; it
        // is not cancelable, so the user waits until one of them does.
        DialogZdy.progressDialog = new ProgressDialog(this);
        DialogZdy.progressDialog.setTitle("温馨提示");
        DialogZdy.progressDialog.setMessage("正在上传图片...");
        DialogZdy.progressDialog.setCancelable(false);
        DialogZdy.progressDialog.show();
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBodyBuilder.addFormDataPart("source_id", id);
        multipartBodyBuilder.addFormDataPart("city", city);
        multipartBodyBuilder.addFormDataPart("content", complainyuanyin);
        Log.e("aaa", "申诉申诉申诉申诉信息信息信息信息内容内容内容内容内容==============" + complainyuanyin);
        // requireNonNull throws if the stored version is null; the same value is also appended to
        // the URL query.
        multipartBodyBuilder.addFormDataPart("version", Objects.requireNonNull(SpUtil.get("version", "")));
        // Each photo part is added only when its slot has a non-empty path. For example, with only
        // slot one filled the form holds the four text fields plus pic_one.
        if (!TextUtils.isEmpty(logoPath)) {
            File file = new File(logoPath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            multipartBodyBuilder.addFormDataPart("pic_one", file.getName(), requestBody);
            Log.e("aaa", "filelogoPath" + file);
        }
        if (!TextUtils.isEmpty(logoPath1)) {
            File file = new File(logoPath1);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            multipartBodyBuilder.addFormDataPart("pic_two", file.getName(), requestBody);
            Log.e("aaa", "filelogoPath1" + file);
        }
        if (!TextUtils.isEmpty(logoPath2)) {
            File file = new File(logoPath2);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            multipartBodyBuilder.addFormDataPart("pic_three", file.getName(), requestBody);
            Log.e("aaa", "filelogoPath2" + file);
        }
        RequestBody body = multipartBodyBuilder.build();
        Request request = new Request.Builder()
                .url(BaseServerConfig.COMPLAINREQUEST + "&version=" + SpUtil.get("version", ""))
                .post(body)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, which is why results are passed
        // to mHandler instead of touching views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("=====>>>" + e.getMessage());
                DialogZdy.progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A null body, a reply that is not JSON, or a missing code or message key
                    // lands in the catch, which closes the dialog and leaves the activity open.
                    String responseBody = Objects.requireNonNull(response.body()).string();
                    Log.e("aaa", "shangchu jiehuo" + responseBody);
                    System.out.println("=====>>>" + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // The code is compared as a string. A reply of
                    // {"code":"10000","message":"..."} becomes what 5, and any other code becomes
                    // what 4; each message carries the server's message text.
                    if ("10000".equals(jsonObject.getString("code"))) {
                        Message message = new Message();
                        message.obj = jsonObject.getString("message");
                        message.what = 5;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = jsonObject.getString("message");
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    DialogZdy.progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker, camera or crop gives RESULT_CANCELED, which skips all steps and
        // leaves the slot unchanged.
        if (resultCode != RESULT_CANCELED) {
            // Request 1 returns the chosen image's Uri in data, which is passed to the crop.
            // Request 2 starts the crop without a Uri from data. Both crops come back as request
            // 3.
            switch (requestCode) {
                case 1:
                    ImageUriUtil.MiuistartPhotoZoom(ComplainActivity.this, data.getData(), intent -> startActivityForResult(intent, 3));
                    break;
                case 2:
                    ImageUriUtil.MiuistartPhotoZoom(ComplainActivity.this, intent -> startActivityForResult(intent, 3));
                    break;
                case 3:
                    // Only the crop result stores a picture, so a slot keeps its old path until a
                    // crop completes.
                    setPicToViewer();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each slot saves to its own file name so the three photos do not overwrite one another. The
     * callback then shows the bitmap and keeps the path that submit will upload.
     */
    private void setPicToViewer() {
        switch (cll) {
            case "1":
                ImageUriUtil.setPicToViewer(this, "QSone.jpg", (bitmap, bitmapFile) -> {
                    image1.setImageBitmap(bitmap);
                    logoPath = bitmapFile;
                });
                break;
            case "2":
                ImageUriUtil.setPicToViewer(this, "QStwo.jpg", (bitmap, bitmapFile) -> {
                    image2.setImageBitmap(bitmap);
                    logoPath1 = bitmapFile;
                });
                break;
            case "3":
                ImageUriUtil.setPicToViewer(this, "QStherr.jpg", (bitmap, bitmapFile) -> {
                    image3.setImageBitmap(bitmap);
                    logoPath2 = bitmapFile;
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When returning from the crop, onResume runs after onActivityResult, so a path set there
        // reveals the next slot; slots are only shown here and never hidden again.
        if (logoPath != null) {
            image2.setVisibility(View.VISIBLE);
        }
        if (logoPath1 != null) {
            image3.setVisibility(View.VISIBLE);

        }
    }
}
