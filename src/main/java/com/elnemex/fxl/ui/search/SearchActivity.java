/*
 * Drives a search screen. It shows search history and hot words while the user types, then shows
 * paged event results that four pickers can narrow or sort. A search with a term (typed, or picked
 * from history or a tag) is saved to history, swaps the history panel for the result list, and
 * starts two requests: one for results and one for the filter options that fit the term. Picked
 * filters live in fields that startGet reads on every request. oldKey tracks the last term whose
 * results arrived, so filters are dropped when the term changes. Pull-to-refresh, load-more and
 * location updates reuse the same request and adapter paths.
 */
package com.elnemex.fxl.ui.search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.base.SearchHistory;
import com.elnemex.fxl.commen.LinerViewExpandAnimation;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.model.FilterInfo;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.protocol.MyProtocol.GetEventListChannelListener;
import com.elnemex.fxl.protocol.MyProtocol.GetTagListListener;
import com.elnemex.fxl.protocol.MyProtocol.RecommendListener;
import com.elnemex.fxl.protocol.MyProtocol.getFiltersListener;
import com.elnemex.fxl.ui.event.EventChannelListActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.event.IndexEventCellHolder;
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

import renneren.com.o2o.base.Rpc.RequestMode;
import renneren.com.o2o.base.Rpc.RpcResult;
import renneren.com.o2o.util.StringUtil;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Hosts one search fragment. The two start helpers differ only in whether a "key" extra is set;
 * the fragment reads that extra and, when it is present, runs a search right away.
 */
public class SearchActivity extends ActivityBase {
	public static void start(Context context) {
		Intent starter = new Intent(context, SearchActivity.class);
		context.startActivity(starter);
	}
	public static void start(Context context,String key) {
		Intent starter = new Intent(context, SearchActivity.class);
		starter.putExtra("key", key);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewDefault();

		// Only a fresh start builds the fragment, so recreating the activity with saved state does
		// not create a second one.
		if (savedInstanceState == null) {
			FoundSearchFragment fragment = new FoundSearchFragment();
			setSingleFragment(fragment);
		}
	}

	//搜索页面的fragment
	public static class FoundSearchFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

		/**
		 * Adapter over events for the result list. It is built in setListView and notified after
		 * each page of results or location change.
		 */
		BaseAdapter adapter;
		ArrayList<EventDTO> events = new ArrayList<>();
		ArrayList<String> mTags = new ArrayList<>();
		/**
		 * The term sent with result and filter requests. It is replaced by the intent extra in
		 * onCreateView and by every search call.
		 */
		String key = "";
		/**
		 * The last term whose results arrived successfully. It is compared with key to decide when
		 * picked filters must be cleared, and the back button uses it to restore the previous
		 * search.
		 */
		String oldKey = "";

		@ViewInject(R.id.lv_search)
        ListView lv_search;
		/**
		 * These three views come from the header and footer inflated in setHistory, not from
		 * injection, so they stay null until setHistory runs.
		 */
		View tv_his_header;
		View v_line;
		TextView tv_clear;

		@ViewInject(R.id.listView)
		ListView listView;

		@ViewInject(R.id.tv_right)
		View tv_right;
		@ViewInject(R.id.et_title)
		EditText et_title;
		@ViewInject(R.id.iv_clear)
		View iv_clear;

		@ViewInject(R.id.ll_search)
		View ll_search;
		@ViewInject(R.id.ll_filter)
		LinearLayout ll_filter;
		View filter;
		SearchHistory history;

		FlowLayout fl;

		/**
		 * Holds the same list object as the channel fragment's static field, so both screens share
		 * one set of sort options.
		 */
		public static ArrayList<FilterInfo> orderFilters = EventChannelListActivity.EventChannelListFragment.orderFilters;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

