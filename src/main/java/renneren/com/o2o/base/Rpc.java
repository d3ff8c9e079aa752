/*
 * Sends form POST requests through an asynchronous HTTP client and turns each text response into
 * an RpcResult handed to a listener. All Rpc instances share one static persistent cookie store,
 * created by the first constructor call. startRpcId joins a base URL and rpcid and passes to
 * startRpcUrl; the upload variants post a file instead of RpcParams. Every posted RequestHandle is
 * kept so onDestroy can cancel it, and finished ones are pruned before each new post. A
 * picked-image upload chain keeps its list, listener and context in instance fields and uploads
 * one image at a time until every image has a key.
 */
package renneren.com.o2o.base;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.widget.Toast;

import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.JsonMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.ImageUtil;
import renneren.com.o2o.util.StringUtil;
import renneren.info.wangchen.simplehud.SimpleHUD;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class Rpc {

    /**
     * Each request gets a context of its own over the client's shared one (and its cookie store),
     * so concurrent requests never read back each other's connection.
     */
    AsyncHttpClient http = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // DefaultedHttpContext reads an attribute from the fresh BasicHttpContext first and
            // falls back to the client's context, while writes go only to the fresh one.
            return super.newAsyncHttpRequest(client, new DefaultedHttpContext(new BasicHttpContext(), httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    public Context mContext = null;
    /**
     * Holds handles of requests this instance posted, so onDestroy can cancel them.
     */
    ArrayList<RequestHandle> requestHandles = new ArrayList<RequestHandle>();
    /**
     * Overwritten by every startRpcUrl call, so it holds only the most recent start time.
     */
    public long begin_time;
    /**
     * showError shows rr.httperrmsg itself, instead of the fixed network text, only when
     * httperrcode equals this value.
     */
    public static final int JSONEXCEPTCODE = 13579;

    /**
     * Static and null until the first Rpc is constructed, so getCookies and getHeaders need one
     * constructed instance first.
     */
    static PersistentCookieStore s_myCookieStore;
    public static List<Cookie> getCookies() {
        return s_myCookieStore.getCookies();
    }

    /**
     * Keys the map by cookie domain, so a later cookie of the same domain replaces an earlier one:
     * cookies a=1 and b=2 on x.com leave only "b=2;domain=x.com".
     */
    public static Map<String,String> getHeaders()
    {
        List<Cookie> cookies = getCookies();
        Map<String,String> map = new HashMap<String, String>();
        for(int i=0;i<cookies.size();++i){
            String cookiestr = cookies.get(i).getName()+"="+cookies.get(i).getValue()+  ";domain="+cookies.get(i).getDomain();
            map.put(cookies.get(i).getDomain(), cookiestr);
        }
        return map;
    }
    /**
     * Clears the single shared store, so cookies vanish for every Rpc instance, not just this one.
     */
    public void clearCookies(){
        if( s_myCookieStore !=null){
            s_myCookieStore.clear();
        }
    }
    /**
     * Only the first context passed in creates the store; later instances reuse it, but each keeps
     * its own context for callbacks and image uploads.
     */
    public Rpc(Context context)
    {
        if(s_myCookieStore ==null){
            s_myCookieStore = new PersistentCookieStore(context);
        }
        http.setCookieStore(s_myCookieStore);
        mContext = context;
    }

    /**
     * One instance is created per request and carries that request's rpcid for log lines and its
     * listener for the result.
     */
    static class RpcAjaxCallBack extends TextHttpResponseHandler {
        public RpcResultListener listener;
        long begin_time;
        Context mContext;
        static final String _network_request_time = "network_request_time";
        String rpcid;
        public RpcAjaxCallBack(long begin_time,Context mContext,String rpcid,RpcResultListener listener){
            this.begin_time = begin_time;
            this.mContext= mContext;
            this.rpcid = rpcid;
            this.listener = listener;
        }

        @Override
        public void onFailure(int statusCode,org.apache.http.Header[] headers, String strMsg, Throwable t) {
            Log.e("protocol", "-------------------request failed begin--------"+rpcid+"-------------------");
            int errorNo = 1;
            Log.e("protocol", String.format("errorNo=%d  strMsg=%s", errorNo, t.getLocalizedMessage()));
            Log.e("protocol", "-------------------response failed end-------------------");

            if(listener!=null){
                RpcResult rr= new RpcResult();
                rr.succeed = false;
                rr.httperrcode = -1;
                rr.httperrmsg = t.getLocalizedMessage();
                listener.onRpcResult(rr);

            }
        }
        String decrypt(String str){
            return str;
        }
        /**
         * Inflates zlib data into a UTF-8 string; any exception is swallowed, so corrupt input
         * gives an empty or partial-free "" result.
         */
        public String decompress(byte[] data)
        {
            String strjson_resp = "";
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                InflaterInputStream ios = new InflaterInputStream(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte []  temp = new byte[1024];
                int n = ios.read(temp);
                while(n > 0){
                    baos.write(temp,0,n);
                    n = ios.read(temp) ;
                }
                baos.flush();
                byte[] buffer = baos.toByteArray();
                strjson_resp =new String(buffer,"UTF-8");
            } catch (Exception e) {
            }
            return strjson_resp;
        }

        @Override
        public void onSuccess(int statusCode,org.apache.http.Header[] headers, String t) {
            Log.e("protocol", "-------------------response json begin-----"+rpcid+"-------------------");
            // Only the first 200 characters are logged, so the formatted log may end with
            // unbalanced braces.
            if (t.length() > 200)
            {

                Log.e("protocol", formatJson(t.substring(0, 200)));
            }
            else
            {
                Log.e("protocol", formatJson(t));
            }
            Log.e("protocol", "-------------------response json end-------------------");

            if(listener!=null){
                RpcResult rr= new RpcResult();
                rr.succeed = true;
                rr.httperrcode = 0;
                try{
                    JSONObject jo = new JSONObject(t);
                    rr.responseJo = jo;
                    rr.header = Header.fromJo(rr.responseJo);
                    // Without an object "data" the listener still runs, but data and pager stay
                    // null.
                    if(jo.optJSONObject("data") != null) {
                        rr.data = rr.responseJo.optJSONObject("data");
                        rr.pager = JsonMapper.nonEmptyMapper().fromJo(rr.data.optJSONObject("page"), PageDTO.class);
                        listener.onRpcResult(rr);
                    }
                    else
                    {
                        listener.onRpcResult(rr);
                    }
                    jo.has("e");
                }
                catch (JSONException ex)
                {
                    // A body that is not a JSON object gets a synthetic failed header, so
                    // isSucceed is false and showError shows its message; responseJo, data and
                    // pager stay null.
                    rr.header = new Header();
                    rr.header.success = false;
                    rr.header.msg ="解析失败";
                    rr.header.statusCode = 404;
                    listener.onRpcResult(rr);
                }
            }


        }

    }


    /**
     * Handles stay in the list after cancelling; the next removeFinishedHandles drops them.
     */
    public void onDestroy(){

        for(RequestHandle rh:requestHandles){
            rh.cancel(true);
        }
    }
    public void startRpcId(String rpcid,RpcParams params,RpcResultListener listener){

        startRpcId(O2oConfigBase.RPC_API(),rpcid,params,listener);
    }
    public void startRpcId(String base_url,String rpcid ,RpcParams params,RpcResultListener listener){
        String url = base_url+rpcid;
        startRpcUrl(url,rpcid,params,listener);
    }
    /**
     * Prunes finished handles before adding the new one, keeping the list from growing with every
     * call.
     */
    public void startRpcUrl(String url,String rpcid,RpcParams params,RpcResultListener listener){
        Log.e("protocol", url);
        begin_time = System.currentTimeMillis();
        RpcAjaxCallBack callbackAjax = new RpcAjaxCallBack(begin_time,mContext,rpcid,listener);
        removeFinishedHandles();
        RequestHandle rh =  http.post(url, params.buildRequestParams(), callbackAjax);
        requestHandles.add(rh);
    }
    /**
     * Blocks the calling thread while reading the whole HTTPS response; a non-HTTPS URL fails the
     * cast, and any read or JSON error is only printed, so the listener is not called.
     */
    public static void open(String urlAddress,RpcResultListenerWeixin listener){
        try {
            URL url = new URL(urlAddress);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());

            final StringBuilder sb = new StringBuilder();
            for (int r = isr.read(); r != -1; r = isr.read())
                sb.append((char)r);
            isr.close();
            if(listener!=null) {
                JSONObject jo =new JSONObject( sb.toString());
                listener.onRpcResult(jo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Collects matches first and removes them afterwards, because removing while iterating the
     * same list would throw ConcurrentModificationException.
     */
    void removeFinishedHandles()
    {
        ArrayList<RequestHandle> temp = new ArrayList<RequestHandle>();
        for(RequestHandle rh: requestHandles){
            if(rh.isFinished() || rh.isCancelled()){
                temp.add(rh);
            }
        }
        requestHandles.removeAll(temp);

        }

    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }
    /**
     * Pretty-prints by characters without tracking quotes, so braces or commas inside string
     * values are split too; {"a":1,"b":[2]} becomes {, tab "a":1, then tab "b":[, two tabs 2, tab
     * ], and } on separate lines.
     */
    public static String formatJson(String json) {
        if (json == null || "".equals(json)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;
        for (int i = 0; i < json.length(); i++) {
            last = current;
            current = json.charAt(i);
            switch (current) {
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    addIndentBlank(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    indent--;
                    addIndentBlank(sb, indent);
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    // Only a comma directly after a backslash stays on the line; other commas
                    // start a new indented line.
                    if (last != '\\') {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }

        return sb.toString();
    }
    /**
     * Logs the formatted JSON line by line under the given tag, logging any IOException instead of
     * throwing it.
     */
    public static void formatToLogHoleJsonNoException(String json, String key) {
        try {
            Rpc.formatToLogHoleJson(json, key);
        }catch(IOException e){
            Log.e("ioexception",e.getMessage());
        }
    }
    public static void formatToLogHoleJson(String json, String key) throws IOException {
        String httpstr = formatJson(json);
        // Converts with the platform default charset in both directions.
        BufferedReader br=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(httpstr.getBytes())));
        String tstring=null;
        //按行读取
        while((tstring=br.readLine())!=null)
        {
            Log.e(key,tstring);
        }
        br.close();
    }
    /**
     * Posts the caller's RequestParams directly, adding ticket, water_mark as 1 or 0, and the
     * file.
     */
    public void startRpcUploadImage(String rpcid, String ticket,String file,boolean water_mark,RequestParams params,RpcResultListener listener){
        String url = O2oConfigBase.RPC_API()+rpcid;
        // If attaching the file throws, ticket and water_mark are already added, and the request is
        // still posted without the file.
        try {
            params.put("ticket", ticket);
            params.put("water_mark", water_mark?1:0);
            params.put("file", new File(file));
        }
        catch (Exception exception){

        }
        RpcAjaxCallBack callbackAjax = new RpcAjaxCallBack(System.currentTimeMillis(),mContext,rpcid,listener);
        removeFinishedHandles();
        RequestHandle rh = http.post(url, params,callbackAjax);
        requestHandles.add(rh);
    }

    public static void showError(Context context,RpcResult rr)
    {
        // Toast duration 0 is Toast.LENGTH_SHORT.
        showError(context,rr,0);
    }
    /**
     * Checks in order: a failed server header with a message shows that message; a JSONEXCEPTCODE
     * result shows its own message; any other transport message or none shows the fixed network
     * text.
     */
    public static void showError(Context context,RpcResult rr,int length)
    {
        if(rr.header!=null && !rr.header.success && !StringUtil.isEmpty(rr.header.msg))
        {
            // The replacement is written into rr.header.msg, so callers see the changed text
            // afterwards.
            if("发生错误".equals(rr.header.msg)){
                rr.header.msg="失败";
            }
            Log.e("error_msg",rr.header.msg);
            Log.e("error_code",""+rr.header.statusCode);
            SimpleHUD.showErrorMessage(context,rr.header.msg);
        }
        else if(rr.httperrmsg!=null && rr.httperrmsg.length()>0 && rr.httperrcode == JSONEXCEPTCODE  )
                {
                    Log.e("error_msg",rr.httperrmsg);
                    Log.e("error_code",""+rr.httperrcode);
                    Toast.makeText(context,rr.httperrmsg,length).show();
                }
        else if(rr.httperrmsg!=null && rr.httperrmsg.length()>0){
            Log.e("error_msg",rr.httperrmsg);
            Log.e("error_code",""+rr.httperrcode);
            Toast.makeText(context,"网络异常",length).show();
        }
        else
        {
            Toast.makeText(context,"网络异常",length).show();
        }

    }

    public static class RpcExtraEvent{
        public JSONObject jo;

        public RpcExtraEvent(JSONObject jo){
            this.jo = jo;
        }
    }

    public interface RpcResultListener {
        public void onRpcResult(RpcResult rr);
    }


    /**
     * filename is the local image path; key stays empty until upload succeeds and then holds the
     * returned urlPath, which marks the image as done.
     */
    public static class PickedImageInfo{
        public String filename;
        public String key;


    }
    public static class Header{

        public boolean success;
        public int statusCode;
        public String msg;
        /**
         * Returns null for null input; missing fields give success false, statusCode 0 and msg "".
         */
        public static Header fromJo(JSONObject jo)
        {
            Header h = null;
            if(jo!=null)
            {
                h = new Header();
                h.success = jo.optBoolean("success",false);
                h.statusCode = jo.optInt("statusCode");
                h.msg = jo.optString("msg");
            }
            return h;
        }
    }
    public static class RpcResult{
        public JSONObject responseJo;
        public JSONObject data;
        public Header header;
        public PageDTO pager;
        public boolean succeed =false;
        public String httperrmsg;
        public int httperrcode;
        /**
         * True only when the HTTP exchange worked and the body's header says success; a result
         * from onFailure or from an unparseable body is always false.
         */
        public boolean isSucceed(){
            return succeed &&  ( (header!=null)?header.success:false);
        }

    }

    /**
     * Shared state of the current image upload chain; starting a new chain while one runs
     * overwrites it.
     */
    ArrayList<PickedImageInfo> uploadPickedImageInfos;
    /**
     * Longest image edge in pixels and compression factor handed to ImageUtil.saveJpeg for each
     * image.
     */
    int uploadPickedImageInfos_maxedge = 1920;
    int uploadPickedImageInfos_compressFactor = 50;
    boolean water_mark =false;
    Context uploadPickedImageInfos_context;
    /**
     * Begin comes once, Progress at the start of each image, then End followed by Failed or
     * Succeed; with nothing to upload only Succeed is called.
     */
    public interface UploadPickedImageInfosListener{
        void onUploadPickedImageInfosBegin(ArrayList<PickedImageInfo> infos);
        void onUploadPickedImageInfosEnd(ArrayList<PickedImageInfo> infos);
        void onUploadPickedImageInfosFailed(ArrayList<PickedImageInfo> infos,RpcResult lastfail);
        void onUploadPickedImageInfosProgress(int index,float progress,ArrayList<PickedImageInfo> infos);
        void onUploadPickedImageInfosSucceed(ArrayList<PickedImageInfo> infos);
    }
    UploadPickedImageInfosListener uploadPickedImageInfosListener;

    /**
     * Wraps each path in an info with no key, so every image counts as pending.
     */
    public void startUploadPickedImageInfos(Context acontext,ArrayList<String> arr,UploadPickedImageInfosListener listener){
        ArrayList<PickedImageInfo> infos = new ArrayList<PickedImageInfo>();
        for(String str:arr){
            PickedImageInfo info = new PickedImageInfo();
            info.filename =str;
            infos.add(info);

        }
        startUploadPickedImageInfos(acontext,false,infos,listener);
    }
    /**
     * An empty list, or one where every info already has a key, reports Succeed at once and clears
     * the state without Begin or End.
     */
    public void startUploadPickedImageInfos(Context acontext,boolean flag,ArrayList<PickedImageInfo> arr,UploadPickedImageInfosListener listener)
    {
        uploadPickedImageInfos_context = acontext;
        uploadPickedImageInfos = arr;
        uploadPickedImageInfosListener = listener;
        PickedImageInfo next = getNextNeedUpload();
        if(next!=null){
            uploadPickedImageInfosListener.onUploadPickedImageInfosBegin(uploadPickedImageInfos);
            uploadNext();
        }
        else{
            uploadPickedImageInfosListener.onUploadPickedImageInfosSucceed(uploadPickedImageInfos);
            clearPickedImageInfos();

        }

    }
    void clearPickedImageInfos(){
        uploadPickedImageInfos = null;
        uploadPickedImageInfosListener=null;
        uploadPickedImageInfos_context=null;
    }
    /**
     * Returns the first info in list order whose key is empty, so images upload in list order and
     * already uploaded ones are skipped on a restart.
     */
    PickedImageInfo getNextNeedUpload(){
        PickedImageInfo ret = null;
        for(PickedImageInfo pii:uploadPickedImageInfos){
            if(StringUtil.isEmpty(pii.key) ){
                ret=pii;
                break;
            }

        }
        return ret;
    }
    /**
     * Needs a pending image and an application context that is an O2oApplicationBase; each
     * successful callback calls this again, so one upload runs at a time.
     */
    void uploadNext(){
        final PickedImageInfo pii = getNextNeedUpload();
        int idx = uploadPickedImageInfos.indexOf(pii);

        uploadPickedImageInfosListener.onUploadPickedImageInfosProgress(idx,0.0f,uploadPickedImageInfos);
        String filename = pii.filename;
        O2oApplicationBase appbase = (O2oApplicationBase)uploadPickedImageInfos_context.getApplicationContext();
        // Names the temporary JPEG after the current time in milliseconds under the app's temp
        // root.
        final String tmpfilename = appbase.tempRootDir+"/"+String.valueOf(System.currentTimeMillis())+".jpg";
        Point imgsize = ImageUtil.saveJpeg(filename,tmpfilename,uploadPickedImageInfos_maxedge,uploadPickedImageInfos_compressFactor);
        // A failed re-encode stops the chain with a null result, and the state is left in place
        // rather than cleared.
        if(imgsize==null){
            uploadPickedImageInfosListener.onUploadPickedImageInfosEnd(uploadPickedImageInfos);
            uploadPickedImageInfosListener.onUploadPickedImageInfosFailed(uploadPickedImageInfos,null);
        }
        else {
            startUploadImage(tmpfilename, water_mark, new UploadImageRpcResultListener() {
                @Override
                public void onRpcResult(RpcResult rr, String image_key, String imgs) {
                    // The temporary file is deleted whether the upload succeeded or not.
                    FileUtil.deleteFilename(tmpfilename);
                    if (rr.isSucceed()) {
                        pii.key = imgs;
                        PickedImageInfo next = getNextNeedUpload();
                        if (next != null) {
                            uploadNext();
                        } else {
                            uploadPickedImageInfosListener.onUploadPickedImageInfosEnd(uploadPickedImageInfos);
                            uploadPickedImageInfosListener.onUploadPickedImageInfosSucceed(uploadPickedImageInfos);
                            clearPickedImageInfos();
                        }
                    } else {
                        // A failed upload stops the chain; images already given a key keep it, so
                        // a new start uploads only the rest.
                        uploadPickedImageInfosListener.onUploadPickedImageInfosEnd(uploadPickedImageInfos);
                        uploadPickedImageInfosListener.onUploadPickedImageInfosFailed(uploadPickedImageInfos,rr);
                    }
                }
            });
        }
    }

    public interface UploadImageRpcResultListener{
        void onRpcResult(RpcResult rr,String image_key,String imgs);
    }
    public interface RpcResultListenerWeixin {
        public void onRpcResult(JSONObject jo);
    }
    /**
     * Posts to the fixed image upload rpcid; on success image_key is the local temp path and imgs
     * is data.urlPath, otherwise both are null.
     */
    void startUploadImage(String file,boolean water_mark,UploadImageRpcResultListener listener)
    {
        RequestParams params = new RequestParams();
        startRpcUploadImage("/publicImage/appUpload",file,water_mark,params,new RpcResultListener() {
            @Override
            public void onRpcResult(RpcResult rr) {
                if(rr.isSucceed()){
                    String image_key = file;
                    String imgs = rr.data.optString("urlPath");
                    listener.onRpcResult(rr,image_key,imgs);
                }
                else {
                    listener.onRpcResult(rr,null,null);
                }

            }
        });
    }
    /**
     * Same as the ticket variant but without ticket, used by the picked-image chain.
     */
    public void startRpcUploadImage(String rpcid, String file,boolean water_mark,RequestParams params,RpcResultListener listener){
        String url = O2oConfigBase.RPC_API()+rpcid;
        try {
            // If attaching the file throws, water_mark is already added and the request is still
            // posted without the file.
            params.put("water_mark", water_mark?1:0);
            params.put("file", new File(file));
        }
        catch (Exception exception){

        }
        RpcAjaxCallBack callbackAjax = new RpcAjaxCallBack(System.currentTimeMillis(),mContext,rpcid,listener);
        removeFinishedHandles();
        RequestHandle rh = http.post(url, params,callbackAjax);
        requestHandles.add(rh);
    }






    public enum RequestMode {
        Refresh, LoadMore
    }





}
