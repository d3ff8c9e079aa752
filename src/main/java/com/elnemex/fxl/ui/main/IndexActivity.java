/*
 * Builds the app's home screen: an activity that hosts one fragment showing a banner slider,
 * channel shortcuts, a tab strip and a paged event list with pull-to-refresh and load-more. A
 * refresh first fetches the header data. Its tab list then selects the first tab, which starts the
 * event-list request. When a request fails with httperrcode -1, the last successful response saved
 * in ResultHolder under "indexPageInfo" or "getIndexEventList" is parsed and shown in its place.
 * The fragment fields key, keyIndex and page hold the selected tab and the paging position between
 * requests.
 */
package com.elnemex.fxl.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.model.IndexChannel;
import com.elnemex.fxl.model.IndexSlider;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.protocol.JsonMapper;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.protocol.ResultHolder;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.event.IndexEventCellHolder;
import com.elnemex.fxl.ui.message.MessageListActivity;
import com.elnemex.fxl.ui.search.SearchActivity;
import com.elnemex.fxl.ui.update.UpdateUtil;
import com.elnemex.fxl.ui.view.HorizontalListView;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.ArrayUtil;
import com.elnemex.fxl.util.PixelUtils;
import com.elnemex.fxl.util.SharedPreferencesUtil;
import com.elnemex.fxl.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class IndexActivity extends ActivityBase {

	public static void start(Context context) {
		Intent starter = new Intent(context, IndexActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// The saved state is non-null only when the activity is being re-created, so a new
		// IndexFragment is created only on first launch.
		if (savedInstanceState == null)
			setSingleFragment(new IndexFragment());
	}

	/**
	 * Fragment that owns the header, the tab strip and the event list, and answers pull-to-refresh
	 * and load-more from swipe_container.
	 */
	public static class IndexFragment extends FragmentBase implements
			PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

		/**
		 * Rows for the list adapter; a Refresh replaces its contents and a LoadMore appends to it.
		 */
		ArrayList<EventDTO> mEvents = new ArrayList<EventDTO>();
		ArrayList<IndexChannel> mChannel8s = new ArrayList<IndexChannel>();
		ArrayList<IndexChannel> mChannel3s = new ArrayList<IndexChannel>();
		/**
		 * The header data lists and tags are filled by copying in setHeaders and setTags, so the
		 * adapters keep pointing at the same list objects.
		 */
		ArrayList<IndexSlider> mSliders = new ArrayList<IndexSlider>();
		ArrayList<IndexChannel> tags = new ArrayList<IndexChannel>();
		/**
		 * Paging state of the last list response; null means the next request starts from the
		 * beginning.
		 */
		PageDTO page;
		View header;
		BaseAdapter adapter;
		View header2;
		/**
		 * Created once in initHeader and kept for the fragment's life; header is the view it
		 * inflated.
		 */
		HeaderHolder holder;
		@ViewInject(R.id.listView)
		ListView listV;
		@ViewInject(R.id.hlv)
		HorizontalListView hlv_header;
		@ViewInject(R.id.swipe_container)
		RefreshLayout_ListView swipe_container;
		@ViewInject(R.id.tv_right)
		TextView tv_right;
		@ViewInject(R.id.ll_header)
		View ll_header;// 头部第一间导航条
		@ViewInject(R.id.rl_header)
		View rl_header;// 随着遍历第一个cell而变化的头部导航条

		long t_refresh = 0;// 记录上次刷新的时间
		/**
		 * keyIndex is the selected position in tags and picks the channel id sent in startGetList;
		 * key is that tab's title, used to highlight it.
		 */
		int keyIndex;
		String key;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fragment_index_new);
			ViewUtils.inject(this, rootView);
			swipe_container.setOnLoadListener(this);
			swipe_container.setOnRefreshListener(this);
			swipe_container.setListView(listV);

			// init must run before startGet, because the response callbacks use holder,
			// headerAdapter and adapter, which init creates.
			init();
			startGet(Rpc.RequestMode.Refresh);

			listV.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView absListView, int i) {

				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Position 0 is the banner header, so the pinned ll_header is shown only after
					// that first row has scrolled out of the top slot.
					if (firstVisibleItem != 0) {
						ll_header.setVisibility(View.VISIBLE);
					} else {
						ll_header.setVisibility(View.GONE);
					}
				}
			});

			// The cast needs rl_header's parent to be a LinearLayout. Each SDK branch sets the
			// same 48dp height and 11dp top margin, so every device at API 19 or above gets them,
			// while older ones keep the layout's values.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rl_header.getLayoutParams();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				params.height = PixelUtils.dp2px(48);
				params.topMargin = PixelUtils.dp2px(11);
				rl_header.setLayoutParams(params);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				params.height = PixelUtils.dp2px(48);
				params.topMargin = PixelUtils.dp2px(11);
				rl_header.setLayoutParams(params);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				params.height = PixelUtils.dp2px(48);
				params.topMargin = PixelUtils.dp2px(11);
				rl_header.setLayoutParams(params);
			}

			// On builds whose Build.DISPLAY contains this marker, the top margin set above is
			// overridden to zero and the height stays at 48dp.
			if(Build.DISPLAY.contains("Flyme")){
				params.height = PixelUtils.dp2px(48);
				params.topMargin = 0 ;
				rl_header.setLayoutParams(params);
			}

			// Runs one second later on the thread that created the Handler. The first run after
			// install only stores "1" under "first_install_fxl" and skips the check; each later
			// start calls checkUpdate.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					if (!"1".equals(SharedPreferencesUtil.getString("first_install_fxl"))){
						SharedPreferencesUtil.setString("first_install_fxl","1");
					} else {
						UpdateUtil.checkUpdate(getActivity(), rpc);
					}
				}
			}, 1000);

			// When checkPermision returns true, the device id is initialized only after
			// READ_PHONE_STATE is granted, and a denial leaves it uninitialized; otherwise it is
			// initialized at once.
			if (checkPermision(Manifest.permission.READ_PHONE_STATE)) {
				requestPermissionListener = new FragmentBase.RequestPermissionListener() {
					@Override
					public void onRequestPermissionSuccess() {
						MyApplication.initDeviceId(getActivity());
					}

					@Override
					public void onRequestPermissionFailed() {

					}
				};
				requestPermission("", Manifest.permission.READ_PHONE_STATE);
			} else {
				MyApplication.initDeviceId(getActivity());
			}

			return rootView;
		}

		/**
		 * Builds both header views and the tab adapter first, because the list adapter setup below
		 * adds those headers to listV.
		 */
		private void init() {
			initHeader();
			setHeaderList();
			adapter = new FxlBaseAdapter() {

				@Override
				public int getCount() {
					return mEvents.size();
				}

				@Override
				public View getView(final int position, View view,
									final ViewGroup viewGroup) {
					final EventDTO eventTmp = mEvents.get(position);
					IndexEventCellHolder holder;
					// A view is reused only when it carries an IndexEventCellHolder tag; any other
					// view is replaced by a freshly loaded cell.
					if (view == null || view.getTag() == null) {
						holder = new IndexEventCellHolder();
						view = holder.load(getActivity());
						view.setTag(holder);
					} else {
						holder = (IndexEventCellHolder) view.getTag();
					}
					holder.setData(eventTmp, app().getLoc());
					final IndexEventCellHolder holder1 = holder;

					// The listener is set again on every bind, so a recycled row acts on the event
					// it now shows and not on the event it showed before.
					holder.ll_zan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// An event already marked haveRecommend only shows a toast. Otherwise
							// the like request is sent, and on success the row shows the count
							// returned by the server.
							if (eventTmp.haveRecommend) {
								ToastUtil.show(getActivity(), "你已经赞过了");
							} else {
								MyProtocol.startClickRecommend(rpc, eventTmp.getEventId(), null, new MyProtocol.RecommendListener() {
									@Override
									public void onRecommend(Rpc.RpcResult rr, int num, String doMsg) {
										if (rr.isSucceed()) {
											holder1.setNum(eventTmp, num);
										}
									}
								});
							}

						}
					});

					return view;
				}

			};
			// Both headers are added before setAdapter. Older Android versions reject
			// addHeaderView once an adapter is set.
			listV.addHeaderView(header);
			listV.addHeaderView(header2);
			listV.setAdapter(adapter);
			listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l) {
					// This analytics event is logged for every tap, including taps on the header
					// rows.
					UMAnaUtil.onEvent(getActivity(), "L1_H_PD");
					// Positions include the two header views, so the header count is subtracted.
					// For example, position 3 maps to mEvents.get(1). Header and footer taps open nothing.
					if(i >= listV.getHeaderViewsCount() && i - listV.getHeaderViewsCount() < mEvents.size()) {
						EventDetailActivity.start(getActivity(), mEvents.get(i - listV.getHeaderViewsCount()).getEventId());
					}

				}
			});
			// Sets the initial badge from the current MyApplication.push_num.
			if (MyApplication.push_num <= 0) {
				setNoMessage();
			} else {
				setMessageNum();
			}
		}

		private void setNoMessage() {
			tv_right.setVisibility(View.GONE);
		}

		BaseAdapter headerAdapter;

		/**
		 * One headerAdapter feeds both the strip inside header2 and the pinned hlv_header, so one
		 * notifyDataSetChanged updates the highlight in both. A tap on either strip sets key and
		 * keyIndex and reloads the list with ref false, so that response is not cached.
		 */
		private void setHeaderList() {
			HorizontalListView hlv = (HorizontalListView) header2
					.findViewById(R.id.hlv);
			headerAdapter = new FxlBaseAdapter() {

				@Override
				public int getCount() {
					return tags.size();
				}

				@Override
				public View getView(int i, View view, ViewGroup viewGroup) {
					if (view == null) {
						view = View.inflate(getActivity(), R.layout.index_header_cell, null);
					}
					((TextView) view.findViewById(R.id.tv_tag))
							.setText(tags.get(i).title);
					// Selection is set on every bind because a recycled cell still carries the
					// selected state of the tab it showed before.
					if (key != null && key.equals(tags.get(i).title)) {
						view.findViewById(R.id.tv_tag).setSelected(true);
					} else {
						view.findViewById(R.id.tv_tag).setSelected(false);
					}
					return view;
				}

			};
			hlv.setAdapter(headerAdapter);
			hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					key = tags.get(i).title;
					keyIndex = i;
					headerAdapter.notifyDataSetChanged();
					UMAnaUtil.onEvent(getActivity(), "L1_H_Tab", "L1_H_Tab_Value", key);
					startGetList(Rpc.RequestMode.Refresh, false);
				}
			});
			hlv_header.setAdapter(headerAdapter);
			hlv_header
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							key = tags.get(i).title;
							keyIndex = i;
							headerAdapter.notifyDataSetChanged();
							UMAnaUtil.onEvent(getActivity(), "L1_H_Tab", "L1_H_Tab_Value", key);
							startGetList(Rpc.RequestMode.Refresh, false);
						}
					});
		}

		/**
		 * Inflates a new header2 on each call, while the HeaderHolder and its header view are made
		 * only once.
		 */
		private void initHeader() {
			if (holder == null) {
				holder = new HeaderHolder();
				header = holder.load(getActivity());
			}
			header2 = View.inflate(getActivity(), R.layout.fragment_hlv_index,
					null);
		}

		/**
		 * A Refresh goes through the header request, which reloads the list through setTags; a
		 * LoadMore fetches only the next list page.
		 */
		private void startGet(Rpc.RequestMode requestMode) {
			if (requestMode == Rpc.RequestMode.Refresh) {
				startGetHeader();
			} else {
				startGetList(requestMode, false);
			}
		}

		private void startGetHeader() {
			// Allows at most one refresh per second. For example, with a refresh at t=5000 ms, a
			// second one at 5600 ms gives 600 < 1000, so it only stops the spinner. t_refresh is
			// set before the request, so a failed request also starts the one-second window.
			if (System.currentTimeMillis() - t_refresh < 1000) {
				swipe_container.stopRefreshingLoading();
			} else {
				// 最快一秒进行一次刷新
				t_refresh = System.currentTimeMillis();
				MyProtocol.startGetIndexPageInfo(rpc, 1, null,
						new MyProtocol.GetIndexPageInfoListener() {

							// These parameters hide the fragment fields of the same names; the
							// fields change only through setHeaders and setTags.
							@Override
							public void onGetIndexPageInfo(Rpc.RpcResult rr,
													ArrayList<IndexSlider> mSliders,
													ArrayList<IndexChannel> mChannel8s,
													ArrayList<IndexChannel> mChannel3s,
													ArrayList<IndexChannel> tags) {
								swipe_container.stopRefreshingLoading();
								if (rr.isSucceed()) {
									setHeaders(mSliders, mChannel8s, mChannel3s);
									setTags(tags);
									// Saves the raw response so it can be replayed when a later
									// request fails with httperrcode -1.
									ResultHolder.holdResult("indexPageInfo",
											rr.responseJo.toString());
								} else {
									showError(rr);
									if (rr.httperrcode == -1) {
										// Loads the saved response into rr. Only if that succeeds
										// are the four arrays read from rr.data by key and applied
										// as if the request had succeeded.
										ResultHolder.getHoldedResult(rr,
												"indexPageInfo");
										if (rr.isSucceed()) {
											JsonMapper mapper = new JsonMapper();
											ArrayList<IndexSlider> cachedSliders = mapper
													.getArray(rr.data
																	.optJSONArray("indexSliderList"),
															IndexSlider.class);
											ArrayList<IndexChannel> cachedChannel8s = mapper
													.getArray(
															rr.data.optJSONArray("indexChannelActivityList"),
															IndexChannel.class);
											ArrayList<IndexChannel> cachedChannel3s = mapper
													.getArray(
															rr.data.optJSONArray("indexChannelFixedList"),
															IndexChannel.class);
											ArrayList<IndexChannel> cachedTags = mapper.getArray(
													rr.data.optJSONArray("indexChannelTabList"),
													IndexChannel.class);
											setHeaders(cachedSliders, cachedChannel8s, cachedChannel3s);
											setTags(cachedTags);
										}
									}
								}
							}
						});
			}
		}

		/**
		 * A null or empty list leaves the strip empty; key and keyIndex then keep their old values
		 * and no list request is made. Otherwise the first tab is selected and its list is loaded
		 * with ref true, so that result is cached.
		 */
		private void setTags(ArrayList<IndexChannel> tags1) {
			tags.clear();
			if (tags1 != null)
				tags.addAll(tags1);
			if (tags.size() > 0) {
				key = tags.get(0).title;
				keyIndex = 0;
				headerAdapter.notifyDataSetChanged();
				startGetList(Rpc.RequestMode.Refresh, true);
			}
		}

		/**
		 * Null lists are treated as empty. The copies are then pushed into the header views, which
		 * hide any section that has too few items.
		 */
		private void setHeaders(ArrayList<IndexSlider> sliders,
								ArrayList<IndexChannel> channel8s, ArrayList<IndexChannel> channel3s) {
			mChannel8s.clear();
			if (channel8s != null)
				mChannel8s.addAll(channel8s);
			mChannel3s.clear();
			if (channel3s != null)
				mChannel3s.addAll(channel3s);
			mSliders.clear();
			if (sliders != null)
				mSliders.addAll(sliders);
			holder.setData(mChannel8s, mChannel3s, mSliders);
		}

		/**
		 * A Refresh drops page so the offset is computed as for the first page. If keyIndex is not
		 * below the size of tags, for example keyIndex 0 with no tags, an empty channel id is
		 * sent.
		 */
		private void startGetList(final Rpc.RequestMode requestMode, final boolean ref) {
			if (requestMode == Rpc.RequestMode.Refresh) {
				page = null;
			}
			int off = prepareOffset(page, requestMode);

			showWaiting();
			MyProtocol.startGetEventList(rpc,
					ArrayUtil.sizeOf(tags) <= keyIndex ? (""):( tags.get(keyIndex).channelId),
					"", "", "", "", "", 0, off, null,
					new MyProtocol.GetEventListChannelListener() {
						@Override
						public void onGetEventList(Rpc.RpcResult rr,
												   ArrayList<EventDTO> eventList, PageDTO apager) {
							hideWaiting();
							swipe_container.stopRefreshingLoading();
							if (rr.isSucceed()) {
								setEventList(eventList, apager, requestMode);
								// Only the list loaded through setTags is cached, so the replayed
								// list belongs to the tab that is selected by default.
								if (ref) {
									ResultHolder.holdResult("getIndexEventList",
											rr.responseJo.toString());
								}
							} else {
								showError(rr);
								// The cached list is a first page, so it is replayed only for a
								// Refresh; a failed LoadMore just shows the error.
								if (rr.httperrcode == -1
										&& requestMode == Rpc.RequestMode.Refresh) {
									ResultHolder.getHoldedResult(rr,
											"getIndexEventList");
									if (rr.isSucceed()) {
										JsonMapper jm = new JsonMapper();
										ArrayList<EventDTO> cachedEvents = jm
												.getArray(
														rr.data.optJSONArray("eventList"),
														EventDTO.class);
										PageDTO pager = rr.pager;
										setEventList(cachedEvents, pager,
												requestMode);
									}
								}
							}
						}
					});
		}

		private void setEventList(ArrayList<EventDTO> eventList,
								  PageDTO apager, Rpc.RequestMode requestMode) {
			// A Refresh replaces the rows and any other mode appends them. A null eventList still
			// updates page and refreshes the adapter.
			if (Rpc.RequestMode.Refresh == requestMode)
				mEvents.clear();
			if (eventList != null) {
				mEvents.addAll(eventList);
			}
			this.page = apager;
			adapter.notifyDataSetChanged();
			// A null page or the last page tells swipe_container that everything is loaded.
			if (page == null || page.isLastPage()) {
				swipe_container.completeLoadAll();
			}
		}

		@OnClick(R.id.btn_left)
		public void onSearchClicked(View v) {
			UMAnaUtil.onEvent((getActivity()), "L1_H_Search");
			SearchActivity.start((getActivity()));
		}

		@OnClick(R.id.btn_right)
		public void onMessageClicked(View v) {
			// The message list opens, and the analytics event is logged, only when checkLogin
			// returns true.
			if (checkLogin()) {
				UMAnaUtil.onEvent((getActivity()), "L1_H_Push");
				MessageListActivity.start(getActivity());
			}
		}

		@Override
		public void onLoad() {
			startGet(Rpc.RequestMode.LoadMore);
		}

		@Override
		public void onRefresh() {
			startGet(Rpc.RequestMode.Refresh);
		}

		/**
		 * A location change reloads the first page of the selected tab without caching it.
		 */
		public void onEventMainThread(Event.LocationChangedEvent event) {
			startGetList(Rpc.RequestMode.Refresh, false);
		}

		public void onEventMainThread(Event.PushChangedEvent event) {
			setMessageNum();
		}

		/**
		 * Shows push_num as the badge text when it is positive; otherwise the badge is hidden.
		 */
		private void setMessageNum() {
			if (MyApplication.push_num > 0) {
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setText(MyApplication.push_num + "");
			} else {
				tv_right.setVisibility(View.GONE);
			}
		}

		@Override
		public void onDestroy() {
			// Stops the slider's auto-cycling before the fragment is torn down.
			holder.onDestroy();
			super.onDestroy();
		}

		/**
		 * Binds the views of index_header_new. load must be called before setData, because it
		 * injects the fields and stores the context used by the click handlers.
		 */
		public static class HeaderHolder {

			@ViewInject(R.id.hiv_1)
			HttpImageViewBackground hiv_1;
			@ViewInject(R.id.hiv_2)
			HttpImageViewBackground hiv_2;
			@ViewInject(R.id.hiv_3)
			HttpImageViewBackground hiv_3;
			@ViewInject(R.id.ll_ad)
			LinearLayout ll_ad;
			@ViewInject(R.id.ll_channel)
			View ll_channel;
			@ViewInject(R.id.slider)
			SliderLayout slider;
			@ViewInject(R.id.ll_channel_in_1)
			View ll_channel_in_1;
			@ViewInject(R.id.ll_channel_in_2)
			View ll_channel_in_2;
			@ViewInject(R.id.ll_channel_1)
			View ll_channel_1;
			@ViewInject(R.id.ll_channel_2)
			View ll_channel_2;
			@ViewInject(R.id.ll_channel_3)
			View ll_channel_3;
			@ViewInject(R.id.ll_channel_4)
			View ll_channel_4;
			@ViewInject(R.id.ll_channel_5)
			View ll_channel_5;
			@ViewInject(R.id.ll_channel_6)
			View ll_channel_6;
			@ViewInject(R.id.ll_channel_7)
			View ll_channel_7;
			@ViewInject(R.id.ll_channel_8)
			View ll_channel_8;

			@ViewInject(R.id.riv_1)
			HttpImageViewBackground riv_1;
			@ViewInject(R.id.riv_2)
			HttpImageViewBackground riv_2;
			@ViewInject(R.id.riv_3)
			HttpImageViewBackground riv_3;
			@ViewInject(R.id.riv_4)
			HttpImageViewBackground riv_4;
			@ViewInject(R.id.riv_5)
			HttpImageViewBackground riv_5;
			@ViewInject(R.id.riv_6)
			HttpImageViewBackground riv_6;
			@ViewInject(R.id.riv_7)
			HttpImageViewBackground riv_7;
			@ViewInject(R.id.riv_8)
			HttpImageViewBackground riv_8;
			@ViewInject(R.id.tv_channel_1)
			TextView tv_channel_1;
			@ViewInject(R.id.tv_channel_2)
			TextView tv_channel_2;
			@ViewInject(R.id.tv_channel_3)
			TextView tv_channel_3;
			@ViewInject(R.id.tv_channel_4)
			TextView tv_channel_4;
			@ViewInject(R.id.tv_channel_5)
			TextView tv_channel_5;
			@ViewInject(R.id.tv_channel_6)
			TextView tv_channel_6;
			@ViewInject(R.id.tv_channel_7)
			TextView tv_channel_7;
			@ViewInject(R.id.tv_channel_8)
			TextView tv_channel_8;

			Context context;

			public View load(Context context) {

				View v = View.inflate(context, R.layout.index_header_new, null);
				this.context = context;
				ViewUtils.inject(this, v);
				// The slider height is a fixed fraction of the window width. For example, a width
				// of 1080 gives 437.76, which the int cast truncates to 437.
				slider.getLayoutParams().height = (int) (0.4053333333333333 * MyApplication
						.getWindowWidth(context));
				hiv_1.setHeightRatio(0.7106598984771574);
				return v;
			}

			public void setData(
					final ArrayList<IndexChannel> mChannel8s,
					final ArrayList<IndexChannel> mChannel3s,
					final ArrayList<IndexSlider> mSliders) {
				setChannel8(mChannel8s);
				setChannel3(mChannel3s);
				setSlider(mSliders);
			}

			/**
			 * Needs at least three items; otherwise the whole ad block is hidden, and any items
			 * after the third are not shown.
			 */
			private void setChannel3(ArrayList<IndexChannel> mChannel3s) {
				if (ArrayUtil.sizeOf(mChannel3s) >= 3) {
					ll_ad.setVisibility(View.VISIBLE);
					setChannel(mChannel3s.get(0), hiv_1, 0);
					setChannel(mChannel3s.get(1), hiv_2, 1);
					setChannel(mChannel3s.get(2), hiv_3, 2);
				} else {
					ll_ad.setVisibility(View.GONE);
				}
			}

			private void setChannel(IndexChannel info, HttpImageViewBackground hiv,final int i) {
				final IndexChannel channel = info;
				hiv.setUrl(channel.imageUrl);
				hiv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each of the three image positions logs its own analytics label before
						// the channel's own click action runs.
						switch (i) {
							case 0:
								UMAnaUtil.onEvent(context, "L1_H_Right2");
								break;
							case 1:
								UMAnaUtil.onEvent(context, "L1_H_Left");
								break;
							case 2:
								UMAnaUtil.onEvent(context, "L1_H_Right1");
								break;
							default:
								break;
						}
						channel.onClick(context);
					}
				});
			}

			/**
			 * Fewer than four channels hides the section. Four to seven fill only the first row;
			 * eight or more fill both rows, and any beyond eight are not shown. For example, six
			 * channels show items 0 to 3, and items 4 and 5 are not displayed.
			 */
			private void setChannel8(ArrayList<IndexChannel> mChannel8s) {
				if (ArrayUtil.sizeOf(mChannel8s) >= 4) {
					ll_channel.setVisibility(View.VISIBLE);
					ll_channel_in_1.setVisibility(View.VISIBLE);
					setChannel(ll_channel_1, riv_1, tv_channel_1, mChannel8s
							.get(0),0);
					setChannel(ll_channel_2, riv_2, tv_channel_2, mChannel8s
							.get(1),1);
					setChannel(ll_channel_3, riv_3, tv_channel_3, mChannel8s
							.get(2),2);
					setChannel(ll_channel_4, riv_4, tv_channel_4, mChannel8s
							.get(3),3);
					if (ArrayUtil.sizeOf(mChannel8s) >= 8) {
						ll_channel_in_2.setVisibility(View.VISIBLE);
						setChannel(ll_channel_5, riv_5, tv_channel_5,
								mChannel8s.get(4),4);
						setChannel(ll_channel_6, riv_6, tv_channel_6,
								mChannel8s.get(5),5);
						setChannel(ll_channel_7, riv_7, tv_channel_7,
								mChannel8s.get(6),6);
						setChannel(ll_channel_8, riv_8, tv_channel_8,
								mChannel8s.get(7),7);
					} else {
						ll_channel_in_2.setVisibility(View.GONE);
					}
				} else {
					ll_channel.setVisibility(View.GONE);
				}
			}

			private void setChannel(View v, HttpImageViewBackground riv,
									TextView tv_channel, IndexChannel ic,final int i) {
				final IndexChannel channel = ic;
				riv.setUrl(channel.imageUrl);
				tv_channel.setText(channel.title);
				// The whole cell is clickable, not just the image. Index i logs "L1_H_icon" plus
				// i+1, so i=0 logs "L1_H_icon1".
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UMAnaUtil.onEvent(context, "L1_H_icon" + (i + 1));
						channel.onClick(context);
					}
				});
			}

			public void setSlider(ArrayList<IndexSlider> mSliders) {
				// Old slides are always removed first, so a refresh never duplicates slides.
				slider.removeAllSliders();
				if (ArrayUtil.sizeOf(mSliders) <= 0) {
					slider.setVisibility(View.GONE);
				} else {
					slider.setVisibility(View.VISIBLE);
					for (int i = 0; i < ArrayUtil.sizeOf(mSliders); i++) {
						final IndexSlider indexSlider = mSliders.get(i);
						String img = mSliders.get(i).imageUrl;
						// Items with a null imageUrl get no slide, but t keeps the item's list
						// position, so the logged focus value is that position plus one.
						if (img != null) {
							final int t = i ;
							DefaultSliderView textSliderView = new DefaultSliderView(
									context);
							textSliderView
									.image(img)
									.setScaleType(
											BaseSliderView.ScaleType.CenterCrop)
									.setOnSliderClickListener(
											new BaseSliderView.OnSliderClickListener() {
												@Override
												public void onSliderClick(
														BaseSliderView slider) {
													UMAnaUtil.onEvent(context, "L1_H_Focus", "L1_H_Focus_Value", "" + (t + 1));
													indexSlider.onClicked(context);
												}
											});
							slider.addSlider(textSliderView);
						}
					}
					// Sets a 3000 ms interval between slides; cycling runs only when the list
					// holds more than one item.
					slider.setDuration(3000);
					if (ArrayUtil.sizeOf(mSliders) <= 1) {
						slider.stopAutoCycle();
					} else {
						slider.startAutoCycle();
					}
				}
			}

			/**
			 * Clears the slider reference, so setSlider and setData must not be called on this
			 * holder afterwards.
			 */
			public void onDestroy() {
				slider.stopAutoCycle();
				slider = null;
			}
		}
	}
}
