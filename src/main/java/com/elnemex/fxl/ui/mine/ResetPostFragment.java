/*
 * Edits a recipient record made of name, phone and address. When the view is created it fetches
 * the current record with the user's ticket and fills the three fields. The bt_cancle click checks
 * the fields and sends them back through startSetRecipientInfo, then closes the activity once the
 * server confirms. mRecipient holds the fetched record and is passed into the save call, so it is
 * still null if the user saves before the fetch succeeds.
 */
package com.elnemex.fxl.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.Recipient;
import com.elnemex.fxl.protocol.MyProtocol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * 地址设置
 * 
 */
public class ResetPostFragment extends FragmentBase {

	@ViewInject(R.id.et_phone)
	EditText et_phone;
	
	@ViewInject(R.id.et_name)
	EditText et_name;
	
	@ViewInject(R.id.et_addr)
	EditText et_addr;
	
	
	/**
	 * Record returned by startGet; stays null until that request succeeds.
	 */
	Recipient mRecipient;
	public ResetPostFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.fragment_reset_post);
		ViewUtils.inject(this, rootView);
		// The fetch starts only after injection, because its callback writes into the injected
		// fields through updateUi.
		startGet();
		return rootView;
	}
	
	private void startGet() {
		MyProtocol.startGetRecipientInfo(rpc, getTicket(), null, new MyProtocol.GetRecipientInfoListener() {
			
			@Override
			public void onGetRecipient(Rpc.RpcResult rr, Recipient recipient) {
				if(rr.isSucceed()){
					mRecipient = recipient;
					updateUi();
				}else{
					showError(rr);
				}
			}
		});
	}

	private void updateUi() {
		// A successful reply with no record leaves the fields as inflated, so the user fills them
		// from scratch.
		if(mRecipient != null){
			et_name.setText(mRecipient.recipient);
			et_phone.setText(mRecipient.phone);
			et_addr.setText(mRecipient.address);
		}
	}
	
	/**
	 * Saves the recipient. The phone must pass BkUtil.isValidPhone, and the name and address must not
	 * be empty.
	 */
	@OnClick(R.id.bt_cancle)
	public void onCancleClicked(View v){
		// The phone is taken as typed, with no trim, so any surrounding spaces reach isValidPhone.
		String phone = et_phone.getText().toString();
		if(!BkUtil.isValidPhone(phone)){
			showToast("请输入正确的手机号");
		}else{
			String name = et_name.getText().toString();
			String addr = et_addr.getText().toString();
			if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(addr)){
				MyProtocol.startSetRecipientInfo(rpc, mRecipient, getTicket(), name, phone, addr, null, new Rpc.RpcResultListener() {
					
					@Override
					public void onRpcResult(Rpc.RpcResult rr) {
						if(rr.isSucceed()){
							// The success toast shows the message text from the server's reply
							// header instead of a fixed string.
							showToast(rr.header.msg);
							getActivity().finish();
						}else{
							showError(rr);
						}
					}
				});
			}else{
				showToast("请输入姓名和地址信息");
			}
		}
	}
	
	@Override
	@OnClick(R.id.iv_back)
	public void onBackClicked(View sender) {
		super.onBackClicked(sender);
	}
}
