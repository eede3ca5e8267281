/*
 * Checks whether the GPS provider is on and fine-location permission is granted, then prompts or
 * starts a location fix. If GPS is off, it shows a toast and opens the system location settings.
 * If permission is missing, it shows a dialog leading to this app's details screen. Both prompts
 * are spaced at least two days apart using flags and timestamps kept through SpUtil. When both
 * checks pass, getMyJwd asks MapUtilyi for a fix on a background thread and stores the coordinates
 * under "xx" and "yy". Results of the last check are left in the static fields, and every
 * exception is caught and printed.
 */
package prideria.cllpl.com.myapplication.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.common.base.util.DateUtils;

import java.util.Date;
import java.util.HashMap;

import prideria.cllpl.com.myapplication.activity.LoginActivity;

/**
 * GPS定位服务
 */
public class LocatActivityUtil {


    public static LocationManager lm;

    public static LoginActivity loginActivity;

    /**
     * Result of the last GPS-provider check; false sends LocatActivity into the settings-prompt
     * branch.
     */
    public static boolean ok;
    /**
     * Read from Settings.Secure.LOCATION_MODE only on API 19 and above; on older releases it keeps
     * its earlier value, 0 until first set.
     */
    public static int locationMode;

    public static void LocatActivity(Context context) {
        try {
            lm = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
            ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (Build.VERSION.SDK_INT >= 19) {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            }
            if (ok) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The flag starts at "2", meaning not yet prompted. On that first pass the
                    // dialog shows only if no "reminds" time is stored, then the flag becomes "1"
                    // and the current time is saved. Later calls take the else branch and use the
                    // two-day check instead.
                    String ifDl = SpUtil.get("定位权限判断", "2");
                    if (ifDl.equals("2")) {
                        if ("".equals(SpUtil.get("reminds", ""))) {
                            new AlertDialog.Builder(context).setTitle("提示信息").setMessage("请开启定位权限").setCancelable(false)
                                    .setNegativeButton("取消", (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton("确定", (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + context.getPackageName());
                                        intent.setData(uri);
                                        context.startActivity(intent);

                                    }).show();
                        }
                        // 已提示过：之后两天后再提示
                        SpUtil.put("定位权限判断","1");
                        //当前时间戳
                        String reminds =  String.valueOf(DateUtils.getNowDate().getTime());
                        SpUtil.put("reminds",reminds);
                    }else {
                        //如果超过两天则再次提示
                        Date nowDate = DateUtils.getNowDate();
                        Log.e("eee", "现在riminds是++++++++++" + nowDate.getTime());
                        Log.e("eee", "曾经riminds是++++++++++" + SpUtil.get("reminds", ""));

                        // The window is 24*60*60*1000*2 = 172,800,000 ms. Example: stored
                        // 1,000,000,000, now 1,172,800,001 gives a difference of 172,800,001,
                        // which is over the limit, so the dialog shows again.
                        if ((nowDate.getTime() - Long.parseLong(SpUtil.get("reminds", ""))) > (24L * 60L * 60L * 1000L * 2L)) {
                            new AlertDialog.Builder(context).setTitle("提示信息").setMessage("请开启定位权限").setCancelable(false)
                                    .setNegativeButton("取消", (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton("确定", (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + context.getPackageName());
                                        intent.setData(uri);
                                        context.startActivity(intent);

                                    }).show();
                            // Saving the new time restarts the two-day wait from this prompt.
                            SpUtil.put("reminds",String.valueOf(nowDate.getTime()));
                        }
                    }
                } else {
                    // GPS is on and permission is granted, so a fix is requested in the
                    // background.
                    getMyJwd(context);
                }
            } else {
                //如果gps定位没打开，会提示并前往定位服务界面,
                String ifDl = SpUtil.get("GPS开启判断", "2");
                // This branch runs only while the flag is "2", and the flag is set to "1" after
                // it. So once the first call with GPS off has passed, later calls with GPS off do
                // nothing. If no "remind" time is stored, settings open at once; otherwise they
                // open only after the two-day window.
                if (ifDl.equals("2")) {
                    Toast.makeText(context, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
                    if ("".equals(SpUtil.get("remind", ""))) {
                        Intent intent = new Intent();

                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                        context.startActivity(intent);

                        String remind = String.valueOf(DateUtils.getNowDate().getTime());

                        SpUtil.put("remind", remind);
                    } else {
                        Date nowDate = DateUtils.getNowDate();
                        Log.e("eee", "现在time是++++++++++" + nowDate);
                        Log.e("eee", "曾经time是++++++++++" + SpUtil.get("remind", ""));

                        // Same 172,800,000 ms window as the permission dialog, but measured from
                        // the separate "remind" key.
                        if ((nowDate.getTime() - Long.parseLong(SpUtil.get("remind", ""))) > (24L * 60L * 60L * 1000L * 2L)) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                            context.startActivity(intent);
                            SpUtil.put("remind", String.valueOf(nowDate.getTime()));
                        }
                    }
                }
            /*
           标记已提示过，之后不再提示
             */
                SpUtil.put("GPS开启判断", "1");
            }
        } catch (Exception e) {
            // Any failure, such as a missing LOCATION_MODE setting or a stored time that is not a
            // number, ends the call here with only a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Runs MapUtilyi.getAddress on a new thread. The callback reads both coordinates from the
     * returned map and stores them as strings under "xx" and "yy". Single-element arrays let the
     * lambda assign values while the captured variables stay effectively final. MapUtilyi has
     * already written the same keys before calling back, so this repeats those values.
     */
    private static void getMyJwd(Context context) {
        HashMap[] mapHashMap = new HashMap[]{new HashMap()};
        final String[] LjwdX = new String[1];
        final String[] LjwdY = new String[1];
        new Thread(() -> MapUtilyi.getAddress(context, jwddata -> {
            mapHashMap[0] = jwddata;
            LjwdX[0] = String.valueOf(mapHashMap[0].get("mCurrentLantitude"));
            LjwdY[0] = String.valueOf(mapHashMap[0].get("mCurrentLongitude"));
            SpUtil.put("xx", LjwdX[0]);
            SpUtil.put("yy", LjwdY[0]);
            System.out.println("dlxx:" + LjwdX[0] + "  yy" + LjwdY[0]);

        })).start();
    }
}
