/*
 * Sends the app's business requests. Each method forms the address from Http.API_URL plus one
 * endpoint name, copies its string arguments into a map under fixed keys, and hands params, map
 * and callback to the inherited post. uploadFile also attaches files as multipart parts. A single
 * instance is built lazily and registered with HttpManager by registerInstance. Most methods put
 * every argument even when null; getCers and getTagList leave out one optional field when it is
 * null, and the two product-saving methods merge a map built by the caller.
 */
package com.tornevel.lenglian.common.http;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 描述：作业Http类（注册、工作台、商品、单据、合格证、餐饮等）
 */
public class WorkHttp extends Http {

    /**
     * volatile so the double-checked creation in registerInstance never publishes a half-built
     * object.
     */
    private static volatile WorkHttp instance;
    /**
     * Private monitor used only while creating the instance.
     */
    private static final Object lock = new Object();

    /**
     * Each name is appended to Http.API_URL to form a request address, so it must equal the server
     * path exactly.
     */
    public static final String METHOD_GET_TOKEN = "getToken.htm";//注册：按所选地区获取注册凭证
    public static final String METHOD_CHECK_COMPANY_NO_FOR_REG = "checkCompanyNoForReg.htm";//注册：校验证件号码是否已注册
    public static final String METHOD_GET_ID_CARD_INFO = "getIdCardInfo.htm";//身份证图片识别
    public static final String METHOD_GET_BUS_LICENSE_INFO = "getBusLicenseInfo.htm";//营业执照图片识别
    public static final String METHOD_CREATE_USER = "createUser.htm";//注册用户
    public static final String METHOD_UPDATE_USER_PHONE = "updateUserPhone.htm";//更换手机号
    public static final String METHOD_UPLOAD_FILE = "uploadFile.htm";//上传文件
    public static final String METHOD_GET_MOBILE_INDEX_DATA = "getMobileIndexData.htm";//工作台看板数据
    public static final String METHOD_GET_NEW_MSG_COUNT = "getNewMsgCount.htm";//未读消息数
    public static final String METHOD_GET_MESSAGE_LIST = "getMessageList.htm";//系统消息列表
    public static final String METHOD_UPDATE_MSG_READ_STATUS = "updateMsgReadStatus.htm";//消息设为已读
    public static final String METHOD_GET_NEWS_LIST = "getNewsList.htm";//文档列表
    public static final String METHOD_GET_SLAVES_LIST = "getSlavesList.htm";//月销售额
    public static final String METHOD_GET_DICTIONARY = "getDictionary.htm";//字典项
    public static final String METHOD_GET_ALL_PRO_TYPE_LIST = "getAllProTypeList.htm";//全部商品类型
    public static final String METHOD_GET_SUB_PRO_TYPE_LIST = "getSubProTypeList.htm";//下级商品类型
    public static final String METHOD_GET_TYPE_FIELD_LIST = "getTypeFieldList.htm";//商品类型的扩展字段
    public static final String METHOD_GET_ORDER_FIELDS = "getOrderFields.htm";//单据明细的扩展字段
    public static final String METHOD_ADD_BUMEN = "addBumen.htm";//新增站点
    public static final String METHOD_EDIT_BUMEN = "editBumen.htm";//修改站点
    public static final String METHOD_GET_BUMEN_LIST = "getBumenList.htm";//站点列表
    public static final String METHOD_GET_BUMEN_SELECT = "getBumenSelect.htm";//本单位站点
    public static final String METHOD_GET_BUMEN_SELECT_BY_HASHCODE = "getBumenSelectByHashcode.htm";//指定单位的站点
    public static final String METHOD_ADD_USER_PRODUCT = "addUserProduct.htm";//新增商品
    public static final String METHOD_UPDATE_USER_PRODUCT = "updateUserProduct.htm";//修改商品
    public static final String METHOD_DEL_USER_PRODUCT = "delUserProduct.htm";//删除商品
    public static final String METHOD_GET_PRODUCT_DETAIL = "getProductDetail.htm";//商品详情
    public static final String METHOD_GET_PRODUCT_FROM_CODE = "getProductFromCode.htm";//按条码查商品
    public static final String METHOD_GET_PRODUCT_LIST = "getProductList.htm";//商品列表
    public static final String METHOD_GET_PRODUCT_STOCK = "getProductStock.htm";//商品库存
    public static final String METHOD_UPDATE_PRODUCT_STOCK = "updateProductStock.htm";//修改商品库存
    public static final String METHOD_SAVE_PRO_PICI = "saveProPici.htm";//新增批次
    public static final String METHOD_UPDATE_PRO_PICI = "updateProPici.htm";//修改批次
    public static final String METHOD_DEL_PRO_PICI = "delProPici.htm";//删除批次
    public static final String METHOD_GET_PICI_CERS = "getPiciCers.htm";//批次证明类型
    public static final String METHOD_GET_PRO_PICI_LIST = "getProPiciList.htm";//批次列表
    public static final String METHOD_GET_PRO_PICI_BY_PROCODE = "getProPiciByProcode.htm";//可选批次
    public static final String METHOD_SCAN_PRODUCT_PICI_QR = "scanProductPiciQr.htm";//扫描批次二维码
    public static final String METHOD_ADD_PRODUCT_CERS = "addProductCers.htm";//新增产品证明
    public static final String METHOD_EDIT_PRODUCT_CERS = "editProductCers.htm";//修改产品证明
    public static final String METHOD_GET_PRODUCT_CERS_LIST = "getProductCersList.htm";//产品证明列表
    public static final String METHOD_GET_PROCODE_CERS_DETAILS = "getProcodeCersDetails.htm";//商品批次的检测报告
    /**
     * Order endpoints come in save/update pairs; each update method below adds billNumber to name
     * the existing order.
     */
    public static final String METHOD_SAVE_ORDER = "saveOrder.htm";//新增单据
    public static final String METHOD_UPDATE_ORDER = "updateOrder.htm";//修改单据
    public static final String METHOD_SAVE_NONGMAO_ORDERS = "saveNongmaoOrders.htm";//新增农贸单据
    public static final String METHOD_UPDATE_NONGMAO_ORDER = "updateNongmaoOrder.htm";//修改农贸单据
    public static final String METHOD_GET_ORDER_DETAIL = "getOrderDetail.htm";//单据详情
    public static final String METHOD_DEL_ORDER = "delOrder.htm";//删除单据
    public static final String METHOD_CREATE_TAI_ZHANG = "createTaiZhang.htm";//单据生成台账
    public static final String METHOD_SEARCH_ORDER = "searchOrder.htm";//单据列表
    public static final String METHOD_SEARCH_NONGMAO_ORDER = "searchNongmaoOrder.htm";//农贸单据列表
    public static final String METHOD_SEARCH_REFUND_ORDER = "searchRefundOrder.htm";//退货单列表
    public static final String METHOD_SEARCH_CANYIN_ORDER = "searchCanyinOrder.htm";//餐饮单据列表
    public static final String METHOD_GET_CAIGOU_PAGE = "getCaigouPage.htm";//采购单列表
    public static final String METHOD_GET_CERS = "getCers.htm";//本单位证件
    public static final String METHOD_GET_MORE_COMPANY_CERS = "getMoreCompanyCers.htm";//往来单位证件
    public static final String METHOD_GET_SPECIAL_STATUS = "getSpecialStatus.htm";//特殊商品证明状态
    public static final String METHOD_GET_NONGMAO_ZHANG_LIST = "getNongmaoZhangList.htm";//农贸台账
    public static final String METHOD_GET_TAI_ZHANG_LIST = "getTaiZhangList.htm";//台账
    public static final String METHOD_ADD_TAG = "addTag.htm";//新增客户标签
    public static final String METHOD_GET_TAG_LIST = "getTagList.htm";//客户标签列表
    public static final String METHOD_GET_DANGKOU_LIST = "getDangkouList.htm";//档口列表
    public static final String METHOD_GET_PERSON_LIST = "getPersonList.htm";//从业人员列表
    public static final String METHOD_DEL_PERSON = "delPerson.htm";//删除从业人员
    public static final String METHOD_GET_TRUCK_LIST = "getTruckList.htm";//车辆列表
    public static final String METHOD_GET_CUSTOMER_LIST = "getCustomerList.htm";//客户/供应商列表
    public static final String METHOD_DEL_TRUCK = "delTruck.htm";//删除车辆
    public static final String METHOD_CANGKU_LIST = "cangkuList.htm";//仓库列表
    public static final String METHOD_DELETE_CANGKU = "deleteCangku.htm";//删除仓库
    public static final String METHOD_DEL_TJJ_USE = "delTjjUse.htm";//删除添加剂使用记录
    /**
     * Certificate endpoints; cancel, check and bind calls identify a certificate by its no field.
     */
    public static final String METHOD_GET_CERTIFICATE_LIST = "getCertificateList.htm";//合格证列表（收到的）
    public static final String METHOD_GET_PRODUCT_CERTIFICATE_LIST = "getProductCertificateList.htm";//合格证列表（开具的）
    public static final String METHOD_CANCEL_CERTIFICATE = "cancelCertificate.htm";//作废合格证
    public static final String METHOD_INSERT_CERTIFICATE = "insertCertificate.htm";//开具合格证
    public static final String METHOD_GET_COMP_SIGN = "getCompSign.htm";//单位签名
    public static final String METHOD_SAVE_SIGN = "saveSign.htm";//保存单位签名
    public static final String METHOD_CHECK_PRODUCT_EXSIT = "checkProductExsit.htm";//合格证绑定前检查
    public static final String METHOD_BIND_CERTIFICATE = "bindCertificate.htm";//绑定合格证
    public static final String METHOD_GET_COMPANY_INFO_BY_COMP_NO = "getCompanyInfoByCompNo.htm";//单位信息
    public static final String METHOD_GET_COMPANY_LIST = "getCompanyList.htm";//单位查询
    /**
     * Check, morning-check, dining and waste endpoints; their list methods share token, keyword,
     * pageNo and pageSize keys.
     */
    public static final String METHOD_GET_PRIVATE_CHECK_ITEMS = "getPrivateCheckItems.htm";//我的检测项目
    public static final String METHOD_ADD_PRIVATE_CHECK_ITEMS = "addPrivateCheckItems.htm";//保存我的检测项目
    public static final String METHOD_GET_CHECK_LIST = "getCheckList.htm";//检测记录列表
    public static final String METHOD_GET_MC_PAGE = "getMcPage.htm";//晨检列表
    public static final String METHOD_EDIT_MORNING_CHECK = "editMorningCheck.htm";//修改晨检
    public static final String METHOD_GET_JUCAN_LIST = "getJucanList.htm";//聚餐列表
    public static final String METHOD_GET_LIUYANG_LIST = "getLiuyangList.htm";//留样列表
    public static final String METHOD_GET_PRODUCT_CHUKU_LIST = "getProductChukuList.htm";//出库列表
    public static final String METHOD_ADD_HUISHOU = "addHuishou.htm";//新增餐厨废弃物回收
    public static final String METHOD_UPDATE_HUISHOU = "updateHuishou.htm";//修改餐厨废弃物回收
    public static final String METHOD_GET_HUISHOU_DETAIL = "getHuishouDetail.htm";//餐厨废弃物回收详情
    public static final String METHOD_GET_HUISHOU_LIST = "getHuishouList.htm";//餐厨废弃物回收列表
    public static final String METHOD_GET_HS_COMPNAME_INFO = "getHsCompnameInfo.htm";//回收单位历史
    public static final String METHOD_ADD_MORNING_CHECK = "addMorningCheck.htm";//新增晨检
    public static final String METHOD_ADD_PRODUCT_CHUKU = "addProductChuku.htm";//新增出库
    public static final String METHOD_GET_PRODUCT_CHUKU_DETAIL = "getProductChukuDetail.htm";//出库详情
    public static final String METHOD_ADD_JUCAN = "addJucan.htm";//新增聚餐
    public static final String METHOD_GET_JUCAN_DETAIL = "getJucanDetail.htm";//聚餐详情
    public static final String METHOD_ADD_LIUYANG = "addLiuyang.htm";//新增留样
    public static final String METHOD_GET_LIUYANG_DETAIL = "getLiuyangDetail.htm";//留样详情
    public static final String METHOD_SAVE_CANYIN_ORDER = "saveCanyinOrder.htm";//新增餐饮单据
    public static final String METHOD_GET_CANYIN_ORDER_DETAIL = "getCanyinOrderDetail.htm";//餐饮单据详情
    public static final String METHOD_ADD_DANGKOU = "addDangkou.htm";//新增档口
    public static final String METHOD_EDIT_DANGKOU = "editDangkou.htm";//修改档口
    public static final String METHOD_DEL_DANGKOU = "delDangkou.htm";//删除档口
    public static final String METHOD_ADD_CANGKU = "addCangku.htm";//新增仓库
    public static final String METHOD_EDIT_CANGKU = "editCangku.htm";//修改仓库
    public static final String METHOD_GET_TRUCK_DETAIL = "getTruckDetail.htm";//车辆详情
    public static final String METHOD_ADD_TRUCK = "addTruck.htm";//新增车辆
    public static final String METHOD_EDIT_TRUCK = "editTruck.htm";//修改车辆
    public static final String METHOD_GET_PERSON_DETAIL = "getPersonDetail.htm";//从业人员详情
    public static final String METHOD_ADD_PERSON = "addPerson.htm";//新增从业人员
    public static final String METHOD_EDIT_PERSON = "editPerson.htm";//修改从业人员
    public static final String METHOD_ADD_CHECK_RECORD = "addCheckRecord.htm";//新增检测记录
    public static final String METHOD_GET_TJJ_USE_DETAIL = "getTjjUseDetail.htm";//添加剂使用记录详情
    public static final String METHOD_ADD_TJJ_USE = "addTjjUse.htm";//新增添加剂使用记录
    public static final String METHOD_EDIT_TJJ_USE = "editTjjUse.htm";//修改添加剂使用记录
    public static final String METHOD_DEL_BUMEN = "delBumen.htm";//删除站点
    public static final String METHOD_ADD_CUSTOMER = "addCustomer.htm";//新增客户/供应商
    public static final String METHOD_UPDATE_CUSTOMER = "updateCustomer.htm";//修改客户/供应商
    public static final String METHOD_SAVE_REFUND_ORDER = "saveRefundOrder.htm";//新增退货单（按原销售单退货）
    public static final String METHOD_GET_REFUND_ORDER_DETAIL = "getRefundOrderDetail.htm";//退货单详情
    public static final String METHOD_SAVE_CAIGOU_ORDER = "saveCaigouOrder.htm";//新增采购单
    public static final String METHOD_GET_CAIGOU_ORDER_DETAIL = "getCaigouOrderDetail.htm";//采购单详情

