package com.tornevel.lenglian.common.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 描述：业务Http类
 */
public class BusyHttp extends Http{

    private static volatile BusyHttp instance;
    private static final Object lock = new Object();

    public static final String METHOD_PUBLISHHEZUO = "publishHezuo.htm";//发布合作
    public static final String METHOD_GETHEZUODETAIL = "getHezuoDetail.htm";//信息详情
    public static final String METHOD_DELHEZUO = "delHezuo.htm";//删除信息
    public static final String METHOD_UPDATEHEZUO = "updateHezuo.htm";//修改发布
    public static final String METHOD_HEZUOLIST = "getHezuoList.htm";//合作信息列表
    public static final String METHOD_GETMYHEZUOLIST = "getMyHezuoList.htm";//我发布的合作信息列表
    public static final String METHOD_PUBLISHQIUGOU = "publishQiuGou.htm";//发布求购
    public static final String METHOD_PUBLISHPRODUCTSUPPLY = "publishProductSupply.htm";//发布供应
    public static final String METHOD_UPDATEPRODUCTSUPPLY = "updateProductSupply.htm";//修改供应发布
    public static final String METHOD_GETGONGYINGDETAIL = "getGongYingDetail.htm";//供应详情
    public static final String METHOD_GETCAIGOUDETAIL = "getCaiGouDetail.htm";//求购详情
    public static final String METHOD_UPDATEQIUGOU = "updateQiuGou.htm";//修改求购
    public static final String METHOD_DELCAIGOU = "delCaigou.htm";//删除求购详情
    public static final String METHOD_DELGONGYING = "delGongying.htm";//删除供应详情
    public static final String METHOD_GETMYGONGYINGLIST = "getMyGongYingList.htm";//我的供应
    public static final String METHOD_GETMYCAIGOULIST = "getMyCaiGouList.htm";
    public static final String METHOD_GETGONGYINGLIST = "getGongYingList.htm";
    public static final String METHOD_GETCAIGOULIST = "getCaiGouList.htm";
    public static final String METHOD_GETINDEXDATAS = "findbusiness/getIndexDatas.htm";//首页数据
    public static final String METHOD_GETLINKCOUNT = "findbusiness/getLinkCount.htm";//关联信息条数
    public static final String METHOD_SEARCH_BUSINESS = "findbusiness/searchBusiness.htm";//搜索商机
    public static final String METHOD_GET_INDEX_TOP = "getIndexTop.htm";//商机首页搜索

    private BusyHttp (){}

