/*
 * Splash screen that decides where to go one second after it becomes visible. On first start it
 * shows a privacy dialog and stays open until the user answers. Otherwise it opens LoginActivity
 * when no mobile is stored or audit is "0", opens MianHomePage for any other audit value, and then
 * finishes.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import prideria.cllpl.com.myapplication.PermissionDialog;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.util.SpUtil;

public class StartActivity extends Activity {
    // 延时跳转：离开本页时取消，回到本页时重新计时；开始执行后置空，不再重复
    private Runnable next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        next = ()->{
            next = null;
            // The flag defaults to true, so a fresh install always takes the dialog path.
            if(SpUtil.get("is_first_start",true)){
                showprivacyDialog();

            }else {


                SpUtil.put("is_first_start", false);
                if ("".equals(SpUtil.get("mobile", ""))) {
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));

                } else {
                    // Only audit "0" sends a logged-in user back to login; "1" and every other
                    // value open MianHomePage.
                    if (SpUtil.get("audit", "").equals("0")) {
                        startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    } else if (SpUtil.get("audit", "").equals("1")) {
                        startActivity(new Intent(StartActivity.this, MianHomePage.class));
                    } else {
                        startActivity(new Intent(StartActivity.this, MianHomePage.class));
                    }


                }
                finish();

            }
        };


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (next != null) {
            RiderApplication.getMainHandler().postDelayed(next, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RiderApplication.getMainHandler().removeCallbacks(next);
    }

    protected void showprivacyDialog(){
        // Agreeing stores is_first_start false and isFuWuYinSi "1", calls RiderApplication.onSdk()
        // and opens login. Refusing opens a second dialog, where "去同意" shows this dialog again and
        // "退出应用" finishes the activity.
        PermissionDialog permissionDialog = new PermissionDialog(this,R.style.MyPermissionDialog, "file:///android_asset/permission.html","同意","不同意",() -> {
            SpUtil.put("is_first_start", false);
            SpUtil.put("isFuWuYinSi", "1");
            RiderApplication.onSdk();
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
            finish();
            return null;
        },() ->{
            PermissionDialog rejectDialog = new PermissionDialog(this,R.style.MyPermissionDialog,"file:///android_asset/permission_reject.html","去同意","退出应用",() -> {
                showprivacyDialog();
                return null;
            },() -> {
                finish();
                return null;
            });
            rejectDialog.show();
            return null;
        });
        permissionDialog.show();
    }
}
