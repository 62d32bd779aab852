/*
 * Shows a paged, searchable list of check items, twenty per page, fetched with getCheckList.
 * RefreshDataInBackProcess requests one page and parses it into the data buffer. refreshUI appends
 * that buffer to the adapter, keeps the load-more footer only after a full page, and toggles the
 * empty view. isLoadData prevents overlapping fetches, requestSeq makes callbacks ignore replies
 * to requests that onRefresh superseded, and pageNo advances only after a parsed page. The right
 * title-bar icon opens TornevelAddOrEditCheckItemsActivity, and its result can trigger a reload
 * from page 1.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.CheckItemsAdapter;
import com.tornevel.lenglian.work.model.CheckDetail;
import com.tornevel.lenglian.work.view.AddProductPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 质检项目管理
 */
public class TornevelCheckItemsManagerActivity extends TornevelBaseActivity implements View.OnClickListener,XListView.IXListViewListener,PopupWindowRefreshUI{

	private XListView listview;
	private CheckItemsAdapter adapter;
	private ArrayList<CheckDetail> data = new ArrayList<CheckDetail>();
	private User userGlobal;
	private boolean isLoadData = false;//标记是否在加载数据
	private int requestSeq = 0;//当前请求序号
	private String time;
	private SimpleDateFormat sDateFormat;
	private static final int pageSize = 20;
	/**
	 * 1-based page to request next; incremented only after a successful parse and reset to 1 by
	 * onRefresh.
	 */
	private int pageNo = 1;
	private AddProductPopupWindow appw;
	private EditText editText2;   //查询条件输入文字
	/**
	 * Read from editText2 only for page 1, so every later page reuses the key of the first.
	 */
	private String searchKey = "";
	private ImageView search_btn;//查询按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_items_manager, true);
		setTitle(getResources().getString(R.string.check_item_manager));
		setRightIcon(R.mipmap.add_pic_3);
		setRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TornevelCheckItemsManagerActivity.this, TornevelAddOrEditCheckItemsActivity.class);
				// Request code 111 is matched in onActivityResult to decide whether to reload.
				startActivityForResult(intent, 111);				
			}
		});
		initView();
		initData();
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		listview = (XListView)this.findViewById(R.id.check_item_list);
		editText2=(EditText)findViewById(R.id.editText2);
		search_btn=(ImageView)findViewById(R.id.search_btn);
	}
	
	/**
	 * 加载数据
	 */
	private void initData(){
		//初始化参数
		userGlobal = TornevelContext.getInstance().getCurrentUser();
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new Date());
		// 设置是否需要加载更多功能
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new CheckItemsAdapter(this);
		search_btn.setOnClickListener(this);	
		listview.setAdapter(adapter);
		listview.removeFooterView();	//开始清除FooterView
		RefreshDataInBackProcess();
	}
	
	private void RefreshDataInBackProcess(){
		// Falls back to an empty token when no user is logged in, rather than dereferencing a null
		// user.
		String token = "";
		if (TornevelContext.getInstance().getCurrentUser() != null){
			token = TornevelContext.getInstance().getCurrentUser().getToken();
		}
		// Only one request runs at a time, unless onRefresh supersedes it. refreshUI clears the
		// flag from both onSuccess and onError.
		if(isLoadData) {
			return;
		}
		// Holds only the page being fetched; earlier pages already sit in the adapter.
		data.clear();
		isLoadData = true;
		// Each callback keeps this number to recognise whether it still answers the latest
		// request.
		final int seq = ++requestSeq;
		if(pageNo == 1) {
			searchKey = editText2.getText().toString();
		}
		HttpManager.WorkHttp().getCheckList(token, searchKey,String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this){

			@Override
			public void onSuccess(JSONObject dataJson) {
				// A superseded reply is dropped without touching data, pageNo or isLoadData.
				if(seq != requestSeq) {
					return;
				}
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
						// A data value that is not an array leaves isSuccess false, so pageNo
						// stays put and the page is treated as failed.
						if (jsonElement.isJsonArray()) {// 判断是否为数组类型 
							JsonArray jsonArray = jsonElement.getAsJsonArray();
							for(JsonElement element_temp:jsonArray){
								CheckDetail productInfo = gson.fromJson(element_temp, CheckDetail.class);
								data.add(productInfo);
							}
							isSuccess = true;
							pageNo++;
						}
					} else {
						Toast.makeText(TornevelCheckItemsManagerActivity.this, dataJson.getString("errorMsg"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TornevelCheckItemsManagerActivity.this, R.string.system_reponse_data_error,
							Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(TornevelCheckItemsManagerActivity.this, R.string.system_reponse_data_error,
						Toast.LENGTH_SHORT).show();
			}finally{
				// Runs after any outcome, including a parse exception, so the spinner stops and
				// isLoadData is released.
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
				// Stale errors are ignored; a current one runs the base handling and then ends the
				// load as failed.
				if(seq != requestSeq) {
					return;
				}
				super.onError(throwable, arg2);
				refreshUI(false);
			}

		});
	}
	
	/**
	 * A page shorter than pageSize, such as 5 of 20, removes the footer and ends load-more, while
	 * exactly 20 adds it if missing. The empty view follows the adapter's total, so an empty later
	 * page keeps earlier rows on screen.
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
		// Released on every path through refreshUI, success or not.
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
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(time);
		// The label just set shows the previous load's time; the current time is stored for the
		// next load.
		time = sDateFormat.format(new Date());
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		if(listview.getFooterViewsCount()>0){
			listview.removeFooterView();	//清除FooterView
		}
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		// Forced false so this reload runs even while an older request is pending; that request's
		// reply is then ignored through requestSeq.
		isLoadData = false;
		RefreshDataInBackProcess();
	}

	@Override
	public void onLoadMore() {
		// Fetches only while a footer is shown, which refreshUI allows only after a full page.
		if(listview.getFooterViewsCount()>0){
			RefreshDataInBackProcess();
		}
	}

	@Override
	public void onDismissView() {
		
	}

	@Override
	public void onShowView() {
		
	}

	@Override
	public void refreshViewUI(Object... args) {
		if(args!=null&&args.length>0){
			int position = (Integer)args[0];
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			// Only result code 222 reloads the list from page 1; any other code leaves it
			// untouched.
			if(resultCode == 222) {
				onRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.search_btn:  //查询按钮的单击事件
			// onRefresh resets to page 1, so the current search text is read again.
			onRefresh();
			break;
		}
	}
}