            setRootView(R.layout.fragment_search);
			// Fills every @ViewInject field from rootView, so it must follow setRootView and come
			// before any use of those views below.
			ViewUtils.inject(this, rootView);
			key = getActivity().getIntent().getStringExtra("key");
			// The refresh layout calls onRefresh and onLoad back here. It is given the result list
			// and a footer for its load-more state.
			swipe_container.setOnLoadListener(this);
			swipe_container.setOnRefreshListener(this);
			swipe_container.setListView(listView);
			swipe_container.addFooter();

			// Created before setHistory and any search, because both read and write the
			// "search_history" list through it.
			history = new SearchHistory(getActivity());
			setListView();

			// When checkPermision is true, the location is fetched only after the user grants the
			// request. Otherwise it is fetched at once and kept in mlocation.
			if (checkPermision(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				requestPermissionListener = new RequestPermissionListener() {

					@Override
					public void onRequestPermissionSuccess() {
						// 用户授权后获取定位
						app().getLoc();
					}

					@Override
					public void onRequestPermissionFailed() {
					}
				};
				requestPermission("\u653e\u5b66\u541b\u9700\u8981\u83b7\u53d6\u5b9a\u4f4d\u4fe1\u606f\u4ee5\u63d0\u4f9b\u66f4\u597d\u7684\u670d\u52a1", Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION);
			} else {
				// 无需申请权限时直接获取定位
				mlocation = app().getLoc();
			}

			// The order matters. init shows the history panel, setHistory builds the history list
			// that search updates, getSystemInfo must run before any filter panel calls setMargin,
			// and the search from the intent extra runs last, when all adapters exist.
			init();
			setHistory();
			startGetTag();

			getSystemInfo();
			if (StringUtil.isNotEmpty(key)) {
				search(key);
			}
			return rootView;
		}

		/**
		 * Category options for the tv_mer picker, refilled by each startGetFilters response.
		 */
		public ArrayList<FilterInfo> mers = new ArrayList<>();
		private void startGetFilters() {
			//获取搜索结果的筛选分类
			MyProtocol.startGetCategoryListBySearch(rpc, key, 1, null, new getFiltersListener() {

				@Override
				public void onGetFilters(RpcResult rr, ArrayList<FilterInfo> filters, ArrayList<FilterInfo> ages,
										 ArrayList<FilterInfo> times, ArrayList<FilterInfo> sites) {
					// On success, each of the four groups is cleared and refilled, and a null
					// group from the server leaves that list empty. On failure, the lists from the
					// previous term stay in place.
					if (rr.isSucceed()) {

						mers.clear();
						if(filters !=null){
							mers.addAll(filters);//分类筛选组
						}

						ageFilters.clear();
						if(ages !=null){
							ageFilters.addAll(ages);//年龄筛选组
						}
						timeFilters.clear();
						if(times !=null){
							timeFilters.addAll(times);//时间筛选组
						}
						addrFilters.clear();
						if(sites !=null){
							addrFilters.addAll(sites);//地点筛选组
						}
					} else {
						showError(rr);
					}
				}
			});
		}

