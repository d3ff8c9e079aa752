/*
 * Holds the server API request paths as string constants, grouped by their first path segment:
 * user, order, index, event, push, coupon and publicImage. Every value starts with a slash. Most
 * constant names join that segment and the action with an underscore, but a few names differ from
 * their paths, so search for the path text when tracing an endpoint.
 */
package com.elnemex.fxl.protocol;

public class RpcId
{
	//user
	public static final String user_sendCheckCode = "/user/sendCheckCode";

	public static final String user_phoneLogin = "/user/phoneLogin";//手机号快速登录接口(注册并登录)

	public static final String user_bindPhone = "/user/bindPhone";//绑定手机号

	public static final String user_wxLogin = "/user/wxLogin";//微信登录接口

	public static final String user_sendLoginPwd = "/user/sendLoginPwd";//获取密码短信

	public static final String user_webRegister = "/user/webRegister";//密码注册

	public static final String user_webLogin = "/user/webLogin";//密码登录

	public static final String user_logout = "/user/logout";//退出

	public static final String user_resetPhone = "/user/resetPhone";//修改手机号

	public static final String user_resetPassword = "/user/resetPassword";//重置密码

	public static final String user_getProfile = "/user/getProfile";//获取个人信息

	public static final String user_saveProfile = "/user/saveProfile";//保存个人信息

	/**
	 * Distinct from user_appUploadLogo below; the two paths differ only by the app prefix, so pick
	 * the constant by exact path rather than by name.
	 */
	public static final String user_uploadLogo = "/user/uploadLogo";

	public static final String user_getFavoriteMerchantList = "/user/getFavoriteMerchantList";//收藏商家列表

	public static final String user_favoriteMerchant = "/user/favoriteMerchant";//收藏/取消商家

	public static final String user_favoriteEvent = "/user/favoriteEvent";//收藏/取消活动

	public static final String user_getFavoriteEventList = "/user/getFavoriteEventList";//收藏活动列表

	/**
	 * Its name carries no group prefix and its path sits under /publicImage rather than /user,
	 * unlike the other user upload paths here.
	 */
	public static final String uploadImage = "/publicImage/appUpload";//上传图片

	/**
	 * A separate endpoint from user_uploadLogo above, even though both handle the user's logo
	 * image.
	 */
	public static final String user_appUploadLogo = "/user/appUploadLogo";//编辑头像时上传图片处理
	
	public static final String user_appShareEvent = "/user/appShareEvent";//分享活动
	
	public static final String user_appShareMerchant = "/user/appShareMerchant";//分享商家

	/********发表评论*********/
	public static final String user_comment = "/user/comment";

	/********发表咨询*********/
	public static final String user_consult = "/user/consult";

	/********获取评论列表*********/
	public static final String user_getCommentList = "/user/getCommentList";

	/********获取咨询列表*********/
	public static final String user_getConsultList = "/user/getConsultList";

	/********点击评论点赞或者取消点赞*********/
	public static final String user_clickCommentRecommend = "/user/clickCommentRecommend";

	/********绑定手机号后领取优惠券*********/
	public static final String user_receiveCoupon = "/user/receiveCoupon";
	
	/********获取getUserCouponByStatus*********/
	public static final String user_getUserCouponByStatus = "/user/getUserCouponByStatus";

	/********获取友盟推送消息列表*********/
	public static final String user_getPushMessageList = "/user/getPushMessageList";

	/**
	 * The value keeps the lower-case "Jssdk" spelling, which differs from the other camel-case
	 * action names in this group.
	 */
	public static final String user_getWxJssdk = "/user/getWxJssdk";//获取微信jssdk验证

	public static final String user_changePushStatus = "/user/changePushStatus";//修改友盟推送设置

	//order
	public static final String order_getCouponListByEvent = "/order/getCouponListByEvent";//根据活动id获取用户的优惠券

	public static final String order_getOrderList = "/order/getOrderList";//订单状态列表

	/**
	 * Pairs with order_getOrderList: one returns the orders for a status, the other the counts per
	 * status.
	 */
	public static final String order_getOrderNumByStatus = "/order/getOrderNumByStatus";//订单数量列表

	public static final String order_toBuy = "/order/toBuy";//选择活动票种后的确认选课信息

	public static final String order_toFillOrder = "/order/toFillOrder";//填写订单信息

	/**
	 * Together with order_toBuy and order_toFillOrder it forms the three order_to* steps, in the
	 * order their comments give: choose the ticket type, fill in the order, then compute the
	 * amount to pay.
	 */
	public static final String order_toPayOrder = "/order/toPayOrder";//选择支付方式和是否使用优惠券后计算支付金额

