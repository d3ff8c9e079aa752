/*
 * Collects request parameters as string pairs in a map, storing maps and lists as JSON text via
 * JsonMapper with Include.ALWAYS and numbers via String.valueOf. Rpc.startRpcUrl calls
 * buildRequestParams to turn the map into form fields for the POST. compress produces the zlib
 * format that Rpc's decompress inflates.
 */
package renneren.com.o2o.base;

import android.util.Log;

import com.elnemex.fxl.protocol.JsonMapper;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class RpcParams{
    RequestParams requestParams ;
    HashMap<String,String> map = new HashMap<String, String>();

    /**
     * A repeated key replaces the earlier value, whichever put overload wrote it.
     */
    public void put(String k,String v){
        map.put(k,v);
    }
    public <K,V> void put(String k,HashMap<K,V> mmap){
        map.put(k,new JsonMapper(JsonInclude.Include.ALWAYS).toJson(mmap));
    }
    public void put(String k,ArrayList arrs){
        map.put(k,new JsonMapper(JsonInclude.Include.ALWAYS).toJson(arrs));
    }
    public void put(String k,long v)
    {
        map.put(k,String.valueOf(v));
    }
    public void put(String k,double v){
        map.put(k,String.valueOf(v));
    }
    public RequestParams buildDebugRequestParams(){
        return new RequestParams(map);
    }
    String encrypt(String str){
        return str;
    }
    /**
     * The posted fields are the map's entries sent as form fields.
     */
    public RequestParams buildRequestParams(){
        String str;
        JSONObject jsobj = new JSONObject(map);
        str = jsobj.toString();
        encrypt(str);
        RequestParams p = new RequestParams(map);
        return p;

    }
     /**
      * finish writes the deflate trailer before the bytes are read; after an exception the bytes
      * written so far, possibly none, are returned.
      */
     public byte[] compress(String str)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream dos = new DeflaterOutputStream(baos);
            byte[] bf = str.getBytes("UTF-8");
            dos.write(bf);
            dos.finish();
            dos.flush();
            baos.flush();
        } catch (Exception e) {

        }
        //得到byte[]数组
        byte[] ret = baos.toByteArray();
        Log.i("bike",String.valueOf(ret.length));

        return ret;
    }



}