		/**
		 * Screen width in pixels and density, cached once by getSystemInfo for setMargin.
		 */
		private int mLcdWidth = 0;
		private float mDensity = 0;
		private void getSystemInfo() {
		    DisplayMetrics dm = getResources().getDisplayMetrics();
		    mLcdWidth = dm.widthPixels;
		    mDensity = dm.density;
		}
		public void setMargin(View footer){
			// Measures the panel at the screen width less 10 dp, for example 1080 − 10 × 3.0 =
			// 1050 px. The height spec of 0 leaves the height unconstrained, so the measured
			// height is the full content height.
			int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (mLcdWidth - 10 * mDensity), View.MeasureSpec.EXACTLY);
			footer.measure(widthSpec, 0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)footer.getLayoutParams();
			// Pulls the panel up by its own full height, then hides it. Callers start the expand
			// animation right after this. The cast needs the panel's parent to give it
			// LinearLayout params.
			lp.bottomMargin = -footer.getMeasuredHeight();
			footer.setVisibility(View.GONE);
		}
		/**
		 * Time of the last editor action that was handled, used to debounce the search key.
		 */
		long t = 0;
		private void init() {
			setHisVis();
			et_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					// Actions less than 2000 ms after the last handled one fall through and return
					// false. With t = 0, the first press always passes.
					if (System.currentTimeMillis() - t > 2000) {
						if ((actionId == EditorInfo.IME_ACTION_SEARCH) //搜索键
								|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
						//两次触发间隔需大于2000ms
						{
							CharSequence s = v.getText();

							// An empty box shows a toast. Text of 1–20 characters runs the search
							// and hides the keyboard. Text of 21 or more characters does nothing,
							// but still resets the timer.
							if (StringUtil.isEmpty(s)) {
								showToast("\u8bf7\u586b\u5199\u641c\u7d22\u5185\u5bb9");
							}

							//设置搜索框字数限制
							else if(s.length() <= 20){
								UMAnaUtil.onEvent(getActivity(), "L2_S_Search");
								search(s.toString());
								hideInput(et_title);
							}

							// Every qualifying action is consumed and starts a new 2000 ms window,
							// whatever the text held.
							if (true) {
								t = System.currentTimeMillis();
								return true;
							}

						}
					}
					return false;
				}
			});
		}

		private void setHistory() {
			iv_clear.setVisibility(View.GONE);
			// Reads the stored history on each getCount and getView, so notifyDataSetChanged alone
			// is enough to show additions or a cleared list.
			searchAdapter = new FxlBaseAdapter() {

				@Override
				public int getCount() {
					return history.getHistory("search_history").size();
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = View.inflate(getActivity(), R.layout.search_cell, null);
					}
					TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
					tv.setText(history.getHistory("search_history").get(position));
					return convertView;
				}
			};
			// The header holds the hot-word flow layout and the history title and divider. It
			// takes list position 0, which the item click handler skips.
			View searchHeader = View.inflate(getActivity(), R.layout.search_header, null);
            fl = (FlowLayout) searchHeader.findViewById(R.id.fl);
            tv_his_header = searchHeader.findViewById(R.id.tv_his_header);
            v_line = searchHeader.findViewById(R.id.v_line);
            lv_search.addHeaderView(searchHeader);
			lv_search.setAdapter(searchAdapter);
			View searchFooter = View.inflate(getActivity(), R.layout.search_footer, null);

			//搜索字数限制监听
			et_title.addTextChangedListener(new TextWatcher() {

				private CharSequence temp;// 监听前的文本
				//定义光标位置
				private int editStart;
				private int editEnd;
				// Upper bound on the search length, the same 20 that the editor action handler
				// checks.
				private final int charMaxNum = 20;

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
					temp = s;
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					//如果不为空则启动清除按钮
					if (StringUtil.isEmpty(s)) {
						iv_clear.setVisibility(View.GONE);
					}else {
						iv_clear.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 获取光标位置
					editStart = et_title.getSelectionStart();
					editEnd = et_title.getSelectionEnd();
					// When the text captured in beforeTextChanged is over the limit, a toast is
					// shown. The span from one character before the selection start to the
					// selection end is deleted, then the text and cursor are written back.
					if (temp.length() > charMaxNum) {
						Toast.makeText(getApplicationContext(),
								"\u641c\u7d22\u5185\u5bb9\u4e0d\u591a\u4e8e20\u4e2a\u5b57\u7b26\uff01",
								Toast.LENGTH_LONG).show();
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						et_title.setText(s);
						et_title.setSelection(tempSelection);
					}
				}
			});

			tv_clear = (TextView) searchFooter.findViewById(R.id.tv_clear);
			// Wipes the stored history, then refreshes the list and hides the history title,
			// divider and this button.
			tv_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					history.clearHistory();
					searchAdapter.notifyDataSetChanged();
					setSearchVisibly();
				}
			});
			lv_search.addFooterView(searchFooter);
			lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only history rows react. With one header and three entries, positions 1–3
                    // map to entries 0–2, while position 0 (the header) and position 4 (the
                    // footer) are ignored.
                    if(position >= lv_search.getHeaderViewsCount() && position < lv_search.getHeaderViewsCount() + history.getHistory("search_history").size()) {
                        String s = history.getHistory("search_history").get(position - lv_search.getHeaderViewsCount());
						search(s);
                    }
			    }
			});
			setSearchVisibly();
		}

		/**
		 * Shows the history title, divider and clear button only while at least one entry is
		 * stored.
		 */
		private void setSearchVisibly(){
            if(ArrayUtil.sizeOf(history.getHistory("search_history")) <= 0){
                tv_his_header.setVisibility(View.GONE);
                v_line.setVisibility(View.GONE);
                tv_clear.setVisibility(View.GONE);
            }else {
                tv_his_header.setVisibility(View.VISIBLE);
                v_line.setVisibility(View.VISIBLE);
                tv_clear.setVisibility(View.VISIBLE);
            }
        }

		BaseAdapter searchAdapter;

		/**
		 * Saves the term first so it appears in history, puts it in the box, and swaps the history
		 * panel for results. It then clears filters if the term differs from oldKey, closes an
		 * open filter panel, and reloads page one with the new filter options.
		 */
		private void search(String s) {
			history.addHistory(s, "search_history");
			searchAdapter.notifyDataSetChanged();
			setSearchVisibly();
			et_title.setText(s);
            ll_search.setVisibility(View.GONE);
			// A different key starts without the filters picked for the last one.
			if (oldKey == null || !oldKey.equals(s)) clearAllTemp();
			// Set after the oldKey check and before both requests, which read key.
			key = s;
            if(ll_filter.getVisibility() == View.VISIBLE){
                // 如果筛选列表处于显示状态则收起筛选列表
                ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
                ll_filter.setVisibility(View.GONE);
            }
			hideInput(et_title);
			startGet(RequestMode.Refresh);
			startGetFilters();
		}

		/**
		 * Loads hot words into mTags. On success the tag views are rebuilt; on failure the
		 * previous tags are kept.
		 */
		private void startGetTag() {
			//获取热门搜索词
			MyProtocol.startGetHotWordList(rpc, -1, null, new GetTagListListener() {

				@Override
				public void onGetTagList(RpcResult rr, ArrayList<String> tagList, String defaultKey) {
					if (rr.isSucceed()) {
						mTags.clear();
						if (tagList != null) {
							mTags.addAll(tagList);
						}
						setFlow();
					} else {
						showError(rr);
					}
				}
			});
		}

		/**
		 * Recreates one tag view per word, so repeated responses don't stack duplicates. Tapping a
		 * tag searches for that word.
		 */
		private void setFlow() {
			fl.removeAllViews();
			for (final String tag:mTags){
				View v = View.inflate(getActivity(), R.layout.search_tag, null);
				TextView tv = (TextView)v.findViewById(R.id.tv_tag);
				tv.setText(tag);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search(tag);
					}
				});
				fl.addView(v);
			}
		}

		private void setListView() {
			adapter = new FxlBaseAdapter() {
				@Override
				public int getCount() {
					return events.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					final EventDTO eventTmp = events.get(position);
					IndexEventCellHolder holder;
					// Rows are reused only when they carry a holder tag; otherwise a new holder
					// and view are made.
					if (convertView == null || convertView.getTag() == null) {
						holder = new IndexEventCellHolder();
						convertView = holder.load(getActivity());
						convertView.setTag(holder);
					} else {
						holder = (IndexEventCellHolder) convertView.getTag();
					}
					// Each bind passes the app's current location, so the notify after a location
					// change updates the distances shown.
					holder.setData(eventTmp,MyApplication.app(getActivity()).getLoc());
					holder.setIsChannel();

					final IndexEventCellHolder holderForClick = holder;
					//点赞
					holder.ll_zan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点赞点击事件
							if (eventTmp.haveRecommend) {
								ToastUtil.show(getActivity(),"\u4f60\u5df2\u7ecf\u8d5e\u8fc7\u4e86");
								return;
							} else {
								MyProtocol.startClickRecommend(rpc, eventTmp.getEventId(), null, new RecommendListener() {
									@Override
									public void onRecommend(RpcResult rr, int num, String totalInfo) {
										if (rr.isSucceed()) {
											holderForClick.setNum(eventTmp, num);//显示点赞数变化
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
					// Shifts the position by the list's header count before indexing events.
					EventDetailActivity.start(getActivity(), events.get(position-listView.getHeaderViewsCount()).getEventId());
				}
			});
		}

		PageDTO mpager;

		/**
		 * Loads one page of results for key with every picked filter and sort. Refresh switches to
		 * the result panel and replaces events, while LoadMore appends.
		 */
		private void startGet(final RequestMode mode) {
			//发送搜索请求

			if (mode == RequestMode.Refresh) {
				setHisGone();
			}
			// The offset comes from the last pager and the mode. Refresh is expected to start
			// again from the first page.
			int off = prepareOffset(mpager, mode);
			listView.setVisibility(View.VISIBLE);

			// Each picker contributes the id of its chosen FilterInfo, and pickers with nothing
			// chosen send null.
			String categoryId = null;
			if (merFilterString != null) {
				categoryId = merFilterString.id;
			};//主分类id

			String age = null;
			if (ageFilterString != null) {
				age = ageFilterString.id;
			};//年龄筛选

			String siteType = null;
			if (addrFilterString != null) {
				siteType = addrFilterString.id;
			};//地点筛选

			String duration = null;
			if (timeFilterString != null) {
				duration = timeFilterString.id;
			};//时间筛选

			String orderBy = null;
			if (orderFilterString != null) {
				orderBy = orderFilterString.id;
			};//排序

			MyProtocol.startSearchEventList(rpc, cityId, key, categoryId, age, siteType, duration, orderBy, 0, off, null, new GetEventListChannelListener() {
				@Override
				public void onGetEventList(RpcResult rr, ArrayList<EventDTO> aevents, PageDTO apager) {
					// Stops the spinner before checking the result, so a failed request does not
					// leave it running.
					swipe_container.stopRefreshingLoading();
					if (rr.isSucceed()) {
						if (RequestMode.Refresh == mode) {
							events.clear();
						}
						if (aevents != null) {
							events.addAll(aevents);
						}
						mpager = apager;
						adapter.notifyDataSetChanged();
						updateNoContent(events);

						// A missing pager is treated as the last page, so load-more is switched
						// off.
						if (mpager == null || mpager.isLastPage()) {
							swipe_container.completeLoadAll();
						}
						// oldKey changes only after a successful reply. The picks are cleared
						// again at that point, so filters from the previous term cannot carry over
						// to the new one.
						if (oldKey == null || !oldKey.equals(key)) {
							clearAllTemp();
							oldKey = key;
						}
					} else {
						showError(rr);
					}
				}
			});
		}

		/**
		 * Shows the empty placeholder when the list has no items.
		 */
		private void updateNoContent(ArrayList arr) {
			if (ArrayUtil.sizeOf(arr) > 0) {
				ll_none_data.setVisibility(View.GONE);
			} else {
				ll_none_data.setVisibility(View.VISIBLE);
			}
		}

        @ViewInject(R.id.tv_filt)
        TextView tv_filt;
        /**
         * Set when the tab clicked is the one whose panel is already open, so that click closes
         * the panel instead of rebuilding it.
         */
        boolean flag = false;
        @OnClick(R.id.tv_filt)
        public void onFiltClicked(View v) {
            if (v == selectedFilter_old) flag = true;
            // The open panel is animated away before it is either closed or rebuilt with another
            // list.
            if (ll_filter.getVisibility() == View.VISIBLE)
                ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
            if (flag) {
                clearSelectedFilter(v);
                flag = false;
            }else {
                setSelectedFilter_old(v);
                ll_filter.removeAllViews();
                ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
                // Consumes move events, so drags do not scroll the option list inside the panel.
                list.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                list.setAdapter(new FxlBaseAdapter() {
                    @Override
                    public int getCount() {
                        // This tab's panel lists ageFilters. A choice is stored in
                        // ageFilterString, which startGet sends as the age id.
                        return ArrayUtil.sizeOf(ageFilters);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = View.inflate(getActivity(), R.layout.search_filter_cell, null);
                        }
                        final FilterInfo info = ageFilters.get(position);
                        final View cellView = convertView;
                        TextView tv = (TextView)convertView.findViewById(R.id.tv_text);
                        String name = info.name;
						tv.setText(name);
                        View iv = convertView.findViewById(R.id.iv);
						// Checks by identity, so after a new filter response the old choice is no
						// longer marked as selected.
						if (ageFilterString == info) {
							tv.setSelected(true);
							iv.setSelected(true);
						}else {
							tv.setSelected(false);
							iv.setSelected(false);
						}

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                cellView.findViewById(R.id.tv_text).setSelected(true);
                                cellView.findViewById(R.id.iv).setSelected(true);
                                ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
                                // Sets the age filter and refreshes from the first page; two
                                // specific option names are swapped for shorter labels before
                                // being shown on tv_filt.
                                setAgeFilter(info,v);
                                clearSelectedFilter(selectedFilter_old);
								String name = info.name;
								if (name != null) {
									if (name.equals("\u4ef7\u683c\u6700\u9ad8")) {
										name = "\u4ef7\u683c\u2193";
									}else if (name.equals("\u4ef7\u683c\u6700\u4f4e")) {
										name = "\u4ef7\u683c\u2191";
									}
								}
								tv_filt.setText(name);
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

        @ViewInject(R.id.tv_order)
		TextView tv_order;
        /**
         * Stores the pick and reloads from the first page, so the results always match the filters
         * shown.
         */
        private void setAgeFilter(FilterInfo info,View v) {
            ageFilterString = info;
            startGet(RequestMode.Refresh);
        }

        /**
         * Deselects the tab and forgets it, so the next click on any tab opens a panel.
         */
        private void clearSelectedFilter(View v) {
            v.setSelected(false);
            selectedFilter_old = null;
        }

        /**
         * The tab whose panel is open now. It is null when no panel is open.
         */
        View selectedFilter_old = null;//之前选择过的
        public ArrayList<FilterInfo> ageFilters = new ArrayList<>();
        public ArrayList<FilterInfo> timeFilters = new ArrayList<>();
        public ArrayList<FilterInfo> addrFilters = new ArrayList<>();

        //时间筛选
        View timeFilter;
        View timeFilterTmp;

        //地点筛选
        View addrFilter;
        View addrFilterTmp;

        //年龄筛选
        View ageFilter;
        View ageFilterTmp;

        @ViewInject(R.id.swipe_container)
        RefreshLayout_ListView swipe_container;

        @ViewInject(R.id.ll_none_data)
        View ll_none_data;

        @ViewInject(R.id.rl_list)
        View rl_list;

        BDLocation mlocation;

        //活动筛选
        FilterInfo merFilterString = null;//活动筛选菜单——机构，获得的数据是名称和id，选中后取id，菜单1
        FilterInfo orderFilterString = null;//排序筛选菜单，生成为排序id和名称，带选中状态，菜单2
        FilterInfo ageFilterString = null;//年龄范围菜单，菜单3
        FilterInfo timeFilterString = null;//时间段筛选，菜单4
        FilterInfo addrFilterString = null;//地点筛选，菜单5

        /**
         * Pending age, place and time picks and their cell views. setFilterOk copies them to the
         * live fields, and clearTemp resets them.
         */
        FilterInfo ageFilterStringTmp = null;//年龄范围菜单，菜单3
        FilterInfo timeFilterStringTmp = null;//时间段筛选，菜单4
        FilterInfo addrFilterStringTmp = null;//地点筛选，菜单5

		/*******************************下拉刷新***********************************/
		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads page one with the current key and filters.
			startGet(RequestMode.Refresh);
		}

		/*******************************上拉加载***********************************/
		@Override
		public void onLoad() {
			// Load-more appends the next page, based on the offset kept in mpager.
			startGet(RequestMode.LoadMore);
		}

		/*****************************监听响应*************************************/
		//定位获取成功后刷新界面，以便展示距离
		public void onEventMainThread(Event.LocationChangedEvent event) {
			// Caches the new location and rebinds the visible rows, so their distance labels
			// update.
			mlocation = app().getLoc();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		/*******************************点击事件***********************************/
		@Override
		@OnClick(R.id.iv_back)
		public void onBackClicked(View sender) {
			// While the history panel is showing after an earlier search, back runs that search
			// again instead of leaving the screen.
			if (ll_search.getVisibility() == View.VISIBLE && StringUtil.isNotEmpty(oldKey)) {
				search(oldKey);
			} else {
				super.onBackClicked(sender);
			}

		}

		@OnClick(R.id.tv_right)
		public void onRightClicked(View v) {
			// Clearing the box fires the text watcher, which hides iv_clear.
			if (!StringUtil.isEmpty(et_title.getText())) {
				et_title.setText("");
			}
		}

		@OnClick(R.id.et_title)
		public void onEtClicked(View v) {
            // Tapping the box closes any open filter panel and brings back the history panel.
            onBlankClicked(v);
			setHisVis();
		}

		/**
		 * Shows the history and hot-word panel and hides results; setHisGone does the reverse.
		 */
		private void setHisVis() {
			rl_list.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
            ll_search.setVisibility(View.VISIBLE);
		}
		private void setHisGone() {
			rl_list.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.GONE);
		}

		@ViewInject(R.id.tv_mer)
        TextView tv_mer;
		@OnClick(R.id.tv_mer)
		public void onMerClicked(View v) {
			onMerSuccess(v);
		}

        /**
         * Works the same way as the age tab, but lists mers. A choice sets merFilterString and
         * writes its name on tv_mer.
         */
        public void onMerSuccess(View v) {

			if (v == selectedFilter_old) flag = true;
			if (ll_filter.getVisibility() == View.VISIBLE)
				ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
			if (flag) {
				clearSelectedFilter(v);
                flag = false;
			}else {
                setSelectedFilter_old(v);
				ll_filter.removeAllViews();
				ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
				list.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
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
						final FilterInfo info = mers.get(position);
						final View cellView = convertView;
						TextView tv = (TextView)convertView.findViewById(R.id.tv_text);
						tv.setText(info.name);
						View iv = convertView.findViewById(R.id.iv);
						if (merFilterString == info) {
							tv.setSelected(true);
							iv.setSelected(true);
						}else {
							tv.setSelected(false);
							iv.setSelected(false);
						}
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cellView.findViewById(R.id.tv_text).setSelected(true);
								cellView.findViewById(R.id.iv).setSelected(true);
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
		 * Works the same way as the other tabs, but lists the shared orderFilters. A choice sets
		 * orderFilterString and writes its name on tv_order.
		 */
		@OnClick(R.id.tv_order)
		public void onOrderClicked(View v) {
            if (v == selectedFilter_old) flag = true;
            if (ll_filter.getVisibility() == View.VISIBLE)
                ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
            if (flag) {
                clearSelectedFilter(v);
                flag = false;
            }else {
                setSelectedFilter_old(v);
                ll_filter.removeAllViews();
                ListView list = (ListView) View.inflate(getActivity(), R.layout.single_listview, null);
                list.setOnTouchListener(new View.OnTouchListener() {
					@Override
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
                        final View cellView = convertView;
                        TextView tv = (TextView)convertView.findViewById(R.id.tv_text);
                        tv.setText(info.name);
                        View iv = convertView.findViewById(R.id.iv);
                        if (orderFilterString == info) {
                            tv.setSelected(true);
                            iv.setSelected(true);
                        }else {
                            tv.setSelected(false);
                            iv.setSelected(false);
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cellView.findViewById(R.id.tv_text).setSelected(true);
                                cellView.findViewById(R.id.iv).setSelected(true);
                                ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
                                setOrderFilter(info);
                                clearSelectedFilter(selectedFilter_old);
                                tv_order.setText(info.name);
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


		private void setOrderFilter(FilterInfo info) {
			orderFilterString = info;
			startGet(RequestMode.Refresh);
		}

		private void setMerFilter(FilterInfo info) {
			merFilterString = info;
			startGet(RequestMode.Refresh);
		}

		/**
		 * Deselects the tab that was open before, so at most one tab looks selected.
		 */
		private void setSelectedFilter_old(View v) {
			if (selectedFilter_old != null) selectedFilter_old.setSelected(false);
			selectedFilter_old = v;
			selectedFilter_old.setSelected(true);
		}

		@OnClick(R.id.rl_bottom)
		public void onBlankClicked(View v) {
			// Tapping outside clears the tab selection and animates the filter panel.
			if (selectedFilter_old != null) clearSelectedFilter(selectedFilter_old);
			ll_filter.startAnimation(new LinerViewExpandAnimation(ll_filter));
		}

		/**
		 * Copies the pending age, place and time picks and views into the live fields, then
		 * reloads page one.
		 */
		private void setFilterOk() {
			ageFilter = ageFilterTmp;
			ageFilterString = ageFilterStringTmp;
			addrFilter = addrFilterTmp;
			addrFilterString = addrFilterStringTmp;
			timeFilter = timeFilterTmp;
			timeFilterString = timeFilterStringTmp;
			startGet(RequestMode.Refresh);
		}

		private void setTempNull() {
			clearTemp();
			startGet(RequestMode.Refresh);
		}

		/**
		 * Clears every pick: clearTemp handles age, place and time, and this method also clears
		 * category and sort.
		 */
		private void clearAllTemp() {
			clearTemp();
            merFilterString = null;
			orderFilterString = null;
		}

		/**
		 * For each picker with a pending cell view, both that view and the committed view lose
		 * their selection, and the pending view is reset to the committed one. All pending and
		 * live picks of the three kinds then become null.
		 */
		private void clearTemp() {
			if (ageFilterTmp != null) {
				ageFilterTmp.setSelected(false);
				ageFilterTmp = ageFilter;
				if (ageFilter != null)ageFilter.setSelected(false);
			}
			if (addrFilterTmp != null) {
				addrFilterTmp.setSelected(false);
				addrFilterTmp = addrFilter;
				if (addrFilter != null)addrFilter.setSelected(false);
			}
			if (timeFilterTmp != null) {
				timeFilterTmp.setSelected(false);
				timeFilterTmp = timeFilter;
				if (timeFilter  != null)timeFilter.setSelected(false);
			}
			ageFilterStringTmp = null;
			addrFilterStringTmp = null;
			timeFilterStringTmp = null;

			ageFilterString = null;
			addrFilterString = null;
			timeFilterString = null;
		}

		public void hideInput(View v) {
			// Clears focus first, so the field no longer holds the cursor once the keyboard is
			// hidden.
			v.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard for the field's window, which stays known after the field clears
			// its own focus.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
		}

	}
}
