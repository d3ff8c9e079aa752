/*
 * Lets the user pick a session and a spec for an event, choose a quantity and place an order. The
 * activity hosts one fragment, which reads the event id from the launching intent and fetches the
 * purchase details over RPC. It then preselects the first session with a positive limitation and
 * the first spec of that session that has stock. Two grid adapters show the sessions and the specs
 * of the selected session, at most four cells each until expanded. Changing the session or spec
 * resets the quantity to 1, reloads the price and stock limit and recomputes the total; Next
 * submits the selection and opens the confirmation screen with the returned order info.
 */
package com.elnemex.fxl.ui.dingdan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.BuyDTO;
import com.elnemex.fxl.model.BuyInfo;
import com.elnemex.fxl.model.EventSessionDTO;
import com.elnemex.fxl.model.EventSpecDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.elnemex.fxl.ui.view.adapter.FxlBaseAdapter;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.elnemex.fxl.util.ArrayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class DingdanBaomingActivity extends ActivityBase
{
	/**
	 * The fragment reads the id back from this activity's intent under the same "eventId" key, so
	 * both sides must keep that key in step.
	 */
	public static void start(Context context, String eventId)
	{
		Intent starter = new Intent(context, DingdanBaomingActivity.class);
		starter.putExtra("eventId", eventId);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// The fragment is added only on first creation; on recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			setSingleFragment(new DingdanBaomingFragment());
		}
	}

	public static class DingdanBaomingFragment extends FragmentBase
	{

		String eventId;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fragment_baoming);
			// This is read before startGet because the fetch sends this id.
			eventId = getActivity().getIntent().getStringExtra("eventId");
			ViewUtils.inject(this, rootView);
			init();
			startGet();
			if (checkPermision(Manifest.permission.READ_PHONE_STATE)) {
				requestPermission("放学君能够提供更佳的服务", Manifest.permission.READ_PHONE_STATE);
			}
			return rootView;
		}

		@ViewInject(R.id.title)
		TextView tv_title;
		@ViewInject(R.id.gv_cc)
		GridView gv_cc;
		@ViewInject(R.id.gv_gg)
		GridView gv_gg;
		@ViewInject(R.id.tv_zk1)
		TextView tv_zk1;
		@ViewInject(R.id.tv_zk2)
		TextView tv_zk2;
		@ViewInject(R.id.iv_jian)
		ImageView iv_jian;
		@ViewInject(R.id.iv_jia)
		ImageView iv_jia;
		@ViewInject(R.id.tv_num)
		TextView tv_num;
		@ViewInject(R.id.tv_total)
		TextView tv_total;

		BaseAdapter cc_adapter;
		BaseAdapter gg_adapter;

		/**
		 * This stays null until the fetch succeeds; both adapters report zero cells while it is
		 * null, so the grids are empty before the data arrives.
		 */
		BuyDTO mDetail;
		BigDecimal price;
		EventSessionDTO select_cc;
		EventSpecDTO select_gg;
		BigDecimal total;
		/**
		 * The quantity ordered, kept between 1 and left by the plus and minus handlers and reset
		 * to 1 on every session or spec change.
		 */
		int num = 1;

		/**
		 * The upper bound for num, taken from getStock of the selected spec; it is 0 when no spec
		 * is selected, so the plus button only shows a toast.
		 */
		int left = 0;

		/**
		 * While false, the matching grid shows at most four cells.
		 */
		boolean cc_exp = false;
		boolean gg_exp = false;

		/**
		 * The specs of the selected session, refilled in place so the spec adapter, which indexes
		 * this list, keeps reading the same instance.
		 */
		ArrayList<EventSpecDTO> specs = new ArrayList<>();

		private void init()
		{
			cc_adapter = new FxlBaseAdapter()
			{
				@Override
				public int getCount()
				{
					if (mDetail == null) {
						return 0;
					}
					// Example: with 7 sessions and cc_exp false, this returns 4 and only the first
					// four are drawn; tv_zk1 is shown only when there are more than four.
					int i = ArrayUtil.sizeOf(mDetail.getSessionList());
					if (!cc_exp && i > 4) {
						i = 4;
					}
					return i;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					if (convertView == null) {
						convertView = View.inflate(getActivity(), R.layout.tag_cell_dingdan_spec, null);
					}
					TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
					// position indexes the full session list, which is valid because getCount
					// never exceeds its size.
					EventSessionDTO session = mDetail.getSessionList().get(position);
					tv.setText(session.getTitleStr());
					// The selection is matched by id string, not by object identity, so a matching
					// item is highlighted even when it is a different instance.
					if (select_cc != null && select_cc.getIdStr().equals(session.getIdStr())) {
						tv.setBackgroundResource(R.drawable.corner_solid_back_red);
						tv.setTextColor(Color.WHITE);
					} else {
						tv.setBackgroundResource(R.drawable.corner_gray4_stroke_5dp);
						tv.setTextColor(getResources().getColor(R.color.gray_6));
					}
					return convertView;
				}
			};
			gv_cc.setAdapter(cc_adapter);
			gg_adapter = new FxlBaseAdapter()
			{
				@Override
				public int getCount()
				{
					if (mDetail == null) {
						return 0;
					}
					int i = ArrayUtil.sizeOf(specs);
					if (!gg_exp && i > 4) {
						i = 4;
					}
					return i;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					if (convertView == null) {
						convertView = View.inflate(getActivity(), R.layout.tag_cell_dingdan_spec, null);
					}
					TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
					EventSpecDTO spec = specs.get(position);
					tv.setText(spec.getTitleStr());
					if (select_gg != null && select_gg.getIdStr().equals(spec.getIdStr())) {
						tv.setBackgroundResource(R.drawable.corner_solid_back_red);
						tv.setTextColor(Color.WHITE);
					} else if (getStock(spec) > 0) {
						tv.setBackgroundResource(R.drawable.corner_gray4_stroke_5dp);
						tv.setTextColor(getResources().getColor(R.color.gray_6));
					} else {
						tv.setBackgroundResource(R.drawable.corner_solid_back_f5);
						tv.setTextColor(getResources().getColor(R.color.gray_5));
					}
					return convertView;
				}
			};
			gv_gg.setAdapter(gg_adapter);
			gv_cc.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					EventSessionDTO session = mDetail.getSessionList().get(position);
					// Tapping the session that is already selected does nothing; otherwise the
					// spec list is rebuilt for that session and its first spec with stock is
					// preselected.
					if (select_cc == null || !select_cc.getIdStr().equals(session.getIdStr())) {
						select_cc = session;
						specs.clear();
						specs.addAll(mDetail.getSpecList(session));
						// Under stock flag 10, getStock reads select_cc, so select_cc must be
						// assigned before this call.
						select_gg = getFirstEnabledSpec();
						cc_adapter.notifyDataSetChanged();
						gg_adapter.notifyDataSetChanged();
						// The spec expand toggle is re-evaluated because the new session may have
						// a different number of specs.
						checkSpecList();
						num = 1;
						iv_jian.setImageResource(R.mipmap.dingdan_jian);
						iv_jia.setImageResource(R.mipmap.dingdan_add);
						if (select_gg != null) {
							price = select_gg.getDeal();
						} else {
							// When no spec has stock, price is zero, so the total shows 0, and
							// left becomes 0, which blocks the plus button.
							price = BigDecimal.ZERO;
						}
						left = getStock(select_gg);
						reCal();
					}
				}
			});
			gv_gg.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					EventSpecDTO spec = specs.get(position);
					if (select_gg == null || !select_gg.getIdStr().equals(spec.getIdStr())) {
						// A sold-out spec is never selected; a toast is shown and the current
						// selection stays.
						if (getStock(spec) == 0) {
							showToast("所选的规格已经售完了");
							return;
						}
						select_gg = spec;
						gg_adapter.notifyDataSetChanged();
						num = 1;
						iv_jian.setImageResource(R.mipmap.dingdan_jian);
						iv_jia.setImageResource(R.mipmap.dingdan_add);
						price = select_gg.getDeal();
						left = getStock(select_gg);
						reCal();
					}
				}
			});
		}

		/**
		 * Stock flag 10 uses the selected session's limitation for every spec, and flag 20 uses
		 * each spec's own stock; any other flag yields 0, which marks every spec sold out. This
		 * reads mDetail, so call it only after a successful fetch.
		 */
		private int getStock(EventSpecDTO spec)
		{
			int i = 0;
			if (mDetail.getStockFlag() == 10) {
				if (select_cc != null) {
					i = select_cc.getLimitation();
				}
			} else if (mDetail.getStockFlag() == 20) {
				if (spec != null) {
					i = spec.getStock();
				}
			}
			return i;
		}

		/**
		 * Returns the first session with a limitation above 0, or null when the details are
		 * absent, the list is empty or every limitation is 0.
		 */
		private EventSessionDTO getFirstEnabledSession()
		{
			EventSessionDTO dto = null;
			if (mDetail != null) {
				if (ArrayUtil.isEmpty(mDetail.getSessionList())) {
					return null;
				} else {
					for (EventSessionDTO item : mDetail.getSessionList()) {
						if (item.getLimitation() > 0) {
							dto = item;
							break;
						}
					}
				}
			}
			return dto;
		}

		/**
		 * Returns the first spec whose getStock is positive, or null; the result depends on
		 * select_cc when the stock flag is 10.
		 */
		private EventSpecDTO getFirstEnabledSpec()
		{
			if (!ArrayUtil.isEmpty(specs)) {
				for (EventSpecDTO item : specs) {
					if (getStock(item) > 0) {
						return item;
					}
				}
			}
			return null;
		}

		private void startGet()
		{
			showWaiting();
			// On success the details are stored and the whole screen is rebuilt by updateUi; on
			// failure the error is shown and the grids stay empty.
			MyProtocol.startGetOrderToBuy(rpc, eventId, null, new MyProtocol.GetOrderToBuyListener()
			{
				@Override
				public void onGetOrderToBuy(Rpc.RpcResult rr, BuyDTO detail)
				{
					hideWaiting();
					if (rr.isSucceed()) {
						mDetail = detail;
						updateUi();
					} else {
						showError(rr);
					}
				}
			});
		}

		/**
		 * The order matters: the session is chosen first, then its specs, then the first spec,
		 * because getSpecList and getStock each depend on the selection made before them.
		 */
		private void updateUi()
		{
			tv_title.setText(mDetail.getEventTitle());
			select_cc = getFirstEnabledSession();
			specs.clear();
			if (mDetail != null) {
				// select_cc may be null here when no session has a positive limitation.
				specs.addAll(mDetail.getSpecList(select_cc));
			}
			select_gg = getFirstEnabledSpec();
			left = getStock(select_gg);
			if (select_gg != null) {
				price = select_gg.getDeal();
			} else {
				price = BigDecimal.ZERO;
			}
			cc_adapter.notifyDataSetChanged();
			gg_adapter.notifyDataSetChanged();
			checkSessionList();
			checkSpecList();
			reCal();
		}

		private void checkSpecList()
		{
			if (ArrayUtil.sizeOf(specs) > 4) {
				tv_zk2.setVisibility(View.VISIBLE);
			} else {
				tv_zk2.setVisibility(View.GONE);
			}
		}

		private void checkSessionList()
		{
			if (ArrayUtil.sizeOf(mDetail.getSessionList()) > 4) {
				tv_zk1.setVisibility(View.VISIBLE);
			} else {
				tv_zk1.setVisibility(View.GONE);
			}
		}

		/**
		 * total = price × num, displayed after rounding half-up to two decimals. Example: price
		 * 19.90 and num 3 give 59.70, shown through doubleValue as "59.7". This needs price set,
		 * which updateUi does before its first call.
		 */
		public void reCal()
		{
			total = price.multiply(new BigDecimal(num));
			tv_num.setText("" + num);
			tv_total.setText("" + total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		}

		@OnClick(R.id.iv_jian)
		public void onMinusClicked(View v)
		{
			if (num > 1) {
				// Leaving the maximum restores the normal plus icon because adding is possible
				// again.
				if (num == left) {
					iv_jia.setImageResource(R.mipmap.dingdan_add);
				}
				num--;
				reCal();
				if (num == 1) {
					iv_jian.setImageResource(R.mipmap.dingdan_jian);
				}
			} else {
				showToast("这已经最小了");
			}
		}

		@OnClick(R.id.iv_jia)
		public void onAddClicked(View v)
		{
			if (num < left) {
				// Example with left = 3: going from 1 to 2 switches the minus icon, going from 2
				// to 3 switches the plus icon, and a further tap only shows a toast.
				if (num == 1) {
					iv_jian.setImageResource(R.mipmap.dingdan_jian02);
				}
				num++;
				reCal();
				if (num == left) {
					iv_jia.setImageResource(R.mipmap.dingdan_add1);
				}
			} else {
				showToast("已经不能再加了");
			}
		}

		@OnClick(R.id.tv_zk1)
		public void onExpand1Clicked(View v)
		{
			if (cc_exp) {
				tv_zk1.setText("展开");
				tv_zk1.setSelected(false);
			} else {
				tv_zk1.setText("收起");
				tv_zk1.setSelected(true);
			}
			// The label is set for the new state first, then the flag flips and the grid recounts
			// its cells.
			cc_exp = !cc_exp;
			cc_adapter.notifyDataSetChanged();
		}

		@OnClick(R.id.tv_zk2)
		public void onExpand2Clicked(View v)
		{
			if (gg_exp) {
				tv_zk2.setText("展开");
				tv_zk2.setSelected(false);
			} else {
				tv_zk2.setText("收起");
				tv_zk2.setSelected(true);
			}
			gg_exp = !gg_exp;
			gg_adapter.notifyDataSetChanged();
		}

		@Override
		@OnClick(R.id.iv_back)
		public void onBackClicked(View sender)
		{
			UMAnaUtil.onEvent(getActivity(), "L3_PD_PlaceOrder_Back");
			super.onBackClicked(sender);
		}

		@OnClick(R.id.tv_next)
		public void onNextClicked(View v)
		{
			// Ordering needs a logged-in user with a bound phone; otherwise the user is sent to
			// login or to phone binding instead.
			if (mUser == null) {
				LoginSnsPhoneActivity.start(getActivity());
			} else if (StringUtil.isEmpty(mUser.getPhone())) {
				showToast("请先绑定手机");
				ResetPhoneActivity.start(getActivity());
			} else if (mDetail != null) {
				if (select_cc == null || select_gg == null) {
					showToast("请先选择场次和套餐");
				} else {
					showWaiting();
					// Sends the ids of the selected session and spec and the quantity; on success
					// the confirmation screen opens with the returned BuyInfo.
					MyProtocol.startFillOrder(rpc, mUser.getTicket(), mDetail.getEventId(), select_cc.getSessionId(), select_gg.getSpecId(), num, null,
							new MyProtocol.FillOrderListener()
							{
								@Override
								public void onFillOrder(Rpc.RpcResult rr, BuyInfo detail)
								{
									hideWaiting();
									if (rr.isSucceed()) {
										UMAnaUtil.onEvent(getActivity(), "L3_PD_PlaceOrder_Next");
										DingdanQuerenActivity.start(getActivity(), detail);
									} else {
										showError(rr);
									}
								}
							});
				}
			}
		}

	}

}
