/*
 * Builds a product add-or-edit form whose input rows are generated from a per-type field list,
 * prefills them from a fetched product record, and submits the collected values together with
 * image paths. onCreate reads the launch extras and wires the save button, then init prepares the
 * image grid and settles the product type, either from the extras or through a server lookup by
 * code or detail. refreshProductUI gets that type's field list from Preferences or the server, and
 * parsingFieldString inflates one row per field. Saving reads the rows into the shared map,
 * uploads local images through upload, and only then calls takeHttp. The proObj, map and filePath
 * fields carry state between these steps.
 */
package com.tornevel.lenglian.work.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.ValiddateUnit;
import com.tornevel.lenglian.common.adapter.TornevelImageAdapter;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.PictureChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.ProductTypePopupWindow;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.dialog.ValiddateUnitPopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.ImageInfo;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.MD5;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.Customer;
import com.tornevel.lenglian.work.model.ProType;
import com.tornevel.lenglian.work.model.TypeField;
import com.tornevel.lenglian.work.utils.TicketUtils;
import com.tornevel.lenglian.work.utils.ValiddateUnitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * Also implements PopupWindowRefreshUI, so the popup windows given this activity can call back
 * into refreshViewUI to rebuild the form or open the picture chooser.
 */
public class TornevelAddOrEditProductActivity extends TornevelBaseActivity implements OnClickListener,PopupWindowRefreshUI{
	
	private GridView gridview;
	/**
	 * Chooses between addUserProduct and updateUserProduct in takeHttp. It also decides whether
	 * the procode row gets a search button, and whether pentityname is prefilled.
	 */
	private boolean isAdd = false;
	private TornevelImageAdapter adapter;
	private PictureChoosePopupWindow chooseView;
	
