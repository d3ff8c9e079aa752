/*
 * Asks the server for version info and, when an update is needed, shows UpdateDialog, whose update
 * button opens the version's channel URL with an ACTION_VIEW intent. checkUpdate starts the
 * request through MyProtocol. On success the callback hands the result to checkVersion, which
 * compares it with the installed version value and either shows the dialog or, if toast is true,
 * reports that the app is current.
 */
package com.elnemex.fxl.ui.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.AppVersion;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.util.ToastUtil;

import renneren.com.o2o.base.Rpc;

public class UpdateUtil {
	public static void checkUpdate(final Context context, Rpc rpc) {
		checkUpdate(context, rpc, false);
	}

	/**
	 * toast only controls the already-up-to-date message; the dialog appears whenever an update is
	 * needed, whatever its value.
	 */
	public static void checkUpdate(final Context context, Rpc rpc, final boolean toast) {
		MyProtocol
				.startGetVersion(rpc, null, new MyProtocol.GetVersionListener() {
					@Override
					public void onGetVersion(Rpc.RpcResult rr, AppVersion appVersion) {
						if (rr.isSucceed()) {
							checkVersion(context, appVersion, toast);
						} else {
							// Failures are only logged, with the header message, or an empty
							// message when no header came back.
							Log.e("getVersionError", rr.header != null ? rr.header.msg : "");
						}
					}
				});
	}

	private static void checkVersion(final Context context, final AppVersion version, boolean toast) {
		// A null version is treated the same as being up to date.
		if (version == null) {
			if (toast) {
				ToastUtil.show(context, "当前版本已经是最新版本");
			}
			return;
		}
		int verId = MyApplication.getVersionValue(context);
		// Only results 1 and 2 open the dialog; 0 gives the optional toast and any other value
		// does nothing.
		int res = version.isNeedUpdate(verId);
		if (res == 0) {
			// 当前版本是最新版本
			if (toast) {
				ToastUtil.show(context, "当前版本已经是最新版本");
			}
		} else if (res == 1 || res == 2) {
			// 需要更新
			showUpdateWindow(context, version);
		}
	}

	private static void showUpdateWindow(final Context context, final AppVersion version) {
		UpdateDialog dialog = new UpdateDialog(context, new UpdateDialog.UpdateListener() {
			@Override
			public void onUpdateClicked() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String url = version.getChannelUrl(context);
				// With no URL for this channel the click opens nothing; UpdateDialog still
				// dismisses itself after this returns.
				if (url == null) return;
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					// If no installed app can view the URL, the exception is swallowed and the
					// click simply has no effect.
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		dialog.setData(version);
	}
}
