/*
 * Builds and sends the course, comment, coupon, order and payment requests, holding one shared
 * instance. registerInstance creates that instance once under a lock and hands it to HttpManager,
 * whose ServiceHttp() accessor is the usual way in. Each request method joins Http.API_URL with
 * one of the path constants below and fills a string map with the form fields the endpoint
 * expects. It then passes both, with the caller's callback, to the inherited post. The methods
 * return nothing, so any result reaches the caller through that callback. Several methods leave
 * the token out when it is null or empty, so those calls can be made without one.
 */
package com.tornevel.lenglian.common.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 服务接口
 */
public class ServiceHttp extends Http {

	/**
	 * volatile lets the unlocked read in registerInstance see a fully built object that another
	 * thread created.
	 */
	private volatile static ServiceHttp instance;
	/**
	 * Guards creation only; the first null check runs without it.
	 */
	private static final Object lock = new Object();

	/**
	 * Private, so registerInstance is the only place an instance is created.
	 */
	private ServiceHttp() {
	}

	/**
	 * 实例化
	 */
	public static void registerInstance() {
		// The outer check skips the lock once the instance exists. The inner check stops two
		// threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ServiceHttp();
				}
			}
		}
		// Runs on every call, not just the first, so HttpManager's field is refilled with the same
		// instance even if it was set to null.
		HttpManager.Tornevel.setServiceHttp(instance);
	}
