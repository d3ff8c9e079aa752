/*
 * Opens the recipient address screen: start launches the activity, and onCreate adds a
 * ResetPostFragment only on first creation, leaving a restored fragment in place after recreation.
 */
package com.elnemex.fxl.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnemex.fxl.base.ActivityBase;

/**
 * 地址设置
 * 
 */
public class ResetPostActivity extends ActivityBase {

	/**
	 * 启动入口
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, ResetPostActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		if (savedInstanceState == null) {
			setSingleFragment(new ResetPostFragment());
		}
	}

}
