/*
 * Sends one form-style POST on a background thread and hands the body to a CSMasterHttpCallBack on
 * the main thread. doPost stores the callback and starts the task with the URL and parameter map.
 * doInBackground tries up to MAX_RETRY_TIME times until a 200 response arrives. Then onPostExecute
 * or onCancelled delivers at most one callback and clears it. An AsyncTask runs only once, so each
 * request needs a new instance from newInstance.
 */
package rendavik.cs.com.rendavik.http;

import android.os.AsyncTask;
import android.util.Log;

import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;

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
 * description：继承AsyncTask
 */
public class CSHttpRequestAsyTask extends AsyncTask<Object, Void, String> {
    private static final String TAG = "task";
    private static final String SERVLET_POST = "POST";// post请求
    private static final int BUFFER_SIZE = 1024 * 8;
    /**
     * Set by doPost and cleared after the first callback fires, so a later onPostExecute or
     * onCancelled finds null and stays silent.
     */
    private CSMasterHttpCallBack callBack;
    /**
     * Attempts made so far; it starts at 0 for each instance and is never reset.
     */
    private int retryCount;
    private static final int MAX_RETRY_TIME = 3;
    /**
     * Connect timeout in milliseconds, that is 50 s.
     */
    private static final int TIME_OUT = 50000;//网络连接时间

    public static CSHttpRequestAsyTask newInstance() {
        return new CSHttpRequestAsyTask();
    }

    public void doPost(String url, Map<String, Object> params,
                       CSMasterHttpCallBack callBack) {
        // Stored before execute because the result comes back later, on the main thread.
        this.callBack = callBack;
        // A null map becomes an empty one, so prepareParam sends an empty body instead of failing
        // on null.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        Log.e("tag", "请求URL:" + url);
        // The URL goes in as params[0] and the map as params[1], and doInBackground casts them
        // back in that order. A second execute on the same instance throws IllegalStateException
        // from AsyncTask.
        this.execute(url, params);

    }

    @Override
    protected String doInBackground(Object... params) {
        String response = null;
        // Stops at the first non-null body or after three attempts; a non-200 status or any
        // exception leaves response null and uses up one attempt. Example: fail, fail, succeed
        // returns the third body, while three failures return null.
        while (response == null && retryCount < MAX_RETRY_TIME) {
            // Cancellation is checked only before each attempt, not while a request is in
            // progress.
            if (isCancelled()) {
                return null;
            }
            try {
                URL url = new URL((String) params[0]);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setConnectTimeout(TIME_OUT);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestMethod(SERVLET_POST);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.setRequestProperty("Charset", "UTF-8");
                // The settings above have to be applied before connect, because the method and
                // request properties cannot change once connected.
                urlConn.connect();
                // The parameters go in the request body as key=value pairs, written as UTF-8
                // bytes.
                String param = prepareParam((Map<String, Object>) params[1]);
                Log.e("tag", "请求参数：" + param);
                DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                dos.write(param.getBytes("UTF-8"));
                dos.flush();
                dos.close();

                // Only 200 counts as success; any other code, including 201 or 204, is treated as
                // a failed attempt.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] data = readStream(urlConn.getInputStream());
                    response = new String(data, "UTF-8");
                    Log.e("tag", "Post请求方式成功，返回数据如下：" + response);
                } else {
                    response = null;
                    Log.i("tag", "Post方式请求失败");
                }
            } catch (ProtocolException e) {
                Log.e("tag", "CSMasterAsyTask-ProtocolException");
                response = null;
            } catch (IOException e) {
                Log.e("tag", "CSMasterAsyTask-IOException");
                response = null;
            } catch (Exception e) {
                response = null;
                Log.e("tag", "CSMasterAsyTask-Exception" + e.toString());
            }
            retryCount++;
        }
        return response;
    }

    /**
     * Runs on the main thread with the background result; a null result means every attempt failed
     * and is reported through onCancel, not onResponse.
     */
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        Log.e("tag", "onPostExecute:" + callBack + "," + isCancelled());

        if ((callBack != null) && (!isCancelled())) {
            Log.e("tag", "网络请求:onPostExecute：" + result);
            if (result != null) {
                callBack.onResponse(result);
            } else {
                callBack.onCancel();
            }
            // Clearing the callback keeps this task to at most one callback.
            callBack = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("tag", "onCancelled的callBack不为空");
        if (callBack != null) {
            Log.e("tag", "网络请求:onCancelled()");
            callBack.onCancel();
            callBack = null;
        }
    }


    /**
     * Joins the entries as key=value with & between them, in the map's iteration order, using each
     * value's string form without URL encoding. For a HashMap, {a=1, b=x} gives a=1&b=x or
     * b=x&a=1, and a null value appears as the text null.
     */
    private static String prepareParam(Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        if (map.isEmpty()) {
            return "";
        }
        for (String key : map.keySet()) {
            Object value = map.get(key);
            // An empty buffer marks the first pair, which gets no leading &.
            if (sb.length() < 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append("&").append(key).append("=").append(value);
            }
        }
        return sb.toString();
    }

    /**
     * 将输入流转换为字节数组
     *
     * @param inputStream 输入流
     * @return 字节数组
     * @throws IOException
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        // Reads 1 KB at a time until read returns -1 at the end of the stream; the output buffer
        // grows as needed.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        // The input stream is closed here, so callers must not read it afterwards.
        inputStream.close();
        bos.close();
        return data;
    }
}
