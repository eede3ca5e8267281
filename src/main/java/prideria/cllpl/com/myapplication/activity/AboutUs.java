/*
 * Shows four rows. Three of them store a code under the "treaty" key and open RiderXY: 0 for the
 * user manual, 20 for the privacy agreement and 30 for about us. The fourth opens the phone dialer
 * with a customer-service number read from SpUtil, or shows a toast when none is stored.
 */
package prideria.cllpl.com.myapplication.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.common.base.util.ToastUtil;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.SpUtil;

public class AboutUs extends AppCompatActivity implements View.OnClickListener {
    public static final String[] WRITE_EXTERNAL_STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private RelativeLayout yonghushouce, yinsixieyi,kefudianhua,guanyuwomen;
    public static final String[] PERMISSION = {Manifest.permission.CALL_PHONE};

    /**
     * Must run after setContentView; before that, findViewById has no layout to search and returns
     * null.
     */
    private void instantiation() {
        yonghushouce = findViewById(R.id.yonghushouce);
        yinsixieyi = findViewById(R.id.yinsixieyi);
        kefudianhua = findViewById(R.id.kefudianhua);
        guanyuwomen = findViewById(R.id.guanyuwomen);
        //点击用户手册
        yonghushouce.setOnClickListener(this);
        //点击隐私协议
        yinsixieyi.setOnClickListener(this);
        //点击客服电话
        kefudianhua.setOnClickListener(this);
        //点击关于我们
        guanyuwomen.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        instantiation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击用户手册
            case R.id.yonghushouce:
                // The code is written before the activity starts, so it is already stored when
                // RiderXY opens.
                SpUtil.put("treaty","0");
                startActivity(new Intent(AboutUs.this, RiderXY.class));
                break;
            case R.id.yinsixieyi:
                SpUtil.put("treaty","20");
                startActivity(new Intent(AboutUs.this, RiderXY.class));
                break;
            case R.id.guanyuwomen:
                SpUtil.put("treaty","30");
                startActivity(new Intent(AboutUs.this, RiderXY.class));
                break;
            //点击客服
            case R.id.kefudianhua:
                // With "" as the default, a missing key counts as no number and only the toast is
                // shown.
                if(SpUtil.get("13000000000","").equals("")||SpUtil.get("13000000000","")==null){
                    ToastUtil.showShortToast(AboutUs.this,"暂无客服电话");
                }else{
                    Intent intent_kefudianhua = new Intent();
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call, so no call permission is needed for it.
                    intent_kefudianhua.setAction(Intent.ACTION_DIAL);
                    intent_kefudianhua.setData(Uri.parse("tel:" +SpUtil.get("13000000000","")));
                    startActivity(intent_kefudianhua);      //打电话
                }

                break;
        }
    }
}
