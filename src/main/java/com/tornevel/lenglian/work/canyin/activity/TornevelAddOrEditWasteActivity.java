/*
 * Screen for creating, editing or viewing one kitchen-waste recovery record. With no id it opens
 * blank for a new entry dated today. With an id it loads the record from the server and fills
 * either an editable form or a read-only one, depending on the isEdit extra. Popups for date,
 * unit, usage and recovering company report their choices back through refreshViewUI. Saving
 * validates the form, uploads local photos first, merges the returned server paths with stored
 * ones in filePath, and then sends an add or update request whose success closes the screen with
 * result code 222.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.adapter.TornevelImageAdapter;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.DictionaryPopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.PictureChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.ImageInfo;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.MD5;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.canyin.model.Waste;
import com.tornevel.lenglian.work.canyin.view.ChooseHsCompPopupWindow;
import com.tornevel.lenglian.work.utils.TicketUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 餐厨废弃物回收新增编辑
 *
 */
public class TornevelAddOrEditWasteActivity extends TornevelBaseActivity implements OnClickListener, PopupWindowRefreshUI {
	private GridView gridview;//附件
	/**
	 * Its image list holds items by type: -1 is a marker item kept last, 0 is a compressed local
	 * file still to upload, and 1 is a path already stored on the server. In add and edit modes
	 * new images are inserted before the last item so the marker stays at the end.
	 */
	private TornevelImageAdapter adapter;
	private PictureChoosePopupWindow chooseView;
	private TextView hs_compname,//回收单位
					hs_date,//回收日期
					unit,//单位
					yongtu;//用途
	private EditText number;//数量
	private DateChoosePopupWindow dcpw;//日期选择器
	private ProductUnitPopupWindow pupw;//单位选择
	private RadioGroup is_hetong,//是否签订回收合同
					is_zizhi;//是否有资质
	private DictionaryPopupWindow yt;//用途
	private ImageView search_btn;
	private ChooseHsCompPopupWindow chcpw;
	private RadioButton hetong_yes,zizhi_yes,hetong_no,zizhi_no;
	/**
	 * Used both to show and to parse dates; parse reads only the leading date part, so a stored
	 * value with a time after the day still parses and is shown as the day alone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private User user;
    private String id;
    private Waste waste;
    /**
     * Only matters when an id is given; it defaults to true when the extra is missing, so a caller
     * must pass false explicitly to get the read-only form.
     */
    private boolean isEdit;
    /**
     * Set by the camera option just before capture starts and read when the result comes back.
     */
    private Uri uri = null;
    /**
     * Written by the background compress threads; each thread builds its own result list, so this
     * field only holds the last cache path computed.
     */
    private String picPath = null;
    private static final int RESULT_CAPTURE_IMAGE = 1002;//相机获取照片
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;//相册获取照片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_edit_waste,true);
		isEdit = getIntent().getBooleanExtra("isEdit", true);
		user = TornevelContext.getInstance().getCurrentUser();
    	// An empty or missing id means a new record, and that choice drives the title, the default
    	// date and which request takeHttp sends.
    	id = getIntent().getStringExtra("id");
    	// Save handler: fields are checked in screen order, and the first empty one gets focus and
    	// a toast, which stops the save.
    	setRightTextClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(hs_compname.getText().toString())) {
					hs_compname.requestFocus();
					WinToast.toast(TornevelAddOrEditWasteActivity.this, "回收单位不能为空");
					return;
				}
				if (TextUtils.isEmpty(hs_date.getText().toString())) {
					hs_date.requestFocus();
					WinToast.toast(TornevelAddOrEditWasteActivity.this, "日期不能为空");
					return;
				}
				if (TextUtils.isEmpty(number.getText().toString())) {
					number.requestFocus();
					WinToast.toast(TornevelAddOrEditWasteActivity.this, "数量不能为空");
					return;
				}
				if (TextUtils.isEmpty(unit.getText().toString())) {
					unit.requestFocus();
					WinToast.toast(TornevelAddOrEditWasteActivity.this, "单位不能为空");
					return;
				}
				if (TextUtils.isEmpty(yongtu.getText().toString())) {
					yongtu.requestFocus();
					WinToast.toast(TornevelAddOrEditWasteActivity.this, "用途不能为空");
					return;
				}
				// filePath is reused across save attempts, so it is cleared before being rebuilt
				// from the current image list.
				filePath.setLength(0);
				List<String> file = new ArrayList<String>();
				// Type 0 items are collected for upload, and type 1 paths are joined with commas;
				// the -1 marker matches neither and is skipped. For example, two stored paths a
				// and b give filePath a,b before any upload.
				for (int i = 0, size = adapter.getImageList().size(); i < size; i++) {
					ImageInfo imageInfo = adapter.getImageList().get(i);
					if(imageInfo.getType() == 0){
						file.add(imageInfo.getPath());
					}else if(imageInfo.getType() == 1){
						if(TextUtils.isEmpty(filePath.toString())){
							filePath.append(imageInfo.getPath());
						}else{
							filePath.append(",").append(imageInfo.getPath());
						}
					}
				}
				// Uploads run first because the server paths they return must be in filePath
				// before takeHttp sends it. With nothing to upload, the request goes out at once,
				// even when there are no images.
				if (file.size() > 0) {
					upload(file);
				} else {
					if(!TextUtils.isEmpty(filePath.toString())){
						takeHttp();
					}else{
						filePath.setLength(0);
						takeHttp();
					}
				}
			}
		});
    	init();
	}
	
	private void init() {
		// The date and company popups receive this activity, whose refreshViewUI is where their
		// picks arrive as a String or a Waste.
		dcpw = new DateChoosePopupWindow(this, this);
		chcpw = new ChooseHsCompPopupWindow(this, this);
		dcpw.setType(2);
		hs_compname = (TextView) findView(R.id.hs_compname);
		hs_date = (TextView) findView(R.id.hs_date);
		number = (EditText) findView(R.id.number);
		unit = (TextView) findView(R.id.unit);
		yongtu = (TextView) findView(R.id.yongtu);
		search_btn = (ImageView) findView(R.id.search_btn);
		is_hetong = (RadioGroup) findView(R.id.is_hetong);
		hetong_yes = (RadioButton) findView(R.id.hetong_yes);
		hetong_no = (RadioButton) findView(R.id.hetong_no);
		is_zizhi = (RadioGroup) findView(R.id.is_zizhi);
		zizhi_yes = (RadioButton) findView(R.id.zizhi_yes);
		zizhi_no = (RadioButton) findView(R.id.zizhi_no);
		gridview = (GridView) findView(R.id.gridview);
		unit.setOnClickListener(this);
		hs_date.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		yongtu.setOnClickListener(this);
		adapter = new TornevelImageAdapter(this, 40, 5, 3);
		// The -1 item is added before any images so that later inserts at size - 1 land in front
		// of it.
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setType(-1);
		adapter.getImageList().add(imageInfo);
		gridview.setAdapter(adapter);
		
		// Each yes/no listener clears its partner when checked, so at most one button of a pair
		// stays checked. With neither checked, as on a new record, takeHttp sends 0 for that flag.
		hetong_yes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					hetong_no.setChecked(false);
				}
			}
		});
		hetong_no.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					hetong_yes.setChecked(false);
				}
			}
		});
		zizhi_yes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					zizhi_no.setChecked(false);
				}
			}
		});
		zizhi_no.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					zizhi_yes.setChecked(false);
				}
			}
		});
		
		// With an id the record is fetched in both modes. In read-only mode the inputs are
		// disabled, the search button is hidden and the image list is emptied, so the -1 item is
		// gone and fetched images are simply appended later.
		if(!TextUtils.isEmpty(id)){
			setTitle(getResources().getString(R.string.waste_detail));
			if(!isEdit){
				hs_compname.setEnabled(false);
				hs_date.setEnabled(false);
				number.setEnabled(false);
				unit.setEnabled(false);
				yongtu.setEnabled(false);
				is_hetong.setEnabled(false);
				hetong_yes.setEnabled(false);
				hetong_no.setEnabled(false);
				is_zizhi.setEnabled(false);
				zizhi_yes.setEnabled(false);
				zizhi_no.setEnabled(false);
				search_btn.setVisibility(View.GONE);
				adapter.getImageList().clear();
				adapter.setDelete(true);
				adapter.notifyDataSetChanged();
			}else{
				setRightText(getResources().getString(R.string.save));
			}
			HttpManager.WorkHttp().getHuishouDetail(
					TornevelContext.getInstance().getCurrentUser().getToken(), id,getDetail);
		}else{
			setRightText(getResources().getString(R.string.save));
			setTitle(getResources().getString(R.string.add_waste));
			// New records default to today, which also satisfies the no-future-date rule in
			// refreshViewUI.
			hs_date.setText(sdf.format(new Date()));
		}
    }
	
	/**
	 * Fills the form from waste after getDetail has parsed it, so it must not run before waste is
	 * set.
	 */
	private void refreshUI(){
		hs_compname.setText(waste.getHsCompname());
		if(!TextUtils.isEmpty(waste.getHsDate())){
			try {
				// Parsing and then formatting drops anything after the day; an unparseable value
				// leaves the field empty and is only logged.
				hs_date.setText(sdf.format(sdf.parse(waste.getHsDate())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		number.setText(waste.getNumber());
		unit.setText(waste.getUnit());
		TicketUtils.setDictionary(this, yongtu, "餐厨废弃物回收用途", waste.getYongtu());
        Dictionary dicry = new Dictionary();
        dicry.setValue(waste.getYongtu());
        // Built with a Dictionary that carries the stored value; because yt is now set, onClick
        // reuses it instead of creating one with no value.
        yt = new DictionaryPopupWindow(this, dicry, "餐厨废弃物回收用途",
                "请选择回收用途", this);
        // Only the string 1 counts as yes; null or any other value checks the no button.
        if("1".equals(waste.getIsHetong())){
        	hetong_yes.setChecked(true);
        	hetong_no.setChecked(false);
        }else{
        	hetong_yes.setChecked(false);
        	hetong_no.setChecked(true);
        }
        if("1".equals(waste.getIsZizhi())){
        	zizhi_yes.setChecked(true);
        	zizhi_no.setChecked(false);
        }else{
        	zizhi_yes.setChecked(false);
        	zizhi_no.setChecked(true);
        }
        
        // The list is rebuilt. In edit mode the -1 item goes in first and each stored path is
        // inserted just before it; in read-only mode paths are appended in order. For example,
        // paths a,b in edit mode end as a, b, -1.
        adapter.getImageList().clear();
        if(isEdit){
        	ImageInfo imageInfo = new ImageInfo();
        	imageInfo.setType(-1);
        	adapter.getImageList().add(imageInfo);
        }
        if(!TextUtils.isEmpty(waste.getImgfiles())){
        	String[] image = waste.getImgfiles().split(",");
        	for (String string : image) {
        		ImageInfo imageInfo = new ImageInfo();
				imageInfo.setType(1);
				imageInfo.setPath(string);
				if(!isEdit){
	        		adapter.getImageList().add(imageInfo);
	        	}else{
	        		adapter.getImageList().add(adapter.getImageList().size() - 1, imageInfo);
	        	}
			}
        }
        adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshViewUI(Object... result) {
		if (result != null && result.length > 0) {
			if(result[0] instanceof Waste){
				// 从历史中选回收单位：只取单位名称，已填的数量、单位和照片不变
				hs_compname.setText(((Waste)result[0]).getHsCompname());
			}else if(result[0] instanceof String){
				String string = (String)result[0];
				try {
					// The chosen day parses to its midnight, so today is accepted and any later
					// day is rejected, which leaves the field unchanged.
					if(sdf.parse(string).getTime() > new Date().getTime()){
						WinToast.toast(this, "回收日期不能大于当前日期");
						return;
					}
					hs_date.setText(string);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
        	// The chooser is created once and reused; both of its options dismiss it when tapped.
        	if(chooseView == null){
        		chooseView = new PictureChoosePopupWindow(this);
        		chooseView.setTitle("选择图片");
        		chooseView.setPhotoAlbumOnClickListener(photo_album);
        		chooseView.setTakePictureOnClickListener(take_picture);
        	}
        	chooseView.showPopupWindow(findViewById(R.id.layout));
        }
	}

	@Override
	public void onShowView() {
		
	}

	@Override
	public void onDismissView() {
		
	}
	
	/**
	 * Status 0 means success: the result string is parsed by Gson into waste before refreshUI
	 * runs. Any other status shows the server's errorMsg, and a missing key or bad JSON shows the
	 * generic data error.
	 */
	ResultCallback getDetail = new ResultCallback(this) {
		public void onSuccess (JSONObject data){
			if (data != null) {
				try {
					if (data.getString("status").equals("0")) {
						String result = data.getString("result");
						Gson gson = new Gson();
						waste = gson.fromJson(result, Waste.class);
						refreshUI();
					} else {
						WinToast.toast(TornevelAddOrEditWasteActivity.this, data.getString("errorMsg"));
					}
				} catch (Exception e) {
					WinToast.toast(TornevelAddOrEditWasteActivity.this, R.string.system_reponse_data_error);
				}
			} else {
				WinToast.toast(TornevelAddOrEditWasteActivity.this, R.string.system_reponse_null);
			}
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException e) {
		}

		@Override
		public void onFinished() {
		}
	};
	
	/**
	 * Shared by add and update requests. The loading dialog is dismissed first in every branch,
	 * and only status 0 sets result 222 and closes the screen, so on failure the user stays on the
	 * form with the input intact.
	 */
	ResultCallback editDetail = new ResultCallback(this) {
		public void onSuccess (JSONObject data){
			LoadingDialog.dismissProgressDialog();
			if (data != null) {
				try {
					if (data.getString("status").equals("0")) {
						WinToast.toast(TornevelAddOrEditWasteActivity.this, R.string.activity_add_or_edit_customer_7);
						setResult(222);
						finish();
					} else {
						WinToast.toast(TornevelAddOrEditWasteActivity.this, data.getString("errorMsg"));
					}
				} catch (Exception e) {
					WinToast.toast(TornevelAddOrEditWasteActivity.this, R.string.system_reponse_data_error);
				}
			} else {
				WinToast.toast(TornevelAddOrEditWasteActivity.this, R.string.system_reponse_null);
			}
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException e) {
		}

		@Override
		public void onFinished() {
		}
	};
	
	/**
	 * Sends the form with filePath as a comma-separated list, choosing update when an id exists
	 * and add otherwise. Usage is sent from the tag of its view, not its text, and each flag is 1
	 * only when its yes button is checked.
	 */
	private void takeHttp() {
		if(!TextUtils.isEmpty(id)){
			LoadingDialog.showProgressDialog(this);
			HttpManager.WorkHttp().updateHuishou(
					user.getToken(), 
					id,
					user.getEntityName(),
					hs_compname.getText().toString(),
					hs_date.getText().toString(),
					number.getText().toString(),
					unit.getText().toString(),
					yongtu.getTag().toString(),
					hetong_yes.isChecked() ? "1":"0",
					zizhi_yes.isChecked() ? "1":"0",
					filePath.toString(), editDetail);
		}else{
			LoadingDialog.showProgressDialog(this);
			HttpManager.WorkHttp().addHuishou(
					user.getToken(),
					user.getEntityName(),
					hs_compname.getText().toString(),
					hs_date.getText().toString(),
					number.getText().toString(),
					unit.getText().toString(),
					yongtu.getTag().toString(),
					hetong_yes.isChecked() ? "1":"0",
					zizhi_yes.isChecked() ? "1":"0",
					filePath.toString(), editDetail);
		}
	}
	
	/**
	 * Shared by the save handler, the upload callback and takeHttp; it holds the comma-joined
	 * server paths to submit.
	 */
	StringBuilder filePath = new StringBuilder();

	/**
	 * Uploads all type 0 files in one request. On success each returned filePath is appended after
	 * the kept paths, so kept a,b plus one upload c gives a,b,c, and then the record is submitted.
	 * On failure nothing is submitted, and the collected paths stay until the next save clears
	 * them.
	 */
	private void upload(List<String> file) {
		LoadingDialog.showProgressDialog(TornevelAddOrEditWasteActivity.this, "加载中");
		ResultCallback callback = new ResultCallback(this) {
			public void onSuccess(JSONObject data) {
				// Dismissed before takeHttp, which shows its own dialog again.
				LoadingDialog.dismissProgressDialog();
				if (data != null) {
					try {
						if (data.getString("status").equals("0")) {
							 JSONArray array = data.getJSONArray("result");
				             for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									if(TextUtils.isEmpty(filePath.toString())){
										filePath.append(object.getString("filePath"));
									}else{
										filePath.append(",").append(object.getString("filePath"));
									}
				             }
				             takeHttp();
						} else {
							WinToast.toast(TornevelAddOrEditWasteActivity.this, data.getString("errorMsg"));
						}
					} catch (Exception e) {
						WinToast.toast(TornevelAddOrEditWasteActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(TornevelAddOrEditWasteActivity.this, R.string.system_reponse_null);
				}
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		};
		HttpManager.WorkHttp().uploadFile(TornevelContext.getInstance().getCurrentUser().getToken(), file, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hs_date:
			dcpw.showPopupWindow(getMenu());
			break;
		case R.id.search_btn:
			chcpw.showPopupWindow(getMenu());
			break;
		case R.id.unit:
			// Created on the first tap and reused on later taps.
			if (pupw == null) {
				pupw = new ProductUnitPopupWindow(
						context,this);
			}
			pupw.showPopupWindow(getMenu(), unit);
			break;
		case R.id.yongtu:
			// In edit mode refreshUI has already built yt with the stored value; otherwise it is
			// created here with no value.
			if (yt == null) {
				yt = new DictionaryPopupWindow(
						TornevelAddOrEditWasteActivity.this, null,"餐厨废弃物回收用途",
						"请选择回收用途", this);
			}
			yt.showPopupWindow(getMenu(), yongtu);
			break;
		default:
			break;
		}
	}
	
	private OnClickListener photo_album = new OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			//调用相册 并跳转
			final Intent intent = new Intent(TornevelAddOrEditWasteActivity.this, ChoosePictureActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
		}
	};

	private OnClickListener take_picture = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty MediaStore entry is created first so the camera app writes the photo to
			// that uri, which stays in the field until onActivityResult.
			uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
			chooseView.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CHOOSE_MORE_IMAGE:
			if(data != null){
				ArrayList<String> selectPicList = data.getStringArrayListExtra("data");
				if(selectPicList != null && selectPicList.size() > 0){
					// Subtracting 1 leaves out the -1 item, so at most 9 images are allowed. With
					// the marker and 3 images (size 4), picking 6 gives 9 and is accepted, while
					// picking 7 gives 10 and shows the tip.
					if((adapter.getImageList().size() + selectPicList.size() -1)>9){
						WinToast.toast(this, R.string.choose_picture_tips);
					}else{
						setMoreImageView(selectPicList);
					}
				}
			}
			break;
		case RESULT_CAPTURE_IMAGE:
			// A cancelled capture is ignored, and a null uri means no MediaStore entry was
			// created.
			if (resultCode == RESULT_OK) {
				if(uri == null){
					return;
				}
				setImageView();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Compresses the captured image into the cache folder and, if that works, adds it as a type 0
	 * item. A failed compress adds nothing but still dismisses the dialog.
	 */
	private void setImageView(){
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache name is the MD5 of the source path, so taking the same URI again
				// reuses the compressed copy instead of compressing it again. This runs off the UI
				// thread; the list is only changed and redrawn through runOnUiThread.
				final List<ImageInfo> added = new ArrayList<ImageInfo>();
				picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
    			File file = new File(picPath);
    			if(file.exists()){
    				ImageInfo imageInfo = new ImageInfo();
					imageInfo.setType(0);
					imageInfo.setPath(picPath);
    				added.add(imageInfo);
    			}else{
    				boolean flag = ImageUtils.zipImage(getContentResolver(), uri, picPath);
        			if(flag){
    					ImageInfo imageInfo = new ImageInfo();
    					imageInfo.setType(0);
    					imageInfo.setPath(picPath);
        				added.add(imageInfo);
        			}
    			}
    			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						// Inserted before the last item so the -1 marker stays at the end.
						adapter.getImageList().addAll(adapter.getImageList().size() -1, added);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Works like setImageView for album paths. Selected paths that no longer exist are skipped,
	 * each kept one is cached under the MD5 of its source path, and all results are added in one
	 * UI update so the grid redraws once.
	 */
	private void setMoreImageView(final ArrayList<String> selectPicList){
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ImageInfo> added = new ArrayList<ImageInfo>();
				for (int i = 0; i < selectPicList.size(); i++) {
					File pathFile = new File(selectPicList.get(i));
					if(pathFile.exists()){
						picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(selectPicList.get(i)) + ".jpg";
		    			File file = new File(picPath);
		    			if(file.exists()){
		    				ImageInfo imageInfo = new ImageInfo();
							imageInfo.setType(0);
							imageInfo.setPath(picPath);
		    				added.add(imageInfo);
		    			}else{
		    				boolean flag = ImageUtils.zipImage(pathFile, picPath);
		        			if(flag){
		    					ImageInfo imageInfo = new ImageInfo();
		    					imageInfo.setType(0);
		    					imageInfo.setPath(picPath);
		        				added.add(imageInfo);
		        			}
		    			}
		    			
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						adapter.getImageList().addAll(adapter.getImageList().size() -1, added);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
}