	private ProductTypePopupWindow ptpw;
	private ProductUnitPopupWindow pupw;
	private DateChoosePopupWindow dcpw;
	private ValiddateUnitPopupWindow vpw;
	private User user;
	private String procode;
	/**
	 * Read from the "productId" extra. When set, it overrides any protype returned by the code
	 * lookup, and the type row is not made clickable, so the type cannot be changed.
	 */
	private String productTypeId;
	/**
	 * Product record used to prefill rows. It is set by the detail fetch, by the code lookups in
	 * init, or by the procode search button, and stays null for a fresh add with no code.
	 */
	private JSONObject proObj;
	private LinearLayout product_fields;
	/**
	 * Sent only with addUserProduct; updates do not pass it.
	 */
	private String isSc = "0";
	/**
	 * Comma-joined server-side image paths. It is rebuilt on every save, first from images already
	 * on the server and then from freshly uploaded ones.
	 */
	StringBuilder filePath = new StringBuilder();
	/**
	 * Maps each field's English name to its entered value. It also holds "validdateUnit" and
	 * "img", and is cleared at the start of every save tap.
	 */
	HashMap<String, String> map = new HashMap<>();
	/**
	 * Shared by both add and update. On status "0" it shows the success toast, returns result code
	 * 222 with an empty Intent, and closes the screen; otherwise it shows the server's errorMsg.
	 */
	ResultCallback editDetail =new ResultCallback(this) {

		@Override
		public void onFinished() {
		}

		@Override
		public void onCancelled(CancelledException cex) {
		}

		@Override
		public void onSuccess(JSONObject result) {
			LoadingDialog.dismissProgressDialog();
			if (result != null) {
				try {
					if (result.getString("status").equals("0")) {
						WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.activity_add_or_edit_customer_7);
						Intent data = new Intent();
						setResult(222, data);
						finish();
					} else {
						WinToast.toast(TornevelAddOrEditProductActivity.this, result.getString("errorMsg"));
					}
				} catch (Exception e) {
					WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_data_error);
				}
			} else {
				WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_null);
			}
		}
	};

	// 添加图片
	private static final int RESULT_CAPTURE_IMAGE = 1002;
	// 多图片
	private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;
	// 客户
	private static final int CODE_ADD_CUSTOMER = 1004;

	/**
	 * Content URI created by the camera action for the capture output. It is checked in
	 * onActivityResult and read by setImageView.
	 */
	private Uri uri = null;
	/**
	 * Written from the background threads in setImageView and setMoreImageView.
	 */
	private String picPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_edit_product, true);
		user = TornevelContext.getInstance().getCurrentUser();

		// A missing or empty extra falls back to "0", so takeHttp never passes null.
		isSc = getIntent().getStringExtra("isSc");
		if (TextUtils.isEmpty(isSc)) {
			isSc = "0";
		}
		procode = getIntent().getStringExtra("procode");
		productTypeId = getIntent().getStringExtra("productId");
		// Defaults to false, so a launch without this extra opens in edit mode and fetches the
		// product by procode.
		isAdd = getIntent().getBooleanExtra("isAdd", false);

		dcpw = new DateChoosePopupWindow(this);
		pupw = new ProductUnitPopupWindow(this, this);
		// 保存
		setRightTextClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks every inflated row. Each row is validated and read in screen order, and
				// the first empty required field stops the save.
				int count = product_fields.getChildCount();

				map.clear();
				for (int i = 0; i < count; i++) {
					View item = product_fields.getChildAt(i);
					TextView key = (TextView) item.findViewById(R.id.key);
					// Only rows built by parsingFieldString carry a TypeField in the key's tag,
					// and the save reads nothing else.
					if (key.getTag() != null) {
						TypeField field = (TypeField) key.getTag();
						TextView value = (TextView) item.findViewById(R.id.value);
						// A required field counts as filled if its text is non-empty or its value
						// tag is set. Yes/no rows keep their answer only in the tag, so one with
						// neither radio checked and empty text fails here.
						if ("1".equals(field.getRequireField()) && TextUtils.isEmpty(value.getText().toString()) && value.getTag() == null) {
							// 必填
							value.requestFocus();
							WinToast.toast(TornevelAddOrEditProductActivity.this, field.getFieldNameZh() + "不能为空");
							return;
						}
						// The tag wins over the visible text, because selection rows show a name
						// but store an id. For example, the supplier row shows gysName but submits
						// the gysHashcode held in its tag.
						String tag = (String) value.getTag();
						if (TextUtils.isEmpty(tag)) {
							tag = value.getText().toString();
						}
						if (!TextUtils.isEmpty(tag)) {

							// Type and code rows need no extra key; they fall through to the
							// generic put below.
							if ("protype".equals(field.getFieldNameEn())) {
								// 商品类别
							} else if ("procode".equals(field.getFieldNameEn())) {
								// 商品编码
							} else if ("validdate".equals(field.getFieldNameEn())) {
								// 商品保质期单位
								TextView vateUnit = (TextView) item.findViewById(R.id.validdateUnit);
								// The shelf-life unit lives on a separate view in the same row and
								// is sent under its own key.
								if (vateUnit.getTag() != null) {
									map.put("validdateUnit", vateUnit.getTag().toString());
								}
							}
							// Fields whose tag and text are both empty are left out of the map
							// entirely, not sent as empty strings.
							map.put(field.getFieldNameEn(), tag);
						} 
					}
				}
				checkBeforeSave();
			}
		});
		init();
	}

	/**
	 * Splits the grid's images by type. Type 0 means a local compressed file that still needs
	 * uploading, type 1 means a path already on the server, and the type -1 add-button placeholder
	 * is skipped.
	 */
	private void checkBeforeSave() {
		filePath.setLength(0);
		ArrayList<String> list = new ArrayList<>();
		for (ImageInfo info : adapter.getImageList()) {
			if (info.getType() == 0) {
				list.add(info.getPath());
			} else if (info.getType() == 1) {
				// Joins the type 1 paths with commas and no leading separator. For example,
				// "a.jpg" then "b.jpg" gives "a.jpg,b.jpg".
				if (TextUtils.isEmpty(filePath.toString())) {
					filePath.append(info.getPath());
				} else {
					filePath.append(",").append(info.getPath());
				}
			}
		}

		// With local files present, submission waits for upload to append the returned paths and
		// call takeHttp itself.
		if (list.size() > 0) {
			upload(list);
		} else {
			takeHttp();
		}
	}

	private void takeHttp() {
		// "img" is always sent, as an empty string when there are no images.
		map.put("img", filePath.toString());
		LoadingDialog.showProgressDialog(TornevelAddOrEditProductActivity.this);
		if (isAdd) {
			HttpManager.WorkHttp().addUserProduct(user.getToken(), map, isSc, editDetail);
		} else {
			HttpManager.WorkHttp().updateUserProduct(user.getToken(), map, editDetail);
		}
	}

	private void init() {
		product_fields = (LinearLayout) findView(R.id.product_fields);
		gridview = (GridView) findView(R.id.gridview);
		ptpw = new ProductTypePopupWindow(this, this);
		// Starts with a single placeholder item of type -1 at the end of the list. Every later
		// insert goes at size - 1, so the placeholder stays last.
		adapter = new TornevelImageAdapter(this, 40, 5, 3);
		ImageInfo iiInfo = new ImageInfo();
		iiInfo.setType(-1);
		adapter.getImageList().add(iiInfo);
		gridview.setAdapter(adapter);

		setRightText(getResources().getString(R.string.save));

		// Edit mode loads the product by procode, then builds the rows for its protype. The loaded
		// record also serves as proObj for prefilling.
		if (!isAdd) {
			setTitle(getResources().getString(R.string.activity_add_or_edit_product_2));
			LoadingDialog.showProgressDialog(TornevelAddOrEditProductActivity.this);
			HttpManager.WorkHttp().getProductDetail(user.getToken(), procode, new ResultCallback(TornevelAddOrEditProductActivity.this) {

				@Override
				public void onSuccess(JSONObject result) {
					LoadingDialog.dismissProgressDialog();
					if (result != null) {
						try {
							if (result.getString("status").equals("0")) {
								proObj = result.getJSONObject("result");
								refreshProductUI(proObj.getString("protype"));
							} else {
								WinToast.toast(TornevelAddOrEditProductActivity.this, result.getString("errorMsg"));
							}
						} catch (Exception e) {
							WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_data_error);
						}
					} else {
						WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_null);
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			});
		} else {
			setTitle(getResources().getString(R.string.activity_add_or_edit_product_3));
			// Add mode without a code builds the form straight away. It uses productTypeId when
			// given, otherwise the fixed type id "5.8.".
			if (TextUtils.isEmpty(procode)) {
				if (TextUtils.isEmpty(productTypeId)) {
					refreshProductUI("5.8.");
				} else {
					refreshProductUI(productTypeId);
				}
			} else {

				// Add mode with a code looks the product up first. The first match becomes proObj,
				// so the new product starts prefilled from it.
				LoadingDialog.showProgressDialog(TornevelAddOrEditProductActivity.this);
				// 查询需要展示的商品类别
				HttpManager.WorkHttp().getProductFromCode(procode, new ResultCallback(TornevelAddOrEditProductActivity.this) {

					@Override
					public void onSuccess(JSONObject result) {
						LoadingDialog.dismissProgressDialog();
						if (result != null) {
							try {
								if (result.getString("status").equals("0")) {

									JSONArray ja = result.getJSONArray("result");
									if (ja != null && ja.length() > 0) {
										proObj = ja.getJSONObject(0);

										// An explicit productTypeId takes priority over the
										// matched product's own type.
										if(TextUtils.isEmpty(productTypeId)){
											refreshProductUI(proObj.getString("protype"));
										}else{
											refreshProductUI(productTypeId);
										}
									} else {
										WinToast.toast(TornevelAddOrEditProductActivity.this, "无法查询到当前商品");
										// No match or an error status still builds a blank "5.8."
										// form. A parse failure in the catch only shows a toast
										// and builds no rows.
										refreshProductUI("5.8.");
									}
								} else {
									refreshProductUI("5.8.");
									WinToast.toast(TornevelAddOrEditProductActivity.this, result.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_null);
						}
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
	}

	/** 当商品类别变化时刷新页面 */
	private void refreshProductUI(String ptypeId) {
		// Field lists are cached per type under "ptypeId_" plus the id. Once a type is cached,
		// this code no longer asks the server for it.
		String string = Preferences.getString("ptypeId_" + ptypeId, null);

		if (!TextUtils.isEmpty(string)) {
			parsingFieldString(string, ptypeId);
		} else {
			LoadingDialog.showProgressDialog(TornevelAddOrEditProductActivity.this);
			HttpManager.WorkHttp().getTypeFieldList(ptypeId, new ResultCallback(TornevelAddOrEditProductActivity.this) {

				@Override
				public void onSuccess(JSONObject result) {
					LoadingDialog.dismissProgressDialog();
					if (result != null) {
						try {
							if (result.getString("status").equals("0")) {
								// A null "result" is neither cached nor parsed, so the form keeps
								// whatever rows it had.
								if (!result.isNull("result")) {
									String string = result.getString("result");

									Preferences.saveString("ptypeId_" + ptypeId, string);
									parsingFieldString(string, ptypeId);
								}
							} else {
								WinToast.toast(TornevelAddOrEditProductActivity.this, result.getString("errorMsg"));
							}
						} catch (Exception e) {
							WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_data_error);
						}
					} else {
						WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_null);
					}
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
	 * Rebuilds product_fields from a JSON array of TypeField objects. Each field gets a layout
	 * chosen by its English name, or by its field type for dates, and values are prefilled from
	 * proObj when present.
	 */
	private void parsingFieldString(String string, String ptypeId) {
		Gson gson = new Gson();
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(string);
		// A non-array payload leaves the existing rows untouched, because removeAllViews runs only
		// inside this branch.
		if (jsonElement.isJsonArray()) {
			Iterator<JsonElement> iterator = jsonElement.getAsJsonArray().iterator();
			product_fields.removeAllViews();
			while (iterator.hasNext()) {
				JsonElement next = iterator.next();
				TypeField type = gson.fromJson(next, TypeField.class);
				View child = null;
				TextView key = null;
				if ("img".equals(type.getFieldNameEn())) {
					try {
						if (proObj != null && !proObj.isNull("img")) {
							String img = proObj.getString("img");

							// Images are loaded only while the list holds just the placeholder, so
							// rebuilding the form after a type change does not duplicate them. For
							// example, "a.jpg,b.jpg" becomes [a.jpg, b.jpg, placeholder].
							if (!TextUtils.isEmpty(img) && adapter.getImageList().size() == 1) {
								String imgs[] = img.split(",");
								for (String string2 : imgs) {
									ImageInfo imageInfo = new ImageInfo();
									imageInfo.setType(1);
									imageInfo.setPath(string2);
									if (adapter.getImageList().size() == 0) {
										adapter.getImageList().add(imageInfo);
									} else {
										adapter.getImageList().add(adapter.getImageList().size() - 1, imageInfo);
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 图片字段只填充图片列表，不添加输入项
					continue;
				} else if ("protype".equals(type.getFieldNameEn())) {
					child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
					key = (TextView) child.findViewById(R.id.key);
					TextView value = (TextView) child.findViewById(R.id.value);
					value.setHint("请选择" + type.getFieldNameZh());
					// When the type was fixed by the launching screen, this row only displays the
					// type and opens no picker.
					if(TextUtils.isEmpty(productTypeId)){
						value.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ptpw.showPopupWindow(getMenu());
							}
						});
					}
					// The default "5.8." type gets no name lookup, so the row shows just its hint.
					if (!"5.8.".equals(ptypeId)) {
						TicketUtils.setProTypeName(this, value, ptypeId);
					}
				} else if ("validdate".equals(type.getFieldNameEn())) {
					// 商品保质期单位
					child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product4, product_fields, false);
					key = (TextView) child.findViewById(R.id.key);
					TextView value = (TextView) child.findViewById(R.id.value);
					// Decimal numbers are allowed.
					value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					value.setHint("请输入" + type.getFieldNameZh());
					TextView vateUnit = (TextView) child.findViewById(R.id.validdateUnit);
					vateUnit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (vpw == null) {
								vpw = new ValiddateUnitPopupWindow(TornevelAddOrEditProductActivity.this, null, TornevelAddOrEditProductActivity.this);
							}
							vpw.showPopupWindow(getMenu(), (TextView) v);
						}
					});
					// A new product gets the default unit, as the utility maps it from an empty
					// key. The tag holds the submitted value, and the text holds its display
					// label.
					if (proObj == null) {
						vateUnit.setTag(ValiddateUnitUtils.getValueFromKey(""));
						vateUnit.setText(ValiddateUnitUtils.getKeyFromValue(""));
					} else {
						try {
							if (!proObj.isNull("validdate")) {
								value.setText(proObj.getString("validdate"));
							}
							if (!proObj.isNull("validdateUnit")) {
								String string2 = proObj.getString("validdateUnit");
								ValiddateUnit vu = new ValiddateUnit();
								vu.setValue(string2);
								// The popup is recreated with the loaded unit preselected. This
								// replaces any popup built for an earlier set of rows.
								vpw = new ValiddateUnitPopupWindow(TornevelAddOrEditProductActivity.this, vu, TornevelAddOrEditProductActivity.this);
								vpw.setShowView(vateUnit);
								vateUnit.setTag(string2);
								vateUnit.setText(ValiddateUnitUtils.getKeyFromValue(string2));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("containgmo".equals(type.getFieldNameEn()) || "isImport".equals(type.getFieldNameEn()) || "isFinishGood".equals(type.getFieldNameEn())) {
					// Yes/no rows keep their answer in the value view's tag, "1" for yes and "0"
					// for no. Each radio's listener unchecks the other so only one stays selected.
					child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product5, product_fields, false);
					key = (TextView) child.findViewById(R.id.key);
					final TextView value = (TextView) child.findViewById(R.id.value);
					final RadioButton check_yes = (RadioButton) child.findViewById(R.id.check_yes);
					final RadioButton check_no = (RadioButton) child.findViewById(R.id.check_no);
					check_yes.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								check_no.setChecked(false);
								value.setTag(1 + "");
							}
						}
					});
					check_no.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								check_yes.setChecked(false);
								value.setTag(0 + "");
							}
						}
					});
					if (proObj != null) {
						try {
							if (!proObj.isNull(type.getFieldNameEn())) {
								String bul = proObj.getString(type.getFieldNameEn());
								value.setTag(bul);
								// Any stored value other than "1", including "0", selects no.
								if ("1".equals(bul)) {
									check_yes.setChecked(true);
									check_no.setChecked(false);
								} else {
									check_yes.setChecked(false);
									check_no.setChecked(true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("gysHashcode".equals(type.getFieldNameEn())) {
					child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
					key = (TextView) child.findViewById(R.id.key);
					TextView value = (TextView) child.findViewById(R.id.value);
					value.setHint("请选择" + type.getFieldNameZh());
					// This tag lets onActivityResult find the supplier row after the customer
					// picker returns.
					child.setTag("gysHashcode");
					value.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the customer list with type 1 and isEdit false. The chosen
							// Customer comes back under CODE_ADD_CUSTOMER.
							Intent intent = new Intent(TornevelAddOrEditProductActivity.this, TornevelCustomerManagerActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("isEdit", false);
							startActivityForResult(intent, CODE_ADD_CUSTOMER);
						}
					});
					if (proObj != null) {
						try {
							if (!proObj.isNull("gysHashcode")) {
								value.setTag(proObj.getString("gysHashcode"));
							}
							if (!proObj.isNull("gysName")) {
								value.setText(proObj.getString("gysName"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Date rows are chosen by field type, not by name, so any field typed "date"
					// gets the date popup.
					if ("date".equals(type.getFieldType())) {
						child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
						key = (TextView) child.findViewById(R.id.key);
						TextView value = (TextView) child.findViewById(R.id.value);
						value.setHint("请选择" + type.getFieldNameZh());
						value.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dcpw.showPopupWindow(getMenu(), (TextView) v);
							}
						});
					} else if ("proUnit".equals(type.getFieldNameEn())) {
						child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
						key = (TextView) child.findViewById(R.id.key);
						TextView value = (TextView) child.findViewById(R.id.value);
						value.setHint("请选择" + type.getFieldNameZh());
						value.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								pupw.showPopupWindow(getMenu(), (TextView) v);
							}
						});
					} else {
						if ("procode".equals(type.getFieldNameEn())) {
							if (isAdd) {
								// When adding under type "10.", the code row is skipped entirely
								// and never reaches the map.
								if("10.".equals(ptypeId)){
									continue;
								}
								child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product3, product_fields, false);
								child.findViewById(R.id.search_btn).setVisibility(View.VISIBLE);
								child.findViewById(R.id.search_btn).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View btn) {
										// The value view is a sibling of the button, found through
										// their shared parent row.
										TextView vprocode = (TextView) ((View) btn.getParent()).findViewById(R.id.value);

										if (!TextUtils.isEmpty(vprocode.getText().toString())) {
											LoadingDialog.showProgressDialog(TornevelAddOrEditProductActivity.this);
											HttpManager.WorkHttp().getProductFromCode(vprocode.getText().toString(), new ResultCallback(TornevelAddOrEditProductActivity.this) {

												@Override
												public void onSuccess(JSONObject result) {
													LoadingDialog.dismissProgressDialog();
													if (result != null) {
														try {
															if (result.getString("status").equals("0")) {

																JSONArray ja = result.getJSONArray("result");
																if (ja != null && ja.length() > 0) {
																	// A successful search replaces proObj and rebuilds
																	// all rows for the found product's type. Values
																	// typed earlier are therefore replaced by the
																	// prefilled ones.
																	proObj = ja.getJSONObject(0);
																	refreshProductUI(proObj.getString("protype"));
																} else {
																	WinToast.toast(TornevelAddOrEditProductActivity.this, "没有查询到此条码!");
																}
															} else {
																WinToast.toast(TornevelAddOrEditProductActivity.this, result.getString("errorMsg"));
															}
														} catch (Exception e) {
															WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_data_error);
														}
													} else {
														WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_null);
													}
												}

												@Override
												public void onCancelled(CancelledException cex) {
												}

												@Override
												public void onFinished() {
												}
											});
										} else {
											WinToast.toast(TornevelAddOrEditProductActivity.this, "商品编码不能为空");
										}

									}
								});
							} else {
								child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
							}
							// The launch code is shown first. A non-null procode in proObj later
							// overwrites it through the generic prefill below.
							if (!TextUtils.isEmpty(procode)) {
								((TextView) child.findViewById(R.id.value)).setText(procode);
							}
						} else {
							child = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product, product_fields, false);
						}
						key = (TextView) child.findViewById(R.id.key);
						TextView value = (TextView) child.findViewById(R.id.value);
						value.setHint("请输入" + type.getFieldNameZh());
						// Both conditions prefill pentityname with the user's entity name on add:
						// under type "10.", or when the user's comp mode is "1001".
						if (isAdd && "10.".equals(ptypeId) && "pentityname".equals(type.getFieldNameEn())) {
							value.setText(user.getEntityName());
						}
						if (isAdd && "1001".equals(user.getCompMode()) && "pentityname".equals(type.getFieldNameEn())) {
							value.setText(user.getEntityName());
						}

						if ("prono".equals(type.getFieldNameEn())) {
							value.setHint("企业对经营商品的内部编码");
						}
					}
					// The generic prefill covers date, proUnit, procode and plain text rows. It
					// copies proObj's value for the field's English name straight into the text.
					if (proObj != null) {
						try {
							if (!proObj.isNull(type.getFieldNameEn())) {

								((TextView) child.findViewById(R.id.value)).setText(proObj.getString(type.getFieldNameEn()));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// The TypeField tag is what the save loop relies on to recognise and validate this
				// row.
				key.setTag(type);
				key.setText(StringUtils.get4UnitStr(this, type.getFieldNameZh()));
				product_fields.addView(child);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	@Override
	public void onShowView() {
	}

	@Override
	public void onDismissView() {
	}

	@Override
	public void refreshViewUI(Object... o) {
		// Arguments come from popups. A ProType rebuilds the form for that type, while a call with
		// no arguments opens the picture chooser, built once and then reused.
		if (o != null && o.length > 0) {
			for (Object object : o) {
				if (object instanceof ProType) {
					refreshProductUI(((ProType) object).getPtypeId());
				}
			}
		} else {
			if (chooseView == null) {
				chooseView = new PictureChoosePopupWindow(this);
				chooseView.setTitle("选择图片");
				chooseView.setPhotoAlbumOnClickListener(photo_album);
				chooseView.setTakePictureOnClickListener(take_picture);
			}
			chooseView.showPopupWindow(findViewById(R.id.layout));
		}
	}

	private void upload(List<String> files) {
		LoadingDialog.showProgressDialog(TornevelAddOrEditProductActivity.this, "加载中");
		HttpManager.WorkHttp().uploadFile(user.getToken(), files, new ResultCallback(TornevelAddOrEditProductActivity.this) {

			@Override
			public void onSuccess(JSONObject result) {
				LoadingDialog.dismissProgressDialog();
				if (result != null) {
					try {
						if (result.getString("status").equals("0")) {

							// Returned paths are appended after any type 1 paths already in
							// filePath, then the product is submitted. Any failure stops here
							// without submitting.
							JSONArray ja = result.getJSONArray("result");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								if (TextUtils.isEmpty(filePath.toString())) {
									filePath.append(jo.getString("filePath"));
								} else {
									filePath.append(",").append(jo.getString("filePath"));
								}
							}
							takeHttp();
						} else {
							WinToast.toast(TornevelAddOrEditProductActivity.this, result.getString("errorMsg"));
						}
					} catch (Exception e) {
						WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(TornevelAddOrEditProductActivity.this, R.string.system_reponse_null);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			// The camera writes to uri, so only RESULT_OK with a uri set is processed.
			if (resultCode == RESULT_OK && uri != null) {
				setImageView();
			}
			break;
		case REQUEST_CHOOSE_MORE_IMAGE:
			if (data != null) {
				ArrayList<String> imageList = data.getStringArrayListExtra("data");
				if (imageList != null && imageList.size() > 0) {
					// The list size counts the placeholder, hence the - 1, and the total is capped
					// at 9. For example, 4 images plus the placeholder is 5; choosing 6 more gives
					// 5 + 6 - 1 = 10, so the choice is rejected.
					if ((adapter.getImageList().size() + imageList.size() - 1) <= 9) {
						setMoreImageView(imageList);
					} else {
						WinToast.toast(this, R.string.choose_picture_tips);
					}
				}
			}
			break;
		case CODE_ADD_CUSTOMER:
			if (data != null) {
				Customer ct = (Customer) data.getSerializableExtra("data");
				if (ct != null) {
					// Sets the supplier's hashcode as the submitted tag and its company name as
					// the visible text.
					View child = product_fields.findViewWithTag("gysHashcode");
					if (child != null) {
						TextView value = (TextView) child.findViewById(R.id.value);
						value.setTag(ct.getHashcode());
						value.setText(ct.getCompName());
					}
				}
			}
			break;
		}
	}

	private OnClickListener photo_album = new OnClickListener() {

		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			Intent intent = new Intent(TornevelAddOrEditProductActivity.this, ChoosePictureActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
		}
	};

	private OnClickListener take_picture = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Inserting an empty MediaStore row yields the output URI that the camera app writes
			// the photo into.
			uri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
			chooseView.dismiss();
		}
	};

	/** 处理拍摄的图片 */
	private void setImageView() {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The cache file name is the MD5 of the URI path, so a capture already compressed
				// is reused instead of compressed again.
				picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
				final List<ImageInfo> added = new ArrayList<ImageInfo>();

				File file = new File(picPath);

				if (file.exists()) {
					ImageInfo info = new ImageInfo();
					info.setType(0);
					info.setPath(picPath);
					added.add(info);
				} else {
					// If compression fails nothing is added, but the dialog is still dismissed on
					// the UI thread.
					boolean rs = ImageUtils.zipImage(getContentResolver(), uri, picPath);
					if (rs) {
						ImageInfo info = new ImageInfo();
						info.setType(0);
						info.setPath(picPath);
						added.add(info);
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						// The list is changed only on the UI thread, with new items inserted just
						// before the trailing placeholder.
						adapter.getImageList().addAll(adapter.getImageList().size() - 1, added);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/** 图库批量选取图片 */
	private void setMoreImageView(final ArrayList<String> imageList) {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ImageInfo> added = new ArrayList<ImageInfo>();
				for (int i = 0; i < imageList.size(); i++) {
					File file1 = new File(imageList.get(i));
					// Missing source files are skipped silently. Each remaining file is cached
					// under the MD5 of its source path, which is the same scheme the camera path
					// uses.
					if (file1.exists()) {
						picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(imageList.get(i)) + ".jpg";

						File file = new File(picPath);

						if (file.exists()) {
							ImageInfo info = new ImageInfo();
							info.setType(0);
							info.setPath(picPath);
							added.add(info);
						} else {
							boolean rs = ImageUtils.zipImage(new File(imageList.get(i)), picPath);
							if (rs) {
								ImageInfo info = new ImageInfo();
								info.setType(0);
								info.setPath(picPath);
								added.add(info);
							}
						}
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						// All successfully compressed picks are inserted at once before the
						// placeholder, then the grid refreshes.
						adapter.getImageList().addAll(adapter.getImageList().size() - 1, added);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

}
