/*
 * Shows one article's detail page. start passes articleId as an intent extra, and onCreate adds
 * FoundDetailFragment only on a fresh start. The fragment reads the id from the host intent and
 * fetches the article through MyProtocol. On success it loads detailHtmlUrl into the WebView and
 * fills the like and comment counts. The like, comment and share handlers do nothing until article
 * has arrived. A successful like posts FoundListChangedEvent, and comment-count changes come back
 * through FoundCommentChangedEvent.
 */
package com.elnemex.fxl.ui.found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.AppShareDTO;
import com.elnemex.fxl.model.ArticleDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.comment.CommentListActivity;
import com.elnemex.fxl.ui.view.FxlWebClient;
import com.elnemex.fxl.ui.view.WeixinShareAlertDialog;
import com.elnemex.fxl.umhelper.UMengUtil;
import com.elnemex.fxl.util.ToastUtil;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.Rpc;

public class FoundDetailActivity extends ActivityBase {

    public static void start(Context context, String articleId) {
        Intent starter = new Intent(context, FoundDetailActivity.class);
        starter.putExtra("articleId", articleId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // After recreation the fragment manager restores the fragment it already had, so a new one
        // is added only when there is no saved state.
        if (savedInstanceState == null) {
            setSingleFragment(new FoundDetailFragment());
        }
    }

    public static class FoundDetailFragment extends FragmentBase {

        @ViewInject(R.id.webview)
        WebView webView;
        WebViewClient client;

        @ViewInject(R.id.tv_love)
        TextView tv_love;
        @ViewInject(R.id.tv_comm)
        TextView tv_comm;

        String articleId;
        ArticleDTO article;

        WeixinShareAlertDialog weixinShareDialog;
        AppShareDTO mShareDetail;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_found_detail);
            // The id comes from the extra set in start; getStringExtra returns null if the
            // activity was launched without it.
            articleId = getActivity().getIntent().getStringExtra("articleId");
            ViewUtils.inject(this, rootView);
            // The dialog is built before the fetch starts, so onShareClicked can show it as soon
            // as article is set.
            initShareWindow();
            startGet();
            return rootView;
        }

        private void startGet() {
            // On success with a null article nothing is loaded. On failure the error is shown and
            // the host activity finishes.
            MyProtocol.startGetArticle(rpc, articleId, null, new MyProtocol.GetArticleListener() {
                @Override
                public void onGetArticle(Rpc.RpcResult rr, ArticleDTO oarticle) {
                    if (rr.isSucceed()) {
                        if (oarticle != null) {
                            article = oarticle;
                            init();
                        }
                    } else {
                        showError(rr);
                        getActivity().finish();
                    }
                }
            });
        }

        private void init() {
            client = new FxlWebClient();

            webView.setWebViewClient(client);
            // The client is installed before loadUrl, so the first page load already goes through
            // FxlWebClient.
            webView.loadUrl(article.detailHtmlUrl);

            tv_love.setSelected(article.love);
            tv_love.setText("" + article.recommend);
            tv_comm.setText("" + article.comment);
        }

        @OnClick(R.id.iv_back)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }

        @OnClick(R.id.ll_love)
        public void onLoveClicked(View v) {
            // article stays null until startGet succeeds, so taps made before that are ignored.
            if (article == null) return;
            // An article that is already liked is not sent to the server again; a toast says it
            // was already liked.
            if (article.love) {
                ToastUtil.show(getActivity(), "你已经赞过了");
            } else {
                MyProtocol.startClickArticleLove(rpc, article.articleId, null, new MyProtocol.RecommendListener() {
                    @Override
                    public void onRecommend(Rpc.RpcResult rr, int num, String totalInfo) {
                        if (rr.isSucceed()) {
                            tv_love.setText("" + num);
                            tv_love.setSelected(true);
                            // The local flag is set so a second tap takes the toast branch.
                            // FoundListChangedEvent tells EventBus subscribers that the like state
                            // changed.
                            article.love = true;
                            EventBus.getDefault().post(new Event.FoundListChangedEvent());
                        }
                    }
                });
            }
        }

        @OnClick(R.id.ll_comment)
        public void onCommentClicked(View v) {
            if (article == null) return;
            CommentListActivity.start(getActivity(), article.articleId, 6);
        }

        @OnClick(R.id.iv_share)
        public void onShareClicked(View v) {
            if (article != null) {
                // mShareDetail is rebuilt from the loaded article on every tap. The dialog's
                // listeners read it when a share target is pressed, so it has to be set before
                // show.
                mShareDetail = new AppShareDTO();
                mShareDetail.setTitle(article.title);
                mShareDetail.setBrief(article.brief);
                mShareDetail.setUrl(article.detailHtmlUrl);
                mShareDetail.setImageUrl(article.imageUrl);
                if (weixinShareDialog != null) {
                    weixinShareDialog.show();
                }
            }
        }

        private void initShareWindow() {
            weixinShareDialog = new WeixinShareAlertDialog(getActivity());
            weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share button first checks whether the Weixin package com.tencent.mm is
                    // installed. If it is missing, a toast is shown instead of sharing.
                    if (!Util.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        UMengUtil.shareToWeixinCircle(getActivity(), mShareDetail.getTitle(), mShareDetail.getBrief(),
                                mShareDetail.getUrl(), mShareDetail.getImageUrl());
                    }
                }
            });
            weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Util.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        UMengUtil.shareToWeixin(getActivity(), mShareDetail.getTitle(), mShareDetail.getBrief()
                                , mShareDetail.getUrl(), mShareDetail.getImageUrl());
                    }
                }
            });
        }

        /**
         * The EventBus handler for comment changes: it replaces the comment label with the event's
         * num on the main thread.
         */
        public void onEventMainThread(Event.FoundCommentChangedEvent event) {
            tv_comm.setText("" + event.num);
        }
    }
}
