/*
 * Shows the rider's awaiting-pickup orders, a list of PickUpBean, in a pull-to-refresh list. It
 * reloads when the page becomes visible, when it is pulled down, or when a MessageEventDQH
 * carrying "1" arrives. Each load passes through isNetworkAvailable, which checks connectivity,
 * stores an epoch-seconds timestamp and calls requestData with the coordinates last read in
 * setUserVisibleHint. requestData signs the mobile number plus "2" and sends a type=2 request that
 * also carries the timestamp. On success it posts message 1 to mHandler, which builds a new
 * PickUpAdapter sharing the fragment's Player; isCreate and loadOnCreateView decide when the first
 * load runs.
 */
package prideria.cllpl.com.myapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.common.base.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import prideria.cllpl.com.myapplication.MessageEvent.MessageEventDQH;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.activity.LoginActivity;
import prideria.cllpl.com.myapplication.adapter.PickUpAdapter;
import prideria.cllpl.com.myapplication.application.RiderApplication;
import prideria.cllpl.com.myapplication.javabean.PickUpBean;
import prideria.cllpl.com.myapplication.util.ActivityUtil;
import prideria.cllpl.com.myapplication.util.BaseServerConfig;
import prideria.cllpl.com.myapplication.util.JsonUtil;
import prideria.cllpl.com.myapplication.util.LocatActivityUtil;
import prideria.cllpl.com.myapplication.util.LogUtils;
import prideria.cllpl.com.myapplication.util.MyListView;
import prideria.cllpl.com.myapplication.util.NormalPostRequest;
import prideria.cllpl.com.myapplication.util.Player;
import prideria.cllpl.com.myapplication.util.SpUtil;
import prideria.cllpl.com.myapplication.util.TokenActivityUtil;
import prideria.cllpl.com.myapplication.util.TuiSongCaiJiUtils;

import org.json.JSONException;

/**
 * 待取货 的Fragment
 */
public class PickUpFragment extends Fragment {

	private MyListView listview;
	private PickUpAdapter adapter;
	private ImageView bgimgview;//没有数据是的背景图片

	private String signature;//签名参数

	/**
	 * Replaced as a whole on each successful response, then read by mHandler to decide between the
	 * list and the empty background.
	 */
	private List<PickUpBean> bean;//待取货的实体类

	/**
	 * The coordinates are refreshed from SpUtil only in setUserVisibleHint, so refresh and
	 * EventBus loads reuse the last values read there; timestamp is sent as the time parameter.
	 */
	private String xCoord, yCoord, timestamp;

	/**
	 * Recreated on every onCreateView and handed to each new adapter; onDestroy stops the most
	 * recent instance.
	 */
	private Player player;// 播放器


	/**
	 * Set in onCreate so setUserVisibleHint knows whether to load at once or leave the load to
	 * onCreateView.
	 */
	protected boolean isCreate = false;

	/**
	 * Marks a load requested while the page was visible before onCreate; onCreateView carries it
	 * out.
	 */
	protected boolean loadOnCreateView = false;

	//----------------------------------------------------------------------------------------------
	//待取货Fragment的创立
	public static PickUpFragment newInstance() {
		return new PickUpFragment();
	}

