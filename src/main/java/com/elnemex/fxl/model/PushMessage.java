/*
 * Serializable push notification record whose click handler first asks the server to change an
 * unread message's push status, then opens the screen for its target type. The targets are an
 * event, a web page, an article or one of three filtered order lists. Mapping runs in two steps:
 * the type string is turned into an int, and that int picks the screen.
 */
package com.elnemex.fxl.model;

import android.content.Context;

import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.found.FoundDetailActivity;
import com.elnemex.fxl.ui.view.mView.WebViewWithGoBackActivity;

import java.io.Serializable;

import renneren.com.o2o.base.Rpc;

public class PushMessage implements Serializable {
    public String pushId;
    public String pushTime;
    public String title;
    public String content;
    /**
     * (string, optional):
     * 缩略图url
     */
    public String imageSmUrl;
    /**
     * (string, optional):
     * 图片url
     */
    public String imageUrl;
    /**
     * (string, optional):
     * 内部网页
     */
    public String targetUrl;
    public String targetId;
    /**
     * (string, optional):
     * 消息类型 {event-活动,order_notpay-待支付订单,order_touse-待使用（待退款）订单,order_comm-待评价订单,html-url,article-文章}
     */
    public String targetType;
    /**
     * (int, optional):
     * 消息有效期 { 1 未开始,2 有效期,3 过期}
     */
    public int validTimeStatus;
    /**
     * (boolean, optional): 是否未读
     */
    public boolean unread;
    public String pushCustomerId;

    public boolean hasImage;//是否有图片


    public void onClick(Rpc rpc, String ticket, Context context) {
        // The status request is fire-and-forget: its result listener is empty and navigation goes
        // on without waiting. The local unread flag is not cleared here, and status 2 is passed
        // with a null argument.
        if (unread) {
            MyProtocol.startChangePushStatus(rpc, ticket, pushCustomerId, 2, null, new Rpc.RpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rr) {

                }
            });
        }
        int target = -1;//0活动1url2文章3未使用4未付款5未评价
        // A null targetType is mapped to the empty string because switching on a null String
        // throws NullPointerException. Any unknown type keeps target at -1, so the second switch
        // opens nothing.
        switch (targetType == null ? "" : targetType) {
            case "event":
                target = 0;
                break;
            case "html":
                target = 1;
                break;
            case "article":
                target = 2;
                break;
            case "order_touse":
                target = 3;
                break;
            case "order_notpay":
                target = 4;
                break;
            case "order_comm":
                target = 5;
                break;
        }
        // Order targets open the order list with status codes 20, 10 and 60 and matching tab
        // titles. The event and article targets pass targetId, and the html target passes
        // targetUrl.
        switch (target) {
            case 0:
                EventDetailActivity.start(context, targetId);
                break;
            case 1:
                WebViewWithGoBackActivity.show(context, "url", targetUrl);
                break;
            case 2:
                FoundDetailActivity.start(context, targetId);
                break;
            case 3:
                DingdanListActivity.start(context, 20, "待使用");
                break;
            case 4:
                DingdanListActivity.start(context, 10, "待支付");
                break;
            case 5:
                DingdanListActivity.start(context, 60, "待评价");
                break;
        }

    }
}
