/*
 * Binds or changes the user's phone number with a verification code, reusing the
 * fragment_login_sns layout. init retitles the screen, hides the extra sections and turns submit
 * on only while the code field holds 6 characters. Getting a code works as a 90-second countdown.
 * Submit checks the phone and checkLogin, then calls startBindPhone when mUser has no phone,
 * storing the returned UserDTO, or startResetPhone otherwise, updating mUser's phone in place.
 * Both paths post events on the default EventBus before finishing.
 */
package com.elnemex.fxl.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * 绑定手机
 * 
 */
public class ResetPhoneActivity extends ActivityBase {

	/**
	 * 启动入口
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, ResetPhoneActivity.class);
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
		
		@ViewInject(R.id.et_pass)
		EditText et_pass;
		
		@ViewInject(R.id.tv_title)
		TextView tv_title;
		
		@ViewInject(R.id.ll_fast)
		View ll_fast;
		
		@ViewInject(R.id.ll_fast_channel)
		View ll_fast_channel;
		
		@ViewInject(R.id.tv_pass_login)
		TextView tv_pass_login;
		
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
			// The shared layout is adapted in init, which must run after injection because it
			// writes to the injected views.
			setRootView(R.layout.fragment_login_sns);
			ViewUtils.inject(this, rootView);
			init();
			return rootView;
		}
		
		private void init() {
			tv_title.setText("绑定手机");
			tv_right.setVisibility(View.GONE);
			tv_login.setText("提交");
			ll_fast.setVisibility(View.GONE);
			ll_fast_channel.setVisibility(View.GONE);
			et_getsns.setText("发送验证码");
			// INVISIBLE keeps the view's space while GONE removes it, so the layout differs
			// between users with and without a stored phone.
			if(mUser == null || StringUtil.isEmpty(mUser.getPhone())){
				tv_pass_login.setVisibility(View.INVISIBLE);
			} else {
				tv_pass_login.setVisibility(View.GONE);
			}
			// On this screen et_pass holds the verification code, as the empty-field toast in
			// onNextClicked shows.
			et_pass.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Submit is enabled only while the code is exactly 6 characters long, wherever
					// the edit was made.
					if(s.length() == 6){
						tv_login.setSelected(true);
						tv_login.setClickable(true);
					} else {
						tv_login.setSelected(false);
						tv_login.setClickable(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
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
				// The phone must be exactly 11 characters after trimming and must then pass
				// BkUtil.isValidPhone, before any login check.
				if (!phone.isEmpty() && phone.length() == 11) {
					if (!BkUtil.isValidPhone(phone)) {
						showToast("请输入正确的手机号");
					} else if (checkLogin()) {
							// Here the code only has to be non-empty; the watcher above is what
							// ties submit to a 6-character code.
							if(et_pass.getText() != null && et_pass.getText().length() > 0){
								String pass = et_pass.getText().toString();
								// A user without a phone binds one and gets a new UserDTO back. A
								// user with a phone changes it instead. Both branches need mUser,
								// which checkLogin has made sure of.
								if(StringUtil.isEmpty(mUser.getPhone())){
									MyProtocol.startBindPhone(rpc, phone, pass, mUser.getTicket(), null, new MyProtocol.RegisterLoginListener() {
										
										@Override
										public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
											if(rr.isSucceed()){
												setUser(user);
												// A new user object was stored: UserChangedEvent, and
												// the settings event for an open settings screen.
												EventBus.getDefault().post(
														new Event.UserChangedEvent());
												EventBus.getDefault().post(new Event.UserSettingChangedEvent());
												getActivity().finish();
											} else {
												showError(rr);
											}
										}
									});
								} else {
									MyProtocol.startResetPhone(rpc, phone, pass, mUser.getTicket(), null, new Rpc.RpcResultListener() {
										
										@Override
										public void onRpcResult(Rpc.RpcResult rr) {
											if(rr.isSucceed()){
												// Unlike the bind branch, this keeps the same mUser
												// object, sets the new number on it, stores it again
												// and posts only the settings event.
												mUser.setPhone(phone);
												setUser(mUser);
												EventBus.getDefault().post(
														new Event.UserSettingChangedEvent());
												getActivity().finish();
											} else {
												showError(rr);
											}
										}
									});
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
									// The countdown starts only after the server confirms the
									// send, so a failed request leaves the view clickable for an
									// immediate retry.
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
		 * Countdown for the get-code view, ticking every 1000 ms for 90000 ms; it restores
		 * clickability and a retry label when it finishes.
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
		        // Clickability is cleared on each tick, so taps cannot request new codes while the
		        // countdown runs.
		        et_getsns.setClickable(false);
		        // Integer division truncates: 45500 ms left shows 45 seconds.
		        et_getsns.setText("剩余" + millisUntilFinished / 1000 + "秒");
		    }  
		}  
	}

}
