/*
 * Base fragment that shows or hides an empty-list placeholder inside a given content view and
 * sends its refresh button's clicks to onRefresh, which subclasses override. The first show or
 * hide call looks up the placeholder and binds the button. The cached reference is cleared when
 * the fragment's view is destroyed.
 */
package com.tornevel.lenglian.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.tornevel.lenglian.R;

/**
 * 描述：基础 fragment
 */
public class IFFragment extends Fragment {

    private View defaultView;

    /**
     * The cast is unchecked, so the result takes whatever type the caller assigns it to; getView()
     * must already be non-null.
     */
    public <T extends View> T findView(int id){
        return (T) getView().findViewById(id);
    }

    /**
     * 显示列表为空默认控件
     * @param contentView
     */
    public void showNoDataDefaultView(View contentView){
        if(defaultView == null) {
            defaultView = (LinearLayout) contentView.findViewById(R.id.default_layout);
            contentView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
        defaultView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏列表为空默认控件
     * @param contentView
     */
    public void hideNoDataDefaultView(View contentView){
        if(defaultView == null) {
            defaultView = (LinearLayout) contentView.findViewById(R.id.default_layout);
            contentView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
        defaultView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache makes the next show or hide look up the placeholder again in the new
        // view and rebind the refresh click.
        defaultView = null;
    }

    public void onRefresh(){
    }
}
