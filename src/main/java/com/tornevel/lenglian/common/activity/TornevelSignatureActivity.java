/*
 * Captures a handwritten signature and returns its uploaded location to the caller. Tapping "sure"
 * saves the drawing as signature.png in the app's "signature" directory through
 * SignatureView.saveDraw, which reports back through callBack. On a successful save the file is
 * uploaded with WorkHttp().uploadFile. The first returned filePath is then sent back in the "path"
 * extra with RESULT_OK. "reset" clears the drawing, and the view is released when the activity is
 * destroyed.
 */
package com.tornevel.lenglian.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.view.SignatureView;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TornevelSignatureActivity extends TornevelBaseActivity implements SignatureView.SaveFileCallBack,View.OnClickListener {

	private SignatureView sign_view;
	private TextView sure;
	private TextView reset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature, true);
		setTitle("签名");
		sign_view = (SignatureView) findViewById(R.id.sign_view);
		reset = (TextView) findViewById(R.id.reset);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		reset.setOnClickListener(this);
	}
	
	/**
	 * Invoked by SignatureView once saving finishes. It first closes the dialog opened in onClick,
	 * then opens a new one for the upload if the save succeeded.
	 */
	@Override
	public void callBack(boolean resolve, String filePath) {
		LoadingDialog.dismissProgressDialog();
		if(resolve){
			LoadingDialog.showProgressDialog(this, "加载中");
			List<String> pathList = new ArrayList<>();
			pathList.add(filePath);
			HttpManager.WorkHttp().uploadFile( TornevelContext.getInstance().getCurrentUser().getToken(), pathList,  new ResultCallback(TornevelSignatureActivity.this) {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					LoadingDialog.dismissProgressDialog();
					try {
						if(jsonObject != null){
							if(jsonObject.getString("status").equals("0")){
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								// Only one file is uploaded, so only the first result entry is
								// read for its server-side path.
								JSONObject object = jsonArray.getJSONObject(0);
								Intent intent = new Intent();
								intent.putExtra("path",object.getString("filePath"));
								setResult(RESULT_OK,intent);
								finish();
							}else{
								WinToast.toast(TornevelSignatureActivity.this, jsonObject.getString("errorMsg"));
							}
						}else {
							WinToast.toast(TornevelSignatureActivity.this, R.string.system_reponse_null);
						}
					}catch (Exception e){
						WinToast.toast(TornevelSignatureActivity.this, R.string.system_reponse_data_error);
					}
				}
			});
		}else{
			// A failed save leaves the screen open so the user can try again.
			WinToast.toast(this,"缓存签名失败");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sign_view != null){
			sign_view.release();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.cancel: finish(); break;
			case R.id.reset: sign_view.resetDraw();break;
			case R.id.sure:
				LoadingDialog.showProgressDialog(this);
				// The same file path is used on every tap, so a new save targets the file from the
				// previous attempt.
				String path = TornevelContext.getInstance().getFileSysDir("signature") + File.separator + "signature.png";
				sign_view.saveDraw(path,this);
				break;
		}
	}
}
