/*
 * Serializable profile record with openid, unionid, nickname, head image url, sex and location
 * fields; clientType defaults to 3.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class WxInfo implements Serializable {
    public int sex;
    public String openid;
    public String nickname;
    public String unionid;
    public String headimgurl;
    public String city;
    public String province;
    public String country;
    public int clientType = 3;//3B版
}
