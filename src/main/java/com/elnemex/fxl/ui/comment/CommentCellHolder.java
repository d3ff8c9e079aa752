/*
 * Binds one comment to a list row. load() inflates the row, fills the annotated fields by view
 * injection and gathers the eight image views into an ordered list. setData() then copies a
 * CommentDTO into the header, name, time, text, like count, stars and image grid. For the image
 * grid, setData picks which row containers show, and setImg sets visibility and a URL for each
 * slot and wires each filled slot to open the gallery at its index. A click on the like area is
 * passed to the listener set through setmListener. load() must run before setData, because both
 * read the injected fields and the slot list.
 */
package com.elnemex.fxl.ui.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.CommentDTO;
import com.elnemex.fxl.ui.album.AlbumImageGalleryActivity;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;

import myutil.util.view.UserHeadImageView;

import renneren.com.o2o.base.model.MultiSizeImage;

public class CommentCellHolder implements Serializable {

    /**
     * Kept from load() so that image clicks in setImg can start the gallery with it.
     */
    Context context;

    @ViewInject(R.id.uhiv_header)
    UserHeadImageView uhiv_header;//头像

    @ViewInject(R.id.tv_name)
    TextView tv_name;//名字

    @ViewInject(R.id.tv_time)
    TextView tv_time;//时间

    @ViewInject(R.id.tv_good)
    TextView tv_good;//点赞数

    @ViewInject(R.id.tv_desc)
    TextView tv_desc;//描述

    /**
     * setStars reads children 0 to 4 of this layout by index.
     */
    @ViewInject(R.id.stars_select)
    LinearLayout stars_select;//五星选择布局

    /**
     * Hidden as a whole when a comment has no images; ll_pic1 and ll_pic2 are shown or hidden as
     * rows depending on the image count.
     */
    @ViewInject(R.id.ll_pic)
    LinearLayout ll_pic;

    @ViewInject(R.id.ll_pic1)
    LinearLayout ll_pic1;

    @ViewInject(R.id.ll_pic2)
    LinearLayout ll_pic2;

    @ViewInject(R.id.riv_11)
    HttpImageView riv_11;

    @ViewInject(R.id.riv_12)
    HttpImageView riv_12;

    @ViewInject(R.id.riv_13)
    HttpImageView riv_13;

    @ViewInject(R.id.riv_14)
    HttpImageView riv_14;

    @ViewInject(R.id.riv_21)
    HttpImageView riv_21;

    @ViewInject(R.id.riv_22)
    HttpImageView riv_22;

    @ViewInject(R.id.riv_23)
    HttpImageView riv_23;

    @ViewInject(R.id.riv_24)
    HttpImageView riv_24;

    @ViewInject(R.id.ll_zan)
    View ll_zan;

    @ViewInject(R.id.iv_zan)
    ImageView iv_zan;

    /**
     * May stay null, in which case clicks on the like area do nothing.
     */
    RecClickedListener mListener;

    /**
     * Slots in display order, filled by load(): indices 0-3 are riv_11..riv_14 and 4-7 are
     * riv_21..riv_24. setImg addresses slots only by these indices.
     */
    ArrayList<HttpImageView> imageViews = new ArrayList<>();

    /**
     * Called with the same CommentDTO that was bound to the row in setData.
     */
    public interface RecClickedListener {

        void onZanclicked(CommentDTO comment);
    }

