/*
 * Wraps each server endpoint the client calls in a static method that builds request parameters,
 * starts the call through the given Rpc, and turns the response into model objects for a typed
 * callback. Every request except the logo upload first passes its parameters through
 * prepareParams, which adds the OS version, app version, client type and device id. The two
 * version strings are only filled once initStatic has run, so that call must come before the first
 * request. Most methods wrap the caller's listener in an anonymous Rpc.RpcResultListener that
 * returns early on a null listener. On success it decodes named fields of the response data with
 * the shared mapper; on failure it reports nulls, false, -1 or zeros. Paged lists share one
 * convention: pageSize 0 and offset -1 leave those keys out, and the page info comes from the
 * result's pager rather than the data object.
 */
package com.elnemex.fxl.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.AppShareDTO;
import com.elnemex.fxl.model.AppVersion;
import com.elnemex.fxl.model.ArticleDTO;
import com.elnemex.fxl.model.BuyDTO;
import com.elnemex.fxl.model.BuyInfo;
import com.elnemex.fxl.model.ChannelDTO;
import com.elnemex.fxl.model.City;
import com.elnemex.fxl.model.CommentDTO;
import com.elnemex.fxl.model.Consult;
import com.elnemex.fxl.model.Coupon;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.model.EventDetailDTO;
import com.elnemex.fxl.model.EventDetailType;
import com.elnemex.fxl.model.EventNum;
import com.elnemex.fxl.model.EventSimpleDTO;
import com.elnemex.fxl.model.FilterInfo;
import com.elnemex.fxl.model.IndexChannel;
import com.elnemex.fxl.model.IndexSlider;
import com.elnemex.fxl.model.MerchantDTO;
import com.elnemex.fxl.model.MerchantSimpleDTO;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.model.PayDTO;
import com.elnemex.fxl.model.PushMessageDate;
import com.elnemex.fxl.model.Recipient;
import com.elnemex.fxl.model.ShareInfo;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.model.WxInfo;
import com.elnemex.fxl.util.ArrayUtil;
import com.fasterxml.jackson.databind.JavaType;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import renneren.com.o2o.base.O2oConfigBase;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.RpcParams;
import renneren.com.o2o.util.StringUtil;

/**
 * Holds only static members and nested callback interfaces. Its state is the three static fields
 * below, which every request helper reads and which the shown code changes only in initStatic.
 */
public class MyProtocol {
    /**
     * One mapper shared by every callback. fromJson takes a JSON string plus a class or JavaType,
     * fromJo takes a JSON object, and getArray takes a JSON array and yields an ArrayList of the
     * given element type.
     */
    public static JsonMapper mapper = JsonMapper.nonEmptyMapper();

    /**
     * App version name, put as "version" on every request. It stays null until initStatic
     * succeeds, so earlier requests pass null to put.
     */
    public static String _ver = null;
    /**
     * OS release string, put as "_osver". It is assigned after the package lookup in initStatic,
     * so a failure there leaves it null as well.
     */
    public static String _osver = null;

    /**
     * Creates a parameter set when the caller gave none, adds the four shared fields and returns
     * the same object, so every caller reassigns its param variable from the result. It runs
     * before the method-specific puts, so a later put under one of these keys, as in
     * startAddAppError or startWxLogin, is the one made last.
     */
    private static RpcParams prepareParams(RpcParams param){
        if (param == null)param = new RpcParams();
        param.put("_osver",_osver);
        param.put("version",_ver);
        // Sent as a long. startGetVersion and startPhoneLogin put the same 3L again, while
        // startAddAppError and startWxLogin put a caller-supplied int under this key.
        param.put("clientType", 3L);//1是ios，3是安卓
        // Read from MyApplication at call time, so a value stored there later is picked up by
        // every later request.
        param.put("deviceId",MyApplication.DEVICE_ID);
        return param;
    }

    /**
     * Must run once, with any Context, before the first request so that prepareParams has both
     * version strings. Any exception, such as a failed package lookup, is swallowed, and both
     * fields keep their previous values.
     */
    public static void initStatic(Context context){
        try {
            String pkName = context.getPackageName();
            // Flags 0 request only the basic package info; versionName is the only field read from
            // it.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            _ver = packageInfo.versionName;
            _osver = Build.VERSION.RELEASE;
        }catch (Exception e){

        }
    }

    /**
     * http 提交app运行报错信息
     * @param rpc
     * @param clientType
     * @param errorMessage
     * @param param
     * @param listener
     */
    public static void startAddAppError(Rpc rpc, int clientType, String errorMessage, RpcParams param, Rpc.RpcResultListener listener){
        param = prepareParams(param);
        // Puts the caller's clientType under the key prepareParams already filled with 3L, so this
        // value is the last one put.
        param.put("clientType",clientType);
        // A fresh map of Build properties from updateInfos, sent here as clientInfo; the login
        // calls send the same kind of map as deviceInfo.
        param.put("clientInfo",updateInfos());
        param.put("errorMessage",errorMessage);
        // The caller's listener is handed to the Rpc directly and receives the raw result, with
        // nothing decoded.
        rpc.startRpcId("/publicImage/addAppError",param,listener);
    }

    /**
     * Registers a push device token. The ticket is optional and is added only when
     * StringUtil.isNotEmpty accepts it.
     */
    public static void startUpdateUmengToken(Rpc rpc, String ticket, String deviceTokens, RpcParams param, Rpc.RpcResultListener listener){
        param = prepareParams(param);
        if (StringUtil.isNotEmpty(ticket)) param.put("ticket", ticket);
        // With an empty token the method returns before any request is started, so the listener is
        // never called in that case, and callers must not wait on it.
        if (StringUtil.isEmpty(deviceTokens))return;
        param.put("deviceTokens", deviceTokens);
        rpc.startRpcId("/push/PushAddToken", param, listener);
    }

    /**
     * Receives the City decoded from the whole response data, or null when the call failed; rr
     * carries the status either way.
     */
    public interface GetCityIdListener {
        public void onGetCityId(Rpc.RpcResult rr, City city);
    }