	//index
	public static final String index_getArticleList = "/index/getArticleList";//获取列表

	public static final String index_getArticle = "/index/getArticle";//获取文章详情

	//event
	public static final String event_getcalendar = "/event/getCalendar";//获取当年该月有活动的日期

	/**
	 * The constant name is all lower case while the path is camel case (getCalendarAll), as with
	 * event_getcalendar and event_geteventlist next to it.
	 */
	public static final String event_getcalendarall = "/event/getCalendarAll";//获取某年全部的活动月份列表

	public static final String event_geteventlist = "/event/getEventList";//获取某一天的活动列表以及预告活动列表

	/**
	 * Unlike event_geteventlist, this path takes either a single day or a whole month.
	 */
	public static final String event_getEventListByEventDate = "/event/getEventListByEventDate";//获取某一天或者某一月的活动列表

	public static final String event_getEventDetail = "/event/getEventDetail";//获取活动详情

	/**
	 * Shares its comment with event_getEventDetail but calls a separate path, getEventHtmlDetail.
	 */
	public static final String event_getEventHtmlDetail = "/event/getEventHtmlDetail";//获取活动详情

	public static final String event_getMerchant = "/event/getMerchant";//获取商家主页

	public static final String event_getEventFilterByChannelId = "/event/getEventFilterByChannelId";//根据大分类id获取小分类列表

	/**
	 * The name says CategoryList but the path is getEventFilterBySearch, so a search for the name
	 * will not find the path.
	 */
	public static final String event_getCategoryListBySearch = "/event/getEventFilterBySearch";//获取该城市的分类列表

	public static final String event_searchEventList = "/event/searchEventList";//搜索活动

	public static final String event_getEventListByEventType = "/event/getEventListByEventType";//根据大分类获取活动列表

	/**
	 * Despite the Index in its name, its comment says it returns events recommended in relation to
	 * a merchant.
	 */
	public static final String event_getIndexEventList = "/event/getIndexEventList";//获取商家相关推荐活动

	//立即查看商家和活动的按钮请求接口 event
	public static final String event_clickRecommend = "/event/clickRecommend";

	//立即查看文章的按钮请求接口 index
	public static final String index_clickArticleRecommend = "/index/clickArticleRecommend";

	//push
	public static final String push_PushAddToken = "/push/PushAddToken";

	//index
	public static final String index_getAppVersion = "/index/getAppVersion";

	/**
	 * The start (launch) image path, which is separate from the hot-word path below.
	 */
	public static final String index_getStartImage = "/index/getStartImage";

	public static final String index_getHotWordList = "/index/getHotWordList";

	//logger
	public static final String addAppError = "/publicImage/addAppError";

	//====测试远程服务相关功能
	public static final String index_getcityid = "/index/getCityId";
	/**
	 * Pairs with index_getcityid just above; the two paths differ only by the trailing "test".
	 */
	public static final String test_index_cityid = "/index/getCityIdtest";

	//订单相关
	public static final String order_getOrderVerify = "/order/getOrderVerificationCode";

	//取消待支付订单
	public static final String order_cancelNotPayOrder = "/order/cancelNotPayOrder";

	//获取订单详情
	public static final String order_viewOrder = "/order/viewOrder";

	//提交要退款的订单
	public static final String order_cancelPayOrder = "/order/cancelPayOrder";

	//零元订单支付
	public static final String order_payOrderZero = "/order/payOrderZero";

	//取消已经申请的退款
	public static final String order_cancelRefundOrder = "/order/cancelRefundOrder";

	//重新填写订单
	public static final String order_againSaveOrder = "/order/againToFillOrder";

	//重新支付订单
	public static final String order_againToPayOrder = "/order/againToPayOrder";

	//设置定位
	public static final String index_setLocation = "/index/setLocation";

	//获取频道
	public static final String index_getallchan = "/index/getAllChannel";

	//获取城市
	public static final String index_getallcity = "/index/getAllCity";

	//获取我的邀请人
	public static final String user_getRecipientInfo = "/user/getRecipientInfo";

	//录入或绑定我的邀请人
	public static final String user_setRecipientInfo = "/user/setRecipientInfo";

    //分销立即分享时涉及的请求
	public static final String coupon_shareCouponByOrder = "/coupon/shareCouponByOrder";

	//培训首页相关
	public static final String index_getIndexPageInfo = "/index/getIndexPageInfo";

}
