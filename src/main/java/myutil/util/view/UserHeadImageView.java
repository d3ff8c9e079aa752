/*
 * A circular avatar view that maps blank addresses to null and supplies the default head image as
 * its empty-image resource.
 */
package myutil.util.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elnemex.fxl.R;

import renneren.com.o2o.util.StringUtil;

public class UserHeadImageView extends CircleImageView {
    public UserHeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHeadImageView(Context context) {
        super(context);
    }


    /**
     * 地址为空时传入null，显示默认头像
     */
    @Override
    public void setUrl( String aurl) {
        // Any string that StringUtil.isEmpty accepts becomes null, so callers can pass blank
        // addresses without checking them first.
        if(StringUtil.isEmpty(aurl))
            super.setUrl(null);
        else
            super.setUrl(aurl);
    }

    @Override
    public int getEmptyImgResource() {
        return R.mipmap.mine_default_head_img;
    }
}
