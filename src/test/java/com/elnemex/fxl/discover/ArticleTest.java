/*
 * Covers FoundDetailActivity and CommentListActivity against the test server; article() builds the
 * intent carrying articleId. The first test logs in, loads an article and likes it twice. It then
 * opens the comments through the intent the article screen starts, posts a comment, checks the
 * count on the article screen that is still open, and finally shares. The second test posts a
 * nine-photo comment directly through MyProtocol.startComment and reads it back. The third test
 * checks a missing article and an empty comment.
 */
package com.elnemex.fxl.discover;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.comment.CommentListActivity;
import com.elnemex.fxl.ui.found.FoundDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.RpcParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends DiscoverBase {

    static Intent article(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), FoundDetailActivity.class).putExtra("articleId", id);
    }

    /** An article: its page, a like given once, its comments read and one posted, a share (refused without WeChat). */
    @Test
    public void readLikeCommentAndShare() {
        login("13800000001");
        FoundDetailActivity a = start(FoundDetailActivity.class, article("a1"));
        TextView love = (TextView) a.findViewById(R.id.tv_love);
        waitUntil(() -> love.getText().length() > 0);
        // The WebView's shadow records the last URL loaded, which is the article's page path
        // ending in /m/page/a/a1.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/m/page/a/a1"));
        assertEquals("35", love.getText().toString());
        // tv_comm holds the article's comment count, 2 at first; after the post it reads 3 without
        // the article screen being reloaded.
        assertEquals("2", text(a.findViewById(android.R.id.content), R.id.tv_comm));
        a.findViewById(R.id.ll_love).performClick();
        waitUntil(() -> love.getText().toString().equals("36"));
        a.findViewById(R.id.ll_love).performClick();
        assertEquals("你已经赞过了", toast());

        a.findViewById(R.id.ll_comment).performClick();
        // The comment screen is started with commentId set to the article's id, a1.
        Intent open = next(a);
        assertEquals("a1", open.getStringExtra("commentId"));
        CommentListActivity c = start(CommentListActivity.class, open);
        ListView list = (ListView) c.findViewById(R.id.listView);
        waitUntil(() -> rows(list) == 2);
        EditText et = (EditText) c.findViewById(R.id.et_comm);
        et.setText("写得真好");
        // IME_ACTION_SEND stands for the keyboard's send key, which is how this screen posts.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil(() -> rows(list) == 3);
        assertEquals("评论成功", toast());
        // The new comment is listed first, and the input field is emptied after a successful post.
        assertEquals("写得真好", text(row(list, 0), R.id.tv_desc));
        assertEquals("", et.getText().toString());
        assertEquals("3", text(a.findViewById(android.R.id.content), R.id.tv_comm));

        a.findViewById(R.id.iv_share).performClick();
        // The share menu is a PopupWindow, found through the application's shadow.
        PopupWindow share = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.ll_share_to_friend).performClick();
        assertEquals("未安装微信", toast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the com.tencent.mm package with the PackageManager shadow makes WeChat
        // appear installed for the second share.
        shadowOf(a.getPackageManager()).installPackage(weChat);
        share.getContentView().findViewById(R.id.ll_share_to_moments).performClick();
        // The success toast appears only after an asynchronous step, so it is awaited rather than
        // read at once.
        waitUntil(() -> "分享成功".equals(toast()));
    }

    /** A comment with nine photos is listed with the first eight. */
    @Test
    public void commentWithNinePhotos() {
        String ticket = login("13800000001").getTicket();
        // Nine copies of one image URL on the local server at StubServer.PORT.
        ArrayList<String> photos = new ArrayList<>(Collections.nCopies(9, "http://127.0.0.1:" + StubServer.PORT + "/m/img/orange.png"));
        // The callback sent::set stores the RpcResult; waiting until it is non-null makes sure the
        // comment is stored before the list screen loads.
        AtomicReference<Rpc.RpcResult> sent = new AtomicReference<>();
        MyProtocol.startComment(new Rpc(RuntimeEnvironment.getApplication()), ticket, "a4", "九张照片都很好看", 5, 6, photos,
                new RpcParams(), sent::set);
        waitUntil(() -> sent.get() != null);
        CommentListActivity c = start(CommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("commentId", "a4").putExtra("typeId", 6));
        ListView list = (ListView) c.findViewById(R.id.listView);
        waitUntil(() -> rows(list) == 1);
        // The nine-photo comment shows its photo view riv_24.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.riv_24).getVisibility());
    }

    /** A missing article closes its screen with the server's message, and taps before it loads do nothing; an empty comment is refused. */
    @Test
    public void missingArticleAndEmptyComment() {
        FoundDetailActivity a = Robolectric.buildActivity(FoundDetailActivity.class, article("a404")).setup().get();
        a.findViewById(R.id.ll_love).performClick();
        a.findViewById(R.id.ll_comment).performClick();
        // Both taps came before the article loaded, and neither started a screen.
        assertNull(next(a));
        waitUntil(a::isFinishing);
        // The screen finishes itself and shows the server's message as a toast.
        assertEquals("文章不存在", toast());

        CommentListActivity c = start(CommentListActivity.class,
                new Intent(a, CommentListActivity.class).putExtra("commentId", "a4").putExtra("typeId", 6));
        // The wait is for the empty-list view, so the screen has finished loading before the send.
        waitUntil(() -> c.findViewById(R.id.ll_none_data).isShown());
        ((EditText) c.findViewById(R.id.et_comm)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A send with an empty field is refused by a toast, and nothing is posted or opened.
        assertEquals("请填写评论内容", toast());
        assertNull(next(c));
    }
}
