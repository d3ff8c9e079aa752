/*
 * Shows the detail of one order, fetched by id, and lets the user cancel it or pay for it. The
 * activity only hosts DingdanDetailFragment. The fragment reads orderId and the pay flag from the
 * launching intent, loads the order with startAgainSaveOrder, and fills every view in init. When
 * paying, it checks the mailing fields and the person name and ID rows, then calls
 * startAgainToPayOrder, which leads either to WeChat payment or to a free-order success. The order
 * field is shared by every handler and stays null until the first load succeeds. EventBus handlers
 * react to payment results and state changes by reloading or by switching to
 * DingdanDetailActivity.
 */
package com.elnemex.fxl.ui.dingdan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.model.PayDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.view.AlertDialogUtils;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.elnemex.fxl.util.IDCard;
import com.elnemex.fxl.util.Util;
import com.elnemex.fxl.wxapi.WXHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class DingdanDetailNotpayActivity extends ActivityBase {

    /**
     * Opens the screen for one order id. No pay extra is set, so the fragment reads 0 and does not
     * start paying by itself.
     */
    public static void start(Context context, String orderId) {
        Intent starter = new Intent(context, DingdanDetailNotpayActivity.class);
        starter.putExtra("orderId", orderId);
        context.startActivity(starter);
    }

    /**
     * Passing pay 1 makes init call toPay as soon as the order has loaded, so the user goes
     * straight into payment.
     */
    public static void start(Context context, String orderId, int pay) {
        Intent starter = new Intent(context, DingdanDetailNotpayActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("pay", pay);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is added only on first creation. On re-creation the fragment manager
        // restores the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new DingdanDetailFragment());
        }
    }

    public static class DingdanDetailFragment extends FragmentBase {

        /**
         * The order id from the intent extra. startGet sends it, and the event handlers use it to
         * open the follow-up detail screen.
         */
        String orderId;

        /**
         * Null until startGet succeeds. onHuodongClicked and onCancelClicked check for null
         * because a tap can arrive before the load finishes.
         */
        OrderDTO order;

        @ViewInject(R.id.riv)
        HttpImageViewBackground riv;
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        @ViewInject(R.id.tv_date)
        TextView tv_date;
        @ViewInject(R.id.tv_cs)
        TextView tv_cs;
        @ViewInject(R.id.tv_price_num)
        TextView tv_price_num;
        @ViewInject(R.id.tv_eventId)
        TextView tv_eventId;
        @ViewInject(R.id.tv_zt)
        TextView tv_zt;
        @ViewInject(R.id.tv_mer_name)
        TextView tv_mer_name;
        @ViewInject(R.id.tv_phone)
        TextView tv_phone;
        @ViewInject(R.id.tv_mer_addr)
        TextView tv_mer_addr;
        @ViewInject(R.id.tv_event_addr)
        TextView tv_event_addr;
        @ViewInject(R.id.tv_coupon)
        TextView tv_coupon;
        @ViewInject(R.id.tv_total)
        TextView tv_total;
        @ViewInject(R.id.et_remark)
        EditText et_remark;

        @ViewInject(R.id.tv_cancle)
        TextView tv_cancle;
        @ViewInject(R.id.tv_ok)
        TextView tv_ok;

        @ViewInject(R.id.ll_ins)
        LinearLayout ll_ins;

        @ViewInject(R.id.ll_per_ids)
        View ll_per_ids;

        @ViewInject(R.id.ll_bottom)
        View ll_bottom;

        @ViewInject(R.id.ll_mer_addr)
        View ll_mer_addr;
        @ViewInject(R.id.ll_remark)
        View ll_remark;

        /**
         * Filled by toPay and sent by payOrder. name and addr are read back from the mailing
         * views, which init fills only for order type 2.
         */
        String phone;
        String addr;
        String name;
        String remark;

        /**
         * The auto-pay flag from the intent. init clears it after the first automatic toPay, so a
         * later reload through startGet does not start payment again.
         */
        int pay = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_dingdan_detail_notpay_new);
            ViewUtils.inject(this, rootView);
            orderId = getActivity().getIntent().getStringExtra("orderId");
            pay = getActivity().getIntent().getIntExtra("pay", 0);
            if (orderId == null) {
                getActivity().finish();
            }
            startGet();
            return rootView;
        }

        private void startGet() {
            showWaiting();
            // Sends the current user's ticket with the order id. On success the returned detail
            // replaces order and init redraws every view. On failure the error is shown and the
            // screen closes.
            MyProtocol.startAgainSaveOrder(rpc, mUser.getTicket(), orderId, null, new MyProtocol.AgainSaveOrderListener() {
                @Override
                public void onSaveOrder(Rpc.RpcResult rr, OrderDTO detail) {
                    hideWaiting();
                    if (rr.isSucceed()) {
                        order = detail;
                        init();
                    } else {
                        showError(rr);
                        getActivity().finish();
                    }
                }
            });
        }

        private void init() {
            riv.setUrl(order.getEventImageUrl());
            tv_title.setText(order.getEventTitle());
            tv_date.setText(order.getSession());
            tv_cs.setText(order.getSpec());
            // Shows the unit price and quantity, e.g. a price of 12.5 with count 2 gives the
            // formatted 12.5 followed by "元 X 2". The exact money text comes from
            // Util.formatMoney.
            tv_price_num.setText(Util.formatMoney(order.getPrice()) + "元 X " + order.getCount());
            tv_eventId.setText(order.getOrderNum());
            tv_zt.setText(order.getStatusString());

            tv_phone.setText(order.getCustomerPhone());
            tv_event_addr.setText(order.getEventAddress());

            // The discount row shows the amount only when it is non-null and above zero. Null,
            // zero or a negative value all show 无 (none).
            if (order.getAmount() != null && order.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                tv_coupon.setText(Util.formatMoney(order.getAmount()) + "元");
            } else {
                tv_coupon.setText("无");
            }
            tv_total.setText(Util.formatMoney(order.getTotal()) + "元");
            et_remark.setText(order.getRemark());

            tv_cancle.setText("取消订单");
            tv_ok.setText("立即支付");


            // 邮寄
            // 2:寄送
            if (order.getOrderType() == 2) {
                tv_mer_addr.setText(order.getAddress());
                tv_mer_name.setText(order.getRecipient());
                ll_mer_addr.setVisibility(View.VISIBLE);
            } else {
                ll_mer_addr.setVisibility(View.GONE);
            }

            // Order type 3 needs one name and ID row per person, built by setPersons. For other
            // types the block is hidden and toPay skips the person checks.
            if (order.getOrderType() == 3) {
                ll_per_ids.setVisibility(View.VISIBLE);
                setPersons();
            } else {
                ll_per_ids.setVisibility(View.GONE);
            }

            // Runs after the views are filled, because toPay reads the mailing name and address
            // back from them.
            if (pay == 1) {
                toPay();
                pay = 0;
            }
        }

        /**
         * Adds specPerson input rows to ll_ins. Each row is prefilled from insuranceInfo entries
         * in the form "name@id", split at '@'; rows past the list's end stay blank.
         */
        private void setPersons() {
            // Clearing first keeps the row count equal to specPerson when init runs again after a
            // reload. Without it, rows would be appended twice.
            ll_ins.removeAllViews();
            for (int i = 0; i < order.specPerson; i++) {
                View v = View.inflate(getActivity(), R.layout.layout_ins, null);
                ArrayList<String> arrs = order.getInsuranceInfo();
                if (arrs != null) {
                    if (arrs.size() > i && arrs.get(i) != null) {
                        ((TextView) v.findViewById(R.id.et_per_name)).setText(arrs.get(i).split("@")[0]);
                        ((TextView) v.findViewById(R.id.et_per_id)).setText(arrs.get(i).split("@")[1]);
                    }
                }
                ll_ins.addView(v);
            }
        }

        @OnClick({R.id.tv_huodong_info})
        public void onHuodongClicked(View v) {
            // order is still null while the first load is in flight, so a toast is shown instead
            // of opening the event page.
            if (order != null) {
                EventDetailActivity.start(getActivity(), order.getEventId());
            } else {
                showToast("订单错误");
            }
        }

        @Override
        @OnClick({R.id.tv_back})
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }

        @OnClick({R.id.tv_cancle})
        public void onCancelClicked(View v) {
            if (order != null) {
                String text = "";
                // Only status 10 (confirm cancel) and status 20 (confirm refund request) get a
                // prompt. Any other status leaves text empty, so no dialog appears and the tap
                // does nothing.
                switch (order.getStatus()) {
                    case 10:
                        text = "确定取消订单?";
                        break;
                    case 20:
                        text = "确定申请退款?";
                        break;
                }

                if (StringUtil.isNotEmpty(text)) {
                    AlertDialogUtils.startAlert(getActivity(), text, new AlertDialogUtils.OkListener() {
                        @Override
                        public void onOkClicked() {
                            // The status is read again when OK is tapped. For 20 the order is
                            // handed to DingdanCancelActivity. For 10 the cancel request is sent
                            // directly with an empty reason string.
                            if (order.getStatus() == 20) {
                                DingdanCancelActivity.start(getActivity(), order);
                            } else if (order.getStatus() == 10) {
                                MyProtocol.startCancelNotPayOrder(rpc, mUser.ticket, order.getOrderId(), "", null,
                                        new Rpc.RpcResultListener() {
                                            @Override
                                            public void onRpcResult(Rpc.RpcResult rr) {
                                                if (rr.isSucceed()) {
                                                    showToast("取消成功");
                                                    // Posting OrderStateChangedEvent tells listeners
                                                    // that hold order data to reload. This fragment also
                                                    // has a handler for that event.
                                                    EventBus.getDefault().post(new Event.OrderStateChangedEvent());
                                                    getActivity().finish();
                                                } else {
                                                    showError(rr);
                                                }
                                            }
                                        });
                            }
                        }
                    }, null);

                }
            }
        }

        @OnClick({R.id.tv_ok})
        public void onRightClicked(View v) {
            toPay();
        }

        /**
         * toPay reads name and address from the views rather than from the order. For type 2 they
         * hold what init filled in, and they are blocked only when one of them is empty. For other
         * types they may be empty and are sent as is.
         */
        private void toPay() {
            phone = order.getCustomerPhone();
            name = tv_mer_name.getText().toString();
            addr = tv_mer_addr.getText().toString();
            if (StringUtil.isEmpty(name) || StringUtil.isEmpty(addr)) {
                // 2:寄送
                if (order.getOrderType() == 2) {
                    showToast("请输入姓名和地址信息");
                    return;
                }
            }
            // The remark is copied into the order as well as into the field that payOrder sends.
            remark = et_remark.getText().toString();
            order.setRemark(remark);

            // For type 3, a true result from setOrderInsureds means a row failed validation and a
            // toast was shown, so payment is skipped. Every other type goes straight to payOrder.
            if (!(order.getOrderType() == 3 && setOrderInsureds())) {
                payOrder();
            }
        }

        /**
         * Holds one "name@id" entry per person row, in row order. It is rebuilt on each attempt
         * and stays empty for order types other than 3.
         */
        ArrayList<String> insurances = new ArrayList<>();

        /**
         * Returns true on the first invalid row and false when all rows pass. It expects ll_ins to
         * hold at least specPerson children, as setPersons builds them.
         */
        private boolean setOrderInsureds() {
            insurances = new ArrayList<>();
            for (int i = 0; i < order.specPerson; i++) {
                View v = ll_ins.getChildAt(i);
                if (setPerson(insurances, i, v)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Checks one row: the name must be non-empty and 2 to 12 characters long, e.g. a
         * two-character name passes and a single character fails. The ID must be non-empty and
         * IDCard.IDCardValidate must return an empty string. Rows are checked from index 0 upward
         * into a fresh list, so add(i) appends.
         */
        private boolean setPerson(ArrayList<String> insurances, int i, View v) {
            EditText name = (EditText) v.findViewById(R.id.et_per_name);
            EditText etid = (EditText) v.findViewById(R.id.et_per_id);
            // This guard always holds when called from setOrderInsureds, whose loop keeps i below
            // specPerson.
            if (order.specPerson > i) {
                String s = name.getText().toString();
                if (StringUtil.isEmpty(s)) {
                    showToast("请输入姓名");
                    return true;
                }
                if (s.length() < 2 || s.length() > 12) {
                    showToast("姓名长度应该为2到12位");
                    return true;
                }
                String id = etid.getText().toString();
                if (StringUtil.isEmpty(id)) {
                    showToast("请输入身份证号");
                    return true;
                }
                String msg = IDCard.IDCardValidate(id);
                if (!"".equals(msg)) {
                    showToast(msg);
                    return true;
                }
                insurances.add(i, s + "@" + id);
            }
            return false;
        }

        /**
         * Sends the collected recipient, phone, address, person entries and remark. When the
         * callback reports free, no payment is needed: success is shown, the order list opens on
         * status 0 (全部, all), and MineInfoChangedEvent is posted. Otherwise the returned PayDTO
         * goes to WeChat.
         */
        private void payOrder() {
            MyProtocol.startAgainToPayOrder(rpc, mUser.getTicket(), name, phone, addr, insurances, order.getOrderId(),
                    remark, "20", "2", null,
                    new MyProtocol.PayOrderListener() {
                        @Override
                        public void onPayOrder(Rpc.RpcResult rr, PayDTO pay_detail, String orderId, boolean free) {
                            if (rr.isSucceed()) {
                                if (!free) {
                                    payInWx(pay_detail);
                                } else {
                                    showToast("购买成功");
                                    DingdanListActivity.start(getActivity(), 0, "全部");
                                    EventBus.getDefault().post(new Event.MineInfoChangedEvent());
                                }
                            } else {
                                showError(rr);
                            }
                        }
                    });
        }

        private void payInWx(PayDTO pay) {
            app();
            // Passes the prepay id, nonce and timestamp from the server's PayDTO to WXHelper,
            // using the shared MyApplication.wxapi. No payment result is returned here.
            WXHelper.pay(MyApplication.wxapi, pay.getPrepayId(), pay.getNonceStr(), pay.getTimestamp());
        }

        /**
         * A success value of 1 opens DingdanDetailActivity for the same order and closes this
         * screen. Any other value reloads the order so the shown status is current, and posts
         * MineInfoChangedEvent.
         */
        public void onEventMainThread(DingdanQuerenActivity.DingdanQuerenFragment.PaySuccessEvent event) {
            if (event.success == 1) {
                DingdanDetailActivity.start(getActivity(), orderId, true, false);
                getActivity().finish();
            } else {
                startGet();
                EventBus.getDefault().post(new Event.MineInfoChangedEvent());
            }
        }

        /**
         * On any order state change this screen is replaced by DingdanDetailActivity for the same
         * id. That includes the change posted after a successful cancel here.
         */
        public void onEventMainThread(Event.OrderStateChangedEvent event) {
            DingdanDetailActivity.start(getActivity(), orderId);
            EventBus.getDefault().post(new Event.MineInfoChangedEvent());
            getActivity().finish();
        }


    }

}
