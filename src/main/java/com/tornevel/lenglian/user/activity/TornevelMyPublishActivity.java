/*
 * Shows the current user's avatar and display name above a tabbed pager whose pages come from
 * MyPublishTabFactory through TabPagerAdapter. Page events from the ViewPager are forwarded to
 * both the tab strip and the adapter. The adapter is told of a selection only while scrolling is
 * idle, so it hears about a swipe once the page settles. A selection for page 0 is posted shortly
 * after creation to start the first page.
 */
package com.tornevel.lenglian.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.view.viewpager.FadeInOutPageTransformer;
import com.tornevel.lenglian.common.view.viewpager.PagerSlidingTabStrip;
import com.tornevel.lenglian.common.view.viewpager.TabPagerAdapter;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.factory.MyPublishTabFactory;
import com.tornevel.lenglian.user.model.User;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的发布
 */
public class TornevelMyPublishActivity extends TornevelBaseActivity implements ViewPager.OnPageChangeListener {

	private ImageView icon;
	private TextView name;
	private User user;
	private ImageOptions.Builder builder;
	private TabPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	/**
	 * Last state reported by onPageScrollStateChanged. It defaults to 0, which equals
	 * ViewPager.SCROLL_STATE_IDLE, so the initial onPageSelected(0) reaches the adapter.
	 */
	private int scrollState;

	public static void start(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, TornevelMyPublishActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish,true);
		setTitle(getResources().getString(R.string.activity_my_publish_title));
		// The same default icon is shown while the avatar loads and when loading fails.
		builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setLoadingDrawableId(R.mipmap.my_icon_default);
        builder.setFailureDrawableId(R.mipmap.my_icon_default);
        builder.setFadeIn(true);

        user = TornevelContext.getInstance().getCurrentUser();
		icon = (ImageView) findView(R.id.icon);
		name = (TextView) findView(R.id.name);

		// The avatar is only requested when a portrait path exists; otherwise the layout's own
		// image stays.
		if(!TextUtils.isEmpty(user.getUserPortrait())){
			//加载头像
			x.image().bind(icon, ImageUtils.getImageUrl(user.getUserPortrait()), builder.build());
		}
		if("0".equals(user.getUserType())){	//企业
			name.setText(user.getEntityName());
		}else{	//个人
			// An empty real name falls back to the account user name.
			String tempName = user.getUserRealName();
			if(TextUtils.isEmpty(tempName)){
				tempName = user.getUserName();
			}
			name.setText(tempName);
		}
        tabs = (PagerSlidingTabStrip) findView(R.id.my_publish_tabs);
        viewPager = (ViewPager) findView(R.id.my_publish_viewpager);
        adapter = new TabPagerAdapter(MyPublishTabFactory.getInstance(), getSupportFragmentManager(), this, viewPager);
        // Keeps as many pages alive off-screen as the adapter reports it caches.
        viewPager.setOffscreenPageLimit(adapter.getCacheCount());
        viewPager.setPageTransformer(true, new FadeInOutPageTransformer());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        tabs.setOnCustomTabListener(new PagerSlidingTabStrip.OnCustomTabListener() {
            // Every tab uses the same layout regardless of position.
            @Override
            public int getTabLayoutResId(int position) {
                return R.layout.course_detail_tab_layout;
            }

            @Override
            public boolean screenAdaptation() {
                return true;
            }
        });
        tabs.setViewPager(viewPager);
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);
        // ViewPager does not call onPageSelected for the page it starts on. This delayed call
        // notifies the strip and adapter about page 0, using the handler provided by the base
        // activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0);
            }
        }, 100);
	}


	@Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
        scrollState = state;
        // When scrolling returns to idle, the current item is passed to the adapter. This covers
        // selections that fired while a swipe was still settling.
        selectPage(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        adapter.onPageScrolled(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
        selectPage(position);
    }

    /**
     * For example, a swipe to page 1 calls onPageSelected(1) while settling, which is skipped
     * here. The later idle state then reaches this method and delivers page 1. The adapter always
     * gets getCurrentItem(), not the position argument.
     */
    private void selectPage(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            adapter.onPageSelected(viewPager.getCurrentItem());
        }
    }

}
