// Stand-in for the Umeng push SDK: the token PushAgent.enable registered, "" before that.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).registrationId;
    }
}
