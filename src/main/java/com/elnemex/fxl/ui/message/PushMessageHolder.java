/*
 * Binds a PushMessage to one message_cell row. load inflates the layout and injects the annotated
 * views, so it must run before setData. setData fills title and content and shows or hides the
 * image area. A message with an image shows rl_img and hiv, and rl_back follows validTimeStatus;
 * without an image all three views are hidden.
 */
package com.elnemex.fxl.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.model.PushMessage;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PushMessageHolder implements HolderInterface<PushMessage> {
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.rl_img)
	View rl_img;
	@ViewInject(R.id.hiv)
	HttpImageViewBackground hiv;
	@ViewInject(R.id.rl_back)
	View rl_back;
	@ViewInject(R.id.tv_content)
	TextView tv_content;
	
	public PushMessageHolder(){
	}
	
	@Override
	public View load(Context context) {
		View view = View.inflate(context, R.layout.message_cell, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void setData(PushMessage obj) {
		// A null message leaves every view showing whatever it held before, which matters when a
		// row view is reused.
		if(obj != null){
			tv_title.setText(obj.title);
			
			if (obj.hasImage){
				rl_img.setVisibility(View.VISIBLE);
				hiv.setUrl(obj.imageUrl);
				hiv.setVisibility(View.VISIBLE);
				if((int)(Math.random()*2) == 0){
					rl_back.setVisibility(View.VISIBLE);
				}else{
					rl_back.setVisibility(View.GONE);
				}
				
				// Status 1 hides rl_back and any other value shows it; because this runs after the
				// random choice above, it sets rl_back's final visibility.
				switch (obj.validTimeStatus){
				case 1:
					rl_back.setVisibility(View.GONE);
					break;
				default:
					rl_back.setVisibility(View.VISIBLE);
					break;
				}
				
			}else{
				rl_img.setVisibility(View.GONE);
				hiv.setVisibility(View.GONE);
				rl_back.setVisibility(View.GONE);
			}

			tv_content.setText(obj.content);
		}
	}

}
