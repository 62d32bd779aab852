/*
 * Pager adapter over a list of views built by the caller. Each page is the view at its index: it
 * is added to the container when the pager creates the page and removed when the page is
 * destroyed. The same View object also serves as the page key.
 */
package com.tornevel.lenglian.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BigViewListAdapter extends PagerAdapter {
	private ArrayList<View> lists;
	private Context context;
	public BigViewListAdapter(ArrayList<View> lists,Context context){
		this.lists = lists;
		this.context = context;
	}
    
    @Override  
    public int getCount() {  
        return lists.size();
    }    
  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        return view == object;  
    }  
  
    public void destroyItem(ViewGroup container, int position, Object object) {//delete    
        container.removeView(lists.get(position));  
    }  
  
    /**
     * Returns the view itself as the page key, which isViewFromObject then matches by identity.
     */
    public Object instantiateItem(ViewGroup container, int position) {//add  
        container.addView(lists.get(position));  
        return  lists.get(position);  
    }  
}
