/*
 * Shows order product rows held as JSONObjects, each with name, count, price, total and an
 * uploaded or not uploaded report status, and lets the user expand one row at a time to see more
 * fields. Those extra field rows are built per product type: refreshProductUI reads the field list
 * from Preferences or fetches it over HTTP, and parsingFieldString inflates one labelled row per
 * field. parsingFieldString then calls notifyDataSetChanged so that getView fills in the values.
 * The shared index field records which row is expanded, and the fold and delete handlers keep it
 * current. Edit and delete icons, shown only when isEdit is true, open the product editor with the
 * row's JSON or remove the row after a confirmation dialog.
 */
package com.tornevel.lenglian.work.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.FormatUtils;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderProductActivity;
import com.tornevel.lenglian.work.model.OrderProType;
import com.tornevel.lenglian.work.utils.ValiddateUnitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SendCaiGouOrderProductAdapter extends BaseAdapter {

	private TornevelBaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * The adapter works on this list itself; setList keeps the caller's reference, so a row
	 * deleted here is gone from the caller's list as well.
	 */
	private ArrayList<JSONObject> list=new ArrayList<JSONObject>();
	/**
	 * Report image paths, keyed by the row's procode followed by its proIpc, used when the row has
	 * no "report" value of its own; may stay null.
	 */
	private HashMap<String,String> reports;
	/**
	 * Position of the one expanded row, or -1 when every row is collapsed.
	 */
	private int index=-1;
	//默认true
	private boolean isEdit=true;
	/**
	 * Passed unchanged to the editor activity as the "target_class" extra.
	 */
	private Class targetClass;

	/**
	 * The context must be an TornevelBaseActivity, or the cast throws ClassCastException; it is used
	 * to start activities and show dialogs.
	 */
	public SendCaiGouOrderProductAdapter(Context context) {
		mLayoutInflater=LayoutInflater.from(context);
		mContext=(TornevelBaseActivity)context;
	}
	
	public Class getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(Class targetClass) {
		this.targetClass = targetClass;
	}
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public HashMap<String, String> getReports() {
		return reports;
	}

	public void setReports(HashMap<String, String> reports) {
		this.reports = reports;
	}

	public ArrayList<JSONObject> getList() {
		return list;
	}

	public void setList(ArrayList<JSONObject> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		// A recycled view without a ViewHolder tag is treated like a new one and inflated again.
		if(view==null||view.getTag()==null){
			view=mLayoutInflater.inflate(R.layout.item_send_caigou_order_product, null);
			viewHolder=new ViewHolder();
			viewHolder.number=(TextView)view.findViewById(R.id.number);
			viewHolder.goods_name=(TextView)view.findViewById(R.id.goods_name);
			viewHolder.item_edit=(ImageView)view.findViewById(R.id.item_edit);
			viewHolder.item_delete=(ImageView)view.findViewById(R.id.item_delete);
			viewHolder.layout_fold=(LinearLayout)view.findViewById(R.id.layout_fold);
			viewHolder.item_tips=(TextView)view.findViewById(R.id.item_tips);
			viewHolder.item_fold=(ImageView)view.findViewById(R.id.item_fold);
			viewHolder.detail=(LinearLayout)view.findViewById(R.id.detail);
			viewHolder.report=(TextView)view.findViewById(R.id.report);
			viewHolder.icon_report=(ImageView)view.findViewById(R.id.icon_report);
			viewHolder.count=(TextView)view.findViewById(R.id.count);
			viewHolder.price=(TextView)view.findViewById(R.id.price);
			viewHolder.total=(TextView)view.findViewById(R.id.total);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		final JSONObject item=getItem(position);
		viewHolder.number.setText(String.valueOf(position+1));
		// The watcher is added only once per holder, so recycled views don't stack watchers; it
		// reads the holder's views rather than any one item, so it stays correct after rebinding.
		if(viewHolder.priceWatcher==null)viewHolder.price.addTextChangedListener(viewHolder.priceWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if(TextUtils.isEmpty(viewHolder.price.getText().toString())
						||TextUtils.isEmpty(viewHolder.count.getText().toString())){
					viewHolder.total.setText("");
				}else{
					// This fires on every price setText, including the one in getView, but the
					// total assignment that follows overwrites the computed value with the item's
					// own total.
					viewHolder.total.setText(FormatUtils.multiply(viewHolder.price.getText().toString(), viewHolder.count.getText().toString()));
				}
			}
		});
		if(index==position){
			viewHolder.detail.setVisibility(View.VISIBLE);
			viewHolder.item_tips.setText(R.string.activity_add_or_edit_order_21);
			viewHolder.item_fold.setImageResource(R.mipmap.icon_fold);
			// Children exist only after parsingFieldString has built them; each child's key view
			// carries the JSON field name as its tag.
			if(viewHolder.detail.getChildCount()>0){
				if(item!=null){
					int childCount=viewHolder.detail.getChildCount();
					for(int i=0;i<childCount;i++){
						View _view=viewHolder.detail.getChildAt(i);
						String key=_view.findViewById(R.id.key).getTag().toString();
						TextView value=(TextView)_view.findViewById(R.id.value);
						if(!item.isNull(key)){
							try {
								if("validdate".equals(key)){
									String text=item.getString("validdate");
									if(!item.isNull("validdateUnit")){
										String validdateUnit=item.getString("validdateUnit");
										// Unit code "3" adds no suffix, a missing unit adds 天, and
										// any other unit adds
										// ValiddateUnitUtils.getKeyFromValue(unit); for example
										// validdate "12" with no unit shows "12天".
										if(!"3".equals(validdateUnit)){
											text=text+ValiddateUnitUtils.getKeyFromValue(validdateUnit);
										}
									}else{
										text=text+"天";
									}
									value.setText(text);
								}else{
									value.setText(item.getString(key));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							value.setText("");
						}
					}
				}
			}
		}else{
			viewHolder.detail.setVisibility(View.GONE);
			viewHolder.item_tips.setText(R.string.activity_add_or_edit_order_20);
			viewHolder.item_fold.setImageResource(R.mipmap.icon_unfold);
		}
		try {
			if(!item.isNull("proname")){
				viewHolder.goods_name.setText(item.getString("proname"));
			}else{
				viewHolder.goods_name.setText("");
			}
			// The row's own "report" value takes priority; otherwise the reports map is checked
			// with key procode+proIpc, for example "A1"+"007" gives "A1007".
			if(!item.isNull("report")){
				viewHolder.report.setText("已上传");
				viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.system_text_color));
				viewHolder.icon_report.setVisibility(View.VISIBLE);
			}else{
				// A null map, a missing procode or proIpc, or an empty map value all end in the
				// not uploaded state.
				if(reports!=null){
					if(!item.isNull("procode")&&!item.isNull("proIpc")){
						String key=item.getString("procode")+item.getString("proIpc");
						if(reports.containsKey(key)&&!TextUtils.isEmpty(reports.get(key))){
							viewHolder.report.setText("已上传");
							viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.system_text_color));
							viewHolder.icon_report.setVisibility(View.VISIBLE);
						}else{
							viewHolder.report.setText("未上传");
							viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.view_text_color_1));
							viewHolder.icon_report.setVisibility(View.GONE);
						}
					}else{
						viewHolder.report.setText("未上传");
						viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.view_text_color_1));
						viewHolder.icon_report.setVisibility(View.GONE);
					}
				}else{
					viewHolder.report.setText("未上传");
					viewHolder.report.setTextColor(mContext.getResources().getColor(R.color.view_text_color_1));
					viewHolder.icon_report.setVisibility(View.GONE);
				}
			}
			if(!item.isNull("proCount")){
				viewHolder.count.setText(item.getString("proCount"));
				// A unit is appended straight after the count, so "5" with unit "kg" shows "5kg".
				if(!item.isNull("proUnit")){
					viewHolder.count.setText(item.getString("proCount")+item.getString("proUnit"));
				}
			}else{
				viewHolder.count.setText("");
			}
			if(!item.isNull("price")){
				viewHolder.price.setText(item.getString("price")+"元");
			}else{
				viewHolder.price.setText("");
			}
			if(!item.isNull("total")){
				viewHolder.total.setText(item.getString("total")+"元");
			}else{
				viewHolder.total.setText("");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//打开检测报告
		viewHolder.icon_report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon works only when the label shows the uploaded state, which the block
				// above sets from the same two sources.
				if(viewHolder.report.getText().toString().equals("已上传")){
					try {
						String url="";
						if(!item.isNull("report")){
							url=item.getString("report");
						}else{
							String key=item.getString("procode")+item.getString("proIpc");
							url=reports.get(key);
						}
						if(!TextUtils.isEmpty(url)){
							ArrayList<String> pics=new ArrayList<String>();
							// A comma-separated value opens several images, so "a.jpg,b.jpg"
							// becomes two URLs and the viewer starts at the first.
							String[] rs = url.split(",");
							for(String r:rs){
								pics.add(ImageUtils.getImageUrl(r));
							}
							Intent intent=new Intent(mContext, TornevelBigViewListActivity.class);
							intent.putExtra("index", 0);
							intent.putExtra("bigPics", pics.toArray(new String[pics.size()]));
							mContext.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		//展开、收起
		viewHolder.layout_fold.setTag(viewHolder.detail);
		viewHolder.layout_fold.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clicking the expanded row collapses it; clicking any other row expands that one
				// and collapses the rest.
				if(index==position){
					index=-1;
					notifyDataSetChanged();
				}else{
					index=position;
					ViewGroup detail=(ViewGroup)view.getTag();
					// Field rows already built for this type only need the values rebound. An item without
					// "protype" expands with an empty detail.
					if(detail.getChildCount()>0&&item.optString("protype").equals(detail.getTag())){
						notifyDataSetChanged();
					}else{
						try {
							if(!item.isNull("protype")){
								String typeCode=item.getString("protype");
								// The detail container's tag records which product type its field
								// rows were built for; the reuse check above compares against it.
								detail.setTag(typeCode);
								// Clearing the old rows here means an empty container stays empty
								// if the field list can't be loaded.
								detail.removeAllViews();
								refreshProductUI(typeCode,detail,item);
							}else{
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		if(isEdit){
			viewHolder.item_edit.setVisibility(View.VISIBLE);
			viewHolder.item_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.item_edit.setVisibility(View.GONE);
			viewHolder.item_delete.setVisibility(View.GONE);
		}
		//编辑
		viewHolder.item_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(mContext,TornevelAddOrEditOrderProductActivity.class);
				intent.putExtra("target_class", targetClass);
				// When the uploaded state came from the reports map, the URL is copied into the
				// item first so the editor gets it inside the "data" JSON.
				if(viewHolder.report.getText().toString().equals("已上传")&&item.isNull("report")){
					try {
						String key=item.getString("procode")+item.getString("proIpc");
						item.put("report", reports.get(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra("data", item.toString());
				// The position goes along so the editor can say which list row it changed.
				intent.putExtra("index", position);
				mContext.startActivity(intent);
			}
		});
		//从列表中删除
		viewHolder.item_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						((Dialog)view.getTag()).dismiss();
						list.remove(position);
						// index shifts to follow the expanded row: with index 3, deleting row 1
						// makes it 2; deleting the expanded row itself collapses everything.
						if(index==position){
							index=-1;
						}else if(position<index){
							index--;
						}
						notifyDataSetChanged();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						((Dialog)view.getTag()).dismiss();
					}
				});
				
			}
		});
		return view;
	}
	
	//加载产品类型字段(优先读取缓存)
	private void refreshProductUI(String typeCode, final ViewGroup detail, final JSONObject orderItem){
		// An empty type code returns without building rows or refreshing the list.
		if(TextUtils.isEmpty(typeCode)){
			return;
		}
		final String cacheKey="order_ptypeId_"+typeCode;
		// The field list is cached per type under "order_ptypeId_" plus the code, so only the
		// first expansion of a type goes to the network.
		String json=Preferences.getString(cacheKey, null);
		if(!TextUtils.isEmpty(json)){
			parsingFieldString(json, detail, orderItem);
		}else{
			// The request uses the current user's token; the callback may run after getView has
			// returned, so the container and item are captured as finals.
			HttpManager.WorkHttp().getOrderFields(TornevelContext.getInstance().getCurrentUser().getToken(), typeCode, new ResultCallback(mContext){
				@Override
				public void onSuccess(JSONObject result) {
					try {
						if(result!=null){
							// Only status "0" is cached and parsed; any other status, or an
							// exception, leaves the container as it is with no refresh.
							if(result.getString("status").equals("0")){
								String _json=result.getString("result");
								Preferences.saveString(cacheKey, _json);
								parsingFieldString(_json,detail,orderItem);
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException e) {
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}
	
	private void parsingFieldString(String json,ViewGroup detail,JSONObject orderItem){
		Gson gson=new Gson();
		JsonParser parser = new JsonParser();  //创建JSON解析器
	    JsonElement element = parser.parse(json);  //创建JsonElement
	    // A reply that isn't a JSON array adds no rows and leaves the existing ones, but the list
	    // is still refreshed.
	    if(element.isJsonArray()){
	    	JsonArray results=element.getAsJsonArray();
	    	Iterator it=results.iterator();
	    	detail.removeAllViews();
	    	while(it.hasNext()){
	    		JsonElement e=(JsonElement)it.next();
	    		OrderProType opt=gson.fromJson(e, OrderProType.class);
	    		//过滤部分
	    		if("proname".equals(opt.getFieldNameEn())||"proCount".equals(opt.getFieldNameEn())||"price".equals(opt.getFieldNameEn())||"total".equals(opt.getFieldNameEn())){
	    			continue;
	    		}
	    		View _view=LayoutInflater.from(mContext).inflate(R.layout.item_order_product_2, detail, false);
	    		TextView key=(TextView)_view.findViewById(R.id.key);
	    		key.setText(StringUtils.get4UnitStr(mContext, opt.getFieldNameZh()));
	    		// getView reads this tag to know which item field to show in the row's value view.
	    		key.setTag(opt.getFieldNameEn());
	    		detail.addView(_view);
	    	}
	    }
	    // The refresh makes getView run again and fill the new rows from the expanded item.
	    notifyDataSetChanged();
	}

	static class ViewHolder {

		TextView number;
		TextView goods_name;
		ImageView item_edit;
		ImageView item_delete;
		LinearLayout layout_fold;
        TextView item_tips;
        ImageView item_fold;
        LinearLayout detail;
        TextView report;
        ImageView icon_report;
		TextView count;
		TextView price;
		TextView total;
		/**
		 * Kept on the holder only so getView can tell that the price watcher is already attached.
		 */
		TextWatcher priceWatcher;
	}
}
