/*
 * Shows the current user's orders as a paged, pull-to-refresh list filtered by three tabs. Each
 * page is fetched through orderList, parsed with Gson into PayOrder objects held in data, then
 * appended to the adapter by refreshUI. A tab switch or pull-down resets to page 1 and bumps
 * requestSeq, so that late replies to the old request are dropped. Load-more only fetches when the
 * list footer is present, and the footer is shown only after a full page arrives.
 */
package com.tornevel.lenglian.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.adapter.MyOrderListAdapter;
import com.tornevel.lenglian.user.model.PayOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 我的订单
 */
public class TornevelMyOrderActivity extends TornevelBaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	
	private XListView listview;
	private MyOrderListAdapter adapter;
	/**
	 * Sent as the page size. It is also compared with each page's length to decide whether more
	 * pages may exist: 20 items shows the load-more footer, while 7 items removes it.
	 */
	private static final int pageSize = 20;
	
	/**
	 * Shown as the last-refresh time. onLoad displays the previous value and then stores the
	 * current time, so the header always shows when the prior load finished.
	 */
	private String time;
	private SimpleDateFormat sDateFormat;
	/**
	 * Holds only the page most recently fetched, because RefreshDataInBackProcess clears it before
	 * each request.
	 */
	ArrayList<PayOrder> data = new ArrayList<>();
	/**
	 * This guard keeps only one orderList request running at a time. refreshUI resets it, and
	 * onRefresh resets it when it supersedes the running request.
	 */
	private boolean isLoadData = false;
	/**
	 * Incremented by onRefresh; a callback whose request number differs is ignored.
	 */
	private int requestSeq = 0;
	/**
	 * Starts at 1, advances only after a page parses as a JSON array, and is reset by onRefresh. A
	 * failed page is therefore requested again on the next load-more.
	 */
	private int pageNo = 1;
	/**
	 * Filter sent to orderList: "" for tab_one, "0" for tab_two, "1" for tab_three.
	 */
	private String type="";
	private TextView tab_one;
	private TextView line_one;
	private TextView tab_two;
	private TextView line_two;
	private TextView tab_three;
	private TextView line_three;
	
	
	public static void start(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, TornevelMyOrderActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order,true);
		setTitle(getResources().getString(R.string.activity_my_order));
		init();
		initData();
	}

	private void init() {
		listview = (XListView) findViewById(R.id.order_list);
		tab_one=(TextView) findViewById(R.id.tab_one);
		tab_two=(TextView) findViewById(R.id.tab_two);
		tab_three=(TextView) findViewById(R.id.tab_three);
		line_one=(TextView) findViewById(R.id.line_one);
		line_two=(TextView) findViewById(R.id.line_two);
		line_three=(TextView) findViewById(R.id.line_three);
	}

	private void initData() {
		
		tab_one.setOnClickListener(this);
		tab_two.setOnClickListener(this);
		tab_three.setOnClickListener(this);
		
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new java.util.Date());
		
		if(null==adapter){
			adapter=new MyOrderListAdapter(TornevelMyOrderActivity.this);
		}
		
		// Load-more is enabled but the footer is removed at once. No load-more can trigger until
		// the first full page puts it back.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setAdapter(adapter);
		listview.removeFooterView();
		
		// The first load uses pageNo 1 and the tab_one filter "".
		RefreshDataInBackProcess();
	}
	
	

	/**
	 * A call made while a current request is in flight is dropped. data is cleared first, so it only ever
	 * holds the page being fetched; the adapter accumulates pages through addList.
	 */
	public void RefreshDataInBackProcess(){
		if(isLoadData){
			return;
		}
		data.clear();
		isLoadData = true;
		// Captures the sequence number so the callbacks can tell whether onRefresh has superseded
		// this request.
		final int seq = requestSeq;
		
		// Sends the token, three empty strings, a fixed text filter, the current tab type, the
		// page number and the page size.
		HttpManager.UserHttp().orderList(TornevelContext.getInstance().getCurrentUser().getToken(),"","","","蓝牙打印机",type,String.valueOf(pageNo),String.valueOf(pageSize),new ResultCallback<JSONObject>(this) {

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(JSONObject result) {
				// A stale reply is ignored entirely. isLoadData is left alone because onRefresh
				// already reset it for the newer request.
				if(seq != requestSeq){
					return;
				}
				boolean worked = false;
				try {
					if(result != null){
						if(result.getString("status").equals("0")){
							String dataJson = result.getJSONObject("result").getString("data");
							
							Gson gson = new Gson();
					        JsonElement el = new JsonParser().parse(dataJson);
					        // A non-array data value leaves worked false and pageNo unchanged, so
					        // nothing is added.
					        if (el.isJsonArray()) { // 监测el是不是数组
					            JsonArray arr = el.getAsJsonArray();
					            Iterator<JsonElement> it = arr.iterator();
					            while (it.hasNext()) {
					                JsonElement e = it.next();
					                PayOrder payOrder = gson.fromJson(e, PayOrder.class);
					                data.add(payOrder);
					            }
					            pageNo++;
					            worked = true;
					        }
							
						}else{
							WinToast.toast(TornevelMyOrderActivity.this, result.getString("errorMsg"));
						}
					}else{
						WinToast.toast(TornevelMyOrderActivity.this,R.string.system_reponse_data_error);
					}
				} catch (Exception e) {
					worked = false;
					e.printStackTrace();
					WinToast.toast(TornevelMyOrderActivity.this,R.string.system_reponse_data_error);
				} finally{
					// Running refreshUI in finally means isLoadData is cleared even when parsing
					// throws.
					refreshUI(worked);
				}
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(seq != requestSeq){
					return;
				}
				// On error the adapter is left unchanged; refreshUI(false) only stops the
				// animations, updates the empty view and re-allows loading.
				super.onError(ex, isOnCallback);
				refreshUI(false);
			}
		});
	}
	
	private void refreshUI(boolean worked){
		onLoad();
		
		if(worked){
			// A page of exactly 20 keeps or adds the footer. The next load-more may then return 0
			// items, which takes the first branch and removes it.
			if (data.size() <   pageSize && listview.getFooterViewsCount() > 0)
				listview.removeFooterView();
			else if (data.size() == pageSize && listview.getFooterViewsCount() == 0)
				listview.setFooterView();
			else if(data.size()==0 && listview.getFooterViewsCount() > 0)
				listview.removeFooterView();
			
			adapter.addList(data);
			adapter.notifyDataSetChanged();
		}
		// The empty view depends on everything the adapter holds, not on the last page. A short
		// final page still keeps the list visible.
		if(adapter.getList().size()>0){
			listview.setVisibility(View.VISIBLE);
			hideNoDataDefaultView(this.getWindow().getDecorView());
		}else{
			listview.setVisibility(View.GONE);
			showNoDataDefaultView(this.getWindow().getDecorView());
		}
		
		// Cleared last, after the UI reflects the result, so a new request cannot start
		// mid-update.
		isLoadData = false;
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(time);
		time = sDateFormat.format(new java.util.Date());
	}

	@Override
	public void onRefresh() {
		// 这里的刷新是一个新的开始，所以page要初始化
		pageNo = 1;
		// Bumping requestSeq invalidates any reply still pending. Resetting isLoadData lets the
		// fresh request start at once instead of being dropped.
		requestSeq++;
		isLoadData = false;
		if (listview.getFooterViewsCount() > 0)
			listview.removeFooterView();
		// Empties the adapter's list and redraws, so the previous tab's orders disappear before
		// the new page arrives.
		adapter.getList().clear();
		adapter.notifyDataSetChanged();

		RefreshDataInBackProcess();
	}

	@Override
	public void onLoadMore() {
		// The footer exists only after a full page, so load-more is ignored once a short page has
		// shown there is nothing further.
		if (listview.getFooterViewsCount() > 0) {
			RefreshDataInBackProcess();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_one:
			// Each case acts only when the tab actually changes, so re-tapping the active tab does
			// nothing. The chosen tab gets the highlight colour for its text and underline; the
			// others revert to the plain text colour and a white underline.
			if(!type.equals("")){
				type="";
				tab_one.setTextColor(getResources().getColor(R.color.system_text_color_5));
				line_one.setBackgroundColor(getResources().getColor(R.color.system_text_color_5));
				
				tab_two.setTextColor(getResources().getColor(R.color.system_text_color_11));
				line_two.setBackgroundColor(getResources().getColor(R.color.white));
				tab_three.setTextColor(getResources().getColor(R.color.system_text_color_11));
				line_three.setBackgroundColor(getResources().getColor(R.color.white));
				onRefresh();
			}
			break;
		case R.id.tab_two:
			if(!type.equals("0")){
				type="0";
				
				tab_one.setTextColor(getResources().getColor(R.color.system_text_color_11));
				line_one.setBackgroundColor(getResources().getColor(R.color.white));
				
				tab_two.setTextColor(getResources().getColor(R.color.system_text_color_5));
				line_two.setBackgroundColor(getResources().getColor(R.color.system_text_color_5));
				
				tab_three.setTextColor(getResources().getColor(R.color.system_text_color_11));
				line_three.setBackgroundColor(getResources().getColor(R.color.white));
				onRefresh();
			}
			break;
		case R.id.tab_three:
			if(!type.equals("1")){
				type="1";
				
				tab_one.setTextColor(getResources().getColor(R.color.system_text_color_11));
				line_one.setBackgroundColor(getResources().getColor(R.color.white));
				tab_two.setTextColor(getResources().getColor(R.color.system_text_color_11));
				line_two.setBackgroundColor(getResources().getColor(R.color.white));
				
				tab_three.setTextColor(getResources().getColor(R.color.system_text_color_5));
				line_three.setBackgroundColor(getResources().getColor(R.color.system_text_color_5));
				onRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this exact request and result code pair triggers a reload. Any other returned
		// result is ignored here.
		if(requestCode==333 && resultCode==444){
			onRefresh();
		}
	}

}
