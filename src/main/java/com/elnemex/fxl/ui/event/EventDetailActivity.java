/*
 * Shows one event's detail screen: a host activity adds a single fragment, and the fragment reads
 * the event id from the launching intent. The fragment builds a pull-to-zoom scroll view from a
 * header, an image slider and an inflated content view, then sends three independent requests for
 * the detail, the comments and the consults. Each response refills its own backing list in place
 * and notifies the matching adapter, so these lists and adapters are state shared between the
 * network callbacks and the views. The detail response drives updateUi, which fills the text
 * fields, the coupon row, the buy button, the slider and the embedded web page. Taps open the
 * coupon and share popups, dial the merchant, toggle the favorite, or start related screens, and
 * EventBus events trigger a refetch of consults or comments.
 */
package com.elnemex.fxl.ui.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ecloud.pulltozoomview.PullToZoomDetailScrollViewEx;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.AppShareDTO;
import com.elnemex.fxl.model.CommentDTO;
import com.elnemex.fxl.model.Consult;
import com.elnemex.fxl.model.Coupon;
import com.elnemex.fxl.model.EventDetailDTO;
import com.elnemex.fxl.model.EventDetailType;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.model.ShopInsider;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.comment.CommentCellHolder;
import com.elnemex.fxl.ui.dingdan.DingdanBaomingActivity;
import com.elnemex.fxl.ui.map.MapUserActivity;
import com.elnemex.fxl.ui.merchant.MerDetailActivity;
import com.elnemex.fxl.ui.view.AlertDialogUtils;
import com.elnemex.fxl.ui.view.FxlWebClient;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.elnemex.fxl.ui.view.MDefaultSliderView;
import com.elnemex.fxl.ui.view.WeixinShareAlertDialog;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.umhelper.UMengUtil;
import com.elnemex.fxl.util.ArrayUtil;
import com.elnemex.fxl.util.ColorUtil;
import com.elnemex.fxl.util.FontUtil;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * 活动详情
 */