	/**
	 * The root view is inflated once and reused, so the widgets, the refresh listener and the
	 * EventBus registration happen only on the first onCreateView.
	 */
	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.newtaskfragment, container, false);
			//初始化可用控件
			instantiation(view);
			//注册EventBus
			EventBus.getDefault().register(this);
		}
		// A new Player is made even when the cached root is reused, so adapters built afterwards
		// receive the newest instance.
		player = new Player();
		//Fragment防止重叠
		ViewGroup parent = (ViewGroup) view.getParent();
		// The cached root may still be attached to an earlier container; a View can have only one
		// parent, so it is removed before being returned.
		if (parent != null) {
			parent.removeView(view);
		}
		if (loadOnCreateView) {
			//判断网络是否可用
			System.out.println("待取货4:----------");
			isNetworkAvailable(getActivity());

		}
		return view;
	}

	//显示订单数据
	public final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				//假如有新订单就隐藏背景图否者就显示背景图
				if (bean.size() > 0) {
					bgimgview.setVisibility(View.GONE);
				} else bgimgview.setVisibility(View.VISIBLE);

				//打开界面进行实例化适配器，进行适配显示数据
				adapter = new PickUpAdapter(getActivity(), bean, player);
				listview.setAdapter(adapter);
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreate = true;

	}


	/**
	 * Fragment预加载
	 */

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Coordinates are read on every visibility change and logged.
		xCoord = SpUtil.get("xx","");
		yCoord = SpUtil.get("yy","");

		Log.e("eee", "setUserVisibleHint: "+"xx-"+xCoord+"-yy-"+yCoord );

		// Visible after onCreate loads now; visible before onCreate leaves the load to
		// onCreateView; hidden clears any pending load.
		if (isVisibleToUser && isCreate) {

			loadOnCreateView =false;
			System.out.println("待取货1:----------");
			isNetworkAvailable(getActivity());

		} else if (isVisibleToUser) {

			loadOnCreateView =true;
			System.out.println("待取货2:----------");
		}else{

			System.out.println("待取货3:----------");
			loadOnCreateView =false;
		}



	}

	/**
	 * 实例化控件
	 */
	private void instantiation(View view) {
		listview = view.findViewById(R.id.listview);
		bgimgview = view.findViewById(R.id.bgimgview);

		//------------------------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------------------

		// 待取货更新信息——下拉更新。
		listview.setonRefreshListener(() -> new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//浏览通知——骑手手动刷新界面的行为。
				TuiSongCaiJiUtils.requestTuiSong(getContext(), "骑手端-待取货", "骑手刷新了此页面");
				//判断网络是否可用
				isNetworkAvailable(getActivity());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listview.onRefreshComplete();
			}
		}.execute(null, null, null));
	}

	/**
	 * 判断网络是否可以用（时间）
	 * @param context
	 * @return
	 */
	public boolean isNetworkAvailable(Context context) {
		// getActivity() is null after detaching, so late callbacks stop here and report false.
		if (context == null) return false;//已离开界面（getActivity() 为空）
		//网络状态的判断
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnected()) {
					// A load starts only when the active network is connected and in state
					// CONNECTED; the current GMT+8 time is turned into seconds before the request
					// so time is filled in.
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						String str = sdf.format(calendar.getTime());
						saveTimestamp(str);
						//根据坐标请求数据
						requestData(xCoord, yCoord);
						return true;
					}
				}
			}
		}
		return false;
	}

	//销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		// player is null when onCreateView never ran.
		if (player != null) {
			player.stop();
		}
		// Pairs with the single register call made when the root view is first inflated.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 转时间戳
	 */
	public void saveTimestamp(String currentTime) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));//与 isNetworkAvailable 格式化时的时区相同
		try {
			Date date = sdf.parse(currentTime);
			long startTime = date.getTime();
			// Cutting the millisecond count to 10 digits gives seconds, e.g. 1700000000123 becomes
			// "1700000000", as long as the count has 13 digits.
			timestamp = String.valueOf(startTime).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}


	//EventBus订阅
	@Subscribe(threadMode = ThreadMode.PostThread)
	public void getmessage(MessageEventDQH event) {
		String str = event.getMessage();

		// Only the text "1" triggers a reload; PostThread mode runs this on the posting thread.
		if (str.equals("1")) {
			//判断网络是否可用
			isNetworkAvailable(getActivity());
		}

	}
	/**
	 * 执行访问网络的数据（MD5加密）
	 */
	public String MD5(String data) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is narrowed to its low 8 bits, so only ASCII-range input hashes the same as
		// its UTF-8 bytes.
		char[] charArray = data.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuilder hexValue = new StringBuilder();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff gives 0–255, and a leading zero pads values under 16, e.g. 10
			// becomes "0a", so the 16-byte digest yields 32 hex characters.
			int val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		// Also kept in signature, which requestData reads right after this call on the same
		// thread.
		signature = hexValue.toString();
		return hexValue.toString();
	}

	/**
	 * 进行上传数据而与后台知晓我的位置（execute访问数据）
	 */
	private void requestData(String x, String y) {

		// Unlike the new-task page, no connection only shows a toast here.
		if (!ActivityUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(() -> {

			// The signed text is the mobile number followed by "2", matching type=2 in the URL; it
			// must run before the URL reads signature.
			MD5(SpUtil.get("mobile", "") + "2");

			HashMap<String, String> hashMap = new HashMap<>();

			//进行请求网络而拼接所需要的参数及加密（日志中隐藏token）
			System.out.println("待取货数据执行了----------:" + BaseServerConfig.XRWSY + "&city=" + ActivityUtil.getCity() + "&mobile=" +SpUtil.get("mobile","") + "&xx=" + x + "&yy=" + y + "&type=" + "2" + "&autograph=" + signature + "&token=" + "***" + "&token_time=" + TokenActivityUtil.Token_time(getActivity())+"&version="+SpUtil.get("version","")+"&time="+timestamp+"&dltoken="+ "***");
			// All parameters go in the query string, including time from saveTimestamp; the body
			// map stays empty.
			String url = BaseServerConfig.XRWSY + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile","") + "&xx=" + x + "&yy=" + y + "&type=" + "2" + "&autograph=" + signature + "&token=" + SpUtil.get("token","") + "&token_time=" + TokenActivityUtil.Token_time(getActivity())+"&version="+SpUtil.get("version","")+"&time="+timestamp+"&dltoken="+ SpUtil.get("imei","");

			//进行后台上传数据
			NormalPostRequest normalPostRequest = new NormalPostRequest(

					url,
					response -> {

						//上传成功以后获取数据
						try {
							// 10000 parses resultCode into a PickUpBean list through a TypeToken
							// and signals mHandler; 60001 shows the message and calls
							// TokenActivityUtil; 70001 calls LogUtils.login; 30000 clears the
							// stored mobile and restarts LoginActivity in a cleared task; any
							// other code shows the message.
							if ("10000".equals(response.getString("code"))) {
								String resultCode = response.getString("resultCode");
								bean = JsonUtil.parseJsonToList(resultCode, new TypeToken<List<PickUpBean>>() {
								}.getType());
								LocatActivityUtil.LocatActivity(getActivity());
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
								System.gc();
							} else if ("60001".equals(response.getString("code"))){
								System.out.println("待取货执行了");
								ToastUtil.showShortToast(getActivity(), response.getString("message"));
								TokenActivityUtil.TokenActivity(getActivity());
								System.gc();
							} else if ("70001".equals(response.getString("code"))) {
								LogUtils.login(getActivity());
							} else if ("30000".equals(response.getString("code"))) {
								Toast.makeText(getActivity(), "您的骑手账号已在别的手机登录，请您重新登录", Toast.LENGTH_LONG).show();
								startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
								SpUtil.put("mobile","");
								SpUtil.put("isFuWuYinSi", "1");
								System.gc();
							} else {
								ToastUtil.showShortToast(getActivity(), response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					},
					error -> {
					}, hashMap);
			// Sets a 30-second timeout with one retry at the same timeout, because the backoff
			// multiplier is 1.0.
			normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			RiderApplication.getRequestQueue().add(normalPostRequest);

		}).start();
	}

}
