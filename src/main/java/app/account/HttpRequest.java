/*
 * Sends signed, form-encoded POST requests to the SDK server on a new daemon thread and reports
 * the parsed JSON reply to an SLResponseCallback. postRequest adds the shared fields and the
 * signature to the caller's map and encodes it. The worker thread then writes the body, reads the
 * reply with readStream, and chooses between success, failure and callbackError. Success with code
 * "0" is called on the worker thread, while every other outcome is posted to the main thread
 * through mainHandler, so the AccountManager wrappers repost success themselves before touching
 * state.
 */
package app.account;

import android.os.Handler;
import android.os.Looper;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.sdk.SdkHelper;
import app.ui.dialog.SdkUtil;
import sdk.state.SdkState;

public class HttpRequest {
    public static HttpRequest instance = new HttpRequest();

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built once in the constructor. postRequest computes its own extra_data, channelid, time and
     * sign for each call instead of reading this map.
     */
    public HashMap<String, Object> commonParams;

    public HttpRequest() {
        String extra_data = SdkHelper.buildSortedJson(SdkHelper.getDeviceInfo());
        commonParams = new HashMap<>();
        commonParams.put("extra_data", extra_data);
        commonParams.put("channelid", SdkState.getInstance().getChannelId());
        commonParams.put("time", SdkHelper.getUnixTime());
        // The sign is computed before it is added, so it covers only extra_data, channelid and
        // time.
        String sign = SdkHelper.signParams(commonParams, SdkState.getInstance().getAppKey());
        commonParams.put("sign", sign);
    }

    /**
     * Mutates the caller's map by adding extra_data, channelid, time and sign.
     */
    public void postRequest(Map<String, Object> params, final String url, final SLResponseCallback callback) {
        try {
            params.put("extra_data", SdkHelper.buildSortedJson(SdkHelper.getDeviceInfo()));
            params.put("channelid", SdkState.instance.channelId);
            params.put("time", SdkHelper.getUnixTime());
            // Signed after the three shared fields are added and before sign itself is put, so the
            // signature covers the caller's fields plus extra_data, channelid and time.
            params.put("sign", SdkHelper.signParams(params, SdkState.instance.appKey));

            StringBuilder sb = new StringBuilder();
            int loop = 0;
            // Joins non-null entries as key=value, with values URL-encoded as UTF-8 and keys
            // written as they are. Example: entries a=1, b=null and c=x y yield a=1 and c=x+y
            // joined by &, in HashMap iteration order.
            for (String key : params.keySet()) {
                // loop counts the entries already written, so & goes only between two written
                // entries, never before the first or in place of a skipped null.
                if (loop > 0 && params.get(key) != null) {
                    sb.append("&");
                }
                if (params.get(key) != null) {
                    sb.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key).toString(), "utf-8")));
                    loop++;
                }
            }
            final String param = sb.toString();

            SdkUtil.logDebug("请求地址：" + url + " --- 请求参数：" + params.toString());

            // A new thread per request keeps the network I/O off the caller's thread; it is marked
            // daemon below before it starts.
            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        // With the ASCII keys used here and percent-encoded values, the body is
                        // ASCII, so the default charset of getBytes leaves it unchanged.
                        byte[] data = param.getBytes();
                        URL u = new URL(url);
                        final HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                        // Connect and read each time out after 5000 ms. A timeout throws into the
                        // outer catch and becomes callbackError on the main thread.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);

                        connection.setRequestMethod("POST");
                        connection.setInstanceFollowRedirects(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.connect();

                        DataOutputStream stream = new DataOutputStream(connection.getOutputStream());

                        stream.write(data);
                        stream.flush();
                        stream.close();
                        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                            try {
                                String res = readStream(connection.getInputStream());
                                SdkUtil.logDebug("响应地址：" + url + " --- 返回结果：" + res);
                                final JSONObject object = new JSONObject(res);
                                // getString coerces a numeric code to text, so both 0 and "0"
                                // count as success. Success is called here on the worker thread,
                                // while failure is posted.
                                if ("0".equals(object.getString("code"))) {
                                    callback.success(object);
                                } else {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.failure(object);
                                        }
                                    });
                                }
                            } catch (final Exception e) {
                                // Reached for an unreadable body, invalid JSON, a missing code, or
                                // an exception thrown by callback.success itself.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SdkUtil.logDebug("请求地址：" + url + "\n返回异常：" + e.toString());
                                        SdkHelper.callbackError(e.toString(), callback);
                                    }
                                });
                            }
                        }else{
                            // A non-200 reply always ends in callbackError with a fixed message;
                            // the body is read only for the log.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String res = null;
                                    try {
                                        res = readStream(connection.getInputStream());
                                    } catch (IOException e) {
                                        SdkUtil.logDebug("请求地址：" + url + "\n返回异常：" + null);
                                    }
                                    SdkUtil.logDebug("请求地址：" + url + "\n返回异常：" + res);
                                    SdkHelper.callbackError("请求响应失败", callback);
                                }
                            });
                        }

                        connection.disconnect();

                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SdkUtil.logDebug("请求地址：" + url + "\n返回异常：" + e.toString());
                                SdkHelper.callbackError(e.toString(), callback);
                            }
                        });
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        }catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkUtil.logDebug("请求地址：" + url + "\n返回异常：" + e.toString());
                    SdkHelper.callbackError(e.toString(), callback);
                }
            });
        }
    }

    /**
     * Reads 1024-byte chunks until the end of the stream, closes the stream, and decodes the bytes
     * with the platform default charset, which is UTF-8 on Android.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, length);
        }
        byteArrayOutputStream.close();
        inputStream.close();
        // 响应的数据
        return new String(byteArrayOutputStream.toByteArray());
    }

}