public class EventDetailActivity extends ActivityBase {
    /**
     * Starts the screen with only the event id; the fragment reads it back from the "eventId"
     * extra in onCreateView.
     */
    public static void start(Context context, String id) {
        Intent i = new Intent(context, EventDetailActivity.class);
        i.putExtra("eventId", id);
        context.startActivity(i);
    }
    /**
     * Same as the one-argument form, but also stores a "to" extra; nothing in this class reads
     * that extra.
     */
    public static void start(Context context, String id,String to) {
        Intent i = new Intent(context, EventDetailActivity.class);
        i.putExtra("eventId", id);
        i.putExtra("to", to);
        context.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // On recreation savedInstanceState is non-null and the framework restores the earlier
        // fragment, so a new EventDetailFragment is only created on the first start; adding it
        // every time would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new EventDetailFragment());
        }
    }


    /**
     * Holds all state for the screen: the event id, four adapters with their backing lists, the
     * loaded detail and share data, and views that xUtils injects from the root layout by their
     * ids.
     */
    public static class EventDetailFragment extends FragmentBase {
        String eventId;
        @ViewInject(R.id.ptzsve)
        PullToZoomDetailScrollViewEx scrollView;
        @ViewInject(R.id.ll_header)
        View ll_header;
        @ViewInject(R.id.tv_left)
        TextView tv_left;
        @ViewInject(R.id.tv_buy)
        TextView tv_buy;
        @ViewInject(R.id.v_line)
        View v_line;
        @ViewInject(R.id.tv_share)
        TextView tv_share;

        @ViewInject(R.id.tv_ttl)
        TextView tv_ttl;

        View zoomView;
        SliderLayout slider;
        View header;

        @ViewInject(R.id.mtvwt)
        TextView favIcon;

        /**
         * Created at different times: details, comments and consults in ContentViewHolder.init
         * during onCreateView, but couponAdapter only when the coupon popup is first opened, so it
         * stays null until then.
         */
        FxlBaseAdapter detailsAdapter, commentsAdapter, consultsAdapter, couponAdapter;
        /**
         * The backing lists are cleared and refilled in place, never replaced, because the
         * adapters read these same list objects in getCount and getView.
         */
        ArrayList<Coupon> mCoupons = new ArrayList<>();
        ArrayList<EventDetailType> mDetails = new ArrayList<>();
        ArrayList<CommentDTO> mComments = new ArrayList<>();
        ArrayList<Consult> mConsults = new ArrayList<>();

        /**
         * Stays null until the detail request succeeds; the click handlers test it before reading
         * from it.
         */
        EventDetailDTO mEventDetail;
        /**
         * Overwritten by every share response, including a failed one with a null result; the
         * WeChat share buttons read it when tapped.
         */
        AppShareDTO mShareDetail;
        FxlWebClient client = new FxlWebClient();

        View contentView;
        ContentViewHolder contentHolder;
        Typeface font;

        /**
         * Set once the event recommend request succeeds, after which taps on the recommend label
         * only show a toast; nothing resets it while the fragment lives.
         */
        boolean zan = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.test_fragment_event_detail_new);
            // Injection must come before the init calls, because they use scrollView and the other
            // injected views.
            ViewUtils.inject(this, rootView);
            eventId = getActivity().getIntent().getStringExtra("eventId");
            // Cleared so that the click handlers see no detail until the new request returns.
            mEventDetail = null;
            initHeader();
            initZoom();
            initScroll();
            scrollView.setOnScrollChangeListener(new PullToZoomDetailScrollViewEx.OnScrollChangeListener() {
                @Override
                public void onScrollChanged(PullToZoomDetailScrollViewEx who, int l, int t, int oldl, int oldt) {
                    // The scrollable range is the total height minus the visible height; when it
                    // is under 50 px nothing changes, so a short page keeps the header colors it
                    // started with.
                    int total = scrollView.getTotalHeight();
                    int height = scrollView.getHeight();
                    int allTmp = total - height;
                    if (allTmp >= 50) {//可滚动
                        // ColorUtil derives one alpha from the offset t and the two heights; each
                        // header element then gets a color from FontUtil between its start color
                        // (transparent or white) and its solid end color, so the bar changes from
                        // overlay style to a solid white bar as the user scrolls down.
                        int alpha = ColorUtil.getAlpha(t, total, height, 1);
                        v_line.setBackgroundColor(FontUtil.getColorAlpha(alpha, 0x00FFFFFF, 0xFFEEEEEE));
                        tv_ttl.setTextColor(FontUtil.getColorAlpha(alpha, 0x00FFFFFF, 0xFF333333));
                        tv_left.setTextColor(FontUtil.getColorAlpha(alpha, Color.WHITE, 0xFFF3635E));
                        tv_share.setTextColor(FontUtil.getColorAlpha(alpha, Color.WHITE, 0xFFF3635E));
                        favIcon.setTextColor(FontUtil.getColorAlpha(alpha, Color.WHITE, 0xFFF3635E));

                        ll_header.setBackgroundColor(FontUtil.getColorAlpha(alpha, 0x00FFFFFF, Color.WHITE));
                    }
                }
            });
            // Requests start only after initScroll has created contentHolder and the adapters,
            // since the callbacks call notifyDataSetChanged and the footer methods on them.
            startGet();
            return rootView;
        }

        private void initScroll() {
            // The field has to be assigned before load(), because load reaches init() through
            // contentHolder rather than through this.
            contentHolder = new ContentViewHolder();
            contentHolder.load();
            scrollView.setScrollContentView(contentView);
        }

        private void initZoom() {
            // The slider is inflated as the zoom view with no slides; setSlider fills it once the
            // detail arrives.
            zoomView = View.inflate(getActivity(), R.layout.slider, null);
            slider = (SliderLayout) zoomView.findViewById(R.id.slider);
            scrollView.setZoomView(zoomView);
        }

        /**
         * Ratio of header height to window width; for a 720 px wide window the header gets roughly
         * 438 px.
         */
        double ratio = 0.6083333333333333;

        private void initHeader() {
            header = View.inflate(getActivity(), R.layout.event_detail_head, null);
            View v = header.findViewById(R.id.header);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // The height is written into the existing LayoutParams object that the inner view got
            // from its parent in the inflated layout, so the header keeps the same proportion on
            // any screen width.
            lp.height = (int) (MyApplication.getWindowWidth(getActivity()) * ratio);
            scrollView.setHeaderView(header);
        }

        private void startGet() {
            // The three requests are not ordered against each other; each callback only touches
            // its own list, adapter and empty-state view, so they may finish in any order.
            startGetDetail();
            startGetCommentList();
            startGetConsultList();
        }

        public void startGetDetail() {
            // Only the detail request shows the waiting indicator, and it is hidden on success or
            // failure.
            showWaiting();
            MyProtocol.startGetEventDetail(rpc, mUser, eventId, null, new MyProtocol.GetEventDetailListener() {
                @Override
                public void onGetEventDetail(Rpc.RpcResult rr, EventDetailDTO result, ArrayList<Coupon> coupons, ArrayList<EventDetailType> details) {
                    hideWaiting();
                    // A failed detail load shows the error and closes the host activity; failed
                    // comment or consult loads only show the error and keep the screen.
                    if (rr.isSucceed()) {
                        mEventDetail = result;
                        mCoupons.clear();
                        // A null list from the server is treated as empty, so the coupon row and
                        // info list end up hidden or blank.
                        if (coupons != null)
                            mCoupons.addAll(coupons);
                        mDetails.clear();
                        if (details != null)
                            mDetails.addAll(details);
                        updateUi();
                    } else {
                        showError(rr);
                        getActivity().finish();
                    }
                }
            });
        }

        public void startGetConsultList() {
            MyProtocol.startGetConsultListList(rpc, eventId, 1, 0, 0, null, new MyProtocol.GetConsultListListener() {
                @Override
                public void onGetConsultList(Rpc.RpcResult rr, ArrayList<Consult> result, PageDTO pager) {
                    if (rr.isSucceed()) {
                        mConsults.clear();
                        if (result != null)
                            mConsults.addAll(result);
                        // The empty-state view is set from the new size, the capped list
                        // refreshes, and then the footer is added or removed depending on whether
                        // more than three consults came back.
                        contentHolder.setConsultSize(mConsults.size());
                        consultsAdapter.notifyDataSetChanged();
                        contentHolder.setConsultsFooter();
                    } else {
                        showError(rr);
                    }
                }
            });
        }

        public void startGetCommentList() {
            MyProtocol.startGetCommentList(rpc, eventId, 2, 0, 0, null, new MyProtocol.GetCommentListListener() {
                @Override
                public void onGetCommentList(Rpc.RpcResult rr, ArrayList<CommentDTO> result, PageDTO apager) {
                    if (rr.isSucceed()) {
                        mComments.clear();
                        if (result != null)
                            mComments.addAll(result);
                        // Same sequence as for consults: empty-state view, capped refresh, then
                        // the "more comments" footer.
                        contentHolder.setCommentSize(mComments.size());
                        commentsAdapter.notifyDataSetChanged();
                        contentHolder.setCommentFooter();
                    } else {
                        showError(rr);
                    }
                }
            });
        }

        private void updateUi() {

            contentHolder.setDetail();
            contentHolder.setTop();
            // An empty detail page URL hides the whole web section; otherwise the WebView, whose
            // client was set in init, loads the page.
            String html = mEventDetail.getDetailHtmlUrl();
            if (StringUtil.isEmpty(html)) {
                contentHolder.ll_web.setVisibility(View.GONE);
            } else {
                contentHolder.webView.loadUrl(html);
            }
            // Refreshes the info list from mDetails, which the detail callback refilled just
            // before calling updateUi.
            detailsAdapter.notifyDataSetChanged();

        }

        private void setSlider() {
            // Old slides are removed first, so a repeated detail load does not append duplicates.
            slider.removeAllSliders();
            ArrayList<String> strs = mEventDetail.getImageUrls();
            if (ArrayUtil.sizeOf(strs) > 0) {//显示slider,设置数据
                slider.setVisibility(View.VISIBLE);
                for (int i = 0; i < ArrayUtil.sizeOf(strs); i++) {
                    String img = strs.get(i);
                    // Blank URLs are skipped but still counted by the size checks, so a list of
                    // two entries with one blank adds a single slide and still starts
                    // auto-cycling.
                    if (StringUtil.isEmpty(img)) continue;
                    MDefaultSliderView textSliderView = new MDefaultSliderView(getActivity());
                    textSliderView
                            .image(img)
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop);
                    if (textSliderView != null)
                        slider.addSlider(textSliderView);
                }
                // With more than one URL the slider auto-cycles using the library's millisecond
                // timing values; with one URL, cycling is stopped so the single image stays put.
                slider.setDuration(3000);
                if (ArrayUtil.sizeOf(strs) <= 1) {
                    slider.stopAutoCycle();
                } else {
                    slider.startAutoCycle(5000, 5000, true);
                }
            } else {
                slider.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.mtvwt)
        public void onFavTvClicked(View v) {
            // Guards the request, since it needs the event id from the loaded detail.
            if (mEventDetail == null) {
                showToast("暂未获取到活动详情信息");
                return;
            }
            // checkLogin returning false aborts here.
            if (!checkLogin()) return;
            MyProtocol.startFaveriteEvent(rpc, mUser.getTicket(), mEventDetail.getEventId(), null, new MyProtocol.FaveriteEventListener() {
                @Override
                public void onFaveriteEvent(Rpc.RpcResult rr, boolean faveriteEvent) {
                    if (rr.isSucceed()) {
                        // The icon and the stored flag follow the state the server returns, not a
                        // local toggle; the glyph pair is the same one setDetail picks from.
                        mEventDetail.setFavorite(faveriteEvent);
                        favIcon.setText(faveriteEvent ? "\ue609" : "\ue60a");
                        if (faveriteEvent) {
                            // The analytics event is sent only when an item is added to favorites,
                            // not when it is removed.
                            UMAnaUtil.onEvent(getActivity(), "L2_PD_Store");
                            showToast("收藏成功");
                        } else {
                            showToast("取消收藏成功");
                        }
                    } else {
                        showError(rr);
                    }
                }
            });
        }

        WeixinShareAlertDialog weixinShareDialog;

        @OnClick(R.id.tv_share)
        public void onShareClicked(View v) {
            // The first tap builds the dialog and wires its buttons, then fetches the share data;
            // later taps reuse the dialog and only refetch, so the dialog always shares the data
            // from the latest response.
            if (weixinShareDialog == null) {
                initShareWindow();
            } else {
                startShareWindow();
            }
        }

        private void startShareWindow() {
            // Before the detail loads a tap does nothing; the dialog opens only when the request
            // succeeds and returns a result.
            if (mEventDetail != null) {
                MyProtocol.startGetAppShare(rpc, mEventDetail.getEventId(), null, new MyProtocol.AppShareListener() {
                    @Override
                    public void onAppShare(Rpc.RpcResult rr, AppShareDTO result) {
                        mShareDetail = result;
                        if (rr.isSucceed() && result != null && weixinShareDialog != null)
                            weixinShareDialog.show();
                    }
                });
            }
        }

        private void initShareWindow() {
            weixinShareDialog = new WeixinShareAlertDialog(getActivity());
            weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both share buttons check that the WeChat package is installed; if it is not,
                    // they only show a toast and share nothing.
                    if (!Util.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        UMAnaUtil.onEvent(getActivity(), "L2_PD_Share");
                        // Reads mShareDetail at tap time; the dialog is only shown after a
                        // non-null result has been stored there.
                        UMengUtil.shareToWeixinCircle(getActivity(), mShareDetail.getTitle(), mShareDetail.getBrief(), mShareDetail.getUrl(), mShareDetail.getImageUrl());
                    }
                }
            });
            weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Util.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        UMAnaUtil.onEvent(getActivity(), "L2_PD_Share");
                        UMengUtil.shareToWeixin(getActivity(), mShareDetail.getTitle(), mShareDetail.getBrief(), mShareDetail.getUrl(), mShareDetail.getImageUrl());

                    }
                }
            });
            startShareWindow();
        }

        PopupWindow couponPop;
        View couponPopView;

        /**
         * Built on the first tap on the coupon row: three views close the popup, the list shows
         * every coupon, and tapping an unclaimed coupon requests it for the user.
         */
        private void initCouponWindow() {
            couponPopView = View.inflate(getActivity(), R.layout.coupon_select_pop_window, null);
            couponPopView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            couponPopView.findViewById(R.id.v_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            couponPopView.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ListView list = (ListView) couponPopView.findViewById(R.id.listView);
            // Unlike the comment and consult adapters, this one has no limit of three and lists
            // all coupons.
            couponAdapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    return mCoupons.size();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    CouponSelectHolder holder;
                    // Standard view recycling: a new cell stores its holder as the tag, and a
                    // reused cell gets its holder back from the tag.
                    if (convertView == null) {
                        holder = new CouponSelectHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    } else {
                        holder = (CouponSelectHolder) convertView.getTag();
                    }
                    holder.setData(mCoupons.get(position));
                    return convertView;
                }
            };
            list.setAdapter(couponAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Login is checked first; coupons already received or fully claimed are
                    // ignored without a message.
                    if (!checkLogin()) return;
                    Coupon coupon = mCoupons.get(position);
                    if (!coupon.receive && !coupon.receiveFinish) {//领取
                        MyProtocol.startReceiveCoupon(rpc, mUser.getTicket(), coupon.couponId, 1, null, new MyProtocol.ReceiveCouponListener() {
                            @Override
                            public void onReceiveCoupon(Rpc.RpcResult rr, Coupon coupon) {
                                // The popup closes whether the claim succeeds or fails.
                                dismiss();
                                if (rr.isSucceed()) {
                                    // Marks the coupon found by the position captured at tap time,
                                    // refreshes the list so the received tag shows on reopen, and
                                    // posts MineInfoChangedEvent on the default bus for its
                                    // subscribers.
                                    mCoupons.get(position).receive = true;
                                    couponAdapter.notifyDataSetChanged();
                                    EventBus.getDefault().post(new Event.MineInfoChangedEvent());
                                } else {
                                    showError(rr);
                                }
                            }
                        });
                    }
                }
            });
            // A focusable popup that spans the full width and wraps its content height; it is
            // shown right after it is built.
            couponPop = new PopupWindow(couponPopView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT, true);
            couponPop.setAnimationStyle(R.style.pop_animation);
            showCouponPop();
        }

        /**
         * Works only after initCouponWindow has created couponPop; every caller lives inside that
         * popup.
         */
        public void dismiss() {
            couponPop.dismiss();
        }

        public class CouponSelectHolder implements HolderInterface<Coupon> {
            @ViewInject(R.id.tv_num)
            TextView tv_num;
            @ViewInject(R.id.tv_type)
            TextView tv_type;
            @ViewInject(R.id.tv_case_1)
            TextView tv_case_1;
            @ViewInject(R.id.tv_case_2)
            TextView tv_case_2;
            @ViewInject(R.id.tv_time)
            TextView tv_time;
            @ViewInject(R.id.tv_rmb)
            TextView tv_rmb;
            @ViewInject(R.id.back)
            View back;
            @ViewInject(R.id.iv_tag)
            ImageView iv_tag;

            @Override
            public View load(Context context) {
                View v = View.inflate(context, R.layout.coupon_cell, null);
                ViewUtils.inject(this, v);
                return v;
            }

            @Override
            public void setData(Coupon obj) {
                setUsed(obj);
                tv_num.setText("" + Util.formatMoney(obj.amount));
                tv_type.setText(obj.title);
                tv_case_1.setText(" · " + obj.getCase1());
                tv_case_2.setText(" · " + obj.getCase2());
                tv_time.setText(" · " + obj.getTimeScope());
            }

            public void setUsed(Coupon obj) {
                // The background is in selected state when the coupon is received or fully
                // claimed; when both flags are set the fully claimed tag wins, and with neither
                // flag the tag is hidden.
                boolean selected = obj.receiveFinish || obj.receive;
                back.setSelected(selected);
                if (obj.receiveFinish) {
                    iv_tag.setVisibility(View.VISIBLE);
                    iv_tag.setImageResource(R.mipmap.coupon_over);
                } else {
                    if (obj.receive) {
                        iv_tag.setVisibility(View.VISIBLE);
                        iv_tag.setImageResource(R.mipmap.coupon_had);
                    } else {
                        iv_tag.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void showCouponPop() {
            // Setting a background drawable together with outside-touchable lets a tap outside the
            // popup dismiss it; without a background, some platform versions ignore outside
            // touches.
            couponPop.setBackgroundDrawable(new BitmapDrawable());
            couponPop.setOutsideTouchable(true);
            // Anchored to the bottom of the window with no offset, so it slides up over the lower
            // part of the screen.
            couponPop.showAtLocation(couponPopView, Gravity.BOTTOM, 0, 0);
        }

        @OnClick(R.id.tv_phone)
        public void onPhoneClicked(View v) {
            // Before the detail loads a tap does nothing; an empty merchant phone falls back to
            // the fixed number.
            if (mEventDetail != null) {
                String phone = mEventDetail.getMerchantPhone();
                if (StringUtil.isEmpty(phone)) {
                    phone = "010-55550100";
                }
                // the number shown in the dialog is the one dialed
                final String dialNumber = phone;
                AlertDialogUtils.startAlert(getActivity(), "您确定要拨打电话：" + phone + "吗？",
                        new AlertDialogUtils.OkListener() {
                            @Override
                            public void onOkClicked() {
                                UMAnaUtil.onEvent(getActivity(), "L2_PD_Call");
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
                                // Adds a new-task flag to the dial intent before it goes out.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }, null);
            }
        }

        @Override
        @OnClick(R.id.tv_left)
        public void onBackClicked(View v) {
            // Logs the analytics event before the default back handling.
            UMAnaUtil.onEvent(getActivity(), "L3_PD_PD_Back");
            super.onBackClicked(v);
        }

        @OnClick(R.id.tv_consult)
        public void onZixunClicked(View v) {
            // Opens the consult screen with the event id; the consult row and the consult footer
            // start the same screen.
            EventDetailRecActivity.start(getActivity(), eventId);
        }

        @OnClick(R.id.tv_buy)
        public void onBuyClicked(View v) {
            // Starts DingdanBaomingActivity with the event id, whether or not the detail has
            // loaded; setDetail controls whether this button is enabled.
            DingdanBaomingActivity.start(getActivity(), eventId);
        }

        public class ContentViewHolder {
            @ViewInject(R.id.ll_cou)
            View ll_cou;

            @ViewInject(R.id.iv_cou)
            TextView iv_cou;
            @ViewInject(R.id.tv_cou)
            TextView tv_cou;
            @ViewInject(R.id.tv_coup1)
            TextView tv_coup1;
            @ViewInject(R.id.tv_coup2)
            TextView tv_coup2;

            @ViewInject(R.id.tv_title)
            TextView tv_title;
            @ViewInject(R.id.ll_mer)
            View ll_mer;
            @ViewInject(R.id.tv_mer)
            TextView tv_mer;
            @ViewInject(R.id.tv_sub_title)
            TextView tv_sub_title;
            @ViewInject(R.id.tv_tuijian)
            TextView tv_tuijian;
            @ViewInject(R.id.tv_price)
            TextView tv_price;
            @ViewInject(R.id.tv_age)
            TextView tv_age;
            @ViewInject(R.id.tv_or_price)
            TextView tv_or_price;

            @ViewInject(R.id.tv_length)
            TextView tv_length;
            @ViewInject(R.id.ll_place)
            View ll_place;
            @ViewInject(R.id.tv_place)
            TextView tv_place;
            @ViewInject(R.id.tv_time)
            TextView tv_time;
            @ViewInject(R.id.tv_time_length)
            TextView tv_time_length;

            @ViewInject(R.id.lv_infos)
            ListView lv_infos;
            @ViewInject(R.id.lv_com)
            ListView lv_com;
            @ViewInject(R.id.lv_rec)
            ListView lv_rec;

            @ViewInject(R.id.ll_none_rec)
            View ll_none_rec;
            @ViewInject(R.id.ll_none_com)
            View ll_none_com;

            @ViewInject(R.id.webView)
            WebView webView;

            @ViewInject(R.id.ll_web)
            View ll_web;

            /**
             * Sets the WebView client and creates the three content-list adapters over the
             * fragment's lists; it runs from load after injection, so the ListViews already exist.
             */
            private void init() {
                webView.setWebViewClient(client);
                detailsAdapter = new FxlBaseAdapter() {
                    @Override
                    public int getCount() {
                        return mDetails.size();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        DetailHolder holder;
                        if (convertView == null) {
                            holder = new DetailHolder();
                            convertView = holder.load(getActivity());
                            convertView.setTag(holder);
                        } else {
                            holder = (DetailHolder) convertView.getTag();
                        }
                        holder.setData(mDetails.get(position));
                        return convertView;
                    }
                };
                lv_infos.setAdapter(detailsAdapter);

                commentsAdapter = new FxlBaseAdapter() {
                    @Override
                    public int getCount() {
                        // Shows at most three comments; with five, for example, the count is three
                        // and setCommentFooter adds a footer that opens the full list.
                        return mComments.size() <= 3 ? mComments.size() : 3;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        CommentCellHolder holder;
                        if (convertView == null) {
                            holder = new CommentCellHolder();
                            // The listener is attached only when a new holder is built; reused
                            // holders keep theirs, and it acts on the CommentDTO passed in when
                            // the tap happens.
                            holder.setmListener(new CommentCellHolder.RecClickedListener() {
                                @Override
                                public void onZanclicked(final CommentDTO comment) {
                                    // Each comment's recommended flag blocks a second request, and
                                    // on success the count from the server replaces the local one.
                                    if (!comment.isRecommended()) {
                                        MyProtocol.startClickCommentRecommend(rpc, getTicket(), comment.getCommentId(), null,
                                                new MyProtocol.RecommendListener() {
                                                    @Override
                                                    public void onRecommend(Rpc.RpcResult rr, int num, String totalInfo) {
                                                        if (rr.isSucceed()) {
                                                            comment.setRecommended(true);
                                                            comment.setRecommend(num);
                                                            commentsAdapter.notifyDataSetChanged();
                                                        } else {
                                                            showToast("点赞失败");
                                                        }
                                                    }
                                                });
                                    } else {
                                        showToast("你已经赞过了");
                                    }
                                }
                            });
                            convertView = holder.load(getActivity());
                            convertView.setTag(holder);
                        } else {
                            holder = (CommentCellHolder) convertView.getTag();
                        }
                        holder.setData(mComments.get(position));
                        return convertView;
                    }
                };
                lv_com.setAdapter(commentsAdapter);

                consultsAdapter = new FxlBaseAdapter() {
                    @Override
                    public int getCount() {
                        // Same cap of three as the comments list; further consults are reached
                        // through the footer.
                        return mConsults.size() <= 3 ? mConsults.size() : 3;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ConsultHolder holder;
                        if (convertView == null) {
                            holder = new ConsultHolder();
                            convertView = holder.load(getActivity());
                            convertView.setTag(holder);
                        } else {
                            holder = (ConsultHolder) convertView.getTag();
                        }
                        holder.setData(mConsults.get(position));
                        return convertView;
                    }
                };
                lv_rec.setAdapter(consultsAdapter);
            }

            public void setConsultSize(int size) {
                // A size of zero shows the empty-state view; any positive size hides it.
                if (size <= 0) {
                    ll_none_rec.setVisibility(View.VISIBLE);
                } else {
                    ll_none_rec.setVisibility(View.GONE);
                }
            }

            public void setCommentSize(int size) {
                if (size <= 0) {
                    ll_none_com.setVisibility(View.VISIBLE);
                } else {
                    ll_none_com.setVisibility(View.GONE);
                }
            }

            View consultFooter;

            public void setConsultsFooter() {
                // More than three consults adds one footer, which is inflated once and reused; it
                // is only added when the list has no footer, so it never stacks. Three or fewer
                // removes it. For example, 4 consults add the footer, and a later refresh with 2
                // removes it again.
                if (mConsults.size() > 3) {
                    if (lv_rec.getFooterViewsCount() <= 0) {
                        if (consultFooter == null) {
                            consultFooter = View.inflate(getActivity(), R.layout.footer, null);
                        }
                        TextView tv = (TextView) consultFooter.findViewById(R.id.tv);
                        tv.setText("查看更多咨询");
                        consultFooter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventDetailRecActivity.start(getActivity(), eventId);
                            }
                        });
                        lv_rec.addFooterView(consultFooter);
                    }
                } else {
                    if (lv_rec.getFooterViewsCount() > 0) {
                        lv_rec.removeFooterView(consultFooter);
                    }
                }
            }

            View commentFooter;

            public void setCommentFooter() {
                // Same rule as the consult footer, with its own footer view that opens the full
                // comment screen.
                if (mComments.size() > 3) {
                    if (lv_com.getFooterViewsCount() <= 0) {
                        if (commentFooter == null) {
                            commentFooter = View.inflate(getActivity(), R.layout.footer, null);
                        }
                        TextView tv = (TextView) commentFooter.findViewById(R.id.tv);
                        tv.setText("查看更多评论");
                        commentFooter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventDetailCommActivity.start(getActivity(), eventId);
                            }
                        });
                        lv_com.addFooterView(commentFooter);
                    }
                } else {
                    if (lv_com.getFooterViewsCount() > 0) {
                        lv_com.removeFooterView(commentFooter);
                    }
                }
            }

            private void setDetail() {
                // The favorite glyph here is the starting state; onFavTvClicked later changes it
                // from the server reply.
                tv_length.setText(mEventDetail.getDistance());
                favIcon.setText(mEventDetail.isFavorite() ? "\ue609" : "\ue60a");
                // Without coupons the whole row is hidden; otherwise the getCase1 text of the
                // first one or two coupons appears as a preview, and a line is hidden when its
                // coupon does not exist. For example, one coupon shows tv_coup1 and hides
                // tv_coup2.
                if (mCoupons.size() <= 0) {
                    ll_cou.setVisibility(View.GONE);
                } else {
                    ll_cou.setVisibility(View.VISIBLE);
                    iv_cou.setText("券");
                    tv_cou.setText("领取优惠券");
                    if (mCoupons.size() >= 1) {
                        tv_coup1.setVisibility(View.VISIBLE);
                        tv_coup1.setText(mCoupons.get(0).getCase1());
                    } else {
                        tv_coup1.setVisibility(View.GONE);
                    }
                    if (mCoupons.size() >= 2) {
                        tv_coup2.setVisibility(View.VISIBLE);
                        tv_coup2.setText(mCoupons.get(1).getCase1());
                    } else {
                        tv_coup2.setVisibility(View.GONE);
                    }
                }
                // Only status 20 gets the red "立即购买" label; every other value gets the gray ended
                // label, and the button no longer takes taps.
                if (mEventDetail.getStatus() != 20) {//不是进行中的活动
                    tv_buy.setBackgroundResource(R.color.gray_4);
                    tv_buy.setText("活动已结束");
                    tv_buy.setEnabled(false);
                } else {
                    tv_buy.setBackgroundResource(R.color.red_main);
                    tv_buy.setText("立即购买");
                    tv_buy.setEnabled(true);
                }
            }

            private void setTop() {
                // setSlider runs here, so the images refresh on every detail load together with
                // the title and prices.
                setSlider();
                tv_title.setText(mEventDetail.getEventTitle());
                tv_price.setText(mEventDetail.getPresentPrice());
                tv_or_price.setText(mEventDetail.getOriginalPrice());

                // The recommend label is always shown; its text is replaced only when the server
                // sends a non-empty value, otherwise the layout's own text stays.
                tv_tuijian.setVisibility(View.VISIBLE);
                if (StringUtil.isNotEmpty(mEventDetail.getRecommend())) {
                    tv_tuijian.setText(mEventDetail.getRecommend());
                }

                // Time, age and length keep the layout's default text when empty; the place row is
                // made visible only for a non-empty address and is never hidden by this method.
                if (mEventDetail.getEventTime() != null && !"".equalsIgnoreCase(mEventDetail.getEventTime())) {
                    tv_time.setText(mEventDetail.getEventTime());
                }
                if (mEventDetail.getAddress() != null && !"".equalsIgnoreCase(mEventDetail.getAddress())) {
                    tv_place.setText(mEventDetail.getAddress());
                    ll_place.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(mEventDetail.getAge())) {
                    tv_age.setText(mEventDetail.getAge());
                }
                if (StringUtil.isNotEmpty(mEventDetail.getEventLength())) {
                    tv_time_length.setText(mEventDetail.getEventLength());
                }

                tv_mer.setText(mEventDetail.getMerchantName());
                if (StringUtil.isNotEmpty(mEventDetail.getEventSubTitle())) {
                    tv_sub_title.setText(mEventDetail.getEventSubTitle());
                    tv_sub_title.setVisibility(View.VISIBLE);
                } else {
                    tv_sub_title.setVisibility(View.GONE);
                }
            }

            @OnClick(R.id.tv_tuijian)
            public void onTuijianClicked(View v) {
                // The zan flag allows only one successful recommend per fragment instance.
                if (!zan) {
                    MyProtocol.startClickRecommend(rpc, eventId, null, new MyProtocol.RecommendListener() {
                        @Override
                        public void onRecommend(Rpc.RpcResult rr, int num, String totalInfo) {
                            if (rr.isSucceed()) {
                                // The label shows the totalInfo text from the server and switches
                                // to selected state.
                                tv_tuijian.setText(totalInfo);
                                tv_tuijian.setSelected(true);
                                zan = true;
                            } else {
                                showError(rr);
                            }
                        }
                    });
                } else {
                    showToast("您已经赞过了");
                }
            }

            @OnClick(R.id.ll_cou)
            public void onCouClicked(View v) {
                // The popup is built on the first tap and reused afterwards, so claim marks made
                // earlier remain visible.
                if (couponPop != null) {
                    showCouponPop();
                } else {
                    initCouponWindow();
                }
            }

            @OnClick(R.id.ll_mer)
            public void onMerClicked(View v) {
                if (mEventDetail != null) {
                    MerDetailActivity.start(getActivity(), mEventDetail.getMerchantId());
                }
            }

            @OnClick(R.id.ll_place)
            public void onPlaceClicked(View v) {
                if (mEventDetail != null) {
                    ShopInsider shopInsider = mEventDetail.getShop();
                    // A shop at latitude and longitude 0,0 is treated as having no coordinates,
                    // and the map screen is not opened.
                    if (!(shopInsider.lat == 0 && shopInsider.lng == 0))
                        MapUserActivity.show(getActivity(), shopInsider);
                }
            }

            public void load() {
                contentView = View.inflate(getActivity(), R.layout.event_detail_content, null);
                ViewUtils.inject(this, contentView);
                // Adds strike-through to the original price so it reads as the old price next to
                // the current one.
                tv_or_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Goes through the fragment's contentHolder field, which initScroll assigns before
                // it calls load.
                contentHolder.init();
            }

            /**
             * Called from the fragment's onDestroy: stops loading, removes child views, destroys
             * the WebView and drops the reference.
             */
            public void destroy() {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }

            @OnClick(R.id.ll_consult)
            public void onRecClicked(View v) {
                EventDetailRecActivity.start(getActivity(), eventId);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Auto-cycling is stopped before the slider reference is dropped, then contentHolder
            // releases the WebView.
            slider.stopAutoCycle();
            slider = null;
            contentHolder.destroy();
        }

        /**
         * Binds one EventDetailType row: the icon URL, the type title, and one inner row for each
         * segment of content split on the "#FXL#" marker; for example "a#FXL#b" produces two rows.
         */
        public class DetailHolder implements HolderInterface<EventDetailType> {
            @ViewInject(R.id.hiv)
            HttpImageView hiv;
            @ViewInject(R.id.tv_title)
            TextView tv_title;
            @ViewInject(R.id.ll_container)
            LinearLayout ll_container;

            @Override
            public View load(Context context) {
                View v = View.inflate(getActivity(), R.layout.layout_details_cell, null);
                ViewUtils.inject(this, v);
                return v;
            }

            @Override
            public void setData(EventDetailType obj) {
                hiv.setUrl(obj.typeIcon);
                tv_title.setText(obj.type);
                String[] strs = obj.content.split("#FXL#");
                // Inner rows are cleared first, because a reused cell still holds the previous
                // item's rows.
                ll_container.removeAllViews();
                for (String str : strs) {
                    View v = View.inflate(getActivity(), R.layout.layout_event_detail_cell_in, null);
                    TextView tv = (TextView) v.findViewById(R.id.tv_content);
                    tv.setText(str);
                    ll_container.addView(v);
                }
            }
        }

        /**
         * A greenrobot EventBus handler that runs on the main thread: a ConsultEvent reloads the
         * consult list and its footer.
         */
        public void onEventMainThread(Event.ConsultEvent event) {
            startGetConsultList();
        }

        /**
         * An OrderCommentEvent reloads the comment list, its empty-state view and its footer on
         * the main thread.
         */
        public void onEventMainThread(Event.OrderCommentEvent event) {
            startGetCommentList();
        }
    }
}