    public static void registerInstance(){
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BusyHttp ();
                }
            }
        }
        HttpManager.Tornevel.setBusyHttp(instance);
    }

    /**
     * 搜索商机
     * @param token
     * @param keyword
     * @param type
     * @param commonCallback
     */
    public void searchBusiness(String token, String keyword,String type, Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SEARCH_BUSINESS);
        Map<String,String> childParams=new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            childParams.put("token", token);
        }
        childParams.put("keyword",keyword);
        if (!TextUtils.isEmpty(type)) {
            childParams.put("type", type);
        }

        post(params,childParams,commonCallback);
    }

    /**
     * 商机首页搜索
     * @param hot
     * @param longitude
     * @param latitude
     * @param pageSize
     * @param type
     * @param commonCallback
     */
    public void getBuyIndexTop(String hot,String longitude,String latitude,String pageSize,String type,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_INDEX_TOP);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("hot", hot);
        childParams.put("longitude", longitude);
        childParams.put("latitude",latitude);
        childParams.put("pagesize",pageSize);
        childParams.put("type",type);

        post(params,childParams,commonCallback);
    }

    /**
     * 合作信息列表
     *
     *  type	String	是	1和2为求购类，3和4为供应类，5和6为合作类
     id	Long	是	最后一个信息id 刷新传0
     stepcode	String	否	类型分类编号
     htype	String	否	合作信息类型 0全部
     pageSize	String	否	默认12
     * @param token
     * @param productType
     * @param id
     * @param stepcode
     * @param htype
     * @param commonCallback
     */
    public void getHezuoList(String token,String productType,long id,String stepcode,String htype,String pageSize,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_HEZUOLIST);
        Map<String,String> childParams=new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            childParams.put("token", token);
        }
        if (!TextUtils.isEmpty(productType)) {
            childParams.put("productType", productType);
        }
        childParams.put("id",String.valueOf(id));
        if (!TextUtils.isEmpty(stepcode)) {
            childParams.put("stepcode", stepcode);
        }
        if(!TextUtils.isEmpty(htype)){
            childParams.put("htype",htype);
        }
        childParams.put("pageSize",pageSize);

        post(params,childParams,commonCallback);
    }

    /**
     * 删除信息
     * @param token
     * @param id
     * @param commonCallback
     */
    public void delHezuo(String token,String id,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DELHEZUO);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",id);
        post(params,childParams,commonCallback);
    }


    /**
     * 我的合作信息列表
     * token
     *  id
     type	String	是	1和2为求购类，3和4为供应类，5和6为合作类，9为全部
     stepcode	String	否	类型分类编号
     htype	String	否	合作信息类型 0全部
     pageSize	String	否	默认30
     * @param token
     * @param id
     * @param stepcode
     * @param htype
     * @param commonCallback
     */
    public void getMyHezuoList(String token,long id,String stepcode,String htype,String pageSize,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETMYHEZUOLIST);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",String.valueOf(id));
        childParams.put("stepcode",stepcode);
        childParams.put("htype",htype);
        childParams.put("pageSize",pageSize);
        post(params,childParams,commonCallback);
    }

    /**
     * 合作详情
     * @param token
     * @param id
     * @param commonCallback
     */
    public void getHezuoDetail(String token,String id,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETHEZUODETAIL);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",id);
        post(params,childParams,commonCallback);
    }

    /**
     * 修改合作
     * @param token
     * @param id
     * @param ptypeId
     * @param ptypeName
     * @param htype
     * @param stepcode
     * @param stepcodename
     * @param decription
     * @param longitude
     * @param latitude
     * @param commonCallback
     */
    public void updateHezuo(String token,String id,String ptypeId,String ptypeName,String htype,String stepcode,String stepcodename,String decription,String longitude,String latitude,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATEHEZUO);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",id);
        childParams.put("ptypeId",ptypeId);
        childParams.put("ptypeName",ptypeName);
        childParams.put("htype",htype);
        childParams.put("stepcode",stepcode);
        childParams.put("stepcodename",stepcodename);
        childParams.put("decription",decription);
        childParams.put("longitude",longitude);
        childParams.put("latitude",latitude);
        post(params,childParams,commonCallback);
    }

    /**
     * 发布合作
     * @param token
     * @param ptypeId
     * @param ptypeName
     * @param htype
     * @param stepcode
     * @param stepcodename
     * @param decription
     * @param longitude
     * @param latitude
     * @param commonCallback
     */
    public void publishHezuo(String token,String ptypeId,String ptypeName,String htype,String stepcode,String stepcodename,String decription,String longitude,String latitude,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_PUBLISHHEZUO);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("ptypeId",ptypeId);
        childParams.put("ptypeName",ptypeName);
        childParams.put("htype",htype);
        childParams.put("stepcode",stepcode);
        childParams.put("stepcodename",stepcodename);
        childParams.put("decription",decription);
        childParams.put("longitude",longitude);
        childParams.put("latitude",latitude);
        post(params,childParams,commonCallback);
    }

    /**
     * 修改求购
     * token
     procode	String	否	产品编号
     proname	String	否	产品名称
     guige	string	  否	规格
     shuliang	String	否	数量
     danwei	String	否	单位
     chandi	String	否	产地 （主材所需字段）
     detail	String	否	描述
     imgfiles	String	否	图片以逗号隔开
     longitude	String	否	经度  （主材所需字段）
     latitude	String	否	纬度  （主材所需字段）
     * @param token
     * @param id
     * @param ptypeId
     * @param ptypeName
     * @param procode
     * @param proname
     * @param guige
     * @param shuliang
     * @param danwei
     * @param chandi
     * @param detail
     * @param imgfiles
     * @param longitude
     * @param latitude
     * @param commonCallback
     */
    public void updateQiuGou(String token,String id, String ptypeId ,String ptypeName,String procode,String proname,String guige,String shuliang,String danwei,String chandi,String detail,String imgfiles,String longitude,String latitude,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATEQIUGOU);
        params.addBodyParameter("token",token);
        params.addBodyParameter("id",id);
        params.addBodyParameter("ptypeId",ptypeId);
        params.addBodyParameter("ptypeName",ptypeName);
        if(!TextUtils.isEmpty(procode)) {
            params.addBodyParameter("procode", procode);
        }
        params.addBodyParameter("proname",proname);
        params.addBodyParameter("guige",guige);
        params.addBodyParameter("shuliang",shuliang);
        params.addBodyParameter("danwei",danwei);
        if(!TextUtils.isEmpty(chandi)) {
            params.addBodyParameter("chandi", chandi);
        }
        params.addBodyParameter("detail",detail);
        params.addBodyParameter("imgfiles",imgfiles);
        params.addBodyParameter("longitude",longitude);
        params.addBodyParameter("latitude",latitude);
        post(params,commonCallback);
    }

    /**
     * 修改供应
     * token
     ptypeId	String	是	所属类型Id
     ptypeName	String	是	所属类型名称
     procode	String	否	产品编号
     proname	String	是	产品名称
     guige	String	否	规格
     shuliang	String	否	数量
     danjia	String	是	单价
     addressCode	String	否	地区编码
     address	String	否	地址
     detail	String	是	描述
     imgfiles	String	否	图片以逗号隔开
     longitude	String	是	经度
     latitude	String	是	纬度
     * @param token
     * @param id
     * @param ptypeId
     * @param ptypeName
     * @param procode
     * @param proname
     * @param guige
     * @param shuliang
     * @param danjia
     * @param addressCode
     * @param address
     * @param detail
     * @param imgfiles
     * @param longitude
     * @param latitude
     * @param commonCallback
     */
    public void updateProductSupply(String token,String id, String ptypeId , String ptypeName,String procode,String proname,String guige,String shuliang,String danjia,String addressCode,String address,String detail,String imgfiles,String longitude,String latitude,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATEPRODUCTSUPPLY);
        params.addBodyParameter("token",token);
        params.addBodyParameter("id",id);
        params.addBodyParameter("ptypeId",ptypeId);
        params.addBodyParameter("ptypeName",ptypeName);
        if(!TextUtils.isEmpty(procode)) {
            params.addBodyParameter("procode", procode);
        }
        params.addBodyParameter("proname",proname);
        if(!TextUtils.isEmpty(guige)) {
            params.addBodyParameter("guige", guige);
        }
        if(!TextUtils.isEmpty(shuliang)) {
            params.addBodyParameter("shuliang", shuliang);
        }
        params.addBodyParameter("danjia",danjia);
        if(!TextUtils.isEmpty(addressCode)) {
            params.addBodyParameter("addressCode", addressCode);
        }
        if(!TextUtils.isEmpty(address)) {
            params.addBodyParameter("address", address);
        }
        params.addBodyParameter("detail",detail);
        params.addBodyParameter("imgfiles",imgfiles);
        params.addBodyParameter("longitude",longitude);
        params.addBodyParameter("latitude",latitude);
        post(params,commonCallback);
    }


    /**
     * 发布供应
     * @param token
     * @param ptypeId
     * @param ptypeName
     * @param procode
     * @param proname
     * @param guige
     * @param shuliang
     * @param danjia
     * @param addressCode
     * @param address
     * @param detail
     * @param imgfiles
     * @param longitude
     * @param latitude
     * @param commonCallback
     */
    public void publishProductSupply(String token, String ptypeId , String ptypeName,String procode,String proname,String guige,String shuliang,String danjia,String addressCode,String address,String detail,String imgfiles,String longitude,String latitude,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_PUBLISHPRODUCTSUPPLY);
        params.addBodyParameter("token",token);
        params.addBodyParameter("ptypeId",ptypeId);
        params.addBodyParameter("ptypeName",ptypeName);
        if(!TextUtils.isEmpty(procode)) {
            params.addBodyParameter("procode", procode);
        }
        params.addBodyParameter("proname",proname);
        if(!TextUtils.isEmpty(guige)) {
            params.addBodyParameter("guige", guige);
        }
        if(!TextUtils.isEmpty(shuliang)) {
            params.addBodyParameter("shuliang", shuliang);
        }
        params.addBodyParameter("danjia",danjia);
        if(!TextUtils.isEmpty(addressCode)) {
            params.addBodyParameter("addressCode", addressCode);
        }
        if(!TextUtils.isEmpty(address)) {
            params.addBodyParameter("address", address);
        }
        params.addBodyParameter("detail",detail);
        params.addBodyParameter("imgfiles",imgfiles);
        params.addBodyParameter("longitude",longitude);
        params.addBodyParameter("latitude",latitude);
        post(params,commonCallback);

    }

    /**
     * 发布求购
     * token
     ptypeId	String	是	所属类型Id
     ptypeName	String	是	所属类型名称
     procode	String	否	产品编号
     proname	String	是	产品名称
     guige	    String	否	规格
     shuliang	String	否	数量
     danwei	String	否	单位
     chandi	String	否	产地    （主材需要字段）
     detail	String	否	详述
     imgfiles	String	否	图片以逗号隔开
     longitude	String	否	经度   （主材需要字段）
     latitude	String	否	纬度   （主材需要字段）
     * @param token
     * @param ptypeId
     * @param ptypeName
     * @param procode
     * @param proname
     * @param guige
     * @param shuliang
     * @param danwei
     * @param chandi
     * @param detail
     * @param imgfiles
     * @param longitude
     * @param latitude
     * @param commonCallback
     */
    public void publishQiuGou(String token, String ptypeId , String ptypeName,String procode,String proname,String guige,String shuliang,String danwei, String chandi, String detail, String imgfiles, String longitude, String latitude, Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_PUBLISHQIUGOU);
        params.addBodyParameter("token",token);
        params.addBodyParameter("ptypeId",ptypeId);
        params.addBodyParameter("ptypeName",ptypeName);
        if(!TextUtils.isEmpty(procode)) {
            params.addBodyParameter("procode", procode);
        }
        params.addBodyParameter("proname",proname);
        params.addBodyParameter("guige",guige);
        params.addBodyParameter("shuliang",shuliang);
        params.addBodyParameter("danwei",danwei);
        if(!TextUtils.isEmpty(chandi)) {
            params.addBodyParameter("chandi", chandi);
        }
        params.addBodyParameter("detail",detail);
        params.addBodyParameter("imgfiles",imgfiles);
        params.addBodyParameter("longitude",longitude);
        params.addBodyParameter("latitude",latitude);
        post(params,commonCallback);
    }

    /**
     * 求购详情
     * @param token
     * @param id
     * @param commonCallback
     */
    public void getCaiGouDetail(String token,String id,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETCAIGOUDETAIL);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",id);
        post(params,childParams,commonCallback);
    }
    /**
     * 供应详情
     * @param token
     * @param id
     * @param commonCallback
     */
    public void getGongYingDetail(String token,String id,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETGONGYINGDETAIL);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",id);
        post(params,childParams,commonCallback);
    }

    public void delCaigou(String token,String id,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DELCAIGOU);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",id);
        post(params,childParams,commonCallback);
    }

    public void delGongying(String token,String id,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DELGONGYING);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("id",id);
        post(params,childParams,commonCallback);
    }

    /**
     *  我的供应
     token	String	是	登录用户
     type	String	是	1和2为求购类，3和4为供应类，5和6为合作类，9为全部
     id	Long	是	最后一个信息id 刷新传0
     stepcode	String	否	类型分类编号
     proname	String	否	名称
     pageSize	String	否	暂时默认为12	默认12
     * @param token
     * @param productType
     * @param id
     * @param stepcode
     * @param proname
     * @param commonCallback
     */
    public void getMyGongYingList(String token,String productType,long id,String stepcode,String proname,String pageSize,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETMYGONGYINGLIST);
        Map<String,String> childParams=new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            childParams.put("token", token);
        }
        childParams.put("productType",productType);
        childParams.put("id",String.valueOf(id));
        childParams.put("stepcode",stepcode);
        childParams.put("proname",proname);
        childParams.put("pageSize",pageSize);
        post(params,childParams,commonCallback);
    }

    /**
     * 我的求购
     token	String	是	登录用户
     type	String	是	1和2为求购类，3和4为供应类，5和6为合作类，9为全部
     id	Long	是	最后一个信息id 刷新传0
     stepcode	String	否	类型分类编号
     proname	String	否	名称
     pageSize	String	否	暂时默认为12	默认12
     * @param token
     * @param productType
     * @param id
     * @param stepcode
     * @param proname
     * @param commonCallback
     */
    public void getMyCaiGouList(String token, String productType, long id, String stepcode, String proname, String pageSize,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETMYCAIGOULIST);
        Map<String,String> childParams=new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            childParams.put("token", token);
        }
        childParams.put("productType",productType);
        childParams.put("id",String.valueOf(id));
        childParams.put("stepcode",stepcode);
        childParams.put("proname",proname);
        childParams.put("pageSize",pageSize);
        post(params,childParams,commonCallback);
    }


    /**
     * 首页数据
     * @param token
     * @param bannerCount
     * @param adCount
     * @param commonCallback
     */
    public void getIndexDatas(String token,String bannerCount,String adCount,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETINDEXDATAS);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        childParams.put("bannerCount",bannerCount);
        childParams.put("adCount",adCount);
        post(params,childParams,commonCallback);
    }

    /**
     * 查询关联信息条数
     * @param commonCallback
     */
    public void getLinkCount(Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETLINKCOUNT);
        Map<String,String> childParams=new HashMap<>();
        post(params,childParams,commonCallback);
    }


    /**
     * 求购列表
     * token	String	否	登录用户
     * type	String	是	1和2为求购类，3和4为供应类，5和6为合作类，9为全部
     * id	Long	是	最后一个信息id 刷新传0
     * stepcode	String	否	类型分类编号
     * proname	String	否	名称
     * entityType	String	否	关注信息类型 1农户 2代理商 4生产商 100业务
     * pageSize	String	否	暂时默认为12	默认12
     * @param token
     * @param productType
     * @param id
     * @param stepcode
     * @param proname
     * @param entitytyp
     * @param commonCallback
     */
    public void getCaiGouList(String token,String productType,long id,String stepcode,String proname,String entitytyp,String pageSize,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETCAIGOULIST);
        Map<String,String> childParams=new HashMap<>();
        childParams.put("token",token);
        if (!TextUtils.isEmpty(productType)) {
            childParams.put("productType", productType);
        }
        childParams.put("id",String.valueOf(id));
        if (!TextUtils.isEmpty(stepcode)) {
            childParams.put("stepcode", stepcode);
        }
        if (!TextUtils.isEmpty(proname)) {
            childParams.put("proname", proname);
        }
        if (!TextUtils.isEmpty(entitytyp)) {
            childParams.put("entitytype", entitytyp);
        }
        childParams.put("pageSize",pageSize);
        post(params,childParams,commonCallback);
    }

    /**
     * 供应列表
     * token	String	否	登录用户
     * productType	String	是	1和2为求购类，3和4为供应类，5和6为合作类，9为全部
     * id	Long	是	最后一个信息id 刷新传0
     * stepcode	String	否	类型分类编号
     * proname	String	否	名称
     * entityType	String	否	关注信息类型 1农户 2代理商 4生产商 100业务
     * pageSize	String	否	暂时默认为12	默认12
     * @param token
     * @param productType
     * @param id
     * @param stepcode
     * @param proname
     * @param entitytyp
     * @param commonCallback
     */
    public void getGongYingList(String token,String productType,long id,String stepcode,String proname,String entitytyp,String pageSize,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GETGONGYINGLIST);
        Map<String,String> childParams=new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            childParams.put("token", token);
        }
        if (!TextUtils.isEmpty(productType)) {
            childParams.put("productType", productType);
        }
        childParams.put("id",String.valueOf(id));
        if (!TextUtils.isEmpty(stepcode)) {
            childParams.put("stepcode", stepcode);
        }
        if (!TextUtils.isEmpty(proname)) {
            childParams.put("proname", proname);
        }
        if (!TextUtils.isEmpty(entitytyp)) {
            childParams.put("entitytype", entitytyp);
        }
        childParams.put("pageSize",pageSize);
        post(params,childParams,commonCallback);
    }
}
