/*
 * Sets up process-wide services when the app starts and keeps shared state in statics: the last
 * location fix, the city list, the unread push count, the device ID and the cached screen size.
 * onCreate stores the singleton context first, because later steps read it. It then configures the
 * WX API, the image loader, the stored user and push count, starts the city download, and
 * schedules push setup for 500 ms later. Location reads go through getLoc, which returns the
 * cached fix or starts a one-shot request that later fills alocation, posts LocationChangedEvent
 * and reports the coordinates to the server. Push clicks and other callers open screens through
 * goToActivity, which picks the screen from a target type string.
 */
package com.elnemex.fxl.base;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.elnemex.fxl.R;
import com.elnemex.fxl.model.City;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.found.FoundDetailActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.mView.WebViewWithGoBackActivity;
import com.elnemex.fxl.util.ArrayUtil;
import com.elnemex.fxl.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.NetworkReachability;
import renneren.com.o2o.base.O2oApplicationBase;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * Application类
 */
public class MyApplication extends O2oApplicationBase {

    public static final String weixin_appid = "YOUR_WEIXIN_APP_ID";
    public static final String weixin_appsecret = "YOUR_WEIXIN_APP_SECRET";
    /**
     * Assigned in onCreate; context() returns null before that line runs.
     */
    private static MyApplication context;
    //屏幕尺寸
    private static DisplayMetrics metric = null;
    //微信api
    public static IWXAPI wxapi;

    /**
     * Casts the application context, so any Context from this process yields the same instance.
     */
    public static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static MyApplication context() {
        return context;
    }

    /**
     * Measures only once and caches the result in metric, so later calls return that first width
     * whatever context they pass. On the first call the context must be an Activity, because the
     * cast needs its window manager.
     */
    public static int getWindowWidth(Context context) {
        if (metric == null) {
            metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        }
        return metric.widthPixels;
    }

    /**
     * Reads context(), so it works only after onCreate has assigned context; onCreate calls it
     * after that step.
     */
    public static void initWxApi() {
        wxapi = WXAPIFactory.createWXAPI(context(), null);
        wxapi.registerApp(weixin_appid);
    }

    /**
     * Shares the metric cache with getWindowWidth, so whichever of the two runs first fills both
     * values.
     */
    public static int getWindowHeight(Context context) {
        if (metric == null) {
            metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);;
        }
        return metric.heightPixels;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Application----start", System.currentTimeMillis() + "");
        Config.load(this);
        // Assigned before initWxApi and the other static setup, which reach the application
        // through context().
        context = (MyApplication) getApplicationContext();
        // What the splash sets up, for an entry that skips it (push click, deep link, restore)
        initWx();
        initWxApi();
        initImageLoader(this);
        initStatic();
        MyProtocol.initStatic(this);

        startGetAllCity();

