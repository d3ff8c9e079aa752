/*
 * Shares a title, text, target URL and image through the UMeng share SDK by building a ShareAction
 * for one platform and starting it. Overloads without a listener create one that toasts success,
 * failure or cancellation on the given activity, then delegate to the form that takes a listener.
 * The two Weixin helpers fix the platform to WEIXIN or WEIXIN_CIRCLE and pass through share().
 * Images arrive either as a String handed to UMImage or as a drawable resource id.
 */
package com.elnemex.fxl.umhelper;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.elnemex.fxl.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UMengUtil {

  public static void shareToWeixin(Activity activity, String title, String text, String url, String img) {
    // The anonymous listener captures activity, which must be effectively final, and reports each
    // outcome as a toast on it.
    UMShareListener umShareListener = new UMShareListener() {
      @Override
      public void onResult(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享成功");
      }

      @Override
      public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtil.show(activity, "分享失败");
      }

      @Override
      public void onCancel(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享取消");
      }
    };

    shareToWeixin(activity, title, text, url, img, umShareListener);
  }

  /**
   * Unlike share(..., int, SHARE_MEDIA), this passes the resource id straight to UMImage instead
   * of decoding it to a Bitmap first. It also builds the ShareAction itself rather than
   * delegating.
   */
  public static void shareWithImageResource(Activity activity, String title, String text, String url,
      int img, SHARE_MEDIA shareMedia) {
    UMShareListener umShareListener = new UMShareListener() {
      @Override
      public void onResult(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享成功");
      }

      @Override
      public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtil.show(activity, "分享失败");
      }

      @Override
      public void onCancel(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享取消");
      }
    };

    // Obtains the SDK instance for this activity before sharing; the returned object is not kept.
    UMShareAPI.get(activity);

    UMImage umImage = new UMImage(activity, img);
    new ShareAction(activity).setPlatform(shareMedia).setCallback(umShareListener).withText(text)
        .withTargetUrl(url).withMedia(umImage).withTitle(title).share();
  }

  public static void shareToWeixinCircle(Activity activity, String title, String text, String url, String img) {
    UMShareListener umShareListener = new UMShareListener() {
      @Override
      public void onResult(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享成功");
      }

      @Override
      public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtil.show(activity, "分享失败");
      }

      @Override
      public void onCancel(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享取消");
      }
    };

    shareToWeixinCircle(activity, title, text, url, img, umShareListener);
  }

  public static void shareToWeixin(Activity activity, String title, String text, String url, String img,
      UMShareListener umShareListener) {
    share(activity, title, text, url, img, umShareListener, SHARE_MEDIA.WEIXIN);
  }

  public static void shareToWeixinCircle(Activity activity, String title, String text, String url,
      String img, UMShareListener umShareListener) {
    share(activity, title, text, url, img, umShareListener, SHARE_MEDIA.WEIXIN_CIRCLE);
  }

  public static void share(Activity activity, String title, String text, String url, String img,
      UMShareListener umShareListener, SHARE_MEDIA shareMedia) {
    // String-image paths end here, and the img string goes to UMImage unchanged.
    UMShareAPI.get(activity);

    UMImage umImage = new UMImage(activity, img);
    new ShareAction(activity).setPlatform(shareMedia).setCallback(umShareListener).withText(text)
        .withTargetUrl(url).withMedia(umImage).withTitle(title).share();
  }

  public static void share(Activity activity, String title, String text, String url, int img,
      SHARE_MEDIA shareMedia) {
    UMShareListener umShareListener = new UMShareListener() {
      @Override
      public void onResult(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享成功");
      }

      @Override
      public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtil.show(activity, "分享失败");
      }

      @Override
      public void onCancel(SHARE_MEDIA platform) {
        ToastUtil.show(activity, "分享取消");
      }
    };

    share(activity, title, text, url, img, umShareListener, shareMedia);
  }

  public static void share(Activity activity, String title, String text, String url, int img,
      UMShareListener umShareListener, SHARE_MEDIA shareMedia) {
    UMShareAPI.get(activity);
    // BitmapFactory.decodeResource returns null when the resource cannot be decoded, and that null
    // is passed on to UMImage.
    UMImage umImage =
        new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), img));
    new ShareAction(activity).setPlatform(shareMedia).setCallback(umShareListener).withText(text)
        .withTargetUrl(url).withMedia(umImage).withTitle(title).share();
  }

}
