/*
 * Binds one order to a list-cell view and routes taps on the cell's action and cancel controls by
 * the order's numeric status. load inflates the cell and lets xUtils inject the annotated views
 * and click handlers, so it must run before setData. setData fills the texts and then picks the
 * action label through setGoto. Both click handlers read the order kept in mOrder, so a tap that
 * comes before setData does nothing.
 */
package com.elnemex.fxl.ui.dingdan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.ui.comment.CreateCommentActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import renneren.com.o2o.util.StringUtil;

public class DingdanCellHolder {

	Context context;

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.tv_cc)
	TextView tv_cc;

	@ViewInject(R.id.tv_price_num)
	TextView tv_price_num;

	@ViewInject(R.id.tv_zt)
	TextView tv_zt;

	@ViewInject(R.id.riv_img)
	HttpImageViewBackground riv_img;

	@ViewInject(R.id.tv_total)
	TextView tv_total;

	@ViewInject(R.id.tv_goto)
	TextView tv_goto;

	@ViewInject(R.id.tv_price_total)
	TextView tv_price_total;

	OrderDTO mOrder;

	public View load(Context context) {
		View view = View.inflate(context, R.layout.dingdan_cell, null);
		ViewUtils.inject(this, view);
		this.context = context;
		return view;
	}

	public void setData(OrderDTO order) {
		mOrder = order;
		riv_img.setUrl(mOrder.getEventImageUrl());
		tv_title.setText(mOrder.getEventTitle());
		tv_cc.setText(mOrder.getSession() + "  " + mOrder.getSpec());
		// Unit price times count, e.g. a price of 50 and a count of 2 display as the formatted
		// price followed by "元 X 2".
		tv_price_num.setText(Util.formatMoney(mOrder.getPrice()) + "元 X "
				+ mOrder.getCount());

		tv_zt.setText(mOrder.getStatusString());
		// Only status 110 selects the status text. The else branch clears a selection left by an
		// earlier setData call on the same holder.
		if (mOrder.getStatus() == 110) {// 申请退款
			tv_zt.setSelected(true);
		} else {
			tv_zt.setSelected(false);
		}

		tv_total.setText(Util.formatMoney(order.getTotal()) + "元");
		setGoto();
	}

	/**
	 * Statuses 10, 20, 60 and 70 get an unselected label for paying, viewing the e-ticket,
	 * reviewing and buying again. Every other status, listed or not, gets the buy-again label in
	 * the selected state. The labels match the branches of onPayClicked.
	 */
	private void setGoto() {
		switch (mOrder.getStatus()) {
		case 10:
			tv_goto.setText("去支付");
			tv_goto.setSelected(false);
			break;
		case 20:
			tv_goto.setText("查看电子票");
			tv_goto.setSelected(false);
			break;
		case 60:
			tv_goto.setText("去评价");
			tv_goto.setSelected(false);
			break;
		case 70:
			tv_goto.setText("再次购买");
			tv_goto.setSelected(false);
			break;
		case 100:
		case 109:
		case 110:
		case 111:
		case 120:
			tv_goto.setText("再次购买");
			tv_goto.setSelected(true);
			break;
		default:
			tv_goto.setText("再次购买");
			tv_goto.setSelected(true);
			break;
		}
	}

	/**
	 * True only for statuses 10 and 20, the same two statuses for which onCancelClicked builds a
	 * confirmation.
	 */
	private boolean getVisible() {
		return mOrder.getStatus() == 10
				|| mOrder.getStatus() == 20;
	}

	// /*************************************支付/领票
	// 开始*********************************************/
	@OnClick(R.id.tv_goto)
	public void onPayClicked(View sender) {
		// A tap before setData has stored an order is ignored.
		if (mOrder != null) {
			switch (mOrder.getStatus()) {
			case 10:
				DingdanDetailNotpayActivity.start(context, mOrder.getOrderId(),
						1);// 1待付款；0已领票
				break;
			case 20:// 已支付的要直接跳出领票二维码
				// justPay=false skips the share-coupon check in DingdanDetailActivity, and
				// card=true makes it open the e-ticket popup as soon as the order has loaded.
				DingdanDetailActivity.start(context, mOrder.getOrderId(),
						false, true);
				break;
			case 60:// 评价
				CreateCommentActivity.start(context, mOrder.getOrderId(), mOrder.getEventTitle());
				break;
			case 70:
			case 100:
			case 109:
			case 110:
			case 111:
			case 120:
			// Status 70, the listed statuses from 100 to 120 and any unknown status all reopen the
			// event page.
			default:// 再次购买
				EventDetailActivity.start(context, mOrder.getEventId());
				break;
			}
		}
	}

	// /*************************************支付/领票
	// 结束*********************************************/

	// /*************************************取消/退票
	// 开始*********************************************/
	@OnClick(R.id.tv_cancel)
	public void onCancelClicked(View sender) {
		if (mOrder != null) {
			// The text stays empty for every status except 10 and 20, and the isNotEmpty check
			// then shows no dialog at all.
			String text = "";
			switch (mOrder.getStatus()) {
			case 10://取消订单
				text = "确定取消订单?";
				break;
			case 20://申请退款
				text = "确定取消订单?";
				break;
			}
			if (StringUtil.isNotEmpty(text)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(text)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming hands the whole order to DingdanCancelActivity; the
								// negative button only closes the dialog.
								DingdanCancelActivity.start(context, mOrder);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
	}

	// /*************************************取消/退票
	// 结束*********************************************/
}
