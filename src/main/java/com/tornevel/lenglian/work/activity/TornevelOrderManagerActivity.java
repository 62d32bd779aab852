/*
 * Shows a paged list of electronic bills, either sales (billtype 1) or replenishment (billtype 2),
 * in an XListView. The first load, pull-to-refresh, search and tab switches all go through
 * onRefresh, which resets to page 1, empties the adapter and calls RefreshDataInBackProcess.
 * Load-more calls RefreshDataInBackProcess directly, but only while a footer is shown. Each
 * response passes through a wrapper that forwards only the latest request's reply to
 * searchOrderCallback. That callback parses TicketOrders into data, advances pageNo and lets
 * refreshUI append the page and set footer and empty-view state. Tapping an order opens its detail
 * screen, and refreshViewUI builds and opens a share link for an order.
 */
package com.tornevel.lenglian.work.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.CryptoTools;
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.share.ShareUtils;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelOrderListAdapter;
import com.tornevel.lenglian.work.model.TicketOrder;
import com.umeng.socialize.ShareAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 电子单据列表页面
 */
public class TornevelOrderManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener, PopupWindowRefreshUI {
	/**
	 * Request code for opening an existing order; a RESULT_OK reply marks the tapped order's state
	 * as "1" locally.
	 */
	public static final int CODE_EDIT_ORDER = 555;
	/**
	 * Sent to the server as the page size, and used by refreshUI to judge whether another page may
	 * exist.
	 */
	private static final int pageSize = 20;
	private ImageView add_or_edit, btn_back;
	private ImageView search_btn;
	private TextView sell_title;
	private TextView buy_title;
	private EditText editText2;
	/**
	 * Read from the search box only when page 1 is requested, so later pages keep the same filter
	 * even if the box text changes.
	 */
	private String searchKey = "";
	private XListView listview;
	private TornevelOrderListAdapter adapter;
	/**
	 * Holds only the page being loaded: it is cleared before each request and then appended to the
	 * adapter by refreshUI.
	 */
	private ArrayList<TicketOrder> data = new ArrayList<TicketOrder>();
	/**
	 * Set while a request is running, so load-more calls made meanwhile are ignored; onRefresh
	 * clears it and supersedes the running request.
	 */
	private boolean isLoadData = false;
	/**
	 * Increases with each request; only the response to the latest request is applied.
	 */
	private int requestSeq = 0;
	private User userGlobal;
	/**
	 * Next page to request; onRefresh resets it to 1, and it advances after each page that parses
	 * as an array.
	 */
	private int pageNo = 1;
	public int billtype = 1;// 1销售单，2补货单
	private  LinearLayout default_title;
	private  TextView title;
	/**
	 * Set from a non-empty "ext" in list responses, but refreshViewUI overwrites it with the
	 * user's webpath before building a link.
	 */
	private String website;
	private SimpleDateFormat sDateFormat;
	/**
	 * Label for the last refresh time: onLoad shows the stored value, then stamps the current time
	 * for the next load.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);
		initView();
		initData();
	}
	private void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		add_or_edit = (ImageView) findViewById(R.id.add_or_edit);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		listview = (XListView)findViewById(R.id.order_list);
		editText2=(EditText) findViewById(R.id.editText2);
		search_btn=(ImageView) findViewById(R.id.search_btn);
		sell_title=(TextView) findViewById(R.id.sell_title);
		buy_title=(TextView) findViewById(R.id.buy_title);
		default_title = (LinearLayout) findView(R.id.default_title);
		title = (TextView) findView(R.id.title);
		
		// A "billtype" extra hides the tab header and shows a fixed title. Non-numeric text makes
		// Integer.valueOf throw, and values other than 1 or 2 leave the title text unset.
		String isbill = getIntent().getStringExtra("billtype");
	    if(!TextUtils.isEmpty(isbill)){
	    	default_title.setVisibility(View.GONE);
	    	title.setVisibility(View.VISIBLE);
	    	billtype = Integer.valueOf(isbill);
	    	if (billtype == 1) {
				//销售单据
	    		title.setText(getResources().getString(R.string.sales_document));
			}else if (billtype == 2) {
				//补货单据
				title.setText(getResources().getString(R.string.replenish_document));
			}
	    }
		
	}

	private void initData() {
		userGlobal = TornevelContext.getInstance().getCurrentUser();
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new Date());
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new TornevelOrderListAdapter(this);
		add_or_edit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		sell_title.setOnClickListener(this);
		buy_title.setOnClickListener(this);
		listview.setAdapter(adapter);
		// The footer starts hidden; refreshUI adds it only after a full page arrives, which is
		// what enables load-more.
		listview.removeFooterView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted by one before indexing the adapter list, so
				// position 1 maps to the first order.
				TicketOrder order = adapter.getList().get(position - 1);
				// Remembered so onActivityResult can update this same order when the detail screen
				// returns RESULT_OK.
				adapter.setCurrent(order);
				Intent intent = new Intent(TornevelOrderManagerActivity.this, TornevelAddOrEditOrderActivity.class);
				intent.putExtra("billNumber", order.getBillNumber());
				intent.putExtra("type", billtype);
				intent.putExtra("isEdit", false);
				startActivityForResult(intent, CODE_EDIT_ORDER);
			}
		});
		// Styles the tab for the current billtype and triggers the first page load through
		// onRefresh.
		doRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 111 is the request code used when opening the add screen; result code 222 reloads
			// the list from page 1.
			case 111:
				if (resultCode == 222) {
					// 刷新列表
					onRefresh();
				}
				break;
			case CODE_EDIT_ORDER: {
				if (resultCode == Activity.RESULT_OK) {
					// The state is changed in place and the adapter redrawn, with no request to
					// the server.
					TicketOrder current = adapter.getCurrent();
					current.setState("1");
					adapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
		}
	}

	private void RefreshDataInBackProcess() {
		// Falls back to an empty token when no user is logged in.
		String token = "";
		if (TornevelContext.getInstance().getCurrentUser() != null) {
			token = TornevelContext.getInstance().getCurrentUser().getToken();
		}
		if (!isLoadData) {
			// Cleared before the request so that only this page's orders reach refreshUI.
			data.clear();
			isLoadData = true;
			LoadingDialog.showProgressDialog(this);
			// Example: page 2 is pending as seq 2 when a refresh starts seq 3. The page 2 reply is
			// then dropped, so its orders are not appended to the fresh list.
			final int seq = ++requestSeq;
			ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>(this) {
				@Override
				public void onSuccess(JSONObject result) {
					if (seq == requestSeq) {
						searchOrderCallback.onSuccess(result);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (seq == requestSeq) {
						searchOrderCallback.onError(ex, isOnCallback);
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			};
			// Two compMode values route the request to searchNongmaoOrder; every other value uses
			// searchOrder, with the same arguments.
			String compMode = userGlobal.getCompMode();
			if (pageNo == 1) {
				searchKey = editText2.getText().toString();
			}
			//农贸市场
			if("4001".equals(compMode) || "4002".equals(compMode)) {
				HttpManager.WorkHttp().searchNongmaoOrder(token, String.valueOf(billtype),
						searchKey, String.valueOf(pageNo), String.valueOf(pageSize),
						callback);
			} else { //其他
				HttpManager.WorkHttp().searchOrder(token, String.valueOf(billtype),
						searchKey, String.valueOf(pageNo), String.valueOf(pageSize),
						callback);
			}
		}
	}

	// 加载页面
	ResultCallback<JSONObject> searchOrderCallback = new ResultCallback<JSONObject>(this) {
		@Override
		public void onSuccess(final JSONObject result) {
			// Dismissed first so the dialog closes whatever the outcome of parsing.
			LoadingDialog.dismissProgressDialog();
			boolean loadData = false;
			try {
				if (result != null) {
					if (result.getString("status").equals("0")) {
						if(!result.isNull("ext")) {
							String ext = result.getString("ext");
							if(!TextUtils.isEmpty(ext)) {
								website = ext;
							}
						}
						String resultStr = result.getString("result");
						Gson gson = new Gson();
						JsonParser jsonParser = new JsonParser();
						JsonElement jsonElement = jsonParser.parse(resultStr);
						// Only an array result sets loadData and advances pageNo; a non-array
						// status-"0" reply leaves the page number and the adapter unchanged.
						if (jsonElement.isJsonArray()) {
							JsonArray data = jsonElement.getAsJsonArray();
							Iterator<JsonElement> iterator = data.iterator();
							while (iterator.hasNext()) {
								JsonElement next = iterator.next();
								TicketOrder item = gson.fromJson(next, TicketOrder.class);
								// The local JsonArray named data hides the field, so the field is
								// reached through the outer instance.
								TornevelOrderManagerActivity.this.data.add(item);
							}
							loadData = true;
							pageNo++;
						}
					} else {
						Toast.makeText(TornevelOrderManagerActivity.this, result.getString("errorMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TornevelOrderManagerActivity.this, R.string.system_reponse_data_error,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TornevelOrderManagerActivity.this, R.string.system_reponse_data_error,
						Toast.LENGTH_SHORT).show();
			} finally {
				// Runs even after an exception, so the pull indicators stop and isLoadData is
				// cleared on every reply that reaches here.
				refreshUI(loadData);
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			super.onError(ex, isOnCallback);
			// No orders are added on error, but the flag is still cleared and the empty view
			// reevaluated.
			refreshUI(false);
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}
	};

	// 执行页面的刷新
	private void refreshUI(boolean loadData) {
		onLoad();
		if (loadData) {
			// A full page of 20 adds the footer so load-more can fetch the next page; a page of 7
			// removes it, which ends paging.
			if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
				listview.removeFooterView();
			} else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
				listview.setFooterView();
			} else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
				listview.removeFooterView();
			}
			// Appends this page after the earlier pages already in the adapter.
			adapter.addList(data);
			adapter.notifyDataSetChanged();
		}
		isLoadData = false;
		// The empty view depends on the adapter's total count, not on the size of the latest page.
		if (adapter.getList().size() > 0) {
			listview.setVisibility(View.VISIBLE);
			hideNoDataDefaultView(getWindow().getDecorView());
		}else{
			listview.setVisibility(View.GONE);
			showNoDataDefaultView(getWindow().getDecorView());
		}
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(time);
		time = sDateFormat.format(new Date());
	}
	// 刷新
	@Override
	public void onRefresh() {
		// Restarts from page 1 and empties the adapter before fetching; a request still running
		// is superseded.
		pageNo = 1;
		isLoadData = false;
		if (listview.getFooterViewsCount() > 0) {
			listview.removeFooterView();
		}
		// The old rows are emptied before fetching so the new page 1 is not appended after them.
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		RefreshDataInBackProcess();
	}
	// 上滑加载页面
	@Override
	public void onLoadMore() {
		// Fetches only while a footer is shown, meaning the last page came back full.
		if (listview.getFooterViewsCount() > 0) {
			RefreshDataInBackProcess();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:// 返回
				finish();
				break;
			case R.id.add_or_edit:// 添加电子单据
				// 跳到添加页面
				Intent intent = new Intent(this, TornevelAddOrEditOrderActivity.class);
				intent.putExtra("type", billtype);
				// Request code 111 pairs with the reload-on-222 branch in onActivityResult.
				startActivityForResult(intent, 111);
				break;
			case R.id.sell_title:
				// Reloads even when the tapped tab is already selected.
				if (billtype == 2) {
					billtype = 1;
				}
				doRefresh();
				break;
			case R.id.buy_title:// 进货
				if (billtype == 1) {
					billtype = 2;
				}
				doRefresh();
				break;
			case R.id.search_btn:// 搜索单据
				// Because onRefresh sets pageNo to 1, the search box text is read again as the new
				// filter.
				onRefresh();
				break;
		}
	}
	/**
	 * Only billtype 1 or 2 change the tab styling; onRefresh runs in every case.
	 */
	public void doRefresh() {
		if (listview.getFooterViewsCount() > 0) {
			listview.removeFooterView();
		}
		if (billtype == 2) {
			sell_title.setBackgroundResource(R.drawable.bg_order_manager_left_normal);
			buy_title.setBackgroundResource(R.drawable.bg_order_manager_right_press);
			sell_title.setTextColor(getResources().getColor(R.color.white));
			buy_title.setTextColor(getResources().getColor(R.color.system_text_color));
		} else if (billtype == 1) {
			sell_title.setBackgroundResource(R.drawable.bg_order_manager_left_press);
			buy_title.setBackgroundResource(R.drawable.bg_order_manager_right_normal);
			sell_title.setTextColor(getResources().getColor(R.color.system_text_color));
			buy_title.setTextColor(getResources().getColor(R.color.white));
		}
		onRefresh();
	}
	private ShareAction shareAction = null;
	/**
	 * Reused for every share link and emptied at the start of each build.
	 */
	private StringBuilder sb = new StringBuilder();

