/*
 * Issues asynchronous HTTP GET and POST calls and leaves response handling to a subclass. Each
 * request first checks connectivity. When offline, it sends message 0 with an error text to
 * mHandler instead of contacting the network. When online, it forwards the library's success and
 * failure callbacks to the abstract onSuccess and onFailure. Failures also post message 0 through
 * onHttpRequestFailed, and the two body-carrying posts pass successful bodies to noLoginOption.
 * setHandler must be called before a request that can run offline, and setUrl before any request
 * when the constructor got no URL.
 */
package rendavik.cs.com.rendavik.hlr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.http.HttpUtil;
import rendavik.cs.com.rendavik.http.NetUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpHlr<T> {
	protected Context mContext;
	private String mUrl;
	protected Handler mHandler;
	protected ArrayList<T> mList;
	protected int ACTION = 0;
	/**
	 * 是否是退出请求
	 */
	private boolean mIsExitReq = false;
	/**
	 * 是否是ListView类型请求
	 */
	private boolean mIsListViewReq = true;

	/**
	 * Leaves mUrl and mList null; setUrl must be called before any get or post.
	 */
	public BaseHttpHlr(Context context) {
		this.mContext = context;
	}

	public BaseHttpHlr(Context context, String url) {
		this.mContext = context;
		this.mUrl = url;
	}

	public BaseHttpHlr(Context context, String url, ArrayList<T> l) {
		this.mContext = context;
		this.mUrl = url;
		this.mList = l;
	}

	public BaseHttpHlr(Context context, ArrayList<T> l) {
		this.mContext = context;
		this.mList = l;
	}

	/**
	 * Returns the library's RequestHandle once a request starts, or null when offline, so callers
	 * must check it before use.
	 */
	public RequestHandle get() {
		RequestHandle handle = null;
		if (NetUtil.isNetworkConnected(mContext)) {
			handle = HttpUtil.getInstance(mContext).get(mUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					BaseHttpHlr.this.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// The subclass handler runs first, then onHttpRequestFailed posts its own
					// message 0 for the same error.
					BaseHttpHlr.this.onFailure(statusCode, headers, responseBody, error);
					onHttpRequestFailed(error);
					error.printStackTrace();
				}
			});
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
			// mHandler must already be set here, since it is used directly to obtain message 0.
			Message msg = mHandler.obtainMessage(0);
			msg.obj = mContext.getString(R.string.request_error);
			mHandler.sendMessage(msg);
		}
		return handle;
	}

	public RequestHandle post() {
		RequestHandle handle = null;
		if (NetUtil.isNetworkConnected(mContext)) {
			// No RequestParams are sent, so everything the server needs must already be in mUrl.
			handle = HttpUtil.getInstance(mContext).post(mContext, mUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					BaseHttpHlr.this.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					BaseHttpHlr.this.onFailure(statusCode, headers, responseBody, error);
					onHttpRequestFailed(error);
					error.printStackTrace();
				}
			});
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
			Message msg = mHandler.obtainMessage(0);
			// Unlike the other offline branches, obj here is a fixed literal rather than the
			// request_error string.
			msg.obj = "无语";
			mHandler.sendMessage(msg);
		}
		return handle;
	}

	public RequestHandle post(RequestParams params) {
		RequestHandle handle = null;
		if (NetUtil.isNetworkConnected(mContext)) {
			handle = HttpUtil.getInstance(mContext).post(mContext, mUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					BaseHttpHlr.this.onSuccess(statusCode, headers, responseBody);
					// Runs after the subclass has handled the body; the two no-body calls, get and
					// post(), skip this step.
					noLoginOption(responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					BaseHttpHlr.this.onFailure(statusCode, headers, responseBody, error);
					onHttpRequestFailed(error);
					error.printStackTrace();
				}
			});
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
			Message msg = mHandler.obtainMessage(0);
			msg.obj = mContext.getString(R.string.request_error);
			mHandler.sendMessage(msg);
		}
		return handle;
	}

	public RequestHandle post(StringEntity params) {
		RequestHandle handle = null;
		if (NetUtil.isNetworkConnected(mContext)) {
			// Sends the entity as the request body with content type application/json.
			handle = HttpUtil.getInstance(mContext).post(mContext, mUrl, params, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					BaseHttpHlr.this.onSuccess(statusCode, headers, responseBody);
					noLoginOption(responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					BaseHttpHlr.this.onFailure(statusCode, headers, responseBody, error);
					onHttpRequestFailed(error);
					error.printStackTrace();
				}
			});
		} else {
			// This overload shows no toast when offline; it only posts message 0.
			Message msg = mHandler.obtainMessage(0);
			msg.obj = mContext.getString(R.string.request_error);
			mHandler.sendMessage(msg);
		}
		return handle;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public abstract void onStart();

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	public void setAction(int action) {
		ACTION = action;
	}

	/**
	 * 是否需要被动登陆
	 * 
	 * @param data
	 */
	private void noLoginOption(final byte[] data) {
		// 从Context的toString结果中截取当前类的类名
		String contextString = mContext.toString();
		// Takes the text between the last dot and the first @ of Context.toString(). For the
		// default form pkg.ui.LoginAty@1a2b this yields LoginAty. If the string has no @, or its
		// first @ comes before the last dot, substring throws.
		String classname = contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));

		// Responses received while the context is LoginAty are not inspected.
		if (!classname.equals("LoginAty")) {
			/** 异步线程判断是否需要回调 */
			new AsyncTask<String, Integer, Void>() {
				@Override
				protected Void doInBackground(String... resuilt) {
					String res = resuilt[0];
					try {
						// Runs on a background thread. A body that is not a JSON object, or has no
						// integer state field, is logged and ignored.
						JSONObject jsonObject = new JSONObject(res);
						if (jsonObject.getInt("state") == 0) {
							boolean isExitReq = mIsExitReq;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute(new String(data));
		}
	}

	/**
	 * 设置是否是退出请求
	 * 
	 * @param isExitReq
	 */
	public void setIsExitReq(boolean isExitReq) {
		this.mIsExitReq = isExitReq;
	}

	/**
	 * 是否是ListView类型请求
	 * 
	 * @param mIsListViewRequest
	 */
	public void setIsListViewRequest(boolean mIsListViewRequest) {
		this.mIsListViewReq = mIsListViewRequest;
	}

	private void onHttpRequestFailed(Throwable error) {
		// Nothing is sent when error is null or mHandler is null.
		if (error != null) {
			String errorStr = error.toString();
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(0);
				/** 如果是ListView类型请求，设置时间字段 */
				if (mIsListViewReq) {
					// mIsListViewReq starts true, so arg1 is 5000 unless
					// setIsListViewRequest(false) was called.
					msg.arg1 = 5000;
				}
				// Matches substrings of the exception's toString. For example, an error whose text
				// contains refused gets the server-error message; any other error gets the
				// request_error string.
				if (errorStr.contains("target server failed") || errorStr.contains("EHOSTUNREACH") || errorStr.contains("refused")) {
					msg.obj = "服务器异常,请稍后重试";
				} else {
					msg.obj = mContext.getString(R.string.request_error);
				}
				mHandler.sendMessage(msg);
			}
		}
	}
}
