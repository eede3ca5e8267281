/*
 * Collects up to two cropped photos plus a phone number, name and address for an order, and
 * uploads them in one multipart POST. Tapping an image slot sets cll to "1" or "2" and offers the
 * gallery (request 1) or the camera (request 2). Both sources go to the system crop action, which
 * writes to the shared imageUri file and comes back as request 3. setPicToViewer then decodes that
 * image, saves it as QSone.jpg or QStwo.jpg through FileUtilPl, and records the saved path in
 * logoPath1 or logoPath2. submit puts the text fields in the URL and attaches each saved file that
 * still exists. Its OkHttp callbacks report back only through mHandler messages.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.DeleteSD;
import prideria.cllpl.com.myapplication.util.FileUtilPl;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.ToastUtil;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import zhangphil.iosdialog.widget.ActionSheetDialog;

public class ShangChuanPaiZhaoActivity extends Activity implements View.OnClickListener {

    private EditText et_name,et_number,ev_address;
    private ImageView img1,img2,fanhui,del_img1,del_img2;
    private RelativeLayout btn_ok,rl_img1,rl_img2;
    private String name;
    private String number;
    private String address;
    /**
     * Shown while uploading. onDestroy sets it to null, which is why the handler checks for null
     * before dismissing it.
     */
    private ProgressDialog progressDialog;
    private String orderId;
    /**
     * The camera output target. It is set just before the capture Intent is launched and read
     * again when request 2 returns.
     */
    private Uri photoUri = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. OkHttp
     * callbacks on background threads use it to reach the views.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 3 means a connection or parse failure. The message is shown, the dialog is
                // dismissed and the button is re-enabled so the user can retry.
                case 3: {
                    Toast.makeText(ShangChuanPaiZhaoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {//onDestroy 已置空
                        progressDialog.dismiss();
                    }
                    btn_ok.setClickable(true);
                }
                break;
                // what 4 carries the server's rejection message and recovers the same way as case
                // 3.
                case 4: {
                    Toast.makeText(ShangChuanPaiZhaoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {//onDestroy 已置空
                        progressDialog.dismiss();
                    }
                    btn_ok.setClickable(true);
                }
                break;

                // On success the bazhou/picture folder is also passed to DeleteSD, and the screen
                // closes.
                case 5: {
                    Toast.makeText(ShangChuanPaiZhaoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {//onDestroy 已置空
                        progressDialog.dismiss();
                    }
                    btn_ok.setClickable(true);
                    DeleteSD.deleteSDFile(new File(getExternalFilesDir(""),"bazhou/picture"));
                    finish();
                }
                break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shangchuan);

        orderId = getIntent().getStringExtra("orderId");
        // Both crop paths write into this one file. setPicToViewer copies each result out to a
        // per-slot file before the next crop writes here again.
        File cropFile = new File(getExternalFilesDir(""), IMAGE_FILE_LOCATION);
        cropFile.getParentFile().mkdirs();
        imageUri = FileProvider.getUriForFile(this, "prideria.cllpl.com.myapplication.fileprovider", cropFile);

        initView();

    }

    private void initView() {


        et_name = findViewById(R.id.et_name);
        et_number = findViewById(R.id.et_number);
        ev_address = findViewById(R.id.ev_address);



        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        fanhui = findViewById(R.id.fanhui);
        btn_ok = findViewById(R.id.btn_ok);

        del_img1 = findViewById(R.id.del_img1);
        del_img2 = findViewById(R.id.del_img2);
        rl_img1 = findViewById(R.id.rl_img1);
        rl_img2 = findViewById(R.id.rl_img2);

        del_img1.setOnClickListener(this);
        del_img2.setOnClickListener(this);
        img2.setOnClickListener(this);
        img1.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        fanhui.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img1:
                // cll records which slot the next crop result fills; setPicToViewer reads it.
                cll = "1";
                getMethod();
                break;

            case R.id.img2:
                cll = "2";
                getMethod();
                break;
            case R.id.del_img1:
                // After the file is deleted, submit's exists() check leaves this slot out of the
                // upload, even though logoPath1 still holds its path.
                DeleteSD.deleteSDFile(new File(logoPath1));
                img1.setImageResource(R.mipmap.jia);
                del_img1.setVisibility(View.GONE);

                break;
            case R.id.del_img2:
                DeleteSD.deleteSDFile(new File(logoPath2));
                img2.setImageResource(R.mipmap.jia);
                del_img2.setVisibility(View.GONE);
                break;
            case R.id.btn_ok:

                // Only the number is validated: it must be non-empty and exactly 11 characters
                // after trimming, so "1380000" (7 characters) is rejected. Name and address may be
                // empty.
                number=et_number.getText().toString().trim();
                name=et_name.getText().toString().trim();
                address=ev_address.getText().toString().trim();

                if(number.isEmpty()){
                    ToastUtil.showShort("请输入电话号码");
                    return;
                }
                if(number.length()!=11){
                    ToastUtil.showShort("请输入正确的电话号码");
                    return;
                }
                submit();

                break;

            case R.id.fanhui:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null here makes later handler messages skip the dismiss.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    private void submit() {
        if (!ActivityUtil.isNetworkAvailable(ShangChuanPaiZhaoActivity.this)) {

            Toast.makeText(ShangChuanPaiZhaoActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }


        // Number, name and address go through Uri.encode; city, version, rider id and mobile are
        // appended as they are stored.
        String mUrl = ActivityUtil.getServiceUrl()+BaseServerConfig.PZSC+ "&city="+ActivityUtil.getCity()+"&version="+SpUtil.get("version", "")+"&orderId="+orderId+"&rider_id="+SpUtil.get("id", "")+"&number="+Uri.encode(number)+"&name="+Uri.encode(name)+"&address="+Uri.encode(address)+"&mobile="+SpUtil.get("mobile", "");
        Log.e("aaa", "-------" + mUrl);
        progressDialog = new ProgressDialog(ShangChuanPaiZhaoActivity.this);
        progressDialog.setTitle("温馨提示");
        progressDialog.setMessage("正在上传图片...");
        // The non-cancelable dialog and the disabled button block repeat submits until a handler
        // message re-enables the button.
        progressDialog.setCancelable(false);
        progressDialog.show();
        btn_ok.setClickable(false);
        OkHttpClient okHttpClient = new OkHttpClient();

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The version is sent twice, once in the URL and once as a form part.
        multipartBodyBuilder.addFormDataPart("version", SpUtil.get("version", ""));
        File file1 = new File(logoPath1);

        File file2 = new File(logoPath2);
        // Zero, one or two pictures can be attached. Slot 1 becomes pic0 and slot 2 becomes pic1,
        // each typed image/jpg.
        if(file1.exists()){
            multipartBodyBuilder.addFormDataPart("pic0", file1.getName(), RequestBody.create(MediaType.parse("image/jpg"), file1));
        }
        if(file2.exists()){
            multipartBodyBuilder.addFormDataPart("pic1", file2.getName(), RequestBody.create(MediaType.parse("image/jpg"), file2));
        }
        MultipartBody multipartBody = multipartBodyBuilder.build();

        Request request = new Request.Builder().url(mUrl).post(multipartBody)
                .build();

        // Both callbacks run on an OkHttp worker thread, so they touch no views and only post
        // messages.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Message message = new Message();
                message.what = 3;
                message.obj = "连接失败";
                mHandler.sendMessage(message);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    String result = null;
                 try {
                    result = response.body().string();

                    System.out.println("=====>>>"+result);
                    JSONObject jsonObject = new JSONObject(result);
                     // Code "10000" maps to what 5 and any other code to what 4, each carrying the
                     // server's message.
                     if ("10000".equals(jsonObject.getString("code"))) {

                         Message message = new Message();
                         message.obj =jsonObject.getString("message");
                         message.what = 5;
                         mHandler.sendMessage(message);

                     } else {
                         Message message = new Message();
                         message.what = 4;
                         message.obj = jsonObject.getString("message");
                         mHandler.sendMessage(message);


                     }

            } catch (JSONException e) {
                     Message message = new Message();
                     message.what = 3;
                     message.obj = "连接失败";
                     mHandler.sendMessage(message);

                 }


            }
        });
    }

    /**
     * cll stays null until an image slot is tapped.
     */
    private String cll;

    private void getMethod() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(ShangChuanPaiZhaoActivity.this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        (int which) -> {
                    // Request 1 is a gallery pick, and its result URI comes back in the returned
                    // Intent's data.
                    Intent i = new Intent(Intent.ACTION_PICK, null);
                    i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(i, 1);
                }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        (int which) -> {
                    try {
                        // PZtp.jpg is created in the same Bz/Pzcj folder that holds the crop file.
                        String dirPath = getExternalFilesDir("").getAbsolutePath() + File.separator + "/Bz/Pzcj/";    //创建文件
                        File dir = new File(dirPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The old PZtp.jpg is removed and an empty file created, so the camera
                        // always writes into a fresh file.
                        File newFile = new File(dir, "PZtp.jpg");    //删除旧文件后新建一个
                        try {
                            if (newFile.exists())
                                newFile.delete();
                            newFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoUri = FileProvider.getUriForFile(ShangChuanPaiZhaoActivity.this, "prideria.cllpl.com.myapplication.fileprovider", newFile);
                        } else {
                            photoUri = Uri.fromFile(new File(dirPath , "PZtp.jpg"));
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                    }

                });
        actionSheetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop returns here, leaving the current picture in place.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {

            // Request 3 is the crop result, which has already been written to imageUri.
            case 3:
                if (imageUri != null) {
                    setPicToViewer(imageUri);
                }
                break;
            case 2:
                startPhotoZoomAll(photoUri);
                break;

            case 1:
                // The gallery result's own URI goes to the crop step, which adds aspect-ratio
                // extras that the camera path's crop does not set.
                startPhotoZoom(data.getData());
                break;
        }
    }

    private Uri imageUri;

    /**
     * 裁剪拍照得到的图片
     *
     * @param uri
     */
    private void startPhotoZoomAll(Uri uri) {

        // No aspectX or aspectY is set here, so the camera photo can be cropped to any shape. The
        // result is still requested at 750 by 750 and written to imageUri instead of being
        // returned as data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("outputX", 750);
        intent.putExtra("outputY", 750);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);

        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
        intent.setClipData(ClipData.newRawUri("", imageUri));//输出文件放进 ClipData，裁剪程序才获得写权限


        intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 3);
    }

    private static final String IMAGE_FILE_LOCATION = "Bz/Pzcj/CJdtQS.jpg";//temp file, under getExternalFilesDir("")
    /**
     * Path of the most recently saved slot image.
     */
    private String urlpath;

    /***
     * 保存剪裁之后的图片数据
     *
     * @param lastUri
     */
    private void setPicToViewer(Uri lastUri) {

        if (lastUri != null) {
            Bitmap photo = decodeUriAsBitmap(lastUri);// 拿到剪裁之后的bitmap
            // Filling slot 1 also reveals rl_img2, so a second photo can only be added after the
            // first one.
            if (cll.equals("1")) {

                urlpath = FileUtilPl
                        .saveFile(ShangChuanPaiZhaoActivity.this, "QSone.jpg", photo, 100);
                img1.setImageBitmap(photo);
                del_img1.setVisibility(View.VISIBLE);
                rl_img2.setVisibility(View.VISIBLE);
                logoPath1=urlpath;

            } else if (cll.equals("2")) {
                urlpath = FileUtilPl
                        .saveFile(ShangChuanPaiZhaoActivity.this, "QStwo.jpg", photo, 100);
                img2.setImageBitmap(photo);
                del_img2.setVisibility(View.VISIBLE);
                logoPath2=urlpath;
            }
        }
    }

    /**
     * Returns null when the URI cannot be opened.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Both paths stay empty until a crop is saved. A path of "" points to no existing file, so
     * submit attaches nothing for that slot.
     */
    private String logoPath1="";
    private String logoPath2="";

    //调用剪裁系统控件
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        //huawei extra.
        if(android.os.Build.MANUFACTURER.contains("HUAWEI")){
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        }else{
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 5);
            intent.putExtra("aspectY", 5);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 750);
        intent.putExtra("outputY", 750);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);


        intent.putExtra("return-data", false);

        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
        intent.setClipData(ClipData.newRawUri("", imageUri));//输出文件放进 ClipData，裁剪程序才获得写权限


        intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true); // no face detection

        // This shares request 3 with the camera crop, so both sources finish in setPicToViewer.
        startActivityForResult(intent, 3);
    }
}
