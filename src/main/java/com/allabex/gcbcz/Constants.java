/*
 * Collects, as static fields, the string keys, request paths, colors, share texts and deal-status
 * choices that the rest of the app reads. Most URL_ values are relative paths with no host, and
 * many end in a slash, so whatever a caller concatenates after them becomes a new path segment.
 * Everything here is set when the class is first loaded; the field initializers and the static
 * block at the end run in the order they are written.
 */
package com.allabex.gcbcz;

import android.graphics.Color;

import com.allabex.gcbcz.model.data.SelectorData;

public class Constants {
	/**
	 * These lowercase keys are plain identifiers compared by exact string value, not by field
	 * name. MGS_CONTENT holds "msg_content" and MODIFY_USER_TYPE holds "modify_user_info", so code
	 * that spells a key out literally has to use the value, not the field name.
	 */
	public final static String SESSION = "session";
	public final static String REAL_NAME = "real_name";
	public final static String CATEGORY_ID = "category_id";
	public final static String AREA_ID = "area_id";
	public final static String MY_ACTIVITY_TYPE = "my_activity_type";
	public final static String CHAT_ROOM_TITLE = "chat_room_title";
	public final static String LOAD_TYPE = "load_type";
	public final static String MGS_CONTENT = "msg_content";
	public final static String DETAIL_URL = "detail_url";
	public final static String ROOM_ID = "room_id";
	public final static String MEMBER_ID = "member_id";
	public final static String DEVICE_ID = "device_id";
	public final static String ADD_FROM_TYPE = "add_from_type";
	public final static String INQUIRY_ID = "inquiry_id";
	public final static String INQUIRY_INFO = "inquiry_info";
	public final static String PROVIDER_PROFILE = "provider_profile";
	public final static String DEVICE_INFO = "device_info";
	public final static String MODIFY_USER_TYPE = "modify_user_info";
	public final static String MAIN_POS = "main_pos";
	public final static String SHOP_INFO = "shop_info";
	public final static String SHOP_INFO_HINT = "shop_info_hint";
	public final static String RELEASE_SUCCESS = "release_success";
	public final static String INQUIRY_FORM_CHAT = "inquiry_form_chat";
	public final static String ONLINE_COUNT = "online_count";
	public final static String FROM_PM = "from_pm";
	public final static String CONTINUE_POST = "continue_post";

	/**
	 * Keys for the web-view screen and for user details; each one matches only when the exact
	 * string and case are used.
	 */
	public final static String WEB_VIEW_TYPE = "web_view_type";
	public final static String WEB_VIEW_TITLE = "web_view_title";
	public final static String WEB_VIEW_URL = "web_view_url";
	public final static String BAR_TITLE = "bar_title";
	public final static String NEED_BACK = "need_back";
	public final static String USER_COMPANY_NAME = "user_company_name";
	public final static String USER_PROFILE = "user_profile";
	public final static String USER_IDENTITY = "user_identity";
	public final static String USER_SEX = "user_sex";
	/**
	 * Unlike the keys above, this value is uppercase, and keys are case-sensitive, so "is_tenant"
	 * would not match it.
	 */
	public final static String IS_TENANT = "IS_TENANT";

