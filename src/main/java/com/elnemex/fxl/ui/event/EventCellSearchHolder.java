/*
 * Builds one search-result cell for an event. load inflates the layout, injects the annotated
 * fields, sets the image height ratio and strikes through the original price. setData fills the
 * image, tag, score, title, prices and time from an EventDTO. The two-argument setData also fills
 * in the distance, using the event's own distance text or a value computed from a location. load
 * must run before either setData.
 */
package com.elnemex.fxl.ui.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.elnemex.fxl.util.PixelUtils;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import myutil.util.BkImageUtil;

import renneren.com.o2o.util.StringUtil;

public class EventCellSearchHolder implements HolderInterface<EventDTO>{
	@ViewInject(R.id.hiv)
	HttpImageViewBackground hiv;
	@ViewInject(R.id.tv_tag)
	TextView tv_tag;
	@ViewInject(R.id.tv_star)
	TextView tv_star;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	@ViewInject(R.id.tv_price_or)
	TextView tv_price_or;
	@ViewInject(R.id.tv_length)
	TextView tv_length;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.ll_star)
	LinearLayout ll_star;
	Context context;
	@Override
	public View load(Context context) {
		this.context=context;
		View view=View.inflate(context, R.layout.event_cell_search_result, null);
		ViewUtils.inject(this, view);
		hiv.setHeightRatio(0.6109215017064846);
		// The strike-through is set once per inflated cell, so setData only has to change the
		// original price's text.
		tv_price_or.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
		return view;
	}

	@Override
	public void setData(EventDTO obj) {
		hiv.setUrl(obj.getImageUrl());
		//标签
		if(StringUtil.isNotEmpty(obj.getTag())){
			tv_tag.setVisibility(View.VISIBLE);
			tv_tag.setText(obj.getTag());
			// "#90" is the alpha byte. tagColor's RGB prints as six hex digits: 0xF3635E gives
			// "#90f3635e", 0xFF gives "#900000ff".
			int color=Color.parseColor("#90"+String.format("%06x" , obj.getTagColor() & 0xFFFFFF));
			// The corner radius is 5dp, converted to pixels for the screen density before the
			// rounded solid drawable is built.
			tv_tag.setBackground(BkImageUtil.getDrawableCornerSolid(PixelUtils.dp2px(5.0F), color));
		}else{
			tv_tag.setVisibility(View.GONE);
		}
		//星星
		tv_star.setText(""+obj.getScore());
		//标题
		tv_title.setText(obj.getEventTitle());
		//现价
		tv_price.setText(obj.getPresentPrice());
		//原价
		tv_price_or.setText(obj.getOriginalPrice());
		//时间
		tv_time.setText(obj.getEventTime());
	}
	private void setStar(EventDTO obj){
		for(int i=0;i<5;i++){
			setStar((ImageView)ll_star.getChildAt(i), obj.getScore(),i);
		}
	}
	private void setStar(ImageView img,double star,int i){
		if(star<0.25+i){
			img.setImageResource(R.mipmap.meishuguan_starhuise);
		}else if(star<0.75+i){
			img.setImageResource(R.mipmap.meishuguan_star02);
		}else {
			img.setImageResource(R.mipmap.meishuguan_star);
		}
	}

	public void setData(EventDTO obj,BDLocation location) {
		// Fills the common fields first, then only the distance label, which the one-argument
		// setData leaves untouched.
		setData(obj);
//		距离
		if(StringUtil.isNotEmpty(obj.getDistance())){
			tv_length.setText(obj.getDistance());
		}else{
			tv_length.setText(Util.getLength(location, obj.getGpsLat(), obj.getGpsLng()));
		}
	}


}
