/*
 * Wraps one xUtils HTTP request whose JSON reply is turned into the model type T that a subclass
 * names as its generic superclass argument. onInit sends the request with this object as its own
 * callback. Two seconds later a timer posts to a Handler, which shows a shared progress dialog
 * unless a reply has already arrived. onSuccess parses the body into T by reading that superclass
 * argument through reflection, then passes it to onParseSuccess and to each registered
 * HttpListener. A body that cannot be parsed goes to onParseError as a GsonObjModel<String>
 * holding a code and a message, and success or failure both dismiss the dialog.
 */
package com.common.base.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.common.base.R;
import com.common.base.http.model.GsonObjModel;
import com.common.base.util.MyUrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 创建请求类 xxx
// 继承 HttpBase<XxxModel>
// 重写 onParseSuccess(XXXModel bean, String result)
// 判断 if(bean.code.equals(HttpBase.HTTP_CODE_SUCCESS)

public class HttpBase<T> extends RequestCallBack<String> {

    private static final String TAG = "BeanBase";

    public static final String HTTP_CODE_SUCCESS = "10000";
    public static final String HTTP_CODE_ERROR = "20000";
    /**
     * When the body cannot even be read as GsonObjModel, onSuccess puts HTTP_CODE_OTHERERROR into
     * the error model it builds.
     */
    public static final String HTTP_CODE_OTHERERROR = "30000";

    protected String mURL;
    protected HttpUtils mHttpUtils = new HttpUtils();
    protected HttpRequest.HttpMethod mHttpMethod;
    /**
     * Milliseconds, used by onInit for both the socket timeout and the cache expiry, so setTimeOut
     * only takes effect when called before onInit.
     */
    protected int mTimeOut = 10000;
    protected RequestParams mParams = null;
    protected Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so it is shared by every HttpBase instance and stops a second dialog from opening
     * while one is already showing.
     */
    public static boolean mIsShowProgress = false;
    /**
     * Set by onSuccess or onFailure; the delayed Handler reads it so that requests finishing
     * within two seconds never show a dialog.
     */
    private boolean bRecvOver = false;
    private boolean isShowLog = true;
    private List<HttpListener<T>> mHttpListeners = new ArrayList<HttpListener<T>>();
    private Timer mTimer = new Timer();

    public HttpBase(String url, Context context) {
        mURL = url;
        mContext = context;
    }

    public HttpBase(String url, RequestParams params, Context context) {
        mURL = url;
        mParams = params;
        mContext = context;
    }

    /**
     * Duplicates are allowed, and a listener added twice is called twice on each success.
     */
    public void AddHttpListener(HttpListener<T> listener) {
        mHttpListeners.add(listener);
    }

    public void RemoveListener(HttpListener<T> listener) {
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited; every entry identical by reference to listener is removed.
        for (int i = mHttpListeners.size() - 1; i >= 0; i--) {
            if (mHttpListeners.get(i) == listener) {
                mHttpListeners.remove(i);
            }
        }
    }

    public void ClearListener() {
        mHttpListeners.clear();
    }

    public void setTimeOut(int timeOut) {
        this.mTimeOut = timeOut;
    }

