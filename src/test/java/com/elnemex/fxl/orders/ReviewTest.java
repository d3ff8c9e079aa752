package com.elnemex.fxl.orders;

import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewTest extends OrderSteps {

    /** Picks pictures with the image selector: the user checks these files on the device. */
    static void pickPhotos(Activity review, String... names) throws Exception {
        GridView grid = review.findViewById(R.id.gv_pic);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv).performClick();
        Intent ask = opened(MultiImageSelectorActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            try (InputStream in = ReviewTest.class.getResourceAsStream("/server/img/" + name)) {
                Files.write(f.toPath(), in.readAllBytes());
            }
            paths.add(f.getPath());
        }
        shadowOf(review).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    @Test
    public void reviewACheckedInOrderWithPhotos() throws Exception {
        login(PHONE);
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
        stars.getChildAt(3).performClick();
        assertTrue(stars.getChildAt(3).isSelected() && !stars.getChildAt(4).isSelected());
        type(c.getWindow().getDecorView(), R.id.et_content, "很好玩");
        c.findViewById(R.id.btn_comment).performClick();
        assertEquals("评论字数最少8个字", toast());

        pickPhotos(c, "red.png", "blue.png");
        assertEquals(3, ((GridView) c.findViewById(R.id.gv_pic)).getAdapter().getCount());
        type(c.getWindow().getDecorView(), R.id.et_content, "孩子玩得很开心，老师也很耐心");
        c.findViewById(R.id.btn_comment).performClick();
        waitUntil(() -> "评论成功".equals(toast()));
        assertTrue(c.isFinishing());
        ListView done = page(orders, 4);
        waitUntil(() -> toReview.getCount() == 0 && done.getCount() == 1);

        AtomicReference<ArrayList<CommentDTO>> got = new AtomicReference<>();
        MyProtocol.startGetCommentList(new Rpc(RuntimeEnvironment.getApplication()), "e7", 2, 0, 0, null, (rr, list, page) -> got.set(list));
        waitUntil(() -> got.get() != null);
        assertEquals("孩子玩得很开心，老师也很耐心", got.get().get(0).getContent());
        assertEquals(4, got.get().get(0).getMark(), 0);
        assertEquals(2, got.get().get(0).getImageUrlPathList().size());
    }

    @Test
    public void reviewRules() throws Exception {
        login(PHONE);
        String id = order("e7", "s9", "p12", 1, null, null, false);
        Activity c = start(CreateCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class)
                .putExtra("orderId", id).putExtra("title", "亲子瑜伽体验课"));
        pickPhotos(c, "red.png", "blue.png");
        GridView grid = c.findViewById(R.id.gv_pic);
        waitUntil(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv)).getDrawable() != null);
        grid.getChildAt(0).findViewById(R.id.iv).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        type(c.getWindow().getDecorView(), R.id.et_content, "还没去现场就先来评价一下");
        c.findViewById(R.id.btn_comment).performClick();
        waitUntil(() -> "该订单暂不能评价".equals(toast()));

        c.findViewById(R.id.title_back).performClick();
        assertEquals("再次点击离开评价页面", toast());
        assertFalse(c.isFinishing());
        c.findViewById(R.id.title_back).performClick();
        assertTrue(c.isFinishing());
    }
}
