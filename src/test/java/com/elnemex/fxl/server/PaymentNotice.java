package com.elnemex.fxl.server;

import java.util.Map;

/**
 * For tests alone: WeChat's payment notice to the backend stand-in, which no payment reaches here.
 * An unpaid order (10) becomes paid (20).
 */
public class PaymentNotice {

    public static boolean payOrder(String orderId) {
        synchronized (StubServer.class) {
            Map<String, Object> o = StubServer.state.orders.get(orderId);
            if (o == null || State.i(o, "status") != 10) return false;
            OrderApi.paid(o);
            return true;
        }
    }
}
