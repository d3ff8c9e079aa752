/*
 * Resets the password with a phone verification code. The activity hosts LoginSnsFragment, which
 * fills the phone field from mUser, asks for a code through MyProtocol.startStartSendCheckCode and
 * submits phone, code and new password through startResetPassword. A successful code request
 * starts TimeCount, a 90-second countdown that disables the get-code view and rewrites its text
 * each second. The submit handler checks its inputs in a fixed order and shows a toast for the
 * first one that fails; a successful reset shows a toast and closes the activity.
 */
package com.elnemex.fxl.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.protocol.MyProtocol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;

/**
 * 重新设置密码
 * 
 */
public class ResetPassActivity extends ActivityBase {

	/**
	 * 启动入口
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, ResetPassActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// Only a fresh start adds the fragment; after recreation the restored one is kept, which
		// avoids a duplicate.
		if (savedInstanceState == null) {
			setSingleFragment(new LoginSnsFragment());
		}
	}

	public static final class LoginSnsFragment extends FragmentBase {

		@ViewInject(R.id.et_phone)
		EditText et_phone;
		
		@ViewInject(R.id.et_getsns)
		TextView et_getsns;
		
		@ViewInject(R.id.et_sns)
		EditText et_sns;
		
		@ViewInject(R.id.et_pass)
		EditText et_pass;
		
		@ViewInject(R.id.tv_title)
		TextView tv_title;
		
		@ViewInject(R.id.tv_right)
		TextView tv_right;
		
		@ViewInject(R.id.tv_login)
		TextView tv_login;
		
		public LoginSnsFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fragment_reset_pass);
			// init reads et_phone, so it has to run after injection has filled the fields.
			ViewUtils.inject(this, rootView);
			init();
			return rootView;
		}
		
		private void init() {
			// The phone comes from the user held in FragmentBase, so normally only the code and
			// new password need typing.
			et_phone.setText(mUser.getPhone());
		}

		/**
		 * 确认
		 * 
		 * @param v
		 */
		@OnClick(R.id.tv_login)
		public void onNextClicked(View v) {
			if (et_phone.getText() != null) {
				String phone = et_phone.getText().toString().trim();
				// The phone must be exactly 11 characters after trimming, so an 11-digit entry
				// with surrounding spaces passes, and a 10-digit one gets the length toast. Only
				// then is its format checked.
				if (!phone.isEmpty() && phone.length() == 11) {
					if (!BkUtil.isValidPhone(phone)) {
						showToast("请输入正确的手机号");
					} else {
						// The code is only required to be non-empty; its length is not checked on
						// this screen.
						if(et_sns.getText() != null && et_sns.getText().length() > 0){
							String sns = et_sns.getText().toString();
							if(et_pass.getText() != null){
								String pass = et_pass.getText().toString();
								// The bounds are inclusive: 6 and 16 characters are accepted,
								// while 5 or 17 get the length toast.
								if(pass.length() >= 6 && pass.length() <= 16){
									MyProtocol.startResetPassword(rpc, phone, sns, pass, null, new Rpc.RpcResultListener() {
										
										@Override
										public void onRpcResult(Rpc.RpcResult rr) {
											if(rr.isSucceed()){
												showToast("密码修改成功");
												// Finishing the activity closes the whole screen,
												// since this fragment is its only content.
												getActivity().finish();
											} else {
												showError(rr);
											}
										}
									});
								}else{
									showToast("密码长度为6到16位");
								}
							} else {
								showToast("密码不能为空");
							}
						} else {
							showToast("验证码不能为空");
						}						
					}
				} else {
					showToast("手机号长度必须为11位");
				}
			} else {
				showToast("手机号不能为空");
			}
		}


		@Override
		@OnClick(R.id.iv_back)
		public void onBackClicked(View sender) {
			super.onBackClicked(sender);
		}
		
		@OnClick(R.id.et_getsns)
		public void onGetSnsClicked(View v){
			if(et_phone.getText() != null){
				String phone = et_phone.getText().toString().trim();
				if (!phone.isEmpty() && phone.length() == 11) {
					if (!BkUtil.isValidPhone(phone)) {
						showToast("请输入正确的手机号");
					} else {
						MyProtocol.startStartSendCheckCode(rpc, phone, null, new MyProtocol.SendCheckCodeListener() {
							
							@Override
							public void onSendCheckCode(Rpc.RpcResult rr) {
								if(rr.isSucceed()){
									// The timer starts only after the server confirms the send, so
									// a failed request leaves the view clickable for an immediate
									// retry.
									TimeCount timeCount = new TimeCount(90000, 1000, et_getsns); 
									timeCount.start();
								}else{
									showToast("发送失败");
								}
							}
						});
					}
				} else {
					showToast("手机号长度必须为11位");
				}
			} else {
				showToast("手机号不能为空");
			}
		}
		
		/**
		 * Countdown for the get-code view. It stays unclickable while ticking and is re-enabled
		 * with a retry label when the time runs out.
		 */
		class TimeCount extends CountDownTimer {
			
			TextView et_getsns;
		    public TimeCount(long millisInFuture, long countDownInterval, TextView et_getsns) {  
		        super(millisInFuture, countDownInterval);  
		        this.et_getsns = et_getsns;
		    }  
		  
		    @Override  
		    public void onFinish() {  
		        et_getsns.setText("重新获取");  
		        et_getsns.setClickable(true);
		    }

		    @Override  
		    public void onTick(long millisUntilFinished) {  
		        // Clickability is cleared on every tick, so repeated taps cannot request new codes
		        // until onFinish restores it.
		        et_getsns.setClickable(false);
		        // Integer division truncates: 89999 ms left shows 89 seconds.
		        et_getsns.setText("剩余" + millisUntilFinished / 1000 + "秒");
		    }  
		}  
	}

}
