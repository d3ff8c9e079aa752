/*
 * Shows one channel's events as a pull-to-refresh, load-more list, with drop-down panels above it
 * for category, sort order and a filter option. The activity only hosts EventChannelListFragment,
 * which reads the channel id and title from the intent extras that start sets. Each choice in a
 * panel stores a FilterInfo in a field and calls startGet in Refresh mode, which sends the chosen
 * ids as request parameters and replaces the list. onLoad appends the next page, using the PageDTO
 * kept in mpager. startGetFilters fills the option lists the panels read, and selectedFilter_old
 * together with flag track which tab's panel is open, so a second tap on the same tab closes it.
 */
package com.elnemex.fxl.ui.event;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.commen.LinerViewExpandAnimation;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.model.FilterInfo;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.ArrayUtil;
import com.elnemex.fxl.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * Function: 课程列表
 */
public class EventChannelListActivity extends ActivityBase {

    /**
     * The extra keys "title" and "channelId" must match the keys the fragment reads in
     * onCreateView. A null or empty channelId is allowed, because the fragment swaps it for its
     * built-in channel.
     */
    public static void start(final Context context, String channelName, String channelId) {
        final Intent starter = new Intent(context, EventChannelListActivity.class);
        starter.putExtra("title", channelName);
        starter.putExtra("channelId", channelId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // On recreation the FragmentManager restores the existing fragment, so adding a new one
        // here only on a fresh start avoids placing two list fragments in the container.
        if (savedInstanceState == null) {
            setSingleFragment(new EventChannelListFragment());
        }
    }

    /**
     * Receives pull-to-refresh and load-more callbacks from swipe_container. All list data,
     * pagination state and filter selections live in this fragment's fields.
     */
    public static class EventChannelListFragment extends FragmentBase implements
            PullRefreshLayout.OnRefreshListener,
            RefreshLayoutT.OnLoadListener {
        /**
         * Shared by every instance because it is static. The ids "", "1", "3", "4" and "5" are
         * sent unchanged as the orderBy parameter. Rows are highlighted by identity with
         * orderFilterString, so a selection only shows as checked when it is one of these exact
         * objects.
         */
        public static ArrayList<FilterInfo> orderFilters = new ArrayList<FilterInfo>() {
            {
                add(new FilterInfo("默认排序", ""));
                add(new FilterInfo("距离排序", "1"));
                add(new FilterInfo("最新上架", "3"));
                add(new FilterInfo("价格最低", "4"));
                add(new FilterInfo("价格最高", "5"));
            }
        };
        @ViewInject(R.id.swipe_container)
        RefreshLayout_ListView swipe_container;
        @ViewInject(R.id.listView)
        ListView listView;
        /**
         * Backing list for the main adapter. startGet clears it on Refresh and appends to it on
         * LoadMore, and item clicks index into it.
         */
        ArrayList<EventDTO> events = new ArrayList<>();

        BaseAdapter adapter;
        /**
         * Last page descriptor from the server. prepareOffset reads it to compute the next offset,
         * and a null value or a last page stops further load-more.
         */
        PageDTO mpager;
        String channelId;
        String title;
        BDLocation mlocation;
        private int mLcdWidth = 0;// 分辨率宽
        private float mDensity = 0;

        @ViewInject(R.id.tv_title_select)
        TextView tv_title_select;

        // 筛选
        @ViewInject(R.id.tv_order)
        TextView tv_order;
        @ViewInject(R.id.tv_mer)
        TextView tv_mer;
        @ViewInject(R.id.tv_filt)
        TextView tv_filt;
        @ViewInject(R.id.ll_filter)
        LinearLayout ll_filter;//下拉框选项

        // 筛选的栏目
        @ViewInject(R.id.ll_order)
        View ll_order;
        @ViewInject(R.id.ll_filter_head)
        View ll_filter_head;

        /**
         * Set when the tapped tab is already the open one. The click handler then closes that
         * panel instead of rebuilding it, and resets flag to false straight away.
         */
        boolean flag = false;

        // 筛选的过滤项
        public ArrayList<FilterInfo> ageFilters = new ArrayList<>();
        public ArrayList<FilterInfo> timeFilters = new ArrayList<>();
        public ArrayList<FilterInfo> addrFilters = new ArrayList<>();
        public ArrayList<FilterInfo> mers = new ArrayList<>();

        //当前被选中的栏目的(过滤项+筛选项)
        View selectedFilter_old = null;

        /**
         * Each of these holds the FilterInfo chosen for one request parameter, and startGet reads
         * its id. A null field sends null for that parameter.
         */
        FilterInfo merFilterString = null;//选中的分类
        FilterInfo orderFilterString = null; //排序
        FilterInfo ageFilterString = null; //选中年龄段
        FilterInfo timeFilterString = null;//选中的时长
        FilterInfo addrFilterString = null;//选中的场地类型

        FilterInfo ageFilterStringTmp = null; //筛选的时候临时存储用的， 最后确定的时候把这个赋给上面的
        FilterInfo timeFilterStringTmp = null;
        FilterInfo addrFilterStringTmp = null;

        /**
         * Order matters here. ViewUtils.inject must run before any annotated view is touched, and
         * channelId must be defaulted before startGet and startGetFilters send it. setListView
         * must create the adapter before startGet's callback calls notifyDataSetChanged on it.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_channel_2);
            channelId = getActivity().getIntent().getStringExtra("channelId");
            title = getActivity().getIntent().getStringExtra("title");
            ViewUtils.inject(this, rootView);
            tv_title_select.setText(title);
            swipe_container.setOnLoadListener(this);
            swipe_container.setOnRefreshListener(this);
            // swipe_container is given the list and a footer so that it can drive the load-more
            // callback that reaches onLoad.
            swipe_container.setListView(listView);
            swipe_container.addFooter();

            init();

            // 当频道Id为空的时候, 设置默认为附近频道
            if (StringUtil.isEmpty(channelId)) {
                channelId = "c4358eae-3719-43e7-9f37-3dac39936ee7";
                title = "附近";
                tv_title_select.setText(title);
            }

            // 当频道标题是附近的时候需要置默认筛选为距离排序
            if ("附近".equals(title)) {
                ll_order.setVisibility(View.GONE);
                orderFilterString = new FilterInfo();
                orderFilterString.id ="1";
            }
            setListView();
            // When checkPermision returns true, a listener is registered and requestPermission
            // asks for coarse and fine location. On success the listener calls app().getLoc().
            // Otherwise the current location is read straight into mlocation.
            if (checkPermision(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestPermissionListener = new RequestPermissionListener() {

                    @Override
                    public void onRequestPermissionSuccess() {
                        app().getLoc();
                    }

                    @Override
                    public void onRequestPermissionFailed() {

                    }
                };
                requestPermission("放学君需要获取定位信息以提供更好的服务",
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                this.mlocation = app().getLoc();
            }

            // Must run before setMargin, which sizes the panel from mLcdWidth and mDensity. Both
            // are 0 until this runs.
            getSystemInfo();
            startGet(Rpc.RequestMode.Refresh);
            startGetFilters();

            return rootView;
        }

        private void init() {}

        /**
         * Caches the screen width in pixels and the density factor from the current
         * DisplayMetrics.
         */
        private void getSystemInfo() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mLcdWidth = dm.widthPixels;
            mDensity = dm.density;
        }

        /**
         * Measures the view at an exact width of the screen width minus 10dp. For example, with a
         * width of 1080px and a density of 3 the width is 1080 - 30 = 1050px. A height spec of 0
         * is MeasureSpec.UNSPECIFIED. The bottom margin is then set to the negative measured
         * height and the view is hidden. The cast requires the view's parent to be a LinearLayout.
         */
        public void setMargin(View footer) {
            int mAdapterWidthSpec = View.MeasureSpec.makeMeasureSpec(
                    (int) (mLcdWidth - 10 * mDensity), View.MeasureSpec.EXACTLY);
            footer.measure(mAdapterWidthSpec, 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer
                    .getLayoutParams();
            params.bottomMargin = -footer.getMeasuredHeight();
            footer.setVisibility(View.GONE);
        }

        private void setListView() {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });

            // Cells are reused through the IndexEventCellHolder stored in the view's tag. A
            // recycled view without a tag gets a new holder. The location is fetched from the
            // application on every bind, so a call to notifyDataSetChanged redraws distances with
            // the latest fix.
            adapter = new FxlBaseAdapter() {

                @Override
                public int getCount() {
                    return events.size();
                }

                @Override
                public View getView(final int position,
                                    View convertView,
                                    ViewGroup parent) {
                    final EventDTO eventTmp = events.get(position);
                    IndexEventCellHolder holder;
                    if (convertView == null || (convertView.getTag() == null)) {
                        holder = new IndexEventCellHolder();
                        convertView = holder.load(getActivity());
                        convertView.setTag(holder);
                    } else {
                        holder = (IndexEventCellHolder) convertView.getTag();
                    }
                    holder.setData(eventTmp, MyApplication.app(getActivity()).getLoc());
                    holder.setIsChannel();
                    final IndexEventCellHolder finalHolder = holder;
                    // A new listener is attached on every bind, so it always refers to the event
                    // now shown in this cell. Events already marked haveRecommend only show a
                    // toast and send no request.
                    holder.ll_zan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eventTmp.haveRecommend) {
                                ToastUtil.show(getActivity(), "你已经赞过了");
                            } else {
                                MyProtocol.startClickRecommend(rpc, eventTmp.getEventId(),  null, new MyProtocol.RecommendListener() {
                                    @Override
                                    public void onRecommend(Rpc.RpcResult rr, int num, String totalInfo) {
                                        // On success the holder shows the count returned by the
                                        // server. A failed request leaves the cell unchanged.
                                        if (rr.isSucceed()) {
                                            finalHolder.setNum(eventTmp, num);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions include header rows, so the header count is subtracted to
                    // index into events. For example, with one header, position 1 maps to
                    // events.get(0).
                    EventDetailActivity.start(getActivity(), events.get(position - listView.getHeaderViewsCount()).getEventId());
                }
            });
        }

        /**
         * The offset comes from prepareOffset using mpager and the mode. Each filter field that is
         * null sends null for its parameter, and all the others send the chosen FilterInfo's id.
         */
        private void startGet(final Rpc.RequestMode mode) {
            int off = prepareOffset(mpager, mode);
            listView.setVisibility(View.VISIBLE);
            String categoryId = null;
            if (merFilterString != null) {
                categoryId = merFilterString.id;
            }

            String age = null;
            if (ageFilterString != null) {
                age = ageFilterString.id;
            }

            String siteType = null;
            if (addrFilterString != null) {
                siteType = addrFilterString.id;
            }

            String duration = null;
            if (timeFilterString != null) {
                duration = timeFilterString.id;
            }

            String orderBy = null;
            if (orderFilterString != null) {
                orderBy = orderFilterString.id;
            }

            MyProtocol.startGetEventList(rpc, channelId, categoryId, age, siteType,
                    duration, orderBy, 0, off, null,
                    new MyProtocol.GetEventListChannelListener() {

                        @Override
                        public void onGetEventList(Rpc.RpcResult rr,
                                                   ArrayList<EventDTO> eventList,
                                                   PageDTO pager) {
                            // Stopped before the result is checked, so the refresh and load
                            // indicators end on failure as well as on success.
                            swipe_container.stopRefreshingLoading();
                            if (rr.isSucceed()) {
                                // A Refresh replaces the list, and LoadMore appends to it. A null
                                // eventList on success leaves the current items in place, though
                                // the list is still cleared on a Refresh.
                                if (Rpc.RequestMode.Refresh == mode) {
                                    events.clear();
                                }
                                if (eventList != null) {
                                    events.addAll(eventList);
                                }
                                mpager = pager;
                                adapter.notifyDataSetChanged();
                                // A missing pager is treated like the last page, so load-more
                                // stays finished until the next refresh.
                                if (mpager == null || mpager.isLastPage()) {
                                    swipe_container.completeLoadAll();
                                }
                            } else {
                                showError(rr);
                            }
                        }
                    });
        }

        /**
         * Each option list is cleared and refilled from the response, and a null list leaves that
         * option empty. On failure all four lists keep their previous contents. New FilterInfo
         * objects no longer equal an earlier selection by identity, so that selection is not
         * highlighted again after a reload.
         */
        public void startGetFilters() {
            MyProtocol.startGetFilters(rpc, channelId, null, new MyProtocol.getFiltersListener() {
                @Override
                public void onGetFilters(Rpc.RpcResult rr,
                                         ArrayList<FilterInfo> filters,
                                         ArrayList<FilterInfo> ages,
                                         ArrayList<FilterInfo> times,
                                         ArrayList<FilterInfo> sites) {
                    if (rr.isSucceed()) {
                        mers.clear();
                        if (filters != null)
                            mers.addAll(filters);
                        ageFilters.clear();
                        if (ages != null)
                            ageFilters.addAll(ages);
                        timeFilters.clear();
                        if (times != null)
                            timeFilters.addAll(times);
                        addrFilters.clear();
                        if (sites != null)
                            addrFilters.addAll(sites);
                    } else {
                        showError(rr);
                    }
                }
            });
        }

        private FilterInfo getDefault() {
            return new FilterInfo("默认排序", "");
        }

        /**
         * Shares the panel logic of onMerClicked and onOrderClicked. A tap on the open tab closes
         * it. A tap on another tab moves the selection to it and rebuilds ll_filter with a fresh
         * ListView of ageFilters. When switching from one open tab to another,
         * LinerViewExpandAnimation is started twice: once here while the old panel is visible, and
         * once after the new list is added.
         */
        @OnClick(R.id.ll_filt)
        public void onFiltClicked(View v) {
            UMAnaUtil.onEvent(getActivity(), "L2_H_I_Filter");
            if (v == selectedFilter_old)
                flag = true;
            if (ll_filter.getVisibility() == View.VISIBLE) {
                Animation ani = new LinerViewExpandAnimation(ll_filter);
                ll_filter.startAnimation(ani);
            }
            if (flag) {
                clearSelectedFilter(v);
                flag = false;
            } else {
                setSelectedFilter_old(v);
                ll_filter.removeAllViews();

                ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
                list.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                list.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                list.setAdapter(new FxlBaseAdapter() {
                    @Override
                    public int getCount() {
                        return ArrayUtil.sizeOf(ageFilters);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = View.inflate(getActivity(), R.layout.search_filter_cell, null);
                        }
                        FilterInfo info = ageFilters.get(position);
                        final View vf = convertView;
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
                        tv.setText(info.name);
                        View iv = vf.findViewById(R.id.iv);
                        // Rows are compared with the current selection by reference, not by id.
                        if (ageFilterString == info) {
                            tv.setSelected(true);
                            iv.setSelected(true);
                        } else {
                            tv.setSelected(false);
                            iv.setSelected(false);
                        }
                        // Choosing a row marks it selected, animates ll_filter, stores the choice
                        // and refreshes the list, then clears the open tab and shows the choice's
                        // name on tv_filt.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View vv) {
                                vf.findViewById(R.id.tv_text).setSelected(true);
                                vf.findViewById(R.id.iv).setSelected(true);
                                Animation ani = new LinerViewExpandAnimation(ll_filter);
                                ll_filter.startAnimation(ani);
                                setAgeFilter(info, v);
                                clearSelectedFilter(selectedFilter_old);
                                tv_filt.setText(info.name);
                            }
                        });
                        return convertView;
                    }
                });

                ll_filter.addView(list);
                setMargin(ll_filter);
                Animation ani = new LinerViewExpandAnimation(ll_filter);
                ll_filter.startAnimation(ani);
            }
        }

        /**
         * Storing the choice and calling startGet in Refresh mode means the list restarts from the
         * first page with the new age id.
         */
        private void setAgeFilter(FilterInfo info, View v) {
            ageFilterString = info;
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Deselects the tab view and marks no panel as open. A null argument would throw, which is
         * why onBlankClicked checks for null first.
         */
        private void clearSelectedFilter(View v) {
            v.setSelected(false);
            selectedFilter_old = null;
        }

        View ageFilter;
        View addrFilter;
        View timeFilter;
        View timeFilterTmp;
        View addrFilterTmp;
        View ageFilterTmp;

        private void setFilterOk() {
            ageFilter = ageFilterTmp;
            ageFilterString = ageFilterStringTmp;
            addrFilter = addrFilterTmp;
            addrFilterString = addrFilterStringTmp;
            timeFilter = timeFilterTmp;
            timeFilterString = timeFilterStringTmp;
            UMAnaUtil.onEvent(getActivity(), "L3_H_I_F_Confirm");
            startGet(Rpc.RequestMode.Refresh);
        }

        private void setTempNull() {
            if (ageFilterTmp != null) {
                ageFilterTmp.setSelected(false);
                ageFilterTmp = ageFilter;
                if (ageFilter != null) {
                    ageFilter.setSelected(false);
                }
            }
            if (addrFilterTmp != null) {
                addrFilterTmp.setSelected(false);
                addrFilterTmp = addrFilter;
                if (addrFilter != null) {
                    addrFilter.setSelected(false);
                }
            }
            if (timeFilterTmp != null) {
                timeFilterTmp.setSelected(false);
                timeFilterTmp = timeFilter;
                if (timeFilter != null) {
                    timeFilter.setSelected(false);
                }
            }
            ageFilterStringTmp = null;
            addrFilterStringTmp = null;
            timeFilterStringTmp = null;
            ageFilterString = null;
            addrFilterString = null;
            timeFilterString = null;
            startGet(Rpc.RequestMode.Refresh);
        }

        @OnClick(R.id.ll_mer)
        public void onMerClicked(View v) {
            onMerSuccess(v);
        }

        /**
         * Same panel logic as onFiltClicked, but it lists mers and stores the choice through
         * setMerFilter, which refreshes the list with that category id.
         */
        public void onMerSuccess(View v) {
            UMAnaUtil.onEvent(getActivity(), "L2_H_I_Category");
            if (v == selectedFilter_old)
                flag = true;
            if (ll_filter.getVisibility() == View.VISIBLE) {
                Animation ani = new LinerViewExpandAnimation(ll_filter);
                ll_filter.startAnimation(ani);
            }
            if (flag) {
                clearSelectedFilter(v);
                flag = false;
            } else {
                setSelectedFilter_old(v);
                ll_filter.removeAllViews();
                ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
                list.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for ACTION_MOVE consumes the move events, so this list
                        // does not scroll by dragging.
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                list.setAdapter(new FxlBaseAdapter() {
                    @Override
                    public int getCount() {
                        return ArrayUtil.sizeOf(mers);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = View.inflate(getActivity(), R.layout.search_filter_cell, null);
                        }
                        FilterInfo info = mers.get(position);
                        final View vf = convertView;
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
                        tv.setText(info.name);
                        View iv = vf.findViewById(R.id.iv);
                        if (merFilterString == info) {
                            tv.setSelected(true);
                            iv.setSelected(true);
                        } else {
                            tv.setSelected(false);
                            iv.setSelected(false);
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                vf.findViewById(R.id.tv_text).setSelected(true);
                                vf.findViewById(R.id.iv).setSelected(true);
                                Animation ani = new LinerViewExpandAnimation(ll_filter);
                                ll_filter.startAnimation(ani);
                                setMerFilter(info);
                                clearSelectedFilter(selectedFilter_old);
                                // The tab label shows the name of the chosen category.
                                tv_mer.setText(info.name);
                            }
                        });
                        return convertView;
                    }
                });
                ll_filter.addView(list);
                setMargin(ll_filter);
                Animation ani = new LinerViewExpandAnimation(ll_filter);
                ll_filter.startAnimation(ani);
            }
        }

        /**
         * Same panel logic, but the rows come from the static orderFilters. The tab label is
         * shortened for the two price entries.
         */
        @OnClick(R.id.ll_order)
        public void onOrderClicked(View v) {
            UMAnaUtil.onEvent(getActivity(), "L2_H_I_Sequence");

            if (v == selectedFilter_old)
                flag = true;
            if (ll_filter.getVisibility() == View.VISIBLE) {
                Animation ani = new LinerViewExpandAnimation(ll_filter);
                ll_filter.startAnimation(ani);
            }
            if (flag) {
                clearSelectedFilter(v);
                flag = false;
            } else {
                setSelectedFilter_old(v);
                ll_filter.removeAllViews();
                ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
                list.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                list.setAdapter(new FxlBaseAdapter() {
                    @Override
                    public int getCount() {
                        return ArrayUtil.sizeOf(orderFilters);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = View.inflate(getActivity(), R.layout.search_filter_cell, null);
                        }
                        final FilterInfo info = orderFilters.get(position);
                        final View vf = convertView;
                        TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
                        String name = info.name;
                        tv.setText(name);
                        View iv = vf.findViewById(R.id.iv);
                        if (orderFilterString == info) {
                            tv.setSelected(true);
                            iv.setSelected(true);
                        } else {
                            tv.setSelected(false);
                            iv.setSelected(false);
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                vf.findViewById(R.id.tv_text).setSelected(true);
                                vf.findViewById(R.id.iv).setSelected(true);
                                Animation ani = new LinerViewExpandAnimation(ll_filter);
                                ll_filter.startAnimation(ani);
                                setOrderFilter(info);
                                clearSelectedFilter(selectedFilter_old);
                                // The label is shortened for the price sorts: "价格最高" becomes "价格"
                                // with a down arrow and "价格最低" becomes "价格" with an up arrow. Any
                                // other name is shown unchanged.
                                String name = info.name;
                                if (name != null) {
                                    if (name.equals("价格最高")) {
                                        name = "价格\u2193";
                                    } else if (name.equals("价格最低")) {
                                        name = "价格\u2191";
                                    }
                                }
                                tv_order.setText(name);
                            }
                        });
                        return convertView;
                    }
                });
                ll_filter.addView(list);
                setMargin(ll_filter);
                Animation ani = new LinerViewExpandAnimation(ll_filter);
                ll_filter.startAnimation(ani);
            }
        }


        /**
         * @param v 设置当前选中的(Filter)项是该选项，设置按下的背景图
         */
        private void setSelectedFilter_old(View v) {
            // Only one tab shows the pressed state at a time, because the previous tab is
            // deselected before the new one is stored and selected.
            if (selectedFilter_old != null)
                selectedFilter_old.setSelected(false);
            selectedFilter_old = v;
            selectedFilter_old.setSelected(true);
        }

        /**
         * Selecting a category restarts the list from the first page with that category id.
         */
        private void setMerFilter(FilterInfo info) {
            merFilterString = info;
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Selecting a sort order restarts the list from the first page with that orderBy id.
         */
        private void setOrderFilter(FilterInfo info) {
            orderFilterString = info;
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * A tap on the blank area outside the panel clears any open tab and animates ll_filter,
         * whether or not a tab was open.
         */
        @OnClick(R.id.ll_blank)
        public void onBlankClicked(View v) {
            if (selectedFilter_old != null) {
                clearSelectedFilter(selectedFilter_old);
            }
            Animation ani = new LinerViewExpandAnimation(ll_filter);
            ll_filter.startAnimation(ani);
        }

        /**
         * Reloads the first page with the current filter fields, which are kept.
         */
        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh);
        }


        /**
         * Fetches the next page. The offset comes from mpager, and the result is appended.
         */
        @Override
        public void onLoad() {
            startGet(Rpc.RequestMode.LoadMore);
        }

        /**
         * Called with a LocationChangedEvent. It updates mlocation and redraws the list, so each
         * cell binds again with the new location from the application.
         */
        public void onEventMainThread(Event.LocationChangedEvent event) {
            this.mlocation = app().getLoc();
            if (adapter != null)
                adapter.notifyDataSetChanged(); // 位置变化后刷新距离显示
        }

        @OnClick(R.id.ll_fragment_back)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }

        /**
         * No extra teardown beyond the base fragment's.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
