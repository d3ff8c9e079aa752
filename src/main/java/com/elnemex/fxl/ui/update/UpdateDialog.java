/*
 * Shows an update prompt built from an inflated layout whose views and click handlers are bound by
 * xUtils ViewUtils injection in the constructor. After construction, setData fills in the version
 * number and description, then creates and shows the AlertDialog. The cancel button dismisses it,
 * and the update button notifies the listener and then dismisses it when a listener was given.
 */
package com.elnemex.fxl.ui.update;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.AppVersion;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UpdateDialog {
	@ViewInject(R.id.tv_new)
	TextView tv_new;
	@ViewInject(R.id.tv_content)
	TextView tv_content;
	@ViewInject(R.id.tv_cancle)
	TextView tv_cancle;
	boolean forceUpdate = false;
	UpdateListener listener;
	Context context;
	View view;
	AlertDialog window;

	public UpdateDialog(Context context, UpdateListener listener) {
		this.listener = listener;
		this.context = context;
		view = View.inflate(context, R.layout.update_pop_window_new, null);
		ViewUtils.inject(this, view);
	}

	public void setData(final AppVersion appVersion) {
		tv_new.setText("已有最新版本：" + appVersion.versionNum);
		tv_content.setText(appVersion.description);
		// The dialog is created empty and shown first, then setContentView puts the inflated
		// layout in it; the reference is kept so dismiss and the click handlers can close it.
		window = new AlertDialog.Builder(context).show();
		window.setContentView(view);
	}

	public void dismiss() {
		// Does nothing until setData has created the window.
		if (window != null)
			window.dismiss();
	}

	@OnClick(R.id.tv_cancle)
	public void onCancleClicked(View v) {
		dismiss();
	}

	@OnClick(R.id.tv_update)
	public void onUpdateClicked(View v) {
		if (listener != null) {
			listener.onUpdateClicked();
			window.dismiss();
		}
	}

	public interface UpdateListener {
		void onUpdateClicked();
	}
}
