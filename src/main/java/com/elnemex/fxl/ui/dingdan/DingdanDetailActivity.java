/*
 * Shows the detail screen for one order, named by the orderId intent extra, in a fragment hosted
 * by the activity. The fragment fetches the order through MyProtocol.startViewOrder, fills the
 * views in init and picks the bottom buttons by status in setBottomButton; status 10 instead
 * forwards to DingdanDetailNotpayActivity and closes this screen. Two optional extras add
 * behaviour. justPay asks the server whether a coupon can be shared and offers a WeChat share
 * dialog, and card opens an e-ticket popup, filled by CardHolder, once the order arrives. The
 * event handlers for payment, comment and order-state events refetch the order and post
 * MineInfoChangedEvent.
 */
package com.elnemex.fxl.ui.dingdan;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.OrderDTO;
import com.elnemex.fxl.model.ShareInfo;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.comment.CreateCommentActivity;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.view.AlertDialogUtils;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.elnemex.fxl.ui.view.WeixinShareAlertDialog;
import com.elnemex.fxl.umhelper.UMengUtil;
import com.elnemex.fxl.util.PixelUtils;
import com.elnemex.fxl.util.Util;
import com.elnemex.fxl.util.imageUtils.QrCodeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class DingdanDetailActivity extends ActivityBase {

	/**
	 * Leaves out justPay and card, so the fragment reads both as false and shows neither the share
	 * prompt nor the ticket popup on load.
	 */
	public static void start(Context context, String orderId) {
		Intent starter = new Intent(context, DingdanDetailActivity.class);
		starter.putExtra("orderId", orderId);
		context.startActivity(starter);
	}

	public static void start(Context context, String orderId, boolean justPay,
			boolean card) {
		Intent starter = new Intent(context, DingdanDetailActivity.class);
		starter.putExtra("orderId", orderId);
		starter.putExtra("justPay", justPay);
		starter.putExtra("card", card);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// Adds the fragment only on a fresh start. After recreation the restored fragment is
		// reused rather than joined by a second copy.
		if (savedInstanceState == null)
			setSingleFragment(new DingdanDetailFragment());
	}

	public static class DingdanDetailFragment extends FragmentBase {

		String orderId;

		@ViewInject(R.id.riv)
		HttpImageViewBackground riv;

		@ViewInject(R.id.tv_title)
		TextView tv_title;

		@ViewInject(R.id.tv_date)
		TextView tv_date;

		@ViewInject(R.id.tv_cs)
		TextView tv_cs;

		@ViewInject(R.id.tv_price_num)
		TextView tv_price_num;

		@ViewInject(R.id.tv_eventId)
		TextView tv_eventId;

		@ViewInject(R.id.tv_zt)
		TextView tv_zt;

		@ViewInject(R.id.tv_phone)
		TextView tv_phone;

		@ViewInject(R.id.tv_event_addr)
		TextView tv_event_addr;

		@ViewInject(R.id.tv_coupon)
		TextView tv_coupon;

		@ViewInject(R.id.tv_total)
		TextView tv_total;

		@ViewInject(R.id.tv_remark)
		TextView tv_remark;

		@ViewInject(R.id.tv_mer_addr)
		TextView tv_mer_addr;

		@ViewInject(R.id.tv_mer_name)
		TextView tv_mer_name;

		@ViewInject(R.id.ll_mer_addr)
		View ll_mer_addr;

		@ViewInject(R.id.ll_bottom)
		View ll_bottom;

		@ViewInject(R.id.tv_cancle)
		TextView tv_cancle;

		@ViewInject(R.id.tv_ok)
		TextView tv_ok;

		@ViewInject(R.id.v_line)
		View v_line;
		/**
		 * justPay is cleared once the user accepts the share prompt. card is read once from the
		 * intent and checked again in every fetch callback, so each refetch reopens the ticket
		 * popup.
		 */
		boolean justPay = false;
		boolean card = false;

		OrderDTO order;

		@ViewInject(R.id.ll_per_ids)
		View ll_per_ids;

		@ViewInject(R.id.ll_ins)
		LinearLayout ll_ins;

		@ViewInject(R.id.ll_remark)
		View ll_remark;

		/**
		 * The share dialog is built only after the user accepts the share prompt. pop, holder and
		 * cardPopView are always created together by initCardView, and info holds the ShareInfo
		 * that the share listeners read.
		 */
		WeixinShareAlertDialog weixinShareDialog;
		PopupWindow pop;
		CardHolder holder;
		View cardPopView;
		ShareInfo info;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fragment_dingdan_detail_new);
			ViewUtils.inject(this, rootView);

			// Both flags default to false when the extra is absent.
			orderId = getActivity().getIntent().getStringExtra("orderId");
			justPay = getActivity().getIntent().getBooleanExtra("justPay",
					false);
			card = getActivity().getIntent().getBooleanExtra("card", false);
			if (orderId == null)
				getActivity().finish();
			// The fetch starts before the card branch below, and the fetch callback uses the
			// holder and pop that initCardView creates there.
			startGet();
			if (justPay) {
				// The share check runs only for justPay. A failed call, or a result with
				// ifCanShare false, shows nothing.
				MyProtocol.startShareCouponByOrder(rpc, mUser.getTicket(),
						orderId, null,
						new MyProtocol.ShareCouponByOrderListener() {

							@Override
							public void onShareCouponByOrder(Rpc.RpcResult rr,
									boolean ifCanShare, final ShareInfo shareInfo) {
								if (!rr.isSucceed())
									return;
								if (ifCanShare) {
									AlertDialogUtils.startRedAlert(
											getActivity(), shareInfo.frompt,
											new AlertDialogUtils.OkListener() {

												@Override
												public void onOkClicked() {
													// shareInfo is stored before the dialog is built,
													// because the share listeners take the title,
													// description, link and image from info.
													justPay = false;
													info = shareInfo;
													initShareWindow();
													weixinShareDialog.show();
												}
											});
								}
							}
						});
			} else if (card) {
				initCardView();
			}
			return rootView;
		}

		private void initCardView() {
			cardPopView = View.inflate(getActivity(),
					R.layout.fragment_card, null);
			cardPopView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// 点击电子票关闭弹窗
			cardPopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			holder = new CardHolder(getActivity(), cardPopView);
			// Full-width popup that is as tall as its content; the last argument makes it
			// focusable.
			pop = new PopupWindow(cardPopView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop.setAnimationStyle(R.style.pop_animation);
		}

		/**
		 * Does nothing if no popup has been created yet.
		 */
		public void dismiss() {
			if (pop != null) {
				pop.dismiss();
			}
		}

		/**
		 * Both share buttons first check by package name that WeChat is installed and show a toast
		 * if it is not. Otherwise the circle button posts to moments and the friends button sends
		 * to a chat, both through UMengUtil with the stored info.
		 */
		private void initShareWindow() {
			weixinShareDialog = new WeixinShareAlertDialog(getActivity());
			weixinShareDialog
					.setShareToCircleListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!(Util.isAppInstalled(getActivity(),
									"com.tencent.mm"))) {
								Toast.makeText(getActivity(),
										"未安装微信", Toast.LENGTH_SHORT)
										.show();
								return;
							}

							UMengUtil.shareToWeixinCircle(
									getActivity(), info.title,
									info.description, info.shareUrl,
									info.photoUrl);

						}
					});
			weixinShareDialog
					.setShareToFriendsListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!(Util.isAppInstalled(getActivity(),
									"com.tencent.mm"))) {
								Toast.makeText(getActivity(),
										"未安装微信", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							UMengUtil.shareToWeixin(getActivity(),
									info.title, info.description,
									info.shareUrl, info.photoUrl);

						}
					});
		}

		/**
		 * Shows the waiting indicator and requests the order with the user's ticket. On success it
		 * stores the order, refills the views and, when card is set, fills and shows the ticket
		 * popup pinned to the top. On failure it shows the error and finishes the activity.
		 * onCreateView calls it and each event handler calls it again, so init and setPersons must
		 * cope with running more than once.
		 */
		private void startGet() {
			showWaiting();
			MyProtocol.startViewOrder(rpc, mUser.getTicket(), orderId, null,
					new MyProtocol.ViewOrderListener() {

						@Override
						public void onViewOrder(Rpc.RpcResult rr, OrderDTO detail) {
							hideWaiting();
							if (rr.isSucceed()) {
								order = detail;
								init();
								if (card) {
									holder.setData(order);
									if (pop != null) {
										// An empty background drawable together with
										// setOutsideTouchable lets a touch outside the popup
										// dismiss it.
										pop.setBackgroundDrawable(new BitmapDrawable());
										pop.setOutsideTouchable(true);
										pop.showAtLocation(cardPopView,
												Gravity.TOP, 0, 0);
									}
								}
							} else {
								showError(rr);
								getActivity().finish();
							}
						}

					});
		}

		private void init() {
			riv.setUrl(order.getEventImageUrl());
			tv_title.setText(order.getEventTitle());
			tv_date.setText(order.getSession());
			tv_cs.setText(order.getSpec());
			tv_price_num.setText(Util.formatMoney(order.getPrice()) + "元 X "
					+ order.getCount());
			tv_eventId.setText(order.getOrderNum());

			tv_zt.setText(order.getStatusString());
			tv_phone.setText(order.getCustomerPhone());
			tv_event_addr.setText(order.getEventAddress());

			// The coupon amount is shown only when it is non-null and above zero; null, zero or
			// negative amounts show the no-coupon text instead.
			if (order.getAmount() != null
					&& order.getAmount().compareTo(BigDecimal.ZERO) > 0) {
				tv_coupon.setText(Util.formatMoney(order.getAmount()) + "元");
			} else {
				tv_coupon.setText("暂无可用优惠券");
			}

			tv_total.setText(Util.formatMoney(order.getTotal()) + "元");
			tv_remark.setText(order.getRemark());
			// The two orderType checks are independent: type 2 shows the address and recipient
			// block, and type 3 shows one row per person.
			if (order.getOrderType() == 2) {
				tv_mer_addr.setText(order.getAddress());
				tv_mer_name.setText(order.getRecipient());
				ll_mer_addr.setVisibility(View.VISIBLE);
			} else {
				ll_mer_addr.setVisibility(View.GONE);
			}
			if (order.getOrderType() == 3) {
				ll_per_ids.setVisibility(View.VISIBLE);
				setPersons();
			} else
				ll_per_ids.setVisibility(View.GONE);

			setBottomButton();

		}

		public void setBottomButton() {
			// Sets up the bottom bar for statuses 20 and 60 and hides it for 70 and every other
			// status. Status 10 leaves this screen altogether.
			switch (order.getStatus()) {
			case 10:// 待付款订单转到未支付详情页
				DingdanDetailNotpayActivity.start(getActivity(), orderId);
				getActivity().finish();
				break;

			case 20:// 已领票显示
				ll_bottom.setVisibility(View.VISIBLE);
				v_line.setVisibility(View.VISIBLE);
				tv_cancle.setText("申请退款");
				tv_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (order != null) {
							// When returnReplace is anything but 1, a fixed notice is shown and no
							// refund can be started. Only a value of 1 asks for confirmation and
							// then opens DingdanCancelActivity.
							if (order.returnReplace!=1)
								AlertDialogUtils.startAlert(getActivity(), "您购买的为特殊商品，购买后不能退换。\n如有问题，请拨打010-12345678咨询处理。");
							else{
								String text = "确定申请退款?";
								if (StringUtil.isNotEmpty(text)) {
									AlertDialogUtils.startAlert(getActivity(),
											text, new AlertDialogUtils.OkListener() {

												@Override
												public void onOkClicked() {
													DingdanCancelActivity.start(
															getActivity(),
															order);
												}

											}, null);
								}
							}
						}
					}
				});
				tv_ok.setText("查看电子票");
				tv_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap rebuilds the popup, replacing the earlier pop and holder, and
						// then fills it from the loaded order.
						initCardView();
						holder.setData(order);
						if (pop != null) {
							pop.setBackgroundDrawable(new BitmapDrawable());
							pop.setOutsideTouchable(true);
							pop.showAtLocation(cardPopView,
									Gravity.TOP, 0, 0);
						}
					}
				});
				break;
			case 60://去评价
				ll_bottom.setVisibility(View.VISIBLE);
				v_line.setVisibility(View.VISIBLE);
				tv_cancle.setText("再次购买");
				tv_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventDetailActivity.start(getActivity(), order.getEventId());
					}
				});
				tv_ok.setText("去评价");
				tv_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CreateCommentActivity.start(getActivity(), order.getOrderId(), order.getEventTitle());
					}
				});
				break;
			case 70://再次购买
				ll_bottom.setVisibility(View.GONE);
				v_line.setVisibility(View.GONE);
				break;
			case 100:
			case 109:
			case 110:
			case 111:
			case 120:
			default:
				ll_bottom.setVisibility(View.GONE);
				v_line.setVisibility(View.GONE);
				break;
			}
		}

		private void setPersons() {
			// Clearing the rows first keeps a refetch from adding duplicates.
			ll_ins.removeAllViews();
			// Adds one row for each of order.specPerson people. Name and ID are filled only when
			// getInsuranceInfo has a non-null entry at that index; rows past the end of the list
			// stay blank.
			for (int i = 0; i < order.specPerson; i++) {
				View v = View.inflate(getActivity(), R.layout.layout_ins_tv,
						null);
				ArrayList<String> arr = order.getInsuranceInfo();
				if (arr != null && arr.size() > i && arr.get(i) != null) {
					TextView tv_name = (TextView) v
							.findViewById(R.id.et_per_name);
					// Each entry holds the name and the ID separated by '@', e.g. "A@123" gives
					// the name A and the ID 123.
					tv_name.setText(arr.get(i).split("@")[0]);
					TextView tv_id = (TextView) v.findViewById(R.id.et_per_id);
					tv_id.setText(arr.get(i).split("@")[1]);
				}
				ll_ins.addView(v);

			}
		}

		/**
		 * Holds the views of the e-ticket popup. They are injected from the popup's root, so they
		 * stay separate from the fragment's fields of the same names.
		 */
		private class CardHolder {
			Context context;

			// 普通电子票 单号
			@ViewInject(R.id.tv_card_id)
			TextView tv_card_id;

			// 普通电子票 名称
			@ViewInject(R.id.tv_title)
			TextView tv_title;// 名称

			@ViewInject(R.id.tv_cc)
			TextView tv_cc;// 场次、尺码

			@ViewInject(R.id.tv_num)
			TextView tv_num;// 数量

			@ViewInject(R.id.tv_gg)
			TextView tv_gg;// 规格

			@ViewInject(R.id.tv_price)
			TextView tv_price;// 价格

			@ViewInject(R.id.tv_place)
			TextView tv_place;// 演出地点

			// 普通电子票 有效期开始结束时间
			@ViewInject(R.id.tv_yxq)
			TextView tv_yxq;// 有效期

			// 普通电子票 二维码
			@ViewInject(R.id.iv_card_qr)
			ImageView iv_card_qr;// 二维码

			// 普通电子票 配送方式
			@ViewInject(R.id.tv_name)
			TextView tv_name;// 姓名

			@ViewInject(R.id.tv_phone)
			TextView tv_phone;// 电话

			@ViewInject(R.id.tv_zt)
			TextView tv_zt;

			// 线下电子票
			@ViewInject(R.id.ll_man)
			View ll_man;

			@ViewInject(R.id.tv_man_card)
			TextView tv_man_card;

			@ViewInject(R.id.tv_man_next)
			TextView tv_man_next;

			public CardHolder(Context context, View root) {
				this.context = context;

				ViewUtils.inject(this, root);

			}

			@SuppressWarnings("deprecation")
			public void setData(OrderDTO order) {
				tv_zt.setText(order.getStatusString());
				tv_card_id.setText("手动核销码：" + order.getVerificationCodeManual());
				tv_title.setText(order.getEventTitle());
				switch (order.verifyType) {
				case 2:// 手动核销
					iv_card_qr.setVisibility(View.GONE);
					ll_man.setVisibility(View.VISIBLE);
					tv_man_card.setText("手动核销码："
							+ order.getVerificationCodeManual());
					tv_man_next.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					tv_card_id.setText("票号:" + order.getOrderNum());
					break;
				default:
					iv_card_qr.setVisibility(View.VISIBLE);
					ll_man.setVisibility(View.GONE);
					BitmapFactory.decodeResource(
							getResources(), R.mipmap.icon_logo);
					// The QR bitmap is 103dp square, converted to pixels for the current screen.
					iv_card_qr
							.setImageBitmap(QrCodeUtil.createQRImage(
									order.getVerificationCodeAuto(),
									PixelUtils.dp2px(103),
									PixelUtils.dp2px(103)));
					break;
				}

				tv_cc.setText(order.getSession());

				tv_gg.setText(order.getSpec());
				tv_price.setText("¥" + Util.formatMoney(order.getPrice()));
				tv_num.setText(" X " + order.getCount());

				tv_place.setText(order.getEventAddress());
				tv_name.setText(order.getCustomer());
				tv_phone.setText(order.getCustomerPhone());

				// The validity start and end are shown on two lines.
				tv_yxq.setText(order.validityStart + "\n" + order.validityEnd);
			}
		}

		/**
		 * Tapping the event address opens the event page once the order has loaded; before that it
		 * shows a toast.
		 */
		@OnClick(R.id.tv_event_addr)
		public void onHuodongClicked(View sender) {
			if (order != null)
				EventDetailActivity.start(getActivity(), order.getEventId());
			else
				showToast("订单错误");

		}

		@OnClick(R.id.img_back)
		@Override
		public void onBackClicked(View sender) {
			super.onBackClicked(sender);

		}

		/**
		 * Each of the three event handlers refetches the order so the screen shows the new status,
		 * then posts MineInfoChangedEvent.
		 */
		public void onEventMainThread(DingdanQuerenActivity.DingdanQuerenFragment.PaySuccessEvent event) {
			startGet();
			EventBus.getDefault().post(new Event.MineInfoChangedEvent());
		}

		public void onEventMainThread(Event.OrderCommentEvent event) {
			startGet();
			EventBus.getDefault().post(new Event.MineInfoChangedEvent());
		}

		public void onEventMainThread(Event.OrderStateChangedEvent event) {
			startGet();
			EventBus.getDefault().post(new Event.MineInfoChangedEvent());

		}
	}
}