        SDKInitializer.initialize(getApplicationContext());
        //延迟启动推送
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread, so this runs on the main looper
                // about 500 ms after onCreate. Push handlers are not registered before then.
                initPush();
            }
        }, 500);
        initConst();
        Log.e("Application----end", System.currentTimeMillis() + "");
    }

    // 获取当前版本名
    public static String getVersion(Context context) {
        // Returns "v" plus versionName, so "1.2" gives "v1.2"; if the package lookup fails it
        // returns the empty string.
        String version;
        String pkName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
            return "v" + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkName;
    }

    // 获取当前版本号
    public static int getVersionValue(Context context) {
        // Returns versionCode, or 0 if the package lookup throws.
        int version = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionCode;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public boolean checkApkExist(Context context, Intent intent) {
        // True when at least one installed activity can handle the intent.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    public static void initStatic() {
        // Reloads the cached user and the unread push count from preferences into the statics.
        FragmentBase.mUser = (SharedPreferencesUtil.getUser());
        push_num = SharedPreferencesUtil.getInt("push_num");
    }


    public static String getTicket() {
        // Null when no user is stored.
        return FragmentBase.mUser != null ? FragmentBase.mUser.ticket : null;
    }

    /**
     * Unread push count. It goes up for each notification built in initPush and down, but never
     * below zero, when a notification opens the app. It is written to preferences under "push_num"
     * after every change.
     */
    public static int push_num = 0;

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Set by initConst from R.dimen.default_corner; it stays 0 until onCreate reaches that step.
     */
    public static float default_corners = 0;

    @Override
    public void onNetworkReachabilityEvent(NetworkReachability network) {
        // Passes connectivity changes on to EventBus subscribers.
        EventBus.getDefault().post(new Event.NetworkChangedEvent());
    }

    private void startGetAllCity() {
        MyProtocol.startGetAllCity(rpc, null, new MyProtocol.GetAllCityListener() {

            @Override
            public void onGetAllCity(Rpc.RpcResult rr, ArrayList<City> citylist) {
                // On failure cities keeps its earlier contents, which start as an empty list.
                if (rr.isSucceed()) {
                    cities = citylist;
                }
            }
        });
    }

    public int getCityId(String city_str) {
        // Falls back to 1 when city_str is null, when cities is still empty, or when no name
        // matches. Matching trims the input and ignores case, so " abc " matches a city named
        // "Abc".
        int cityid = 1;
        if (city_str != null) {
            for (int i = 0; i < ArrayUtil.sizeOf(cities); i++) {
                City city = cities.get(i);
                if (city.cityName.equalsIgnoreCase(city_str.trim())) {
                    return city.cityId;
                }
            }
        }
        return cityid;
    }

    /**
     * Returns "" when the id is not in the loaded list, including before the list has arrived.
     */
    public String getCityName(int cityid) {
        for (int i = 0; i < ArrayUtil.sizeOf(cities); i++) {
            City city = cities.get(i);
            if (city.cityId == (cityid)) {
                return city.cityName;
            }
        }
        return "";
    }

    public int getLocCityId() {
        // getLoc returns null while no fix is cached, which makes getCityId return the default 1;
        // that same call also starts a location request.
        BDLocation location = getLoc();
        return getCityId(location == null ? null : location.getCity());
    }

    /**
     * Set to true once the server accepts a reported location.
     */
    private static boolean setLocation = false;

    private void initConst() {
        default_corners = getResources().getDimension(R.dimen.default_corner);
    }

    long timestamp = 0;

    public void startGetBdLocation() {
        // One client is created lazily and reused. Each call starts it again, and the listener
        // stops it on the first result, so one call yields at most one fix.
        if (loc == null) {
            loc = new BaiduLoc();
        }
        loc.start(MyApplication.this, new BaiduLoc.BaiduLocListener() {

            @Override
            public void onBaiduLocation(BDLocation location) {
                loc.stop();
                double loclong = location.getLongitude();
                double loclat = location.getLatitude();
                // Accepts the fix when either coordinate is greater than 1e-24. A (0, 0) result is
                // dropped, leaving alocation and the server unchanged.
                if (!(loclong <= 1e-24) || !(loclat <= 1e-24)) {
                    MyApplication.alocation = location;
                    EventBus.getDefault().post(new Event.LocationChangedEvent());
                    // Sends the coordinates as "longitude,latitude", for example "116.4,39.9".
                    MyProtocol.startSetLocation(rpc, MyApplication.alocation.getLongitude() + "," + MyApplication.alocation.getLatitude(), null, new Rpc.RpcResultListener() {

                        @Override
                        public void onRpcResult(Rpc.RpcResult rr) {
                            if (rr.isSucceed()) {
                                MyApplication.setLocation = true;
                            }
                        }
                    });
                }
            }
        });
    }

    BaiduLoc loc = null;

    public void getLocNew() {
        startGetBdLocation();
    }

    /**
     * Starts as a fresh BDLocation rather than null; isEmety decides whether it holds a real fix.
     */
    public static BDLocation alocation = new BDLocation();

    public BDLocation getLoc() {
        BDLocation result = null;
        // When there is no usable fix, the result stays null and a fetch starts; the new fix only
        // shows up in later calls.
        if (alocation != null && !isEmety(alocation)) {
            result = alocation;
        } else {
            startGetBdLocation();
        }
        return result;
    }

    public boolean isEmety(BDLocation alocation) {
        boolean isEmpty = true;
        // Empty means null, or both latitude and longitude within 1e-10 of zero; one nonzero
        // coordinate is enough to count as set.
        if (alocation == null || (isApproach(alocation.getLatitude(), 0) && isApproach(alocation.getLongitude(), 0))) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        return isEmpty;
    }

    public static final boolean isApproach(double value, double target) {
        // True when value lies within [target - 1e-10, target + 1e-10]. For example, 5e-11 counts
        // as 0, but 2e-10 does not.
        return !((value > (target + 1e-10)) || (value < (target - 1e-10)));
    }

    public ArrayList<City> cities = new ArrayList<City>();

    public void logout(Context context) {
    }


    public static void initDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // When READ_PHONE_STATE is not granted, DEVICE_ID is left as it was, which is null until
        // the first successful read.
        if (!PermissionChecker.lacksPermissions(context, Manifest.permission.READ_PHONE_STATE))
            DEVICE_ID = tm.getDeviceId();
    }

    public static String DEVICE_ID;

    public static void initWx() {
        PlatformConfig.setWeixin(weixin_appid, weixin_appsecret);
    }


    //友盟注册
    private PushAgent mPushAgent;

    void initPush() {
        mPushAgent = PushAgent.getInstance(this);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posts the work to the main looper, so tracking runs on the UI thread whatever
                // thread delivers the message.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

                    }
                });
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {

                super.dealWithNotificationMessage(context, uMessage);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 1 gets the custom notification_view layout, and any other id gets the
                // library's default style. Both paths count the notification and post
                // PushChangedEvent before returning it.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        // When the message text is empty, the text view keeps whatever the layout
                        // defines.
                        if (StringUtil.isNotEmpty(msg.text)) {
                            myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        }
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setLargeIcon(getLargeIcon(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        push_num++;
                        SharedPreferencesUtil.setInt("push_num", push_num);
                        EventBus.getDefault().post(new Event.PushChangedEvent());
                        return builder.build();
                    default:
                        //其他builder_id使用默认样式
                        push_num++;
                        SharedPreferencesUtil.setInt("push_num", push_num);
                        EventBus.getDefault().post(new Event.PushChangedEvent());
                        return super.getNotification(context, msg);
                    
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 通知点击的回调处理
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Shows the message's custom payload as a toast.
                Toast.makeText(context, msg.custom, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                // Opening the app from a notification counts that push as read.
                if (push_num > 0) push_num--;
                SharedPreferencesUtil.setInt("push_num", push_num);
                EventBus.getDefault().post(new Event.PushChangedEvent());

                // A message without extras opens MainActivity through the empty type. Extras
                // target_type=event and target_id=42 open EventDetailActivity with eventId "42".
                Map<String, String> map = msg.extra;
                if (map == null) {
                    goToActivity(rpc, context, "", "", MyApplication.From.push);
                } else {
                    String target_type = map.get("target_type");
                    String target_id = map.get("target_id");
                    goToActivity(rpc, context, target_type, target_id, MyApplication.From.push);
                }
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                Toast.makeText(MyApplication.context(), "openurl", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                Toast.makeText(MyApplication.context(), "openactivity", Toast.LENGTH_SHORT).show();
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

    }

    public enum From {
        push, other, app_web
    }

    public static void goToActivity(Rpc rpc, Context context, String target_type, String target_id, From from) {
        // Falls back to the application context. Every intent below adds FLAG_ACTIVITY_NEW_TASK,
        // which Android requires when an activity is started from a non-Activity context.
        if (context == null) {
            context = MyApplication.context().getApplicationContext();
        }

        if (rpc == null) {
            rpc = new Rpc(context);
        }

        Map<String, String> datamap = new HashMap<String, String>();

        Intent itt = null;
        switch (from) {
            case other:
                break;
            case app_web:
                break;
            case push:
                break;
            default:
                break;
        }

        // A switch on a null String throws NullPointerException, so null becomes "", which reaches
        // the default branch.
        if (target_type == null) {
            target_type = "";
        }

        // Types are matched exactly. The article and event types accept lowercase, capitalized and
        // uppercase spellings; the order and html types accept only lowercase. Any other type
        // opens MainActivity.
        switch (target_type) {
            case "article":
            case "Article":
            case "ARTICLE": {
                itt = new Intent(context, FoundDetailActivity.class);
                itt.putExtra("articleId", target_id);
                itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itt);
                break;
            }
            case "event":
            case "Event":
            case "EVENT": {
                itt = new Intent(context, EventDetailActivity.class);
                itt.putExtra("eventId", target_id);
                itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itt);
                break;
            }
            // The three order types all open DingdanListActivity and differ only in the status
            // number and title they pass.
            case "order_touse": {
                itt = new Intent(context, DingdanListActivity.class);
                itt.putExtra("status", 20);
                itt.putExtra("title", "待使用");
                itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itt);
                break;
            }
            case "order_comm": {
                itt = new Intent(context, DingdanListActivity.class);
                itt.putExtra("status", 60);
                itt.putExtra("title", "待评价");
                itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itt);
                break;
            }
            case "order_notpay": {
                itt = new Intent(context, DingdanListActivity.class);
                itt.putExtra("status", 10);
                itt.putExtra("title", "待支付");
                itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itt);
                break;
            }

            case "html": {
                //触发本地一级webview
                itt = new Intent(context, WebViewWithGoBackActivity.class);
                itt.putExtra("type", "url");
                // For this type, target_id carries the URL to load rather than an id.
                itt.putExtra("data", target_id);
                itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itt);
                break;
            }

            default:
                itt = new Intent(context, MainActivity.class);
                itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itt);
                //启动默认页。
                break;
        }
    }

    /**
     * NORM_PRIORITY - 2 gives loader threads priority 3. LIFO order loads the most recently
     * requested images first, and disk cache files are named by the MD5 hash of their keys.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static boolean isFirstOpen() {
        // Writes the marker value before returning, so only the first call ever, as stored in
        // preferences, returns true. Every later call returns false, so callers should read the
        // result once and keep it.
        if (SharedPreferencesUtil.getInt("firstFlag") != 1357946) {
            SharedPreferencesUtil.setInt("firstFlag", 1357946);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLoadOver(int pi, PageDTO pager) {
        // True when there is no pager or when the pager reports that it is on its last page.
        return pager == null || pager.isLastPage();
    }
}