	/**
	 * "Images" starts with a capital while the IMAGE_ keys below are fully uppercase; each must be
	 * matched exactly as written.
	 */
	public final static String IMAGES = "Images";
	public final static String SELECT_TYPE = "SELECT_TYPE";
	public final static String IMAGE_POSITION = "IMAGE_POSITION";
	public final static String IMAGE_URL = "IMAGE_URL";
	public final static String IMAGE_FILE_PATH = "IMAGE_FILE_PATH";
	public final static String IMAGE_SOURCE = "image_soure";
	/**
	 * Cookie names are matched by exact string, so these two values must keep their spelling and
	 * case to find the same cookies.
	 */
	public final static String COOKIE_GCB_SESSION = "GCB_SESSION";
	public final static String COOKIE_GCB_LOGIN = "GcbLoginRemeberMe";
	public final static String DOMAIN_EXT_PATH = "samplebrand";
	/**
	 * Color.parseColor reads "#rrggbb" as an opaque ARGB int, so "#ff9500" becomes 0xffff9500. A
	 * malformed string would throw IllegalArgumentException here, during class loading, and the
	 * class would then fail to initialize.
	 */
	public final static int YELLOW = Color.parseColor("#ff9500");
	public final static int RED = Color.parseColor("#ff4028");
	public final static int GREEN = Color.parseColor("#6ac30c");
	public final static String CATEGORY_NORMS = "resources/all_norms";
	// 根据品牌,型号获取设备规格
	public final static String CATEGORY_ATTR = "resources/category_attr_value";
	/**
	 * An HTML font tag around a label. It shows in color only when the text it goes into is parsed
	 * as HTML; set as plain text, the tags appear literally.
	 */
	public final static String SHOW_DETAIL = "<font color=\"#077bd9\">查看详情</font>";
	// 用户注册
	public final static String URL_REG = "reg";
	// 修改资料
	public final static String URL_UPDATE_PROFILE = "home/update-profile";
	// 获取版本
	public final static String URL_VERSION_CRL = "version-ctrl/android";
	// 获取用户个人信息
	public final static String URL_GET_PROFILE = "home/get-profile";
	// 我的租赁订单
	public final static String URL_MY_INQUIRY = "home/tenant/list";
	// 收藏的出租
	public final static String URL_MY_FAV_RENT = "home/favorite/rent/list";
	// 我的邀请码
	public final static String URL_REFERRAL_CODE = "home/invitation-code/post";
	// 获取租赁推荐信息
	public final static String URL_RECOMMEND_RENT = "index/recommend/rent";
	// 获取app设置
	public final static String URL_GET_APP_CONFIG = "resources/app-config";
	// 获取应用图标
	public final static String URL_ICON = "resources/app-icon";
	// 上传头像
	public final static String URL_MY_UPLOAD_FILE = "home/avatar/upload";
	// 上传出租设备图片
	public final static String URL_RENT_UPLOAD_FILE = "rent/image/upload";
	// 获取租赁推荐案例
	public final static String URL_RECOMMEND_CASE = "index/recommend/case";
	// 获取租赁推荐资讯
	public final static String URL_RECOMMEND_ARTICLE = "index/recommend/article";
	// 用户登录
	public final static String URL_LOGIN = "login";
	// 发送注册短信
	public final static String URL_REG_SEN_SMS = "reg/send-sms";
	// 短信验证
	public final static String URL_REG_SEN_SMS_VER = "reg/sms-verify";
	// 获取通知信息
	public final static String URL_GET_NOTIFICATION = "notify/list";
	/**
	 * Ends in a slash like the other paths that take an id, so appending "12" gives
	 * "notify/enter/12".
	 */
	public final static String URL_NOTIFICATION_ENTER = "notify/enter/";
	// 重置密码
	public final static String URL_RESET_PASSWORD = "reset-passwd";
	// 发送重置密码短信
	public final static String URL_RESET_PASSWORD_SEN_SMS = "reset-passwd/send-sms";
	// 重置密码短信验证
	public final static String URL_RESET_PASSWORD_SEN_SMS_VER = "reset-passwd/sms-verify";
	// 获取求租方电话
	public final static String URL_GET_TENANT_PHONE = "ajax-show-phone/tenant/";
	// 发布求租信息
	public final static String URL_TENANT_CREATE = "tenant/create";
	// 发布租赁信息
	public final static String URL_RENT_CREATE = "rent/create";
	// 我的设备列表
	public final static String URL_MY_DEVICE = "home/rent/list";
	// 增加收藏的求租信息
	public final static String URL_TENANT_FAV_ADD = "ajax-favorite/add/tenant/";
	// 取消收藏的求租信息
	public final static String URL_TENANT_FAV_DEL = "ajax-favorite/del/tenant/";
	// 求租信息刷新
	public final static String URL_TENANT_REFRESH = "tenant/refresh/";
	// 求租信息结束
	public final static String URL_TENANT_FINISH = "tenant/complete/";
	// 删除求租信息
	public final static String URL_TENANT_DEL = "ajax-delete/tenant/";
	// 修改密码
	public final static String URL_MOD_PASSWORD = "change-pwd";
	// 分类
	public final static String URL_GET_CATEGORIES = "resources/categories";
	// 地区
	public final static String URL_GET_AREAS = "resources/areas";
	// 品牌,型号
	public final static String URL_GET_brands = "resources/brands-models";
	// 周边求租信息
	public final static String URL_TENANT_LIST = "tenant/list/";
	/**
	 * The v2 path sits alongside URL_TENANT_LIST above, and both stay available; "tenant/list/v2/"
	 * plus a suffix forms its own segment after "v2".
	 */
	public final static String URL_TENANT_LIST_V2 = "tenant/list/v2/";
	// 猜你喜欢的求租信息
	public final static String URL_TENANT_LIST_GUESS = "tenant-guess-favorite/list/";
	// 周边出租信息
	public final static String URL_RENT_LIST = "rent/list/";

