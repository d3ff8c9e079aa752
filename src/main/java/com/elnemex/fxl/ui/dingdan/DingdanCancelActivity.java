/*
 * Cancels an order or requests a refund for it, depending on the order's status. The activity
 * passes a serialized order to one fragment, which shows the order's details and lets the user
 * pick one of four reasons. On confirm, the fragment calls the cancel RPC for status 10 or the
 * refund RPC for status 20. A success posts an order-state-changed event on the default EventBus
 * and closes the screen.
 */
package com.elnemex.fxl.ui.dingdan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.Rpc;

public class DingdanCancelActivity extends ActivityBase
{

	/**
	 * The order travels as a Serializable extra under "order"; the fragment closes itself if the
	 * extra is missing.
	 */
	public static void start(Context context, OrderDTO order)
	{
		Intent starter = new Intent(context, DingdanCancelActivity.class);
		starter.putExtra("order", order);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		if (savedInstanceState == null) {
			setSingleFragment(new DingdanCancelFragment());
		}
	}

	public static class DingdanCancelFragment extends FragmentBase
	{

		OrderDTO mOrder;

		/**
		 * The reason text sent to the server; it starts as option 1's text to match sel = 1 and
		 * the first image, which init preselects.
		 */
		String reason = "我改变主意了";

		/**
		 * Index 1–4 of the chosen reason; clearSelect uses it to unselect the old image before
		 * setSelect marks the new one.
		 */
		int sel = 1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fragment_dingdan_cancel);
			ViewUtils.inject(this, rootView);
			mOrder = (OrderDTO) getActivity().getIntent().getSerializableExtra("order");
			init();
			return rootView;
		}

		@ViewInject(R.id.tv_title)
		TextView tv_title;
		@ViewInject(R.id.tv_event_title)
		TextView tv_event_title;
		@ViewInject(R.id.tv_date)
		TextView tv_date;
		@ViewInject(R.id.tv_cs)
		TextView tv_cs;
		@ViewInject(R.id.tv_total)
		TextView tv_total;
		@ViewInject(R.id.img_reason1)
		ImageView img_reason1;
		@ViewInject(R.id.img_reason2)
		ImageView img_reason2;
		@ViewInject(R.id.img_reason3)
		ImageView img_reason3;
		@ViewInject(R.id.img_reason4)
		ImageView img_reason4;
		@ViewInject(R.id.tv_next)
		TextView tv_next;

		private void init()
		{
			// Without an order nothing can be shown or submitted, so a toast is shown and the
			// activity closes.
			if (mOrder == null) {
				showToast("订单错误");
				getActivity().finish();
			} else {
				img_reason1.setSelected(true);
				tv_event_title.setText(mOrder.getEventTitle());
				tv_date.setText(mOrder.getSession());
				tv_cs.setText(mOrder.getSpec());
				tv_total.setText("¥" + Util.formatMoney(mOrder.getTotal()) + "元");
				// Status 10 labels the screen for cancelling and 20 for a refund; any other status
				// keeps the layout's default texts.
				if (mOrder.getStatus() == 10) {
					tv_next.setText("确定取消订单");
					tv_title.setText("取消订单");
				} else if (mOrder.getStatus() == 20) {
					tv_next.setText("提交活动退款申请");
					tv_title.setText("活动退款");
				}
			}
		}

		@Override
		@OnClick(R.id.iv_back)
		public void onBackClicked(View sender)
		{
			super.onBackClicked(sender);
		}

		@OnClick(R.id.rl_reason1)
		public void onImg1Clicked(View v)
		{
			// Tapping the reason that is already chosen does nothing.
			if (sel != 1) {
				clearSelect(sel);
				setSelect(1);
			}
		}

		@OnClick(R.id.rl_reason2)
		public void onImg2Clicked(View v)
		{
			if (sel != 2) {
				clearSelect(sel);
				setSelect(2);
			}
		}

		@OnClick(R.id.rl_reason3)
		public void onImg3Clicked(View v)
		{
			if (sel != 3) {
				clearSelect(sel);
				setSelect(3);
			}
		}

		@OnClick(R.id.rl_reason4)
		public void onImg4Clicked(View v)
		{
			if (sel != 4) {
				clearSelect(sel);
				setSelect(4);
			}
		}

		/**
		 * Marks image i selected and stores its reason text; a value outside 1–4 changes only sel.
		 */
		private void setSelect(int i)
		{
			switch (i) {
				case 1:
					img_reason1.setSelected(true);
					reason = "我改变主意了";
					break;
				case 2:
					img_reason2.setSelected(true);
					reason = "重复购买";
					break;
				case 3:
					img_reason3.setSelected(true);
					reason = "时间冲突，没时间玩";
					break;
				case 4:
					img_reason4.setSelected(true);
					reason = "其他";
					break;
			}
			sel = i;
		}

		/**
		 * The parameter shadows the field, so this clears whichever index the caller passes.
		 */
		private void clearSelect(int sel)
		{
			switch (sel) {
				case 1:
					img_reason1.setSelected(false);
					break;
				case 2:
					img_reason2.setSelected(false);
					break;
				case 3:
					img_reason3.setSelected(false);
					break;
				case 4:
					img_reason4.setSelected(false);
					break;
			}
		}

		@OnClick(R.id.tv_next)
		public void onNextClicked(View v)
		{
			// Statuses other than 10 and 20 make the button do nothing.
			if (mOrder != null) {
				switch (mOrder.getStatus()) {
					case 10:
						doNotPay();
						break;
					case 20:
						doPayed();
						break;
				}
			}
		}

		private void doPayed()
		{
			// Sends the chosen reason; on success it posts OrderStateChangedEvent so subscribers
			// learn of the change, then closes the screen.
			MyProtocol.startCancelPayOrder(rpc, mUser.ticket, mOrder.getOrderId(), reason, null, new MyProtocol.CancelPayOrderListener()
			{
				@Override
				public void onCancelPayOrder(Rpc.RpcResult rr)
				{
					if (rr.isSucceed()) {
						showToast("已提交退款申请，请耐心等候");
						EventBus.getDefault().post(new Event.OrderStateChangedEvent());
						getActivity().finish();
					} else {
						showError(rr);
					}
				}
			});
		}

		private void doNotPay()
		{
			// Same flow as doPayed, through the unpaid-order cancel call, with a different success
			// toast.
			MyProtocol.startCancelNotPayOrder(rpc, mUser.ticket, mOrder.getOrderId(), reason, null, new Rpc.RpcResultListener()
			{
				@Override
				public void onRpcResult(Rpc.RpcResult rr)
				{
					if (rr.isSucceed()) {
						showToast("取消成功");
						EventBus.getDefault().post(new Event.OrderStateChangedEvent());
						getActivity().finish();
					} else {
						showError(rr);
					}
				}
			});
		}

	}

}