    /**
     * Private, so registerInstance is the only way to create the shared instance.
     */
    private WorkHttp() {}

    /**
     * Only the first call creates the object, but every call passes that same instance to
     * HttpManager again.
     */
    public static void registerInstance() {
        // The outer check avoids locking once created; the inner check stops two racing threads
        // from each building an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WorkHttp();
                }
            }
        }
        HttpManager.Tornevel.setWorkHttp(instance);
    }

    /**
     * 注册：按所选地区获取注册凭证
     */
    public void getToken(String regionId, Callback.CommonCallback commonCallback){
        // Sends regionId alone, with no token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TOKEN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("regionId", regionId);
        post(params, childParams, commonCallback);
    }

    /**
     * 注册：校验证件号码是否已注册
     */
    public void checkCompanyNoForReg(String token, String compNo, Callback.CommonCallback commonCallback){
        // compNo is the number being checked, sent with the token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CHECK_COMPANY_NO_FOR_REG);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("compNo", compNo);
        post(params, childParams, commonCallback);
    }

    /**
     * 身份证图片识别
     */
    public void getIdCardInfo(String key, String url, Callback.CommonCallback commonCallback){
        // The image is named by url rather than uploaded here, and key is passed through
        // unchanged; no token is sent.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_ID_CARD_INFO);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("key", key);
        childParams.put("url", url);
        post(params, childParams, commonCallback);
    }

    /**
     * 营业执照图片识别
     */
    public void getBusLicenseInfo(String url, Callback.CommonCallback commonCallback){
        // Sends only url, with neither a token nor the key that getIdCardInfo takes.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_BUS_LICENSE_INFO);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("url", url);
        post(params, childParams, commonCallback);
    }

    /**
     * 注册用户
     */
    public void createUser(String token, String phone, String userRealName, String password, String rePassword, String longitude, String latitude, String compCode, String compOutdate, String compCodeImgId, String compCodeImgPath, String compName, String revpeopleName, String atypeValue, String compType, String region, String compAddress, String compBusiness, String otherCodeType, String otherCodeImgId, String otherCodeImgPath, String otherCodeDate, String otherCode, String remark, Callback.CommonCallback commonCallback){
        // Twenty-four fields are put unconditionally. password and rePassword are both sent with
        // no comparison here, longitude and latitude are plain strings, and the two images are
        // each given as an id and a path pair.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CREATE_USER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("phone", phone);
        childParams.put("userRealName", userRealName);
        childParams.put("password", password);
        childParams.put("rePassword", rePassword);
        childParams.put("longitude", longitude);
        childParams.put("latitude", latitude);
        childParams.put("compCode", compCode);
        childParams.put("compOutdate", compOutdate);
        childParams.put("compCodeImgId", compCodeImgId);
        childParams.put("compCodeImgPath", compCodeImgPath);
        childParams.put("compName", compName);
        childParams.put("revpeopleName", revpeopleName);
        childParams.put("atypeValue", atypeValue);
        childParams.put("compType", compType);
        childParams.put("region", region);
        childParams.put("compAddress", compAddress);
        childParams.put("compBusiness", compBusiness);
        childParams.put("otherCodeType", otherCodeType);
        childParams.put("otherCodeImgId", otherCodeImgId);
        childParams.put("otherCodeImgPath", otherCodeImgPath);
        childParams.put("otherCodeDate", otherCodeDate);
        childParams.put("otherCode", otherCode);
        childParams.put("remark", remark);
        post(params, childParams, commonCallback);
    }

    /**
     * 更换手机号
     */
    public void updateUserPhone(String token, String newPhone, String type, String clientType, String userId, String code, String userRealName, Callback.CommonCallback commonCallback){
        // Carries the SMS code with type and clientType, as UserHttp.checkCaptcha does, plus
        // newPhone, userId and userRealName.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_USER_PHONE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("newPhone", newPhone);
        childParams.put("type", type);
        childParams.put("clientType", clientType);
        childParams.put("userId", userId);
        childParams.put("code", code);
        childParams.put("userRealName", userRealName);
        post(params, childParams, commonCallback);
    }

    /**
     * 上传文件
     */
    public void uploadFile(String token, List<String> paths, Callback.CommonCallback commonCallback){
        // Unlike the other methods, this one attaches files to the params before posting.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPLOAD_FILE);
        // Multipart is switched on before any file is added, so the body is built as form-data
        // parts.
        params.setMultipart(true);
        // Every path is added under the same key "file", so three paths give three parts named
        // file, and an empty list sends only the token. new File does not check that the path
        // exists.
        for (String path : paths) {
            params.addBodyParameter("file", new File(path));
        }
        Map<String,String> childParams = new HashMap<>();
        // The token still goes through the field map like every other request.
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 工作台看板数据
     */
    public void getMobileIndexData(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_MOBILE_INDEX_DATA);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 未读消息数
     */
    public void getNewMsgCount(String token, Callback.CommonCallback commonCallback){
        // Token is the only field; once updateMsgReadStatus marks a message as read, this count is
        // what a later call re-reads.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_NEW_MSG_COUNT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 系统消息列表
     */
    public void getMessageList(String token, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // pageNo and pageSize are strings, so callers turn page numbers into text before calling.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_MESSAGE_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 消息设为已读
     */
    public void updateMsgReadStatus(String token, String id, Callback.CommonCallback commonCallback){
        // Marks a single message, chosen by id.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_MSG_READ_STATUS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 文档列表
     */
    public void getNewsList(String token, String newsType, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // newsType narrows the documents; paging values are strings.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_NEWS_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("newsType", newsType);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 月销售额
     */
    public void getSlavesList(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_SLAVES_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 字典项
     */
    public void getDictionary(String token, String dictName, Callback.CommonCallback commonCallback){
        // dictName selects which dictionary's entries come back.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_DICTIONARY);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("dictName", dictName);
        post(params, childParams, commonCallback);
    }

    /**
     * 全部商品类型
     */
    public void getAllProTypeList(Callback.CommonCallback commonCallback){
        // The map is left empty: no token and no filter are sent.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_ALL_PRO_TYPE_LIST);
        Map<String,String> childParams = new HashMap<>();
        post(params, childParams, commonCallback);
    }

    /**
     * 下级商品类型
     */
    public void getSubProTypeList(String parentId, Callback.CommonCallback commonCallback){
        // Sends parentId alone, with no token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_SUB_PRO_TYPE_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("parentId", parentId);
        post(params, childParams, commonCallback);
    }

    /**
     * 商品类型的扩展字段
     */
    public void getTypeFieldList(String ptypeId, Callback.CommonCallback commonCallback){
        // Sends ptypeId alone; getOrderFields uses the same key but also sends a token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TYPE_FIELD_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("ptypeId", ptypeId);
        post(params, childParams, commonCallback);
    }

    /**
     * 单据明细的扩展字段
     */
    public void getOrderFields(String token, String ptypeId, Callback.CommonCallback commonCallback){
        // Same ptypeId key as getTypeFieldList, plus the token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_ORDER_FIELDS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("ptypeId", ptypeId);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增站点
     */
    public void addBumen(String token, String deptName, String isfirst, String address, Callback.CommonCallback commonCallback){
        // isfirst is a flag passed as a string exactly as given.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_BUMEN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("deptName", deptName);
        childParams.put("isfirst", isfirst);
        childParams.put("address", address);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改站点
     */
    public void editBumen(String token, String deptId, String deptName, String isfirst, String address, Callback.CommonCallback commonCallback){
        // Sends the addBumen fields plus deptId, the same key delBumen uses to name a site.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_BUMEN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("deptId", deptId);
        childParams.put("deptName", deptName);
        childParams.put("isfirst", isfirst);
        childParams.put("address", address);
        post(params, childParams, commonCallback);
    }

    /**
     * 站点列表
     */
    public void getBumenList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_BUMEN_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 本单位站点
     */
    public void getBumenSelect(String token, Callback.CommonCallback commonCallback){
        // Sends the token only; getBumenSelectByHashcode adds a hashcode to ask about another
        // unit.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_BUMEN_SELECT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 指定单位的站点
     */
    public void getBumenSelectByHashcode(String token, String hashcode, Callback.CommonCallback commonCallback){
        // hashcode is put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_BUMEN_SELECT_BY_HASHCODE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("hashcode", hashcode);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增商品
     */
    public void addUserProduct(String token, HashMap<String, String> map, String isSc, Callback.CommonCallback commonCallback){
        // The order of puts decides which value wins on a clash between keys.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_USER_PRODUCT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        // putAll runs after token, so a "token" entry in map replaces the argument.
        childParams.putAll(map);
        // isSc is put last, so it always wins over any isSc in map. For example, map {isSc: "1"}
        // with isSc "0" sends "0".
        childParams.put("isSc", isSc);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改商品
     */
    public void updateUserProduct(String token, HashMap<String, String> map, Callback.CommonCallback commonCallback){
        // The token is put first, so a "token" entry in map replaces it; this method adds no isSc
        // field of its own.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_USER_PRODUCT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.putAll(map);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除商品
     */
    public void delUserProduct(String token, String productId, Callback.CommonCallback commonCallback){
        // Products are named by productId here, whereas the detail and stock calls use procode.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_USER_PRODUCT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("productId", productId);
        post(params, childParams, commonCallback);
    }

    /**
     * 商品详情
     */
    public void getProductDetail(String token, String procode, Callback.CommonCallback commonCallback){
        // procode names the product.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        post(params, childParams, commonCallback);
    }

    /**
     * 按条码查商品
     */
    public void getProductFromCode(String procode, Callback.CommonCallback commonCallback){
        // Sends procode alone, with no token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_FROM_CODE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("procode", procode);
        post(params, childParams, commonCallback);
    }

    /**
     * 商品列表
     */
    public void getProductList(String token, String hashcode, String isSc, String protype, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // hashcode, isSc, protype and keyword are filters, each put even when null; paging values
        // are strings.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("hashcode", hashcode);
        childParams.put("isSc", isSc);
        childParams.put("protype", protype);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改商品库存
     */
    public void updateProductStock(String token, String procode, String stock, Callback.CommonCallback commonCallback){
        // stock is sent as text; this method does not check that it is a number.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_PRODUCT_STOCK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("stock", stock);
        post(params, childParams, commonCallback);
    }

    /**
     * 商品库存
     */
    public void getProductStock(String token, String procode, String ipc, Callback.CommonCallback commonCallback){
        // Sends procode with ipc; getProcodeCersDetails uses the same pair of keys.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_STOCK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("ipc", ipc);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增批次
     */
    public void saveProPici(String token, String procode, String deptId, String ipc, String pd, String country, String countrycode, String weight, String lastCompany, String lastProvince, String importerCode, String importer, String batchNo, String entryTime, String entryPort, String inspecWeight, String ext, Callback.CommonCallback commonCallback){
        // Seventeen fields are put unconditionally. weight and inspecWeight go as text with no
        // conversion, and ext is passed as one string.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_PRO_PICI);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("deptId", deptId);
        childParams.put("ipc", ipc);
        childParams.put("pd", pd);
        childParams.put("country", country);
        childParams.put("countrycode", countrycode);
        childParams.put("weight", weight);
        childParams.put("lastCompany", lastCompany);
        childParams.put("lastProvince", lastProvince);
        childParams.put("importerCode", importerCode);
        childParams.put("importer", importer);
        childParams.put("batchNo", batchNo);
        childParams.put("entryTime", entryTime);
        childParams.put("entryPort", entryPort);
        childParams.put("inspecWeight", inspecWeight);
        childParams.put("ext", ext);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改批次
     */
    public void updateProPici(String token, String id, String procode, String deptId, String ipc, String pd, String country, String countrycode, String weight, String lastCompany, String lastProvince, String importerCode, String importer, String batchNo, String entryTime, String entryPort, String inspecWeight, String ext, Callback.CommonCallback commonCallback){
        // Same keys as saveProPici plus id, the key delProPici also uses.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_PRO_PICI);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("procode", procode);
        childParams.put("deptId", deptId);
        childParams.put("ipc", ipc);
        childParams.put("pd", pd);
        childParams.put("country", country);
        childParams.put("countrycode", countrycode);
        childParams.put("weight", weight);
        childParams.put("lastCompany", lastCompany);
        childParams.put("lastProvince", lastProvince);
        childParams.put("importerCode", importerCode);
        childParams.put("importer", importer);
        childParams.put("batchNo", batchNo);
        childParams.put("entryTime", entryTime);
        childParams.put("entryPort", entryPort);
        childParams.put("inspecWeight", inspecWeight);
        childParams.put("ext", ext);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除批次
     */
    public void delProPici(String token, String id, Callback.CommonCallback commonCallback){
        // id names the batch to remove.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_PRO_PICI);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 批次证明类型
     */
    public void getPiciCers(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PICI_CERS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 批次列表
     */
    public void getProPiciList(String token, String procode, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // procode limits the list to one product; keyword and paging values are put even when
        // null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRO_PICI_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 可选批次
     */
    public void getProPiciByProcode(String token, String procode, String orderType, Callback.CommonCallback commonCallback){
        // orderType is passed through with procode.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRO_PICI_BY_PROCODE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("orderType", orderType);
        post(params, childParams, commonCallback);
    }

    /**
     * 扫描批次二维码
     */
    public void scanProductPiciQr(String token, String procode, String piciid, Callback.CommonCallback commonCallback){
        // procode and piciid go as separate fields.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SCAN_PRODUCT_PICI_QR);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("piciid", piciid);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增产品证明
     */
    public void addProductCers(String token, String procode, String proname, String pici, String pd, String imgPaths, Callback.CommonCallback commonCallback){
        // imgPaths is a single string, not a list of file parts.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_PRODUCT_CERS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("proname", proname);
        childParams.put("pici", pici);
        childParams.put("pd", pd);
        childParams.put("imgPaths", imgPaths);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改产品证明
     */
    public void editProductCers(String token, String id, String state, String procode, String proname, String pici, String pd, String imgPaths, Callback.CommonCallback commonCallback){
        // Sends the addProductCers fields plus id and state.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_PRODUCT_CERS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("state", state);
        childParams.put("procode", procode);
        childParams.put("proname", proname);
        childParams.put("pici", pici);
        childParams.put("pd", pd);
        childParams.put("imgPaths", imgPaths);
        post(params, childParams, commonCallback);
    }

    /**
     * 产品证明列表
     */
    public void getProductCersList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_CERS_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 商品批次的检测报告
     */
    public void getProcodeCersDetails(String token, String procode, String ipc, Callback.CommonCallback commonCallback){
        // Same procode and ipc keys as getProductStock.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PROCODE_CERS_DETAILS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("ipc", ipc);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增单据
     */
    public void saveOrder(String token, String type, String ocode, String oentityname, String omanager, String otel, String oaddress, String oentityid, String entityname, String manager, String tel, String address, String state, String remark, String jsonStr, String userRealName, String deptId, String deptName, String odeptId, String odeptName, String cangku, String cars, Callback.CommonCallback commonCallback){
        // Twenty-two fields are put unconditionally. The order's lines travel as one string in
        // jsonStr, and cangku and cars are passed as given.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("ocode", ocode);
        childParams.put("oentityname", oentityname);
        childParams.put("omanager", omanager);
        childParams.put("otel", otel);
        childParams.put("oaddress", oaddress);
        childParams.put("oentityid", oentityid);
        childParams.put("entityname", entityname);
        childParams.put("manager", manager);
        childParams.put("tel", tel);
        childParams.put("address", address);
        childParams.put("state", state);
        childParams.put("remark", remark);
        childParams.put("jsonStr", jsonStr);
        childParams.put("userRealName", userRealName);
        childParams.put("deptId", deptId);
        childParams.put("deptName", deptName);
        childParams.put("odeptId", odeptId);
        childParams.put("odeptName", odeptName);
        childParams.put("cangku", cangku);
        childParams.put("cars", cars);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改单据
     */
    public void updateOrder(String token, String type, String billNumber, String ocode, String oentityname, String omanager, String otel, String oaddress, String oentityid, String entityid, String state, String remark, String jsonStr, String userRealName, String deptId, String deptName, String odeptId, String odeptName, String cangku, String cars, Callback.CommonCallback commonCallback){
        // Compared with saveOrder, this adds billNumber and entityid and leaves out entityname,
        // manager, tel and address.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("billNumber", billNumber);
        childParams.put("ocode", ocode);
        childParams.put("oentityname", oentityname);
        childParams.put("omanager", omanager);
        childParams.put("otel", otel);
        childParams.put("oaddress", oaddress);
        childParams.put("oentityid", oentityid);
        childParams.put("entityid", entityid);
        childParams.put("state", state);
        childParams.put("remark", remark);
        childParams.put("jsonStr", jsonStr);
        childParams.put("userRealName", userRealName);
        childParams.put("deptId", deptId);
        childParams.put("deptName", deptName);
        childParams.put("odeptId", odeptId);
        childParams.put("odeptName", odeptName);
        childParams.put("cangku", cangku);
        childParams.put("cars", cars);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增农贸单据
     */
    public void saveNongmaoOrders(String token, String type, String ocode, String oentityname, String omanager, String otel, String oaddress, String oentityid, String userRealName, String code, String entityname, String manager, String tel, String address, String entityid, String state, String remark, String jsonStr, String inDate, Callback.CommonCallback commonCallback){
        // Compared with saveOrder, this adds code, entityid and inDate and has no dept, cangku or
        // cars fields; the lines still travel in jsonStr.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_NONGMAO_ORDERS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("ocode", ocode);
        childParams.put("oentityname", oentityname);
        childParams.put("omanager", omanager);
        childParams.put("otel", otel);
        childParams.put("oaddress", oaddress);
        childParams.put("oentityid", oentityid);
        childParams.put("userRealName", userRealName);
        childParams.put("code", code);
        childParams.put("entityname", entityname);
        childParams.put("manager", manager);
        childParams.put("tel", tel);
        childParams.put("address", address);
        childParams.put("entityid", entityid);
        childParams.put("state", state);
        childParams.put("remark", remark);
        childParams.put("jsonStr", jsonStr);
        childParams.put("inDate", inDate);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改农贸单据
     */
    public void updateNongmaoOrder(String token, String type, String billNumber, String ocode, String oentityname, String omanager, String otel, String oaddress, String oentityid, String userRealName, String code, String entityname, String manager, String tel, String address, String entityid, String state, String remark, String jsonStr, String inDate, Callback.CommonCallback commonCallback){
        // Same keys as saveNongmaoOrders plus billNumber.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_NONGMAO_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("billNumber", billNumber);
        childParams.put("ocode", ocode);
        childParams.put("oentityname", oentityname);
        childParams.put("omanager", omanager);
        childParams.put("otel", otel);
        childParams.put("oaddress", oaddress);
        childParams.put("oentityid", oentityid);
        childParams.put("userRealName", userRealName);
        childParams.put("code", code);
        childParams.put("entityname", entityname);
        childParams.put("manager", manager);
        childParams.put("tel", tel);
        childParams.put("address", address);
        childParams.put("entityid", entityid);
        childParams.put("state", state);
        childParams.put("remark", remark);
        childParams.put("jsonStr", jsonStr);
        childParams.put("inDate", inDate);
        post(params, childParams, commonCallback);
    }

    /**
     * 单据详情
     */
    public void getOrderDetail(String token, String billNumber, Callback.CommonCallback commonCallback){
        // billNumber is the order key shared by the detail, delete and ledger calls.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_ORDER_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billNumber", billNumber);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除单据
     */
    public void delOrder(String token, String billNumber, String entityid, Callback.CommonCallback commonCallback){
        // Sends entityid alongside billNumber.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billNumber", billNumber);
        childParams.put("entityid", entityid);
        post(params, childParams, commonCallback);
    }

    /**
     * 单据生成台账
     */
    public void createTaiZhang(String token, String billNumber, Callback.CommonCallback commonCallback){
        // billNumber names the order to build the ledger from.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CREATE_TAI_ZHANG);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billNumber", billNumber);
        post(params, childParams, commonCallback);
    }

    /**
     * 单据列表
     */
    public void searchOrder(String token, String billtype, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // billtype narrows the list; keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SEARCH_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billtype", billtype);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 农贸单据列表
     */
    public void searchNongmaoOrder(String token, String billtype, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // Same keys as searchOrder, sent to a different endpoint.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SEARCH_NONGMAO_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billtype", billtype);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 退货单列表
     */
    public void searchRefundOrder(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // Has no billtype key, unlike searchOrder.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SEARCH_REFUND_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 餐饮单据列表
     */
    public void searchCanyinOrder(String token, String type, String keyword, String pageNo, String pageSize, String ordertype, Callback.CommonCallback commonCallback){
        // Sends both type and ordertype.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SEARCH_CANYIN_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        childParams.put("ordertype", ordertype);
        post(params, childParams, commonCallback);
    }

    /**
     * 采购单列表
     */
    public void getCaigouPage(String token, String billtype, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // Same keys as searchOrder, sent to a different endpoint.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CAIGOU_PAGE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billtype", billtype);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 本单位证件
     */
    public void getCers(String token, String hashcode, Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CERS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        // A null hashcode leaves the key out entirely, while an empty string is still sent.
        if (hashcode != null) {
            childParams.put("hashcode", hashcode);
        }
        post(params, childParams, commonCallback);
    }

    /**
     * 往来单位证件
     */
    public void getMoreCompanyCers(String token, String compNo, String hashcode, Callback.CommonCallback commonCallback){
        // Unlike getCers, hashcode is put here even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_MORE_COMPANY_CERS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("compNo", compNo);
        childParams.put("hashcode", hashcode);
        post(params, childParams, commonCallback);
    }

    /**
     * 特殊商品证明状态
     */
    public void getSpecialStatus(String token, String specialCodes, Callback.CommonCallback commonCallback){
        // Several codes travel together in one specialCodes string.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_SPECIAL_STATUS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("specialCodes", specialCodes);
        post(params, childParams, commonCallback);
    }

    /**
     * 农贸台账
     */
    public void getNongmaoZhangList(String token, String procode, String proname, String pici, String compName, String compNo, String compName_lw, String compNo_lw, String startDate, String endDate, String stepCode, String type, String pageNo, String pageSize, String paixu, String date, Callback.CommonCallback commonCallback){
        // Sixteen fields are put unconditionally, and the _lw keys pair with compName and compNo.
        // The key set is the same as getTaiZhangList's.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_NONGMAO_ZHANG_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("proname", proname);
        childParams.put("pici", pici);
        childParams.put("compName", compName);
        childParams.put("compNo", compNo);
        childParams.put("compName_lw", compName_lw);
        childParams.put("compNo_lw", compNo_lw);
        childParams.put("startDate", startDate);
        childParams.put("endDate", endDate);
        childParams.put("stepCode", stepCode);
        childParams.put("type", type);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        childParams.put("paixu", paixu);
        childParams.put("date", date);
        post(params, childParams, commonCallback);
    }

    /**
     * 台账
     */
    public void getTaiZhangList(String token, String procode, String proname, String pici, String compName, String compNo, String compName_lw, String compNo_lw, String startDate, String endDate, String stepCode, String type, String pageNo, String pageSize, String paixu, String date, Callback.CommonCallback commonCallback){
        // Same sixteen keys as getNongmaoZhangList, sent to a different endpoint.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TAI_ZHANG_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("proname", proname);
        childParams.put("pici", pici);
        childParams.put("compName", compName);
        childParams.put("compNo", compNo);
        childParams.put("compName_lw", compName_lw);
        childParams.put("compNo_lw", compNo_lw);
        childParams.put("startDate", startDate);
        childParams.put("endDate", endDate);
        childParams.put("stepCode", stepCode);
        childParams.put("type", type);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        childParams.put("paixu", paixu);
        childParams.put("date", date);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增客户标签
     */
    public void addTag(String token, String tagName, Callback.CommonCallback commonCallback){
        // tagName is the only field besides the token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_TAG);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("tagName", tagName);
        post(params, childParams, commonCallback);
    }

    /**
     * 客户标签列表
     */
    public void getTagList(String token, String keyword, Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TAG_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        // A null keyword leaves the key out, so the request carries only the token.
        if (keyword != null) {
            childParams.put("keyword", keyword);
        }
        post(params, childParams, commonCallback);
    }

    /**
     * 档口列表
     */
    public void getDangkouList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_DANGKOU_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 从业人员列表
     */
    public void getPersonList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PERSON_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除从业人员
     */
    public void delPerson(String token, String id, Callback.CommonCallback commonCallback){
        // id names the person to delete; getPersonDetail and editPerson use the same key.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_PERSON);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 客户/供应商列表（type 1供应商 2客户）
     */
    public void getCustomerList(String token, String type, String keyword, String pageNo, String pageSize, String tagId, Callback.CommonCallback commonCallback){
        // type, keyword, paging and tagId are all put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CUSTOMER_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        childParams.put("tagId", tagId);
        post(params, childParams, commonCallback);
    }

    /**
     * 车辆列表
     */
    public void getTruckList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TRUCK_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除车辆
     */
    public void delTruck(String token, String id, Callback.CommonCallback commonCallback){
        // id names the vehicle; getTruckDetail and editTruck use the same key.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_TRUCK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 仓库列表
     */
    public void cangkuList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CANGKU_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除仓库
     */
    public void deleteCangku(String token, String id, Callback.CommonCallback commonCallback){
        // id names the warehouse, the same key editCangku uses.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DELETE_CANGKU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增档口
     */
    public void addDangkou(String token, String name, String principal, String phone, Callback.CommonCallback commonCallback){
        // name, principal and phone go as given.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_DANGKOU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("name", name);
        childParams.put("principal", principal);
        childParams.put("phone", phone);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改档口
     */
    public void editDangkou(String token, String hashcode, String name, String principal, String phone, Callback.CommonCallback commonCallback){
        // The stall is named by hashcode rather than id, as in delDangkou.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_DANGKOU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("hashcode", hashcode);
        childParams.put("name", name);
        childParams.put("principal", principal);
        childParams.put("phone", phone);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除档口
     */
    public void delDangkou(String token, String hashcode, Callback.CommonCallback commonCallback){
        // hashcode names the stall to delete.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_DANGKOU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("hashcode", hashcode);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增仓库
     */
    public void addCangku(String token, String name, String type, String area, String tiaojian, Callback.CommonCallback commonCallback){
        // area and tiaojian are passed as text.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_CANGKU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("name", name);
        childParams.put("type", type);
        childParams.put("area", area);
        childParams.put("tiaojian", tiaojian);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改仓库
     */
    public void editCangku(String token, String id, String name, String type, String area, String tiaojian, Callback.CommonCallback commonCallback){
        // Sends the addCangku fields plus id.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_CANGKU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("name", name);
        childParams.put("type", type);
        childParams.put("area", area);
        childParams.put("tiaojian", tiaojian);
        post(params, childParams, commonCallback);
    }

    /**
     * 车辆详情
     */
    public void getTruckDetail(String token, String id, Callback.CommonCallback commonCallback){
        // id names the vehicle.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TRUCK_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增车辆
     */
    public void addTruck(String token, String plateNumber, String userRealName, String userMobile, String nextCheckDate, Callback.CommonCallback commonCallback){
        // nextCheckDate is passed as text in whatever format the caller gives.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_TRUCK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("plateNumber", plateNumber);
        childParams.put("userRealName", userRealName);
        childParams.put("userMobile", userMobile);
        childParams.put("nextCheckDate", nextCheckDate);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改车辆
     */
    public void editTruck(String token, String id, String plateNumber, String userRealName, String userMobile, String nextCheckDate, Callback.CommonCallback commonCallback){
        // Sends the addTruck fields plus id.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_TRUCK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("plateNumber", plateNumber);
        childParams.put("userRealName", userRealName);
        childParams.put("userMobile", userMobile);
        childParams.put("nextCheckDate", nextCheckDate);
        post(params, childParams, commonCallback);
    }

    /**
     * 从业人员详情
     */
    public void getPersonDetail(String token, String id, Callback.CommonCallback commonCallback){
        // id names the person.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PERSON_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增从业人员
     */
    public void addPerson(String token, String name, String idCard, String duty, Callback.CommonCallback commonCallback){
        // idCard and duty go as given.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_PERSON);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("name", name);
        childParams.put("idCard", idCard);
        childParams.put("duty", duty);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改从业人员
     */
    public void editPerson(String token, String id, String name, String idCard, String duty, Callback.CommonCallback commonCallback){
        // Sends the addPerson fields plus id.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_PERSON);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("name", name);
        childParams.put("idCard", idCard);
        childParams.put("duty", duty);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增检测记录
     */
    public void addCheckRecord(String token, String checkList, String userRealName, Callback.CommonCallback commonCallback){
        // All records travel in the single checkList string.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_CHECK_RECORD);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("checkList", checkList);
        childParams.put("userRealName", userRealName);
        post(params, childParams, commonCallback);
    }

    /**
     * 添加剂使用记录详情
     */
    public void getTjjUseDetail(String token, String id, Callback.CommonCallback commonCallback){
        // id names the record.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TJJ_USE_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增添加剂使用记录
     */
    public void addTjjUse(String token, String proname, String tjjname, String gdShuliang, String sjShuliang, String unit, String useDate, Callback.CommonCallback commonCallback){
        // gdShuliang and sjShuliang are two quantity strings sent with a single unit.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_TJJ_USE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("proname", proname);
        childParams.put("tjjname", tjjname);
        childParams.put("gdShuliang", gdShuliang);
        childParams.put("sjShuliang", sjShuliang);
        childParams.put("unit", unit);
        childParams.put("useDate", useDate);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改添加剂使用记录
     */
    public void editTjjUse(String token, String id, String proname, String tjjname, String gdShuliang, String sjShuliang, String unit, String useDate, Callback.CommonCallback commonCallback){
        // Sends the addTjjUse fields plus id.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_TJJ_USE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("proname", proname);
        childParams.put("tjjname", tjjname);
        childParams.put("gdShuliang", gdShuliang);
        childParams.put("sjShuliang", sjShuliang);
        childParams.put("unit", unit);
        childParams.put("useDate", useDate);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除站点
     */
    public void delBumen(String token, String deptId, Callback.CommonCallback commonCallback){
        // deptId is the same key editBumen uses.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_BUMEN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("deptId", deptId);
        post(params, childParams, commonCallback);
    }

    /**
     * 删除添加剂使用记录
     */
    public void delTjjUse(String token, String id, Callback.CommonCallback commonCallback){
        // id names the record to delete.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_DEL_TJJ_USE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 合格证列表（收到的）
     */
    public void getCertificateList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CERTIFICATE_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 合格证列表（开具的）
     */
    public void getProductCertificateList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // Same keys as getCertificateList, sent to a different endpoint.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_CERTIFICATE_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 作废合格证
     */
    public void cancelCertificate(String token, String no, Callback.CommonCallback commonCallback){
        // no names the certificate.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CANCEL_CERTIFICATE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("no", no);
        post(params, childParams, commonCallback);
    }

    /**
     * 开具合格证
     */
    public void insertCertificate(String token, String proId, String proname, String proamount, String prounit, String compSign, String area, String areaCode, String plateNumber, String userRealName, String userMobile, String compMobile, String gistText, String gistPass, String createtime, Callback.CommonCallback commonCallback){
        // Fifteen fields are put unconditionally. proamount is text, and compSign is passed as
        // given.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_INSERT_CERTIFICATE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("proId", proId);
        childParams.put("proname", proname);
        childParams.put("proamount", proamount);
        childParams.put("prounit", prounit);
        childParams.put("compSign", compSign);
        childParams.put("area", area);
        childParams.put("areaCode", areaCode);
        childParams.put("plateNumber", plateNumber);
        childParams.put("userRealName", userRealName);
        childParams.put("userMobile", userMobile);
        childParams.put("compMobile", compMobile);
        childParams.put("gistText", gistText);
        childParams.put("gistPass", gistPass);
        childParams.put("createtime", createtime);
        post(params, childParams, commonCallback);
    }

    /**
     * 单位签名
     */
    public void getCompSign(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_COMP_SIGN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 保存单位签名
     */
    public void saveSign(String token, String path, Callback.CommonCallback commonCallback){
        // path is stored as given; files themselves are only sent by uploadFile.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_SIGN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("path", path);
        post(params, childParams, commonCallback);
    }

    /**
     * 合格证绑定前检查
     */
    public void checkProductExsit(String token, String no, String hashcode, Callback.CommonCallback commonCallback){
        // Same no and hashcode keys as bindCertificate.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CHECK_PRODUCT_EXSIT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("no", no);
        childParams.put("hashcode", hashcode);
        post(params, childParams, commonCallback);
    }

    /**
     * 绑定合格证
     */
    public void bindCertificate(String token, String no, String hashcode, Callback.CommonCallback commonCallback){
        // Same keys as checkProductExsit.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_BIND_CERTIFICATE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("no", no);
        childParams.put("hashcode", hashcode);
        post(params, childParams, commonCallback);
    }

    /**
     * 单位信息
     */
    public void getCompanyInfoByCompNo(String token, String compNo, Callback.CommonCallback commonCallback){
        // compNo names the unit.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_COMPANY_INFO_BY_COMP_NO);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("compNo", compNo);
        post(params, childParams, commonCallback);
    }

    /**
     * 单位查询
     */
    public void getCompanyList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_COMPANY_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 我的检测项目
     */
    public void getPrivateCheckItems(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRIVATE_CHECK_ITEMS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 保存我的检测项目
     */
    public void addPrivateCheckItems(String token, String items, String userRealName, Callback.CommonCallback commonCallback){
        // The chosen items travel as one items string.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_PRIVATE_CHECK_ITEMS);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("items", items);
        childParams.put("userRealName", userRealName);
        post(params, childParams, commonCallback);
    }

    /**
     * 检测记录列表
     */
    public void getCheckList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CHECK_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 晨检列表
     */
    public void getMcPage(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_MC_PAGE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改晨检
     */
    public void editMorningCheck(String token, String id, String checkitems, String hege, String day, Callback.CommonCallback commonCallback){
        // Sends id with checkitems, hege and day; addMorningCheck sends name instead of id.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_EDIT_MORNING_CHECK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("checkitems", checkitems);
        childParams.put("hege", hege);
        childParams.put("day", day);
        post(params, childParams, commonCallback);
    }

    /**
     * 聚餐列表
     */
    public void getJucanList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_JUCAN_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 留样列表
     */
    public void getLiuyangList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_LIUYANG_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 出库列表
     */
    public void getProductChukuList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_CHUKU_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增餐厨废弃物回收
     */
    public void addHuishou(String token, String entityName, String hsCompname, String hsDate, String number, String unit, String yongtu, String hetong, String zizhi, String imgPaths, Callback.CommonCallback commonCallback){
        // Ten fields are put unconditionally. number is text, and the images are one imgPaths
        // string.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_HUISHOU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("entityName", entityName);
        childParams.put("hsCompname", hsCompname);
        childParams.put("hsDate", hsDate);
        childParams.put("number", number);
        childParams.put("unit", unit);
        childParams.put("yongtu", yongtu);
        childParams.put("hetong", hetong);
        childParams.put("zizhi", zizhi);
        childParams.put("imgPaths", imgPaths);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改餐厨废弃物回收
     */
    public void updateHuishou(String token, String id, String entityName, String hsCompname, String hsDate, String number, String unit, String yongtu, String hetong, String zizhi, String imgPaths, Callback.CommonCallback commonCallback){
        // Sends the addHuishou fields plus id.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_HUISHOU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("entityName", entityName);
        childParams.put("hsCompname", hsCompname);
        childParams.put("hsDate", hsDate);
        childParams.put("number", number);
        childParams.put("unit", unit);
        childParams.put("yongtu", yongtu);
        childParams.put("hetong", hetong);
        childParams.put("zizhi", zizhi);
        childParams.put("imgPaths", imgPaths);
        post(params, childParams, commonCallback);
    }

    /**
     * 餐厨废弃物回收详情
     */
    public void getHuishouDetail(String token, String id, Callback.CommonCallback commonCallback){
        // id names the record.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_HUISHOU_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 餐厨废弃物回收列表
     */
    public void getHuishouList(String token, String keyword, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // keyword and paging values are put even when null.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_HUISHOU_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("keyword", keyword);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 回收单位历史
     */
    public void getHsCompnameInfo(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_HS_COMPNAME_INFO);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增晨检
     */
    public void addMorningCheck(String token, String day, String name, String checkitems, String hege, Callback.CommonCallback commonCallback){
        // day, name, checkitems and hege go as given.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_MORNING_CHECK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("day", day);
        childParams.put("name", name);
        childParams.put("checkitems", checkitems);
        childParams.put("hege", hege);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增出库
     */
    public void addProductChuku(String token, String jsonStr, Callback.CommonCallback commonCallback){
        // All outgoing lines travel in jsonStr.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_PRODUCT_CHUKU);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("jsonStr", jsonStr);
        post(params, childParams, commonCallback);
    }

    /**
     * 出库详情
     */
    public void getProductChukuDetail(String token, String id, Callback.CommonCallback commonCallback){
        // id names the record.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PRODUCT_CHUKU_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增聚餐
     */
    public void addJucan(String token, String name, String jcDate, String renshu, String jsonStr, Callback.CommonCallback commonCallback){
        // renshu is text; the remaining details travel in jsonStr.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_JUCAN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("name", name);
        childParams.put("jcDate", jcDate);
        childParams.put("renshu", renshu);
        childParams.put("jsonStr", jsonStr);
        post(params, childParams, commonCallback);
    }

    /**
     * 聚餐详情
     */
    public void getJucanDetail(String token, String id, Callback.CommonCallback commonCallback){
        // id names the record.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_JUCAN_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增留样
     */
    public void addLiuyang(String token, String procode, String proname, String number, String unit, String lyDate, String lyUser, Callback.CommonCallback commonCallback){
        // number is text and lyDate is passed in the caller's format.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_LIUYANG);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("procode", procode);
        childParams.put("proname", proname);
        childParams.put("number", number);
        childParams.put("unit", unit);
        childParams.put("lyDate", lyDate);
        childParams.put("lyUser", lyUser);
        post(params, childParams, commonCallback);
    }

    /**
     * 留样详情
     */
    public void getLiuyangDetail(String token, String id, Callback.CommonCallback commonCallback){
        // id names the record.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_LIUYANG_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增餐饮单据
     */
    public void saveCanyinOrder(String token, String type, String ordertype, String remark, String jsonStr, Callback.CommonCallback commonCallback){
        // Sends type and ordertype, with the lines in jsonStr.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_CANYIN_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("ordertype", ordertype);
        childParams.put("remark", remark);
        childParams.put("jsonStr", jsonStr);
        post(params, childParams, commonCallback);
    }

    /**
     * 餐饮单据详情
     */
    public void getCanyinOrderDetail(String token, String billNumber, Callback.CommonCallback commonCallback){
        // billNumber names the order.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CANYIN_ORDER_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billNumber", billNumber);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增客户/供应商
     */
    public void addCustomer(String token, String type, String regType, String hashcode, String compName, String compNo, String compPrincipal, String compPhone, String compAddress, String price, String tags, String contacts, String cers, Callback.CommonCallback commonCallback){
        // Thirteen fields are put unconditionally; tags, contacts and cers each travel as one
        // string.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_CUSTOMER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("regType", regType);
        childParams.put("hashcode", hashcode);
        childParams.put("compName", compName);
        childParams.put("compNo", compNo);
        childParams.put("compPrincipal", compPrincipal);
        childParams.put("compPhone", compPhone);
        childParams.put("compAddress", compAddress);
        childParams.put("price", price);
        childParams.put("tags", tags);
        childParams.put("contacts", contacts);
        childParams.put("cers", cers);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改客户/供应商
     */
    public void updateCustomer(String token, String id, String compName, String compNo, String compPrincipal, String compPhone, String compAddress, String price, String tags, String contacts, String cers, Callback.CommonCallback commonCallback){
        // Names the record by id and, unlike addCustomer, sends no type, regType or hashcode.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_CUSTOMER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("id", id);
        childParams.put("compName", compName);
        childParams.put("compNo", compNo);
        childParams.put("compPrincipal", compPrincipal);
        childParams.put("compPhone", compPhone);
        childParams.put("compAddress", compAddress);
        childParams.put("price", price);
        childParams.put("tags", tags);
        childParams.put("contacts", contacts);
        childParams.put("cers", cers);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增退货单（按原销售单退货）
     */
    public void saveRefundOrder(String token, String billNumber, String remark, Callback.CommonCallback commonCallback){
        // Sends only billNumber and remark besides the token; no lines are passed.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_REFUND_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billNumber", billNumber);
        childParams.put("remark", remark);
        post(params, childParams, commonCallback);
    }

    /**
     * 退货单详情
     */
    public void getRefundOrderDetail(String token, String billNumber, Callback.CommonCallback commonCallback){
        // billNumber names the return order.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_REFUND_ORDER_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billNumber", billNumber);
        post(params, childParams, commonCallback);
    }

    /**
     * 新增采购单
     */
    public void saveCaigouOrder(String token, String type, String oentityid, String oentityname, String ocode, String remark, String jsonStr, Callback.CommonCallback commonCallback){
        // The lines travel in jsonStr beside the counterpart fields.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_CAIGOU_ORDER);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("oentityid", oentityid);
        childParams.put("oentityname", oentityname);
        childParams.put("ocode", ocode);
        childParams.put("remark", remark);
        childParams.put("jsonStr", jsonStr);
        post(params, childParams, commonCallback);
    }

    /**
     * 采购单详情
     */
    public void getCaigouOrderDetail(String token, String billNumber, Callback.CommonCallback commonCallback){
        // billNumber names the purchase order.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CAIGOU_ORDER_DETAIL);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("billNumber", billNumber);
        post(params, childParams, commonCallback);
    }

}
