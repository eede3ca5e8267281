/*
 * Shows the rider's account counts and a detail list fetched from the server. onCreate wires the
 * views, then isNetworkAvailable checks connectivity and, when connected, hides imagezwwl and
 * calls requestData. requestData builds a query URL from BaseServerConfig.WDZH plus stored values
 * and enqueues a NormalPostRequest on the application's request queue. On a "10000" reply the
 * callback stores the parsed MyAccountBean in the bean field and then posts message 1. mHandler
 * reads that bean to fill the text views and the list, so the bean must be assigned before the
 * message is sent.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.common.base.util.ToastUtil;

import java.util.HashMap;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.MyAccountAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.MyAccountBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;

import org.json.JSONException;

public class MyAccountActivity extends Activity implements View.OnClickListener {

	private ListView listview;
	private ImageView fanhui, imagezwwl;
	private TextView textyue,textjd,textls,text_a,text_b,text_c,text_d,textjrsr,title_dh;
	/**
	 * Replaced with a new MyAccountAdapter on every message 1 instead of being refreshed in place.
	 */
	private MyAccountAdapter adapter;
	/**
	 * Shared between the network callback, which writes it, and mHandler, which reads its fields
	 * directly when message 1 arrives.
	 */
	private MyAccountBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_layout);
		instantiation();
		// isNetworkAvailable is the only caller of requestData here, so this check also starts the
		// single data load; its boolean result is ignored.
		isNetworkAvailable(MyAccountActivity.this);
	}

	private void instantiation() {
		fanhui = findViewById(R.id.fanhui);
		title_dh = findViewById(R.id.title_dh);
		textls = findViewById(R.id.textls);

		listview = findViewById(R.id.listview);
		textyue = findViewById(R.id.textyue);
		textjd = findViewById(R.id.textjd);
		textjrsr = findViewById(R.id.textjrsr);

		imagezwwl = findViewById(R.id.imagezwwl);
		text_a = findViewById(R.id.text_a);
		text_b = findViewById(R.id.text_b);
		text_c = findViewById(R.id.text_c);
		text_d = findViewById(R.id.text_d);
		textls.setVisibility(View.VISIBLE);
		title_dh.setText("我的账户");
		textls.setText("历史");
		fanhui.setOnClickListener(this);
		textls.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fanhui:
				finish();
				break;
			case R.id.textls:
				startActivity(new Intent(MyAccountActivity.this, AlreadyCompletedls.class));
				break;
		}
	}
	private void requestData() {
		// Connectivity is checked again here through ActivityUtil; if it fails, only a toast is
		// shown and no request is made.
		if (ActivityUtil.isNetworkAvailable(this)) {
			// Only the URL building and enqueueing run on the new thread; the request queue
			// performs the network call itself.
			new Thread(()-> {
					// The map is passed as the POST parameters but stays empty, so every value
					// travels in the URL query string.
					HashMap<String, String> map = new HashMap<>();
					// The query is built from stored version, imei, token and mobile, the city
					// from ActivityUtil, and token_time computed by TokenActivityUtil for this
					// activity.
					String url = BaseServerConfig.WDZH + "&city=" + ActivityUtil.getCity()
							+ "&version=" + SpUtil.get("version", "") + "&imei=" + SpUtil.get("imei", "") + "&token=" + SpUtil.get("token", "")
							+ "&token_time=" + TokenActivityUtil.Token_time(MyAccountActivity.this) + "&city=" + ActivityUtil.getCity()
							+	"&mobile=" + SpUtil.get("mobile", "");
					NormalPostRequest request = new NormalPostRequest(url, response-> {
							try {
								// Only code "10000" stores the parsed bean and posts message 1.
								// "60001" shows the server message and calls TokenActivity, and
								// "70001" calls LogUtils.login. Any other code leaves the screen
								// unchanged; a JSON error or a network error also shows a toast.
								if ("10000".equals(response.getString("code"))) {
									bean = JsonUtil.parseJsonToBean (response.getString("resultCode"), MyAccountBean.class);
									Message message = new Message();
									message.what = 1;
									mHandler.sendMessage(message);
									System.gc();
								} else if ("60001".equals(response.getString("code"))) {
									System.out.println("是否获得token-------:");
									ToastUtil.showShortToast(MyAccountActivity.this, response.getString("message"));
									TokenActivityUtil.TokenActivity(MyAccountActivity.this);//调取token接口
									System.gc();
								}else if("70001".equals(response.getString("code"))){

                                    LogUtils.login(MyAccountActivity.this);

                                }
							} catch (JSONException e) {
								ToastUtil.showShortToast(MyAccountActivity.this, "连接服务器失败");
							}
					}, error-> {
							ToastUtil.showShortToast(MyAccountActivity.this, "连接服务器失败");
						}, map);
						// Sets a 30000 ms initial timeout and keeps Volley's default retry count
						// and backoff multiplier.
						request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						RiderApplication.getRequestQueue().add(request);
			}).start();
		} else {
			Toast.makeText(MyAccountActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread running field initialisation, the
	 * main thread, so handleMessage can update views.
	 */
	public final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				// Each count shows "0" when the bean holds an empty string and the raw text
				// otherwise; for example, complete_order "" shows "0", and "12" shows "12".
				if(bean.complete_order.equals("")){
					textyue.setText("0");
				}else{
					textyue.setText(bean.complete_order);
				}
				if(bean.today_order.equals("")){
					textjd.setText("0");
				}else{
					textjd.setText(bean.today_order);
				}
				if(bean.delay_order.equals("")){
					textjrsr.setText("0");
				}else{
					textjrsr.setText(bean.delay_order);
				}

				if(bean.complete_a.equals("")){
					text_a.setText("0");
				}else{
					text_a.setText(bean.complete_a);
				}
				if(bean.complete_b.equals("")){
					text_b.setText("0");
				}else{
					text_b.setText(bean.complete_b);
				}
				if(bean.complete_c.equals("")){
					text_c.setText("0");
				}else{
					text_c.setText(bean.complete_c);
				}
				if(bean.complete_d.equals("")){
					text_d.setText("0");
				}else{
					text_d.setText(bean.complete_d);
				}

				// The list rows come from bean.details as handed to the adapter.
				adapter = new MyAccountAdapter(MyAccountActivity.this, bean.details);
				listview.setAdapter(adapter);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Returns true only when a network manager exists and the active network is connected with
	 * state CONNECTED; as a side effect it toggles imagezwwl and may start requestData.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);
		if (cm == null) {
			// No view is touched and no toast is shown when the system service is unavailable.
			return false;
		} else {
			NetworkInfo net_info = cm.getActiveNetworkInfo();
			if (net_info != null && net_info.isConnected()) {
				// A network reported as connected whose state is not CONNECTED falls through to
				// return false without any UI change.
				if (net_info.getState() == NetworkInfo.State.CONNECTED) {
					imagezwwl.setVisibility(View.GONE);
					requestData();
					return true;
				}
			}else{
				// imagezwwl becomes visible only on this branch, where there is no active or
				// connected network.
				imagezwwl.setVisibility(View.VISIBLE);
				Toast.makeText(MyAccountActivity.this, "当前网络不可用!", Toast.LENGTH_SHORT).show();
			}
		}return false;
	}
}