    public void setmListener(RecClickedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The returned view is the one an adapter keeps and reuses together with this holder.
     */
    public View load(Context context) {
        this.context = context;
        View v = View.inflate(context, R.layout.comment_cell, null);
        // Fills every @ViewInject field from v; without it, the fields below stay null.
        ViewUtils.inject(this, v);
        // The order of adding fixes the slot index that setImg uses and that is passed to the
        // gallery.
        imageViews.add(riv_11);
        imageViews.add(riv_12);
        imageViews.add(riv_13);
        imageViews.add(riv_14);

        imageViews.add(riv_21);
        imageViews.add(riv_22);
        imageViews.add(riv_23);
        imageViews.add(riv_24);
        // Each of the eight slots gets a height ratio of 1.0 once here, not on every bind.
        for (HttpImageView view : imageViews) {
            view.setHeightRatio(1.0);
        }
        return v;
    }

    /**
     * A null comment leaves every widget as it was, including values from an earlier bind.
     */
    public void setData(CommentDTO comment) {
        if (comment != null) {
            uhiv_header.setUrl(comment.getCommenterLogoUrl());
            tv_name.setText(comment.getCommenterName());
            tv_time.setText(comment.getCommentDate());
            tv_desc.setText(comment.getContent());
            tv_good.setText(comment.getRecommend() + "");
            // Set on every bind so that a reused row does not keep the previous comment's like
            // state.
            iv_zan.setSelected(comment.isRecommended());
            // A new listener replaces the old one on each bind, so a click always reports the
            // comment bound last to this row.
            ll_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so a listener set after setData still
                    // receives clicks.
                    if (mListener != null)
                        mListener.onZanclicked(comment);
                }
            });

            //设置星星
            setStars(comment);

