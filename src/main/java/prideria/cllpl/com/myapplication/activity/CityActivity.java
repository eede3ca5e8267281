/*
 * Lets the user pick a city from a list the server returns for the location and version stored in
 * SpUtil. onCreate registers with EventBus, and onDestroy unregisters it. onCreate then calls
 * Signind, which queues a POST. On a success code the response callback parses the list into bean,
 * calls LocatActivityUtil, and posts a message. mHandler then builds the CityAdapter from bean on
 * the main thread. A MessageEventCity carrying "1" closes the screen, so other screens can dismiss
 * it.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventCity;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.adapter.CityAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.CityBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LocatActivityUtil;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.SpUtil;

import org.json.JSONException;

public class CityActivity extends Activity implements View.OnClickListener {
	private ImageView fanhui;
	private TextView title_dh;
	private ListView listview;

	private List<CityBean> bean;
	private CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_layout);
		// Registration must be paired with the unregister in onDestroy; while registered,
		// getmessage receives MessageEventCity posts.
		EventBus.getDefault().register(this);

		instantiation();

		Signind();
	}

	private void instantiation() {
		fanhui = findViewById(R.id.fanhui);
		title_dh = findViewById(R.id.title_dh);
		listview = findViewById(R.id.listview);

		title_dh.setText("城市选择");
		fanhui.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fanhui:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * PostThread delivers the event on the thread that posted it, so finish() runs on that thread.
	 */
	@Subscribe(threadMode = ThreadMode.PostThread)
	public void getmessage(MessageEventCity guanbi) {
		if (guanbi.getMessage().equals("1")) {
			finish();
		}
	}

	// 注册
	private void Signind() {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			Map<String, String> map = new HashMap<>();

			String xx = SpUtil.get("xx", "");
			String yy = SpUtil.get("yy", "");
			String version = SpUtil.get("version", "");

			// The stored version, xx and yy values go into the URL query, and the body map stays
			// empty; missing values are sent as empty strings.
			String url = BaseServerConfig.REGISTERCITY
					+ "&version="
					+ version
					+ "&xx="
					+ xx
					+ "&yy=" + yy;
			System.out.println("城市选择url:" + url);
			NormalPostRequest request = new NormalPostRequest(url,
					response -> {
						try {
							if ("10000".equals(response.getString("code"))) {
								bean = JsonUtil.parseJsonToList(response.getString("resultCode"), new TypeToken<List<CityBean>>() {
								}.getType());
								// LocatActivityUtil is called before the list is shown; the
								// adapter is created only when mHandler handles message 1.
								LocatActivityUtil.LocatActivity(this);
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
								System.gc();
							} else {
								// Any code other than 10000 shows the server's message field as a
								// toast.
								Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					},
					error -> {
						Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}, map
			);
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			RiderApplication.getRequestQueue().add(request);

		} catch (Exception e) {
		}
	}

	// 城市列表
	public final Handler mHandler = new Handler() {//主线程
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// A new adapter is made for every successful response, so the whole list is
				// replaced rather than added to.
				adapter = new CityAdapter(CityActivity.this, bean);
				listview.setAdapter(adapter);
			}
			super.handleMessage(msg);
		}
	};

}
