/*
 * Shows a share screen hosted in a single fragment. The activity adds MineShareFragment only on
 * first creation. The fragment's click handlers, bound by ViewUtils.inject, send the same title,
 * text, link and logo to WeChat friends or WeChat moments through UMengUtil, or show a bundled
 * image in a dialog. Both share paths first check that the WeChat package is installed.
 */
package com.elnemex.fxl.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.ui.view.AlertDialogUtils;
import com.elnemex.fxl.umhelper.UMengUtil;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享
 * 
 */
public class MineShareActivity extends ActivityBase {

	/**
	 * 启动入口
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, MineShareActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// On recreation the fragment manager restores the existing fragment, so adding a new one
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			setSingleFragment(new MineShareFragment());
		}
	}

	public static final class MineShareFragment extends FragmentBase {

		public MineShareFragment() {
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fragment_mine_share);
			// Injection must follow setRootView because ViewUtils looks up the annotated ids
			// inside rootView.
			ViewUtils.inject(this, rootView);
			return rootView;
		}

		@Override
		@OnClick(R.id.iv_back)
		public void onBackClicked(View sender) {
			super.onBackClicked(sender);
		}
		
		@OnClick(R.id.bt_weixin)
		public void onWeixinClicked(View v){
			// Sharing is attempted only when the WeChat package is installed; otherwise a short
			// toast reports that it is missing and nothing is sent.
			if(!Util.isAppInstalled(getActivity(), "com.tencent.mm")){
				Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
			}else{
				UMengUtil.shareWithImageResource(getActivity(), "放学了,就趣玩", "放学了，汇聚3-12岁孩子的精彩课外活动\n让每个孩子的生活更加精彩！", "http://www.kidsplay.example/t", 
						R.mipmap.icon_logo, SHARE_MEDIA.WEIXIN);
			}
		}
		@OnClick(R.id.bt_circle)
		public void onCircleClicked(View v){
			if(!Util.isAppInstalled(getActivity(), "com.tencent.mm")){
				Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
			}else{
				// Same title, text, link and logo as the friend share; only the target differs,
				// WEIXIN_CIRCLE instead of WEIXIN.
				UMengUtil.shareWithImageResource(getActivity(), "放学了,就趣玩", "放学了，汇聚3-12岁孩子的精彩课外活动\n让每个孩子的生活更加精彩！", "http://www.kidsplay.example/t", 
						R.mipmap.icon_logo, SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		}
		
		@OnClick(R.id.bt_code)
		public void onCodeClicked(View v){
			// Shows a bundled mipmap image in a dialog; no network call is made.
			AlertDialogUtils.startImageAlert(getActivity(),R.mipmap.erwm);
		}
		
	}

}
