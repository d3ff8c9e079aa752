/*
 * Builds one row of a consultation list. load inflates the row layout and binds the annotated view
 * fields, then setData copies a Consult's asker image, name, time and text into them. setData
 * needs load to have run first, because the fields stay null until inject. The reply block is
 * shown and filled only when the consult is marked replied.
 */
package com.elnemex.fxl.ui.event;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.model.Consult;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ConsultHolder implements HolderInterface<Consult>{
	@ViewInject(R.id.uhiv_header_user)
	HttpImageView uhiv_header_user;
	@ViewInject(R.id.tv_name_user)
	TextView tv_name_user;
	@ViewInject(R.id.tv_time_user)
	TextView tv_time_user;
	@ViewInject(R.id.tv_content)
	TextView tv_content;
	@ViewInject(R.id.tv_name_re)
	TextView tv_name_re;
	@ViewInject(R.id.tv_time_re)
	TextView tv_time_re;
	@ViewInject(R.id.tv_content_re)
	TextView tv_content_re;
	@ViewInject(R.id.ll_com_re)
	View ll_com_re;
	@ViewInject(R.id.uhiv_header_re)
	HttpImageView uhiv_header_re;
	@Override
	public View load(Context context) {
		View view=View.inflate(context, R.layout.fragment_event_detail_recom_cell, null);
		// Fills every @ViewInject field from the inflated view by its id; setData relies on this
		// having happened.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void setData(Consult obj) {
		// A null Consult leaves the views as they were.
		if(obj!=null){
			uhiv_header_user.setUrl(obj.customerLogoUrl);
			tv_name_user.setText(obj.customerName);
			tv_time_user.setText(obj.consultTime);
			tv_content.setText(obj.content);
			// An unreplied consult hides the reply block with GONE, so it takes no space, and its
			// reply fields are not written.
			if(!obj.replied){
				ll_com_re.setVisibility(View.GONE);
			}else{
				ll_com_re.setVisibility(View.VISIBLE);
				uhiv_header_re.setUrl(obj.userLogoUrl);
				tv_name_re.setText(obj.userName);
				tv_time_re.setText(obj.replyTime);
				tv_content_re.setText(obj.reply);
			}
		}
	}

}
