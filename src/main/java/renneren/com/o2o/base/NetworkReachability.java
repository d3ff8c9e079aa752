/*
 * Watches connectivity broadcasts and answers questions about the current network. start registers
 * one receiver for CONNECTIVITY_ACTION that passes this object to the observer, which then calls
 * reachable or isWifi to learn the new state; destroy unregisters it. start does nothing while a
 * receiver is registered and destroy does nothing when none is, so they can be called in any
 * order.
 */
package renneren.com.o2o.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachability {

    Context context;
    ConnectivityManager connmgr;
    NetworkReachabilityObserver observer;
    private BroadcastReceiver mReceiver;

    public NetworkReachability(Context context, NetworkReachabilityObserver observer) {
        super();
        this.context = context;
        this.observer = observer;
        connmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void start() {
        // The null check keeps a repeated start from registering a second receiver.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast's details are not passed on; the observer must query this
                    // object.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        if (observer != null) {
                            observer.onNetworkReachabilityEvent(NetworkReachability.this);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, filter);
        }
    }

    public void destroy() {
        if (mReceiver != null) {
            // Unregisters through the same context that registered, as the platform requires.
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    public boolean reachable() {
        NetworkInfo networkinfo = connmgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkinfo != null && networkinfo.isAvailable();
    }

    public boolean isWifi() {
        // Reports whether Wi-Fi is available, even if another network is the active one.
        NetworkInfo networkinfo = connmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkinfo != null && networkinfo.isAvailable();
    }


    public interface NetworkReachabilityObserver {
        public void onNetworkReachabilityEvent(NetworkReachability network);
    }
}
