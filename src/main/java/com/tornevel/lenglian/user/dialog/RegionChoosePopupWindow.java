/*
 * Lets the user pick one region from a list fetched from the server for a given parent code, shown
 * in a full-screen popup. showPopupWindow stores the target TextView and the parent and current
 * codes, starts the fetch through refreshData, and toggles the popup. The reply goes through
 * parsingData into the list field and then into the adapter via refreshUI. A pick writes the
 * region to the target TextView and/or reports it through the PopupWindowRefreshUI callback, and
 * every dismissal calls its onDismissView.
 */
package com.tornevel.lenglian.user.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.MaxHeightListView;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.adapter.ChooseRegionAdapter;
import com.tornevel.lenglian.user.model.NewRegion;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class RegionChoosePopupWindow extends PopupWindow {

	public TornevelBaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private ChooseRegionAdapter chooseRegionAdapter;

	ListView listView;
	/**
	 * Holds the parsed regions in reply order; item clicks index it by list position, so it must
	 * stay in step with what the adapter shows.
	 */
	public ArrayList<NewRegion> list = new ArrayList<NewRegion>();

	/**
	 * Parent code for the next fetch; "0" is used until showPopupWindow sets another.
	 */
	private String parentStepcode = "0";
	public PopupWindowRefreshUI refresh;

	/**
	 * Handed to the adapter on each refreshUI; it stays empty until showPopupWindow sets it.
	 */
	private String currentStepcode = "";

	public TextView showView;
	/**
	 * False by default: when a target TextView is set, the callback runs only after
	 * setCallBack(true).
	 */
	private boolean isCallBack = false;

	public boolean isCallBack() {
		return isCallBack;
	}

	public void setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}

	public RegionChoosePopupWindow(Activity context, PopupWindowRefreshUI refresh) {
		super(context);
		mActivity = (TornevelBaseActivity) context;
		mLayoutInflater = LayoutInflater.from(mActivity);
		this.refresh = refresh;
		LinearLayout lay = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_choose_region, null);
		listView = (MaxHeightListView) lay.findViewById(R.id.parent);
		chooseRegionAdapter = new ChooseRegionAdapter(mActivity);
		listView.setAdapter(chooseRegionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewRegion region = list.get(position);

				// With a target view, the name becomes its text and the code its tag; without one,
				// only the callback receives the region.
				if (showView != null) {
					showView.setText(region.getName());
					showView.setTag(region.getCode());
					if (isCallBack && refresh != null) {
						refresh.refreshViewUI(region, showView);
					}
				} else {
					if (refresh != null) {
						refresh.refreshViewUI(region);
					}
				}
				dismiss();
			}
		});

		ImageView delete_btn = (ImageView) lay.findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(lay);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());

		// Runs on every dismissal, including those from a pick, the close button, an empty or
		// unusable reply, and a toggling show call.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(refresh!=null){
					refresh.onDismissView();
				}
			}
		});
	}

	public void refreshData() {
		// Both lists are emptied before the request, so old entries vanish at once and the new
		// reply is not appended to them.
		chooseRegionAdapter.getList().clear();
		chooseRegionAdapter.notifyDataSetChanged();
		list.clear();

		HttpManager.UserHttp().getChildrenList(parentStepcode, new ResultCallback<JSONObject>(mActivity) {
			@Override
			public void onFinished() {
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onSuccess(JSONObject obj) {
				if (obj != null) {
					try {
						if (obj.getString("status").equals("0")) {
							String response = obj.getString("result");
							// The product_type_data_null string is the message parsingData shows
							// when the result is empty or not a non-empty array. Parse failures,
							// such as an inner element that is not an array or has fewer than two
							// entries, throw out of parsingData and end in the data-error toast
							// below.
							parsingData(mActivity.getResources().getString(R.string.product_type_data_null), response);

						} else {
							WinToast.toast(mActivity, obj.getString("errorMsg"));
						}
					} catch (Exception e) {
						WinToast.toast(mActivity, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(mActivity, R.string.system_reponse_null);
				}
			}
		});
	}

	public void parsingData(String error, String responseData) {
		if (TextUtils.isEmpty(responseData)) {
			WinToast.toast(mActivity, error);
			dismiss();

		} else {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(responseData);
			if (element.isJsonArray()) {
				JsonArray array = element.getAsJsonArray();
				if (array != null && array.size() > 0) {
					for (JsonElement object : array) {
						JsonArray list1 = object.getAsJsonArray();
						NewRegion region = new NewRegion();
						// Each element is an array whose first two entries are name and code.
						// toString on a JSON string keeps its quotes, so replaceAll strips them;
						// for example ["A","01"] gives name A and code 01.
						region.setName(list1.get(0).toString().replaceAll("\"", ""));
						region.setCode(list1.get(1).toString().replaceAll("\"", ""));
						list.add(region);
					}
					refreshUI();
				} else {
					dismiss();
					WinToast.toast(mActivity, error);
				}
			} else {
				dismiss();
				WinToast.toast(mActivity, error);
			}
		}
	}

	public void refreshUI() {
		// The current code is set before the list is added and the adapter is notified.
		chooseRegionAdapter.setCurrent(currentStepcode);
		chooseRegionAdapter.addList(list);
		chooseRegionAdapter.notifyDataSetChanged();
	}

	public void showPopupWindow(final View parent, final TextView showView, String parentStepcode, String currentStepcode) {
		this.showView = showView;
		this.parentStepcode = parentStepcode;
		this.currentStepcode = currentStepcode;
		// The fetch starts on every call, even when the popup is already showing and is about to
		// be dismissed.
		refreshData();
		if (!this.isShowing()) {
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					RegionChoosePopupWindow.this.setFocusable(true);
					RegionChoosePopupWindow.this.showAsDropDown(parent, 0, 5);
					// onShowView is reported only after the delayed show has run.
					if(refresh!=null){
						refresh.onShowView();
					}
				}
			});
		} else {
			this.dismiss();
		}
	}

	public void showPopupWindow(View parent, Runnable otherWork) {
		// Hides the keyboard for the anchor's window token, then runs otherWork 200 ms later on
		// TornevelBaseActivity's static handler; the actual show happens inside that Runnable.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
		}
		TornevelBaseActivity.handler.postDelayed(otherWork, 200);
	}

}
