/*
 * Builds one event cell. load inflates the event_cell layout, injects the annotated fields and
 * sets the image's height ratio. setData then fills the cell from an EventDTO and the device
 * location, so load must run first. The price label's background reflects the stock flag. When the
 * event carries no distance text, the distance is computed from the location instead.
 */
package com.elnemex.fxl.ui.event;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.R;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

import renneren.com.o2o.util.StringUtil;

public class EventCellHolder {
	/**
	 * Public, static and non-final, so other code can change it; load reads it on each call, so a
	 * change affects only cells inflated afterwards.
	 */
	public static double ratios=0.4858757062146893;
		@ViewInject(R.id.riv_img)
		RoundedImageView riv_img;
		@ViewInject(R.id.tv_class)
		TextView tv_class;
		@ViewInject(R.id.tv_free)
		TextView tv_free;
		@ViewInject(R.id.tv_title)
		TextView tv_title;
		@ViewInject(R.id.tv_dis)
		TextView tv_dis;
		@ViewInject(R.id.tv_place)
		TextView tv_place;
		@ViewInject(R.id.tv_time)
		TextView tv_time;
		@ViewInject(R.id.tv_num)
		TextView tv_num;
		@ViewInject(R.id.tv_num2)
		TextView tv_num2;

		public View load(Context context) {
			View view = View.inflate(context, R.layout.event_cell, null);
			ViewUtils.inject(this, view);
			riv_img.setHeightRatio(ratios);
			return view;
		}

		public void setData(EventDTO event,BDLocation location) {
			if (event != null) {
				riv_img.setUrl(event.getImageUrl());
				tv_class.setText(event.getType());
				tv_free.setText(event.getPresentPrice());
				// A nonzero stock flag gets a translucent red background and zero gets translucent
				// black; both use alpha 144 out of 255.
				if(event.getStockFlag()!=0){
					tv_free.setBackgroundColor(Color.argb(144, 243, 99, 94));
				}else{
					tv_free.setBackgroundColor(Color.argb(144, 0, 0, 0));
				}
				tv_title.setText(event.getEventTitle());
				// Distance text supplied with the event wins; otherwise Util.getLength derives it
				// from the location and the event's coordinates. Both branches prefix a space.
				if(StringUtil.isNotEmpty(event.getDistance())){
					tv_dis.setText(" "+event.getDistance());
				}else{
					tv_dis.setText(" "+Util.getLength(location, event.getGpsLat(), event.getGpsLng()));
				}
				tv_place.setText(event.getAddress());
				tv_time.setText(event.getEventTime());
				// Concatenating with "" turns the counts into strings before they are shown.
				tv_num.setText(""+event.getCommentNum());
				tv_num2.setText(""+event.getSubscribeNum());
			}
		}

}
