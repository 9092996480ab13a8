/*
 * Sends a form-style POST on an AsyncTask background thread and returns the response text to a
 * CSMasterHttpCallBack on the main thread. doPost stores the callback, replaces a null parameter
 * map with an empty one and starts the task. doInBackground makes up to three attempts, stopping
 * at the first HTTP 200 body. onPostExecute or onCancelled then reports exactly one outcome and
 * clears the callback. AsyncTask.execute can run only once per instance, so each request needs a
 * fresh object from newInstance.
 */
package rendavik.cs.com.rendavik.common.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述： 作为master子线程通过HttpURLConnection以map键值对过的形式的网络请求
 **/
public class CSMasterAsyTask extends AsyncTask<Object, Void, String> {
	/**
	 * 日志TAG
	 */
	private static final String TAG = "task";
	/**
	 * 超时时间
	 */
	private static final int TIME_OUT = 20000;

	/**
	 * 请求方式
	 */
	private static final String SERVLET_POST = "POST";
	/**
	 * 最大重试次数
	 */
	private static final int MAX_RETRY_TIME = 3;
	/**
	 * 回调回复
	 */
	private CSMasterHttpCallBack callBack;
	/**
	 * 重试次数
	 */
	private int retryCount;

	/**
	 * 静态建立task的方法
	 *
	 * @return
	 */
	public static CSMasterAsyTask newInstance() {
		return new CSMasterAsyTask();
	}

	/**
	 * 接口post方法执行数据
	 *
	 * @param url      接口url
	 * @param paramMap post参数
	 * @param callBack 请求回调
	 */
	public void doPost(String url, Map<String, Object> paramMap, CSMasterHttpCallBack callBack) {
		// The callback must be stored before execute, because onPostExecute and onCancelled read
		// it when the background work ends.
		this.callBack = callBack;
		// A null map becomes empty so prepareParam can call isEmpty; the request body is then an
		// empty string.
		paramMap = paramMap == null ? new HashMap<String, Object>() : paramMap;
		execute(url, paramMap);
	}

	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		// retryCount is an instance field starting at 0, so one task makes at most 3 attempts. A
		// non-200 status or any exception leaves result null and the next attempt starts at once.
		while (result == null && retryCount < MAX_RETRY_TIME) {//有重试机制
			// Checked before each attempt so a cancelled task stops retrying. AsyncTask then calls
			// onCancelled instead of onPostExecute and discards this return value.
			if (isCancelled()) return null;
			try {//通过HttpURLConnection来网络请求
				URL url = new URL((String) params[0]);//获取请求URL
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();//获取HttpURLConnection对象
				urlConn.setConnectTimeout(TIME_OUT);//设置超时时间
				urlConn.setDoOutput(true);//设置可输出
				urlConn.setUseCaches(false);//设置不缓存
				urlConn.setRequestMethod(SERVLET_POST);//设置post请求
				urlConn.setInstanceFollowRedirects(true);//设置支持重定向
				urlConn.setRequestProperty("Charset", "UTF-8");//设置请求编码格式：UTF-8
				urlConn.connect();//这里实际上是在发送请求
				// params[1] is the map passed by doPost. A value of another type fails this cast,
				// and the generic Exception catch counts that as a failed attempt.
				String paramStr = prepareParam((Map<String, Object>) params[1]);//post方式需要的参数
				Log.e("tag","请求参数："+paramStr);
				DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
				dos.write(paramStr.getBytes("UTF-8"));//写入参数
				dos.flush();
				dos.close();
				// Only HTTP 200 produces a result; any other status leaves result null so the loop
				// tries again.
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {//请求返回成功
					byte[] data = readStream(urlConn.getInputStream());//获取返回输入流
					result = new String(data, "UTF-8");//获取string类型的返回数据
					Log.e("tag","Post请求方式成功，返回数据如下："+result);
				} else Log.i("tag", "Post方式请求失败");
			} catch (ProtocolException e) {
				result = null;//置空结果
			} catch (IOException e) {
				// IO failures are only logged; result stays null, which lets the loop retry.
				e.printStackTrace();//打印堆栈信息
			} catch (Exception e) {
				result = null;
			}
			// Counted after every attempt, successful or not. A success ends the loop through the
			// result check instead.
			retryCount++;//重试机制
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// After all attempts fail, onCancel runs instead of onResponse. The callback is cleared so
		// it fires at most once.
		if (callBack != null && !isCancelled()) {//请求完成并没有被中途cancel的情况下
			if (result != null) callBack.onResponse(result);
			else callBack.onCancel();
			callBack = null;//置空
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Clearing the callback here, as onPostExecute also does, keeps onCancel from being
		// delivered more than once.
		if (callBack != null) {//请求cancel的情况
			callBack.onCancel();
			callBack = null;
		}
	}

	/**
	 * 根据post的Map<String, Object>参数组装post需要的请求参数
	 * 需要注意的是key与value是直接拼接过来的，没用加特殊符号
	 *
	 * @param paramMap
	 * @return
	 */
	private static String prepareParam(Map<String, Object> paramMap) {
		StringBuffer sb = new StringBuffer();
		if (paramMap.isEmpty()) return "";//这里也就说post传递时可以不带参数
		else {
			for (String key : paramMap.keySet()) {//遍历key
				Object value = paramMap.get(key);
				// Each key and value is appended as its text form with nothing escaped, so a null
				// value is written as null. For example, {a=1, b=2} gives a=1&b=2. The pair order
				// follows the map's key iteration order, which a HashMap does not fix.
				if (sb.length() < 1) sb.append(key).append("=").append(value);//以key=value的形式拼接
				else sb.append("&").append(key).append("=").append(value);//以&key=value的形式拼接
			}
			return sb.toString();//这里返回的大概类似key1=value1&key2=value2&key3=value3的形式
		}
	}

	/**
	 * 接口返回流数据转换为byte[]
	 *
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	private static byte[] readStream(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//建立byte类型的数据流
		// Copies at most 1024 bytes per read until read returns -1 at end of stream. For example,
		// a 2500-byte body can arrive as 1024, 1024 and 452 bytes.
		while ((len = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		// The response stream is closed here, so the caller must not read from it afterwards.
		inputStream.close();
		baos.close();
		return data;
	}

	private static final int BUFFER_SIZE = 8 * 1024; // 8k
}
