/*
 * Shows one order fetched by the orderId extra and drives the rider's next step on it. onCreate
 * reads the orderId, pdzt and pdjd extras and the stored xx and yy, binds the views, then
 * isNetworkAvailable sets currentTimestamp, opens a loading dialog and calls requestData(xx, yy);
 * onResume sends that request again. The reply is parsed into bean and drawn on the main thread by
 * mHandler, which also copies the four coordinate pairs that the route and map clicks read later.
 * The relativewcqh button dispatches on pdjd to accept (requestDatajd), report arrival
 * (requestDataDaoDian), finish pickup (a screen started for result 1314) or finish the order
 * (requestData(orderId), answered through handler). acceptingOrder, arrivalReportEnabled and
 * finishPickupEnabled are cleared when their action starts and set back by its reply or result.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.common.base.util.BitmapHelp;
import com.common.base.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventPSZ;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventXRW;
import prideria.cllpl.com.myapplication.MessageEvent.MessageEventfh;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.DaoDianBean;
import prideria.cllpl.com.myapplication.javabean.OrderDetailsBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.AmapOpenUtil;
import prideria.cllpl.com.myapplication.util.AnimDrawableAlertDialog;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.MapUtilyi;
import prideria.cllpl.com.myapplication.util.NetConnectUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.util.Valueutil;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in instantiation, so onClick must have a
 * case for each of them; it switches on the view id.
 */
public class OrderDetails extends Activity implements View.OnClickListener {

