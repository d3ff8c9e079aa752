/*
 * Shows one merchant's detail screen. The activity hosts a single fragment that reads the merchant
 * id from the launching intent, fetches the merchant once, and fills a list with a profile header,
 * a two-tab switcher and the events of the chosen tab. Two tab strips share one adapter and one
 * selection state, so a click on either redraws both strips and the event list. The strip inside
 * the list scrolls away with it, while a pinned copy in the layout, with the title and divider,
 * shows once the list leaves its first row. The right button fetches share data before it opens a
 * share dialog.
 */
package com.elnemex.fxl.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.AppShareDTO;
import com.elnemex.fxl.model.EventSimpleDTO;
import com.elnemex.fxl.model.MerchantDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.view.HorizontalListView;
import com.elnemex.fxl.ui.view.WeixinShareAlertDialog;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.umhelper.UMengUtil;
import com.elnemex.fxl.util.ArrayUtil;
import com.elnemex.fxl.util.TextUtil;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import myutil.util.view.CircleImageView;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class MerDetailActivity extends ActivityBase {
    /**
     * Stores the id under the "merchantId" extra, which MerDetailFragment reads back from the
     * activity's intent in onCreateView, so the two keys must stay identical.
     */
    public static void start(Context context, String merchantId) {
        Intent intent = new Intent(context, MerDetailActivity.class);
        intent.putExtra("merchantId", merchantId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();

        // After a recreate the platform restores the saved fragment, so a new MerDetailFragment is
        // only set when there is no saved state.
        if (savedInstanceState == null) {
            setSingleFragment(new MerDetailFragment());
        }
    }

    public static class MerDetailFragment extends FragmentBase {
        /**
         * Tab labels in display order. A tab's index here is the same index passed to
         * merchant.getList, so the first label shows list 0 and the second shows list 1.
         */
        static ArrayList<String> tabs = new ArrayList<String>() {{
            add("进行中");
            add("已结束");
        }};
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        @ViewInject(R.id.ll_header)
        View ll_header;
        @ViewInject(R.id.rl_right)
        View rl_right;
        @ViewInject(R.id.v_line)
        View v_line;
        WeixinShareAlertDialog weixinShareDialog;
        AppShareDTO mShareDetail;
        HeaderHolder holder;
        View headerView1;
        View headerView2;
        BaseAdapter hlvAdapter;
        BaseAdapter adapter;
        @ViewInject(R.id.listView)
        ListView listV;
        @ViewInject(R.id.hlv)
        HorizontalListView hlv_header;

        String merchantId;
        /**
         * Both strip click handlers update these two fields together. select_now drives the
         * highlight in HlvHolder, and select_position picks the event list that is shown.
         */
        String select_now = tabs.get(0);
        int select_position = 0;
        MerchantDTO merchant;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_mer_new);
            ViewUtils.inject(this, rootView);

            // Injection above must come first, because init uses listV and hlv_header. init builds
            // both adapters before startGet, whose callback calls notifyDataSetChanged on them.
            merchantId = getActivity().getIntent().getStringExtra("merchantId");
            init();
            startGet(Rpc.RequestMode.Refresh);
            listV.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Row 0 is headerView1, the merchant profile. Once it scrolls off, the pinned
                    // header and its tab strip are shown, taking over from the strip in
                    // headerView2.
                    if (firstVisibleItem != 0) {
                        ll_header.setVisibility(View.VISIBLE);
                        tv_title.setVisibility(View.VISIBLE);
                        v_line.setVisibility(View.VISIBLE);
                    } else {
                        ll_header.setVisibility(View.GONE);
                        tv_title.setVisibility(View.GONE);
                        v_line.setVisibility(View.GONE);
                    }
                }
            });
            return rootView;
        }

        /**
         * initHeader must create headerView1 and headerView2 first, because setHeaderList looks up
         * the strip inside headerView2 and setListView adds both views as list headers.
         */
        private void init() {
            initHeader();
            setHeaderList();
            setListView();
            tv_title.setVisibility(View.GONE);
        }

        private void setListView() {
            adapter = new FxlBaseAdapter() {
                @Override
                public int getCount() {
                    // Returns 0 until the request delivers a merchant, so while loading the list
                    // shows only its two headers.
                    return merchant == null ? 0 : ArrayUtil.sizeOf(merchant.getList(select_position));
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    HolderInterface<EventSimpleDTO> holder;
                    if (convertView == null) {
                        holder = new MerEventHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    } else {
                        holder = (HolderInterface) convertView.getTag();
                    }
                    // getView is only asked for positions below getCount, which is 0 while
                    // merchant is null, so merchant is set here.
                    holder.setData(merchant.getList(select_position).get(position));
                    return convertView;
                }
            };
            // The headers are added before setAdapter, which older platform versions require.
            listV.addHeaderView(headerView1);
            listV.addHeaderView(headerView2);
            listV.setAdapter(adapter);
            listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions count the two header views, so taps on them are ignored.
                    // A tap at position 3 opens the event at index 1 of the selected list.
                    if (position >= (listV.getHeaderViewsCount())
                            ) {
                        EventDetailActivity.start(getActivity(), merchant.getList(select_position).get(position - listV.getHeaderViewsCount()).getEventId());
                    }
                }
            });
        }

        private void setHeaderList() {
            hlvAdapter = new FxlBaseAdapter() {


                @Override
                public int getCount() {
                    // Fixed at two, the size of tabs.
                    return 2;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    HlvHolder holder;
                    if (convertView == null) {

                        holder = new HlvHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    } else {
                        holder = (HlvHolder) convertView.getTag();
                    }
                    // setData compares the label with select_now, so notifyDataSetChanged after a
                    // tab click repaints which item is highlighted.
                    holder.setData(tabs.get(position));
                    return convertView;
                }
            };

            HorizontalListView horizontalListView = (HorizontalListView) headerView2.findViewById(R.id.hlv);
            horizontalListView.setAdapter(hlvAdapter);
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Updates the shared selection, then refreshes the strips and the event list
                    // so that getCount and getView now read merchant.getList(position).
                    select_now = tabs.get(position);
                    select_position = position;
                    hlvAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            });
            hlv_header.setAdapter(hlvAdapter);
            hlv_header.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The pinned strip is handled the same way as the in-list strip, which keeps
                    // the two in step.
                    select_now = tabs.get(position);
                    select_position = position;
                    hlvAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            });

        }

        /**
         * Only Refresh sends a request. Any other mode does nothing.
         */
        public void startGet(Rpc.RequestMode mode) {
            if (mode == Rpc.RequestMode.Refresh) {
                MyProtocol.startGetMerchantDetail(rpc, merchantId, this.getTicket(), null, new MyProtocol.GetMerchantListener() {
                    @Override
                    public void onGetMerchant(Rpc.RpcResult rr, final MerchantDTO detail) {
                        // On success the profile header is filled and merchant is stored before
                        // the adapters are notified, so they read the new data. On failure the
                        // error is shown and the host activity closes.
                        if (rr.isSucceed()) {
                            if (holder != null) holder.setData(detail);
                            merchant = detail;
                            hlvAdapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                            setNoContent();
                        } else {
                            showError(rr);
                            getActivity().finish();
                        }
                    }

                });
            }
        }

        private void setNoContent() {
            List<EventSimpleDTO> arr = merchant.getList(select_position);
            if (ArrayUtil.sizeOf(arr) > 0) {

            } else {

            }
        }

        private void initHeader() {
            // The same holder later receives the merchant in startGet's callback. headerView2 only
            // hosts the in-list tab strip.
            holder = new HeaderHolder();
            headerView1 = holder.load(getActivity());
            headerView2 = View.inflate(getActivity(), R.layout.layout_mer_header2, null);
        }

        @Override
        @OnClick(R.id.rl_left)
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }

        public class HlvHolder implements HolderInterface<String> {
            @ViewInject(R.id.ll)
            View ll;
            @ViewInject(R.id.tv)
            TextView tv;

            @Override
            public View load(Context context) {
                View v = View.inflate(context, R.layout.mer_hlv, null);
                ViewUtils.inject(this, v);
                ViewGroup.LayoutParams params = ll.getLayoutParams();
                // Each tab takes half the window width, so the two fixed tabs span it. For
                // example, a 1080 px window gives 540 px per tab.
                params.width = MyApplication.getWindowWidth(context) / 2;
                ll.setLayoutParams(params);
                return v;
            }

            @Override
            public void setData(String tabName) {
                tv.setText(tabName);
                // Selection is matched by label text, not by position, so tab labels must be
                // distinct.
                if (tabName != null && tabName.equals(select_now))
                    ll.setSelected(true);
                else ll.setSelected(false);
            }
        }

        public class HeaderHolder implements HolderInterface<MerchantDTO> {
            @ViewInject(R.id.civ)
            CircleImageView civ;
            @ViewInject(R.id.tv_title)
            TextView tv_title;
            @ViewInject(R.id.tv_content)
            TextView tv_content;
            @ViewInject(R.id.tv_fav)
            TextView tv_fav;
            @ViewInject(R.id.iv_more)
            View iv_more;

            @Override
            public View load(Context context) {
                View v = View.inflate(context, R.layout.layout_mer_header1, null);
                ViewUtils.inject(this, v);

                return v;
            }

            @Override
            public void setData(final MerchantDTO obj) {
                // Uses the bundled default image when the logo URL is empty.
                if (StringUtil.isNotEmpty(obj.getMerchantLogoUrl())) {
                    civ.setUrl(obj.getMerchantLogoUrl());
                } else {
                    civ.setImageResource(R.mipmap.mer_header_default);
                }
                tv_title.setText(obj.getMerchantName());
                tv_content.getViewTreeObserver();
                // The brief is first shown at most three lines high. The line count returned
                // decides the toggle: above 3 shows iv_more, and 3 or fewer hides it.
                int lines = TextUtil.setMaxLines(tv_content, 3, obj.getBrief());
                if (lines <= 3) {
                    iv_more.setVisibility(View.GONE);
                } else {
                    iv_more.setVisibility(View.VISIBLE);
                }
                iv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // iv_more's selected state records expansion. An unselected icon reapplies
                        // the brief with a limit of 0, and a selected one goes back to 3.
                        boolean selected = iv_more.isSelected();
                        iv_more.setSelected(!selected);
                        if (selected) {
                            TextUtil.setMaxLines(tv_content, 3, obj.getBrief());

                        } else {
                            TextUtil.setMaxLines(tv_content, 0, obj.getBrief());

                        }
                    }
                });
                setFav(obj);
                tv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the request only when checkLogin passes. The reply's flag is
                        // written into obj and redrawn by setFav, so the button follows the
                        // server's answer.
                        if (checkLogin())
                            MyProtocol.startFavoriteMerchant(rpc, getTicket(), obj.getMerchantId(), null, new MyProtocol.FaveriteEventListener() {
                                @Override
                                public void onFaveriteEvent(Rpc.RpcResult rr, boolean faverite) {
                                    if (rr.isSucceed()) {
                                        obj.setFavorite(faverite);
                                        setFav(obj);
                                        if (faverite)
                                            showToast("收藏成功");
                                        else showToast("取消收藏");
                                    } else {
                                        showToast("收藏或取消收藏失败");
                                    }
                                }
                            });
                    }
                });
            }

            /**
             * Both the selected state and the label come from isFavorite, so they always agree.
             */
            private void setFav(MerchantDTO obj) {
                tv_fav.setSelected(obj.isFavorite());
                tv_fav.setText(obj.isFavorite() ? "取消收藏" : "收藏商家");
            }
        }

        @OnClick(R.id.rl_right)
        public void onRightClicked(View v) {
            // The dialog is rebuilt on every click. It is shown only after non-null share data
            // arrives, so mShareDetail is set before any share button reads it.
            initShareWindow();
            MyProtocol.startGetAppShareMerchant(rpc, merchantId, null, new MyProtocol.AppShareListener() {
                @Override
                public void onAppShare(Rpc.RpcResult rr, AppShareDTO detail) {
                    if (rr.isSucceed()) {
                        if (detail != null) {
                            mShareDetail = detail;
                            weixinShareDialog.show();
                        }
                    } else {
                        showError(rr);
                    }
                }

            });
        }

        private void initShareWindow() {
            weixinShareDialog = new WeixinShareAlertDialog(getActivity());
            weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks that the named package is installed before sharing, and shows a toast
                    // instead when it is missing. Both share buttons log the same analytics event.
                    if (Util.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        UMAnaUtil.onEvent(getActivity(), "L2_PD_Share");
                        UMengUtil.shareToWeixinCircle(getActivity(), mShareDetail.getTitle(), mShareDetail.getBrief(), mShareDetail.getUrl(), mShareDetail.getImageUrl());
                    } else {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Same check and logging as the circle button, but sends through shareToWeixin.
            weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        UMAnaUtil.onEvent(getActivity(), "L2_PD_Share");
                        UMengUtil.shareToWeixin(getActivity(), mShareDetail.getTitle(), mShareDetail.getBrief(), mShareDetail.getUrl(), mShareDetail.getImageUrl());
                    } else {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