/************************************************方法名常量***************************************************************/
	public static final String METHOD_POST_COURSE_LIST="service/course/postCourseList.htm";
	/**
	 * Like the course-list path, these are appended to Http.API_URL, and each is used by exactly
	 * one request method in this class.
	 */
	public static final String METHOD_POST_COURSE_TYPES="service/course/postTypes.htm";
	public static final String METHOD_POST_CHAPTER_INFO="service/course/postChapterInfo.htm";
	public static final String METHOD_CREATE_STUDY_HISTORY="service/course/createStudyHistory.htm";
	public static final String METHOD_POST_COURSE_DETAIL="service/course/postCourseDetail.htm";
	public static final String METHOD_POST_CREATE_ORDER="service/order/createOrder.htm";
	/**
	 * Unlike the other paths, this one sits outside the service/ prefix.
	 */
	public static final String METHOD_POST_GETPRODUCTPAYINFO="pay/getProductPayInfo.htm";
	public static final String METHOD_ORDER_PAY="service/order/pay.htm";
	public static final String METHOD_GET_PAY_TYPE="service/order/getPaytype.htm";
	public static final String METHOD_GET_PAYFEE="service/order/getPayfee.htm";
	public static final String METHOD_COURSESEARCH="service/course/courseSearch.htm";
	public static final String METHOD_GET_HOT_SEARCH="service/course/getHotSearch.htm";
	public static final String METHOD_CLOSE_ORDER="service/order/closeOrder.htm";
	public static final String METHOD_SAVE_COMMENTRES="service/resources/saveCommentRes.htm";
	public static final String METHOD_JOIN_COURSE_STUDY="service/course/joinCourseStudy.htm";
	public static final String METHOD_GET_TEACHER_DETAIL="service/teacher/getTeacherDetail.htm";
	public static final String METHOD_GET_COUPONLIST="service/course/getCouponList.htm";
	public static final String METHOD_SCRAMBLECOUPON="service/course/scrambleCoupon.htm";
	public static final String METHOD_POST_CHAPTER_COMMENTS_LIST="service/course/postChapterCommentList.htm";
	/**
	 * postCourseCommentList uses this resources path, so course comments are requested as resource
	 * comments keyed by resId.
	 */
	public static final String METHOD_POST_COURSE_COMMENTS="service/resources/getResCommList.htm";
	public static final String METHOD_POST_COURSE_CHAPTERS="service/course/postChapters.htm";
	public static final String METHOD_MARK_PRAISE="service/homeworks/markPraise.htm";


	/**
	 * 第三方调起支付后返回的商品信息
	 * @param id 商品标识
	 * @param callback 回调接口
	 */
	public void getProductPayInfo(String id, Callback.CommonCallback callback) {
		// Sends a single field, id.
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_GETPRODUCTPAYINFO);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", id);
		post(params, paramsMap, callback);
	}

	/**
	 * 每节课程的评价集合
	 *
	 * @param lessonId 章节id
	 * @param star     是否有star
	 * @param page     页数
	 * @param callback 回调接口
	 */
	public void postChapterCommentList(String lessonId, String star, String page, String size, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_CHAPTER_COMMENTS_LIST);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("lessonId", lessonId);
		// The star argument travels under the key stars and size under num, the same page-size key
		// the other list calls use.
		paramsMap.put("stars", star);
		paramsMap.put("page", page);
		paramsMap.put("num", size);
		post(params, paramsMap, callback);
	}

	/**
	 * 课程评价集合
	 */
	public void postCourseCommentList(String token, String courseId, String stars, String p, String size,
									  String flg, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_COURSE_COMMENTS);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// TextUtils.isEmpty is true for null as well as empty, so a caller without a token sends
		// no token key at all.
		if (!TextUtils.isEmpty(token)) {
			paramsMap.put("token", token);
		}
		// courseId is sent as resId, p as page and flg as commentType, the field names of the
		// resources comment endpoint.
		paramsMap.put("resId", courseId);
		paramsMap.put("stars", stars);
		paramsMap.put("page", p);
		paramsMap.put("num", size);
		paramsMap.put("commentType", flg);
		post(params, paramsMap, callback);
	}

	/**
	 * 赞操作
	 *
	 * @param homeworkId 作业的Id
	 * @param praiseType 赞的类型
	 * @param type       赞操作类型
	 * @param callback   回调
	 */
	public void markPraise(String token, String homeworkId, String praiseType, String type, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_MARK_PRAISE);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The token is put unconditionally here, so a null token becomes a null map value rather
		// than a missing key.
		paramsMap.put("token", token);
		paramsMap.put("homeworkId", homeworkId);
		paramsMap.put("praiseType", praiseType);
		paramsMap.put("type", type);
		post(params, paramsMap, callback);
	}

	/**
	 * 课程章节列表
	 */
	public void postChapters(String courseId, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_COURSE_CHAPTERS);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("courseId", courseId);
		post(params, paramsMap, callback);
	}

	/**
	 * 抢班级优惠券
	 *
	 * @param couponId 优惠券Id
	 */
	public void scrambleCoupon(String token, String couponId, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_SCRAMBLECOUPON);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Both fields are always put; nothing is dropped when empty.
		paramsMap.put("token", token);
		paramsMap.put("couponId", couponId);
		post(params, paramsMap, callback);
	}

	/**
	 * 获取优惠券
	 */
	public void getCouponList(String token, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_COUPONLIST);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// With no token the map is empty and the request carries no fields.
		if (!TextUtils.isEmpty(token)) {
			paramsMap.put("token", token);
		}
		post(params, paramsMap, callback);
	}

	/**
	 * 教师详情
	 */
	public void getTeacherDetail(String token, String teacherId, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_TEACHER_DETAIL);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The token is optional here; teacherId is always sent.
		if (!TextUtils.isEmpty(token)) {
			paramsMap.put("token", token);
		}
		paramsMap.put("teacherId", teacherId);
		post(params, paramsMap, callback);
	}

	/**
	 * 加入课程
	 */
	public void joinCourseStudy(String token, String courseId, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_JOIN_COURSE_STUDY);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Joining always sends the token, unlike the read-only calls that drop it when empty.
		paramsMap.put("token", token);
		paramsMap.put("courseId", courseId);
		post(params, paramsMap, callback);
	}

	/**
	 * 保存评论
	 */
	public void saveCommentRes(String token, String resId, String content, String score, String commentType, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_SAVE_COMMENTRES);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// All five fields are put as given, including null values.
		paramsMap.put("token", token);
		paramsMap.put("resId", resId);
		paramsMap.put("content", content);
		paramsMap.put("score", score);
		paramsMap.put("commentType", commentType);
		post(params, paramsMap, callback);
	}

	/**
	 * 关闭订单
	 */
	public void closeOrder(String token, String orderNo, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_CLOSE_ORDER);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The token and order number are both always sent.
		paramsMap.put("token", token);
		paramsMap.put("orderNo", orderNo);
		post(params, paramsMap, callback);
	}

	/**
	 * 获取热词
	 *
	 * @param token    用户标识
	 * @param callback 接口回掉
	 */
	public void getHotSearch(String token, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_HOT_SEARCH);
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(token)) {
			paramsMap.put("token", token);
		}
		post(params, paramsMap, callback);
	}

	/**
	 * 搜索关键字
	 *
	 * @param token    用户token
	 * @param key      搜索字符
	 * @param callback 搜索回调
	 */
	public void courseSearch(String token, String key, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_COURSESEARCH);
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(token)) {
			paramsMap.put("token", token);
		}
		// The key argument is sent under the name keyword.
		paramsMap.put("keyword", key);
		post(params, paramsMap, callback);
	}

	/**
	 * 获取订单金额
	 *
	 * @param token    用户标识
	 * @param orderNo  --订单号
	 * @param couponId --优惠券Id
	 * @param callback 接口回调
	 */
	public void getPayfee(String token, String orderNo, String couponId, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PAYFEE);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", token);
		paramsMap.put("orderNo", orderNo);
		// couponId is always put here, even when empty, unlike pay and createOrder, which drop an
		// empty one.
		paramsMap.put("couponId", couponId);
		post(params, paramsMap, callback);
	}


	/**
	 * 支付
	 */
	public void pay(String token, String orderNo, String couponId, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_ORDER_PAY);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", token);
		paramsMap.put("orderNo", orderNo);
		// An empty couponId is left out, so the request then carries only token, orderNo and
		// channel.
		if (!TextUtils.isEmpty(couponId)) {
			paramsMap.put("couponId", couponId);
		}
		// The channel is a fixed value, so every payment made through this method asks for the
		// same channel whatever the caller chose.
		paramsMap.put("channel", "ALI_APP");
		post(params, paramsMap, callback);
	}

	/**
	 * 获取支付方式
	 */
	public void getPaytype(String token, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_GET_PAY_TYPE);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", token);
		// The type field is fixed at "0"; callers cannot choose it.
		paramsMap.put("type", "0");
		post(params, paramsMap, callback);
	}

	/**
	 * 生成订单
	 *
	 * @param token     用户标识
	 * @param couponId  优惠劵ID
	 * @param orderFiee 订单费用
	 * @param json      预置参数
	 * @param callback  回调
	 */
	public void createOrder(String token, String couponId, String orderFiee, String json, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_CREATE_ORDER);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", token);
		// An empty coupon is left out entirely instead of being sent blank.
		if (!TextUtils.isEmpty(couponId)) {
			paramsMap.put("couponId", couponId);
		}
		// orderFiee is sent as orderFee and json as detailJson, passed through unchanged.
		paramsMap.put("orderFee", orderFiee);
		paramsMap.put("detailJson", json);
		post(params, paramsMap, callback);
	}

	/**
	 * 获取课程详情
	 *
	 * @param token           用户标识
	 * @param courseId        课程标识
	 * @param addSearchCount  是否添加搜索次数
	 * @param callback        回调接口
	 */
	public void postCourseDetail(String token, String courseId, boolean addSearchCount, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_COURSE_DETAIL);
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(token)) {
			paramsMap.put("token", token);
		}
		paramsMap.put("courseId", courseId);
		// The key is added only when the flag is true, so false sends nothing rather than "false".
		if(addSearchCount) {
			paramsMap.put("addSearchCount", "true");
		}
		post(params, paramsMap, callback);
	}

	/**
	 * 学习章节时，创建该历史
	 *
	 * @param token     用户标识
	 * @param lessonId  章节Id
	 * @param studyTime 学习时长
	 * @param callback  回调接口
	 */
	public void createStudyHistory(String token, String lessonId, String studyTime, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_CREATE_STUDY_HISTORY);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// All three fields are always sent; studyTime is passed through as the caller formatted
		// it.
		paramsMap.put("token", token);
		paramsMap.put("lessonId", lessonId);
		paramsMap.put("studyTime", studyTime);
		post(params, paramsMap, callback);
	}

	/**
	 * 查看该章详情
	 */
	public void postChapterInfo(String token, String lessonId, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_CHAPTER_INFO);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The token is optional here, as in the other detail lookups.
		if (!TextUtils.isEmpty(token)) {
			paramsMap.put("token", token);
		}
		paramsMap.put("lessonId", lessonId);
		post(params, paramsMap, callback);
	}

	/**
	 * 根据条件获取课程列表
	 *
	 * @param token        用户token
	 * @param courseType   课程类型
	 * @param discountType 优惠类型
	 * @param isOver       是否结束
	 * @param order        排序字段
	 * @param page         第页
	 * @param num          每页条目数量
	 * @param callback     回调接口
	 */
	public void postCourseList(String token, String courseType, String discountType, String isOver, String order,
							   String page, String num, Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_COURSE_LIST);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Unlike the detail and search calls, this one puts the token even when it is null or
		// empty, as do the six filter and paging fields.
		paramsMap.put("token", token);
		paramsMap.put("courseType", courseType);
		paramsMap.put("discountType", discountType);
		paramsMap.put("isOver", isOver);
		paramsMap.put("order", order);
		paramsMap.put("page", page);
		paramsMap.put("num", num);
		post(params, paramsMap, callback);
	}

	/**
	 * 获取筛选类型
	 * @param callback 回调接口
	 */
	public void postTypes(Callback.CommonCallback callback) {
		RequestParams params = new RequestParams(Http.API_URL + METHOD_POST_COURSE_TYPES);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Sends only the fixed type "1", with no token, so the same filter types are requested for
		// every user.
		paramsMap.put("type", "1");
		post(params, paramsMap, callback);
	}
}
