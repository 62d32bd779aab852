/*
 * Base class for HTTP calls made through the xUtils x.http() client. The async post and get first
 * check connectivity; when offline they close the loading dialog, show a toast and send nothing.
 * Otherwise a parameter map is signed into the request through MD5.md5Params, and then the request
 * is sent. postSync blocks for a String body and returns an empty string on any failure.
 */
package com.tornevel.lenglian.common.http;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.utils.MD5;
import com.tornevel.lenglian.common.utils.NetWorkUtils;
import com.tornevel.lenglian.common.utils.SSLSocketFactoryEx2;
import com.tornevel.lenglian.common.view.WinToast;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：提供基础http get，post方法
 */
public class Http {

    /**
     * 服务器地址
     */
    public static String SERVER_URL = "http://127.0.0.1:8888/";
    /**
     * Computed once when the class is initialized, so a later change to SERVER_URL does not update
     * it.
     */
    public static String API_URL = SERVER_URL + "tornevel_api_service/";


    /**
     * 异步 post请求
     * @param params
     * @param md5Map
     * @param callback
     */
    public void post(RequestParams params,Map<String, String> md5Map,Callback.CommonCallback callback){
        if(!NetWorkUtils.isConnect(TornevelContext.getInstance().getmContext())){
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(TornevelContext.getInstance().getmContext(), R.string.http_exception);
            // When offline, the callback still gets onFinished so completion cleanup runs, but
            // neither onSuccess nor onError is called.
            callback.onFinished();
            return;
        }
        try {
            // A failure to build the socket factory is only logged, and the request is still sent.
            params.setSslSocketFactory(new SSLSocketFactoryEx2());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(md5Map!=null){
            MD5.md5Params(md5Map, params);
        }
        x.http().post(params,callback);
    }

    /**
     * 异步 post请求
     * @param params
     * @param callback
     */
    public void post(RequestParams params, Callback.CommonCallback callback){
        // Passing null skips signing, so body parameters already added to params are sent
        // unchanged.
        post(params,null,callback);
    }

    /**
     * 异步 get请求
     * @param params
     * @param md5Map
     * @param callback
     */
    public void get(RequestParams params, Map<String, String> md5Map, Callback.CommonCallback callback){
        if(!NetWorkUtils.isConnect(TornevelContext.getInstance().getmContext())){
            LoadingDialog.dismissProgressDialog();
            WinToast.toast(TornevelContext.getInstance().getmContext(), R.string.http_exception);
            // Unlike post, the offline path here never calls onFinished.
            return;
        }
        MD5.md5Params(md5Map, params);
        x.http().get(params,callback);
    }

    /**
     * 同步 post请求
     * @param params
     * @param md5Map
     * @return
     */
    public String postSync(RequestParams params, Map<String, String> md5Map){
        MD5.md5Params(md5Map, params);
        try {
           return x.http().postSync(params,String.class);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

}
