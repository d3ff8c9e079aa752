/*
 * Sends point-of-interest requests to the Baidu geodata HTTP API through one async client per
 * instance and hands each outcome to a caller's listener. startBaiduRpcId builds the URL from the
 * host plus a path constant and chooses POST for create, update and delete, GET otherwise.
 * startBaiduLbsRpcUrl logs the request and dispatches it with a fresh RpcAjaxCallBack that carries
 * the listener. The callback turns a transport failure or a response body into a
 * BaiduLbsRpcResult, and isSucceed requires both a parsed body and a status of 0.
 */
package renneren.com.o2o.baidu;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLbsRpc {

    /**
     * Not final, so it can be reassigned at run time; the URL is this value plus the path, e.g.
     * "/poi/list" gives ".../geodata/v3/poi/list".
     */
    public static String BAIDULBS_HOST = "http://api.map.baidu.com/geodata/v3";

    public static final String COORD_TYPE_GPS = "1"; //GPS坐标
    public static final String COORD_TYPE_GAODE = "2"; //国测局坐标
    public static final String COORD_TYPE_BAIDU = "3"; //百度经纬度坐标
    public static final String COORD_TYPE_BAIDU_MoKaTuo = "4"; //百度墨卡托坐标

    /**
     * Path suffixes for startBaiduRpcId; the first three select POST there, detail and list go out
     * as GET.
     */
    public static final String baidu_lbs_create = "/poi/create";
    public static final String baidu_lbs_update = "/poi/update";
    public static final String baidu_lbs_delete = "/poi/delete";
    public static final String baidu_lbs_detail = "/poi/detail";
    public static final String baidu_lbs_list = "/poi/list";

    /**
     * Every request made through this object shares this client.
     */
    AsyncHttpClient http = new AsyncHttpClient();

    public BaiduLbsRpc() {
        super();
    }

    public static interface BaiduLbsRpcResultListener {
        public void onRpcResult(BaiduLbsRpcResult rr);
    }

    public static class BaiduLbsRpcResult {

        /**
         * Set true only after an HTTP success whose body parsed as a JSON object; starts false.
         */
        public boolean succeed;

        /**
         * 0 on HTTP success and -1 on failure; the real HTTP status code is not stored.
         */
        public int httperrcode;
        public String httperrmsg;
        public JSONObject responseJo;
        /**
         * Taken with optInt, so a JSON body without "status" leaves 0 and still passes isSucceed.
         */
        public int status;
        public String message;

        public BaiduLbsRpcResult() {
            super();
            this.succeed = false;
        }

        /**
         * Example: HTTP 200 with {"status":2} gives succeed true but isSucceed false.
         */
        public boolean isSucceed() {
            return succeed && status == 0 ? true : false;
        }
    }

    public void startBaiduRpcId(String rpcid, RequestParams params, BaiduLbsRpcResultListener listener) {

        String url = BAIDULBS_HOST + rpcid;

        boolean postmethod = false;
        // Exact string match, so a path written any other way falls back to GET.
        if (rpcid.equals(baidu_lbs_create) || rpcid.equals(baidu_lbs_update) || rpcid.equals(baidu_lbs_delete)) {
            postmethod = true;
        }

        startBaiduLbsRpcUrl(url, params, postmethod, listener);
    }

    public void startBaiduLbsRpcUrl(String url, RequestParams params, boolean postmethod, BaiduLbsRpcResultListener listener) {

        // Logs the params as a query string even for POST, where they are actually sent in the
        // body.
        Log.e("protocol", AsyncHttpClient.getUrlWithQueryString(true, url, params));

        // A new callback per request lets concurrent requests each report to their own listener.
        RpcAjaxCallBack cb = new RpcAjaxCallBack();
        cb.listener = listener;

        if (postmethod) {
            http.post(url, params, cb);
        } else {
            http.get(url, params, cb);
        }
    }

    /**
     * Static, so a pending request holds no reference to the BaiduLbsRpc that started it.
     */
    static class RpcAjaxCallBack extends TextHttpResponseHandler {

        public BaiduLbsRpcResultListener listener;

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e("protocol", "-------------------request failed begin-------------------");
            Log.e("protocol", String.format("errorNo=%d  strMsg=%s", 1, throwable.getLocalizedMessage()));
            Log.e("protocol", "-------------------response failed end-------------------");

            if (listener != null) {
                BaiduLbsRpcResult rr = new BaiduLbsRpcResult();
                rr.succeed = false;
                rr.httperrcode = -1;
                rr.httperrmsg = throwable.getLocalizedMessage();

                // Exceptions thrown by the listener are swallowed so they do not escape into the
                // HTTP library's callback.
                try {
                    listener.onRpcResult(rr);
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("protocol", "-------------------response json begin-------------------");
            // Only the first 200 characters of a long body are logged.
            if (responseString.length() > 200) {
                Log.e("protocol", responseString.substring(0, 200));
            } else {
                Log.e("protocol", responseString);
            }
            Log.e("protocol", "-------------------response json end-------------------");

            if (listener != null) {
                BaiduLbsRpcResult rr = new BaiduLbsRpcResult();
                rr.succeed = true;
                rr.httperrcode = 0;

                // A body that is not a JSON object leaves succeed false, responseJo null and
                // status 0.
                try {
                    JSONObject jo = new JSONObject(responseString);
                    rr.responseJo = jo;

                    rr.status = jo.optInt("status");
                    rr.message = jo.optString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    rr.succeed = false;
                }

                // The listener is called whether or not parsing succeeded; here its exceptions are
                // not caught.
                listener.onRpcResult(rr);
            }
        }
    }
}
