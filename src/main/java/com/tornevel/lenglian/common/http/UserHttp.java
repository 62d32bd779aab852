/*
 * Sends the account-level requests. Each public method forms an xUtils RequestParams from
 * Http.API_URL plus one endpoint name, and puts its string arguments into a map under fixed keys.
 * Params, map and the caller's callback then go to the inherited post. One shared instance is
 * created lazily and handed to HttpManager by registerInstance, which the private constructor
 * leaves as the only way to build it. login, getCaptcha, checkCaptcha and getChildrenList send no
 * token; every other request method sends the caller's token under the key token.
 */
package com.tornevel.lenglian.common.http;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 描述：用户Http类（登录、注册验证码、个人信息、支付）
 */
public class UserHttp extends Http {

    /**
     * volatile, so a thread that reads a non-null reference also sees a fully built object; the
     * double-checked lock in registerInstance relies on this.
     */
    private static volatile UserHttp instance;
    /**
     * Private monitor used only while creating the instance.
     */
    private static final Object lock = new Object();

    /**
     * Each name is appended to Http.API_URL to form a request address, so it must equal the server
     * path exactly.
     */
    public static final String METHOD_LOGIN = "login.htm";//登录（手机号或用户名 + 密码）
    public static final String METHOD_LOGOUT = "logout.htm";//退出登录
    public static final String METHOD_LOGIN_FOR_QRCODE = "loginForQrcode.htm";//扫码登录电脑端
    public static final String METHOD_GET_CAPTCHA = "getCaptcha.htm";//获取短信验证码（type 0注册 2更换手机号）
    public static final String METHOD_CHECK_CAPTCHA = "checkCaptcha.htm";//校验短信验证码
    public static final String METHOD_GET_CHILDREN_LIST = "getChildrenList.htm";//下级行政区划
    public static final String METHOD_CHANGE_PASSWORD = "changePassword.htm";//修改密码
    public static final String METHOD_UPDATE_USERINFO = "updateUserinfo.htm";//修改个人信息（空值表示不修改）
    public static final String METHOD_ADD_USERINFO = "addUserinfo.htm";//站点下新增用户
    public static final String METHOD_GET_COMPANY_AUTO_PRINT = "getCompanyAutoPrint.htm";//获取单据自动打印设置
    public static final String METHOD_UPDATE_COMPANY_AUTO_PRINT = "updateCompanyAutoPrint.htm";//修改单据自动打印设置
    public static final String METHOD_GET_UPDATE_VERSION_LIST = "getUpdateVersionList.htm";//版本更新记录
    public static final String METHOD_GET_PAY_STAND = "getPayStand.htm";//年费收费标准
    public static final String METHOD_ORDER_LIST = "orderList.htm";//我的订单
    public static final String METHOD_PAY = "pay.htm";//下单支付
    public static final String METHOD_FEEDBACK = "feedback.htm";//意见反馈
    public static final String METHOD_BIND_COMPANY = "bindCompany.htm";//账号绑定企业

    private UserHttp() {}