    private ImageView imagezwwl, yudd, zhipai, zhuandan, fanhui, imagpao, imagviewsx, imagjz;
    private TextView textsd, textxtp, textxdtime, textxphone, textxqddh, shuangchuan, khtime, texttime, textbzf, songdatime, time, danhao, sjtitle, sjaddress, khtitle, khaddress, title_dh, textbeizhu, textpsf, textsfk, textls, textqh, textjd, textpd, textzd, textzt, textyh, chucan,textcsts;
    private LinearLayout  linear_xw, linear_xy, linear_khdh, linear_sjdh, linear_textlxs, linear_textlxs1, linear_textlx, linear_textlx1, linear_yw, linear_yy, linear_jw, linear_jy, linear_sw, linear_sy;
    private RelativeLayout rl_shangchuan, reladb, relativewcqh, rl_shangchuan_no,relative_csts,rl_shangchuan_all, relativxs;
    private LinearLayout item_order_add_all_layout;
    /**
     * Coordinate strings: customerLat/Lng come from bean.xx/yy, shopLat/Lng from bean.m_xx/m_yy,
     * pickupLat/Lng from bean.shop_xx/shop_yy, and mobile_xx/yy from the bean fields of that name.
     * xx and yy are the values read from SpUtil and sent with the detail request; currentLat/Lng
     * come from getMyJwd. Each stays null until the first reply or location callback sets it.
     */
    private String orderId, pdzt, pdjd, xx, yy, currentLat, currentLng, customerLat, customerLng, shopLat, shopLng, mobile_xx, mobile_yy,pickupLat, pickupLng;
    /**
     * Gate for the accept action in onClick; requestDatajd decides when it flips.
     */
    private boolean acceptingOrder = true;
    /**
     * Gate for the arrival report. requestDataDaoDian clears it, and only a refused, unparsable or
     * failed reply sets it back, so after a successful report it stays false.
     */
    private boolean arrivalReportEnabled = true;
    private boolean finishPickupEnabled = true;
    /**
     * Checked before the finish-order request in onClick; that request's replies and result code
     * 1315 set it to true.
     */
    private boolean finishOrderEnabled = true;
    /**
     * Seconds since the epoch as a 10-digit string, set by datalayout and sent as the time
     * parameter of the detail request; null until isNetworkAvailable has run with a connected
     * network.
     */
    private String currentTimestamp;
    private AnimDrawableAlertDialog progressDrawableAlertDialog;
    /**
     * Latest parsed detail reply. mHandler draws it and the click handlers read the phone numbers,
     * title and riderdata from it; null until the first successful reply.
     */
    private OrderDetailsBean bean;
    /**
     * Arrival time from the last reply; an empty string picks the 上报到店 label for pdjd "2".
     */
    private String arriveTime = "";
    private final boolean ready = true;
    /**
     * Built with the no-argument Handler constructor while the activity is being created, so it
     * uses the main looper and handleMessage may touch views. Only what == 1 is handled, sent by
     * requestData(xx, yy) after bean is set. The whole render sits in one try, so a null field or
     * an unparsable number shows the error toast and closes the screen instead of leaving a
     * half-filled page.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            if (msg.what == 1) {
                try {
                    sjtitle.setText(bean.title);
                    sjaddress.setText(bean.address_shop);
                    khtitle.setText(bean.address_name);
                    khaddress.setText(bean.address_member);
                    time.setText("派单时间:"+bean.paidan_time);
                    danhao.setText("#" + bean.order_on + " " + bean.marking + "单");
                    textpsf.setText("￥" + bean.freeprice);
                    textpd.setText(bean.paidan_time);
                    textzd.setText(bean.turn_time);
                    textjd.setText(arriveTime);
                    textqh.setText(bean.quhuo_time);
                    textsd.setText(bean.songda_time);
                    textxqddh.setText(bean.orderId);
                    textxphone.setText(bean.userLogin_Mobile);
                    textbzf.setText("￥" + bean.packing);
                    textxdtime.setText(bean.support_time);
                    // A null out_time hides chucan; any other value, even an empty one, shows it.
                    if (bean.out_time == null) {
                        chucan.setVisibility(View.GONE);
                    } else {
                        chucan.setVisibility(View.VISIBLE);
                    }
                    // delay "1" shows the overtime banner; textcsts gets the ysd_time text below
                    // in either case.
                    if(bean.delay.equals("1")){
                        relative_csts.setVisibility(View.VISIBLE);
                    }else{
                        relative_csts.setVisibility(View.GONE);
                    }
                    textcsts.setText("要求时间:"+bean.ysd_time+",已超时");

                    // rider_state shows exactly one of three badges: "1" zhipai, "3" yudd,
                    // anything else zhuandan. songdatime gets songtime in every branch.
                    if(bean.rider_state.equals("1")){
                        zhipai.setVisibility(View.VISIBLE);
                        zhuandan.setVisibility(View.GONE);
                        yudd.setVisibility(View.GONE);
                        songdatime.setText(bean.songtime);
                    }else if(bean.rider_state.equals("3")){
                        zhipai.setVisibility(View.GONE);
                        zhuandan.setVisibility(View.GONE);
                        yudd.setVisibility(View.VISIBLE);
                        songdatime.setText(bean.songtime);
                    }else{
                        zhipai.setVisibility(View.GONE);
                        zhuandan.setVisibility(View.VISIBLE);
                        yudd.setVisibility(View.GONE);
                        songdatime.setText(bean.songtime);
                    }
                    // ific "6" shows imagpao here, and the item loop below hides quantity and
                    // price for every row.
                    if (bean.ific.equals("6")) {
                        imagpao.setVisibility(View.VISIBLE);
                    } else {
                        imagpao.setVisibility(View.GONE);
                    }

                    Log.e("aaa", "------aaa-----" + bean.arriveTime);
                    // Stored so that the pdjd "2" label below and a later tap on relativewcqh see
                    // this reply's value.
                    arriveTime=bean.arriveTime;
                    // Corrects the label set in instantiation, which ran before any reply and so
                    // saw the empty initial arriveTime.
                    if (pdjd.equals("2")) {
                        if (arriveTime.equals("")) {
                            textzt.setText("上报到店");
                        } else {
                            textzt.setText("完成取货");
                        }
                    }

                    // For ific "9", photographed "0" shows the upload entry rl_shangchuan and any
                    // other value shows rl_shangchuan_no. For other ific values the whole
                    // rl_shangchuan_all group is hidden and its children are left alone.
                    if (bean.ific.equals("9")) {
                        if (bean.photographed.equals("0")) {
                            rl_shangchuan.setVisibility(View.VISIBLE);
                            rl_shangchuan_no.setVisibility(View.GONE);
                        } else {
                            rl_shangchuan.setVisibility(View.GONE);
                            rl_shangchuan_no.setVisibility(View.VISIBLE);
                        }
                    } else {

                        rl_shangchuan_all.setVisibility(View.GONE);
                    }
                    // distances in metres, shown as km from 1000 m up
                    int distance = Integer.parseInt(bean.distance_m.trim());
                    // A blank or non-numeric distance throws NumberFormatException, which the
                    // catch below turns into the error toast and finish().
                    int memberDistance = Integer.parseInt(bean.distance_member.trim());
                    if (distance < 1000) {
                        texttime.setText(bean.distance_m.trim() + "m");
                    } else {
                        // Rounds to one decimal of a kilometre. 1234 m gives 12.34, rounded to 12,
                        // then 1.2 km; 1250 m gives 12.5, rounded to 13, then 1.3 km.
                        texttime.setText(Math.round(distance / 100.0) / 10.0 + "km");
                    }
                    if (memberDistance < 1000) {
                        khtime.setText(bean.distance_member.trim() + "m");
                    } else {
                        khtime.setText(Math.round(memberDistance / 100.0) / 10.0 + "km");

                    }
                    // Copied into fields because the route clicks and the map button in onClick
                    // read them after this render. shopLat/Lng take m_xx/m_yy and pickupLat/Lng
                    // take shop_xx/shop_yy.
                    shopLat=bean.m_xx;
                    shopLng=bean.m_yy;
                    pickupLat=bean.shop_xx;
                    pickupLng=bean.shop_yy;
                    customerLat=bean.xx;
                    customerLng= bean.yy;
                    mobile_xx=bean.mobile_xx;
                    mobile_yy= bean.mobile_yy;
                    // An empty or "0.000000" value in either pair means there is no usable
                    // position, so the tint is left as it was. Both pairs are parsed and compared
                    // only when all four values are present.
                    if (customerLat.equals("") || customerLng.equals("") || mobile_xx.equals("") || mobile_yy.equals("")||customerLat.equals("0.000000")||
                             customerLng.equals("0.000000")||mobile_xx.equals("0.000000")||mobile_yy.equals("0.000000")){

                    }else {
                        float a1= Float.parseFloat(customerLat);
                        float a2=Float.parseFloat(customerLng);
                        // The rider-side pair can arrive as the text "null", which
                        // Float.parseFloat rejects, so that case is skipped as well.
                        if (mobile_xx.equals("null")||mobile_yy.equals("null")){
                        }else {
                            float b1= Float.parseFloat(mobile_xx);
                            float b2=Float.parseFloat(mobile_yy);
                            // AMapUtils.calculateLineDistance gives the straight-line distance in
                            // metres. Above 700 m both customer route rows turn #ffd9d8, otherwise
                            // #ffffff; for example, 800 m tints them and 500 m clears them.
                            float lineDistance = AMapUtils.calculateLineDistance(
                                    new LatLng(a1,a2),
                                    new LatLng(b1,b2));
                            System.out.println("用户两点差值:" + lineDistance);
                            if (lineDistance>700){
                                linear_textlxs1.setBackgroundColor(Color.parseColor("#ffd9d8"));
                                linear_textlxs.setBackgroundColor(Color.parseColor("#ffd9d8"));
                            }else {
                                linear_textlxs1.setBackgroundColor(Color.parseColor("#ffffff"));
                                linear_textlxs.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                        }

                    }
                    // Same comparison for the m_xx/m_yy pair against the shop_xx/shop_yy pair,
                    // tinting the two shop route rows.
                    if (shopLat.equals("") || shopLng.equals("") || pickupLat.equals("") || pickupLng.equals("")||shopLat.equals("0.000000")||
                            shopLng.equals("0.000000")||pickupLng.equals("0.000000")||pickupLat.equals("0.000000")){

                    }else {
                        float a1= Float.parseFloat(shopLat);
                        float a2=Float.parseFloat(shopLng);
                        float b1= Float.parseFloat(pickupLat);
                        float b2=Float.parseFloat(pickupLng);
                        float lineDistance = AMapUtils.calculateLineDistance(
                                new LatLng(a1,a2),
                                new LatLng(b1,b2));
                        System.out.println("商家两点差值:" + lineDistance);
                        if (lineDistance>700){
                            linear_textlx1.setBackgroundColor(Color.parseColor("#ffd9d8"));
                            linear_textlx.setBackgroundColor(Color.parseColor("#ffd9d8"));
                        }else {
                            linear_textlx1.setBackgroundColor(Color.parseColor("#ffffff"));
                            linear_textlx.setBackgroundColor(Color.parseColor("#ffffff"));
                        }

                    }

                    // Each coordinate pair toggles a pair of views: the *y view when the values
                    // are usable, the *w view when a value is empty or "0.000000". The same test
                    // guards the matching route click in onClick.
                    if (customerLat.equals("") || customerLat.equals("0.000000")|| customerLng.equals("0.000000")||customerLng.equals("")){
                        linear_yy.setVisibility(View.GONE);
                        linear_yw.setVisibility(View.VISIBLE);
                    }else {
                        linear_yy.setVisibility(View.VISIBLE);
                        linear_yw.setVisibility(View.GONE);
                    }

                    if (mobile_xx.equals("") || mobile_xx.equals("0.000000")|| mobile_yy.equals("0.000000")||mobile_yy.equals("")){
                        linear_xy.setVisibility(View.GONE);
                        linear_xw.setVisibility(View.VISIBLE);
                    }else {
                        linear_xy.setVisibility(View.VISIBLE);
                        linear_xw.setVisibility(View.GONE);
                    }

                    if (shopLat.equals("") || shopLat.equals("0.000000")|| shopLng.equals("0.000000")||shopLng.equals("")){
                        linear_sy.setVisibility(View.GONE);
                        linear_sw.setVisibility(View.VISIBLE);
                    }else {
                        linear_sy.setVisibility(View.VISIBLE);
                        linear_sw.setVisibility(View.GONE);
                    }

                    if (pickupLat.equals("") || pickupLat.equals("0.000000")|| pickupLng.equals("0.000000")||pickupLng.equals("")){
                        linear_jy.setVisibility(View.GONE);
                        linear_jw.setVisibility(View.VISIBLE);
                    }else {
                        linear_jy.setVisibility(View.VISIBLE);
                        linear_jw.setVisibility(View.GONE);
                    }

                    // Null or empty riderdata shows 系统派. The textxtp click reads the same field to
                    // dial.
                    if (bean.riderdata == null || bean.riderdata.equals("")) {
                        textxtp.setText("系统派");
                    } else {
                        textxtp.setText(bean.riderdata);
                    }
                    textyh.setText("￥" + bean.youhui);
                    textsfk.setText("实付款:" + bean.goods_sumPrice);
                    textbeizhu.setText(bean.note);

                    // Every reply rebuilds the item rows, including the one from onResume and each
                    // manual refresh, so the old rows are removed first; without this they would
                    // pile up.
                    item_order_add_all_layout.removeAllViews();
                    for (int i = 0; i < bean.dtelet.size(); i++) {
                        // Inflated with a null parent, so the root layout params of
                        // item_orderdetails are dropped and addView later attaches the row with
                        // the container's default params.
                        RelativeLayout relat = (RelativeLayout) LayoutInflater.from(OrderDetails.this).inflate(R.layout.item_orderdetails, null);
                        ImageView imglogo = relat.findViewById(R.id.imaglogo);
                        TextView title = relat.findViewById(R.id.title);
                        TextView shuliang = relat.findViewById(R.id.shuliang);
                        TextView jiage = relat.findViewById(R.id.jiage);
                        ImageView msimag = relat.findViewById(R.id.msimag);
                        ImageView msimagtc = relat.findViewById(R.id.msimagtc);


                        // Only the first entry of the comma-separated img list is shown, prefixed
                        // with ActivityUtil.getImageServiceUrl().
                        BitmapHelp.displayOnImageView(OrderDetails.this, imglogo, ActivityUtil.getImageServiceUrl() + bean.dtelet.get(i).img.split(",")[0], R.mipmap.log_img, R.mipmap.log_img);

                        title.setText(bean.dtelet.get(i).title);
                        System.out.println("订单详情图片路径:" + ActivityUtil.getImageServiceUrl() + bean.dtelet.get(i).img.split(",")[0]);
                        if (bean.ific.equals("6")) {
                            msimag.setVisibility(View.GONE);
                            msimagtc.setVisibility(View.GONE);
                            shuliang.setVisibility(View.GONE);
                            jiage.setText("--------");
                        } else {
                            Log.e("aaa", "=====  ceshi  =====" + bean.dtelet.get(i).quantity);
                            // A quantity other than exactly "1" is drawn in red; the text is "x"
                            // plus the quantity either way.
                            if (bean.dtelet.get(i).quantity.equals("1")) {
                                shuliang.setTextColor(Color.parseColor("#000000"));
                                shuliang.setText("x" + bean.dtelet.get(i).quantity);
                            } else {
                                shuliang.setTextColor(Color.parseColor("#ff0000"));
                                shuliang.setText("x" + bean.dtelet.get(i).quantity);
                            }
                            // send decides the price cell: "1" replaces the price with 赠品 and
                            // hides both markers, "2" shows msimagtc, "3" shows msimag, and any
                            // other value shows the price with no marker.
                            switch (bean.dtelet.get(i).send) {
                                case "1": //赠品
                                    msimag.setVisibility(View.GONE);
                                    msimagtc.setVisibility(View.GONE);
                                    jiage.setText("赠品");
                                    break;
                                case "2":
                                    jiage.setText("￥" + bean.dtelet.get(i).price);
                                    msimag.setVisibility(View.GONE);
                                    msimagtc.setVisibility(View.VISIBLE);
                                    break;
                                case "3":
                                    jiage.setText("￥" + bean.dtelet.get(i).price);
                                    msimag.setVisibility(View.VISIBLE);
                                    msimagtc.setVisibility(View.GONE);
                                    break;

                                default:
                                    msimag.setVisibility(View.GONE);
                                    msimagtc.setVisibility(View.GONE);
                                    jiage.setText("￥" + bean.dtelet.get(i).price);
                                    break;
                            }
                        }
                        item_order_add_all_layout.addView(relat);
                    }
                    // Swaps the no-network placeholder for the content area once the render has
                    // succeeded.
                    imagezwwl.setVisibility(View.GONE);
                    relativxs.setVisibility(View.VISIBLE);
                    relativxs.setVisibility(View.VISIBLE);
                    if (progressDrawableAlertDialog != null) progressDrawableAlertDialog.dismiss();
                } catch (Exception e) {
                    Log.e("aaa", "=======Exception ==" + e.getMessage());
                    Toast.makeText(OrderDetails.this, "网络或数据异常!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three extras are read before instantiation, which switches on pdzt and pdjd, and
        // before isNetworkAvailable, whose request uses orderId, pdjd, xx and yy. Each extra must
        // be present, since trim is called on it. getMyJwd starts first so a position may be
        // stored before the finish-order request needs it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetailsnew);
        getMyJwd();
        xx = SpUtil.get("xx", "");
        yy = SpUtil.get("yy", "");
        orderId = getIntent().getStringExtra("orderId").trim();
        pdzt = getIntent().getStringExtra("pdzt").trim();
        pdjd = getIntent().getStringExtra("pdjd").trim();
        // Registered before the first request so that a MessageEventfh posted during loading
        // reaches getmessage; onDestroy unregisters.
        EventBus.getDefault().register(this);
        instantiation();
        // The result is ignored; this call starts the first detail load.
        isNetworkAvailable(this);
    }

    /**
     * Binds views and registers click listeners. It reads pdzt and pdjd, so it must run after
     * onCreate has taken them from the intent. Any view handled in onClick must be bound here,
     * because onClick uses the fields directly.
     */
    private void instantiation() {
        fanhui = findViewById(R.id.fanhui);
        title_dh = findViewById(R.id.title_dh);
        time = findViewById(R.id.time);
        danhao = findViewById(R.id.danhao);
        textpsf = findViewById(R.id.textpsf);
        textsfk = findViewById(R.id.textsfk);
        textbeizhu = findViewById(R.id.textbeizhu);
        relativxs = findViewById(R.id.relativxs);
        sjtitle = findViewById(R.id.sjtitle);
        textls = findViewById(R.id.textls);
        sjaddress = findViewById(R.id.sjaddress);
        reladb = findViewById(R.id.reladb);
        textzt = findViewById(R.id.textzt);
        songdatime = findViewById(R.id.songdatime);
        zhipai = findViewById(R.id.zhipai);
        yudd = findViewById(R.id.yudd);
        zhuandan = findViewById(R.id.zhuandan);
        textxtp = findViewById(R.id.textxtp);
        textbzf = findViewById(R.id.textbzf);
        linear_textlx = findViewById(R.id.linear_textlx);
        linear_textlx1 = findViewById(R.id.linear_textlx1);
        linear_xy = findViewById(R.id.linear_xy);
        linear_xw = findViewById(R.id.linear_xw);
        linear_yy = findViewById(R.id.linear_yy);
        linear_yw = findViewById(R.id.linear_yw);
        linear_jy = findViewById(R.id.linear_jy);
        linear_jw = findViewById(R.id.linear_jw);
        linear_sy = findViewById(R.id.linear_sy);
        linear_sw = findViewById(R.id.linear_sw);
        imagjz = findViewById(R.id.imagjz);
        chucan = findViewById(R.id.chucan);
        khaddress = findViewById(R.id.khaddress);
        textpd = findViewById(R.id.textpd);
        textzd = findViewById(R.id.textzd);
        textjd = findViewById(R.id.textjd);
        textqh = findViewById(R.id.textqh);
        textsd = findViewById(R.id.textsd);
        imagpao = findViewById(R.id.imagpao);
        linear_textlxs = findViewById(R.id.linear_textlxs);
        linear_textlxs1 = findViewById(R.id.linear_textlxs1);
        imagezwwl = findViewById(R.id.imagezwwl);
        imagviewsx = findViewById(R.id.imagviewsx);
        textxqddh = findViewById(R.id.textxqddh);
        textxphone = findViewById(R.id.textxphone);
        texttime = findViewById(R.id.texttime);
        textxdtime = findViewById(R.id.textxdtime);
        khtime = findViewById(R.id.khtime);
        linear_sjdh = findViewById(R.id.linear_sjdh);
        linear_khdh = findViewById(R.id.linear_khdh);
        relative_csts = findViewById(R.id.relative_csts);
        textcsts=findViewById(R.id.textcsts);
        shuangchuan = findViewById(R.id.shuangchuan);
        imagviewsx.setVisibility(View.VISIBLE);
        imagviewsx.setOnClickListener(this);
        imagjz.setOnClickListener(this);
        shuangchuan.setOnClickListener(this);

        // pdzt "1" shows textls, labelled 转单 below; other values hide it.
        if (pdzt.equals("1")) {
            textls.setVisibility(View.VISIBLE);
        } else {
            textls.setVisibility(View.GONE);
        }

        // pdjd sets the main button's label: "1" 接单, "2" 上报到店 or 完成取货, "3" 完成派单, and "4" hides the
        // bar reladb. Other values leave the layout's text. The same value picks the action in
        // onClick, which keeps label and action in step.
        switch (pdjd) {
            case "1":
                textzt.setText("接单");
                break;
            case "2":
                // arriveTime still holds its empty initial value here, so this shows 上报到店 until
                // mHandler updates it.
                if (arriveTime.equals("")) {
                    textzt.setText("上报到店");
                } else {
                    textzt.setText("完成取货");
                }
                break;
            case "3":
                textzt.setText("完成派单");
                break;
            case "4":

                reladb.setVisibility(View.GONE);
                break;
        }
        textyh = findViewById(R.id.textyh);
        khtitle = findViewById(R.id.khtitle);
        relativewcqh = findViewById(R.id.relativewcqh);
        rl_shangchuan_all = findViewById(R.id.rl_shangchuan_all);
        rl_shangchuan_no = findViewById(R.id.rl_shangchuan_no);
        rl_shangchuan = findViewById(R.id.rl_shangchuan);
        item_order_add_all_layout = findViewById(R.id.item_order_add_all_layout);
        title_dh.setText("订单详情");
        textls.setText("转单");
        linear_sjdh.setOnClickListener(this);
        linear_khdh.setOnClickListener(this);
        textls.setOnClickListener(this);
        linear_textlx.setOnClickListener(this);
        linear_textlx1.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        linear_textlxs.setOnClickListener(this);
        linear_textlxs1.setOnClickListener(this);
        relativewcqh.setOnClickListener(this);
        textxtp.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that EventBus drops its reference to the finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the thread that posts the event. A message of "1" closes the loading dialog and this
     * screen; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventfh messageEventfh) {
        if (messageEventfh.getMessage().equals("1")) {
            progressDrawableAlertDialog.dismiss();
            finish();
        }
    }