	@Override
	public void refreshViewUI(Object... args) {
		// The first argument is taken as the order to share.
		if (args != null) {
			// The user's webpath replaces any "ext" value stored from list responses, so it is
			// always the link base here.
			website = TornevelContext.getInstance().getCurrentUser().getWebpath();
			TicketOrder order = (TicketOrder) args[0];
			sb.setLength(0);
			String billNumber;
			try {
				// The bill number is encoded by CryptoTools and then URL-encoded as UTF-8; if
				// encoding throws, the trace is printed and no share opens.
				billNumber = URLEncoder.encode(CryptoTools.encode(order.getBillNumber()), "utf-8");
				//url = 品牌根路径/stall/orderCode.html?entityid=customerId&systemId=systemId&compType=compType&type=1（销售类型）&billNumber=xxx
				sb.append(website)
						.append("/stall/orderCode.html?entityid=")
						.append(order.getEntityid())
						.append("&systemId=")
						.append(userGlobal.getSystemId())
						.append("&compType=")
						.append("lt").append("&type=")
						.append(billtype)
						.append("&billNumber=")
						.append(billNumber);
				// The share title names the receiving entity, and the body gives the issuing
				// entity and creation time.
				shareAction = ShareUtils.initShare(this, sb.toString(), "【"
						+ order.getOentityname() + "-安徽冷链电子单据】",
						"开单单位:" + order.getEntityname() + "\n" + "开单日期:"
								+ order.getCreatetime());
				shareAction.open();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the share action opened by refreshViewUI, if one was opened, when the screen is
		// destroyed.
		if(shareAction != null) {
			shareAction.close();
		}
	}

	@Override
	public void onDismissView() {

	}

	@Override
	public void onShowView() {

	}
}
