/*
 * Builds the account screen as a pull-to-zoom scroll view: a header with the user's avatar and
 * name, and scroll content with order-count badges, a coupon line, a logout entry and navigation
 * links. onCreateView inflates both parts through two inner holders, zeroes the counts, and
 * fetches the real counts from the server when a user is present. The onEventMainThread handlers
 * for user, settings and info changes refresh the header and refetch counts. Logout posts a
 * UserChangedEvent that comes back through the first handler. Both holders read the inherited
 * mUser field, so rendering and most clicks branch on whether it is null.
 */
package com.elnemex.fxl.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.coupon.CouponListActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListOldActivity;
import com.elnemex.fxl.ui.fav.FavListActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.mine.AboutActivity;
import com.elnemex.fxl.ui.mine.MineShareActivity;
import com.elnemex.fxl.ui.mine.UserSettingActivity;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import myutil.util.view.UserHeadImageView;

import renneren.com.o2o.base.Rpc;

public class MineFragment extends FragmentBase {


    /**
     * Filled by ViewUtils.inject in onCreateView and null before that call.
     */
    @ViewInject(R.id.ptzsve)
    PullToZoomScrollViewEx ptzsve;
    /**
     * Both holders are created lazily by getHeaderView and getScrollContentView; the event
     * handlers dereference them without checks, so they rely on onCreateView having run first.
     */
    ZoomViewHolder zoomHolder;
    ScrollViewHolder scrollHolder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fragment_mine_fragment);
        // Must follow setRootView, because the injection resolves the annotated fields inside
        // rootView.
        ViewUtils.inject(this, rootView);

        ptzsve.setHeaderView(getHeaderView());
        ptzsve.setZoomView(View.inflate(getActivity(), R.layout.layout_mine_zoomview, null));
        // scrollHolder only exists after getScrollContentView returns, so the setData call below
        // has to stay after this line.
        ptzsve.setScrollContentView(getScrollContentView());
        // All zeros hides the three badges and blanks the coupon line until the server answers.
        scrollHolder.setData(0, 0, 0, 0, 0);

        if (mUser != null) {
            startGet();
        }

        return rootView;
    }

    /**
     * Callers check mUser first because its ticket is read here. On success the five counts
     * replace the placeholders; on failure showError runs and the badges keep their previous
     * values.
     */
    private void startGet() {
        MyProtocol.startGetOrderNumByStatus(rpc, mUser.getTicket(), null, new MyProtocol.GetOrderNumByStatusListener() {
            @Override
            public void onGetOrderNumByStatus(Rpc.RpcResult rr, int toBeEvaluatedNum, int toBeTravelNum, int toBePaidNum, int completedNum, int couponNum) {
                if (rr.isSucceed()) {
                    scrollHolder.setData(toBeEvaluatedNum, toBeTravelNum, toBePaidNum, completedNum, couponNum);
                } else {
                    showError(rr);
                }

            }
        });
    }

    private View getScrollContentView() {
        // Reusing an existing holder means a second call inflates a fresh view and re-injects the
        // same holder's fields onto it.
        if (scrollHolder == null) {
            scrollHolder = new ScrollViewHolder();
        }
        return scrollHolder.load(getActivity());
    }



    private View getHeaderView() {
        if (zoomHolder == null) {
            zoomHolder = new ZoomViewHolder();
        }
        return zoomHolder.load(getActivity());
    }


    /**
     * Reached both on login and after the logout callback clears mUser; on logout the counts drop
     * back to zero and the logout entry disappears.
     */
    public void onEventMainThread(Event.UserChangedEvent event) {
        zoomHolder.setData();

        if (mUser != null) {
            startGet();
            scrollHolder.tv_logout.setVisibility(View.VISIBLE);
        } else {
            scrollHolder.setData(0, 0, 0, 0, 0);
            scrollHolder.tv_logout.setVisibility(View.GONE);
        }
    }

    /**
     * Same refresh as for a user change, except the logout entry's visibility is not touched here.
     */
    public void onEventMainThread(Event.UserSettingChangedEvent event) {
        zoomHolder.setData();

        if (mUser != null) {
            startGet();
        }
    }
    public void onEventMainThread(Event.MineInfoChangedEvent event) {
        zoomHolder.setData();

        if (mUser != null) {
            startGet();
        }
    }

    private class ZoomViewHolder {
        @ViewInject(R.id.iv_pen)
        View iv_pen;
        @ViewInject(R.id.ll_header)
        View ll_header;
        @ViewInject(R.id.rl_head)
        View rl_head;
        @ViewInject(R.id.iv_header)
        UserHeadImageView iv_header;
        @ViewInject(R.id.tv_name)
        TextView tv_name;

        public View load(Context context) {
            View v = View.inflate(context, R.layout.layout_mine_headerview, null);
            ViewUtils.inject(this, v);
            setData();

            return v;
        }

        /**
         * The logged-out branch shows the "立即登录" (log in now) prompt on a grey rounded background,
         * clears the avatar URL and hides the pen while keeping its space. The logged-in branch
         * clears the name background but does not change rl_head.
         */
        public void setData() {
            if (mUser != null) {
                tv_name.setBackgroundColor(Color.TRANSPARENT);
                iv_header.setUrl(mUser.getHeadimgUrl());
                tv_name.setText(mUser.getName());
                iv_pen.setVisibility(View.VISIBLE);
            } else {
                rl_head.setBackgroundColor(Color.TRANSPARENT);
                iv_header.setUrl("");
                tv_name.setBackgroundResource(R.drawable.corner_solid_back_cccccc_24cor);
                tv_name.setText("立即登录");
                iv_pen.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The same header tap opens settings for a signed-in user and the login screen otherwise,
         * logging an analytics event only on the login path.
         */
        @OnClick(R.id.ll_header)
        public void onHeaderClicked(View v) {
            if (mUser != null) {
                UserSettingActivity.start(getActivity());
            } else {
                UMAnaUtil.onEvent(getActivity(), "L3_H_M_Login");
                LoginSnsPhoneActivity.start(getActivity());
            }
        }

    }

    private class ScrollViewHolder {
        @ViewInject(R.id.tv_num_topay)
        TextView tv_num_topay;
        @ViewInject(R.id.tv_num_touse)
        TextView tv_num_touse;
        @ViewInject(R.id.tv_num_tocom)
        TextView tv_num_tocom;
        @ViewInject(R.id.tv_coupon_num)
        TextView tv_coupon_num;
        @ViewInject(R.id.tv_logout)
        View tv_logout;
        @ViewInject(R.id.tv_token)
        TextView tv_token;



        public View load(Context context) {
            View v = View.inflate(context, R.layout.layout_mine_scrollview, null);
            ViewUtils.inject(this, v);

            return v;
        }

        /**
         * Argument order differs from badge order: toBePaidNum feeds tv_num_topay, toBeTravelNum
         * feeds tv_num_touse and toBeEvaluatedNum feeds tv_num_tocom. For couponNum 3 the line
         * reads "3张优惠券可用"; 0 or less blanks it.
         */
        public void setData(int toBeEvaluatedNum, int toBeTravelNum, int toBePaidNum, int completedNum, int couponNum) {

            setNum(tv_num_topay, toBePaidNum);
            setNum(tv_num_touse, toBeTravelNum);
            setNum(tv_num_tocom, toBeEvaluatedNum);
            if (couponNum > 0) {
                tv_coupon_num.setText(couponNum + "张优惠券可用");
            } else {
                tv_coupon_num.setText("");
            }
            if (mUser != null) {
                tv_logout.setVisibility(View.VISIBLE);
            } else {
                tv_logout.setVisibility(View.GONE);
            }
            tv_token.setText(getToken(getActivity()));
        }

        /**
         * This serves all three badges. For example, 5 shows "5", and 0 hides the view.
         */
        private void setNum(TextView tv_num, int num) {
            // Negative counts fall into the else branch as well, so -1 also hides the badge.
            if (num > 0) {
                tv_num.setText(num + "");
                tv_num.setVisibility(View.VISIBLE);
            } else {
                tv_num.setVisibility(View.GONE);
            }
        }

        /**
         * Each order entry passes a status code together with the list title to the order
         * activity: 0 for all orders here, then 10, 20 and 60 below, and 100 through the older
         * list activity.
         */
        @OnClick(R.id.ll_dingdan)
        public void onDingdanClicked(View v) {
            if(mUser!=null) {
                DingdanListActivity.start(getActivity(), 0, "全部订单");
            }else{
                LoginSnsPhoneActivity.start(getActivity());
            }
        }

        @OnClick(R.id.ll_dingdan_topay)
        public void onDingdanTopayClicked(View v) {
            if (mUser != null) {
                UMAnaUtil.onEvent(getActivity(), "L3_H_M_Order_unpaid");
                DingdanListActivity.start(getActivity(), 10, "待支付");
            } else {
                LoginSnsPhoneActivity.start(getActivity());
            }
        }

        @OnClick(R.id.ll_dingdan_touse)
        public void onDingdanTouseClicked(View v) {
            if (mUser != null) {
                UMAnaUtil.onEvent(getActivity(), "L3_H_M_Order_Paid");
                DingdanListActivity.start(getActivity(), 20, "待使用");
            } else {
                LoginSnsPhoneActivity.start(getActivity());
            }
        }

        @OnClick(R.id.ll_dingdan_tocancel)
        public void onDingdanTocancelClicked(View v) {
            if (mUser != null) {
                DingdanListOldActivity.start(getActivity(), 100, "退款/取消");
            } else {
                LoginSnsPhoneActivity.start(getActivity());
            }
        }

        @OnClick(R.id.ll_dingdan_tocom)
        public void onDingdanTocomClicked(View v) {
            if (mUser != null) {
                UMAnaUtil.onEvent(getActivity(), "L3_H_M_Order_Evaluation");
                DingdanListActivity.start(getActivity(), 60, "待评价");
            } else {
                LoginSnsPhoneActivity.start(getActivity());
            }
        }

        @OnClick(R.id.tv_logout)
        public void onLogoutClicked(View v) {
            if (mUser != null) {
                // The callback does not inspect rr, so the local session is cleared whatever the
                // server reply was.
                MyProtocol.startLogout(rpc, mUser.getTicket(), null, new Rpc.RpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult rr) {
                        mUser = null;
                        // Writing the null user persists the logout, and the push counter is reset
                        // both in memory and in preferences so the two stay equal.
                        SharedPreferencesUtil.setUser(mUser);
                        MyApplication.push_num = 0;
                        SharedPreferencesUtil.setInt("push_num", 0);

                        // Triggers onEventMainThread(UserChangedEvent), which resets the header,
                        // badges and logout entry.
                        EventBus.getDefault().post(new Event.UserChangedEvent());
                    }
                });
            }
        }

        @OnClick(R.id.about)
        public void onAboutClicked(View v) {
            AboutActivity.start(getActivity());
        }

        @OnClick(R.id.ll_yh)
        public void onCouponClicked(View v) {
            // The coupon and favourites lists open only when the inherited checkLogin returns
            // true.
            if (checkLogin()) {
                CouponListActivity.start(getActivity(), 10, "我的优惠券");
            }
        }

        @OnClick(R.id.ll_fav)
        public void onFavClicked(View v) {
            if (checkLogin()) {
                FavListActivity.start(getActivity());
            }
        }

        @OnClick(R.id.ll_invite)
        public void onInviteClicked(View v) {
            // Unlike the order entries, invite and about open without any login check.
            MineShareActivity.start(getActivity());
        }
    }
}