	// 同城求租信息
	public final static String URL_TENANT_LIST_CITY_NEARBY = "tenants-city-nearby/list/";

	// 同城租赁信息
	public final static String URL_RENT_LIST_CITY_NEARBY = "rents-city-nearby/list/";
	// 地图租赁信息
	public final static String URL_RENT_LIST_NEARBY = "rents-nearby/list/";
	/**
	 * Versioned counterpart of URL_RENT_LIST; both fields stay defined, so which one a request
	 * hits depends only on the field the caller picks.
	 */
	public final static String URL_RENT_LIST_V2 = "rent/list/v2/";

	// 周边求租信息搜索
	public final static String URL_SEARCH_TENANT = "search/t/";
	// 周边出租信息搜索
	public final static String URL_SEARCH_RENT = "search/";
	// 分享出租信息到QQ群
	public final static String URL_SHARE_QQ_GROUP = "ajax-share-qq-group/rent/";
	/**
	 * Unlike URL_SEARCH_TENANT and URL_SEARCH_RENT, this path has no trailing slash, so appending
	 * a keyword directly would merge into the last segment ("search/bothx"); extra input has to be
	 * passed some other way.
	 */
	public final static String URL_SEARCH_BOTH = "search/both";
	// 出租信息详情
	public final static String URL_RENT_GET = "rent/";
	// 收藏出租信息
	public final static String URL_RENT_FAV_ADD = "ajax-favorite/add/rent/";
	// 取消收藏出租信息
	public final static String URL_RENT_FAV_DEL = "ajax-favorite/del/rent/";
	// 求租信息详情
	public final static String URL_TENANT_GET = "tenant/";
	// 供应商详情
	public final static String URL_PROVIDER_PROFILE = "provider/get-profile/";

	// 供应商信息列表
	public final static String URL_PROVIDER_LIST = "provider/list/";

	// 供应商租赁列表
	public final static String URL_PROVIDER_RENT_LIST = "rent/provider/list/";

	// 供应商求租列表
	public final static String URL_PROVIDER_TENANT_LIST = "tenant/provider/list/";

	// 个人求租信息列表
	public final static String URL_USER_TENANT_LIST = "tenant/member/list/";

	// 个人出租信息列表
	public final static String URL_USER_RENT_LIST = "rent/member/list/";

	// 取消求租信息
	public final static String URL_TENANT_CANCEL = "tenant/cancel/";
	// 获取出租方电话
	public final static String URL_GET_RENT_PHONE = "ajax-show-phone/rent/";
	// 系统消息
	public final static String URL_LIST_SYSTEM_MESSAGE = "system-message/list/";
	// 我的收藏
	public final static String URL_LIST_FAV_MESSAGE = "favorite-message/list/";
	// 浏览记录
	public final static String URL_LIST_BROWSE_MESSAGE = "browse-message/list/";
	// 推荐求租消息列表
	public final static String URL_LIST_RECO_RENT = "recommend-message/tenant/list/";
	// 所有信息
	public final static String URL_LIST_ALL_MESSAGE = "notify-all";
	// 订阅列表
	public final static String URL_SUBSCRIBE_MESSAGE = "subscribe/tenant/message/list/";
	// 发送消息
	public final static String URL_MESSAGE_SEND = "message/receive";
	// 绑定
	public final static String URL_UUID_BIND = "message/bind/";
	/**
	 * Has no trailing slash, so it is used as a complete path and nothing is expected to be
	 * appended to it.
	 */
	public final static String URL_MESSAGE_UUID = "message/device/uuid";
	// 消息分组列表
	public final static String URL_MESSAGE_GROUP_LIST = "message/group/list";
	/**
	 * Ends in a slash, so an appended identifier forms the last path segment.
	 */
	public final static String URL_CHA_MESSAGE_READ = "chat-message/read/";
	// 历史聊天信息
	public final static String URL_CHAT_TARGET_MESSAGE = "chat-message/list/";
	// 历史列表
	public final static String URL_CHAT_MEMBER_MESSAGE = "chat-message/member/list";
	// 获取聊天消息
	public final static String URL_CHAT_ESSAGE_GET = "message/get/";
	// 搜索聊天内容
	public final static String URL_CHAT_SEARCH = "message/search/";
	// 私聊信息
	public final static String URL_PM_DETAIL_LIST = "pm-message/get/";

