/*
 * Binds one ArticleDTO to a list cell. load inflates found_cell and fills the @ViewInject fields,
 * so it must run before setData or setNum. setData writes the image URL, brief, date, like count,
 * liked state and comment count into the views, and fills the tag only when type is non-empty.
 * setNum records a new like count in both the view and the DTO, so binding the same object again
 * shows the updated state.
 */
package com.elnemex.fxl.ui.found;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.model.ArticleDTO;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.elnemex.fxl.util.PixelUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import myutil.util.BkImageUtil;

import renneren.com.o2o.util.StringUtil;

public class FoundArticleHolder implements HolderInterface<ArticleDTO> {

    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.tv_tag)
    TextView tv_tag;
    @ViewInject(R.id.tv_date)
    TextView tv_date;
    @ViewInject(R.id.tv_love)
    public TextView tv_love;
    @ViewInject(R.id.tv_com)
    TextView tv_com;
    @ViewInject(R.id.hiv)
    HttpImageViewBackground hiv;

    @Override
    public View load(Context context) {
        View v = View.inflate(context, R.layout.found_cell, null);
        // Until this runs, hiv and the text views are null, so setData and setNum depend on load
        // having been called first.
        ViewUtils.inject(this, v);
        hiv.setHeightRatio(0.5533707865168539);
        return v;
    }

    @Override
    public void setData(ArticleDTO obj) {
        hiv.setUrl(obj.imageUrl);
        tv_content.setText(obj.brief);
        if(StringUtil.isNotEmpty(obj.type)){
            tv_tag.setText(obj.type);
            // Puts "90" in front of the six hex digits of typeColor as the alpha byte, e.g.
            // 0xff0000 gives "#90ff0000".
            int c = Color.parseColor("#90" + String.format("%06x", obj.typeColor & 0xFFFFFF));
            tv_tag.setBackground(BkImageUtil.getDrawableCornerStroke(PixelUtils.dp2px(5), Color.WHITE, PixelUtils.dp2px(1), c));
            // The tag text uses the same translucent colour c that was passed to the rounded
            // background drawable.
            tv_tag.setTextColor(c);
        }
        tv_date.setText(obj.createTime);
        // Appending to an empty string turns the int into text. Passing the int straight to
        // setText would make Android read it as a string resource id.
        tv_love.setText("" + obj.recommend);
        tv_love.setSelected(obj.love);
        tv_com.setText("" + obj.comment);

    }

    /**
     * Marks obj as liked and stores num in it as well as in the label, so a later setData on the
     * same DTO keeps the count and selected state.
     */
    public void setNum(ArticleDTO obj, int num) {
        tv_love.setText("" + num);
        tv_love.setSelected(true);
        obj.love = true;
        obj.recommend = num;
    }
}
