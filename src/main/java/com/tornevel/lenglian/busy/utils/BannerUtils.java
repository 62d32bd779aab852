/*
 * Fills a ConvenientBanner carousel with Banner entries. The constructor only stores its
 * arguments. init() then builds shared image options, registers a holder factory for the list and
 * sets the dot indicator. Each page is a NewsColumn inflated from a layout; its holder's UpdateUI
 * stores the Banner on it and loads the image named by the view's tag. init() has to run first,
 * because every holder reads the builder field it creates.
 */
package com.tornevel.lenglian.busy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.Banner;
import com.tornevel.lenglian.busy.view.NewsColumn;
import com.tornevel.lenglian.common.utils.ImageUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BannerUtils {
    private ConvenientBanner mConvenientBanner;
    private List<Banner> mBannerList;
    private Activity mActivity;
    ImageOptions.Builder builder;
    private OnItemClickListener mOnItemClickListener;
    private int mAnimIndex = 0;

    public BannerUtils(Activity activity, ConvenientBanner mConvenientBanner, List<Banner> mBannerList,
                       OnItemClickListener onItemClickListener, int animIndex) {
        this.mConvenientBanner = mConvenientBanner;
        this.mBannerList = mBannerList;
        this.mActivity = activity;
        this.mOnItemClickListener = onItemClickListener;
        this.mAnimIndex = animIndex;
    }

    public void init() {
        initImageLoader();
        // 网络加载
        if(mBannerList!=null) {
            // A null list skips page setup, but the indicator below is still configured.
            mConvenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, mBannerList);
        }
        // The first drawable is used for unselected dots and the second for the current page.
        mConvenientBanner.setPageIndicator(new int[]{R.drawable.point_normal, R.drawable.point_focused});
        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * One builder is shared by every page: memory cache on, center-crop for placeholder and image,
     * and the default icon while loading and on failure.
     */
    private void initImageLoader() {
        builder = new ImageOptions.Builder();
        builder.setUseMemCache(true);
        builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setLoadingDrawableId(R.mipmap.default_item_icon);
        builder.setFailureDrawableId(R.mipmap.default_item_icon);
        builder.setFadeIn(true);
    }

    /**
     * createView runs before UpdateUI for a page, because UpdateUI uses the iv that createView
     * assigns.
     */
    public class NetworkImageHolderView implements Holder<com.tornevel.lenglian.busy.model.Banner> {
        private NewsColumn iv;

        @Override
        public View createView(Context context) {
            iv = (NewsColumn) LayoutInflater.from(mActivity).inflate(com.tornevel.lenglian.R.layout.news_clumn_layout, null);
            return iv;
        }

        @Override
        public void UpdateUI(Context context, int position, com.tornevel.lenglian.busy.model.Banner data) {
            iv.setItem(data);
            // setItem has just set the tag to the Banner's img, so the URL is
            // ImageUtils.getImageUrl of that value. builder.build() makes fresh options on each
            // bind.
            x.image().bind(iv.getPic(), ImageUtils.getImageUrl(iv.getTag().toString()), builder.build());
        }
    }
}
