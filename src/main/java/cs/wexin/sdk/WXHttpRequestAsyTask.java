/*
 * One-shot AsyncTask that POSTs form parameters to a URL on a background thread and delivers the
 * body or a failure to a callback on the main thread. A request is made with newInstance followed
 * by doPost. Because an AsyncTask can be executed only once, each request needs a new instance.
 * The callback is cleared after its first use, so it fires at most once per task.
 */
package cs.wexin.sdk;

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

public class WXHttpRequestAsyTask extends AsyncTask<Object, Void, String> {


    private static final String TAG = "task";
    private static final int BUFFER_SIZE = 8192;
    private static final String SERVLET_POST = "POST";
    /**
     * The timeout applies only to connecting.
     */
    private static final int TIME_OUT = 50000; // 网络连接超时的毫秒数
    /**
     * Counts total attempts, not extra retries: the loop runs at most three times.
     */
    private static final int MAX_RETRY_TIME = 3; // 请求失败时最多尝试的次数
    private HttpRequestCallBack callBack;
    private int retryCount = 0;// 统计重新尝试请求次数


    public static WXHttpRequestAsyTask newInstance(){
        return new WXHttpRequestAsyTask();
    }
    /**
     * A null map becomes an empty one, which sends an empty body. The URL and the map are passed
     * to execute as arguments 0 and 1, which is the order doInBackground reads them in.
     */
    public void doPost(String servlet, Map<String, Object> paramMap, HttpRequestCallBack callBack){
        this.callBack = callBack;
        if(paramMap == null){
            paramMap = new HashMap<String, Object>();
        }
        Log.e("tag", "请求URL:" + servlet);
        this.execute(servlet, paramMap);
    }

    @Override
    protected String doInBackground(Object... arg0) {
        String result = null;
        // Repeats until a 200 reply gives a body or three attempts are used, and each attempt
        // opens a new connection. For example, a 500 reply, then an IOException, then a 200 reply
        // returns the third body; three failures return null, which becomes onCancel.
        while(result==null&&retryCount<MAX_RETRY_TIME){
            if(this.isCancelled()){
                result = null;
                break;
            }
            try{
                URL url = new URL((String)arg0[0]);
                HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                urlConn.setConnectTimeout(TIME_OUT);
                urlConn.setDoOutput(true); // 使用 URL连接进行输出
                urlConn.setUseCaches(false); // 忽略缓存
                urlConn.setRequestMethod(SERVLET_POST);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.setRequestProperty("Charset", "UTF-8");
                urlConn.connect();

                // The cast requires the map to be a HashMap. Any other Map type throws, and the
                // generic catch counts that as a failed attempt.
                String param = prepareParam((HashMap<String, Object>) arg0[1]);
                Log.e("tag", "请求参数：" + ((HashMap<String, Object>) arg0[1]).keySet());
                byte[]bypes = param.getBytes("UTF-8");
                DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                dos.write(bypes);
                dos.flush();
                dos.close();

                // A status other than 200 counts as a failed attempt, and its body is not read.
                if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    //Post方法成功
                    InputStream inputStream = urlConn.getInputStream();
                    byte[] data = readStream(inputStream);
                    result = new String(data, "UTF-8");
                    Log.e("tag", "Post请求方式成功，返回数据如下："+ result);
                }else{
                    result = null;
                    Log.i("tag", "Post方式请求失败");
                }
            }catch (ProtocolException pe) {
                Log.e("tag", "CSMasterAsyTask-ProtocolException");
                result = null;
            }catch (IOException ioe) {
                Log.e("tag", "CSMasterAsyTask-IOException");
                result = null;
            }catch (Exception e) {
                result = null;
                Log.e("tag", "CSMasterAsyTask-Exception" + e.toString());
            }
            // Runs after every outcome, so each pass uses up one of the three attempts.
            retryCount++;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        Log.e("tag","onPostExecute:"+callBack+","+this.isCancelled());
        // A null result means every attempt failed, so the callback gets onCancel. Clearing the
        // callback keeps a later onCancelled from notifying it a second time.
        if (callBack != null && this.isCancelled() == false) {
            Log.e("tag","网络请求:onPostExecute："+result);
            if (result != null){
                callBack.onResponse(result);
            }else{
                callBack.onCancel();
            }
            callBack = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("tag","onCancelled的callBack不为空");
        if (callBack != null) {
            Log.e("tag","网络请求:onCancelled()");
            callBack.onCancel();
            callBack = null;
        }
    }

    /**
     * Joins the pairs as key=value separated by "&" in the map's iteration order, writing keys and
     * values as they are. For example, {code=abc, grant_type=authorization_code} gives
     * "code=abc&grant_type=authorization_code", possibly in the other order, and an empty map
     * gives "".
     */
    private static String prepareParam(Map<String, Object> paramMap) {

        StringBuffer sb = new StringBuffer();
        if (paramMap.isEmpty()) {
            return "";
        } else {
            for (String key : paramMap.keySet()) {
                Object value = paramMap.get(key);
                if (sb.length() < 1) {
                    sb.append(key).append("=").append(value);
                } else {
                    sb.append("&").append(key).append("=").append(value);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes the stream.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        inputStream.close();
        baos.close();
        return data;
    }
}
