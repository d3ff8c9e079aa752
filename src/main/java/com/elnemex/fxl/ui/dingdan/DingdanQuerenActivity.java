/*
 * Order confirmation screen: it builds an OrderDTO from the BuyInfo passed in the intent and shows
 * the item, unit price, count and totals. It also collects a phone, recipient, address and remark,
 * and for order type 3 one name and ID row per person. A coupon can be picked in a separate
 * activity, and its result updates the discount and the amount still to pay. On "next" the inputs
 * are validated in order and a pay-order request is sent. The response either starts WeChat
 * payment, whose outcome arrives later as a PaySuccessEvent, or ends at once by opening the order
 * detail and closing the screens. payDetail, stored from the response, is what the later event
 * uses to find the order.
 */
package com.elnemex.fxl.ui.dingdan;

import android.app.Activity;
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
import com.elnemex.fxl.model.BuyInfo;
import com.elnemex.fxl.model.Coupon;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.model.PayDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.ActivityHelper;
import com.elnemex.fxl.ui.coupon.CouponListSelActivity;
import com.elnemex.fxl.ui.view.mView.WebViewActivityWithTitle;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.IDCard;
import com.elnemex.fxl.util.Util;
import com.elnemex.fxl.wxapi.WXHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;

import renneren.com.o2o.base.O2oConfigBase;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class DingdanQuerenActivity extends ActivityBase {

    /**
     * BuyInfo travels as a Serializable extra and is read back in onCreateView.
     */
    public static void start(Context context, BuyInfo mDetail) {
        Intent starter = new Intent(context, DingdanQuerenActivity.class);
        starter.putExtra("mDetail", mDetail);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            setSingleFragment(new DingdanQuerenFragment());
        }
    }


    public static class DingdanQuerenFragment extends FragmentBase {

        @ViewInject(R.id.et_phone)
        TextView et_phone;
        @ViewInject(R.id.et_name)
        TextView et_name;
        @ViewInject(R.id.ll_per_ids)
        View ll_per_ids;

        @ViewInject(R.id.ll_ins)
        LinearLayout ll_ins;

        @ViewInject(R.id.tv_coupon)
        TextView tv_coupon;
        @ViewInject(R.id.tv_last)
        TextView tv_last;

        @ViewInject(R.id.ll_addr)
        View ll_addr;

        @ViewInject(R.id.ll_name)
        View ll_name;

        @ViewInject(R.id.et_addr)
        TextView et_addr;

        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_cc)
        TextView tv_cc;
        @ViewInject(R.id.tv_gg)
        TextView tv_gg;

        @ViewInject(R.id.tv_price)
        TextView tv_price;
        @ViewInject(R.id.tv_num)
        TextView tv_num;
        @ViewInject(R.id.tv_total)
        TextView tv_total;

        @ViewInject(R.id.img_pay_selector)
        View img_pay_selector;
        @ViewInject(R.id.et_remark)
        TextView et_remark;

        /**
         * Working copy of the order. A coupon pick overwrites its amount and couponDeliveryId, and
         * payOrder later sends the couponDeliveryId.
         */
        OrderDTO detail;
        BuyInfo buyInfo;
        PayDTO payDetail;

        /**
         * These are captured in onNextClicked and read by payOrder. name and addr are taken from
         * their fields even when those rows are hidden.
         */
        String phone;
        String name;
        String addr;
        String remark;

        /**
         * Entries have the form name@id and are rebuilt on each type-3 validation. The list stays
         * empty for other order types but is still passed to the pay request.
         */
        ArrayList<String> insurances = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_dingdan_queren);
            buyInfo = (BuyInfo) getActivity().getIntent().getSerializableExtra(
                    "mDetail");
            ViewUtils.inject(this, rootView);

            EventBus.getDefault().post(new Event.MineInfoChangedEvent());
            init();
            return rootView;
        }

        private void init() {
            detail = OrderDTO.from(buyInfo);
            tv_name.setText(detail.eventTitle);
            tv_cc.setText(detail.session);
            tv_gg.setText(detail.spec);

            // Unit price and receivable total are shown with a ¥ prefix through Util.formatMoney.
            tv_price.setText("¥" + Util.formatMoney(detail.deal));
            tv_num.setText("" + detail.count);
            tv_total.setText("¥" + Util.formatMoney(detail.receivableTotal));

            img_pay_selector.setSelected(true);
            et_phone.setText(mUser.getPhone());
            // With a positive coupon amount, the remainder is receivableTotal minus the amount, so
            // 100.00 with a 20.00 coupon shows 80.00. Otherwise detail.total is shown unchanged.
            if (detail.amount != null
                    && detail.amount.compareTo(BigDecimal.ZERO) > 0) {
                tv_coupon.setText(Util.formatMoney(detail.amount) + "元");
                tv_last.setText("¥" + Util.formatMoney(detail.receivableTotal.subtract(detail.amount)));
            } else {
                tv_coupon.setText("暂无可用优惠券");
                tv_last.setText("¥" + Util.formatMoney(detail.total));
            }

            // order type 2 needs a recipient and address
            if (detail.orderType == 2) {
                ll_addr.setVisibility(View.VISIBLE);
                ll_name.setVisibility(View.VISIBLE);
                et_name.setText(detail.getRecipient());
                et_addr.setText(detail.getAddress());
            } else {
                ll_addr.setVisibility(View.GONE);
                ll_name.setVisibility(View.GONE);
            }

            // order type 3 needs the insured persons' names and ids
            if (detail.orderType == 3) {
                ll_per_ids.setVisibility(View.VISIBLE);
                setPersons();
            } else {
                ll_per_ids.setVisibility(View.GONE);
            }
        }

        private void setPersons() {
            // One row is inflated per specPerson and added in order, so child i of ll_ins belongs
            // to person i, which setOrderInsureds relies on. Saved entries are split at '@' to
            // prefill them, so "A@123" fills name A and id 123.
            for (int i = 0; i < detail.specPerson; i++) {
                View v = View.inflate(getActivity(), R.layout.layout_ins, null);
                if (detail.getInsuranceInfo() != null && detail.getInsuranceInfo().size() > i && detail.getInsuranceInfo().get(i) != null) {
                    ((TextView) v.findViewById(R.id.et_per_name)).setText(detail.getInsuranceInfo().get(i).split("@")[0]);
                    ((TextView) v.findViewById(R.id.et_per_id)).setText(detail.getInsuranceInfo().get(i).split("@")[1]);

                }
                ll_ins.addView(v);
            }
        }

        @OnClick(R.id.tv_coupon)
        public void  onCouponClicked(View v) {
            // The request code 13579 must match the check in onActivityResult. The current
            // couponDeliveryId is sent along with the event and total.
            Intent starter = new Intent(getActivity(), CouponListSelActivity.class);
            starter.putExtra("eventId", detail.eventId);
            starter.putExtra("total", detail.receivableTotal);
            starter.putExtra("couponDeliveryId",detail.couponDeliveryId);
            startActivityForResult(starter, 13579);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only an OK result that carries a coupon changes anything, so a cancelled pick keeps
            // the earlier coupon.
            if (requestCode == 13579 && resultCode == Activity.RESULT_OK) {
                Coupon c = (Coupon) data.getSerializableExtra("coupon");
                if (c != null) {
                    detail.amount = c.amount;
                    detail.couponDeliveryId = c.couponDeliveryId;
                    tv_coupon.setText(Util.formatMoney(c.amount) + "元");
                    reCompResult();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * The remainder is recomputed against receivableTotal. Nothing changes while amount is
         * null.
         */
        private void reCompResult() {
            if (detail.amount!= null) {
                tv_coupon.setText(Util.formatMoney(detail.amount) + "元");
                tv_last.setText("¥" + Util.formatMoney(detail.receivableTotal.subtract(detail.amount)));
            }
        }

        @OnClick(R.id.ll_next)
        public void onNextClicked(View v) {
            // Checks run in order: phone first, then the address for type 2 only, then each person
            // for type 3. payOrder runs only if none of them fails. Because of short-circuiting,
            // non-type-3 orders skip setOrderInsureds entirely.
            phone = et_phone.getText().toString();
            if (!myutil.util.BkUtil.isValidPhone(phone)) {
                showToast("请输入正确的手机号");
            }else {
                name = et_name.getText().toString();
                addr = et_addr.getText().toString();
                if (StringUtil.isEmpty(addr) && detail.orderType == 2){
                    showToast("请输入姓名和地址信息");
                }
                else {
                    remark = et_remark.getText().toString();
                    detail.setRemark(remark);
                    if (!(detail.getOrderType() == 3 && setOrderInsureds()))
                    payOrder();
                }
            }
        }

        private boolean setOrderInsureds() {
            // A new list is built on every attempt, so a retry after a failed check does not keep
            // entries from the earlier pass.
            insurances = new ArrayList<>();
            for (int i = 0; i < detail.specPerson; i++) {
                // The loop stops at the first invalid row, whose toast has already been shown.
                if (setPerson(insurances, i, ll_ins.getChildAt(i))) return true;

            }
            return false;
        }

        /**
         * Returns true when a row is invalid, after showing a toast, and false once the entry is
         * added. A name must be 2 to 12 characters long. IDCard.IDCardValidate returns an empty
         * message when the ID is accepted. Rows are checked from index 0 into a fresh list, so
         * add(i, ...) always lands at the end.
         */
        private boolean setPerson(ArrayList<String> insurances, int i, View v) {
            EditText name = (EditText) v.findViewById(R.id.et_per_name);
            EditText etid = (EditText) v.findViewById(R.id.et_per_id);
            if (detail.specPerson > i) {
                String s = name.getText().toString();
                if (StringUtil.isEmpty(s)) {
                    showToast("请输入姓名");
                    return true;
                } else if (s.length() < 2 || s.length() > 12) {
                    showToast("姓名长度应该为2到12位");
                    return true;
                } else {
                    String id = etid.getText().toString();
                    if (StringUtil.isEmpty(id)) {
                        showToast("请输入身份证号");
                        return true;
                    } else {
                        String msg = IDCard.IDCardValidate(id);
                        if (!"".equals(msg)) {
                            showToast(msg);
                            return true;
                        } else {
                            insurances.add(i, s + "@" + id);
                        }
                    }
                }
            }
            return false;
        }

        private void payOrder() {
            showWaiting();
            // The analytics channel value from the config is sent with the order.
            String channel = O2oConfigBase.get("UMENG_CHANNEL");
            MyProtocol.startPayOrder(rpc, mUser.getTicket(),name, phone,
                    addr, channel, insurances, detail.sessionId, detail.specId,
                    detail.getEventId(), detail.count, detail.getCouponDeliveryId(), remark, "20", "2", null,
                    new MyProtocol.PayOrderListener() {

                        @Override
                        public void onPayOrder(Rpc.RpcResult rr, PayDTO pp,
                                               String orderId, boolean keepOldOrder) {
                            hideWaiting();
                            if (rr.isSucceed()) {
                                payDetail = pp;
                                // keepOldOrder false starts WeChat payment and waits for the
                                // PaySuccessEvent. true means the purchase is already complete, so
                                // the detail screen opens at once and the signup and current
                                // screens are closed.
                                if (!keepOldOrder) {
                                    payInWx(pp);
                                } else {
                                    showToast("购买成功");
                                    DingdanDetailActivity.start(getActivity(), orderId, true, false);

                                    //订单信息更新了，post全局消息
                                    EventBus.getDefault().post(
                                            new Event.MineInfoChangedEvent());
                                    ActivityHelper.getActivityHelper().finishActivity(DingdanBaomingActivity.class);
                                    ActivityHelper.getActivityHelper().finishActivity();
                                }
                            } else {
                                showError(rr);
                            }
                        }
                    });

        }

        @OnClick(R.id.btn_xuzhi)
        public void onXuzhiClicked(View v) {
            WebViewActivityWithTitle.start(getActivity(), "http://www.shop.example/subject/xuzhi.html", "用户须知");
        }

        @OnClick(R.id.ib_title_left)
        @Override
        public void onBackClicked(View v) {
            UMAnaUtil.onEvent(getActivity(),"L4_PD_PlaceOrder_Next_Back");
            super.onBackClicked(v);
        }

        /**
         * The prepay id, nonce and timestamp from the server response are passed on to the WeChat
         * payment call.
         */
        private void payInWx(PayDTO pay) {
            UMAnaUtil.onEvent(getActivity(), "L4_PD_PlaceOrder_Next_Pay");
            app();
            WXHelper.pay(MyApplication.wxapi,
                    pay.getPrepayId(), pay.getNonceStr(),
                    pay.getTimestamp());
        }

        /**
         * wx支付成功后的event
         */
        public void onEventMainThread(PaySuccessEvent event) {
            // A nonzero success opens the paid order detail, and zero opens the unpaid detail
            // screen. Both use the order id from the payDetail stored when the pay request
            // returned.
            if (event.success != 0) {
                DingdanDetailActivity.start(getActivity(), payDetail.getOrderId(), true, false);
            } else {
                DingdanDetailNotpayActivity.start(getActivity(), payDetail.getOrderId());
            }
            //订单信息更新了，post全局消息
            EventBus.getDefault().post(new Event.MineInfoChangedEvent());
            ActivityHelper.getActivityHelper().finishActivity();
            ActivityHelper.getActivityHelper().finishActivity(DingdanBaomingActivity.class);
        }

        /**
         * Carries a WeChat payment outcome to the fragment's EventBus handler, where 0 is treated
         * as not paid.
         */
        public static class PaySuccessEvent {
            public int success = 0;

            public PaySuccessEvent(int i) {
                success = i;
            }
        }

    }
}
