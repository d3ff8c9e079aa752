/*
 * Shows a pull-to-refresh, load-more list of events for one fixed channel, with category and age
 * drop-down filters above it. onCreateView binds the views, wires the refresh layout, builds the
 * adapter, asks for or reads the location, then requests the filter options and the first page.
 * Every refresh, scroll-to-end or filter change goes through startGet, whose callback hands
 * results to onGetList, which replaces or extends the shared events list and redraws. The two
 * filter tabs share one panel, ll_filter, plus the fields selectedFilter_old and flag, which
 * decide whether a tab click opens a fresh list or closes the current one.
 */
package com.elnemex.fxl.ui.event;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.commen.LinerViewExpandAnimation;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.model.FilterInfo;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.JsonMapper;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.protocol.ResultHolder;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.ArrayUtil;
import com.elnemex.fxl.util.PixelUtils;
import com.elnemex.fxl.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class EventNearbyFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener,
        RefreshLayoutT.OnLoadListener {


    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.ll_filter_head)
    View ll_filter_head;
    @ViewInject(R.id.swipe_container)
    RefreshLayout_ListView swipe_container;
    @ViewInject(R.id.tv_title_select)
    TextView tv_title_select;

    /**
     * Sent with both the event-list request and the filter request, so the filter options and the
     * events belong to the same channel.
     */
    private static final String channelId = "c4358eae-3719-43e7-9f37-3dac39936ee7";

    /**
     * Location read from the application at start and again on each location-changed event.
     */
    BDLocation mlocation;
    /**
     * Paging state from the last successful response; prepareOffset derives the next offset from
     * it, and a null pager or a last page marks the list as fully loaded.
     */
    PageDTO mpager;
    BaseAdapter adapter;
    View filter;
    /**
     * Backing data for the adapter and for item clicks; only onGetList changes it.
     */
    ArrayList<EventDTO> events = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fragment_channel_nearby);
        // Injection must follow setRootView, because it binds the annotated fields to views inside
        // rootView, and every later line uses those fields.
        ViewUtils.inject(this, rootView);
        tv_title_select.setText("附近");
        swipe_container.setOnLoadListener(this);
        swipe_container.setOnRefreshListener(this);
        // The refresh layout gets the list and a footer so it can detect the end of scrolling and
        // call onLoad.
        swipe_container.setListView(listView);
        swipe_container.addFooter();
        init();

        // The default ordering id "1" matches the id of the first entry in orderFilters, so the
        // first request is already ordered.
        orderFilterString = new FilterInfo();
        orderFilterString.id = "1";

        // The adapter must exist before startGet below, because the response callback calls
        // adapter.notifyDataSetChanged.
        setListView();
        // When checkPermision returns true, the location permissions are requested and getLoc is
        // called on success; otherwise the location is read straight into mlocation.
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
            mlocation = app().getLoc();
        }

        // On builds whose display string contains this marker, the header gets an extra 22dp top
        // margin.
        if (Build.DISPLAY.contains("Flyme")){
            View header = rootView.findViewById(R.id.ll_header);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
            params.topMargin = PixelUtils.dp2px(22);
            header.setLayoutParams(params);
        }
        // Screen metrics are cached here so that setMargin can size the filter panel when a tab is
        // first clicked.
        getSystemInfo();
        startGetFilters();
        startGet(Rpc.RequestMode.Refresh);
        return rootView;
    }

    private void init() {
    }

    private void getSystemInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;

    }

    private int mLcdWidth = 0;
    private float mDensity = 0;

    /**
     * Measures the panel at the screen width less 10dp with an unconstrained height (a spec of 0
     * is UNSPECIFIED). It then sets a negative bottom margin equal to that height and hides the
     * panel. Example: 1080 px wide at density 3 gives an exact width of 1050 px, and a measured
     * height of 400 gives a bottom margin of -400. The params object is changed in place. It must
     * be LinearLayout params, and getSystemInfo must already have run, or the width would be 0.
     */
    public void setMargin(View footer) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (mLcdWidth - 10 * mDensity), View.MeasureSpec.EXACTLY);
        footer.measure(widthSpec, 0);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) footer.getLayoutParams();
        p.bottomMargin = -(footer.getMeasuredHeight());
        footer.setVisibility(View.GONE);
    }

    private void setListView() {
        // Rows reuse an IndexEventCellHolder kept in the view tag; a recycled view without a tag
        // gets a new holder.
        adapter = new FxlBaseAdapter() {

            @Override
            public int getCount() {
                return events.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final EventDTO eventTmp = events.get(position);
                IndexEventCellHolder holder;
                if (convertView == null || convertView.getTag() == null) {
                    holder = new IndexEventCellHolder();
                    convertView = holder.load(getActivity());
                    convertView.setTag(holder);
                } else {
                    holder = (IndexEventCellHolder) convertView.getTag();
                }
                // The location is read from the application on every bind rather than from
                // mlocation, so any redraw shows distances from the latest fix.
                holder.setData(eventTmp, MyApplication.app(getActivity()).getLoc());
                // The channel style hides the like count and icon, but ll_zan still receives
                // clicks.
                holder.setIsChannel();
                // A new listener is attached on each bind so that it captures the event this
                // recycled row now shows.
                holder.ll_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An event already liked only shows a toast and sends no request.
                        if (eventTmp.haveRecommend) {
                            ToastUtil.show(getActivity(), "你已经赞过了");
                        } else {
                            // On a successful reply, setNum writes the returned count and sets
                            // haveRecommend on the DTO, so later binds keep the liked state.
                            MyProtocol.startClickRecommend(rpc, eventTmp.getEventId(), null, new MyProtocol.RecommendListener() {
                                @Override
                                public void onRecommend(Rpc.RpcResult rr, int num, String totalInfo) {
                                    if (rr.isSucceed()) {
                                        holder.setNum(eventTmp, num);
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
                // Positions include header views, so the header count is subtracted to index into
                // events. For example, with one header, position 3 opens events.get(2).
                EventDetailActivity.start(getActivity(), events.get(position - listView.getHeaderViewsCount()).getEventId());
            }
        });
    }

    /**
     * Builds one request from the current filter state. Each selected FilterInfo contributes its
     * id, and an unset filter sends null. The offset comes from prepareOffset with the current
     * pager and mode. A successful response goes to onGetList, and a successful Refresh is also
     * cached as raw JSON under getEventNearByList.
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
        MyProtocol.startGetEventList(rpc, channelId, categoryId, age, siteType, duration, orderBy, 0, off, null, new MyProtocol.GetEventListChannelListener() {
            @Override
            public void onGetEventList(Rpc.RpcResult rr, ArrayList<EventDTO> eventList, PageDTO apager) {
                // The refresh or load indicator is stopped first, whatever the outcome.
                swipe_container.stopRefreshingLoading();
                if (rr.isSucceed()) {
                    onGetList(eventList, apager, mode);
                    if (mode == Rpc.RequestMode.Refresh) {
                        ResultHolder.holdResult("getEventNearByList", rr.responseJo.toString());

                    }
                } else {
                    showError(rr);
                    // Only a Refresh whose httperrcode is -1 tries the cache; a failed LoadMore
                    // just shows the error and keeps the current rows.
                    if (rr.httperrcode == -1 && mode == Rpc.RequestMode.Refresh) {
                        // fall back to the cached result of the last successful refresh
                        ResultHolder.getHoldedResult(rr, "getEventNearByList");
                        if (rr.isSucceed()) {
                            JsonMapper mapper = new JsonMapper();
                            // The cached JSON is parsed like a live reply: the eventList array
                            // becomes EventDTOs, and the pager comes from the restored result.
                            ArrayList<EventDTO> array = mapper.getArray(rr.data.optJSONArray("eventList"), EventDTO.class);

                            PageDTO pager = rr.pager;
                            onGetList(array, pager, mode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Refresh replaces the rows and LoadMore appends to them. A null list adds nothing but still
     * updates the pager and redraws. When the pager is null or on its last page, the refresh
     * layout is told that all items are loaded.
     */
    private void onGetList(ArrayList<EventDTO> eventList, PageDTO apager, Rpc.RequestMode mode) {
        if (Rpc.RequestMode.Refresh == mode) {
            events.clear();
        }
        if (eventList != null) {
            events.addAll(eventList);
        }
        mpager = apager;
        adapter.notifyDataSetChanged();
        if (mpager == null || mpager.isLastPage()) {
            swipe_container.completeLoadAll();
        }
    }

    /**
     * On success, each filter list is cleared and refilled, so repeated calls never duplicate
     * entries, and a null list leaves its list empty. The site list gets a leading default entry
     * with an empty id, but only when sites is non-null: three sites give four entries, and a null
     * list gives none.
     */
    public void startGetFilters() {
        MyProtocol.startGetFilters(rpc, channelId, null, new MyProtocol.getFiltersListener() {
            @Override
            public void onGetFilters(Rpc.RpcResult rr, ArrayList<FilterInfo> filters, ArrayList<FilterInfo> ages, ArrayList<FilterInfo> times, ArrayList<FilterInfo> sites) {
                if (rr.isSucceed()) {
                    mers.clear();
                    if (filters != null) {
                        mers.addAll(filters);
                    }
                    ageFilters.clear();
                    if (ages != null) {
                        ageFilters.addAll(ages);
                    }

                    timeFilters.clear();
                    if (times != null) {
                        timeFilters.addAll(times);
                    }
                    addrFilters.clear();
                    if (sites != null) {
                        addrFilters.add(new FilterInfo("默认排序", ""));
                        addrFilters.addAll(sites);
                    }
                } else {
                    showError(rr);
                }
            }
        });

    }

    public ArrayList<FilterInfo> ageFilters = new ArrayList<>();
    public ArrayList<FilterInfo> timeFilters = new ArrayList<>();
    public ArrayList<FilterInfo> addrFilters = new ArrayList<>();
    public ArrayList<FilterInfo> mers = new ArrayList<>();
    /**
     * Fixed ordering choices whose ids have the same form as orderFilterString.id, which startGet
     * sends as orderBy.
     */
    public static ArrayList<FilterInfo> orderFilters = new ArrayList<FilterInfo>() {
        {
            add(new FilterInfo("距离排序", "1"));
            add(new FilterInfo("评级优先", "2"));
        }
    };

    /**
     * Toggle for the age tab. Clicking the tab that is already selected only clears it; any other
     * click rebuilds ll_filter with a list of ageFilters. Choosing a row marks it, runs the panel
     * animation, applies the age filter (which refreshes the events), clears the tab selection and
     * writes the chosen name into tv_filt.
     */
    @OnClick(R.id.tv_filt)
    public void onFiltClicked(View v) {
        UMAnaUtil.onEvent(getActivity(), "L2_H_I_Filter");
        // flag records a repeat click on the open tab and is reset as soon as it is used.
        if (v == selectedFilter_old)
            flag = true;

        // If the panel is showing, the animation runs on it before either branch below.
        if (ll_filter.getVisibility() == View.VISIBLE) {
            ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
        }
        if (flag) {
            clearSelectedFilter(v);
            flag = false;
        } else {
            setSelectedFilter_old(v);
            ll_filter.removeAllViews();
            ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
            // Returning true for ACTION_MOVE consumes drags, so the list's own touch handling
            // never sees them, while taps still reach the rows.
            list.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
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
                    View vf = convertView;
                    ((TextView) convertView.findViewById(R.id.tv_text)).setText(info.name);
                    View iv = vf.findViewById(R.id.iv);
                    // The match is by object identity, so a row is highlighted only while
                    // ageFilterString is the same instance; after startGetFilters refills
                    // ageFilters, no row matches.
                    if (ageFilterString == info) {
                        convertView.findViewById(R.id.tv_text).setSelected(true);
                        iv.setSelected(true);
                    } else {
                        convertView.findViewById(R.id.tv_text).setSelected(false);
                        iv.setSelected(false);
                    }

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vv) {
                            vf.findViewById(R.id.tv_text).setSelected(true);
                            vf.findViewById(R.id.iv).setSelected(true);

                            ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
                            setAgeFilter(info, v);
                            clearSelectedFilter(selectedFilter_old);
                            tv_filt.setText(info.name);
                        }
                    });
                    return convertView;
                }
            });
            ll_filter.addView(list);
            // The panel is measured after the new list is added, so its height includes the rows,
            // and only then does the animation run.
            setMargin(ll_filter);
            ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
        }

    }

    /**
     * Storing the filter and fetching with Refresh replaces the shown rows with results for the
     * new age.
     */
    private void setAgeFilter(FilterInfo info, View v) {
        ageFilterString = info;
        startGet(Rpc.RequestMode.Refresh);
    }


    boolean flag = false;


    /**
     * Passing null only resets the tracker. Once selectedFilter_old is null, the next click on
     * either tab opens a new list instead of closing.
     */
    private void clearSelectedFilter(View v) {
        if (v != null) {
            v.setSelected(false);
        }

        selectedFilter_old = null;
    }

    /**
     * Copies each pending Tmp view and FilterInfo into the active fields, records the confirm
     * event, then refreshes with the new age, site and time filters.
     */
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

    /**
     * Deselects each pending view and the active view it falls back to. It then clears the pending
     * and active age, site and time filters and refreshes; the category and order filters stay
     * unchanged.
     */
    private void setTempNull() {

        if (ageFilterTmp != null) {
            ageFilterTmp.setSelected(false);
            ageFilterTmp = ageFilter;
            if (ageFilter != null)
                ageFilter.setSelected(false);
        }
        if (addrFilterTmp != null) {
            addrFilterTmp.setSelected(false);
            addrFilterTmp = addrFilter;
            if (addrFilter != null)
                addrFilter.setSelected(false);
        }
        if (timeFilterTmp != null) {
            timeFilterTmp.setSelected(false);
            timeFilterTmp = timeFilter;
            if (timeFilter != null)
                timeFilter.setSelected(false);
        }

        ageFilterStringTmp = null;
        addrFilterStringTmp = null;
        timeFilterStringTmp = null;
        ageFilterString = null;
        addrFilterString = null;
        timeFilterString = null;
        startGet(Rpc.RequestMode.Refresh);
    }

    @OnClick(R.id.tv_mer)
    public void onMerClicked(View v) {
        onMerSuccess(v);
    }

    /**
     * Same toggle as onFiltClicked, but for categories: rows come from mers, the choice goes to
     * merFilterString through setMerFilter, and its name is written into tv_mer.
     */
    public void onMerSuccess(View v) {
        UMAnaUtil.onEvent(getActivity(), "L2_H_I_Category");
        if (v == selectedFilter_old)
            flag = true;

        if (ll_filter.getVisibility() == View.VISIBLE) {
            ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
        }
        if (flag) {
            clearSelectedFilter(v);
            flag = false;
        } else {
            setSelectedFilter_old(v);
            ll_filter.removeAllViews();
            ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
            list.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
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
                    View vf = convertView;
                    ((TextView) convertView.findViewById(R.id.tv_text)).setText(info.name);
                    View iv = vf.findViewById(R.id.iv);
                    if (merFilterString == info) {
                        convertView.findViewById(R.id.tv_text).setSelected(true);
                        iv.setSelected(true);
                    } else {
                        convertView.findViewById(R.id.tv_text).setSelected(false);
                        iv.setSelected(false);
                    }

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vf.findViewById(R.id.tv_text).setSelected(true);
                            vf.findViewById(R.id.iv).setSelected(true);
                            ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
                            setMerFilter(info);
                            clearSelectedFilter(selectedFilter_old);
                            tv_mer.setText(info.name);
                        }
                    });
                    return convertView;
                }
            });
            ll_filter.addView(list);
            setMargin(ll_filter);
            ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
        }
    }

    /**
     * The tab view whose list is in ll_filter, or null when none is open; both tabs and the blank
     * area share it.
     */
    View selectedFilter_old = null;

    /**
     * v must be non-null. The previous tab is deselected first so that only one tab shows as
     * selected.
     */
    private void setSelectedFilter_old(View v) {
        if (selectedFilter_old != null)
            selectedFilter_old.setSelected(false);
        selectedFilter_old = v;
        selectedFilter_old.setSelected(true);
    }

    View ageFilter;
    View addrFilter;
    View timeFilter;
    View timeFilterTmp;
    View ageFilterTmp;
    View addrFilterTmp;
    /**
     * Active filters read by startGet; the Tmp fields hold pending choices that setFilterOk copies
     * over.
     */
    FilterInfo merFilterString = null;
    FilterInfo orderFilterString = null;
    FilterInfo ageFilterString = null;
    FilterInfo timeFilterString = null;
    FilterInfo addrFilterString = null;
    FilterInfo ageFilterStringTmp = null;
    FilterInfo timeFilterStringTmp = null;
    FilterInfo addrFilterStringTmp = null;

    private void setMerFilter(FilterInfo filterInfo) {
        merFilterString = filterInfo;
        startGet(Rpc.RequestMode.Refresh);
    }

    /**
     * Replaces the ordering sent as orderBy and reloads with Refresh.
     */
    private void setOrderFilter(FilterInfo filterInfo) {
        orderFilterString = filterInfo;
        startGet(Rpc.RequestMode.Refresh);
    }


    @ViewInject(R.id.ll_filter)
    LinearLayout ll_filter;

    /**
     * Tapping outside the list resets the tab selection and runs the panel animation, leaving all
     * filters unchanged.
     */
    @OnClick(R.id.view_filter)
    public void onBlankClicked(View v) {
        if (selectedFilter_old != null) {
            clearSelectedFilter(selectedFilter_old);
        }
        ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
    }

    @ViewInject(R.id.tv_mer)
    TextView tv_mer;
    @ViewInject(R.id.tv_filt)
    TextView tv_filt;

    /**
     * Pull-down reloads from the start with Refresh, while reaching the footer calls onLoad, which
     * appends with LoadMore.
     */
    @Override
    public void onRefresh() {
        startGet(Rpc.RequestMode.Refresh);
    }

    @Override
    public void onLoad() {
        startGet(Rpc.RequestMode.LoadMore);
    }

    /**
     * Rows read the location at bind time, so a redraw is enough to update their distances; the
     * null check covers an event that arrives before setListView has run.
     */
    public void onEventMainThread(Event.LocationChangedEvent event) {
        mlocation = app().getLoc();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @OnClick(R.id.ll_title_back)
    public void onBackClicked(View sender) {
        super.onBackClicked(sender);
    }

}
