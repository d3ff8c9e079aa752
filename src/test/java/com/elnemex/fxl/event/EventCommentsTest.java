/*
 * Exercises an event's full comment list and the photo gallery it opens: paging, likes that count
 * once per user, opening the tapped photo, swiping and pinch zoom, and a gallery rebuilt after
 * recreation. comment posts comments through the protocol layer so that e1 holds more than a page
 * before the screen opens. page, scale, pinch and fingers find a gallery page's zoom view by URL,
 * read its horizontal scale and feed it a two-finger spread. Likes made on the event page are
 * expected to show as already liked in the full list.
 */
package com.elnemex.fxl.event;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.album.AlbumImageGalleryActivity;
import com.elnemex.fxl.ui.album.ZoomImageFragment;
import com.elnemex.fxl.ui.event.EventDetailCommActivity;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.RpcParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EventCommentsTest extends EventTestBase {

    /** Comments on e1 from this user. */
    static void comment(String ticket, int n) {
        // An AtomicInteger can be changed from inside the callback lambda and bumped safely from
        // any thread; it counts answers rather than requests.
        AtomicInteger done = new AtomicInteger();
        for (int k = 0; k < n; k++) {
            // Every post comments on e1 with the same text and arguments, using the ticket of the
            // logged-in user.
            MyProtocol.startComment(new Rpc(RuntimeEnvironment.getApplication()), ticket, "e1", "新评论", 5, 2, null,
                    new RpcParams(), rr -> done.incrementAndGet());
        }
        // The method returns only once all n posts have answered, in whatever order they came
        // back.
        waitUntil(() -> done.get() == n);
    }

    static EventDetailCommActivity openComments(String eventId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailCommActivity.class).putExtra("mEventId", eventId);
        return start(EventDetailCommActivity.class, i);
    }

    @Test
    public void readLikeAndViewPhotos() {
        // Three new comments on top of e1's five make eight; the first page shows six and pullUp
        // loads the other two. Row 7 holds an older comment, so new ones come first.
        comment(login("13800000001").getTicket(), 3);
        EventDetailCommActivity a = openComments("e1");
        ListView list = a.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 6);
        pullUp(a);
        waitUntil(() -> list.getAdapter().getCount() == 8);
        assertEquals("停车不太方便，其他都好。", text(row(list, 7), R.id.tv_desc));

        // a like counts once; the second tap is refused on the screen
        assertEquals("6", text(row(list, 3), R.id.tv_good));
        // The count goes from 6 to 7 only after the server answers, which is why the test waits.
        row(list, 3).findViewById(R.id.ll_zan).performClick();
        waitUntil(() -> "7".equals(text(row(list, 3), R.id.tv_good)));
        assertTrue(row(list, 3).findViewById(R.id.iv_zan).isSelected());
        // The second tap is refused on the screen with a toast.
        row(list, 3).findViewById(R.id.ll_zan).performClick();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());

        // the second of two photos opens the gallery on it; a swipe goes back to the first
        row(list, 6).findViewById(R.id.riv_12).performClick();
        Intent gallery = next(a);
        assertEquals(2, gallery.getStringArrayListExtra("images").size());
        AlbumImageGalleryActivity g = start(AlbumImageGalleryActivity.class, gallery);
        assertEquals("2/2", text(g, R.id.txIndicator));
        ((ViewPager) g.findViewById(R.id.pager)).setCurrentItem(0);
        // The pager needs a moment to settle before the indicator changes to 1/2.
        idle(100);
        assertEquals("1/2", text(g, R.id.txIndicator));
        ImageView image = page(g, gallery.getStringArrayListExtra("images").get(0));
        // The image matrix only reflects the picture once the drawable has loaded, so the scale is
        // read after that.
        waitUntil(() -> image.getDrawable() != null);
        float before = scale(image);
        pinch(image);
        // The fingers spread tenfold, from 20 px to 200 px, but the test only asks for more than
        // 1.5 times the first scale.
        assertTrue(scale(image) > before * 1.5f);
    }

    @Test
    public void emptyListAndLikesKeptPerUser() {
        // e9 has no comments, so the placeholder shows.
        EventDetailCommActivity none = openComments("e9");
        waitUntil(() -> none.findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE);
        // liked on the event's page, the comment shows liked in the full list too
        login("13800000001");
        ListView detail = openEvent("e1").findViewById(R.id.lv_com);
        // The like is made on the event page's preview, raising row 0 from 6 to 7.
        row(detail, 0).findViewById(R.id.ll_zan).performClick();
        waitUntil(() -> "7".equals(text(row(detail, 0), R.id.tv_good)));
        ListView again = openComments("e1").findViewById(R.id.listView);
        // All five comments of e1 fit in a first page of six, so no paging is needed here.
        waitUntil(() -> again.getAdapter().getCount() == 5);
        assertTrue(row(again, 0).findViewById(R.id.iv_zan).isSelected());
        row(again, 0).findViewById(R.id.ll_zan).performClick();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        // The refused second tap leaves the count at 7, not 8.
        assertEquals("7", text(row(again, 0), R.id.tv_good));
    }

    @Test
    public void galleryMadeAnewShowsItsPhotosAgain() {
        ArrayList<String> images = new ArrayList<>();
        // The two images come from the stub server, and position 1 opens the second.
        for (String name : new String[]{"orange", "blue"}) images.add("http://127.0.0.1:" + StubServer.PORT + "/m/img/" + name + ".png");
        Intent gallery = new Intent(RuntimeEnvironment.getApplication(), AlbumImageGalleryActivity.class)
                .putStringArrayListExtra("images", images).putExtra("position", 1);
        ActivityController<AlbumImageGalleryActivity> c = Robolectric.buildActivity(AlbumImageGalleryActivity.class, gallery).setup();
        // recreate tears the activity down and rebuilds it; the test then checks that the rebuilt
        // page for the second URL still loads its image.
        c.recreate();
        ImageView image = page(c.get(), images.get(1));
        assertNotNull(image);
        waitUntil(() -> image.getDrawable() != null);
        c.pause().stop().destroy();
    }

    /**
     * Finds, among the attached fragments, the zoom fragment whose mImg matches the URL and
     * returns its zoom view, or null if no such fragment exists.
     */
    static ImageView page(AlbumImageGalleryActivity g, String url) {
        for (Fragment f : g.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZoomImageFragment && url.equals(((ZoomImageFragment) f).mImg)) return f.getView().findViewById(R.id.image_zoom_view);
        }
        return null;
    }

    static float scale(ImageView image) {
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        // Only the horizontal scale is read; a uniform zoom moves both axes alike.
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers spread from 20 px to 200 px apart. */
    static void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        // Shifting index 1 into the action's pointer-index bits makes POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger lands at x 140, the second at 160; both then move to 50 and 250, and
        // the second lifts. All four events share downtime t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 140, 200, 0));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | second, 140, 160));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 50, 250));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | second, 50, 250));
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 at y 200. The trailing arguments are meta state,
     * button state, x and y precision 1, device, edge flags, source and flags.
     */
    static MotionEvent fingers(long t, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[0].id = 0;
        pp[1].id = 1;
        pc[0].x = x0;
        pc[1].x = x1;
        pc[0].y = pc[1].y = 200;
        return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
