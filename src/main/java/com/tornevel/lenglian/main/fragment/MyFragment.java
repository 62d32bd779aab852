/*
 * Builds the "my" tab, which shows the logged-in user's name, membership expiry, avatar and an
 * unread-notice badge, or a login prompt when there is no current user. Taps on its rows open
 * other activities after a login check. A broadcast receiver is registered on the host activity in
 * onCreateView and removed in onDestroyView; it re-runs initData on the login and pay-status
 * actions and redraws the badge on the unread-notice action. Tapping the avatar starts a chain:
 * camera or album pick, then a system crop into a fixed cache file, then an upload whose returned
 * path is sent in a profile update and saved into the current user.
 */
package com.tornevel.lenglian.main.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelPayActivity;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.PictureChoosePopupWindow;
import com.tornevel.lenglian.common.fragment.IFFragment;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.utils.FileUtils;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.activity.TornevelDataCenterActivity;
import com.tornevel.lenglian.user.activity.TornevelEditCompanyInfoActivity;
import com.tornevel.lenglian.user.activity.TornevelHelpActivity;
import com.tornevel.lenglian.user.activity.TornevelMyOrderActivity;
import com.tornevel.lenglian.user.activity.TornevelMyPublishActivity;
import com.tornevel.lenglian.user.activity.TornevelNoticeTypeActivity;
import com.tornevel.lenglian.user.activity.TornevelSettingActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.user.notice.NoticeUnreadCountManager;
import com.tornevel.lenglian.user.utils.NoticeDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的
 */
