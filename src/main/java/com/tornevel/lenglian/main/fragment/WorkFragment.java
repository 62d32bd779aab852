/*
 * Builds a screen of shortcut tiles from the current user's privileges, read by TicketUIDBUtils
 * into two groups: one shown two per row in panel_layout and one shown four per row in
 * work_layout. Each tile carries its SysUserPrivs as the view tag. onClick checks login, user type
 * and the charge date before doAction starts the activity named in the tag's link path, with the
 * query part passed as extras. For user type "0" with panel tiles, refreshData fetches dashboard
 * counts and writes them into the panel tiles. kanBan records a successful fetch; it is cleared
 * when the fragment is shown again or a login broadcast arrives.
 */
package com.tornevel.lenglian.main.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelPayActivity;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.FormatUtils;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.ScreenUtil;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.utils.TicketUIDBUtils;
import com.tornevel.lenglian.user.activity.TornevelEditCompanyInfoActivity;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;
import com.tornevel.lenglian.user.model.SysUserPrivs;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.KanBan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WorkFragment extends IFFragment implements View.OnClickListener {
	private LinearLayout panel_layout;
	private LinearLayout work_layout;
	/**
	 * Both lists are cleared and refilled on every initData call. workList is also read by
	 * getBillType, which reloads it if it is empty.
	 */
	private ArrayList<SysUserPrivs> panelList = new ArrayList<SysUserPrivs>();
	private ArrayList<SysUserPrivs> workList = new ArrayList<SysUserPrivs>();
	private TornevelBaseActivity activity;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so each created view has
	 * exactly one registration to undo.
	 */
	private RefreshMessageBroadcastReciver receiver;
	private TextView tips;
	/**
	 * Shared image options: the same default icon shows while an icon loads and when loading
	 * fails.
	 */
	ImageOptions.Builder builder;
	/**
	 * Non-null only after a successful dashboard fetch. onResume fetches only while it is null.
	 */
	private KanBan kanBan;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(receiver != null) getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_new, container,false);
		// The receiver must be registered before initData runs, and init must run before initData
		// because initData uses the layouts and tips that init looks up.
		IntentFilter intent = new IntentFilter();
		intent.addAction("action_message_login");
		receiver = new RefreshMessageBroadcastReciver();
		getActivity().registerReceiver(receiver, intent);
		init(view);
		initData();
		return view;
	}
	

	private void init(View view) {
		builder = new ImageOptions.Builder();
		builder.setLoadingDrawableId(R.mipmap.square_icon_default);
		builder.setFailureDrawableId(R.mipmap.square_icon_default);
		builder.setFadeIn(true);
		activity = (TornevelBaseActivity) getActivity();
		tips = (TextView) view.findViewById(R.id.tips);
		panel_layout = (LinearLayout) view.findViewById(R.id.panel_layout);
		work_layout = (LinearLayout) view.findViewById(R.id.work_layout);
	}
	
	private void initData() {
		// initData also runs again on each login broadcast. Clearing views, lists, listeners and
		// backgrounds first keeps tiles from being added twice and drops any empty-state
		// placeholder from a previous run.
		panel_layout.removeAllViews();
		work_layout.removeAllViews();
		panelList.clear();
		workList.clear();
		panel_layout.setOnClickListener(null);
		work_layout.setOnClickListener(null);
		panel_layout.setBackground(null);
		work_layout.setBackground(null);
		if(TornevelContext.getInstance().getCurrentUser() != null){
			User user = TornevelContext.getInstance().getCurrentUser();
			// The list is read right after this call, so the call is what fills panelList with
			// this user's privileges for the group.
			TicketUIDBUtils.getUserPrivs("票证通-面板", user.getUserName(),
					panelList);
			int size = panelList.size();
			// length counts full pairs, and the loop runs to it inclusive so an odd tail gets a
			// row. Size 5 gives length 2 and rows at positions 0, 2 and 4, the last holding one
			// tile. Size 4 also gives length 2, but position 4 fails the size check, so no empty
			// row is added.
			int length = size / 2;
			for (int i = 0; i <= length; i++) {
				int position = i * 2;
				if (position < size) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_fragment_work_1, panel_layout, false);
					final SysUserPrivs firstBean = panelList.get(position);
					View one_layout = view.findViewById(R.id.one_layout);
					ImageView one_icon = (ImageView) view.findViewById(R.id.one_icon);
					TextView one_name = (TextView) view.findViewById(R.id.one_name);
					View line = view.findViewById(R.id.line);
					// The first row gets a 30dp top margin on its divider and the last row a 30dp
					// bottom margin. With a single row, i == 0 wins, so it only gets the top
					// margin.
					if(i == 0){
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
						params.setMargins(0, ScreenUtil.dip2px(30), 0, 0);
						line.setLayoutParams(params);
					}else if(position + 2 >= size){
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
						params.setMargins(0, 0, 0, ScreenUtil.dip2px(30));
						line.setLayoutParams(params);
					}
					x.image().bind(one_icon,
							ImageUtils.getImageUrl(firstBean.getIconClass()), builder.build());
					// The tag is how onClick, doAction and refreshData find the privilege behind a
					// tile.
					one_layout.setTag(firstBean);
					one_layout.setOnClickListener(this);
					one_name.setText(firstBean.getUsmeName());
					// The second slot is made visible and wired up only when the list has an item
					// for it.
					if ((position + 1) < size) {
						final SysUserPrivs secondBean = panelList
								.get(position + 1);
						View two_layout = view.findViewById(R.id.two_layout);
						two_layout.setVisibility(View.VISIBLE);
						ImageView two_icon = (ImageView) view.findViewById(R.id.two_icon);
						x.image().bind(two_icon,
								ImageUtils.getImageUrl(secondBean.getIconClass()), builder.build());
						TextView two_name = (TextView) view.findViewById(R.id.two_name);
						two_layout.setTag(secondBean);
						two_layout.setOnClickListener(this);
						two_name.setText(secondBean.getUsmeName());
					}
					LinearLayout.LayoutParams lp =
				            new LinearLayout.LayoutParams(
				                    LinearLayout.LayoutParams.MATCH_PARENT,
									ScreenUtil.dip2px(105));
					// Each panel row is 105dp high and spans the full width.
					panel_layout.addView(view, lp);
				}
			}

			TicketUIDBUtils.getUserPrivs("票证通-基础", user
					.getUserName(), workList);
			int workSize = workList.size();
			// Same scheme as the panel rows, four per row. Size 9 gives workLength 2 and rows at
			// positions 0, 4 and 8, the last with one tile. Size 8 skips position 8.
			int workLength = workSize/4;
			for (int i = 0; i <= workLength; i++) {
				int position = i * 4;
				if (position < workSize) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_fragment_work_2, work_layout, false);

					final SysUserPrivs fiBean = workList.get(position);
					View one_layout = view.findViewById(R.id.one_layout);
					ImageView one_icon = (ImageView) view.findViewById(R.id.one_icon);
					TextView one_name = (TextView) view.findViewById(R.id.one_name);
					x.image().bind(one_icon,
							ImageUtils.getImageUrl(fiBean.getIconClass()), builder.build());
					one_layout.setTag(fiBean);
					one_layout.setOnClickListener(this);
					one_name.setText(fiBean.getUsmeName());
					// The nested checks fill slots two to four left to right and stop at the first
					// index past the end.
					if ((position + 1) < workSize) {
						final SysUserPrivs secondBean = workList
								.get(position + 1);
						View two_layout = view.findViewById(R.id.two_layout);
						two_layout.setVisibility(View.VISIBLE);
						ImageView two_icon = (ImageView) view.findViewById(R.id.two_icon);
						TextView two_name = (TextView) view.findViewById(R.id.two_name);
						x.image().bind(two_icon,
								ImageUtils.getImageUrl(secondBean.getIconClass()), builder.build());
						two_layout.setTag(secondBean);
						two_layout.setOnClickListener(this);
						two_name.setText(secondBean.getUsmeName());
						if ((position + 2) < workSize) {
							final SysUserPrivs threeBean = workList
									.get(position + 2);
							View three_layout = view.findViewById(R.id.three_layout);
							three_layout.setVisibility(View.VISIBLE);
							ImageView three_icon = (ImageView) view.findViewById(R.id.three_icon);
							TextView three_name = (TextView) view.findViewById(R.id.three_name);
							x.image().bind(three_icon,
									ImageUtils.getImageUrl(threeBean.getIconClass()), builder.build());
							three_layout.setTag(threeBean);
							three_layout.setOnClickListener(this);
							three_name.setText(threeBean.getUsmeName());
							if ((position + 3) < workSize) {
								final SysUserPrivs fourBean = workList
										.get(position + 3);
								View four_layout = view.findViewById(R.id.four_layout);
								four_layout.setVisibility(View.VISIBLE);
								ImageView four_icon = (ImageView) view.findViewById(R.id.four_icon);
								TextView four_name = (TextView) view.findViewById(R.id.four_name);
								x.image().bind(four_icon,
										ImageUtils.getImageUrl(fourBean.getIconClass()), builder.build());
								four_layout.setTag(fourBean);
								four_layout.setOnClickListener(this);
								four_name.setText(fourBean.getUsmeName());
							}
						}
					}

					 LinearLayout.LayoutParams lp =
				            new LinearLayout.LayoutParams(
				                    LinearLayout.LayoutParams.MATCH_PARENT,
									ScreenUtil.dip2px(95));
					 // Each work row is 95dp high.
					 work_layout.addView(view, lp);
				}
			}
			// With no tiles at all, both layouts show placeholder images and become clickable
			// themselves. Their tag is null, so a click that passes onClick's checks opens the
			// login screen through doAction.
			if(panel_layout.getChildCount() == 0 && work_layout.getChildCount() == 0){
				panel_layout.setBackgroundResource(R.mipmap.show1);
				work_layout.setBackgroundResource(R.mipmap.show2);
				panel_layout.setOnClickListener(this);
				work_layout.setOnClickListener(this);
				tips.setVisibility(View.GONE);
			}else{
				tips.setVisibility(View.VISIBLE);
			}
		}else{
			// With no user, the same placeholder state is shown as for an empty privilege list.
			panel_layout.setBackgroundResource(R.mipmap.show1);
			work_layout.setBackgroundResource(R.mipmap.show2);
			panel_layout.setOnClickListener(this);
			work_layout.setOnClickListener(this);
			tips.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Nothing happens unless checkIsLogin returns true.
		if(activity.checkIsLogin()){
			User currentUser = TornevelContext.getInstance().getCurrentUser();
			// Only user type "0" can reach a tile's action. Any other type is sent to the company
			// info editor.
			if("0".equals(currentUser.getUserType())){
				// The expiry check applies only when Ischarge is "1". Otherwise the tile's action
				// runs directly.
				if("1".equals(currentUser.getIscharge())){
					if(!TextUtils.isEmpty(currentUser.getChargetodate()) && !TextUtils.isEmpty(currentUser.getNowdate())){
						// Both dates are parsed as yyyy-MM-dd. A parse failure leaves its value
						// null, which shows the user_info_error toast.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date chargetodate = null;
						Date nowdate = null;
						try {
							chargetodate = sdf.parse(currentUser.getChargetodate());
							nowdate = sdf.parse(currentUser.getNowdate());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if(chargetodate != null && nowdate != null){
							// charge period has expired: ask for the annual fee
							if((chargetodate.getTime() - nowdate.getTime()) / (1000*60*60*24) <= 0){
								Intent intent = new Intent();
								// TornevelPayActivity receives the title, type "0" and payType "0"
								// as extras.
								intent.setClass(getActivity(), TornevelPayActivity.class);
								intent.putExtra("title", "安徽冷链年费");
								intent.putExtra("type", "0");
								intent.putExtra("payType", "0");
								getActivity().startActivity(intent);
							}else{
								doAction(v);
							}
						}else{
							WinToast.toast(getActivity(), R.string.user_info_error);
						}
					}else{
						WinToast.toast(getActivity(), R.string.user_info_error);
					}
				}else{
					doAction(v);
				}
			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), TornevelEditCompanyInfoActivity.class);
				getActivity().startActivity(intent);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(TornevelContext.getInstance().getCurrentUser() != null){
			// A refetch happens only for user type "0" with at least one panel tile, and only
			// while no successful result is cached.
			if("0".equals(TornevelContext.getInstance().getCurrentUser().getUserType()) && panel_layout.getChildCount() > 0){
				if(kanBan == null)	refreshData();
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Becoming visible always discards the cached result and refetches under the same
			// conditions as onResume.
			kanBan = null;
			if(TornevelContext.getInstance().getCurrentUser() != null){
				if("0".equals(TornevelContext.getInstance().getCurrentUser().getUserType()) && panel_layout.getChildCount() > 0){
					refreshData();
				}
			}
		}
		
	}
	
	private class RefreshMessageBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action_message_login")){
				// 新登录的用户重新获取看板数据（页面在前台时立即获取，否则在 onResume 中）
				kanBan = null;
				// Rebuilds the tiles for whoever is now logged in before deciding whether counts
				// are needed.
				initData();
				User user = TornevelContext.getInstance().getCurrentUser();
				// When not resumed, the fetch is left to onResume, which sees kanBan as null.
				if(isResumed() && user != null && "0".equals(user.getUserType()) && panel_layout.getChildCount() > 0){
					refreshData();
				}
			}
		}
	}
	
	/**
	 * Reads the current user's token without a null check, so callers must make sure a user is
	 * logged in. The request is asynchronous, and the results are applied in onSuccess.
	 */
	public synchronized void refreshData(){
		HttpManager.WorkHttp().getMobileIndexData(TornevelContext.getInstance().getCurrentUser().getToken(), new ResultCallback(getActivity()) {
			
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null){
					try {
						// Status "0" means success. "result" holds a JSON string that Gson maps
						// onto KanBan.
						if(object.getString("status").equals("0")){
							String result = object.getString("result");
							Gson gson = new Gson();
							kanBan = gson.fromJson(result, KanBan.class);
							// Walks each LinearLayout row of panel_layout and its direct children,
							// which are the tile slots tagged in initData. Inside a slot, the
							// views tagged "total" and "add" receive the two figures.
							for(int i = 0; i < panel_layout.getChildCount();i++){
								View chidView = panel_layout.getChildAt(i);
								if(chidView instanceof LinearLayout){
									LinearLayout linearLayout = (LinearLayout) chidView;
									for(int j = 0; j < linearLayout.getChildCount();j++){
										View view  = linearLayout.getChildAt(j);
										Object tag = view.getTag();
										if(tag != null && tag instanceof SysUserPrivs){
											SysUserPrivs bean = (SysUserPrivs) tag;
											// Four usmeId values map to count pairs. Kh, Product
											// and Bill use long formatting. Slaves uses double
											// formatting, with the month figure as the total and
											// the today figure as the addition. Slots with any
											// other id keep their text.
											if("Kh".equals(bean.getUsmeId())){
												TextView total__tv = (TextView) view.findViewWithTag("total");
												total__tv.setText(FormatUtils.getLongCountSize(Long.valueOf(kanBan.getKhAllCount()).longValue()));
												TextView add__tv = (TextView) view.findViewWithTag("add");
												add__tv.setText(FormatUtils.getLongCountSize(Long.valueOf(kanBan.getKhNewCount()).longValue()));
											}else if("Product".equals(bean.getUsmeId())){
												TextView total__tv = (TextView) view.findViewWithTag("total");
												total__tv.setText(FormatUtils.getLongCountSize(Long.valueOf(kanBan.getProductAllCount()).longValue()));
												TextView add__tv = (TextView) view.findViewWithTag("add");
												add__tv.setText(FormatUtils.getLongCountSize(Long.valueOf(kanBan.getProductNewCount()).longValue()));
											}else if("Bill".equals(bean.getUsmeId())){
												TextView total__tv = (TextView) view.findViewWithTag("total");
												total__tv.setText(FormatUtils.getLongCountSize(Long.valueOf(kanBan.getBillAllCount()).longValue()));
												TextView add__tv = (TextView) view.findViewWithTag("add");
												add__tv.setText(FormatUtils.getLongCountSize(Long.valueOf(kanBan.getBillNewCount()).longValue()));
											}else if("Slaves".equals(bean.getUsmeId())){
												TextView total__tv = (TextView) view.findViewWithTag("total");
												total__tv.setText(FormatUtils.getDoubleCountSize(Double.valueOf(kanBan.getSlavesMonth()).doubleValue()));
												TextView add__tv = (TextView) view.findViewWithTag("add");
												add__tv.setText(FormatUtils.getDoubleCountSize(Double.valueOf(kanBan.getSlavesToday()).doubleValue()));
											}
										}
									}
								}
							}
						}else{
							// Any failure here, including a missing key or a number that does not
							// parse, leaves the cells with their previous text; kanBan is cleared so
							// the next onResume fetches again.
							Toast.makeText(WorkFragment.this.getContext(), object.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						kanBan = null;
					}
				}
			}
			
			// Neither completion nor cancellation changes the tiles or kanBan. Only onSuccess
			// acts.
			@Override
			public void onFinished() {
				// ignore
			}
			
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				// ignore
			}
		});
	}
	
	/**
	 * Returns "1" or "2" when exactly one order-entry privilege is found, and "-1" otherwise. Each
	 * matching path sets the type when it is "-1" and resets it to "-1" when it is already set.
	 * For example, one path containing "type=1" gives "1", and adding a second matching path gives
	 * "-1".
	 */
	private String getBillType(){
		String type = "-1";
		if(workList.size() == 0){
			TicketUIDBUtils.getUserPrivs("票证通-基础", TornevelContext.getInstance().getCurrentUser().getUserName(), workList);
		}
		// only a single order-entry privilege decides the bill type; more than one resets to "-1"
		for(SysUserPrivs bean : workList){
			if(!TextUtils.isEmpty(bean.getUsfuLinkPath()) && bean.getUsfuLinkPath().contains("TornevelAddOrEditOrderActivity")){
				// A matching path containing "type=1" selects "1". Any other matching path selects
				// "2".
				if(bean.getUsfuLinkPath().contains("type=1")){
					if("-1".equals(type)){
						type = "1";
					}else{
						type = "-1";
					}
				}else{
					if("-1".equals(type)){
						type = "2";
					}else{
						type = "-1";
					}
				}
			}
		}
		return type;
	}


	
	/**
	 * The link path has the form class?key=value&key2. For "a.B?type=1&x", this starts class a.B
	 * inside this app's package with extras type = "1" and x = "". A null tag, which comes from
	 * the empty-state placeholders, opens the login screen instead.
	 */
	private void doAction(View v){
		SysUserPrivs privs = (SysUserPrivs) v.getTag();
		if(privs != null){
			String linkPath = privs.getUsfuLinkPath();
			if(!TextUtils.isEmpty(linkPath)){
				Intent intent = new Intent();
				// The brackets make the regex match a literal question mark.
				String[] path = linkPath.split("[?]");
				String className = path[0];
				intent.setClassName(getActivity(),className);
				// The billtype extra is added before the link parameters, so a billtype key in the
				// path replaces it. It is left out when getBillType cannot settle on a single
				// type.
				if(className.contains("TornevelOrderManagerActivity")){
					String type = getBillType();
					if(!"-1".equals(type)){
						intent.putExtra("billtype", type);
					}
				}
				if(path.length > 1){
					String linkParams = path[1];
					String[] params = linkParams.split("[&]");
					for(String str : params){
						// Only the first two parts are used: "a=b=c" gives key a and value b. A
						// key without "=" gets an empty string.
						String[] key = str.split("[=]");
						intent.putExtra(key[0], key.length > 1 ? key[1] : "");
					}
				}
				// If no activity matches the class name, a toast appears instead of a crash.
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					WinToast.toast(getActivity(), "请下载最新版本APP!");
				}
				
			}
		}else{
			Intent loginIntent = new Intent(getActivity(), TornevelLoginActivity.class);
			startActivity(loginIntent);
		}
		
	}
	
	
}
