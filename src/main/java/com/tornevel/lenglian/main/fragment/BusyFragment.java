/*
 * Builds the business home screen. It loads an index payload with banners, a two-column ad grid
 * and a six-digit link count, plus a bottom list of supply or purchase items that follows the
 * buy/sell tabs. refreshData fetches the index only while indexResult is null; when that request
 * finishes it starts the link-count timer once and calls refreshBottomData. refreshBottomData
 * requests only when the current type's list is empty, so clearing that list forces a reload. The
 * fields type, the two item lists, timer and isShow are shared by click handlers, network
 * callbacks and the timer thread.
 */
package com.tornevel.lenglian.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.common.http.Http;
import com.tornevel.lenglian.TornevelApplication;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.activity.TornevelBusyCooperationManagerActivity;
import com.tornevel.lenglian.busy.activity.TornevelBusySearchActivity;
import com.tornevel.lenglian.busy.activity.TornevelCaiGouManagerActivity;
import com.tornevel.lenglian.busy.activity.TornevelGongYingManagerActivity;
import com.tornevel.lenglian.busy.activity.TornevelPublishManagerActivity;
import com.tornevel.lenglian.busy.model.Banner;
import com.tornevel.lenglian.busy.model.Caigou;
import com.tornevel.lenglian.busy.model.Gongying;
import com.tornevel.lenglian.busy.model.IndexResult;
import com.tornevel.lenglian.busy.utils.BannerUtils;
import com.tornevel.lenglian.busy.view.IndexView;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.ScreenUtil;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BusyFragment extends IFFragment implements View.OnClickListener {

	private SwipeRefreshLayout swipRefresh;
	private LinearLayout select, purchasing_information, supply_product, busy_cooperation, advertising_layout, more_buy, more_sell;
	private LinearLayout search_layout;
	private TextView buy_btn, sell_btn, publish;
	ConvenientBanner convenientBanner;
	private ImageView refresh;
	/**
	 * Cached index payload. Null means refreshData must request it again, and pull-to-refresh sets
	 * it to null to force that.
	 */
	private IndexResult indexResult;
	private List<Banner> bannerList = new ArrayList<>();

	/**
	 * Sent as strings to getBuyIndexTop unchanged, together with pagesize.
	 */
	private String hot = "0";
	private TornevelApplication application;
	/**
	 * Defaults used until the application reports non-empty coordinates; after that the last
	 * non-empty pair read in refreshBottomData is kept.
	 */
	private String longitude = "0.00", latitude = "0.00";
	private String pagesize = "5";
	/**
	 * Either "buy" or "sell". "buy" fills more_buy with Gongying items and "sell" fills more_sell
	 * with Caigou items; it also selects the detail page in parsingIntent.
	 */
	private String type = "buy";
	private TornevelBaseActivity activity;
	/**
	 * Shared xUtils image options built once in init and reused for every supply item image.
	 */
	private ImageOptions.Builder builder;

	/**
	 * These lists double as the bottom-data cache: an empty list for the current type is what
	 * makes refreshBottomData issue a request.
	 */
	private ArrayList<Gongying> gongYingList = new ArrayList<>();
	private ArrayList<Caigou> caiGouList = new ArrayList<>();

	/**
	 * Null until the first index request finishes. While non-null, the link-count polling loop
	 * keeps rescheduling itself.
	 */
	private Timer timer;
	/**
	 * Digit boxes for the link count; number_1 holds the last digit and number_6 the sixth from
	 * the end.
	 */
	private TextView number_6,number_5,number_4,number_3,number_2,number_1;

	private View bg_buy_btn,bg_sell_btn;
	/**
	 * True between onResume and onPause; the timer thread reads it to skip polling while the
	 * fragment is paused.
	 */
	private boolean isShow = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_busy, container, false);
		application = (TornevelApplication) getActivity().getApplication();
		// Starts location updates so the application can later supply the coordinates read by
		// refreshBottomData and parsingIntent.
		application.mLocationClient.start();
		init(view);
		initData();
		return view;
	}

	private void init(View view) {
		// Loading and failure images are both default_item_icon, so a missing or broken image
		// looks the same as a pending one.
		builder = new ImageOptions.Builder();
		builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
		builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
		builder.setLoadingDrawableId(R.mipmap.default_item_icon);
		builder.setFailureDrawableId(R.mipmap.default_item_icon);
		builder.setFadeIn(true);

		activity = (TornevelBaseActivity) getActivity();
		publish = (TextView) view.findViewById(R.id.publish);
		number_6 = (TextView)view.findViewById(R.id.number_6);
		number_5 = (TextView)view.findViewById(R.id.number_5);
		number_4 = (TextView)view.findViewById(R.id.number_4);
		number_3 = (TextView)view.findViewById(R.id.number_3);
		number_2 = (TextView)view.findViewById(R.id.number_2);
		number_1 = (TextView)view.findViewById(R.id.number_1);
		swipRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipRefresh);
		select = (LinearLayout) view.findViewById(R.id.select);
		purchasing_information = (LinearLayout) view.findViewById(R.id.purchasing_information);
		supply_product = (LinearLayout) view.findViewById(R.id.supply_product);
		busy_cooperation = (LinearLayout) view.findViewById(R.id.busy_cooperation);
		advertising_layout = (LinearLayout) view.findViewById(R.id.advertising_layout);
		more_buy = (LinearLayout) view.findViewById(R.id.more_buy);
		more_sell = (LinearLayout) view.findViewById(R.id.more_sell);
		search_layout = (LinearLayout) view.findViewById(R.id.search_layout);
		convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		buy_btn = (TextView) view.findViewById(R.id.buy_btn);
		sell_btn = (TextView) view.findViewById(R.id.sell_btn);
		bg_buy_btn = view.findViewById(R.id.bg_buy_btn);
		bg_sell_btn = view.findViewById(R.id.bg_sell_btn);
	}

	private void initData() {
		select.setOnClickListener(this);
		search_layout.setOnClickListener(this);
		refresh.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
		sell_btn.setOnClickListener(this);

		busy_cooperation.setOnClickListener(this);
		purchasing_information.setOnClickListener(this);
		supply_product.setOnClickListener(this);
		publish.setOnClickListener(this);
		// parseData later refills this same bannerList in place and calls notifyDataSetChanged,
		// rather than assigning a new list.
		BannerUtils bannerUtils = new BannerUtils(getActivity(), convenientBanner, bannerList, null, 1);
		bannerUtils.init();
		// Banner pages advance every 4000 ms.
		convenientBanner.startTurning(4000);
		swipRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swipRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload runs 1 second after the pull gesture. Only indexResult is cleared, so
				// the bottom list is re-requested only if it is already empty.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipRefresh.setRefreshing(true);
						indexResult = null;
						refreshData();
					}
				}, 1000);

			}
		});
		// Initial load: fetches the index, then through onFinished the bottom list and the polling
		// timer.
		refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select:
				WinToast.toast(getActivity(), "正在开发中,敬请期待!");
				break;
			case R.id.search_layout:
				startActivity(new Intent(activity, TornevelBusySearchActivity.class));
				break;
			// Clearing the current type's list is what makes refreshBottomData send a request; the
			// response rebuilds that container from scratch.
			case R.id.refresh:
				if ("buy".equals(type)) {
					gongYingList.clear();
				} else {
					caiGouList.clear();
				}
				refreshBottomData();
				break;
			case R.id.buy_btn:
				// Acts only when switching away from "sell". If the buy list is still filled from
				// earlier, refreshBottomData sends nothing and the old views in more_buy are shown
				// again.
				if (!"buy".equals(type)) {
					buy_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					buy_btn.setTextColor(getResources().getColor(R.color.system_text_color_40));
					bg_buy_btn.setVisibility(View.VISIBLE);
					sell_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					sell_btn.setTextColor(getResources().getColor(R.color.system_text_color_44));
					bg_sell_btn.setVisibility(View.GONE);
					more_buy.setVisibility(View.VISIBLE);
					more_sell.setVisibility(View.GONE);
					type = "buy";
					refreshBottomData();
				}
				break;
			case R.id.sell_btn:
				// Mirror of the buy tab: the selected tab gets 18sp text and its underline, while
				// the other tab drops to 15sp.
				if (!"sell".equals(type)) {
					sell_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					sell_btn.setTextColor(getResources().getColor(R.color.system_text_color_40));
					bg_sell_btn.setVisibility(View.VISIBLE);
					buy_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					buy_btn.setTextColor(getResources().getColor(R.color.system_text_color_44));
					bg_buy_btn.setVisibility(View.GONE);
					more_buy.setVisibility(View.GONE);
					more_sell.setVisibility(View.VISIBLE);
					type = "sell";
					refreshBottomData();
				}
				break;

			case R.id.busy_cooperation:
				startActivity(new Intent(activity, TornevelBusyCooperationManagerActivity.class));
				break;
			case R.id.purchasing_information:
				startActivity(new Intent(activity, TornevelCaiGouManagerActivity.class));
				break;
			case R.id.supply_product:
				startActivity(new Intent(activity, TornevelGongYingManagerActivity.class));
				break;
			case R.id.publish:
				// Opens the publish screen only when checkIsLogin returns true.
				if(activity.checkIsLogin()){
					startActivity(new Intent(activity, TornevelPublishManagerActivity.class));
				}
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// When the fragment is shown again with indexResult still cached, this only stops the
		// spinner and refreshes the bottom list if it is empty.
		if (!hidden) {
			refreshData();
		}
	}

	/**
	 * 刷新广告数据
	 */
	public synchronized void refreshData() {
		if (indexResult == null) {
			TornevelBaseActivity activity = ((TornevelBaseActivity) getActivity());
			// Without a current user the request is sent with an empty token.
			String token = TornevelContext.getInstance().getCurrentUser() != null ? TornevelContext.getInstance().getCurrentUser().getToken() : "";
			HttpManager.BusyHttp().getIndexDatas(token, "3", "2", new ResultCallback(getActivity()) {
				@Override
				public void onSuccess(final JSONObject result) {
					if (result != null) {
						try {
							// Status "0" means success. Any other status shows the server's
							// errorMsg, and a missing key or a Gson failure falls into the catch
							// and shows the generic data-error toast.
							if (result.getString("status").equals("0")) {
								String data = result.getString("result");
								Gson gson = new Gson();
								indexResult = gson.fromJson(data, IndexResult.class);
								parseData();
							} else {
								Toast.makeText(getContext(), result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getContext(), R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getContext(), R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFinished() {
					swipRefresh.setRefreshing(false);
					// The timer is created only on the first finished index request, so the
					// polling loop starts once; later refreshes find timer non-null and skip this.
					if (timer == null) {
						timer = new Timer();
						getLinkCount();
					}
					refreshBottomData();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
			});
		} else {
			// Cached path: no index request, just stop the spinner and let refreshBottomData
			// decide whether to load.
			swipRefresh.setRefreshing(false);
			refreshBottomData();
		}
	}

	/**
	 * 刷新供应或采购数据
	 */
	public void refreshBottomData() {
		// Requests only when the list for the current type is empty. With both lists filled, tab
		// switches and show events cost no network traffic.
		if (("buy".equals(type) && gongYingList.size() == 0) || ("sell".equals(type) && caiGouList.size() == 0)) {

			//重新定位到当前位置
			if (!TextUtils.isEmpty(application.getLongitude()) && !TextUtils.isEmpty(application.getLatitude())) {
				this.longitude = application.getLongitude();
				this.latitude = application.getLatitude();
			}
			// Captured so the response fills the container of the tab that was active when the
			// request was sent, even if the user switches tabs before it returns.
			final String requestType = type;
			HttpManager.BusyHttp().getBuyIndexTop(hot, longitude, latitude, pagesize, requestType, new ResultCallback(getActivity()) {
				@Override
				public void onSuccess(JSONObject result) {
					if (result != null) {
						try {
							String status = result.getString("status");
							if (status.equals("0")) {
								String data = result.getString("result");
								Gson gson = new Gson();
								JsonElement jsonElement = new JsonParser().parse(data);
								// A result that is not a JSON array is ignored, leaving the
								// container and the list unchanged.
								if (jsonElement.isJsonArray()) {
									JsonArray jsonArray = jsonElement.getAsJsonArray();
									Iterator it = jsonArray.iterator();
									if ("buy".equals(requestType)) {
										// The container is emptied before adding rows while the
										// list only appends; the list was empty when the request
										// was sent, so both end up matching this response. Each
										// row is followed by a 10dp divider view.
										more_buy.removeAllViews();
										while (it.hasNext()) {
											final Gongying finalGy = gson.fromJson((JsonElement) it.next(), Gongying.class);
											gongYingList.add(finalGy);
											View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_buy_recommend, null);
											ImageView imgfiles = (ImageView) view.findViewById(R.id.imgfiles);
											TextView proname = (TextView) view.findViewById(R.id.proname);
											TextView address = (TextView) view.findViewById(R.id.address);
											TextView detail = (TextView) view.findViewById(R.id.detail);

											view.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Passes the type field as it is at tap time, which
													// picks the detail page in parsingIntent.
													parsingIntent(type, String.valueOf(finalGy.getId()));
												}
											});

											proname.setText(finalGy.getProname());
											address.setText(finalGy.getAddress());
											detail.setText(finalGy.getDetail());
											if (!TextUtils.isEmpty(finalGy.getImgfiles())) {
												// Only the first of the comma-separated files is
												// shown; for "a.jpg,b.jpg" the image is a.jpg.
												// Splitting a non-empty string always yields at
												// least one element.
												String[] files = finalGy.getImgfiles().split(",");
												if (files != null && files.length > 0) {
													x.image().bind(imgfiles, ImageUtils.getImageUrl(files[0]), builder.build());
												} else {
													imgfiles.setImageResource(R.mipmap.default_item_icon);
												}
											} else {
												imgfiles.setImageResource(R.mipmap.default_item_icon);
											}
											more_buy.addView(view);

											View line = new View(getContext());
											line.setBackgroundResource(R.color.system_text_color_38);
											LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(10));
											more_buy.addView(line, lineParams);
										}
									} else {
										more_sell.removeAllViews();
										while (it.hasNext()) {
											final Caigou finalCg = gson.fromJson((JsonElement) it.next(), Caigou.class);
											caiGouList.add(finalCg);
											View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_sell_recommend, null);
											TextView shuliang_unit = (TextView) view.findViewById(R.id.shuliang_unit);
											TextView proname = (TextView) view.findViewById(R.id.proname);
											TextView guige = (TextView) view.findViewById(R.id.guige);
											TextView detail = (TextView) view.findViewById(R.id.detail);
											view.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													parsingIntent(type, String.valueOf(finalCg.getId()));
												}
											});

											proname.setText(finalCg.getProname());
											// Quantity and unit are joined with no space, so "100"
											// and "kg" show as "100kg". The view is hidden when
											// the quantity is empty.
											if (!TextUtils.isEmpty(finalCg.getShuliang())) {
												shuliang_unit.setVisibility(View.VISIBLE);
												shuliang_unit.setText(finalCg.getShuliang() + finalCg.getDanwei());
											} else {
												shuliang_unit.setVisibility(View.GONE);
											}
											// The label prefix is kept even when the value is
											// empty, so every row shows the same fields.
											if (TextUtils.isEmpty(finalCg.getGuige())) {
												guige.setText("采购规格:");
											} else {
												guige.setText("采购规格:" + finalCg.getGuige());
											}
											if (TextUtils.isEmpty(finalCg.getDetail())) {
												detail.setText("具体要求:");
											} else {
												detail.setText("具体要求:" + finalCg.getDetail());
											}
											more_sell.addView(view);

											View line = new View(getContext());
											line.setBackgroundResource(R.color.system_text_color_38);
											LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(10));
											more_sell.addView(line, lineParams);
										}
									}
								}

							} else {
								Toast.makeText(getContext(), result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getContext(), R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getContext(), R.string.system_reponse_null, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	/**
	 * Opens a web detail page chosen by type: "sell" gives the purchase page, "buy" the supply
	 * page and "hezuo" the cooperation page; any other type does nothing. The item id, the current
	 * coordinates and the token (empty without a user) are appended to the URL.
	 */
	private void parsingIntent(String type, String id) {
		String token = "";
		if (TornevelContext.getInstance().getCurrentUser() != null) {
			token = TornevelContext.getInstance().getCurrentUser().getToken();
		}
		if (type.equals("sell")) {
			Intent intent = new Intent(getActivity(), TornevelWebDetailActivity.class);
			intent.putExtra("url", Http.SERVER_URL + "PortalSystem/index.jsp?isnew=1&url=CaigouDetailN.html?id=" + id + "&longitude=" + application.getLongitude() + "&latitude=" + application.getLatitude() + "&token=" + token);
			intent.putExtra("isShowTitle", false);
			startActivity(intent);
		} else if (type.equals("buy")) {
			Intent intent = new Intent(getActivity(), TornevelWebDetailActivity.class);
			intent.putExtra("url", Http.SERVER_URL + "PortalSystem/index.jsp?isnew=1&url=GongyingDetailN.html?id=" + id + "&longitude=" + application.getLongitude() + "&latitude=" + application.getLatitude() + "&token=" + token);
			intent.putExtra("isShowTitle", false);
			startActivity(intent);
		} else if (type.equals("hezuo")) {
			Intent intent = new Intent(getActivity(), TornevelWebDetailActivity.class);
			intent.putExtra("url", Http.SERVER_URL + "PortalSystem/index.jsp?isnew=1&url=HezuoDetailN.html?id=" + id + "&longitude=" + application.getLongitude() + "&latitude=" + application.getLatitude() + "&token=" + token);
			intent.putExtra("isShowTitle", false);
			startActivity(intent);
		}
	}

	/**
	 * 销毁视图时停止定时器
	 */
	@Override
	public void onDestroyView() {
		// Uses the same monitor as the synchronized refreshData and getLinkCount. Nulling timer is
		// what stops the loop, because getLinkCount and the response callback both check it before
		// acting.
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		super.onDestroyView();

	}
	@Override
	public void onResume() {
		super.onResume();
		// Read by the timer task to decide whether to poll.
		isShow = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isShow = false;
	}
	/**
	 * 获取链接数
	 */
	private synchronized void getLinkCount() {
		// Each call schedules a single one-shot task 10000 ms ahead. The task either sends the
		// request, whose onFinished calls getLinkCount again, or calls getLinkCount directly. So
		// at most one task is pending, and the chain ends once timer is null.
		if (timer != null) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Read once on the timer thread; it is null after the fragment detaches, and
					// then the task only reschedules.
					final android.app.Activity host = getActivity();
					if (!isHidden() && isShow && host != null) {
						// The request is started on the UI thread rather than the Timer thread.
						host.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								HttpManager.BusyHttp().getLinkCount(new ResultCallback(host) {
									@Override
									public void onSuccess(JSONObject result) {
										try {
											if (result != null && result.getString("status").equals("0")) {
												final String data = result.getString("result");
												// Skips the digit update if onDestroyView has
												// already cleared the timer while the request was in
												// flight.
												if (timer != null) {
													BusyFragment.this.getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															refreshLinkCount(data);
														}
													});
												}
											}
										} catch (Exception e) {
										}
									}
		
									@Override
									public void onCancelled(Callback.CancelledException cex) {
									}
		
									@Override
									public void onFinished() {
										getLinkCount();
									}
								});
							}
						});
					} else {
						getLinkCount();
					}
				}
			}, 10000);
		}
	}

	/**
	 * Reverses the count so index 0 is the last digit, resets all six boxes to "0" and fills one
	 * box per available digit. For "1234", reversed "4321" sets number_1=4, number_2=3,
	 * number_3=2, number_4=1, and number_5 and number_6 stay "0". Digits beyond the sixth from the
	 * end are dropped, so "1234567" shows 234567. An empty or null string leaves the boxes
	 * unchanged.
	 */
	private void refreshLinkCount(String data) {
		if (!TextUtils.isEmpty(data)) {
			StringBuffer sb = new StringBuffer(data);
			String sb1 = sb.reverse().toString();
			int len = sb1.length();
			number_6.setText("0");
			number_5.setText("0");
			number_4.setText("0");
			number_3.setText("0");
			number_2.setText("0");
			number_1.setText("0");
			for (int i = len; i > 0; i--) {
				if (i == 6) {
					number_6.setText(String.valueOf(sb1.charAt(5)));
				} else if (i == 5) {
					number_5.setText(String.valueOf(sb1.charAt(4)));
				} else if (i == 4) {
					number_4.setText(String.valueOf(sb1.charAt(3)));
				} else if (i == 3) {
					number_3.setText(String.valueOf(sb1.charAt(2)));
				} else if (i == 2) {
					number_2.setText(String.valueOf(sb1.charAt(1)));
				} else if (i == 1) {
					number_1.setText(String.valueOf(sb1.charAt(0)));
				}
			}
		}
	}


	/**
	 * 解析数据
	 */
	private void parseData() {
		// Gson returns null for an empty or "null" result string; that case shows the data-error
		// toast and returns.
		if (indexResult == null) {
			Toast.makeText(getContext(), R.string.system_reponse_data_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Shows the link count from the index right away, before the first poll 10 seconds later.
		refreshLinkCount(indexResult.getLinkCount());
		// An empty or missing banner list keeps the banners already shown.
		if (indexResult.getBanner() != null && indexResult.getBanner().size() > 0) {
			bannerList.clear();
			bannerList.addAll(indexResult.getBanner());
			convenientBanner.notifyDataSetChanged();
		}
		// An empty or missing ad list leaves advertising_layout with its previous visibility and
		// contents.
		if (indexResult.getAdList() != null && indexResult.getAdList().size() > 0) {
			advertising_layout.setVisibility(View.VISIBLE);
			advertising_layout.removeAllViews();
			int size = indexResult.getAdList().size();
			// Two ads per row, so the row count is rounded up: 5 ads give ceil(2.5) = 3 rows.
			int itemSize = (int) Math.ceil(size / 2f);
			for (int i = 0; i < itemSize; i++) {
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setOrientation(LinearLayout.HORIZONTAL);


				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Both cells use weight 1 with 5dp inner margins, which gives two equal halves
				// separated by a 10dp gap.
				layoutParams.weight = 1;
				layoutParams.rightMargin = ScreenUtil.dip2px(5);

				IndexView indexView = (IndexView) LayoutInflater.from(getActivity()).inflate(R.layout.item_index_fragment, null);
				IndexView indexView2 = (IndexView) LayoutInflater.from(getActivity()).inflate(R.layout.item_index_fragment, null);
				layout.addView(indexView, layoutParams);

				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams2.weight = 1;
				layoutParams2.leftMargin = ScreenUtil.dip2px(5);
				layout.addView(indexView2, layoutParams2);


				indexView.setItem(indexResult.getAdList().get(i * 2));

				// With an odd count the last row's second cell gets no item but still takes half
				// the width; with 5 ads, index 5 fails 5 < 5.
				if (i * 2 + 1 < size) {
					indexView2.setItem(indexResult.getAdList().get(i * 2 + 1));
				}
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				advertising_layout.addView(layout, layoutParams3);
			}
		}
	}
}