    /**
     * Only the first call creates the object, but every call passes that same instance to
     * HttpManager again.
     */
    public static void registerInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserHttp();
                }
            }
        }
        HttpManager.Tornevel.setUserHttp(instance);
    }

    /**
     * 登录（手机号或用户名 + 密码）
     */
    public void login(String userName, String password, Callback.CommonCallback commonCallback){
        // The address carries only the endpoint name; both credentials travel in the field map.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_LOGIN);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("userName", userName);
        childParams.put("password", password);
        // Arguments are stored even when null; how a null value is sent is decided by post.
        post(params, childParams, commonCallback);
    }

    /**
     * 退出登录
     */
    public void logout(String token, String longitude, String latitude, String versionCode, Callback.CommonCallback commonCallback){
        // Sends the location and version code strings exactly as given; nothing is formatted or
        // checked here.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_LOGOUT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("longitude", longitude);
        childParams.put("latitude", latitude);
        childParams.put("versionCode", versionCode);
        post(params, childParams, commonCallback);
    }

    /**
     * 扫码登录电脑端
     */
    public void loginForQrcode(String token, String code, Callback.CommonCallback commonCallback){
        // The scanned code goes with the session token so the request is tied to the logged-in
        // account.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_LOGIN_FOR_QRCODE);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("code", code);
        post(params, childParams, commonCallback);
    }

    /**
     * 获取短信验证码（type 0注册 2更换手机号）
     */
    public void getCaptcha(String phone, String type, String clientType, Callback.CommonCallback commonCallback){
        // Sends no token; phone, type and clientType are passed through unchanged.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CAPTCHA);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("phone", phone);
        childParams.put("type", type);
        childParams.put("clientType", clientType);
        post(params, childParams, commonCallback);
    }

    /**
     * 校验短信验证码
     */
    public void checkCaptcha(String phone, String type, String clientType, String code, Callback.CommonCallback commonCallback){
        // Uses the same phone, type and clientType keys as getCaptcha plus the entered code, again
        // without a token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CHECK_CAPTCHA);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("phone", phone);
        childParams.put("type", type);
        childParams.put("clientType", clientType);
        childParams.put("code", code);
        post(params, childParams, commonCallback);
    }

    /**
     * 下级行政区划
     */
    public void getChildrenList(String parentStepcode, Callback.CommonCallback commonCallback){
        // Sends one parent code and no token; AddressChoosePopupWindow reads the same kind of
        // parent-to-child data from a local table instead.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_CHILDREN_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("parentStepcode", parentStepcode);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改密码
     */
    public void changePassword(String token, String oldPassword, String newPassword1, String newPassword2, Callback.CommonCallback commonCallback){
        // Both new-password fields are sent separately; this method does not compare them.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_CHANGE_PASSWORD);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("oldPassword", oldPassword);
        childParams.put("newPassword1", newPassword1);
        childParams.put("newPassword2", newPassword2);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改个人信息（空值表示不修改）
     */
    public void updateUserinfo(String token, String userRealName, String userMobile, String userSex, String userAddress, String userPortrait, Callback.CommonCallback commonCallback){
        // All six fields are put every time, so a field the caller wants left unchanged is sent as
        // whatever empty or null value was passed.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_USERINFO);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("userRealName", userRealName);
        childParams.put("userMobile", userMobile);
        childParams.put("userSex", userSex);
        childParams.put("userAddress", userAddress);
        childParams.put("userPortrait", userPortrait);
        post(params, childParams, commonCallback);
    }

    /**
     * 站点下新增用户
     */
    public void addUserinfo(String token, String userRealName, String userMobile, String password, String userSex, String deptId, Callback.CommonCallback commonCallback){
        // The new user's password is sent as given, and deptId names the site the user is added
        // under.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ADD_USERINFO);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("userRealName", userRealName);
        childParams.put("userMobile", userMobile);
        childParams.put("password", password);
        childParams.put("userSex", userSex);
        childParams.put("deptId", deptId);
        post(params, childParams, commonCallback);
    }

    /**
     * 获取单据自动打印设置
     */
    public void getCompanyAutoPrint(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_COMPANY_AUTO_PRINT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 修改单据自动打印设置
     */
    public void updateCompanyAutoPrint(String token, String autoPrint, Callback.CommonCallback commonCallback){
        // autoPrint is a string passed through as given; read the current value back with
        // getCompanyAutoPrint.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_UPDATE_COMPANY_AUTO_PRINT);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("autoPrint", autoPrint);
        post(params, childParams, commonCallback);
    }

    /**
     * 版本更新记录
     */
    public void getUpdateVersionList(String token, String type, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // type and the paging values are strings, so numbers must be turned into text before the
        // call.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_UPDATE_VERSION_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("type", type);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 年费收费标准
     */
    public void getPayStand(String token, Callback.CommonCallback commonCallback){
        // Token is the only field.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PAY_STAND);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        post(params, childParams, commonCallback);
    }

    /**
     * 我的订单
     */
    public void orderList(String token, String orderCode, String startDate, String endDate, String productName, String type, String pageNo, String pageSize, Callback.CommonCallback commonCallback){
        // Every filter is put even when null or empty, and paging values are strings.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_ORDER_LIST);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("orderCode", orderCode);
        childParams.put("startDate", startDate);
        childParams.put("endDate", endDate);
        childParams.put("productName", productName);
        childParams.put("type", type);
        childParams.put("pageNo", pageNo);
        childParams.put("pageSize", pageSize);
        post(params, childParams, commonCallback);
    }

    /**
     * 下单支付
     */
    public void pay(String token, String payWay, String productName, String userMobile, String entityname, String realname, String money, String zhekou, String paycount, String type, String isticket, String ticketTitle, String ticketCode, String address, String payType, String payId, String imgpath, String bankName, String bankAccount, String compAddress, String compTel, Callback.CommonCallback commonCallback){
        // Twenty-one fields are put unconditionally. money, zhekou and paycount go as text and no
        // arithmetic is done on them here; invoice and bank fields are sent whatever isticket
        // holds.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_PAY);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("payWay", payWay);
        childParams.put("productName", productName);
        childParams.put("userMobile", userMobile);
        childParams.put("entityname", entityname);
        childParams.put("realname", realname);
        childParams.put("money", money);
        childParams.put("zhekou", zhekou);
        childParams.put("paycount", paycount);
        childParams.put("type", type);
        childParams.put("isticket", isticket);
        childParams.put("ticketTitle", ticketTitle);
        childParams.put("ticketCode", ticketCode);
        childParams.put("address", address);
        childParams.put("payType", payType);
        childParams.put("payId", payId);
        childParams.put("imgpath", imgpath);
        childParams.put("bankName", bankName);
        childParams.put("bankAccount", bankAccount);
        childParams.put("compAddress", compAddress);
        childParams.put("compTel", compTel);
        post(params, childParams, commonCallback);
    }

    /**
     * 意见反馈
     */
    public void feedback(String token, String content, Callback.CommonCallback commonCallback){
        // Feedback text goes in content with the token.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_FEEDBACK);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("content", content);
        post(params, childParams, commonCallback);
    }

    /**
     * 账号绑定企业（完善企业信息），成功时 result 为更新后的用户信息（含 privs）
     * @param compImgs 企业证照图片（服务器路径，逗号分隔，主图在前）
     * @param delImgs 删除的服务器图片（逗号分隔）
     */
    public void bindCompany(String token, String compName, String compNo, String compPrincipal, String compMode, String compType, String region, String compAddress, String compBusiness, String compImgs, String delImgs, Callback.CommonCallback commonCallback){
        // Images travel as comma-joined text in compImgs and delImgs, not as file parts; files are
        // sent by WorkHttp.uploadFile, which uses multipart.
        RequestParams params = new RequestParams(Http.API_URL + METHOD_BIND_COMPANY);
        Map<String,String> childParams = new HashMap<>();
        childParams.put("token", token);
        childParams.put("compName", compName);
        childParams.put("compNo", compNo);
        childParams.put("compPrincipal", compPrincipal);
        childParams.put("compMode", compMode);
        childParams.put("compType", compType);
        childParams.put("region", region);
        childParams.put("compAddress", compAddress);
        childParams.put("compBusiness", compBusiness);
        childParams.put("compImgs", compImgs);
        childParams.put("delImgs", delImgs);
        post(params, childParams, commonCallback);
    }

}
