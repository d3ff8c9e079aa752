/*
 * Builds small custom dialogs: titled confirm boxes, a title-only notice, an image popup, a
 * red-packet prompt and a text-entry box. Each method inflates its own layout, creates a plain
 * Dialog, shows it, clears the window background, sets the layout as content and strips the system
 * title divider; most also shift the window by a dp offset. In the confirm-style dialogs the OK
 * and cancel handlers call their optional listener and then cancel the dialog, so a null listener
 * still closes it.
 */
package com.elnemex.fxl.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.util.PixelUtils;

import renneren.com.o2o.util.StringUtil;

public class AlertDialogUtils {
	/** 提示框 标题 加内容 */
	public static void startAlert(final Context context, String title, String content, final OkListener okListener,
			final CancleListener cancleListener) {
		View v = View.inflate(context, R.layout.alert_layout_title_content, null);
		final Dialog dialog = new Dialog(context);
		// Only this variant turns off closing on an outside tap.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window w = dialog.getWindow();
		// （添加这句就可以是对话框的部分不受影响）,添加这行代码之后就可以去除自带背景
		w.setBackgroundDrawableResource(R.color.nocolor);
		// Dialog弹出位置
		WindowManager.LayoutParams params = w.getAttributes();
		// With the dialog's default centred placement, a negative y moves it up; dp2px(-100) on a
		// 3x density screen gives -300 px.
		params.y = PixelUtils.dp2px(-100);
		w.setAttributes(params);

		dialog.setContentView(v);

		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(title);

		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(content);

		// 小米手机特殊处理
		doInMi2s(context, dialog);

		v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onOkClicked();
				}
				// The dialog closes after the listener returns, whether or not a listener was
				// given.
				dialog.cancel();
			}
		});

		v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancleListener != null) {
					cancleListener.onCancleClicked();
				}
				dialog.cancel();
			}
		});
	}

	/**
	 * 去除系统对话框头部的蓝色横线
	 */
	private static void doInMi2s(Context context, Dialog dialog) {
		try {
			// getIdentifier looks up the framework title divider by name; if it is not found, or
			// the dialog has no such view, the lookup yields null and the resulting exception is
			// caught and printed, leaving the dialog unchanged.
			int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = dialog.findViewById(dividerID);
			divider.setBackgroundColor(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 提示框 标题 */
	public static void startAlert(final Context context, String title) {
		View v = View.inflate(context, R.layout.alert_layout_single, null);
		final Dialog dialog = new Dialog(context);
		// This notice has no buttons of its own, so closing is left to the dialog's default cancel
		// handling.
		dialog.show();

		Window w = dialog.getWindow();
		// （添加这句就可以是对话框的部分不受影响）,添加这行代码之后就可以去除自带背景
		w.setBackgroundDrawableResource(R.color.nocolor);
		// Dialog弹出位置
		WindowManager.LayoutParams params = w.getAttributes();
		// Raised by 75 dp, less than the 100 dp used by the confirm variants.
		params.y = PixelUtils.dp2px(-75);
		w.setAttributes(params);

		dialog.setContentView(v);

		// 小米手机特殊处理
		doInMi2s(context, dialog);

		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(title);

	}

	public static void startAlert(final Context context, String title, final OkListener okListener,
			final CancleListener cancleListener) {
		View v = View.inflate(context, R.layout.alert_layout, null);
		final Dialog dialog = new Dialog(context);
		dialog.show();

		Window w = dialog.getWindow();
		// （添加这句就可以是对话框的部分不受影响）,添加这行代码之后就可以去除自带背景
		w.setBackgroundDrawableResource(R.color.nocolor);
		// Dialog弹出位置
		WindowManager.LayoutParams params = w.getAttributes();
		params.y = PixelUtils.dp2px(-100);
		w.setAttributes(params);
		dialog.setContentView(v);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(title);

		// 小米手机特殊处理
		doInMi2s(context, dialog);

		v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onOkClicked();
				}
				dialog.cancel();
			}
		});

		v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancleListener != null) {
					cancleListener.onCancleClicked();
				}
				dialog.cancel();
			}
		});
	}

	/**
	 * Shows the given drawable resource in a popup without buttons, raised by 100 dp.
	 */
	public static void startImageAlert(final Context context, int resource) {
		View v = View.inflate(context, R.layout.alert_show_image, null);
		final Dialog dialog = new Dialog(context);
		dialog.show();

		Window w = dialog.getWindow();
		// （添加这句就可以是对话框的部分不受影响）,添加这行代码之后就可以去除自带背景
		w.setBackgroundDrawableResource(R.color.nocolor);
		// Dialog弹出位置
		WindowManager.LayoutParams params = w.getAttributes();
		params.y = PixelUtils.dp2px(-100);
		w.setAttributes(params);

		dialog.setContentView(v);

		// 小米手机特殊处理
		doInMi2s(context, dialog);

		ImageView iv = (ImageView) v.findViewById(R.id.iv_image);
		iv.setImageResource(resource);


	}

	/**
	 * Shows the title in the red-packet layout; tv_next runs the optional OK listener and then
	 * closes, while guanbi only closes.
	 */
	public static void startRedAlert(final Context context, String title, final OkListener okListener) {
		View v = View.inflate(context, R.layout.alert_red_packet, null);
		final Dialog dialog = new Dialog(context);
		dialog.show();

		Window w = dialog.getWindow();
		// （添加这句就可以是对话框的部分不受影响）,添加这行代码之后就可以去除自带背景
		w.setBackgroundDrawableResource(R.color.nocolor);
		// Dialog弹出位置
		WindowManager.LayoutParams params = w.getAttributes();
		params.y = PixelUtils.dp2px(-50);
		// Besides moving up 50 dp, this dialog is also shifted 20 dp horizontally from the centre.
		params.x = PixelUtils.dp2px(20);
		w.setAttributes(params);
		dialog.setContentView(v);

		// 小米手机特殊处理
		doInMi2s(context, dialog);

		TextView tv_title = (TextView) v.findViewById(R.id.tv_red);
		tv_title.setText(title);

		v.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onOkClicked();
				}
				dialog.cancel();
			}
		});
		v.findViewById(R.id.guanbi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Text-entry variant: the title is also used as the input hint, and no position offset is
	 * applied, so the dialog stays in its default place.
	 */
	public static void startAlert(final Context context, String title, final ChangeInfoAlertListener listener) {
		View v = View.inflate(context, R.layout.alert_change, null);
		final Dialog dialog = new Dialog(context);
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(R.color.nocolor);
		dialog.setContentView(v);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		final EditText et = (EditText) v.findViewById(R.id.et_content);
		tv_title.setText(title);
		et.setHint(title);

		// 小米手机特殊处理
		doInMi2s(context, dialog);

		v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = et.getText().toString();
				// Input that is blank after trimming shows a toast and closes without calling the
				// listener; otherwise the untrimmed text is passed on, so " ab " reaches the
				// listener with its spaces.
				if (StringUtil.isEmpty(s.trim())) {
					Toast.makeText(context, "昵称不可为空", Toast.LENGTH_SHORT).show();
					dialog.cancel();
				} else if (listener != null) {
					// The dialog closes before the listener receives the text.
					dialog.cancel();
					listener.onClick(s);
				}

			}
		});

		v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
	}

	public interface ChangeInfoAlertListener {
		public void onClick(String content);
	}

	public interface OkListener {
		public void onOkClicked();
	}

	public interface CancleListener {
		public void onCancleClicked();
	}
}
