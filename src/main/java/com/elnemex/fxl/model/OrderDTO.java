/*
 * Carries one order both ways. As a server record it is read through its getters; as a draft it is
 * built by from out of a BuyInfo before it is sent. Money values are BigDecimal, so sums keep
 * exact decimals. Several fields have no getter and are read as public fields, such as specPerson,
 * verifyType, the validity dates and returnReplace.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * An order, or the draft built from a BuyInfo. price is the unit price, total the sum to pay;
 * insuranceInfo holds "name@idcard" entries.
 */
public class OrderDTO implements Serializable {
    public String orderId;
    public String orderNum;
    /**
     * status is the numeric code and statusString its ready-made text; the two come from the
     * server side by side.
     */
    public int status;
    public String statusString;
    public String eventId;
    public String eventTitle;
    public String eventImageUrl;
    public String eventAddress;
    /**
     * session and spec hold display titles, while sessionId and specId hold the ids of the same
     * choice.
     */
    public String session;
    public String spec;
    public String sessionId;
    public String specId;
    public BigDecimal price;
    public BigDecimal deal;
    public int count;
    public BigDecimal amount;
    public BigDecimal total;
    public BigDecimal receivableTotal;
    public String remark;
    public int orderType;
    public String recipient;
    public String address;
    public String customer;
    public String customerPhone;
    public String couponDeliveryId;
    public ArrayList<String> insuranceInfo;
    public int specPerson;
    public String verificationCodeAuto;
    public String verificationCodeManual;
    public int verifyType;
    public String validityStart;
    public String validityEnd;
    public int returnReplace;

    /**
     * Copies the chosen event, session, spec, spec person count, unit deal, count, money totals,
     * order type, delivery and coupon fields one by one. orderId, orderNum, status, price, remark,
     * customer, customerPhone, image, address of the event and the verification and validity
     * fields stay at their defaults (null or 0), so a draft has no order identity yet.
     */
    public static OrderDTO from(BuyInfo b) {
        OrderDTO o = new OrderDTO();
        o.eventId = b.eventId;
        o.eventTitle = b.eventTitle;
        o.sessionId = b.sessionId;
        // The BuyInfo titles go to session and spec, its ids to sessionId and specId.
        o.session = b.sessionTitle;
        o.specId = b.specId;
        o.spec = b.specTitle;
        o.specPerson = b.specPerson;
        o.deal = b.deal;
        o.count = b.count;
        o.amount = b.amount;
        o.total = b.total;
        o.receivableTotal = b.receivableTotal;
        o.orderType = b.orderType;
        o.recipient = b.recipient;
        o.address = b.address;
        o.couponDeliveryId = b.couponDeliveryId;
        // The list comes from BuyInfo.getInsurances rather than a field, so its content is
        // whatever that method builds.
        o.insuranceInfo = b.getInsurances();
        return o;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusString() {
        return statusString;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventImageUrl() {
        return eventImageUrl;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public String getSession() {
        return session;
    }

    public String getSpec() {
        return spec;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * remark is the only field with a setter, so a note can be added to a draft after from.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getAddress() {
        return address;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCouponDeliveryId() {
        return couponDeliveryId;
    }

    public ArrayList<String> getInsuranceInfo() {
        return insuranceInfo;
    }

    public String getVerificationCodeAuto() {
        return verificationCodeAuto;
    }

    public String getVerificationCodeManual() {
        return verificationCodeManual;
    }
}
