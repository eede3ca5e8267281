/*
 * Obtains one location fix from the AMap SDK and hands it to a callback. getAddress destroys any
 * earlier client, then builds a new one set for high accuracy, address lookup, Wi-Fi scanning,
 * mock locations, a 2000 ms interval, an 8000 ms timeout and no cache. On success the listener
 * stores latitude and longitude under "xx" and "yy", and the district under "mdistrict" when
 * present. It puts both coordinates into a fresh map, passes that map to Result.onSuccess and
 * stops location. On error it logs the code and stops.
 */
package prideria.cllpl.com.myapplication.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import java.util.HashMap;

public class MapUtilyi {
    /**
     * Receives a map with keys mCurrentLantitude and mCurrentLongitude, both holding Double
     * values.
     */
    public static interface Result{
        void onSuccess(HashMap<String,Object> jwd);
    }
    private static HashMap<String,Object> locationData ;
    public static AMapLocationClient mLocationClient;
    public static AMapLocationClientOption mLocationOption;

    private static double mCurrentLantitude;
    private static double mCurrentLongitude;
    public static void getAddress(Context activity,Result result){
        locationData = new HashMap<>();
        // 上一次的定位客户端先销毁再新建
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        try {
            mLocationClient = new AMapLocationClient(activity);
        } catch (Exception e) {
            e.printStackTrace();
            // Constructor failure is rethrown unchecked, so the caller's thread fails instead of
            // receiving a callback.
            throw new RuntimeException(e);
        }
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息，持续定位
        mLocationOption.setNeedAddress(true);
        // Continuous mode with a 2000 ms interval, but both listener branches call stopLocation,
        // so each getAddress call delivers at most one result.
        mLocationOption.setOnceLocation(false);
        //允许扫描wifi
        mLocationOption.setWifiScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(true);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);

        //设置请求超时时间,单位毫秒
        mLocationOption.setHttpTimeOut(8000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);

        mLocationClient.startLocation();

        mLocationClient.setLocationListener(amapLocation -> {

            // Only a successful fix updates stored values and reaches the callback; on an error
            // the caller's Result is never invoked.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                //解析定位结果
                String LocationDetail = amapLocation.getLocationType() + "|";
                LocationDetail += amapLocation.getAccuracy() + "米|";
                LocationDetail += amapLocation.getAddress() + "|";
                LocationDetail += amapLocation.getCountry() + "|";
                LocationDetail += amapLocation.getProvince() + "|";// 省信息
                LocationDetail += amapLocation.getCity() + "|";
                LocationDetail += amapLocation.getDistrict() + "|";//城区信息
                LocationDetail += amapLocation.getStreet() + "|";// 街道信息
                LocationDetail += amapLocation.getStreetNum() + "|";// 街道门牌号信息
                LocationDetail += amapLocation.getCityCode() + "|";// 城市编码
                LocationDetail += amapLocation.getAdCode()+ "|";// 地区编码
                LocationDetail += amapLocation.getAoiName() + "|";//获取当前定位点的AOI信息
                LocationDetail += amapLocation.getBuildingId() + "|";//获取当前室内定位的建筑物Id
                LocationDetail += amapLocation.getFloor() + "|";//获取当前室内定位的楼层

                mCurrentLantitude = amapLocation.getLatitude();
                mCurrentLongitude = amapLocation.getLongitude();
                SpUtil.put("xx", String.valueOf(mCurrentLantitude)) ;
                SpUtil.put("yy",String.valueOf(mCurrentLongitude)) ;
                locationData.put("mCurrentLantitude",mCurrentLantitude);
                locationData.put("mCurrentLongitude",mCurrentLongitude);

                // A null or empty district leaves the earlier stored "mdistrict" unchanged.
                if (amapLocation.getDistrict() !=null && !amapLocation.getDistrict().equals("") ){
                    SpUtil.put("mdistrict", amapLocation.getDistrict());

                }
                System.out.println("高德->经度："+SpUtil.get("xx", ""));
                System.out.println("高德->纬度："+SpUtil.get("yy", ""));

                // Passes the map created at the start of this call; a later getAddress call
                // assigns a new map rather than clearing this one.
                result.onSuccess(locationData);
                mLocationClient.stopLocation();
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                mLocationClient.stopLocation();
            }
        });
    }

}