    public static void startGetCityId(Rpc rpc, String cityName, RpcParams param, final GetCityIdListener listener){
        param = prepareParams(param);
        param.put("cityName", cityName);
        // The wrapper below ignores results when no listener was given. Every wrapper in this
        // class starts with the same check.
        rpc.startRpcId("/index/getCityId", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // The entire data object, not a named field, is serialised back to a string
                    // and decoded as one City.
                    City data = mapper.fromJson(rr.data.toString(), City.class);
                    listener.onGetCityId(rr,data);
                }else {
                    listener.onGetCityId(rr,null);
                }
            }
        });
    }

    /**
     * slider is null on failure; on success it is decoded from the whole data object.
     */
    public interface GetStartImageListener {
        public void onGetStartImage(Rpc.RpcResult rr, IndexSlider slider);
    }

    /**
     * 获取首页图片（启动页图片）
     * @param rpc
     * @param cityId 如果带上城市id则后台会优先择尝试拿此城市的启动页，如果不带会尝试拿当前版本为all的启动页
     * @param param
     * @param listener
     */
    public static void startGetStartImage(Rpc rpc, int cityId, RpcParams param, final GetStartImageListener listener){
        param = prepareParams(param);
        // 0 acts as "no city": the key is left out, which selects the fallback described in the
        // comment above. Any other value, for example 5, is sent as cityId 5.
        if (cityId != 0)param.put("cityId",cityId);
        rpc.startRpcId("/index/getStartImage", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // As in startGetCityId, the whole data object is decoded, here into one
                    // IndexSlider.
                    IndexSlider slider = mapper.fromJson(rr.data.toString(), IndexSlider.class);
                    listener.onGetStartImage(rr,slider);
                }else {
                    listener.onGetStartImage(rr,null);
                }
            }
        });
    }

    /**
     * 获取所有城市
     * @param rpc
     * @param param
     * @param listener
     */
    public static void startGetAllCity(Rpc rpc, RpcParams param, final GetAllCityListener listener){
        param = prepareParams(param);
        rpc.startRpcId("/index/getAllCity", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // A JavaType for ArrayList<City> is built because a plain class token cannot
                    // carry the element type. The cityList array is then serialised to a string
                    // and decoded with that type.
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, City.class);
                    ArrayList<City> data = mapper.fromJson(rr.data.optJSONArray("cityList").toString(), javaType);
                    listener.onGetAllCity(rr,data);
                }else {
                    listener.onGetAllCity(rr,null);
                }
            }
        });
    }

    /**
     * Declared after the method that uses it. cities is null on failure.
     */
    public interface GetAllCityListener {
        public void onGetAllCity(Rpc.RpcResult rr, ArrayList<City> cities);
    }

    /**
     * 根据城市id获取，所有频道
     * @param rpc
     * @param cityId
     * @param param
     * @param listener
     */
    public static void startGetAllChannel(Rpc rpc, int cityId, RpcParams param, final GetAllChannelListener listener){
        param = prepareParams(param);
        // cityId is always sent, 0 included, unlike startGetStartImage, which leaves out 0.
        param.put("cityId",cityId);
        rpc.startRpcId("/index/getAllChannel", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, ChannelDTO.class);
                    // Same string round trip as startGetAllCity, reading the channelList array
                    // into ChannelDTO objects.
                    ArrayList<ChannelDTO> data = mapper.fromJson(rr.data.optJSONArray("channelList").toString(), javaType);
                    listener.onGetAllChannel(rr,data);
                }else {
                    listener.onGetAllChannel(rr,null);
                }
            }
        });
    }

    public interface GetAllChannelListener {
        public void onGetAllChannel(Rpc.RpcResult result, ArrayList<ChannelDTO> channels);
    }

    /**
     * Shared by startGetEventList and startSearchEventList. On failure both events and page are
     * null; on success page is the result's pager.
     */
    public interface GetEventListChannelListener {
        public void onGetEventList(Rpc.RpcResult rr, ArrayList<EventDTO> events, PageDTO page);
    }

    /**
     * 获取活动列表
     * @param rpc
     * @param channelId
     * @param categoryId 活动分类id
     * @param age 年龄
     * @param siteType 场地类型
     * @param duration 耗时
     * @param orderBy 排序字段
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startGetEventList(Rpc rpc, String channelId, String categoryId, String age, String siteType,
                                         String duration, String orderBy, int pageSize, int offset,
                                         RpcParams param, final GetEventListChannelListener listener){
        param = prepareParams(param);
        // channelId is sent unconditionally. Each of the five filter strings below is added only
        // when StringUtil.isNotEmpty accepts it, so an empty filter sends no key for that field.
        param.put("channelId",channelId);
        // pageSize 0 leaves the key out. offset -1 leaves its key out, so 0 remains a real
        // first-page offset: pageSize 10 with offset 20 sends both keys, while pageSize 0 with
        // offset -1 sends neither.
        if (pageSize != 0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        if (StringUtil.isNotEmpty(categoryId))param.put("categoryId",categoryId);
        if (StringUtil.isNotEmpty(age))param.put("age",age);
        if (StringUtil.isNotEmpty(siteType))param.put("siteType",siteType);
        if (StringUtil.isNotEmpty(duration))param.put("duration",duration);
        if (StringUtil.isNotEmpty(orderBy))param.put("orderBy",orderBy);
        rpc.startRpcId("/event/getEventList", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, EventDTO.class);
                    ArrayList<EventDTO> data = mapper.fromJson(rr.data.optJSONArray("eventList").toString(), javaType);
                    // Page info comes from rr.pager, not from the data object, as in every paged
                    // call in this class.
                    listener.onGetEventList(rr,data,rr.pager);
                }else {
                    listener.onGetEventList(rr,null,null);
                }
            }
        });
    }

    /**
     * eventNums is null on failure. getCalendarAll and getCalendar both decode EventNum lists from
     * the eventNumList key.
     */
    public interface GetCalAllListener {
        public void onGetAllCal(Rpc.RpcResult rr, ArrayList<EventNum> eventNums);
    }

    /**
     * 获取整个活动日历，有哪些月份，月份下的活动数量
     * @param rpc
     * @param cityId
     * @param param
     * @param listener
     */
    public static void startGetCalendarAllList(Rpc rpc, int cityId, RpcParams param, final GetCalAllListener listener){
        param = prepareParams(param);
        param.put("cityId",cityId);
        // The response list is read from eventNumList, the same key that startGetCalendar reads
        // for a single month.
        rpc.startRpcId("/event/getCalendarAll", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, EventNum.class);
                    ArrayList<EventNum> data = mapper.fromJson(rr.data.optJSONArray("eventNumList").toString(), javaType);
                    listener.onGetAllCal(rr,data);
                }else {
                    listener.onGetAllCal(rr,null);
                }
            }
        });
    }

    public interface GetCalendarListener {
        public void onGetCalendar(Rpc.RpcResult rr, ArrayList<EventNum> eventNums);
    }

    /**
     * 获取月活动日历，日期下活动数量
     * @param rpc
     * @param cityId
     * @param month
     * @param param
     * @param listener
     */
    public static void startGetCalendar(Rpc rpc, int cityId, String month, RpcParams param, final GetCalendarListener listener){
        param = prepareParams(param);
        param.put("cityId",cityId);
        // month is passed through as given; this method checks neither its format nor whether it
        // is empty.
        param.put("month",month);
        rpc.startRpcId("/event/getCalendar", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, EventNum.class);
                    ArrayList<EventNum> data = mapper.fromJson(rr.data.optJSONArray("eventNumList").toString(), javaType);
                    listener.onGetCalendar(rr,data);
                }else {
                    listener.onGetCalendar(rr,null);
                }
            }
        });
    }

    /**
     * data and pager are both null on failure; on success pager is the result's pager.
     */
    public interface GetEventListByThisMonthListener {
        public void onGetEventListByThisMonth(Rpc.RpcResult rr, ArrayList<EventDTO> data, PageDTO pager);
    }

    /**
     * 某月下全部活动
     * @param rpc
     * @param cityId
     * @param eventMonth
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startGetEventListByThisMonth(Rpc rpc, int cityId, String eventMonth, int pageSize, int offset,
                                                    RpcParams param, final GetEventListByThisMonthListener listener){
        param = prepareParams(param);
        param.put("cityId",cityId);
        // eventMonth is sent as given. The paging keys follow the same 0 and -1 omission rule as
        // startGetEventList.
        param.put("eventMonth",eventMonth);
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/event/getEventListByThisMonth", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, EventDTO.class);
                    ArrayList<EventDTO> data = mapper.fromJson(rr.data.optJSONArray("eventList").toString(), javaType);
                    listener.onGetEventListByThisMonth(rr,data,rr.pager);
                }else {
                    listener.onGetEventListByThisMonth(rr,null,null);
                }
            }
        });
    }

    /**
     * data and pager are both null on failure.
     */
    public interface GetEventListByEventDateListener {
        public void onGetEventListByEventDate(Rpc.RpcResult rr, ArrayList<EventDTO> data, PageDTO pager);
    }

    /**
     * 某个日期下全部的活动
     * @param rpc
     * @param cityId
     * @param eventDate
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startGetEventListByEventDate(Rpc rpc, int cityId, String eventDate, int pageSize, int offset,
                                                    RpcParams param, final GetEventListByEventDateListener listener){
        param = prepareParams(param);
        param.put("cityId",cityId);
        // eventDate is sent without any check, and cityId is always sent.
        param.put("eventDate",eventDate);
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/event/getEventListByEventDate", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, EventDTO.class);
                    ArrayList<EventDTO> data = mapper.fromJson(rr.data.optJSONArray("eventList").toString(), javaType);
                    listener.onGetEventListByEventDate(rr,data,rr.pager);
                }else {
                    listener.onGetEventListByEventDate(rr,null,null);
                }
            }
        });
    }

    /**
     * events and pager are both null on failure.
     */
    public interface SearchEventListListener {
        public void onSearchEventList(Rpc.RpcResult rr, ArrayList<EventDTO> data, PageDTO pager);
    }

    /**
     * 搜索活动
     * @param rpc
     * @param cityId
     * @param key
     * @param categoryId
     * @param age
     * @param siteType
     * @param duration
     * @param orderBy
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startSearchEventList(Rpc rpc, int cityId, String key, String categoryId, String age, String siteType,
                                            String duration, String orderBy, int pageSize, int offset, RpcParams param,
                                            final GetEventListChannelListener listener){
        param = prepareParams(param);
        // Builds the same optional filter set as startGetEventList, but is keyed by cityId and the
        // search key instead of channelId. Both cityId and key are always sent.
        param.put("cityId",cityId);
        param.put("key",key);
        if (pageSize != 0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        if (StringUtil.isNotEmpty(categoryId))param.put("categoryId",categoryId);
        if (StringUtil.isNotEmpty(age))param.put("age",age);
        if (StringUtil.isNotEmpty(siteType))param.put("siteType",siteType);
        if (StringUtil.isNotEmpty(duration))param.put("duration",duration);
        if (StringUtil.isNotEmpty(orderBy))param.put("orderBy",orderBy);
        rpc.startRpcId("/event/searchEventList", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, EventDTO.class);
                    ArrayList<EventDTO> data = mapper.fromJson(rr.data.optJSONArray("eventList").toString(), javaType);
                    // Reports through GetEventListChannelListener.onGetEventList, so one listener
                    // can serve both browsing by channel and searching.
                    listener.onGetEventList(rr,data,rr.pager);
                }else {
                    listener.onGetEventList(rr,null,null);
                }
            }
        });
    }

    /**
     * Carries four parallel filter lists, all null on failure. startGetCategoryListBySearch
     * reports through this same interface.
     */
    public interface getFiltersListener {
        public void onGetFilters(Rpc.RpcResult rr, ArrayList<FilterInfo> categories, ArrayList<FilterInfo> ages,
                                 ArrayList<FilterInfo> durations, ArrayList<FilterInfo> sites);
    }

    /**
     * 获取主频道下的过滤器信息
     * @param rpc
     * @param channelId 主频道id
     * @param param
     * @param listener
     */
    public static void startGetFilters(Rpc rpc, String channelId, RpcParams param, final getFiltersListener listener){
        param = prepareParams(param);
        param.put("channelId",channelId);
        rpc.startRpcId("/event/getEventFilterByChannelId", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // Each list is decoded on its own from its own key with getArray. The lists
                    // are not combined or checked against each other.
                    ArrayList<FilterInfo> categories = mapper.getArray(rr.data.optJSONArray("categoryList"), FilterInfo.class);
                    ArrayList<FilterInfo> ages = mapper.getArray(rr.data.optJSONArray("ageList"), FilterInfo.class);
                    ArrayList<FilterInfo> durations = mapper.getArray(rr.data.optJSONArray("durationList"), FilterInfo.class);
                    ArrayList<FilterInfo> sites = mapper.getArray(rr.data.optJSONArray("siteList"), FilterInfo.class);
                    listener.onGetFilters(rr,categories,ages,durations,sites);
                }else {
                    listener.onGetFilters(rr, null, null, null, null);
                }
            }
        });
    }

    //获取热搜词
    public interface GetTagListListener {
        /**
         * defaultKey is read with optString, so when the call succeeds but the key is missing it
         * arrives as an empty string. On failure both tags and defaultKey are null.
         */
        public void onGetTagList(Rpc.RpcResult rr, ArrayList<String> tags, String defaultKey);
    }

    /**
     * 获取热搜列表
     * @param rpc
     * @param size 获取个数，传-1全取
     * @param param
     * @param listener
     */
    public static void startGetHotWordList(Rpc rpc, int size, RpcParams param, final GetTagListListener listener){
        param = prepareParams(param);
        // -1 leaves the size key out, which the comment above ties to fetching all words. Any
        // other value is sent, 0 included.
        if (size !=-1)param.put("size",size);
        rpc.startRpcId("/index/getHotWordList", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // The element type is String because hotList is decoded as a plain array of
                    // words.
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, String.class);
                    ArrayList<String> tags = mapper.fromJson(rr.data.optJSONArray("hotList").toString(), javaType);
                    // optString yields "" for a missing defaultKey, while the failure branch
                    // passes null, so null alone marks failure.
                    listener.onGetTagList(rr,tags,rr.data.optString("defaultKey"));
                }else {
                    listener.onGetTagList(rr,null, null);
                }
            }
        });
    }

    /**
     * eventList and pager are both null on failure.
     */
    public interface GetEventListByEventTypeListener {
        public void onGetEventListByEventType(Rpc.RpcResult rr, ArrayList<EventDTO> eventList, PageDTO pager);
    }

    /**
     * 获取某种活动下全部的活动
     * @param rpc
     * @param cityId
     * @param eventType 活动类型 "1:普通活动2:活动类别3:结伴约4:文章"
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startGetEventListByEventType(Rpc rpc, int cityId, int eventType, int pageSize, int offset,
                                                    RpcParams param, final GetEventListByEventTypeListener listener){
        param = prepareParams(param);
        param.put("cityId",cityId);
        // eventType is always sent as an int, with no range check against the values listed above.
        param.put("eventType",eventType);
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/event/getEventListByEventType", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    JavaType javaType = mapper.contructCollectionType(ArrayList.class, EventDTO.class);
                    ArrayList<EventDTO> eventList = mapper.fromJson(rr.data.optJSONArray("eventList").toString(), javaType);
                    listener.onGetEventListByEventType(rr,eventList,rr.pager);
                }else {
                    listener.onGetEventListByEventType(rr,null, null);
                }
            }
        });
    }

    /**
     * On success each value comes from its own key: eventDetail, couponList and detailTypeList. On
     * failure all three are null.
     */
    public interface GetEventDetailListener {
        public void onGetEventDetail(Rpc.RpcResult rr, EventDetailDTO event, ArrayList<Coupon> coupons, ArrayList<EventDetailType> detailTypes);
    }

    /**
     * 获取活动详情
     * @param rpc
     * @param ticket 选传，传了则如果收藏过了，详情里会有标记
     * @param eventId
     * @param param
     * @param listener
     */
    public static void startGetEventDetail(Rpc rpc, String ticket, String eventId, RpcParams param, final GetEventDetailListener listener){
        param = prepareParams(param);
        // Only a non-empty ticket is sent; eventId is always sent.
        if (StringUtil.isNotEmpty(ticket))param.put("ticket", ticket);
        param.put("eventId",eventId);
        rpc.startRpcId("/event/getEventDetail", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // fromJo takes the JSON object directly, avoiding the string round trip used
                    // by the earlier list calls.
                    EventDetailDTO event = mapper.fromJo(rr.data.optJSONObject("eventDetail"),EventDetailDTO.class);
                    ArrayList<Coupon> coupons = mapper.getArray(rr.data.optJSONArray("couponList"), Coupon.class);
                    ArrayList<EventDetailType> detailTypes = mapper.getArray(rr.data.optJSONArray("detailTypeList"),EventDetailType.class);
                    listener.onGetEventDetail(rr,event,coupons, detailTypes);
                }else {
                    listener.onGetEventDetail(rr,null, null, null);
                }
            }
        });
    }

    /**
     * Takes the ticket from a user object. A null user yields a null ticket, which the overload
     * above subjects to its own emptiness check.
     */
    public static void startGetEventDetail(Rpc rpc, UserDTO user, String eventId, RpcParams param, final GetEventDetailListener listener){
        startGetEventDetail(rpc, user != null? user.getTicket():null, eventId, param, listener);
    }

    /**
     * detail is the HTML text on success and null on failure.
     */
    public interface GetEventHtmlDetailListener {
        public void onGetEventHtmlDetail(Rpc.RpcResult rr, String detail);
    }

    /**
     * 获取活动html详情
     * @param rpc
     * @param eventId
     * @param param
     * @param listener
     */
    public static void startGetEventHtmlDetail(Rpc rpc, String eventId, RpcParams param, final GetEventHtmlDetailListener listener){
        param = prepareParams(param);
        param.put("eventId",eventId);
        rpc.startRpcId("/event/getEventHtmlDetail", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // htmlDetail is read with optString, so an absent field gives an empty string;
                    // only failure gives null.
                    listener.onGetEventHtmlDetail(rr, rr.data.optString("htmlDetail"));
                }else {
                    listener.onGetEventHtmlDetail(rr, null);
                }
            }
        });
    }

    /**
     * merchant is null on failure.
     */
    public interface GetMerchantListener {
        public void onGetMerchant(Rpc.RpcResult rr, MerchantDTO merchant);
    }

    /**
     * 获取旅行商家信息详情
     * @param rpc
     * @param merchantId
     * @param ticket 选传，传了如果收藏过了，会有个标记
     * @param param
     * @param listener
     */
    public static void startGetMerchantDetail(Rpc rpc, String merchantId, String ticket, RpcParams param, final GetMerchantListener listener){
        param = prepareParams(param);
        // merchantId is always sent; the ticket follows the same optional rule as in
        // startGetEventDetail.
        param.put("merchantId", merchantId);
        if (StringUtil.isNotEmpty(ticket)) param.put("ticket", ticket);
        rpc.startRpcId("/event/getMerchant", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // The merchantDetail object is decoded straight into a MerchantDTO.
                    listener.onGetMerchant(rr, mapper.fromJo(rr.data.optJSONObject("merchantDetail"), MerchantDTO.class));
                }else {
                    listener.onGetMerchant(rr, null);
                }
            }
        });
    }

    /**
     * buyInfo is null on failure.
     */
    public interface GetOrderToBuyListener {
        public void onGetOrderToBuy(Rpc.RpcResult rr, BuyDTO buyInfo);
    }

    /**
     * 填订单准备信息获取
     * @param rpc
     * @param eventId
     * @param param
     * @param listener
     */
    public static void startGetOrderToBuy(Rpc rpc, String eventId, RpcParams param, final GetOrderToBuyListener listener){
        param = prepareParams(param);
        param.put("eventId",eventId);
        rpc.startRpcId("/order/toBuy", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // The buyInfo key is decoded as a BuyDTO here, whereas startFillOrder decodes
                    // its own buyInfo key as a BuyInfo.
                    listener.onGetOrderToBuy(rr, mapper.fromJo(rr.data.optJSONObject("buyInfo"), BuyDTO.class));
                }else {
                    listener.onGetOrderToBuy(rr, null);
                }
            }
        });
    }

    /**
     * Both codes come from the same response. They are empty strings if absent on success and null
     * on failure.
     */
    public interface GetOrderVerifyListener {
        public void onGetOrderVerify(Rpc.RpcResult rr, String verificationCodeAuto, String verificationCodeManual);
    }

    /**
     * 查询订单验证码
     * @param rpc
     * @param orderId
     * @param ticket
     * @param param
     * @param listener
     */
    public static void startGetOrderVerify(Rpc rpc, String orderId, String ticket, RpcParams param, final GetOrderVerifyListener listener){
        param = prepareParams(param);
        param.put("orderId",orderId);
        // Here the ticket is sent unchecked, unlike the optional ticket of startGetEventDetail.
        param.put("ticket",ticket);
        rpc.startRpcId("/order/getOrderVerificationCode", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    String verificationCodeAuto = rr.data.optString("verificationCodeAuto");
                    String verificationCodeManual = rr.data.optString("verificationCodeManual");
                    listener.onGetOrderVerify(rr, verificationCodeAuto, verificationCodeManual);
                }else {
                    listener.onGetOrderVerify(rr, null, null);
                }
            }
        });
    }

    /**
     * buyInfo is null on failure.
     */
    public interface FillOrderListener {
        public void onFillOrder(Rpc.RpcResult rr, BuyInfo buyInfo);
    }

    /**
     * 填订单获取信息
     * @param rpc
     * @param ticket
     * @param eventId
     * @param sessionId
     * @param specId
     * @param count
     * @param param
     * @param listener
     */
    public static void startFillOrder(Rpc rpc, String ticket, String eventId, String sessionId, String specId, int count,
                                      RpcParams param, final FillOrderListener listener){
        param = prepareParams(param);
        // All five order-form values are sent unchecked, and count is an int with no range check
        // here.
        param.put("ticket", ticket);
        param.put("eventId", eventId);
        param.put("sessionId",sessionId);
        param.put("specId", specId);
        param.put("count", count);
        rpc.startRpcId("/order/toFillOrder", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onFillOrder(rr, mapper.fromJo(rr.data.optJSONObject("buyInfo"), BuyInfo.class));
                }else {
                    listener.onFillOrder(rr, null);
                }
            }
        });
    }

    /**
     * orderDTO is null on failure.
     */
    public interface AgainSaveOrderListener {
        public void onSaveOrder(Rpc.RpcResult rr, OrderDTO orderDTO);
    }

    /**
     * 再次填订单信息
     * @param rpc
     * @param ticket
     * @param orderId
     * @param param
     * @param listener
     */
    public static void startAgainSaveOrder(Rpc rpc, String ticket, String orderId, RpcParams param, final AgainSaveOrderListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("orderId", orderId);
        rpc.startRpcId("/order/againToFillOrder", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // The orderInfo key is decoded as an OrderDTO, the same key and type that
                    // startViewOrder reads.
                    listener.onSaveOrder(rr, mapper.fromJo(rr.data.optJSONObject("orderInfo"), OrderDTO.class));
                }else {
                    listener.onSaveOrder(rr, null);
                }
            }
        });
    }
    /**
     * Shared by startPayOrder and startAgainToPayOrder. zero is read with optBoolean, so it is
     * false when absent. On failure payInfo and orderId are null and zero is false.
     */
    public interface PayOrderListener {
        public void onPayOrder(Rpc.RpcResult result, PayDTO payInfo, String orderId, boolean zero);
    }

    /**
     * 提交订单
     * @param rpc
     * @param ticket
     * @param recipient
     * @param phone
     * @param address
     * @param channel
     * @param insuranceInfo
     * @param sessionId
     * @param specId
     * @param eventId
     * @param count
     * @param couponDeliveryId 优惠券id
     * @param remark 备注
     * @param payType 1:支付宝,2:微信,3:银联支付
     * @param payClientType 1:app支付，2:微信公众号支付
     * @param param
     * @param listener
     */
    public static void startPayOrder(Rpc rpc, String ticket, String recipient, String phone, String address, String channel,
                                     ArrayList<String> insuranceInfo, String sessionId, String specId, String eventId, int count,
                                     String couponDeliveryId, String remark, String payType, String payClientType,
                                     RpcParams param, final PayOrderListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("channel", channel);
        param.put("eventId", eventId);
        param.put("remark", remark);
        // couponDeliveryId, remark, payType and payClientType are sent unchecked, while the
        // recipient, phone and address fields below go out only when non-empty.
        param.put("couponDeliveryId",couponDeliveryId);
        param.put("payType",payType);
        param.put("count", count);
        param.put("sessionId",sessionId);
        param.put("specId", specId);
        param.put("payClientType",payClientType);
        // The insurance list is sent only when ArrayUtil.sizeOf reports at least one entry; the
        // whole list then goes under one key.
        if (ArrayUtil.sizeOf(insuranceInfo) > 0)param.put("insuranceInfo", insuranceInfo);
        if(StringUtil.isNotEmpty(recipient))param.put("recipient", recipient);
        if(StringUtil.isNotEmpty(phone))param.put("phone", phone);
        if(StringUtil.isNotEmpty(address))param.put("address", address);
        // The location comes from the app-wide MyApplication.alocation at call time. When no
        // location has been stored, no gps key is sent.
        if (MyApplication.alocation != null){
            BDLocation location = MyApplication.alocation;
            // Longitude comes first, then latitude, joined by a comma: a longitude of 121.47 and a
            // latitude of 31.23 give "121.47,31.23".
            param.put("gps", location.getLongitude()+ "," + location.getLatitude());
        }
        rpc.startRpcId("/order/toPayOrder", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // orderId and zero are read from the top level of the data, beside the payInfo
                    // object, and are passed to the caller unchanged.
                    listener.onPayOrder(rr, mapper.fromJo(rr.data.optJSONObject("payInfo"), PayDTO.class),
                            rr.data.optString("orderId"), rr.data.optBoolean("zero"));
                }else {
                    listener.onPayOrder(rr, null, null, false);
                }
            }
        });
    }

    /**
     * 再次支付订单
     * @param rpc
     * @param ticket
     * @param recipient
     * @param phone
     * @param address
     * @param insuranceInfo
     * @param orderId 第一次支付订单，成功返回的订单id
     * @param remark
     * @param payType 1:支付宝,2:微信,3:银联支付
     * @param payClientType 1:app支付，2:微信公众号支付
     * @param param
     * @param listener
     */
    public static void startAgainToPayOrder(Rpc rpc, String ticket, String recipient, String phone, String address,
                                     ArrayList<String> insuranceInfo, String orderId, String remark,
                                     String payType, String payClientType, RpcParams param, final PayOrderListener listener){
        // Works on an existing order identified by orderId. No event, session, spec, count, coupon
        // or channel is sent, and unlike startPayOrder no gps is added.
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("orderId", orderId);
        param.put("remark", remark);
        param.put("payType",payType);
        param.put("payClientType", payClientType);
        // Same optional-field rules as startPayOrder: the insurance list only with entries, and
        // the recipient, phone and address fields only when non-empty.
        if (ArrayUtil.sizeOf(insuranceInfo) > 0)param.put("insuranceInfo", insuranceInfo);
        if(StringUtil.isNotEmpty(recipient))param.put("recipient", recipient);
        if(StringUtil.isNotEmpty(phone))param.put("phone", phone);
        if(StringUtil.isNotEmpty(address))param.put("address", address);
        rpc.startRpcId("/order/againToPayOrder", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onPayOrder(rr, mapper.fromJo(rr.data.optJSONObject("payInfo"), PayDTO.class),
                            rr.data.optString("orderId"), rr.data.optBoolean("zero"));
                }else {
                    listener.onPayOrder(rr, null, null, false);
                }
            }
        });
    }

    public interface CancelNotPayOrderListener {
        public void onCancelNotPayOrder(Rpc.RpcResult rr);
    }

    /**
     * 取消未支付的订单
     * @param rpc
     * @param ticket
     * @param orderId
     * @param refundReason
     * @param param
     * @param listener
     */
    public static void startCancelNotPayOrder(Rpc rpc, String ticket, String orderId, String refundReason,
                                        RpcParams param, final Rpc.RpcResultListener listener){
        // The caller's listener is passed straight through and gets the raw result. refundReason
        // is sent unchecked.
        param = prepareParams(param);
        param.put("ticket",ticket);
        param.put("orderId",orderId);
        param.put("refundReason",refundReason);
        rpc.startRpcId("/order/cancelNotPayOrder", param, listener);
    }

    /**
     * 支付订单（免费）
     * @param rpc
     * @param ticket
     * @param recipient
     * @param phone
     * @param idCard
     * @param address
     * @param orderId
     * @param remark
     * @param param
     * @param listener
     */
    public static void startPayOrderZero(Rpc rpc, String ticket, String recipient, String phone, String idCard,
                                         String address, String orderId, String remark,
                                         RpcParams param, final Rpc.RpcResultListener listener){
        // orderId and remark are always sent. The recipient, phone, idCard and address fields
        // below each go out only when non-empty.
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("orderId", orderId);
        param.put("remark", remark);
        if(StringUtil.isNotEmpty(recipient))param.put("recipient", recipient);
        if(StringUtil.isNotEmpty(phone))param.put("phone", phone);
        // idCard is accepted only by this call; neither paid-order path sends it.
        if(StringUtil.isNotEmpty(idCard))param.put("idCard", idCard);
        if(StringUtil.isNotEmpty(address))param.put("address", address);
        rpc.startRpcId("/order/payOrderZero", param, listener);
    }

    /**
     * 取消退款申请
     * @param rpc
     * @param ticket
     * @param orderId
     * @param param
     * @param listener
     */
    public static void startCancelRefundOrder(Rpc rpc, String ticket, String orderId,
                                                RpcParams param, final Rpc.RpcResultListener listener){
        // Needs only ticket and orderId; the result reaches the caller's listener unchanged.
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("orderId", orderId);
        rpc.startRpcId("/order/cancelRefundOrder", param, listener);
    }

    /**
     * Receives the result whether or not the call succeeded.
     */
    public interface CancelPayOrderListener {
        public void onCancelPayOrder(Rpc.RpcResult rr);
    }

    /**
     * 取消支付订单
     * @param rpc
     * @param ticket
     * @param orderId
     * @param refundReason
     * @param param
     * @param listener
     */
    public static void startCancelPayOrder(Rpc rpc, String ticket, String orderId, String refundReason,
                                              RpcParams param, final CancelPayOrderListener listener){
        param = prepareParams(param);
        param.put("ticket",ticket);
        param.put("orderId",orderId);
        param.put("refundReason",refundReason);
        rpc.startRpcId("/order/cancelPayOrder", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                // Both branches make the same call, so the listener always runs and must check
                // rr.isSucceed itself.
                if (rr.isSucceed()){
                    listener.onCancelPayOrder(rr);
                }else {
                    listener.onCancelPayOrder(rr);
                }
            }
        });
    }

    /**
     * data is null on failure.
     */
    public interface ViewOrderListener {
        public void onViewOrder(Rpc.RpcResult rr, OrderDTO data);
    }

    /**
     * 查询单个订单数据
     * @param rpc
     * @param ticket
     * @param orderId
     * @param param
     * @param listener
     */
    public static void startViewOrder(Rpc rpc, String ticket, String orderId, RpcParams param,
                                      final ViewOrderListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("orderId", orderId);
        rpc.startRpcId("/order/viewOrder", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // The orderInfo key is decoded into an OrderDTO, the same key and type as in
                    // startAgainSaveOrder.
                    listener.onViewOrder(rr, mapper.fromJo(rr.data.optJSONObject("orderInfo"), OrderDTO.class));
                }else {
                    listener.onViewOrder(rr, null);
                }
            }
        });
    }

    /**
     * orders and page are both null on failure.
     */
    public interface GetOrderListListener {
        public void onGetOrderList(Rpc.RpcResult rr, ArrayList<OrderDTO> orders, PageDTO page);
    }

    /**
     * 获取当前用户的订单列表
     * @param rpc
     * @param ticket
     * @param status
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startGetOrderList(Rpc rpc, String ticket, int status, int pageSize, int offset,
                                         RpcParams param, final GetOrderListListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        // status is always sent, 0 included; only the paging keys use the omission rule.
        param.put("status", status);
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/order/getOrderList", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // orderList is decoded by getArray; page comes from rr.pager.
                    listener.onGetOrderList(rr, mapper.getArray(rr.data.optJSONArray("orderList"), OrderDTO.class), rr.pager);
                }else {
                    listener.onGetOrderList(rr, null, null);
                }
            }
        });
    }

    /**
     * Shared by startStartSendCheckCode and startSendLoginPwd. The result is passed on whether or
     * not the call succeeded.
     */
    public interface SendCheckCodeListener {
        public void onSendCheckCode(Rpc.RpcResult result);
    }

    /**
     * 注册时用 发送验证码
     * @param rpc
     * @param phone
     * @param param
     * @param listener
     */
    public static void startStartSendCheckCode(Rpc rpc,String phone,
                                        RpcParams param, final SendCheckCodeListener listener){
        param = prepareParams(param);
        param.put("phone", phone);
        // Both branches of this wrapper call the listener with the same argument, so only rr shows
        // success.
        rpc.startRpcId("/user/sendCheckCode",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    listener.onSendCheckCode(result);
                }else{
                    listener.onSendCheckCode(result);
                }
            }
        });
    }

    /**
     * 登录时发送验证码
     * @param rpc
     * @param phone
     * @param param
     * @param listener
     */
    public static void startSendLoginPwd(Rpc rpc,String phone,
                                         RpcParams param, final SendCheckCodeListener listener){
        param = prepareParams(param);
        param.put("phone", phone);
        // Same shape as startStartSendCheckCode; only the endpoint path differs.
        rpc.startRpcId("/user/sendLoginPwd",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    listener.onSendCheckCode(result);
                }else{
                    listener.onSendCheckCode(result);
                }
            }
        });
    }

    /**
     * Common callback for every call that returns a user: the three logins, registration, phone
     * binding, and fetching and saving the profile. user is decoded from userInfo and is null on
     * failure.
     */
    public interface RegisterLoginListener {
        public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user);
    }

    /**
     * 用户信息 包装
     * @param rpc
     * @param openid
     * @param unionid 中台应用通过微信建立的唯一用户标示
     * @param clientType 1是ios，3是安卓
     * @param nickname
     * @param headimgurl
     * @param country
     * @param province
     * @param city
     * @param sex
     * @param param
     * @param listener
     */
    public static void startWxLogin(Rpc rpc, String openid, String unionid, int clientType, String nickname,
                                    String headimgurl, String country, String province, String city,
                                    int sex, RpcParams param, final RegisterLoginListener listener){
        param = prepareParams(param);
        param.put("openid", openid);
        // The caller's int clientType is put under the key that prepareParams filled with 3L, so
        // this value is the last one put.
        param.put("clientType", clientType);
        param.put("unionid", unionid);
        // These profile fields are checked only against null, so an empty string is still sent,
        // unlike the StringUtil.isNotEmpty checks used elsewhere in this class.
        if (nickname != null)param.put("nickname", nickname);
        if (headimgurl != null)param.put("headimgurl", headimgurl);
        if (country != null)param.put("country", country);
        if (province != null)param.put("province", province);
        if (city != null)param.put("city", city);
        // sex is an int and is always sent, 0 included.
        param.put("sex",sex);
        // Login requests also carry the device property map, the device id again, the current push
        // token and the configured UMENG_CHANNEL value.
        param.put("deviceInfo", updateInfos());
        // prepareParams already put deviceId; this puts the same MyApplication value under the
        // same key again.
        param.put("deviceId",MyApplication.DEVICE_ID);
        // The push token is read through FragmentBase.getToken with the application context at the
        // moment of the call.
        param.put("deviceTokens", FragmentBase.getToken(MyApplication.context()));
        param.put("channel", O2oConfigBase.get("UMENG_CHANNEL"));
        rpc.startRpcId("/user/wxLogin",param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    UserDTO user = mapper.fromJo(result.data.optJSONObject("userInfo"),UserDTO.class);
                    listener.onRegisterLogin(result, user);
                }else {
                    listener.onRegisterLogin(result, null);
                }
            }
        });
    }

    /**
     * Copies each field of the info object into the full overload, in its parameter order.
     */
    public static void startWxLogin(Rpc rpc, WxInfo info, RpcParams param, final RegisterLoginListener listener){
        startWxLogin(rpc, info.openid, info.unionid, info.clientType, info.nickname, info.headimgurl,
                info.country, info.province,info.city,info.sex,param,listener);
    }

    /**
     * web登录
     * @param rpc
     * @param phone
     * @param password
     * @param param
     * @param listener
     */
    public static void startWebLogin(Rpc rpc, String phone, String password, RpcParams param,
                                     final RegisterLoginListener listener){
        param = prepareParams(param);
        param.put("phone",phone);
        param.put("password", password);
        // Same device block as startWxLogin: the property map, the device id, the push token and
        // the channel value.
        param.put("deviceInfo", updateInfos());
        param.put("deviceId",MyApplication.DEVICE_ID);
        param.put("deviceTokens", FragmentBase.getToken(MyApplication.context()));
        param.put("channel", O2oConfigBase.get("UMENG_CHANNEL"));
        rpc.startRpcId("/user/webLogin",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    UserDTO user = mapper.fromJo(result.data.optJSONObject("userInfo"),UserDTO.class);
                    listener.onRegisterLogin(result, user);
                }else {
                    listener.onRegisterLogin(result, null);
                }
            }
        });
    }

    /**
     * Sends only the ticket and the shared fields; the caller's listener gets the raw result.
     */
    public static void startLogout(Rpc rpc, String ticket, RpcParams param, final Rpc.RpcResultListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        rpc.startRpcId("/user/logout",param,listener);
    }

    /**
     * web注册
     * @param rpc
     * @param phone
     * @param checkCode
     * @param password
     * @param param
     * @param listener
     */
    public static void startWebRegister(Rpc rpc,String phone, String checkCode, String password,
                                           RpcParams param, final RegisterLoginListener listener){
        param = prepareParams(param);
        param.put("phone", phone);
        param.put("checkCode", checkCode);
        param.put("password",password);
        // Puts the device id a second time, under the upper-case key DEVICE_ID, besides the
        // deviceId from prepareParams. Registration sends no deviceInfo, push token or channel.
        param.put("DEVICE_ID",MyApplication.DEVICE_ID);
        rpc.startRpcId("/user/webRegister",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    UserDTO user = mapper.fromJo(result.data.optJSONObject("userInfo"),UserDTO.class);
                    listener.onRegisterLogin(result, user);
                }else {
                    listener.onRegisterLogin(result, null);
                }
            }
        });
    }

    /**
     * 手机号登录
     * @param rpc
     * @param phone
     * @param checkCode
     * @param param
     * @param listener
     */
    public static void startPhoneLogin(Rpc rpc,String phone, String checkCode,
                                        RpcParams param, final RegisterLoginListener listener){
        param = prepareParams(param);
        param.put("phone", phone);
        param.put("checkCode", checkCode);
        // Puts the same 3L client type that prepareParams already put.
        param.put("clientType", 3L);
        param.put("deviceInfo", updateInfos());
        param.put("deviceId",MyApplication.DEVICE_ID);
        param.put("deviceTokens", FragmentBase.getToken(MyApplication.context()));
        param.put("channel", O2oConfigBase.get("UMENG_CHANNEL"));
        rpc.startRpcId("/user/phoneLogin",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    UserDTO user = mapper.fromJo(result.data.optJSONObject("userInfo"),UserDTO.class);
                    listener.onRegisterLogin(result, user);
                }else {
                    listener.onRegisterLogin(result, null);
                }
            }
        });
    }

    /**
     * Builds a new map of Build fields on each call, so every request gets its own map. All values
     * are strings; the one int field is turned into text.
     */
    public static HashMap<String, String> updateInfos(){
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("Product", Build.PRODUCT);
        infos.put("CPU_ABI", Build.CPU_ABI);
        infos.put("TAGS", Build.TAGS);
        // BASE is the platform constant 1, so this entry is always "1".
        infos.put("VERSION_CODES.BASE", ""+ Build.VERSION_CODES.BASE);
        infos.put("MODEL", Build.MODEL);
        // SDK is the string form of the API level. OSVER repeats the release string that
        // prepareParams sends as _osver.
        infos.put("SDK", Build.VERSION.SDK);
        infos.put("OSVER",Build.VERSION.RELEASE);
        infos.put("DEVICE", Build.DEVICE);
        infos.put("DISPLAY", Build.DISPLAY);
        infos.put("BRAND", Build.BRAND);
        infos.put("BOARD", Build.BOARD);
        infos.put("FINGERPRINT", Build.FINGERPRINT);
        infos.put("ID", Build.ID);
        infos.put("MANUFACTURER", Build.MANUFACTURER);
        infos.put("USER", Build.USER);
        return infos;
    }

    /**
     * 重置 / 登录注册 手机号
     * @param rpc
     * @param phone
     * @param checkCode
     * @param ticket
     * @param param
     * @param listener
     */
    public static void startResetPhone(Rpc rpc,String phone, String checkCode, String ticket,
                                        RpcParams param, final Rpc.RpcResultListener listener){
        // Sends phone, check code and ticket and hands back the raw result, whereas startBindPhone
        // with the same inputs decodes an updated user.
        param = prepareParams(param);
        param.put("phone", phone);
        param.put("checkCode", checkCode);
        param.put("ticket",ticket);
        rpc.startRpcId("/user/resetPhone",param,listener);
    }

    /**
     * 绑定手机号 需要发送验证码
     * @param rpc
     * @param phone
     * @param checkCode
     * @param ticket
     * @param param
     * @param listener
     */
    public static void startBindPhone(Rpc rpc,String phone, String checkCode, String ticket,
                                       RpcParams param, final RegisterLoginListener listener){
        param = prepareParams(param);
        param.put("phone", phone);
        param.put("checkCode", checkCode);
        param.put("ticket",ticket);
        rpc.startRpcId("/user/bindPhone",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    // The userInfo key is decoded into a UserDTO, as in the login and profile
                    // calls.
                    listener.onRegisterLogin(result, mapper.fromJo(result.data.optJSONObject("userInfo"),UserDTO.class));
                }else {
                    listener.onRegisterLogin(result, null);
                }
            }
        });
    }

    /**
     * canShare is false both when ifCanShare is missing and when the call fails. shareInfo is null
     * on failure.
     */
    public interface ShareCouponByOrderListener {
        public void onShareCouponByOrder(Rpc.RpcResult rr, boolean canShare, ShareInfo shareInfo);
    }

    /**
     * 获取优惠券信息
     * @param rpc
     * @param ticket
     * @param fromOrderId 购买活动成功后返回的订单id
     * @param param
     * @param listener
     */
    public static void startShareCouponByOrder(Rpc rpc, String ticket, String fromOrderId,
                                               RpcParams param, final ShareCouponByOrderListener listener){
        param = prepareParams(param);
        param.put("ticket",ticket);
        param.put("fromOrderId", fromOrderId);
        rpc.startRpcId("/coupon/shareCouponByOrder", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // optBoolean is given false explicitly as the default. shareData is decoded
                    // into a ShareInfo.
                    listener.onShareCouponByOrder(rr, rr.data.optBoolean("ifCanShare", false),
                            mapper.fromJo(rr.data.optJSONObject("shareData"), ShareInfo.class));
                }else {
                    listener.onShareCouponByOrder(rr, false, null);
                }
            }
        });
    }

    /**
     * Sends no ticket, only phone, check code and the new password, and passes the raw result on.
     */
    public static void startResetPassword(Rpc rpc, String phone, String checkCode, String password,
                                          RpcParams param, final Rpc.RpcResultListener listener){
        param = prepareParams(param);
        param.put("phone",phone);
        param.put("checkCode", checkCode);
        param.put("password", password);
        rpc.startRpcId("/user/resetPassword", param, listener);
    }

    /**
     * headimgUrl is the uploaded image address on success, an empty string if that key is absent,
     * and null on failure.
     */
    public interface UploadLogoListener{
        public void onUploadLogo(Rpc.RpcResult rr, String headimgUrl);
    }

    /**
     * 头像上传
     * @param rpc
     * @param ticket
     * @param file
     * @param param
     * @param listener
     */
    public static void startUploadLogo(Rpc rpc, String ticket, String file, RpcParams param, final UploadLogoListener listener){
        // Uses a new empty RequestParams instead of prepareParams, so none of the shared version
        // or device fields are added to this request.
        RequestParams params = new RequestParams();
        // The ticket and the file path go to startRpcUploadImage as separate arguments rather than
        // as entries in the params.
        rpc.startRpcUploadImage("/user/appUploadLogo", ticket, file, false, params, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // headimgUrl is read with optString, so only failure yields null.
                    listener.onUploadLogo(rr, rr.data.optString("headimgUrl"));
                }else {
                    listener.onUploadLogo(rr, null);
                }
            }
        });
    }

    /**
     * 获取用户资料，获取用户最新信息
     * @param rpc
     * @param ticket
     * @param param
     * @param listener
     */
    public static void startGetProfile(Rpc rpc, String ticket, RpcParams param, final RegisterLoginListener listener){
        // Fetches the current user by ticket; the result is decoded like a login response.
        param = prepareParams(param);
        param.put("ticket",ticket);
        rpc.startRpcId("/user/getProfile",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onRegisterLogin(rr, mapper.fromJo(rr.data.optJSONObject("userInfo"),UserDTO.class));
                }else {
                    listener.onRegisterLogin(rr, null);
                }
            }
        });
    }

    /**
     * 保存用户资料
     * @param rpc
     * @param ticket
     * @param name
     * @param sex
     * @param baby
     * @param param
     * @param listener
     */
    public static void startSaveProfile(Rpc rpc,String ticket, String name, String sex, String baby,
                                        RpcParams param, final RegisterLoginListener listener){
        param = prepareParams(param);
        param.put("ticket",ticket);
        param.put("name",name);
        param.put("sex",sex);
        // baby is dropped only when null. name and sex are sent as given, and sex is a string
        // here, unlike the int used by startWxLogin.
        if (baby != null) param.put("baby",baby);
        rpc.startRpcId("/user/saveProfile",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onRegisterLogin(rr, mapper.fromJo(rr.data.optJSONObject("userInfo"),UserDTO.class));
                }else {
                    listener.onRegisterLogin(rr, null);
                }
            }
        });
    }

    /**
     * faverite carries the favorite flag from the response. Failure also gives false, so only rr
     * tells the two cases apart.
     */
    public interface FaveriteEventListener {
        public void onFaveriteEvent(Rpc.RpcResult rr, boolean faverite);
    }

    /**
     * 收藏eventId的活动
     * @param rpc
     * @param ticket
     * @param eventId
     * @param param
     * @param listener
     */
    public static void startFaveriteEvent(Rpc rpc,String ticket, String eventId,
                                          RpcParams param, final FaveriteEventListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("eventId",eventId);
        rpc.startRpcId("/user/favoriteEvent",param, new Rpc.RpcResultListener(){
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // The favorite key is read with optBoolean, so an absent key gives false.
                    listener.onFaveriteEvent(rr, rr.data.optBoolean("favorite"));
                }else
                    listener.onFaveriteEvent(rr, false);
            }
        });
    }

    /**
     * 收藏某个商家
     * @param rpc
     * @param ticket
     * @param merchantId
     * @param param
     * @param listener
     */
    public static void startFavoriteMerchant(Rpc rpc,String ticket, String merchantId,
                                          RpcParams param, final FaveriteEventListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        // The callback type is shared with startFaveriteEvent.
        param.put("merchantId",merchantId);
        // Reads the same favorite flag as startFaveriteEvent, only from the merchant endpoint.
        rpc.startRpcId("/user/favoriteMerchant",param, new Rpc.RpcResultListener(){
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onFaveriteEvent(rr, rr.data.optBoolean("favorite"));
                }else
                    listener.onFaveriteEvent(rr, false);
            }
        });
    }


    /**
     * events and page are both null on failure.
     */
    public interface FavoriteEventListListener {
        public void onFavoriteEventList(Rpc.RpcResult rr, ArrayList<EventSimpleDTO> events, PageDTO page);
    }

    /**
     * 获取收藏的活动列表
     * @param rpc
     * @param ticket
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startGetFavoriteEventList(Rpc rpc, String ticket, int pageSize, int offset,
                                             RpcParams param, final FavoriteEventListListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        // ticket is always sent; the paging keys follow the 0 and -1 omission rule.
        if (pageSize != 0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/user/getFavoriteEventList",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // favoriteEventList is decoded into the lighter EventSimpleDTO rather than
                    // EventDTO.
                    ArrayList<EventSimpleDTO> list = mapper.getArray(rr.data.optJSONArray("favoriteEventList"), EventSimpleDTO.class);
                    listener.onFavoriteEventList(rr, list,rr.pager);
                }else
                    listener.onFavoriteEventList(rr, null,null);
            }
        });
    }

    /**
     * merchants and page are both null on failure.
     */
    public interface GetFavoriteMerchantListListener {
        public void onGetFavoriteMerchantList(Rpc.RpcResult rr, ArrayList<MerchantSimpleDTO> merchants, PageDTO page);
    }

    /**
     * Same ticket and paging handling as startGetFavoriteEventList, decoding favoriteMerchantList
     * into MerchantSimpleDTO objects.
     */
    public static void startGetFavoriteMerchantList(Rpc rpc, String ticket, int pageSize, int offset,
                                                    RpcParams param, final GetFavoriteMerchantListListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        if (pageSize != 0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/user/getFavoriteMerchantList",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    ArrayList<MerchantSimpleDTO> list = mapper.getArray(rr.data.optJSONArray("favoriteMerchantList"), MerchantSimpleDTO.class);
                    listener.onGetFavoriteMerchantList(rr, list,rr.pager);
                }else
                    listener.onGetFavoriteMerchantList(rr, null,null);
            }
        });
    }

    /**
     * 活动、商家评论
     * @param rpc
     * @param ticket
     * @param objectId 对活动评论 填活动id，对商家评论 填商家id，对文章评论 填文章id
     * @param content
     * @param mark 评分
     * @param type 评论类型 1活动2商家3文章
     * @param photo 评论的照片
     * @param param
     * @param listener
     */
    public static void startComment(Rpc rpc, String ticket, String objectId, String content, int mark, int type,
                                    ArrayList<String> photo, RpcParams param, final Rpc.RpcResultListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("objectId", objectId);
        param.put("content", content);
        // mark and type are ints sent unconditionally, 0 included, with no range check against the
        // types listed above.
        param.put("mark", mark);
        param.put("type",type);
        // The photo list is added only when ArrayUtil.isEmpty reports entries in it.
        if(!ArrayUtil.isEmpty(photo))param.put("photo", photo);
        rpc.startRpcId("/user/comment",param,listener);
    }

    /**
     * comments and page are both null on failure.
     */
    public interface GetCommentListListener {
        public void onGetCommentList(Rpc.RpcResult rr, ArrayList<CommentDTO> comments, PageDTO page);
    }

    /**
     * 对活动评论 填活动id，对商家评论 填商家id，对文章评论 填文章id
     * @param rpc
     * @param objectId 对活动评论 填活动id，对商家评论 填商家id，对文章评论 填文章id
     * @param type 评论类型 1活动2商家3文章
     * @param pageSize
     * @param offset
     * @param param
     * @param listener
     */
    public static void startGetCommentList(Rpc rpc, String objectId, int type, int pageSize, int offset,
                                           RpcParams param, final GetCommentListListener listener){
        param = prepareParams(param);
        param.put("objectId", objectId);
        // type is always sent. It selects which kind of object objectId names, using the same
        // numbering as startComment.
        param.put("type", type);
        if (pageSize != 0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/user/getCommentList",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    ArrayList<CommentDTO> commentList = mapper.getArray(rr.data.optJSONArray("commentList"), CommentDTO.class);
                    listener.onGetCommentList(rr, commentList,rr.pager);
                }else
                    listener.onGetCommentList(rr, null,null);
            }
        });
    }

    /**
     * appShareDTO is null on failure.
     */
    public interface AppShareListener{
        public void onAppShare(Rpc.RpcResult rr, AppShareDTO appShareDTO);
    }

    /**
     * 分享活动
     * @param rpc
     * @param eventId
     * @param param
     * @param listener
     */
    public static void startGetAppShare(Rpc rpc, String eventId, RpcParams param, final AppShareListener listener){
        // Sends no ticket. The appShare key is decoded into an AppShareDTO.
        param = prepareParams(param);
        param.put("eventId",eventId);
        rpc.startRpcId("/user/appShareEvent",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    AppShareDTO appShareDTO = mapper.fromJo(rr.data.optJSONObject("appShare"),AppShareDTO.class);
                    listener.onAppShare(rr,appShareDTO);
                }else
                    listener.onAppShare(rr, null);
            }
        });
    }

    /**
     * 分享商家
     * @param rpc
     * @param merchantId
     * @param param
     * @param listener
     */
    public static void startGetAppShareMerchant(Rpc rpc, String merchantId, RpcParams param, final AppShareListener listener){
        // Same decoding as startGetAppShare, keyed by merchantId instead of eventId.
        param = prepareParams(param);
        param.put("merchantId",merchantId);
        rpc.startRpcId("/user/appShareMerchant",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    AppShareDTO appShareDTO = mapper.fromJo(rr.data.optJSONObject("appShare"),AppShareDTO.class);
                    listener.onAppShare(rr,appShareDTO);
                }else
                    listener.onAppShare(rr, null);
            }
        });
    }

    /**
     * Only the shared fields are sent, and the result goes to the caller's listener untouched.
     */
    public static void startGetWxJssdk(Rpc rpc, RpcParams params, final Rpc.RpcResultListener listner){
        rpc.startRpcId("/user/getWxJssdk", prepareParams(params), listner);
    }

    /**
     * total and totalInfo come from the response. On failure total is -1 and totalInfo is null,
     * while a missing total on success gives 0 through optInt.
     */
    public interface RecommendListener {
        public void onRecommend(Rpc.RpcResult rr, int total, String totalInfo);
    }

    /**
     * 点赞活动
     * @param rpc
     * @param eventId
     * @param param
     * @param listener
     */
    public static void startClickRecommend(Rpc rpc, String eventId, RpcParams param, final RecommendListener listener){
        param = prepareParams(param);
        param.put("eventId", eventId);
        // The ticket comes from the current user in FragmentBase, not from a parameter. It is left
        // out when there is no user or the ticket is empty, so the like is then sent without one.
        UserDTO user = FragmentBase.getUser();
        if(user != null && StringUtil.isNotEmpty(user.getTicket()))param.put("ticket", user.getTicket());
        rpc.startRpcId("/event/clickRecommend",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onRecommend(rr, rr.data.optInt("total"), rr.data.optString("totalInfo"));
                }else {
                    listener.onRecommend(rr, -1, null);
                }
            }
        });
    }

    /**
     * 点赞评论
     * @param rpc
     * @param ticket
     * @param commentId
     * @param param
     * @param listener
     */
    public static void startClickCommentRecommend(Rpc rpc, String ticket, String commentId,
                                                  RpcParams param, final RecommendListener listener){
        // Unlike the event like, the ticket here is a parameter and is sent unchecked.
        param = prepareParams(param);
        param.put("commentId", commentId);
        param.put("ticket",ticket);
        rpc.startRpcId("/user/clickCommentRecommend",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onRecommend(rr, rr.data.optInt("total"), rr.data.optString("totalInfo"));
                }else {
                    listener.onRecommend(rr, -1, null);
                }
            }
        });
    }

    /**
     * 点赞文章
     * @param rpc
     * @param articleId
     * @param param
     * @param listener
     */
    public static void startClickArticleLove(Rpc rpc, String articleId, RpcParams param, final RecommendListener listener){
        // No ticket is sent at all for an article like.
        param = prepareParams(param);
        param.put("articleId", articleId);
        rpc.startRpcId("/index/clickArticleRecommend",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onRecommend(rr, rr.data.optInt("total"), rr.data.optString("totalInfo"));
                }else {
                    listener.onRecommend(rr, -1, null);
                }
            }
        });
    }

    /**
     * The callback receives plain ints, so absence and failure both collapse to numbers rather
     * than nulls.
     */
    public interface GetOrderNumByStatusListener {
        /**
         * Carries the five order counts in this order:
         * to be evaluated, to be travelled, to be paid, completed, coupons.
         */
        public void onGetOrderNumByStatus(Rpc.RpcResult rr, int toBeEvaluatedNum, int toBeTravelNum, int toBePaidNum, int completedNum, int couponNum);
    }

    /**
     * Failure reports five zeros, which look the same as a successful all-zero response, so
     * callers must check rr to tell them apart.
     */
    public static void startGetOrderNumByStatus(Rpc rpc, String ticket,
                                                RpcParams param, final GetOrderNumByStatusListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        rpc.startRpcId("/order/getOrderNumByStatus",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // Each count falls back to 0 through optInt when its key is absent.
                    listener.onGetOrderNumByStatus(rr, rr.data.optInt("toBeEvaluatedNum"),
                            rr.data.optInt("toBeTravelNum"), rr.data.optInt("toBePaidNum"),
                            rr.data.optInt("completedNum"), rr.data.optInt("couponNum"));
                }else {
                    listener.onGetOrderNumByStatus(rr, 0, 0, 0, 0, 0);
                }
            }
        });
    }

    public interface GetIndexPageInfoListener {
        /**
         * Carries the index sliders and the three channel lists, each
         * from its own key.
         */
        public void onGetIndexPageInfo(Rpc.RpcResult rr, ArrayList<IndexSlider> indexSliders, ArrayList<IndexChannel> indexChannelActivityList,
                                ArrayList<IndexChannel> indexChannelFixedList, ArrayList<IndexChannel> indexChannelTabList);
    }

    /**
     * All four lists are decoded from their own keys of one response: one slider list and three
     * IndexChannel lists. Failure passes four nulls.
     */
    public static void startGetIndexPageInfo(Rpc rpc, int cityId,
                                                RpcParams param, final GetIndexPageInfoListener listener){
        param = prepareParams(param);
        param.put("cityId", cityId);
        rpc.startRpcId("/index/getIndexPageInfo", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onGetIndexPageInfo(rr,
                            mapper.getArray(rr.data.optJSONArray("indexSliderList"), IndexSlider.class),
                            mapper.getArray(rr.data.optJSONArray("indexChannelActivityList"), IndexChannel.class),
                            mapper.getArray(rr.data.optJSONArray("indexChannelFixedList"), IndexChannel.class),
                            mapper.getArray(rr.data.optJSONArray("indexChannelTabList"), IndexChannel.class));
                }else {
                    listener.onGetIndexPageInfo(rr, null,null,null,null);
                }
            }
        });
    }

    /**
     * Same four filter keys and the same callback as startGetFilters, but selected by search key
     * and city instead of channel. Both key and cityId are always sent.
     */
    public static void startGetCategoryListBySearch(Rpc rpc, String key, int cityId, RpcParams param, final getFiltersListener listener){
        param = prepareParams(param);
        param.put("key", key);
        param.put("cityId", cityId);
        rpc.startRpcId("/event/getEventFilterBySearch", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result) {
                if (listener == null) return;
                if (result.isSucceed()){
                    ArrayList<FilterInfo> categories = mapper.getArray(result.data.optJSONArray("categoryList"), FilterInfo.class);
                    ArrayList<FilterInfo> ages = mapper.getArray(result.data.optJSONArray("ageList"), FilterInfo.class);
                    ArrayList<FilterInfo> durations = mapper.getArray(result.data.optJSONArray("durationList"), FilterInfo.class);
                    ArrayList<FilterInfo> sites = mapper.getArray(result.data.optJSONArray("siteList"), FilterInfo.class);
                    listener.onGetFilters(result, categories, ages, durations, sites);
                }else {
                    listener.onGetFilters(result, null, null, null, null);
                }
            }
        });
    }

    /**
     * gps is a string the caller builds. A ticket is added from the current user only when one
     * with a non-empty ticket exists.
     */
    public static void startSetLocation(Rpc rpc, String gps, RpcParams param, final Rpc.RpcResultListener listener){
        param = prepareParams(param);
        param.put("gps", gps);
        UserDTO user = FragmentBase.getUser();
        if (user != null && StringUtil.isNotEmpty(user.getTicket()))param.put("ticket", user.getTicket());
        rpc.startRpcId("/index/setLocation",param,listener);
    }

    /**
     * coupons and page are both null on failure.
     */
    public interface GetUserCouponListListener {
        public void onGetUserCouponList(Rpc.RpcResult rr, ArrayList<Coupon> coupons, PageDTO page);
    }

    public static void startGetUserCouponList(Rpc rpc, String ticket, int status, int pageSize, int offset,
                                              RpcParams param, final GetUserCouponListListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("status",status);//状态 0:未使用1:已使用2:已过期
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/user/getUserCouponByStatus",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // Reads userCouponList, the same key that startGetCouponListByEvent uses.
                    listener.onGetUserCouponList(rr, mapper.getArray(rr.data.optJSONArray("userCouponList"), Coupon.class), rr.pager);
                }else {
                    listener.onGetUserCouponList(rr, null, null);
                }
            }
        });
    }

    /**
     * coupons is null on failure, and this list carries no page info.
     */
    public interface GetEventCouponListListener {
        public void onGetCouponList(Rpc.RpcResult rr, ArrayList<Coupon> coupons);
    }

    public static void startGetCouponListByEvent(Rpc rpc, String ticket, BigDecimal total, String eventId,
                                                 RpcParams param, final GetEventCouponListListener listener){
        param = prepareParams(param);
        param.put("ticket",ticket);
        param.put("eventId", eventId);
        // The BigDecimal total is sent as a double, so its scale is not kept: 99.90 goes out as
        // 99.9, and digits beyond double precision are rounded away.
        param.put("total", total.doubleValue());
        rpc.startRpcId("/order/getCouponListByEvent",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onGetCouponList(rr, mapper.getArray(rr.data.optJSONArray("userCouponList"), Coupon.class));
                }else {
                    listener.onGetCouponList(rr, null);
                }
            }
        });
    }

    /**
     * events and page are both null on failure.
     */
    public interface GetIndexEventListListener {
        public void onGetIndexEventList(Rpc.RpcResult rr, ArrayList<EventDTO> events, PageDTO page);
    }

    public static void startGetIndexEventList(Rpc rpc, int cityId, String tag, int pageSize, int offset,
                                              RpcParams param, final GetIndexEventListListener listener){
        param = prepareParams(param);
        param.put("cityId", cityId);
        // tag is sent unchecked; cityId is always sent.
        param.put("tag", tag);
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/event/getIndexEventList",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onGetIndexEventList(rr, mapper.getArray(rr.data.optJSONArray("eventList"), EventDTO.class), rr.pager);
                }else {
                    listener.onGetIndexEventList(rr, null, null);
                }
            }
        });
    }

    /**
     * articles and page are both null on failure.
     */
    public interface GetArticleListListener {
        public void onGetArticleList(Rpc.RpcResult rr, ArrayList<ArticleDTO> articles, PageDTO page);
    }

    public static void startGetArticleListList(Rpc rpc, int cityId, int pageSize, int offset,
                                               RpcParams param, final GetArticleListListener listener){
        param = prepareParams(param);
        // cityId is always sent; the paging keys follow the 0 and -1 omission rule.
        param.put("cityId", cityId);
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/index/getArticleList",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onGetArticleList(rr, mapper.getArray(rr.data.optJSONArray("articleList"), ArticleDTO.class), rr.pager);
                }else {
                    listener.onGetArticleList(rr, null, null);
                }
            }
        });
    }

    /**
     * consults and page are both null on failure.
     */
    public interface GetConsultListListener {
        public void onGetConsultList(Rpc.RpcResult rr, ArrayList<Consult> consults, PageDTO page);
    }

    public static void startGetConsultListList(Rpc rpc, String objectId, int type, int pageSize, int offset,
                                               RpcParams param, final GetConsultListListener listener){
        param = prepareParams(param);
        param.put("objectId", objectId);
        param.put("type",type);//咨询类型 1活动 2商家
        if (pageSize !=0)param.put("pageSize",pageSize);
        if (offset != -1)param.put("offset",offset);
        rpc.startRpcId("/user/getConsultList",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // consultList is decoded into Consult objects; page comes from rr.pager.
                    listener.onGetConsultList(rr, mapper.getArray(rr.data.optJSONArray("consultList"), Consult.class), rr.pager);
                }else {
                    listener.onGetConsultList(rr, null, null);
                }
            }
        });
    }

    /**
     * 用户咨询
     * @param rpc
     * @param ticket
     * @param objectId 咨询对象id
     * @param type 咨询类型 1活动 2商家
     * @param content
     * @param param
     * @param listener
     */
    public static void startUserConsult(Rpc rpc, String ticket, String objectId, int type, String content,
                                        RpcParams param, final Rpc.RpcResultListener listener){
        // Every field is sent unchecked, and the raw result goes to the caller's listener.
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("objectId",objectId);
        param.put("type",type);
        param.put("content",content);
        rpc.startRpcId("/user/consult",param,listener);
    }

    /**
     * messages is null on failure, and this list carries no page info.
     */
    public interface GetPushMessageListListener {
        public void onGetPushMessageList(Rpc.RpcResult rr, ArrayList<PushMessageDate> messages);
    }

    public static void startGetPushMessageList(Rpc rpc, String ticket,
                                               RpcParams param, final GetPushMessageListListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        rpc.startRpcId("/user/getPushMessageList",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    // pushMessageList is decoded into PushMessageDate objects.
                    listener.onGetPushMessageList(rr, mapper.getArray(rr.data.optJSONArray("pushMessageList"), PushMessageDate.class));
                }else {
                    listener.onGetPushMessageList(rr, null);
                }
            }
        });
    }

    /**
     * Sends ticket, pushCustomerId and status unchecked, and passes the raw result to the caller's
     * listener.
     */
    public static void startChangePushStatus(Rpc rpc,String ticket,String pushCustomerId,int status,
                                        RpcParams param, final Rpc.RpcResultListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("pushCustomerId", pushCustomerId);
        param.put("status", status);//推送状态1推送成功2未推送3推送未开启4分享后
        rpc.startRpcId("/user/changePushStatus",param,listener);
    }

    /**
     * coupon is null on failure.
     */
    public interface ReceiveCouponListener {
        public void onReceiveCoupon(Rpc.RpcResult rr, Coupon coupon);
    }

    /**
     * 领取优惠券
     * @param rpc
     * @param ticket
     * @param couponId 优惠券id
     * @param type 1 普通优惠券 2分享优惠券
     * @param param
     * @param listener
     */
    public static void startReceiveCoupon(Rpc rpc, String ticket, String couponId, int type,
                                             RpcParams param, final ReceiveCouponListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        param.put("couponId", couponId);

        // type 0 leaves the key out; any other value, such as 2, is sent.
        if(type != 0){
            param.put("type", type);
        }

        rpc.startRpcId("/user/receiveCoupon", param, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onReceiveCoupon(rr, mapper.fromJo(rr.data.optJSONObject("couponInfo"), Coupon.class));
                }else {
                    listener.onReceiveCoupon(rr, null);
                }
            }
        });
    }

    /**
     * appVersion is null on failure.
     */
    public interface GetVersionListener {
        public void onGetVersion(Rpc.RpcResult rr, AppVersion appVersion);
    }

    /**
     * 启动检查更新
     * @param rpc
     * @param param
     * @param listener
     */
    public static void startGetVersion(Rpc rpc, RpcParams param,
                                       final GetVersionListener listener){
        param = prepareParams(param);
        // Puts the same 3L that prepareParams already put under clientType.
        param.put("clientType", 3L);
        rpc.startRpcId("/index/getAppVersion",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onGetVersion(rr,mapper.fromJo(rr.data.optJSONObject("appVersion"),AppVersion.class));
                }else {
                    listener.onGetVersion(rr, null);
                }
            }
        });
    }

    /**
     * data is null on failure.
     */
    public interface GetArticleListener {
        public void onGetArticle(Rpc.RpcResult rr, ArticleDTO data);
    }

    public static void startGetArticle(Rpc rpc, String articleId,
                                           RpcParams param, final GetArticleListener listener){
        param = prepareParams(param);
        param.put("articleId",articleId);
        rpc.startRpcId("/index/getArticle",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onGetArticle(rr,mapper.fromJo(rr.data.optJSONObject("article"),ArticleDTO.class));
                }else {
                    listener.onGetArticle(rr, null);
                }
            }
        });
    }

    /**
     * data is null on failure.
     */
    public interface GetRecipientInfoListener {
        public void onGetRecipient(Rpc.RpcResult rr, Recipient data);
    }

    /**
     * Fetches the stored recipient by ticket and decodes the recipientInfo key into a Recipient.
     */
    public static void startGetRecipientInfo(Rpc rpc, String ticket,
                                           RpcParams param, final GetRecipientInfoListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        rpc.startRpcId("/user/getRecipientInfo",param,new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if (listener == null) return;
                if (rr.isSucceed()){
                    listener.onGetRecipient(rr,mapper.fromJo(rr.data.optJSONObject("recipientInfo"),Recipient.class));
                }else {
                    listener.onGetRecipient(rr, null);
                }
            }
        });
    }

    /**
     * Saves recipient details. The id of an existing record comes from recipientObj, while the
     * values come from the separate string parameters.
     */
    public static void startSetRecipientInfo(Rpc rpc, Recipient recipientObj, String ticket,
                                             String recipient, String phone, String address,
                                             RpcParams param, final Rpc.RpcResultListener listener){
        param = prepareParams(param);
        param.put("ticket", ticket);
        // With no recipient object, the id sent is the empty string. Otherwise it is that object's
        // commonInfoId, whatever its value.
        String commonInfoId = recipientObj != null?recipientObj.commonInfoId:"";
        param.put("commonInfoId", commonInfoId);
        // recipient, phone and address are sent unchecked here, unlike the order calls, which
        // leave out empty ones.
        param.put("recipient",recipient);
        param.put("phone",phone);
        param.put("address",address);
        rpc.startRpcId("/user/setRecipientInfo",param,listener);
    }
}
