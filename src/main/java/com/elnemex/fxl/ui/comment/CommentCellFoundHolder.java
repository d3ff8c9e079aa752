/*
 * Builds and fills one comment cell: avatar, name, date, text, a floor label and up to eight
 * thumbnails. load has to run first, since it inflates the layout, injects the fields and fills
 * imageViews. setData then picks which picture containers are visible from the image count, and
 * setImg shows, loads and wires the thumbnails. Tapping a thumbnail opens
 * AlbumImageGalleryActivity on the comment's full image list at that thumbnail's index.
 */
package com.elnemex.fxl.ui.comment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.CommentDTO;
import com.elnemex.fxl.ui.album.AlbumImageGalleryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;

import myutil.com.makeramen.roundedimageview.RoundedImageView;
import myutil.util.view.UserHeadImageView;

import renneren.com.o2o.base.model.MultiSizeImage;

public class CommentCellFoundHolder implements Serializable {

	/**
	 * Saved in load and used later by the thumbnail click listeners to start the gallery.
	 */
	Context context;

	/**
	 * ll_pic is hidden when a comment has no images; ll_pic2 is shown only when there are more
	 * than four.
	 */
	@ViewInject(R.id.ll_pic)
	LinearLayout ll_pic;
	@ViewInject(R.id.ll_pic1)
	LinearLayout ll_pic1;
	@ViewInject(R.id.ll_pic2)
	LinearLayout ll_pic2;

	@ViewInject(R.id.uhiv_header)
	UserHeadImageView uhiv_header;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_desc)
	TextView tv_desc;
	@ViewInject(R.id.tv_floor)
	TextView tv_floor;

	@ViewInject(R.id.riv_11)
	RoundedImageView riv_11;
	@ViewInject(R.id.riv_12)
	RoundedImageView riv_12;
	@ViewInject(R.id.riv_13)
	RoundedImageView riv_13;
	@ViewInject(R.id.riv_14)
	RoundedImageView riv_14;

	@ViewInject(R.id.riv_21)
	RoundedImageView riv_21;
	@ViewInject(R.id.riv_22)
	RoundedImageView riv_22;
	@ViewInject(R.id.riv_23)
	RoundedImageView riv_23;
	@ViewInject(R.id.riv_24)
	RoundedImageView riv_24;

	/**
	 * Thumbnail slots in display order: indexes 0 to 3 hold riv_11 to riv_14 and 4 to 7 hold
	 * riv_21 to riv_24. setImg addresses the slots only by these indexes.
	 */
	ArrayList<RoundedImageView> imageViews = new ArrayList<RoundedImageView>();

	public View load(Context context) {
		this.context = context;
		View v = View.inflate(context, R.layout.comment_cell_found, null);
		ViewUtils.inject(this, v);

		// The order of these adds fixes the slot index each image lands in.
		imageViews.add(riv_11);
		imageViews.add(riv_12);
		imageViews.add(riv_13);
		imageViews.add(riv_14);

		imageViews.add(riv_21);
		imageViews.add(riv_22);
		imageViews.add(riv_23);
		imageViews.add(riv_24);

		// Each slot gets the app-wide corner radius once here, not on every bind.
		for (RoundedImageView riv : imageViews) {
			riv.setCornerRadius(MyApplication.default_corners);
		}

		return v;
	}

	public void setData(CommentDTO comment) {
		// A null comment leaves the views showing whatever they held before.
		if (comment == null) {
			return;
		}
		uhiv_header.setUrl(comment.getCommenterLogoUrl());
		tv_name.setText(comment.getCommenterName());
		tv_time.setText(comment.getCommentDate());
		tv_desc.setText(comment.getContent());
		final ArrayList<MultiSizeImage> imgs = comment.getImageUrlPathList();

		// Each branch sets every container it uses, so a holder bound again does not keep rows
		// from the previous comment. Example: 3 images hide ll_pic2, while 6 images show it. 12
		// images also show it, but setImg fills only eight slots. A null or empty list hides the
		// whole picture area.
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
			ll_pic.setVisibility(View.GONE);

		}

	}

	/**
	 * Binds the content first, then the floor label for this list position.
	 */
	public void setData(CommentDTO comment, int position) {
		setData(comment);
		setFloor(position);
	}

	public void setFloor(int position) {
		// The addition runs before the string concatenation because evaluation goes left to right,
		// so position 2 gives the number 3 followed by the suffix.
		String floorStr = position + 1 + "楼";
		tv_floor.setText(floorStr);
	}

	/**
	 * Slots past the count are set INVISIBLE or GONE rather than left alone, so a slot that showed
	 * an image on an earlier bind is hidden. In the first row, unused slots 1 and 2 become
	 * INVISIBLE, keeping their space, while slot 3 becomes GONE. Unused slots in the second row
	 * become INVISIBLE. The list must hold at least num entries up to eight, and thumbnails load
	 * from each image's s().
	 */
	private void setImg(int num, final ArrayList<MultiSizeImage> imgs) {
		switch (num) {
		case 0:
			break;

		// One image: only slot 0 is shown and loaded.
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
		// From five images on, the second row is used: slot 4 onward takes image 4 onward, and the
		// rest of that row stays INVISIBLE.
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
		// Eight or more: all slots show images 0 to 7. Any image after the eighth has no thumbnail
		// but still reaches the gallery through the full list.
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
		// Each thumbnail opens the gallery on the full list at its own index, so the user can
		// swipe to the others. n is a final copy for the anonymous class. Only the eight views get
		// a listener, even when there are more images. Slots at or past num may keep a listener
		// from an earlier bind, but they are hidden and get no clicks.
		for (int i = 0; i < num && i < imageViews.size(); i++) {
			final int n = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlbumImageGalleryActivity
							.show(context, n, imgs);
				}
			});
		}
	}
}