public class MyFragment extends IFFragment implements OnClickListener{
	/**
	 * File name of the cropped avatar inside the "cache" directory; startPhotoZoom writes it and
	 * setPicToView reads it, so both must resolve the same path.
	 */
	public static final String userIcon="usericon.png";
	private View mainView;
	private ImageView icon;
	private LinearLayout login_tips,data_center,user_layout;
	private TextView name,outdate,status;
	private RelativeLayout my_publish,my_course,my_order,my_message,pay_icon,help_icon,setting;
	private TornevelBaseActivity base;
	private User user;
	private PictureChoosePopupWindow chooseView;//选择拍照/图册
	/**
	 * The three request codes are distinct so onActivityResult can tell the camera, album and crop
	 * results apart.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1002;
	private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;
	private static final int TAKEZOOMRESULTCODE = 1004;
	/**
	 * Content URI the camera writes into; take_picture sets it and the RESULT_CAPTURE_IMAGE branch
	 * reads it, so it must survive the camera round trip.
	 */
	private Uri uri=null;
	/**
	 * Shared image options, with CENTER_CROP and the account drawable as loading and failure
	 * image; used for the first avatar load and for the rebind after an upload.
	 */
	private ImageOptions.Builder builder;
	/**
	 * Actions the receiver listens for; broadcasting one of them makes this fragment refresh.
	 */
	public static final String ACTION_MESSAGE_LOGIN="action_message_login";
	public static final String ACTION_MESSAGE_EDIT_INFO="action_message_edit_info";//编辑个人信息成功
	public static final String ACTION_MESSAGE_REFRESH_UNREAD_NOTICE="action_message_refresh_unread_notice";//刷新未读通知总数
	public static final String ACTION_MESSAGE_PAY_STATUS="action_message_pay_status";
	private RefreshMessageBroadcastReciver receiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_my, container, false);
		// The filter is registered on the host activity rather than the fragment, so onDestroyView
		// must unregister it from that activity or the receiver outlives the view.
		IntentFilter filter = new IntentFilter();
	    filter.addAction(ACTION_MESSAGE_LOGIN);
	    filter.addAction(ACTION_MESSAGE_EDIT_INFO);
	    filter.addAction(ACTION_MESSAGE_REFRESH_UNREAD_NOTICE);
	    filter.addAction(ACTION_MESSAGE_PAY_STATUS);
	    receiver = new RefreshMessageBroadcastReciver();
	    // base must be set before any click arrives, because onClick uses it for the login check.
	    base=(TornevelBaseActivity)getActivity();
	    base.registerReceiver(receiver, filter);
		// init must run before initData, since initData writes into the views and uses the builder
		// that init creates.
		init(mainView);
		initData();
		return mainView;
	}
	
	private void init(View mainView) {
		// Looks up every view and makes this fragment the click listener of all rows and the
		// avatar, so onClick handles them in one place.
		builder=new ImageOptions.Builder();
		builder.setImageScaleType(ScaleType.CENTER_CROP);
		builder.setPlaceholderScaleType(ScaleType.CENTER_CROP);
		builder.setLoadingDrawableId(R.mipmap.account);
		builder.setFailureDrawableId(R.mipmap.account);
		icon=(ImageView)mainView.findViewById(R.id.icon);
		login_tips=(LinearLayout)mainView.findViewById(R.id.login_tips);
		user_layout=(LinearLayout)mainView.findViewById(R.id.user_layout);	
		name=(TextView)mainView.findViewById(R.id.name);
		outdate=(TextView)mainView.findViewById(R.id.outdate);
		my_publish=(RelativeLayout)mainView.findViewById(R.id.my_publish);
		my_course=(RelativeLayout)mainView.findViewById(R.id.my_course);	
		my_order=(RelativeLayout)mainView.findViewById(R.id.my_order);
		my_message=(RelativeLayout)mainView.findViewById(R.id.my_message);	
		data_center=(LinearLayout)mainView.findViewById(R.id.data_center);
		pay_icon=(RelativeLayout)mainView.findViewById(R.id.pay_icon);	
		help_icon=(RelativeLayout)mainView.findViewById(R.id.help_icon);
		setting=(RelativeLayout)mainView.findViewById(R.id.setting);	
		status=(TextView)mainView.findViewById(R.id.status);
		login_tips.setOnClickListener(this);
		my_publish.setOnClickListener(this);
		my_course.setOnClickListener(this);	
		my_order.setOnClickListener(this);
		my_message.setOnClickListener(this);	
		data_center.setOnClickListener(this);
		pay_icon.setOnClickListener(this);	
		help_icon.setOnClickListener(this);	
		setting.setOnClickListener(this);
		icon.setOnClickListener(this);
	}
	/**
	 * 查询未读的通知公告
	 */
	public synchronized void getNewMsgCount(){
		// Fetches the unread notice count with the current user's token, so it is only safe while
		// a user is logged in; initData calls it only inside its non-null user branch.
		HttpManager.WorkHttp().getNewMsgCount(TornevelContext.getInstance().getCurrentUser().getToken(), new ResultCallback(getActivity()) {

			@Override
			public void onCancelled(CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
			@Override
			public void onSuccess(JSONObject result) {
				if (null!=result) {
					try {
						String statusCode=result.getString("status");
						// A status of "0" means success and "result" holds the count; any other
						// status shows the server's errorMsg.
						if (statusCode.equals("0")) {
							int count=result.getInt("result");
							NoticeUnreadCountManager.getInstance().setTongzhigonggao_count(count);
							// Badge visibility depends on NoticeUnreadCountManager.getAll(), not
							// directly on the count just stored.
							refreshUnreadCountUI();
						}else {
							Toast.makeText(getContext(), result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	private void initData() {
		// Re-reads the current user on each call, so a call from the receiver after login or a
		// pay-status change sees the new user object.
		user= TornevelContext.getInstance().getCurrentUser();
		NoticeDBUtils.initNoticeCount(user);
		if (null!=user) {
			getNewMsgCount();
			login_tips.setVisibility(View.GONE);
			data_center.setVisibility(View.VISIBLE);
			user_layout.setVisibility(View.VISIBLE);
			// The real name wins; TextUtils.isEmpty treats null and "" alike, so either falls back
			// to the user name.
			if (!TextUtils.isEmpty(user.getUserRealName())) {
				name.setText(user.getUserRealName());
			}else {
				name.setText(user.getUserName());
			}
			// Only user type "0" shows the expiry line. For that type, an Ischarge of "0" prints
			// permanent validity and hides the pay row, and any other value prints Chargetodate
			// and shows the row.
			if ("0".equals(user.getUserType())) {
				outdate.setVisibility(View.VISIBLE);
				if("0".equals(user.getIscharge())){
					outdate.setText("会员有效期:永久");
					pay_icon.setVisibility(View.GONE);
				}else {
					outdate.setText("会员有效期:"+user.getChargetodate());
					pay_icon.setVisibility(View.VISIBLE);
				}
			}else {
				pay_icon.setVisibility(View.GONE);
				outdate.setVisibility(View.GONE);
			}
			// Only onSuccess touches the view, so a cancelled or failed load leaves the avatar as
			// it was.
			x.image().loadDrawable(ImageUtils.getImageUrl(user.getUserPortrait()),
					builder.build(),new CommonCallback<Drawable>(){
						@Override
						public void onCancelled(CancelledException cex) {
							
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							
						}

						@Override
						public void onFinished() {
							
						}

						@Override
						public void onSuccess(Drawable result) {
							icon.setImageDrawable(result);
						}
				
			});
		}else {
			// With no user, the login prompt replaces the user block and the data center, and the
			// avatar falls back to the account image.
			pay_icon.setVisibility(View.GONE);
			login_tips.setVisibility(View.VISIBLE);
			user_layout.setVisibility(View.GONE);
			data_center.setVisibility(View.GONE);
			icon.setImageResource(R.mipmap.account);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the badge on every resume, so count changes made elsewhere show up without a
		// broadcast.
		refreshUnreadCountUI();
	}
	/**
	 * 更新界面显示未读消息总数
	 */
	private void refreshUnreadCountUI(){
		if (NoticeUnreadCountManager.getInstance().getAll()>0) {
			status.setVisibility(View.VISIBLE);
		}else {
			status.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// Settings opens without a login; every other view goes through base.checkIsLogin and does
		// nothing here when it returns false.
		if (v.getId()==R.id.setting) {
			TornevelSettingActivity.start(getActivity());
		}else {
			if (base.checkIsLogin()) {
				doAction(v);
			}
		}
	}
	private void doAction(View v){
		// One intent is reused by whichever case starts an activity; my_course and unknown ids
		// start nothing.
		Intent i=new Intent();
		switch (v.getId()) {
		case R.id.icon://点击头像
			// The popup is built once and then reused, with its album and camera buttons wired to
			// photo_album and take_picture.
			if(null==chooseView){
				chooseView=new PictureChoosePopupWindow(getActivity());
				chooseView.setTitle("选择图片");
				chooseView.setPhotoAlbumOnClickListener(photo_album);
				chooseView.setTakePictureOnClickListener(take_picture);
			}
			chooseView.showPopupWindow(mainView.findViewById(R.id.layout));
			break;
		case R.id.my_publish:
			i.setClass(getActivity(), TornevelMyPublishActivity.class);
			getActivity().startActivity(i);
			break;
		case R.id.my_course:
			break;
		case R.id.my_order:
			// Type "0" opens the order list, and any other type opens the company info editor.
			if("0".equals(user.getUserType())){
				//个人进入我的订单
				i.setClass(getActivity(), TornevelMyOrderActivity.class);
				getActivity().startActivity(i);
			}else{
				//企业进入编辑公司信息页面
				i.setClass(getActivity(), TornevelEditCompanyInfoActivity.class);
				getActivity().startActivity(i);
			}
			break;
		case R.id.my_message:
			i.setClass(getActivity(), TornevelNoticeTypeActivity.class);
			getActivity().startActivity(i);
			break;
		case R.id.data_center:
			i.setClass(getActivity(), TornevelDataCenterActivity.class);
			getActivity().startActivity(i);
			break;
		case R.id.pay_icon://支付年费
			// For type "0", an Ischarge of "0" only shows a toast; otherwise the pay screen opens
			// with title, type "0" and payType "0" extras. Other types open the company info
			// editor, as my_order does.
			if("0".equals(user.getUserType())){
				if("0".equals(user.getIscharge())){
					WinToast.toast(getActivity(), R.string.user_type_msg);
				}else{
					i.setClass(getActivity(), TornevelPayActivity.class);
					i.putExtra("title", "安徽冷链年费");
					i.putExtra("type", "0");
					i.putExtra("payType", "0");
					getActivity().startActivity(i);
				}
			}else{
				//企业进入编辑公司信息页面
				i.setClass(getActivity(), TornevelEditCompanyInfoActivity.class);
				getActivity().startActivity(i);
			}
			
			break;
		case R.id.help_icon://客服页面
			i.setClass(getActivity(), TornevelHelpActivity.class);
			getActivity().startActivity(i);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			// -1 is Activity.RESULT_OK; a cancelled capture skips cropping.
			if (resultCode == -1) {
		         if (uri != null) {
		        	 startPhotoZoom(uri);
		          }
		     }
			break;
		case REQUEST_CHOOSE_MORE_IMAGE:
			// The album returns paths under "data". Exactly one path is converted to a URI and
			// cropped, two or more show a tip toast, and a missing or empty list does nothing.
			if(null!=data){
				ArrayList<String> files=data.getStringArrayListExtra("data");
				if(null!=files&&files.size()>0){
					if(files.size()==1){
						File file=new File(files.get(0));
						startPhotoZoom(FileUtils.fileToUri(getActivity(), file));
					}else{
						WinToast.toast(getActivity(), R.string.choose_picture_tips_2);
					}
				}
			}
			break;
		case TAKEZOOMRESULTCODE:
			//有可能点击舍弃
			setPicToView();
			break;
		default:
			break;
		}
	}
	/** 
     * 剪切图片 
     * 
     * @param uri
     */ 
   public void startPhotoZoom(Uri uri) { 
       // Sends the image to the crop action for a 1:1 crop scaled to 150 by 150 pixels, written to
       // the userIcon file in the cache directory.
       Intent intent = new Intent("com.android.camera.action.CROP");
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           // From Android N on, the cropping app is granted read access to the content URI through
           // this flag.
           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
       }
       intent.setDataAndType(uri, "image/*");  
       // crop为true是设置在开启的intent中设置显示的view可以剪裁  
       intent.putExtra("crop", "true");  
       intent.putExtra("aspectX", 1);// 裁剪框比例  
       intent.putExtra("aspectY", 1);  
       intent.putExtra("outputX", 150);// 输出图片大小  
       intent.putExtra("outputY", 150);  
       File file=new File(TornevelContext.getInstance().getFileSysDir("cache"), userIcon);
       // Deleting the earlier crop means the file exists afterwards only if this crop was saved,
       // which is how setPicToView tells a kept crop from a discarded one.
       if(file.exists()){
    	   file.delete();
       }
       intent.putExtra("output", Uri.fromFile(file));
       startActivityForResult(intent, TAKEZOOMRESULTCODE);
   }
	
	/**
	 * 保存裁剪之后的图片数据 
	 */
	private void setPicToView(){  
        // Same path startPhotoZoom passed as the crop output.
        File file=new File(TornevelContext.getInstance().getFileSysDir("cache"), userIcon);  
        if (file != null&&file.exists()) {
        	// The dialog stays up until the upload responds. A second dialog then covers the
        	// profile update.
        	LoadingDialog.showProgressDialog(getActivity(),"加载中");
        	List<String> files=new ArrayList<>();
        	files.add(file.getAbsolutePath());
        	HttpManager.WorkHttp().uploadFile(TornevelContext.getInstance().getCurrentUser().getToken(), files,
        			new ResultCallback(getActivity()) {
					@Override
					public void onCancelled(CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						
					}
					@Override
					public void onSuccess(JSONObject result) {
						LoadingDialog.dismissProgressDialog();
						if(null!=result){
							try {
								String statusCode=result.getString("status");
								if(statusCode.equals("0")){
									// One file was sent, so only the first entry of "result" is
									// read; its "filePath" becomes the new portrait value.
									JSONArray resultArray=result.getJSONArray("result");
									JSONObject object=resultArray.getJSONObject(0);
									final String img=object.getString("filePath");
									//修改个人信息
									LoadingDialog.showProgressDialog(getActivity());
									// Empty strings fill the other profile arguments; only img
									// carries data in this call.
									HttpManager.UserHttp().updateUserinfo(user.getToken(),"","","","",img, new ResultCallback(getActivity()) {
										@Override
										public void onCancelled(CancelledException cex) {
											LoadingDialog.dismissProgressDialog();
											WinToast.toast(getActivity(), R.string.system_connect_error);
										}
			
										@Override
										public void onFinished() {
											
										}
										@Override
										public void onSuccess(JSONObject result) {
											LoadingDialog.dismissProgressDialog();
											if(null!=result){
												try {
													String statusCode=result.getString("status");
													// The local user changes only after the server
													// accepts the update. The avatar is rebound to the
													// new URL, and the user is stored back into
													// TornevelContext with its Gson JSON form.
													if(statusCode.equals("0")){
														//更新用户信息
														x.image().bind(icon,ImageUtils.getImageUrl(img),
																builder.build());
														user.setUserPortrait(img);
														String userJson=new Gson().toJson(user);
														TornevelContext.getInstance().setCurrentUser(user, userJson);
													}else{
														WinToast.toast(getActivity(), result.getString("errorMsg"));
													}
												} catch (Exception e) {
													WinToast.toast(getActivity(), R.string.system_reponse_data_error);
												}
											}else{
												WinToast.toast(getActivity(), R.string.system_reponse_null);
											}
										}
									});
								}else{
									WinToast.toast(getActivity(), result.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(getActivity(), R.string.system_reponse_data_error);
							}
						}else{
							WinToast.toast(getActivity(), R.string.system_reponse_null);
						}
					}
				});
        }else {
			// Reached when no cropped file exists, which includes a discarded crop.
			WinToast.toast(getActivity(), "图片裁剪失败");
		}
    }
	private OnClickListener take_picture=new OnClickListener() {
		@Override
		public void onClick(View v) {
			ContentValues values = new ContentValues();
	        // Inserting empty ContentValues into external images reserves a content URI for the
	        // camera to write into; it is kept in uri for onActivityResult.
	        uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	        startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
	        chooseView.dismiss();
		}
	};

	private OnClickListener photo_album=new OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			Intent intent=new Intent(getActivity(),ChoosePictureActivity.class);
			// The picker is asked for at most one image; onActivityResult still rejects more than
			// one.
			intent.putExtra("max", 1);
			startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
		}
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null!=receiver) {
			// Unregisters from the same activity that onCreateView registered on.
			getActivity().unregisterReceiver(receiver);
		}
	}
	private class RefreshMessageBroadcastReciver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action=intent.getAction();
	    	// Login and pay-status actions rebuild the whole user section, while the unread-notice
	    	// action only redraws the badge.
	    	if(action.equals(ACTION_MESSAGE_LOGIN)||action.equals(ACTION_MESSAGE_PAY_STATUS)){
	    		initData();
	    	}else if (action.equals(ACTION_MESSAGE_EDIT_INFO)) {
				intent.getIntExtra("type", 0);
			}else if (action.equals(ACTION_MESSAGE_REFRESH_UNREAD_NOTICE)) {
				refreshUnreadCountUI();
			}
	    }
	  }
}
