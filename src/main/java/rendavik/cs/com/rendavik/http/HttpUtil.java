/*
 * Keeps one lazily built AsyncHttpClient shared through a static field. The client follows up to
 * three redirects, circular ones included, and stores cookies in a PersistentCookieStore so they
 * survive restarts. HttpResponseHandlerInterface declares start, success and failure callbacks
 * that carry the status, headers and body.
 */
package rendavik.cs.com.rendavik.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;

public class HttpUtil {

	public static AsyncHttpClient asyncHttpClient = null;
	public static interface HttpResponseHandlerInterface {
		public void onStart();
		public void onSuccess(int statusCode, Header[] headers,
							  byte[] responseBody);
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error);
	}

	public static AsyncHttpClient getInstance(Context mContext) {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.getHttpClient().getParams()
					.setParameter("http.protocol.max-redirects", 3);
			asyncHttpClient.getHttpClient().getParams()
					.setParameter("http.protocol.allow-circular-redirects", true);
			// The application context is used so the shared client does not keep an Activity
			// alive.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext.getApplicationContext());
			asyncHttpClient.setCookieStore(myCookieStore);
		}
		return asyncHttpClient;
	}

}
