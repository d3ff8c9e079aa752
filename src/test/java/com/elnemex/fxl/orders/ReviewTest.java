/*
 * Tests of the review screen. One test reviews a verified order with photos and star marks and
 * then reads the comment back from the server. The other checks photo removal, the server's
 * refusal for an unverified order, and the double-back exit. pickPhotos writes solid-colour PNG
 * files and hands their paths to the review screen as the image selector's result. thumb reads the
 * bitmap a grid cell shows once the file has been decoded. The two helpers are used in that order,
 * followed by waiting for both thumbnails.
 */
package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.CommentDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.comment.CreateCommentActivity;
import com.elnemex.fxl.ui.dingdan.DingdanListActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap drawing, PNG encoding and pixel reads give real results, which
 * the size and colour checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest extends OrderSteps {

    /** Picks 320×240 photos of these colours with the image selector. */
    static void pickPhotos(Activity review, int... colors) throws Exception {
        GridView grid = review.findViewById(R.id.gv_pic);
        // The last grid cell is the add-photo button.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv).performClick();
        Intent ask = opened(MultiImageSelectorActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            // Files are named photo0, photo1 and so on, from the number of paths gathered so far.
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + paths.size() + ".png");
            Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            try (OutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the pixel colour read back later is exactly the colour
                // erased in.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getPath());
        }
        // The result is delivered straight to the review activity under select_result, as the
        // selector would send it.
        shadowOf(review).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** The picture a cell of the photo grid shows once its file is decoded, or null before. */
    static Bitmap thumb(GridView grid, int i) {
        // Until decoding finishes, the cell may hold no drawable or a drawable that is not a
        // BitmapDrawable, so null means not ready.
        Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.iv)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void reviewACheckedInOrderWithPhotos() throws Exception {
        login(PHONE);
        // A free order that has been verified lands in the to-review tab, which is page 3.
        String id = order("e7", "s9", "p12", 1, null, null, false);
        StubServer.verifyOrder(id);
        Activity orders = list(DingdanListActivity.class, 60);
        ListView toReview = page(orders, 3);
        waitUntil(() -> toReview.getChildCount() == 1);
        assertEquals("去评价", text(toReview.getChildAt(0), R.id.tv_goto));
        toReview.getChildAt(0).findViewById(R.id.tv_goto).performClick();
        Activity c = start(CreateCommentActivity.class, opened(CreateCommentActivity.class));
        assertEquals("亲子瑜伽体验课", text(c, R.id.tv_name));
        LinearLayout stars = c.findViewById(R.id.ll_com_img);
        // Tapping the fourth star selects it but not the fifth, which gives a mark of 4.
        stars.getChildAt(3).performClick();
        assertTrue(stars.getChildAt(3).isSelected() && !stars.getChildAt(4).isSelected());
        type(c.getWindow().getDecorView(), R.id.et_content, "很好玩");
        // The three-character text is below the eight-character minimum.
        c.findViewById(R.id.btn_comment).performClick();
        assertEquals("评论字数最少8个字", toast());

        pickPhotos(c, Color.RED, Color.BLUE);
        GridView grid = c.findViewById(R.id.gv_pic);
        // the thumbnail is the photo at a quarter of its size, for a screen 360 pixels wide
        waitUntil(() -> grid.getChildCount() == 3 && thumb(grid, 0) != null && thumb(grid, 1) != null);
        Bitmap thumb = thumb(grid, 0);
        // 320 / 4 = 80 and 240 / 4 = 60.
        assertEquals(80, thumb.getWidth());
        assertEquals(60, thumb.getHeight());
        // The centre pixel is still red, so the thumbnail is the first photo.
        assertEquals(Color.RED, thumb.getPixel(40, 30));
        // This text has fourteen characters, which passes the minimum.
        type(c.getWindow().getDecorView(), R.id.et_content, "孩子玩得很开心，老师也很耐心");
        c.findViewById(R.id.btn_comment).performClick();
        waitUntil(() -> "评论成功".equals(toast()));
        assertTrue(c.isFinishing());
        ListView done = page(orders, 4);
        // After the review, the order leaves the to-review tab and appears in the done tab.
        waitUntil(() -> toReview.getCount() == 0 && done.getCount() == 1);

        AtomicReference<ArrayList<CommentDTO>> got = new AtomicReference<>();
        MyProtocol.startGetCommentList(new Rpc(RuntimeEnvironment.getApplication()), "e7", 2, 0, 0, null, (rr, list, page) -> got.set(list));
        waitUntil(() -> got.get() != null);
        assertEquals("孩子玩得很开心，老师也很耐心", got.get().get(0).getContent());
        // The mark read back is 4, from the fourth star.
        assertEquals(4, got.get().get(0).getMark(), 0);
        assertEquals(2, got.get().get(0).getImageUrlPathList().size());
        // the server has each photo at its own size
        BufferedImage sent = ImageIO.read(new URL(got.get().get(0).getImageUrlPathList().get(0).o()));
        // 320 × 240 is the size pickPhotos wrote, larger than the 80 × 60 thumbnail.
        assertEquals(320, sent.getWidth());
        assertEquals(240, sent.getHeight());
    }

    @Test
    public void reviewRules() throws Exception {
        login(PHONE);
        String id = order("e7", "s9", "p12", 1, null, null, false);
        Activity c = start(CreateCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class)
                .putExtra("orderId", id).putExtra("title", "亲子瑜伽体验课"));
        pickPhotos(c, Color.RED, Color.BLUE);
        GridView grid = c.findViewById(R.id.gv_pic);
        waitUntil(() -> grid.getChildCount() == 3 && thumb(grid, 0) != null && thumb(grid, 1) != null);
        // Tapping a photo cell removes that photo, so three cells become two.
        grid.getChildAt(0).findViewById(R.id.iv).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        type(c.getWindow().getDecorView(), R.id.et_content, "还没去现场就先来评价一下");
        c.findViewById(R.id.btn_comment).performClick();
        // The order was never verified, so the server refuses the review.
        waitUntil(() -> "该订单暂不能评价".equals(toast()));

        // The first back press only warns; the second one closes the screen.
        c.findViewById(R.id.title_back).performClick();
        assertEquals("再次点击离开评价页面", toast());
        assertFalse(c.isFinishing());
        c.findViewById(R.id.title_back).performClick();
        assertTrue(c.isFinishing());
    }
}
