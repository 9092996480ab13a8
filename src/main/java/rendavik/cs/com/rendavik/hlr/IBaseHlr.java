/*
 * Relays each successful response body to mHandler as a message whose what is the id given to the
 * constructor, or 0 when none was given. Failures are only logged here, because the base class
 * already posts its own error message 0.
 */
package rendavik.cs.com.rendavik.hlr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.common.Constants;

import org.apache.http.Header;

public class IBaseHlr extends BaseHttpHlr {

	private int mid;

	public IBaseHlr(Context context) {
		// Reads Constants.SERVICE_URL once, at construction, so a later change to that field does
		// not reach this instance. mid stays 0.
		super(context, Constants.SERVICE_URL);
	}

	public IBaseHlr(Context context, String url, int id) {
		super(context, url);
		this.mid = id;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The body, decoded with the platform default charset, becomes msg.obj. Receivers tell
		// requests apart by checking what against the mid each instance was built with.
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... resuilt) {
				try {
					String res = resuilt[0];
					Message msg = mHandler.obtainMessage(mid);
					msg.obj = res;
					msg.what = mid;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(0);
					msg.obj = mContext.getString(R.string.service_error);
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
				return null;
			}
		}.execute(new String(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		error.printStackTrace();
	}
}