    /**
     * When the active network is connected, records the current time, opens the loading dialog,
     * requests the details and returns true. With no active network, or one that is not connected,
     * it shows the no-network placeholder, hides the content and returns false. A null
     * ConnectivityManager, or a connected network whose state is not CONNECTED, returns false with
     * no visible change. The callers here ignore the result.
     */
    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Calendar cal = Calendar.getInstance();
                    // Formats the current time in GMT+8 to whole seconds; datalayout parses it
                    // back into epoch seconds for currentTimestamp before the request URL is
                    // built.
                    SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
                    // Only this call creates progressDrawableAlertDialog. It stays null when the
                    // network is down at this point, so mHandler and the request error paths
                    // dismiss it only when it exists.
                    s.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    datalayout(s.format(cal.getTime()));
                    try {
                        progressDrawableAlertDialog = new AnimDrawableAlertDialog(this);
                        progressDrawableAlertDialog.show();
                        progressDrawableAlertDialog.text("当前网络不稳定，请转转手机或者\n到空旷网络良好的地方再试！");
                    } catch (Exception e) {
                    }
                    // Sends the xx and yy stored in SpUtil, not the position from getMyJwd.
                    requestData(xx,yy);
                    return true;
                }
            } else {
                imagezwwl.setVisibility(View.VISIBLE);
                relativxs.setVisibility(View.GONE);
                ToastUtil.showShortToast(this, "当前网络不可用!");
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData(xx, yy);

    }
    /**
     * Parses the formatted time back into a Date and keeps the first 10 digits of its millisecond
     * value. For a 13-digit value ending in 000 the cut drops those three zeros, which equals
     * dividing by 1000, since the input carries no milliseconds. A parse failure only prints the
     * trace and leaves currentTimestamp unchanged.
     */
    public void datalayout(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
        try {
            Date date = sdf.parse(s);
            String time = String.valueOf(date.getTime());
            currentTimestamp = time.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1314 comes from wanChengQuHuo. The flag is reset whatever the result, so the button
        // works again after a cancel, and a panduancll extra of "1" also closes this screen.
        if (requestCode == 1314) {
            this.finishPickupEnabled = true;
            if (data != null) {
                if (data.getExtras().getString("panduancll").equals("1")) {
                    finish();
                }
            }
        }
        // 1315 resets finishOrderEnabled the same way and closes on panduancll "1". Here data must
        // be non-null, since getExtras is called on it directly.
        if (requestCode == 1315) {
            this.finishOrderEnabled = true;
            if (data.getExtras().getString("panduancll").equals("1")) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.imagjz:
                // Opens AddressMapActivity for the m_xx/m_yy pair, held in shopLat/shopLng, with
                // the order's title.
                Intent intent = new Intent();
                intent.setClass(OrderDetails.this, AddressMapActivity.class);
                intent.putExtra("title", bean.title);
                intent.putExtra("shopxx", shopLat);
                intent.putExtra("shopyy", shopLng);
                startActivity(intent);

                break;
            case R.id.imagviewsx:
                // Reruns the full load. The success toast appears as soon as the request is sent,
                // before any reply.
                isNetworkAvailable(OrderDetails.this);
                ToastUtil.showShortToast(this, "刷新成功!");

                break;

            case R.id.linear_khdh:
                if (bean == null || bean.mobile_member == null || bean.mobile_member.equals("")) {
                    ToastUtil.showShortToast(this, "暂无送货电话");
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call,
                    // so no call permission is needed.
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_DIAL);
                    intent2.setData(Uri.parse("tel:" + bean.mobile_member));
                    startActivity(intent2);
                }
                break;
            case R.id.linear_sjdh:
                if (bean.mobile_shop.equals("") || bean.mobile_shop == null) {
                    ToastUtil.showShortToast(this, "暂无取货电话");
                } else {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_DIAL);
                    intent2.setData(Uri.parse("tel:" + bean.mobile_shop));
                    startActivity(intent2);
                }
                break;
            case R.id.textls:  //转单
                // Opens ZhuanDanActivity with orderId and pd "1" and finishes this screen, so
                // going back from there skips these details.
                Intent intent4 = new Intent();
                intent4.setClass(OrderDetails.this, ZhuanDanActivity.class);
                intent4.putExtra("orderId", orderId);
                intent4.putExtra("pd", "1");
                startActivity(intent4);
                finish();
                break;
            case R.id.linear_textlx:
                // Each route row passes one coordinate pair to AmapOpenUtil.OpenAmapWithXxYy after
                // the empty-or-zero test that mHandler used for its visibility. linear_textlx uses
                // the m_xx/m_yy pair, linear_textlx1 the shop_xx/shop_yy pair, linear_textlxs the
                // customer pair and linear_textlxs1 the mobile pair.
                if (shopLat.equals("") || shopLat.equals("0.000000")||shopLng.equals("0.000000")||shopLng.equals("")){
                    ToastUtil.showShortToast(this,"暂无经纬度无法查看路线");
                }else {
                    AmapOpenUtil.OpenAmapWithXxYy(this,shopLat,shopLng);
                }
                break;
            case R.id.linear_textlx1:
                if (pickupLat.equals("") || pickupLat.equals("0.000000")||pickupLng.equals("0.000000")||pickupLng.equals("")){
                    ToastUtil.showShortToast(this,"暂无经纬度无法查看路线");
                }else {
                    AmapOpenUtil.OpenAmapWithXxYy(this,pickupLat,pickupLng);
                }
                break;
            case R.id.linear_textlxs:
                if (customerLat.equals("") || customerLat.equals("0.000000")||customerLng.equals("0.000000")||customerLng.equals("")){
                    ToastUtil.showShortToast(this,"暂无经纬度无法查看路线");
                }else {
                    AmapOpenUtil.OpenAmapWithXxYy(this,customerLat,customerLng);
                }
                break;
            case R.id.linear_textlxs1:
                if (mobile_xx.equals("") || mobile_xx.equals("0.000000")||mobile_yy.equals("0.000000")||mobile_yy.equals("")){
                    ToastUtil.showShortToast(this,"暂无经纬度无法查看路线");
                }else {
                    AmapOpenUtil.OpenAmapWithXxYy(this,mobile_xx,mobile_yy);
                }
                break;
            case R.id.relativewcqh:
                // The main action button; pdjd selects the step, matching the label set in
                // instantiation.
                switch (pdjd) {
                    case "1": // 接单
                        if (acceptingOrder) {
                            requestDatajd(orderId);
                        }
                        break;
                    case "2":
                        // The two pdjd "2" steps are told apart by the label text, which
                        // instantiation, mHandler and requestDataDaoDian set. Changing those
                        // strings in one place breaks this test.
                        if (textzt.getText().toString().trim().equals("上报到店")) {
                            if (arrivalReportEnabled) {
                                if (NetConnectUtils.isNetConnect(OrderDetails.this)) {
                                    // orderId, city, mobile and version travel in the query, so
                                    // requestDataDaoDian posts an empty body map.
                                    String daodianurl = BaseServerConfig.SBDD + "&orderId=" + orderId + "&city=" + SpUtil.get("city", "") + "&mobile=" + SpUtil.get("mobile", "") + "&version=" + SpUtil.get("version", "");
                                    Log.e("aaa", "*********上报到店*******" + daodianurl);
                                    requestDataDaoDian(daodianurl);
                                } else {
                                    Toast.makeText(OrderDetails.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {//完成取货
                            wanChengQuHuo();
                        }
                        break;
                    case "3": //完成派单
                        // Finishing needs a connected network. getMyJwd asks for a fresh position
                        // on another thread, while requestData(orderId) reads
                        // currentLat/currentLng when it builds the URL, so it sends whatever is
                        // stored at that moment.
                        ConnectivityManager cm = (ConnectivityManager) OrderDetails.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo netInfo = cm.getActiveNetworkInfo();
                            if (netInfo != null && netInfo.isConnected()) {
                                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                                    if (finishOrderEnabled) {
                                        getMyJwd();
                                        requestData(orderId);
                                    }
                                }
                            } else {
                                Toast.makeText(OrderDetails.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                }

                break;
            case R.id.shuangchuan: //上传图片
                // Opens the photo screen with orderId; onResume reloads afterwards, so a changed
                // photographed value shows up on return.
                Intent intent1 = new Intent(OrderDetails.this, ShangChuanPaiZhaoActivity.class);
                intent1.putExtra("orderId", orderId);
                startActivity(intent1);
                break;
            case R.id.textxtp:
                // A null riderdata shows "系统派" on screen; it and a text too short for a phone
                // number dial nothing.
                String s = bean.riderdata;
                if (s == null || s.length() < 11) {

                } else {
                    // the last 11 characters hold the phone number
                    String tellP = s.substring(s.length() - 11);
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_DIAL);
                    intent2.setData(Uri.parse("tel:" + tellP));
                    startActivity(intent2);
                }
                break;
        }
    }

    private void wanChengQuHuo() {
        // Guards against double taps. It is set back to true in onActivityResult for request
        // code 1314, or at once when there is no network.
        if (finishPickupEnabled) {
            this.finishPickupEnabled = false;
            ConnectivityManager cm = (ConnectivityManager) OrderDetails.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                        // Started for request code 1314 with orderId; the outcome arrives in
                        // onActivityResult.
                        Intent intent3 = new Intent();
                        intent3.setClass(OrderDetails.this, Tankuangactivitywcqd.class);
                        intent3.putExtra("orderId", orderId);
                        startActivityForResult(intent3, 1314);
                    }
                } else {
                    this.finishPickupEnabled = true;
                    Toast.makeText(OrderDetails.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Last map passed back by MapUtilyi.getAddress; each callback replaces it rather than merging
     * into it.
     */
    private HashMap<String, Object> mapdt = new HashMap<>();
    /**
     * Asks MapUtilyi.getAddress for the position on a new thread. The callback writes
     * currentLat/currentLng, which the finish-order URL reads. String.valueOf turns a missing key
     * into the text "null", not a Java null.
     */
    private void getMyJwd() {
        new Thread(() -> MapUtilyi.getAddress(OrderDetails.this, map -> {
            mapdt = map;
            currentLat = String.valueOf(mapdt.get("mCurrentLantitude"));
            currentLng = String.valueOf(mapdt.get("mCurrentLongitude"));

        })).start();
    }

    /**
     * Posts the arrival report to the given URL. The worker thread only builds the request and
     * adds it to the shared queue, and that call returns at once; the reply listener updates the
     * screen.
     */
    private void requestDataDaoDian(String url) {
        if (!ActivityUtil.isNetworkAvailable(OrderDetails.this)) {
            Toast.makeText(OrderDetails.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            arrivalReportEnabled = false;
            Map<String, String> map1 = new HashMap<>();
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> {
                try {
                    String code = response.getString("code");
                    Log.e("aaa", "*********上报到店 code*******" + code);
                    // On 10000 the resultCode text is parsed as DaoDianBean and its arrival time
                    // is shown. Switching the label to 完成取货 routes the next tap to wanChengQuHuo,
                    // while arrivalReportEnabled stays false.
                    if (code.equals("10000")) {
                        DaoDianBean daoBen = JsonUtil.parseJsonToBean(response.getString("resultCode"), DaoDianBean.class);
                        textjd.setText(daoBen.dateArriveTime);
                        textzt.setText("完成取货");
                    } else {
                        arrivalReportEnabled = true;
                        Toast.makeText(OrderDetails.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    arrivalReportEnabled = true;
                    Log.e("aaa", "*********上报到店*******" + e.getMessage());
                }
            },error -> {
                arrivalReportEnabled = true;
            }, map1);
            // Volley's DefaultRetryPolicy with a 30000 ms timeout, one retry and multiplier 1: the
            // first try may wait 30 s, and the retry's timeout grows by 30 s × 1 to 60 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
            RiderApplication.getRequestQueue().add(normalPostRequest);
        }).start();
    }

    /**
     * Finishes the order over OkHttp instead of the Volley queue. The URL carries city, mobile,
     * orderId, the current position, token and token_time. OkHttp runs its callbacks off the main
     * thread, so each outcome becomes a message for handler: 1 for code 10000, 2 with the server
     * message for any other code, 3 for a network failure or an unparsable body.
     */
    private void requestData(String orderId) {
        if (!ActivityUtil.isNetworkAvailable(OrderDetails.this)) {
            Toast.makeText(OrderDetails.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = BaseServerConfig.PSZ + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&orderId=" + orderId + "&xx=" + currentLat +
                "&yy=" + currentLng + "&token=" + SpUtil.get("token", "") + "&token_time=" + TokenActivityUtil.Token_time(OrderDetails.this);

        Log.e("aaa", "---------完成订单的接口---------" + url);
        // Connect, read and write timeouts of 300000 ms are five minutes each, and a new client is
        // built on every call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300000, TimeUnit.MILLISECONDS)
                .readTimeout(300000, TimeUnit.MILLISECONDS)
                .writeTimeout(300000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call != null) {
                    Log.e("aaa", "---------完成订单的接口---------" + call);
                }
                Log.e("aaa", "---------完成订单的接口---------" + e.getMessage() + "," + e.getCause());
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = e.getCause() + "," + e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once as a string; a body that is not JSON throws
                    // JSONException and becomes message 3.
                    String responsestr = response.body().string();
                    JSONObject json = new JSONObject(responsestr);
                    if ("10000".equals(json.getString("code"))) {

                        // The flag is reset on both code branches, although every outcome then
                        // closes the screen.
                        finishOrderEnabled = true;
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);

                    } else {
                        finishOrderEnabled = true;
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = json.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Main-thread receiver for the finish-order outcome. Every case posts MessageEventPSZ("1") and
     * finishes, so subscribers hear of the attempt whether it succeeded, was refused or failed;
     * only the toast differs.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.showShortToast(OrderDetails.this, "完成派单");
                    EventBus.getDefault().post(new MessageEventPSZ("1"));
                    finish();
                    break;
                case 2:
                    Toast.makeText(OrderDetails.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new MessageEventPSZ("1"));
                    finish();
                    break;
                case 3:
                    Log.e("aaa", "---------完成订单的接口---------" + msg.obj);
                    EventBus.getDefault().post(new MessageEventPSZ("1"));
                    ToastUtil.showShortToast(OrderDetails.this, "网络连接失败," + msg.obj);
                    finish();
                    break;
            }
        }

    };

    /**
     * Loads the order details through Volley. The URL carries city, mobile, orderId, the given
     * values as xx and yy, token, token_time, currentTimestamp as time and version, and the body
     * map carries imei. Code 10000 stores the parsed bean and hands the drawing to mHandler with
     * what 1; 60001 shows the message, calls TokenActivityUtil.TokenActivity and closes; 70001
     * calls LogUtils.login; any other code shows the server message.
     */
    private void requestData(String mJingDu, String mWeiDu) {
        if (!ActivityUtil.isNetworkAvailable(OrderDetails.this)) {
            Toast.makeText(OrderDetails.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            Map<String, String> map1 = new HashMap<>();
            map1.put("imei", SpUtil.get("imei", ""));
            String dingdan;
            if (pdjd.equals("4")) {
                dingdan = BaseServerConfig.DDXQ + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "")
                        + "&orderId=" + orderId + "&xx=" + mJingDu + "&yy=" + mWeiDu + "&token=" + SpUtil.get("token", "") + "&token_time=" + TokenActivityUtil.Token_time(OrderDetails.this)
                        + "&time=" + currentTimestamp + "&version=" + SpUtil.get("version", "");
                System.out.println("详情走了详情数据1:" + dingdan);
            } else {
                dingdan = BaseServerConfig.DDXQ + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "")
                        + "&orderId=" + orderId + "&xx=" + mJingDu + "&yy=" + mWeiDu + "&token=" + SpUtil.get("token", "") + "&token_time=" + TokenActivityUtil.Token_time(OrderDetails.this)
                        + "&time=" + currentTimestamp + "&version=" + SpUtil.get("version", "");
                System.out.println("详情走了详情数据2:" + dingdan);
            }
            NormalPostRequest normalPostRequest = new NormalPostRequest(dingdan, response -> {
                try {
                    if ("10000".equals(response.getString("code"))) {
                        // bean is assigned before the message is sent so that mHandler reads the
                        // new reply.
                        bean = JsonUtil.parseJsonToBean(response.getString("resultCode"), OrderDetailsBean.class);
                        System.out.println("详情走了2：" + bean);
                        System.out.println("送单时间:" + bean.songtime);
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                        System.gc();
                    } else if ("60001".equals(response.getString("code"))) {
                        ToastUtil.showShortToast(OrderDetails.this, response.getString("message"));
                        TokenActivityUtil.TokenActivity(OrderDetails.this);
                        finish();
                        System.gc();
                    } else if ("70001".equals(response.getString("code"))) {
                        LogUtils.login(OrderDetails.this);
                    } else {
                        ToastUtil.showShortToast(OrderDetails.this, response.getString("message"));
                    }

                } catch (JSONException e) {
                    // A JSON error is only printed and shows no toast.
                    e.printStackTrace();
                }
            }, error -> {
                // A request error closes the dialog when it exists and shows a generic toast; the
                // screen stays open for a manual refresh.
                if (progressDrawableAlertDialog != null) progressDrawableAlertDialog.dismiss();
                ToastUtil.showShortToast(OrderDetails.this, "网络或数据异常!");
            }, map1);
            // Same retry policy as the arrival report: 30 s, then one retry of 60 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
            RiderApplication.getRequestQueue().add(normalPostRequest);
        }).start();

    }

    /***
     * 接单接口
     */
    private void requestDatajd(String orderId2) {
        // Accepts the order with a Volley POST whose body holds mobile, orderId, token, imei,
        // token_time and city; only version is added to the URL. The URL printed below goes only
        // to the log and is not the one sent.
        if (!ActivityUtil.isNetworkAvailable(OrderDetails.this)) {
            Toast.makeText(OrderDetails.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            // Cleared before the request so the accept button cannot fire twice. The code branches
            // 60001, 70001, the generic error branch and a failed request set it back to true;
            // success closes the screen instead.
            acceptingOrder = false;
            Map<String, String> map1 = new HashMap<>();

            map1.put("mobile", SpUtil.get("mobile", ""));
            map1.put("orderId", orderId2);
            map1.put("token", SpUtil.get("token", ""));
            map1.put("imei", SpUtil.get("imei", ""));
            map1.put("token_time", TokenActivityUtil.Token_time(OrderDetails.this));
            map1.put("city", ActivityUtil.getCity());
            System.out.println("接单接口:" + BaseServerConfig.JD + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&orderId=" + orderId2
                    + "&token=" + SpUtil.get("token", "") + "&token_time=" + TokenActivityUtil.Token_time(OrderDetails.this));
            NormalPostRequest normalPostRequest = new NormalPostRequest(BaseServerConfig.JD + "&version=" + SpUtil.get("version", ""), response -> {
                try {
                    // Success records the action through Valueutil.requestDataCZ with RidersOrder
                    // and the stored id, posts MessageEventXRW("1") and closes the screen.
                    if ("10000".equals(response.getString("code"))) {
                        Valueutil.requestDataCZ(OrderDetails.this, "RidersOrder", orderId2, SpUtil.get("id", ""));
                        EventBus.getDefault().post(new MessageEventXRW("1"));
                        ToastUtil.showShortToast(OrderDetails.this, "接单成功!");
                        finish();
                    } else if ("60001".equals(response.getString("code"))) {
                        acceptingOrder = true;
                        TokenActivityUtil.TokenActivity(OrderDetails.this);
                        ToastUtil.showShortToast(OrderDetails.this, response.getString("message"));
                    } else if ("70001".equals(response.getString("code"))) {
                        acceptingOrder = true;
                        LogUtils.login(OrderDetails.this);
                    } else {
                        // Any other code re-enables the button, shows the server message and still
                        // closes the screen.
                        acceptingOrder = true;
                        ToastUtil.showShortToast(OrderDetails.this, response.getString("message"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, error -> {
                acceptingOrder = true;
                if (progressDrawableAlertDialog != null) progressDrawableAlertDialog.dismiss();
                // The dialog text comes from the error type. These four Volley classes are
                // separate subclasses of VolleyError, so at most one matches, and any other type
                // leaves the prefix empty. Example: a TimeoutError gives 网络请求超时，请重试！ followed by
                // ,重新加载还是取消？.
                String error1 = "";
                if (null != error) {
                    if (error instanceof TimeoutError) {
                        error1 = "网络请求超时，请重试！";
                    }
                    if (error instanceof ServerError) {
                        error1 = "服务器异常";
                    }
                    if (error instanceof NetworkError) {
                        error1 = "请检查网络";
                    }
                    if (error instanceof ParseError) {
                        error1 = "数据格式错误";
                    }
                }
                AlertDialog dialog = new AlertDialog.Builder(OrderDetails.this).create();
                dialog.setTitle("温馨提示");
                dialog.setMessage(error1 + ",重新加载还是取消？");
                // 取消 closes the screen. 确定 calls isNetworkAvailable, which reloads the order
                // details rather than repeating the accept; the accept button works again because
                // acceptingOrder was reset above.
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "取消", (DialogInterface di, int i) -> {
                    di.dismiss();
                    finish();
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", (DialogInterface di, int i) -> isNetworkAvailable(OrderDetails.this));
                dialog.show();

            }, map1);
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
            RiderApplication.getRequestQueue().add(normalPostRequest);
        }).start();

    }
}
