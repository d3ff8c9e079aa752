/*
 * Serializable coupon record that derives its display text, a status image and usability from its
 * fields. Coupons compare by their delivery id, so one can be matched against a bare id string or
 * another coupon in collections.
 */
package com.elnemex.fxl.model;

import com.elnemex.fxl.R;
import com.elnemex.fxl.util.Util;

import java.io.Serializable;
import java.math.BigDecimal;

import renneren.com.o2o.util.StringUtil;

public class Coupon implements Serializable {
    public String couponId;//: 优惠券Id ,
    public String couponDeliveryId;//优惠券Id ,

    /**
     * (int, optional):
     * 优惠券类型 LBCouponType {10:代金券 20:折扣券},
     */
    public int useType;
    //STRING   优惠券标题
    public String title;
    /**
     * (decimal, optional):
     * 满足多少钱
     */
    public BigDecimal limitation;
    public String limitationInfo;
    public String limitationEvent;
    public String limitationClient;
    //  DECIMAL 金额
    public BigDecimal amount;
    public String useRange;
    public String useStartTime;
    public String useEndTime;
    /**
     * (boolean, optional):
     * 是否可领取
     */
    public boolean receive;
    /**
     * (boolean, optional):
     * 是否领取完
     */
    public boolean receiveFinish;
    public int status;
    public BigDecimal discount;//折扣


    public int getImage() {
        int image;
        // Default shares the branch with case 30, so any status other than 20 shows the expired
        // image, including usable ones below 20.
        switch (status) {
            default:
            case 30:
                image = R.mipmap.wodeyouhuiquan_guoqi;
                break;
            case 20:
                image = R.mipmap.wodeyouhuiquan_used;
                break;
        }
        return image;
    }
//    满100元可使用
//    仅限移动端下单使用

    public String getCase1() {
        // Without limitation text, a sentence is built from the limitation amount as formatted by
        // Util.formatMoney.
        return StringUtil.isNotEmpty(limitationInfo) ? limitationInfo : ("满" + Util.formatMoney(limitation) + "元可使用");
    }

    public String getCase2() {
        return StringUtil.isNotEmpty(limitationClient) ? limitationClient : "仅限移动端下单使用";
    }

    public String getTimeScope() {
        // Start and end are joined with "至" only when both are present; with only one, that date
        // alone is returned, and with neither the result is empty.
        StringBuffer buffer = new StringBuffer("");
        if (StringUtil.isNotEmpty(useStartTime)) {
            buffer.append(useStartTime);
        }
        if (StringUtil.isNotEmpty(useStartTime) && StringUtil.isNotEmpty(useEndTime)) {
            buffer.append("至");
        }
        if (StringUtil.isNotEmpty(useEndTime)) {
            buffer.append(useEndTime);
        }
        return buffer.toString();
    }

    public boolean canUse() {
        // Statuses below 20 count as usable; 20 and above are the ones getImage maps to the used
        // or expired images.
        return status < 20;
    }

    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (couponDeliveryId != null) {
            if (o != null) {
                if (o instanceof String) {
                    if (couponDeliveryId.equals(o)) return true;
                } else if (o instanceof Coupon) {
                    // For another Coupon this delegates to that coupon's equals with this id as a
                    // String, so two coupons match when their delivery ids are equal.
                    return o.equals(couponDeliveryId);
                }
                flag = super.equals(o);
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Hashing by delivery id keeps hashCode consistent with equals for coupons that have an
        // id.
        return couponDeliveryId != null ? couponDeliveryId.hashCode() : super.hashCode();
    }
}
