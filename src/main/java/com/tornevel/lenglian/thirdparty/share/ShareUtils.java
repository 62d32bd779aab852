/*
 * Builds Umeng share boards limited to WeChat, WeChat Moments, QQ and Qzone, and reports each
 * share's outcome as a short toast. Each initShare overload returns a configured board action
 * without showing it. When the user taps a platform on the board, its click callback builds the
 * media and starts a separate ShareAction aimed at that platform. The result arrives at
 * CustomShareListener, which maps the platform to a Chinese label and toasts success, failure or
 * cancel, holding the Activity only weakly.
 */
package com.tornevel.lenglian.thirdparty.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tornevel.lenglian.common.http.Http;
import com.tornevel.lenglian.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareUtils {

    /**
     * Shares a fixed page: "onesee/pztNew.html" is appended to Http.SERVER_URL with no separator
     * added, so SERVER_URL must end where that path can follow. Title and description come from
     * string resources.
     */
    public static ShareAction initShare(final Activity activity) {
        ShareAction shareAction = new ShareAction(activity);
        // The board offers only these four platforms, which are the same four the listener has
        // labels for.
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // A new listener is made on every tap, so each share gets its own callback object
                // and weak reference.
                UMShareListener umShareListener = new CustomShareListener(activity);
                UMWeb web = new UMWeb(Http.SERVER_URL + "onesee/pztNew.html");
                web.setTitle(activity.getString(R.string.share_tips_title));
                // The logo bitmap is decoded again on each tap and wrapped as the page thumbnail.
                web.setThumb(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo)));
                web.setDescription(activity.getString(R.string.share_tips_content));
                // The board action only picks the platform. This fresh action carries the media,
                // target and callback, and starts the real share.
                new ShareAction(activity).withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        return shareAction;
    }

    /**
     * Works like the fixed-page overload, but the caller supplies the link, title and description.
     * They are captured as finals and read only when a platform is tapped.
     */
    public static ShareAction initShare(final Activity activity, final String URL, final String title, final String content) {
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMShareListener umShareListener = new CustomShareListener(activity);
                UMWeb web = new UMWeb(URL);
                web.setThumb(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo)));
                web.setTitle(title);
                web.setDescription(content);
                new ShareAction(activity).withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        return shareAction;
    }

    /**
     * Shares a local image file rather than a web page. Title and description are set on the image
     * itself, and no logo thumbnail is added.
     */
    public static ShareAction initShare(final Activity activity, final File path, final String title, final String content) {
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMShareListener umShareListener = new CustomShareListener(activity);
                UMImage image = new UMImage(activity, path);
                image.setTitle(title);
                image.setDescription(content);
                new ShareAction(activity).withMedia(image)
                        .setPlatform(share_media)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        return shareAction;
    }

    private static class CustomShareListener implements UMShareListener {

        /**
         * Held weakly so that a share callback arriving late does not keep a finished Activity in
         * memory.
         */
        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {


            // The favourite target is matched by its enum name string. Its toast shows the enum's
            // own text instead of a Chinese label.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Only the four board platforms get a label. Any other platform leaves it empty,
                // so the toast shows only the suffix, e.g. " 分享成功啦".
                String shareTo = "";
                if (platform == SHARE_MEDIA.WEIXIN) {
                    shareTo = "微信";
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    shareTo = "朋友圈";
                } else if (platform == SHARE_MEDIA.QQ) {
                    shareTo = "QQ";
                } else if (platform == SHARE_MEDIA.QZONE) {
                    shareTo = "QQ空间";
                }
                Toast.makeText(mActivity.get(), shareTo + " 分享成功啦",
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            String shareTo = "";
            if (platform == SHARE_MEDIA.WEIXIN) {
                shareTo = "微信";
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareTo = "朋友圈";
            } else if (platform == SHARE_MEDIA.QQ) {
                shareTo = "QQ";
            } else if (platform == SHARE_MEDIA.QZONE) {
                shareTo = "QQ空间";
            }
            // The failure toast is always shown. A null Throwable only skips the debug log.
            Toast.makeText(mActivity.get(), shareTo + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            String shareTo = "";
            if (platform == SHARE_MEDIA.WEIXIN) {
                shareTo = "微信";
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareTo = "朋友圈";
            } else if (platform == SHARE_MEDIA.QQ) {
                shareTo = "QQ";
            } else if (platform == SHARE_MEDIA.QZONE) {
                shareTo = "QQ空间";
            }
            // Cancel uses the same platform-to-label mapping as success and failure, with a cancel
            // suffix.
            Toast.makeText(mActivity.get(), shareTo + " 分享取消了",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