            //设置图片列表
            final ArrayList<MultiSizeImage> imgs = comment.getImageUrlPathList();
            // Up to four images show only the first row; five or more show both rows. Example: 3
            // images gives ll_pic2 GONE and setImg(3); 10 images shows both rows, and setImg(10)
            // falls to the default case.
            if (imgs != null && imgs.size() > 0) {
                if (imgs.size() <= 4) {
                    ll_pic.setVisibility(View.VISIBLE);
                    ll_pic1.setVisibility(View.VISIBLE);
                    ll_pic2.setVisibility(View.GONE);
                    setImg(imgs.size(), imgs);
                } else if (imgs.size() <= 8) {
                    ll_pic.setVisibility(View.VISIBLE);
                    ll_pic1.setVisibility(View.VISIBLE);
                    ll_pic2.setVisibility(View.VISIBLE);
                    setImg(imgs.size(), imgs);
                } else if (imgs.size() > 8) {
                    ll_pic.setVisibility(View.VISIBLE);
                    ll_pic1.setVisibility(View.VISIBLE);
                    ll_pic2.setVisibility(View.VISIBLE);
                    setImg(imgs.size(), imgs);
                }
            } else {
                // Only the outer container is hidden; ll_pic1, ll_pic2 and the slots keep their
                // last state until a later bind that has images.
                ll_pic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Star i (0-based) is selected when the mark is greater than i + 0.5. Example: mark 3.0
     * selects stars 0, 1 and 2 (3.0 > 2.5) but not star 3 (3.0 > 3.5 fails). Mark 2.5 selects only
     * two stars, because 2.5 > 2.5 is false. Every star is set on each bind.
     */
    private void setStars(CommentDTO comment) {
        for (int i = 0; i < 5; i++) {

            if (comment.getMark() > i + 0.5) {
                stars_select.getChildAt(i).setSelected(true);
            } else {
                stars_select.getChildAt(i).setSelected(false);
            }

        }
    }

    /**
     * Shows the first min(num, 8) slots and loads imgs.get(i).s() into each. num is expected to
     * equal imgs.size(); a larger num would make imgs.get go past the end of the list.
     */
    private void setImg(int num, final ArrayList<MultiSizeImage> imgs) {

        switch (num) {
            // Not reached from setData, which calls this only with a non-empty list.
            case 0:
                break;
            case 1:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.INVISIBLE);
                imageViews.get(2).setVisibility(View.INVISIBLE);
                imageViews.get(3).setVisibility(View.GONE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                break;
            case 2:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.VISIBLE);
                imageViews.get(2).setVisibility(View.INVISIBLE);
                imageViews.get(3).setVisibility(View.GONE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                imageViews.get(1).setUrl(imgs.get(1).s());
                break;
            case 3:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.VISIBLE);
                imageViews.get(2).setVisibility(View.VISIBLE);
                imageViews.get(3).setVisibility(View.GONE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                imageViews.get(1).setUrl(imgs.get(1).s());
                imageViews.get(2).setUrl(imgs.get(2).s());
                break;
            case 4:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.VISIBLE);
                imageViews.get(2).setVisibility(View.VISIBLE);
                imageViews.get(3).setVisibility(View.VISIBLE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                imageViews.get(1).setUrl(imgs.get(1).s());
                imageViews.get(2).setUrl(imgs.get(2).s());
                imageViews.get(3).setUrl(imgs.get(3).s());

                break;
            // For five to seven images, the empty second-row slots are INVISIBLE and keep their
            // space. Cases 1 to 4 leave slots 4-7 untouched because setData hides ll_pic2 for
            // them.
            case 5:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.VISIBLE);
                imageViews.get(2).setVisibility(View.VISIBLE);
                imageViews.get(3).setVisibility(View.VISIBLE);
                imageViews.get(4).setVisibility(View.VISIBLE);
                imageViews.get(5).setVisibility(View.INVISIBLE);
                imageViews.get(6).setVisibility(View.INVISIBLE);
                imageViews.get(7).setVisibility(View.INVISIBLE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                imageViews.get(1).setUrl(imgs.get(1).s());
                imageViews.get(2).setUrl(imgs.get(2).s());
                imageViews.get(3).setUrl(imgs.get(3).s());
                imageViews.get(4).setUrl(imgs.get(4).s());

                break;
            case 6:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.VISIBLE);
                imageViews.get(2).setVisibility(View.VISIBLE);
                imageViews.get(3).setVisibility(View.VISIBLE);
                imageViews.get(4).setVisibility(View.VISIBLE);
                imageViews.get(5).setVisibility(View.VISIBLE);
                imageViews.get(6).setVisibility(View.INVISIBLE);
                imageViews.get(7).setVisibility(View.INVISIBLE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                imageViews.get(1).setUrl(imgs.get(1).s());
                imageViews.get(2).setUrl(imgs.get(2).s());
                imageViews.get(3).setUrl(imgs.get(3).s());
                imageViews.get(4).setUrl(imgs.get(4).s());
                imageViews.get(5).setUrl(imgs.get(5).s());

                break;
            case 7:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.VISIBLE);
                imageViews.get(2).setVisibility(View.VISIBLE);
                imageViews.get(3).setVisibility(View.VISIBLE);
                imageViews.get(4).setVisibility(View.VISIBLE);
                imageViews.get(5).setVisibility(View.VISIBLE);
                imageViews.get(6).setVisibility(View.VISIBLE);
                imageViews.get(7).setVisibility(View.INVISIBLE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                imageViews.get(1).setUrl(imgs.get(1).s());
                imageViews.get(2).setUrl(imgs.get(2).s());
                imageViews.get(3).setUrl(imgs.get(3).s());
                imageViews.get(4).setUrl(imgs.get(4).s());
                imageViews.get(5).setUrl(imgs.get(5).s());
                imageViews.get(6).setUrl(imgs.get(6).s());

                break;
            // Covers eight or more images. Beyond eight, only the first eight get a slot.
            default:
                imageViews.get(0).setVisibility(View.VISIBLE);
                imageViews.get(1).setVisibility(View.VISIBLE);
                imageViews.get(2).setVisibility(View.VISIBLE);
                imageViews.get(3).setVisibility(View.VISIBLE);
                imageViews.get(4).setVisibility(View.VISIBLE);
                imageViews.get(5).setVisibility(View.VISIBLE);
                imageViews.get(6).setVisibility(View.VISIBLE);
                imageViews.get(7).setVisibility(View.VISIBLE);

                imageViews.get(0).setUrl(imgs.get(0).s());
                imageViews.get(1).setUrl(imgs.get(1).s());
                imageViews.get(2).setUrl(imgs.get(2).s());
                imageViews.get(3).setUrl(imgs.get(3).s());
                imageViews.get(4).setUrl(imgs.get(4).s());
                imageViews.get(5).setUrl(imgs.get(5).s());
                imageViews.get(6).setUrl(imgs.get(6).s());
                imageViews.get(7).setUrl(imgs.get(7).s());

                break;
        }

        // only as many image views as exist can get a click listener
        for (int i = 0; i < num && i < imageViews.size(); i++) {

            // Copy of i so that each listener keeps its own index. For example, tapping slot 2
            // opens the gallery at index 2 of the full imgs list, which may hold more than eight
            // images.
            final int n = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumImageGalleryActivity.show(context, n, imgs);
                }
            });
        }
    }

}
