/*
 * Shows a paged, searchable list of certificates with two tabs of twenty rows per page. Billtype 2
 * fetches with getCertificateList, and any other billtype fetches with getProductCertificateList.
 * Every fetch goes through RefreshDataInBackProcess, which parses one page into the data buffer
 * and hands it to refreshUI. refreshUI appends the page to the adapter, decides whether the
 * load-more footer stays, and toggles the empty view. isLoadData blocks overlapping fetches,
 * requestSeq lets callbacks drop replies to requests superseded by onRefresh, and pageNo advances
 * only after a parsed page.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelCertificateAdapter;
import com.tornevel.lenglian.work.model.Certificate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 证书管理
 */
public class TornevelCertificateManagerActivity extends TornevelBaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private XListView listview;
	private TornevelCertificateAdapter adapter;
	private ArrayList<Certificate> data = new ArrayList<Certificate>();
	private User userGlobal;
	private boolean isLoadData = false;//标记是否在加载数据
	/**
	 * Incremented once per request; each callback compares its captured copy with this value and
	 * ignores its reply if a newer request has started since.
	 */
	private int requestSeq = 0;
	/**
	 * Shown as the last refresh time: onLoad displays it and then overwrites it with the current
	 * time, so the label shows when the previous load ended (or when initData ran, for the first
	 * load).
	 */
	private String time;
	private SimpleDateFormat sDateFormat;
	/**
	 * Rows asked per page; refreshUI compares each returned page's size with this to decide
	 * whether more pages may exist.
	 */
	private static final int pageSize = 20;
	/**
	 * 1-based page to request next; it is incremented only after a page parses as a JSON array,
	 * and onRefresh resets it to 1.
	 */
	private int pageNo = 1;
	private EditText editText2;   //查询条件输入文字
	/**
	 * Sent with every page but read from editText2 only when fetching page 1, so later pages keep
	 * the first page's key even if the field is edited in between.
	 */
	private String searchKey = "";
	private ImageView search_btn;//查询按钮
	/**
	 * Selected tab: 2 lists through getCertificateList and any other value through
	 * getProductCertificateList; onClick switches it between 1 and 2.
	 */
	public int billtype=1;
	private RelativeLayout search;
	private ImageView btn_back;
	private TextView sell_title;
	private TextView buy_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_manager);
		initView();
		initData();
	}
	 
	/**
	 * 初始化
	 */
	private void initView(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		listview = (XListView)this.findViewById(R.id.certificate_list);
		editText2=(EditText)findViewById(R.id.editText2);
		search_btn=(ImageView)findViewById(R.id.search_btn);
		search = (RelativeLayout)findViewById(R.id.search);
		btn_back = (ImageView)findViewById(R.id.btn_back);
		sell_title = (TextView)findViewById(R.id.sell_title);
		buy_title = (TextView)findViewById(R.id.buy_title);
	}
	
	/**
	 * 加载数据
	 */
	private void initData(){
		setTitle(getResources().getString(R.string.activity_add_certificate_23));
		sell_title.setOnClickListener(this);
		buy_title.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		//初始化参数
		userGlobal = TornevelContext.getInstance().getCurrentUser();
		// Created before the first request, because onLoad formats with it whenever a reply
		// arrives.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new Date());
		// 设置是否需要加载更多功能
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new TornevelCertificateAdapter(this);
		search_btn.setOnClickListener(this);	
		listview.setAdapter(adapter);
		// With no footer at start, onLoadMore does nothing until refreshUI sees a full page and
		// adds one.
		listview.removeFooterView();	//开始清除FooterView
		// First load is page 1 of billtype 1, the product certificate list.
		RefreshDataInBackProcess();
	}
	
	private void RefreshDataInBackProcess(){
		// Load-more calls made while a request runs are ignored; onRefresh supersedes the running
		// request. The flag is cleared in refreshUI, which both onSuccess (through finally) and
		// onError reach.
		if(isLoadData) return;
		// The buffer holds only the page being fetched; earlier pages have already been appended
		// to the adapter.
		data.clear();
		isLoadData = true;
		// Captured by both callbacks below, so that each reply can be matched to the request that
		// sent it.
		final int seq = ++requestSeq;
		LoadingDialog.showProgressDialog(this);
		if(pageNo==1){
			searchKey = editText2.getText().toString();
		}
		if(billtype==2){
			HttpManager.WorkHttp().getCertificateList(userGlobal.getToken(),searchKey,String.valueOf(pageNo), String.valueOf(pageSize),new ResultCallback(this){

				@Override
				public void onSuccess(JSONObject dataJson) {
					// A reply to a superseded request is dropped whole: it neither fills data nor
					// clears isLoadData, which is left to the newer request's callback.
					if(seq != requestSeq){
						return;
					}
					LoadingDialog.dismissProgressDialog();
					boolean isSuccess = false;
					try{
					if (dataJson != null) {
						String status = dataJson.getString("status");
						if (status.equals("0")) {
							// Only this tab passes the response's non-empty ext value to the
							// adapter as its website; the other branch never calls setWebsite.
							if(!dataJson.isNull("ext")){
								String website = dataJson.getString("ext");
								if(!TextUtils.isEmpty(website)){
									adapter.setWebsite(website);
								}
							}
							JSONObject jsonObject = dataJson.getJSONObject("result");
							// getString yields the JSON text of data, which Gson parses; a value
							// that is not an array leaves isSuccess false, so the page counts as
							// failed.
							String data_str = jsonObject.getString("data");
							Gson gson =new Gson();
							JsonParser jsonParser = new JsonParser();
							JsonElement jsonElement = jsonParser.parse(data_str);
							if (jsonElement.isJsonArray()) {// 判断是否为数组类型 
								JsonArray jsonArray = jsonElement.getAsJsonArray();
								for(JsonElement element_temp:jsonArray){
									Certificate certificate = gson.fromJson(element_temp, Certificate.class);
									data.add(certificate);
								}
								isSuccess = true;
								// Advancing only here means a failed page is asked for again by
								// the next load-more or refresh.
								pageNo++;
							}
						} else {
							Toast.makeText(TornevelCertificateManagerActivity.this, dataJson.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(TornevelCertificateManagerActivity.this, R.string.system_reponse_data_error,
								Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(TornevelCertificateManagerActivity.this, R.string.system_reponse_data_error,
							Toast.LENGTH_SHORT).show();
				}finally{
					// Runs whatever the parse did, including a thrown exception, so the pull
					// animations stop and isLoadData is cleared.
					refreshUI(isSuccess);
				}
				}

				@Override
				public void onCancelled(CancelledException cex) {
					
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onError(Throwable throwable, boolean arg2) {
					if(seq != requestSeq){
						return;
					}
					// Stale errors are ignored just like stale successes; otherwise the base
					// handling runs first and the page counts as failed.
					super.onError(throwable, arg2);
					refreshUI(false);
				}

			});
		}else{
			// Same parsing as the other branch, but without reading ext.
			HttpManager.WorkHttp().getProductCertificateList(userGlobal.getToken(),searchKey,String.valueOf(pageNo), String.valueOf(pageSize),new ResultCallback(this){

				@Override
				public void onSuccess(JSONObject dataJson) {
					if(seq != requestSeq){
						return;
					}
					LoadingDialog.dismissProgressDialog();
					boolean isSuccess = false;
					try{
					if (dataJson != null) {
						String status = dataJson.getString("status");
						if (status.equals("0")) {
							JSONObject jsonObject = dataJson.getJSONObject("result");
							String data_str = jsonObject.getString("data");
							Gson gson =new Gson();
							JsonParser jsonParser = new JsonParser();
							JsonElement jsonElement = jsonParser.parse(data_str);
							if (jsonElement.isJsonArray()) {// 判断是否为数组类型 
								JsonArray jsonArray = jsonElement.getAsJsonArray();
								for(JsonElement element_temp:jsonArray){
									Certificate certificate = gson.fromJson(element_temp, Certificate.class);
									data.add(certificate);
								}
								isSuccess = true;
								pageNo++;
							}
						} else {
							Toast.makeText(TornevelCertificateManagerActivity.this, dataJson.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(TornevelCertificateManagerActivity.this, R.string.system_reponse_data_error,
								Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(TornevelCertificateManagerActivity.this, R.string.system_reponse_data_error,
							Toast.LENGTH_SHORT).show();
				}finally{
					refreshUI(isSuccess);
				}
				}

				@Override
				public void onCancelled(CancelledException cex) {
					
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onError(Throwable throwable, boolean arg2) {
					if(seq != requestSeq){
						return;
					}
					super.onError(throwable, arg2);
					refreshUI(false);
				}

			});
		}
		
	}
	
	/**
	 * Example: a full page of 20 with no footer adds one so load-more stays possible; a page of 7
	 * removes it and marks the end. A last page of exactly 20 keeps the footer, and the next
	 * load-more then returns 0 rows, which removes it. The empty view depends on the adapter's
	 * whole list, so a failed load-more keeps earlier rows visible.
	 */
	private void refreshUI(boolean isSuccess){
		onLoad();
		if(isSuccess){
			if(data.size()<pageSize&&listview.getFooterViewsCount()>0){
				listview.removeFooterView();
			}else if(data.size()==pageSize&&listview.getFooterViewsCount()==0){
				listview.setFooterView();
			}else if(data.size()==0&&listview.getFooterViewsCount()>0){
				listview.removeFooterView();
			}
			adapter.addList(data);
			adapter.notifyDataSetChanged();
		}
		// Cleared on success and failure alike; this is what lets the next load-more or tab switch
		// fetch again.
		isLoadData = false;
		if(adapter.getList().size() > 0) {
			listview.setVisibility(View.VISIBLE);
			hideNoDataDefaultView(getWindow().getDecorView());
		} else {
			listview.setVisibility(View.GONE);
			showNoDataDefaultView(getWindow().getDecorView());
		}
	}
	
	private void onLoad() {
		// Both indicators are stopped, whichever gesture started the load.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(time);
		time = sDateFormat.format(new Date());
	}

	/**
	 * Starts over at page 1 by clearing the adapter rows and the footer. isLoadData is forced
	 * false so the guard cannot block this request while an older one is in flight; the older
	 * reply is then dropped through requestSeq.
	 */
	@Override
	public void onRefresh() {
		pageNo = 1;
		if(listview.getFooterViewsCount()>0){
			listview.removeFooterView();	//清除FooterView
		}
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		isLoadData = false;
		RefreshDataInBackProcess();
	}

	/**
	 * The footer exists only after a full page, so this gate stops load-more once a short page has
	 * reached the end of the list.
	 */
	@Override
	public void onLoadMore() {
		if(listview.getFooterViewsCount()>0){
			RefreshDataInBackProcess();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.sell_title:
			// Clicking the tab that is already selected still reloads page 1 of it.
			if (billtype==2) {
				billtype=1;
			}
			doRefresh();
			break;
		case R.id.buy_title:
			if (billtype==1) {
				billtype=2;
			}
			doRefresh();
			break;
		// onRefresh resets pageNo to 1, which makes the fetch re-read editText2.
		case R.id.search_btn:  //查询按钮的单击事件
			onRefresh();
			break;
		}
	}
	
	/**
	 * Restyles both tabs to mark the one matching billtype and then reloads from page 1, so
	 * billtype must be set before this is called.
	 */
	public void doRefresh(){
		if(listview.getFooterViewsCount()>0){
			listview.removeFooterView();
		}
		if (billtype==2) {
			sell_title.setBackgroundResource(R.drawable.bg_order_manager_left_normal);
			buy_title.setBackgroundResource(
					R.drawable.bg_order_manager_right_press);
			sell_title.setTextColor(getResources().getColor(R.color.white));
			buy_title.setTextColor(getResources().getColor(R.color.system_text_color));
		} else if (billtype==1) {
			sell_title.setBackgroundResource(
					R.drawable.bg_order_manager_left_press);
			buy_title.setBackgroundResource(R.drawable.bg_order_manager_right_normal);
			sell_title.setTextColor(getResources().getColor(R.color.system_text_color));
			buy_title.setTextColor(getResources().getColor(R.color.white));
		}
		onRefresh();
	}
}
