/*
 * Lists CangKu records from the server's cangkuList request, twenty per page, with
 * pull-to-refresh, load-more and a search box. onCreate reads the isEdit extra, then initData
 * wires up the XListView and starts the first RefreshDataInBackProcess. Each response is parsed
 * into the page buffer data and passed to refreshUI, which appends it to the adapter and decides
 * whether the load-more footer stays. pageNo, isLoadData and requestSeq are shared by these steps,
 * so onRefresh resets pageNo and clears isLoadData before it reloads. When isEdit is false, a
 * tapped row goes back to the caller with result code 222.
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
import com.tornevel.lenglian.common.view.XListView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.adapter.TornevelCangKuAdapter;
import com.tornevel.lenglian.work.model.CangKu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelCangKuManagerActivity extends TornevelBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView listview;
	private TornevelCangKuAdapter adapter;
	private EditText editText2;
	private String searchKey = "";
	private ImageView search_btn;
	/**
	 * Holds only the rows of the page being fetched; it is cleared when each request starts and
	 * then appended to the adapter, which keeps the full list.
	 */
	private ArrayList<CangKu> data = new ArrayList<CangKu>();;
	/**
	 * Sent to the server as the page size and also decides the footer: a page of exactly 20 rows
	 * means more may follow.
	 */
	private static final int pageSize = 20;
	/**
	 * True while a request is in flight; a load-more call that arrives meanwhile is ignored.
	 */
	private boolean isLoadData = false;
	/**
	 * Bumped for every request; a callback holding an older value returns at once, so a superseded
	 * reply cannot add stale rows.
	 */
	private int requestSeq = 0;
	/**
	 * The 1-based page to request next; it advances only after a page parses as a JSON array.
	 */
	private int pageNo = 1;
	private SimpleDateFormat sDateFormat;
	/**
	 * Formatted time of the previous load, which onLoad shows as the refresh label.
	 */
	private String time;
	public boolean isEdit = true;// true时为编辑跳转，false时为选择仓库.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cang_ku_manager, true);

		isEdit = getIntent().getBooleanExtra("isEdit", true);

		setTitle(getResources().getString(R.string.cang_ku_manager));
		setRightIcon(R.mipmap.add_pic_3);
		setRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TornevelCangKuManagerActivity.this, TornevelAddOrEditCangKuActivity.class);
				// Request code 111 is matched in onActivityResult to reload the list after an add.
				startActivityForResult(intent, 111);
			}
		});
		initView();
		initData();
	}

	private void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		listview = (XListView) findViewById(R.id.data_list);
		editText2 = (EditText) findView(R.id.editText2);
		search_btn = (ImageView) findViewById(R.id.search_btn);
	}

	private void initData() {

		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new Date());
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		adapter = new TornevelCangKuAdapter(this);
		search_btn.setOnClickListener(this);
		listview.setAdapter(adapter);
		// The footer starts hidden, so onLoadMore does nothing until a full first page arrives.
		listview.removeFooterView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (!isEdit) {
					// position includes the list header
					CangKu cangKu = adapter.getList().get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("data", cangKu);
					setResult(222, intent);
					finish();
				}

			}
		});

		RefreshDataInBackProcess();
	}

	private void RefreshDataInBackProcess() {

		// With no logged-in user, an empty token is sent.
		String tokenStr = null != TornevelContext.getInstance().getCurrentUser() ? TornevelContext.getInstance().getCurrentUser().getToken() : "";

		// Load-more calls made while a request runs are ignored; onRefresh supersedes the running
		// request. The flag is cleared in refreshUI, which both the success and error paths reach.
		if (!isLoadData) {
			data.clear();
			isLoadData = true;
			// Example: the first load gets seq 1; a pull-to-refresh before it returns makes
			// requestSeq 2, so the first reply sees 1 != 2 and leaves data and the UI alone.
			final int seq = ++requestSeq;
			LoadingDialog.showProgressDialog(this);

			// The search text is read only for page 1, so load-more pages keep the first page's
			// key even if the box has been edited since.
			if (pageNo == 1) {
				searchKey = editText2.getText().toString();
			}
			HttpManager.WorkHttp().cangkuList(tokenStr, searchKey, String.valueOf(pageNo), String.valueOf(pageSize), new ResultCallback(this) {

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
								// result.data is read as text and reparsed with Gson; a non-array
								// value leaves refreshData false and pageNo unchanged.
								String jo = data2.getJSONObject("result").getString("data");
								Gson gson = new Gson();
								JsonParser jp = new JsonParser();
								JsonElement je = jp.parse(jo);
								if (je.isJsonArray()) {
									JsonArray ja = je.getAsJsonArray();
									for (JsonElement j : ja) {
										CangKu item = gson.fromJson(j, CangKu.class);
										data.add(item);
									}
									refreshData = true;
									pageNo++;
								}

							} else {
								// Any status other than "0" shows the server's errorMsg and adds
								// nothing.
								Toast.makeText(TornevelCangKuManagerActivity.this, data2.getString("errorMsg"), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(TornevelCangKuManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(TornevelCangKuManagerActivity.this, R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
					} finally {
						// The finally block makes refreshUI run and clear isLoadData even when
						// parsing throws.
						refreshUI(refreshData);
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (seq != requestSeq) {
						return;
					}
					super.onError(ex, isOnCallback);
					// Passing false stops the spinners, clears the flag and may show the empty
					// view, but leaves the adapter untouched.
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
	 * Example: 20 rows with no footer adds the footer and enables load-more; a later page of 7
	 * rows is under 20, so the footer is removed and onLoadMore stops requesting.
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

		// The empty view depends on the adapter's whole list, not the last page, so an empty later
		// page keeps earlier rows on screen.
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
		// The label shows the previous load's time; the current time is then saved for the next
		// label.
		listview.setRefreshTime(time);
		time = sDateFormat.format(new Date());
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1 and empties the adapter. Forcing isLoadData false lets the new
		// request run even while one is in flight, and requestSeq then drops the older reply.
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
		// The footer appears only after a full page, so its presence works as the has-more flag.
		if (listview.getFooterViewsCount() > 0) {
			RefreshDataInBackProcess();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 111 is the add request; result 222 signals that the list changed.
		if (requestCode == 111 && resultCode == 222) {
			onRefresh();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.search_btn:
			// Searching restarts at page 1, so RefreshDataInBackProcess reads the new text.
			onRefresh();
			break;

		}
	}

}