    public void onInit(){
        mHttpUtils.configCurrentHttpCacheExpiry(mTimeOut);
        mHttpUtils.configTimeout(mTimeOut);
        if (mParams == null) {
            // Passing this as the callback routes the result into the overridden onSuccess and
            // onFailure; the overload without RequestParams is used when no params were given.
            mHttpUtils.send(mHttpMethod, MyUrlUtils.getFullURL(mURL), this);
        } else {
            mHttpUtils.send(mHttpMethod, MyUrlUtils.getFullURL(mURL), mParams, this);
        }

        // 启动延时 2 秒
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts a message and leaves
                // the UI work to the Handler.
                mHandler.sendEmptyMessage(1);
            }
        }, 2000);
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs this object; that thread
     * needs a Looper, normally the main thread, or construction fails.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!bRecvOver)showProgressDlg(mContext,"正在加载,请稍候");
            super.handleMessage(msg);
        }
    };

    public void showProgressDlg(final Context context, final String message) {
        // A dialog needs an Activity window, so any other Context, or a destroyed or finishing
        // Activity, shows nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        try {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle("提示");//设置标题
            mProgressDialog.setIcon(R.drawable.tips);//设置图标
            mProgressDialog.setMessage(message);//设置信息
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);//点击后退键
            // A dialog cancelled with the back key is dismissed too, and clears the flag.
            mProgressDialog.setOnDismissListener(dialog -> HttpBase.mIsShowProgress = false);

            // The flag is static, so only one dialog shows across all requests. It is cleared when
            // the dialog that is showing is dismissed, by the response or by the back key.
            if (!HttpBase.mIsShowProgress) {
                HttpBase.mIsShowProgress = true;
                if (null != activity && !activity.isFinishing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception ex) {
        }
    }

    public void dismissProgressDlg() {
        // Acts only when this instance's own dialog is showing, so the shared flag is left alone
        // while another request's dialog is up.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception ex) {
            }
            HttpBase.mIsShowProgress = false;
        }
    }


    @Override
    public void onFailure(HttpException error, String msg) {
        // Every transport error, including a timeout, shows the same toast, and neither error nor
        // msg reaches the listeners or onParseError.
        Toast.makeText(mContext, "请检查网络设置，网络请求出错", Toast.LENGTH_LONG).show();

        bRecvOver = true;
        dismissProgressDlg();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        bRecvOver = true;

        String result;
        T obj = null;
        Gson gson = new Gson();
        result = responseInfo.result;

        if (isShowLog) {
            Log.d("HttpBase", MyUrlUtils.getFullURL(mURL));
            Log.d("HttpBase", result);
         }

        try {
            // Reads T from the direct superclass of the runtime class. For example, class A
            // extends HttpBase<UserModel> gives UserModel. The concrete class must therefore
            // extend HttpBase<Model> directly, or the cast to ParameterizedType fails.
            obj = gson.fromJson(result, ((ParameterizedType) getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[0]);

            // The subclass hook runs before the listeners, and all of them receive the same object
            // and raw text.
            onParseSuccess(obj, result);

            for(HttpListener<T> item : mHttpListeners)
            {
                item.parserSuccess(obj, result);
            }

        } catch (JsonSyntaxException e) {
            try {
                // 跳过 JSON 前的多余内容后重新解析
                int braceIndex = result.indexOf("{");
                // Only retries when text comes before the first brace, e.g. "ok{...}" gives braceIndex = 2
                // and parses from index 2. With -1 or 0 a retry would fail the same way. Callbacks
                // still receive the whole original result.
                if (braceIndex > 0) {
                    obj = gson.fromJson(result.substring(braceIndex), ((ParameterizedType) getClass()
                            .getGenericSuperclass()).getActualTypeArguments()[0]);
                    onParseSuccess(obj, result);

                    for(HttpListener<T> item : mHttpListeners)
                    {
                        item.parserSuccess(obj, result);
                    }
                } else {
                    // With no leading text to skip, the body is read as GsonObjModel<String> to
                    // recover the server's code and message. If even that fails, a model carrying
                    // HTTP_CODE_OTHERERROR and Gson's message is built instead.
                    GsonObjModel<String> base = null;
                    try {
                        base = gson.fromJson(result, new TypeToken<GsonObjModel<String>>() {
                        }.getType());
                    } catch (Exception exx) {
                        base = new GsonObjModel<String>();
                        base.code = HTTP_CODE_OTHERERROR;
                        base.message = "数据转换错误：" + exx.getMessage();
                    }
                    onParseError(base, result);
                }
            } catch (JsonSyntaxException e1) {
                // Reached when the text from the first brace onward is still not valid for T; it
                // is handled like the branch above.
                GsonObjModel<String> base = null;
                try {
                    base = gson.fromJson(result, new TypeToken<GsonObjModel<String>>() {
                    }.getType());
                } catch (Exception exx) {
                    base = new GsonObjModel<String>();
                    base.code = HTTP_CODE_OTHERERROR;
                    base.message = "数据转换错误：" + exx.getMessage();
                }
                onParseError(base, result);
            }
        }

        // Runs after either path, so the dialog closes only once the callbacks have finished.
        dismissProgressDlg();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The default hooks only log, and subclasses override them to act on the result.
     */
    public void onParseSuccess(T bean,String result) {
        Log.e(TAG, result);
    }

    /**
     * bean here is never the typed model, only a code and a message as strings.
     */
    public void onParseError(GsonObjModel<String> bean,String result) {
        Log.e(TAG, bean.message);
    }

}