	// 私聊发送
	public final static String URL_PM_POST = "chat-message/send/";

	// 私聊成员列表
	public final static String URL_PM_HISTORY_LIST = "pm-members-message/list";
	/**
	 * The two "points-add" paths are complete as written. The two "points-deduct" paths below end
	 * in "tenant/", so the id that follows goes after that segment.
	 */
	public final static String URL_INTEGRATION_SIGN = "member-points-add/sign";
	public final static String URL_SHARE_INTEGRATION = "member-points-add/share";
	public final static String URL_CHECK_INTEGRATION = "member-points-deduct/contact_judge/tenant/";
	public final static String URL_CUT_INTEGRATION = "member-points-deduct/contact/tenant/";
	/**
	 * Ends in a slash, so the appended value becomes the final segment after "character".
	 */
	public final static String URL_MEMBER_CHARACTER = "member/character/";

	/**
	 * Lease paths: the first two are relative like the others in this class.
	 */
	public final static String URL_CREATE_LEASE = "lease/create";
	public final static String URL_GET_LEASE_RESOURCE = "resources/lease-category-attr";
	/**
	 * This is the only URL_ constant holding a full address with scheme and host, so joining it to
	 * a base path the way the relative ones are joined would produce a broken address.
	 */
	public final static String URL_LEASE_LIST = "https://m.samplebrand.example/lease/list/";

	/**
	 * URL_SUBSCRIBE is complete without a trailing slash, while the delete, message-list and add
	 * paths below end in a slash and take an appended id.
	 */
	public final static String URL_SUBSCRIBE = "subscribe/list/tenant";
	public final static String URL_SUBSCRIBE_DELET = "subscribe/delete/";
	public final static String URL_SUBSCRIBE_ALL_MESSAGE = "subscribe-message/list/";
	public final static String URL_SUBSCRIBE_ADD = "subscribe/create/tenant/";
	/**
	 * Three banner paths differing only in their last segment ("v2", "v3"); all three remain
	 * defined.
	 */
	public final static String URL_BANNERS = "message/banners";
	public final static String URL_BANNERS_V2 = "message/banners/v2";
	public final static String URL_BANNERS_V3 = "message/banners/v3";
	public final static String URL_MY_FAV_TENANT = "home/favorite/tenant/list";
	public final static String URL_FEED_BACK = "ajax-feedback";

	public final static String UMENG_ALIAS = "customizedcast";
	/**
	 * User-visible share texts shown as written, so editing them changes what recipients see. The
	 * SMS text carries its own short link inside the string.
	 */
	public final static String SOFT_SHARE_CONTENT = "建机宝汇聚300000台设备,1000家施工单位；找活、找设备请认准建机宝。";
	public final static String SOFT_SHARE_TITLE = "建机宝机械——最好的工程机械租赁app，赶紧下载吧！";
	public final static String SOFT_SHARE_SMS_CONTENT = "推荐一款很好用的工程机械租赁软件，您可以下载下来试一试！http://t.cn/RyBTLW4";
	/**
	 * The two auto-update codes, 1 and 2, are distinct ints and AUTO_UPDATE_WAY is the key named
	 * for that setting. Comparing against these fields rather than bare literals keeps callers in
	 * step if a value changes.
	 */
	public final static int AUTO_UPDATE_WIFI = 1;
	public final static int AUTO_UPDATE_ALl_WAY = 2;
	public final static String AUTO_UPDATE_WAY = "auto_update_way";

	/**
	 * The array reference is final but its slots are not, so any code can overwrite STATUS[0] or
	 * STATUS[1]. It is created empty here, so both slots hold null until the static block below
	 * has run.
	 */
	public final static SelectorData[] STATUS = new SelectorData[2];
	/**
	 * Each code matches its array index: STATUS1 has code 0 and goes into STATUS[0], and STATUS2
	 * has code 1 and goes into STATUS[1]. The labels mean "not dealt" and "dealt".
	 */
	public final static SelectorData STATUS1 = new SelectorData(0, "未成交", null);
	public final static SelectorData STATUS2 = new SelectorData(1, "已成交", null);
	static {
		// This block has to come after the STATUS1 and STATUS2 declarations. Static initializers
		// run top to bottom, so placed above them it would copy two nulls into the array.
		STATUS[0] = STATUS1;
		STATUS[1] = STATUS2;
	}
}
