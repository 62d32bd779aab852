/*
 * Lists Car records from the server's getTruckList request, twenty per page, with pull-to-refresh,
 * load-more and a search box. onCreate reads the isEdit extra, which is also handed to the
 * adapter. initData then starts the first RefreshDataInBackProcess, whose callback fills the page
 * buffer data and calls refreshUI to append it to the adapter and manage the load-more footer.
 * pageNo, isLoadData and requestSeq carry state between these calls; onRefresh resets them before
 * reloading. In pick mode (isEdit false), a tapped Car is returned with result code 222 and the
 * screen closes.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelCarManagerAdapter;
import com.tornevel.lenglian.work.model.Car;
import com.tornevel.lenglian.work.view.AddProductPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelCarManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener, PopupWindowRefreshUI {

	private XListView listview;
	private TornevelCarManagerAdapter adapter;
	private EditText editText2;
	private String searchKey = "";
	private ImageView search_btn;
	private User userGlobal;
	/**
	 * Page buffer: it is cleared at each request start, filled from one response, then appended to
	 * the adapter, which holds every loaded row.
	 */
	private ArrayList<Car> data = new ArrayList<Car>();;
	/**
	 * Page size for the request; a page of exactly this many rows turns the load-more footer on.
	 */
	private static final int pageSize = 20;
	/**
	 * Guards against a second request while one is running; onRefresh clears it on purpose to
	 * start over.
	 */
	private boolean isLoadData = false;
	/**
	 * Each request captures its own number; a reply whose number is no longer current is dropped
	 * whole.
	 */
	private int requestSeq = 0;
	/**
	 * Next page to fetch, starting at 1; it increments only when a page parses as a JSON array.
	 */
	private int pageNo = 1;
	private SimpleDateFormat sDateFormat;
	/**
	 * Time of the previous load, shown by onLoad as the last-refresh label.
	 */
	private String time;
	private AddProductPopupWindow appw;
	public boolean isEdit = true;// true时为编辑跳转，false时为选择车辆.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_manager, true);

		isEdit = getIntent().getBooleanExtra("isEdit", true);

		setTitle(getResources().getString(R.string.activity_car_manager));
		setRightIcon(R.mipmap.add_pic_3);
		setRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TornevelCarManagerActivity.this, TornevelAddOrEditCarActivity.class);
				// Code 111 lets onActivityResult reload after a car is added or edited.
				startActivityForResult(intent, 111);
			}
		});
		initView();
		initData();
	}

	private void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		listview = (XListView) findViewById(R.id.car_list);
		editText2 = (EditText) findViewById(R.id.editText2);
		search_btn = (ImageView) findViewById(R.id.search_btn);
	}

	private void initData() {

		userGlobal = TornevelContext.getInstance().getCurrentUser();

		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new Date());
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new TornevelCarManagerAdapter(this);
		// The adapter gets the same edit-or-pick mode as the screen.
		adapter.setEdit(isEdit);
		search_btn.setOnClickListener(this);
		listview.setAdapter(adapter);
		// With no footer at first, onLoadMore is a no-op until a full page loads.
		listview.removeFooterView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isEdit) {
					// position includes the list header
					Car car = adapter.getList().get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("data", car);
					setResult(222, intent);
					finish();
				}

			}
		});

		RefreshDataInBackProcess();
	}

	private void RefreshDataInBackProcess() {

		// An empty token is sent when no user is logged in.
		String tokenStr = null != TornevelContext.getInstance().getCurrentUser() ? TornevelContext.getInstance().getCurrentUser().getToken() : "";

		// Load-more calls made while a request runs are ignored; onRefresh supersedes the running
		// request. refreshUI clears the flag on both success and error.
		if (!isLoadData) {
			data.clear();

			isLoadData = true;
			// Example: a running load holds seq 3; a search calls onRefresh, which makes
			// requestSeq 4, so the reply for 3 returns early and only 4's rows are shown.
			final int seq = ++requestSeq;
			LoadingDialog.showProgressDialog(this);

			// The search key is taken from the box only on page 1; later pages reuse it so all
			// pages match one query.
			if (pageNo == 1) {
				searchKey = editText2.getText().toString();
			}
			HttpManager.WorkHttp().getTruckList(tokenStr, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {

				@Override
				public void onSuccess(JSONObject data2) {
					if (seq != requestSeq) {
						return;
					}

					boolean refreshData = false;
					LoadingDialog.dismissProgressDialog();

					try {
						if (null != data2) {
							if (data2.getString("status").equals("0")) {
								// result.data is fetched as text and reparsed; if it is not a JSON
								// array, nothing is added and pageNo stays put.
								String jo = data2.getJSONObject("result").getString("data");
								Gson gson = new Gson();
								JsonParser jp = new JsonParser();
								JsonElement je = jp.parse(jo);
								if (je.isJsonArray()) {
									JsonArray ja = je.getAsJsonArray();
									for (JsonElement j : ja) {
										Car item = gson.fromJson(j, Car.class);
										data.add(item);
									}
									refreshData = true;
									pageNo++;
								}

							} else {
								// A status other than "0" shows the server's errorMsg and adds no
								// rows.
								Toast.makeText(TornevelCarManagerActivity.this, data2.getString("errorMsg"), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(TornevelCarManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(TornevelCarManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
					} finally {
						// refreshUI runs whether parsing succeeded, failed or threw, so isLoadData
						// is always cleared on this path.
						refreshUI(refreshData);
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (seq != requestSeq) {
						return;
					}
					super.onError(ex, isOnCallback);
					// Stops the spinners and updates the empty view without changing the adapter.
					refreshUI(false);
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});

		}

	}

	/**
	 * Example: a first page of 20 rows with no footer adds the footer; the next page of 5 rows is
	 * under 20, so the footer goes and load-more ends.
	 */
	private void refreshUI(boolean needupdate) {
		onLoad();
		if (needupdate) {
			if (data.size() < pageSize && listview.getFooterViewsCount() > 0) {
				listview.removeFooterView();
			} else if (data.size() == pageSize && listview.getFooterViewsCount() == 0) {
				listview.setFooterView();
			} else if (data.size() == 0 && listview.getFooterViewsCount() > 0) {
				listview.removeFooterView();
			}
			adapter.addList(data);
			adapter.notifyDataSetChanged();
		}

		isLoadData = false;

		// Visibility follows the adapter's total, so a later empty page does not hide rows already
		// shown.
		if (adapter.getList().size() > 0) {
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
		// Shows when the last load happened, then saves the current time for the next call.
		listview.setRefreshTime(time);
		time = sDateFormat.format(new Date());
	}

	@Override
	public void onRefresh() {
		// Resetting pageNo, clearing the adapter and forcing isLoadData false let the reload start
		// at once; a reply still pending is then discarded through requestSeq.
		pageNo = 1;
		if (listview.getFooterViewsCount() > 0) {
			listview.removeFooterView();
		}
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		isLoadData = false;
		RefreshDataInBackProcess();

	}

	@Override
	public void onLoadMore() {
		// Only a visible footer, left by a full page, lets load-more fetch the next page.
		if (listview.getFooterViewsCount() > 0) {
			RefreshDataInBackProcess();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads only when the add-or-edit screen opened with 111 reports result 222.
		if (requestCode == 111 && resultCode == 222) {
			onRefresh();
		}

	}

	@Override
	public void refreshViewUI(Object... params) {
		// Null or empty params are ignored; the first element is expected to be an Integer.
		if (null != params && params.length > 0) {
			int type = (Integer) params[0];
		}
	}

	@Override
	public void onDismissView() {

	}

	@Override
	public void onShowView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.search_btn:
			// A search restarts from page 1 so the new box text is read.
			onRefresh();
			break;
		}
	}

}
