/*
 * Holds the network vocabulary as static constants: server addresses, HTTP header names and
 * values, timeouts, request paths, request and response field keys, server status codes, member
 * levels, password limits and handler message ids. The class has no methods, so it only gives
 * shared names to literals. Most paths are relative and begin with a slash, while a few are full
 * addresses whose prefix matches BASE_URL. Status codes are strings and ids are ints, so any
 * comparison must use the matching type.
 */
package com.tormevel.handicap.constants;

/**
 * Every member is static and no constructor is declared, so the implicit public constructor
 * exists, but an instance would carry no state of its own.
 */
public class NetConsts {

    public static final String CLIENT_DEVICE_KEY = "device";
    public static final String CLIENT_OS_VERSION = "osv";
    /**
     * This is a request path, not a field key like its two neighbours, and it shares the
     * /user/info prefix with REQUEST_GET_USERINFO and UPLAOD_AVATAR.
     */
    public static final String BIND_PUSH_SERVICE = "/user/info/baiduPush";


    // 请求header字段
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_VALUE = "*/*;version=";

    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    /**
     * This is the response-side header name; when its value equals GZIP, the body needs
     * gunzipping, for example through java.util.zip.GZIPInputStream, before it can be read as
     * text.
     */
    public static final String CONTENT_ENCODING = "Content-Encoding";

    public static final String SIGN = "sig";

    /**
     * This is a custom header name, distinct from the standard User-Agent header, so setting it
     * does not replace the value a client sends under the standard name.
     */
    public static final String USER_AGENT_KEY = "SC-User-Agent";
    public static final String SERVER = "https://app.scoreapp.example/v1";
    public static final String SERVER_NAME = "app.scoreapp.example/v1";
    public static final String API_VERSION = "1.1.0";
    public static final String CLIENT_VERSION_KEY = "cv";
    /**
     * The client version and its key are separate from API_VERSION, so two different version
     * strings exist, and changing one leaves the other as it was.
     */
    public static final String CLIENT_VERSION = "android1.0";

    /**
     * Neither this nor SERVER ends in a slash, and relative paths begin with one, so plain
     * concatenation yields exactly one slash; BASE_URL plus "/handicapGame/allList" equals
     * REQUEST_ALL_GAME_LIST.
     */
    public static final String BASE_URL = "https://m.scoreapp.example/v1";
    public static final String HEAD_URL_BASE = "";

    /**
     * These are plain ints with no unit in their names; java.net.URLConnection's setReadTimeout
     * and setConnectTimeout take milliseconds, and in that unit they would be 60 and 10 seconds.
     */
    public static final int READ_TIMEOUT = 60000;
    public static final int CONNECT_TIMEOUT = 10000;

    public static final String CONNECT_METHOD_GET = "GET";
    public static final String CONNECT_METHOD_POST = "POST";

    public static final String GZIP = "gzip";
    /**
     * This is a comma-separated list of two content codings, the form the Accept-Encoding header
     * takes when a client accepts either one.
     */
    public static final String GZIP_DEFLATE = "gzip,deflate";

    /**
     * This is a standard charset name that Java accepts, for example in String.getBytes(String) or
     * new String(bytes, name).
     */
    public static final String UTF_8 = "UTF-8";
    public static final String USER_AGENT = "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.17) Gecko/20110624 Gentoo Firefox/4.0";

    public static int ZIP_BUFFER_SIZE = 1024;

    public static final String EMPTY = "";

    public static final String ZERO = "0";

    public static final String APP_KEY = "app_key";
    public static final String APP_KEY_VALUE = "YOUR_APP_KEY";
    public static final String SECRET_KEY = "Secret Key";
    public static final String SECRET_KEY_VALUE = "YOUR_SECRET_KEY";
    public static final String PHONE_NUMBER = "phone_number";

    /**
     * 频率控制异常
     */
    public static final String RESP_LOGIN_STATUS = "status";
    /**
     * The status value is a string, so it must be compared with equals; comparing it with ==
     * against a parsed response value would test object identity instead.
     */
    public static final String RESP_LOGIN_STATUS_ID = "20";
    // 密码验证码错误
    public static final String RESP_PWD_AUTH_CODE_ERROR = "-301";
    /**
     * These are negative like the other error codes, but they lie in the hundreds, unlike -1, -2
     * and -15.
     */
    public static final String RESP_FBBIND_ANOTHER = "-501";
    /**
     * These are storage and field keys rather than paths; USER_ID ("userId") and SHARE_USER_ID
     * ("user_id") are different strings, so the two cannot be used interchangeably.
     */
    public static final String USER_ID = "userId";
    public static final String USER_TOKEN = "token";
    public static final String IS_FIRST_START = "is_first_start";
    public static final String SHARE_USER_ID = "user_id";
    public static final String SHARE_CATEGORY = "category";
    public static final String USER_NAME = "userName";
    public static final String USER_GENDER = "gender";
    public static final String USER_FACE = "user_face";
    public static final String USER_TYPE = "user_type";
    public static final String USER_FORBIDEN = "forbiden";
    public static final String USER_ROLE = "role";

    public static final String PRIVMSG_COUNT = "privmsg_count";

    // //////////////////////////返回状态值定义/////////////////////////
    /**
     * 网络请求返回值相关定义
     */
    public static final String RESP_SUCCESS = "1";
    /**
     * All response codes are strings; success is "1", and the failure codes in this group are
     * negative.
     */
    public static final String RESP_SYSTEM_ERROR = "-1";
    public static final String RESP_NODATA = "-2";
    /**
     * The two token codes are positive, so a check that spots errors by a leading minus sign would
     * let them through as if they were not errors.
     */
    public static final String RESP_TOKEN_EXPIRED = "170";
    public static final String RESP_TOKEN_INVALID = "171";

    /**
     * "-15","验证密码错误"
     */
    // 验证密码的返回错误码
    public static final String RESP_VERIFY_PWD_INVALID = "-15";

    /**
     * 业务相关常量定义
     */
    // 会员等级定义
    public static final int MEMBER_TYPE_COPPER = 1;
    /**
     * The member levels are not contiguous, since no constant holds 2; code that maps a level to
     * an array index or assumes a dense range would misplace SILVER and GOLD.
     */
    public static final int MEMBER_TYPE_SILVER = 3;
    public static final int MEMBER_TYPE_GOLD = 4;

    /**
     * The maximum is ten characters above the minimum; these bounds alone do not say whether a
     * length of exactly 6 or 16 is accepted.
     */
    public static final int MIN_PASSWORDLEN = 6;
    public static final int MAX_PASSWORDLEN = 16;

    /**
     * handler中Toast对应的标识msg
     */

    public static final int TOAST = 1;
    /**
     * The six message ids run from 1 to 6 and are distinct, and a switch on them depends on that,
     * since two equal values could not both be case labels.
     */
    public static final int NET_ERROR = 2;
    public static final int RESPONSE_SUCCESS = 3;
    public static final int LOAD = 4;
    public static final int SYNCLOAD = 5;
    public static final int DISSMISS = 6;

    /**
     * "access_token" is a different key from USER_TOKEN's "token", so reading a value under one
     * key will not find a value stored under the other.
     */
    public static final String TOKEN = "access_token";
    public static final String FORMAT_JSON = "JSON";
    /**
     * This is the standard HTTP request header name that carries cookies.
     */
    public static final String COOKIE = "Cookie";

    /**
     * 请求URL
     */
    public static final String REQUEST_IDENTITY = "/passport/captcha";// 验证码
    /**
     * Every account and login path sits under /passport and is relative, so it needs a base
     * address in front of it.
     */
    public static final String REQUEST_LOGIN_IDENTITY = "/passport/loginCaptcha";// 登录获取验证码
    public static final String REQUEST_REGIST_IDENTIFY = "/passport/registerCaptcha";// 注册获取验证码
    public static final String REQUEST_REGISTER = "/passport/register";// 注册接口
    public static final String REQUEST_FAST_REGISTER = "/passport/fastRegister";// 快速注册
    public static final String REQUEST_LOGIN = "/passport/login";// 登录
    public static final String REQUEST_WXLOGIN = "/passport/wxlogin";
    public static final String REQUEST_LOGOUT = "/passport/logout";// 登出
    public static final String REQUEST_RESET_PASSWORD = "/passport/password/reset";//忘记密码
    public static final String REQUEST_SET_PASSWORD = "/passport/password/set";//设置密码
    public static final String REQUEST_CAPTCHA_LOGIN = "/passport/captchalogin";// 验证码快捷登陆

    /**
     * These are form field names rather than paths, which is why they have no leading slash.
     */
    public static final String IDENTITY_CODE = "captcha";// 验证码约束key
    public static final String PASSWORD = "password";// 登录密码
    public static final String IDENTITY = "account";// 手机号码

    public static final String REQUEST_REGISTER_URL = "/passport/register/url";// 注册链接


    /**
     * The startup, advertising and version paths share the /app prefix, as do the message paths
     * further down.
     */
    public static final String REQUEST_GET_STARTADV = "/app/start";//获取启动页广告
    public static final String REQUEST_AD = "/app/advertise";//获取首页广告
    public static final String REQUEST_UPDATE = "/app/version";


    public static final String REQUEST_NEWS_LIST = "/app/news";//获取资讯列表


    public static final String REQUEST_RANK_LIKE_OP = "/rank/like";//用户点赞
    public static final String REQUEST_RANK_LIKE_LIST = "/rank/likeList";//获取点赞记录列表

    /**
     * These mirror the like and like-list paths above but sit under /scoreRank instead of /rank,
     * so the two pairs reach different resources.
     */
    public static final String REQUEST_NET_RANK_LIKE_OP = "/scoreRank/like";//用户点赞
    public static final String REQUEST_NET_RANK_LIKE_LIST = "/scoreRank/likeList";//获取点赞记录列表

    /**
     * 记分管理相关
     */
    public static final String REQUEST_GET_SCOREHISTORY = "/score/list";//获取记分列表
    /**
     * The feed count path sits under /handicapGame even though it is grouped here with the score
     * paths.
     */
    public static final String REQUEST_GET_CHALLENGE_FEED_COUNT = "/handicapGame/getChallengeFeedCount";//获取动态新消息条数
    public static final String REQUEST_CREATE_SCORE = "/score/create";
    public static final String REQUEST_SCORE_CREATE_TOTAL = "/score/createTotal";
    public static final String REQUEST_SCORE_SUBMIT = "/score/submit";

    public static final String REQUEST_GET_COLLECT = "/user/collectList";//获取收藏列表
    public static final String REQUEST_COLLECT = "/user/collect";
    public static final String REQUEST_SCORE_DETAIL = "/score/detail";//成绩记录详情

    public static final String UPLAOD_AVATAR = "/user/info/portrait";//上传头像
    public static final String REQUEST_GET_USERINFO = "/user/info/get";//获取用户信息
    public static final String REQUEST_GET_CARDINFO = "/user/handicap/get";//获取用户领航数等信息
    public static final String REQUEST_GET_USER_DETAIL = "/user/detail";

    public static final String REQUEST_FREE_ORDER = "/pay/order/free";//创建免费订单
    public static final String REQUEST_PAY_CHECK_ORDER = "/pay/order/get";//查询订单状态
    public static final String REQUEST_PAY_HISTORY = "/pay/order/history";//查询订单历史
    public static final String REQUEST_PAY_CREATE_ORDER = "/v2/pay/order/create";//创建订单

    /**
     * 场地
     */
    public static final String REQUEST_SET_HOMECOURSE = "/course/homeSet";//“我的球场”设置球场
    /**
     * The course paths share /course, while the comment and like paths for course feeds add /feed
     * after it.
     */
    public static final String REQUEST_GET_COURSELIST = "/course/listpage";//获取球场列表
    public static final String REQUEST_GET_BOOK_INFO = "/course/booking";//获取预约球场信息
    public static final String REQUEST_SEND_BOOK_COURSE = "/course/sendBooking";//预约球场Post
    public static final String REQUEST_CONFIRM_BOOK = "/course/confirmBooking";//确认预约
    public static final String REQUEST_MY_BOOK_LIST = "/course/myBookingList";//我的球场预约
    public static final String REQUEST_INIT_BOOK_COURSE = "/course/initBooking";//需要初始化数据
    public static final String REQUEST_COURSE_RATE = "/course/rating";//球场评分
    public static final String REQUEST_RATING_FEED_GET_LIST = "/course/ratingList";
    public static final String REQUEST_RATING_FEED_GET_ALL_LIST = "/course/allRatingList";
    public static final String REQUEST_RATING_FEED_GET_MY_LIST = "/course/myRatingList";

    public static final String REQUEST_COURSE_FEED_GET_COMMENTS = "/course/feed/comment/list";//获取球场动态评论
    public static final String REQUEST_COURSE_FEED_ADD_COMMENT = "/course/feed/comment/add";//球场动态评论
    public static final String REQUEST_COURSE_FEED_DELETE_COMMENT = "/course/feed/comment/delete";//删除球场动态评论
    public static final String REQUEST_COURSE_FEED_GET_LIKES = "/course/feed/like/list";//获取球场动态点赞
    public static final String REQUEST_COURSE_FEED_ADD_LIKE = "/course/feed/like";//球场动态点赞

    /**
     * The booking comment paths sit under /booking, apart from the /course feed comment paths
     * above.
     */
    public static final String REQUEST_BOOK_COMMENT_LIST = "/booking/comment/list";//球场动态评论list
    public static final String REQUEST_BOOK_ADD_COMMENT = "/booking/comment/add";//球场点评
    public static final String REQUEST_BOOK_DELETE_COMMENT = "/booking/comment/delete";//删除球场点评


    /**
     * 用户关系相关
     */
    public static final String REQUEST_KICK = "/user/kick";
    /**
     * The relation paths sit under /relation, while follow, kick, search and info update stay
     * under /user.
     */
    public static final String REQUEST_ADD_STAR = "/user/addStar";//关注
    public static final String REQUEST_APPLY_RELATION = "/relation/apply";//申请关系
    public static final String REQUEST_DEL_RELATION = "/relation/delete";//删除别加的好友
    public static final String REQUEST_DEAL_RELATION = "/relation/deal";//处理关系
    public static final String REQUSET_UPDATE_INFO = "/user/info/update";//更改用户信息
    public static final String REQUEDT_GET_RELATION_LIST = "/relation/list";//获取关系列表
    public static final String REQUEST_SEARCH_USER = "/user/allList";//搜索用户
    public static final String REQUEST_SEARCH_ALL_VIPUSER = "/user/allVipUsers";//全国vip球友列表
    public static final String REQUEST_SEARCH_ALL_USER = "/user/allUsers";//全国球友列表

    /**
     * These three rank paths live under /user, whereas the REQUEST_NET_RANK constants just below
     * use /score.
     */
    public static final String REQUEST_RANK_BY_COURSE = "/user/rankByCourse";
    public static final String REQUEST_RANK_BY_PROVINCE = "/user/rankByProvince";
    public static final String REQUEST_RANK_BY_TEAM = "/user/rankByTeam";

    /**
     * This relative path is the same path that REQUEST_NET_SCORE_RANK_ALL holds in absolute form,
     * so the two reach the same address once BASE_URL is put in front of the relative one.
     */
    public static final String REQUEST_NET_RANK_ALL = "/score/rankAll";//帮手风云榜（全网最帅）
    public static final String REQUEST_NET_RANK_BY_COURSE = "/score/rankByCourse";//帮手风云榜（球场）
    public static final String REQUEST_NET_RANK_BY_PROVINCE = "/score/rankByProvince";//帮手风云榜（省份）


    //领航人相关
    public static final String RQUEST_REFRESH_HANDICAP = "/parter/handicapCompute";//重新计算VIP领航数

    //http请求地址
    public static final String REQUEST_ALL_GAME_LIST = "https://m.scoreapp.example/v1/handicapGame/allList";//全部球会组织列表
    /**
     * These are full addresses rather than relative paths, and each one starts with BASE_URL's
     * exact value; putting a base in front of them again would double the prefix.
     */
    public static final String REQUEST_NET_SCORE_RANK_ALL = "https://m.scoreapp.example/v1/score/rankAll";//帮手风云榜（全网最帅）
    public static final String REQUEST_RANK_ALL = "https://m.scoreapp.example/v1/user/rankAll";//帮手风云榜（全网最帅）
    public static final String REQUEST_APP_CONFIG = "https://m.scoreapp.example/v1/app/config";//App config信息

    /**
     * 场次比赛
     */
    public static final String REQUEST_GAME_CREATE = "/handicapGame/create";//创建比赛
    /**
     * The special variants insert "/special" after "/handicapGame"; for example,
     * "/handicapGame/list" becomes "/handicapGame/special/list" in REQUEST_SPECIAL_GAME_LIST.
     */
    public static final String REQUEST_SPECIAL_GAME_CREATE = "/handicapGame/special/create";//创建特定球组
    public static final String REQUEST_DELETE_COMPETION = "/handicapGame/delete";//删除比赛
    public static final String REQUEST_SPECIAL_DELETE_COMPETION = "/handicapGame/special/delete";//删除特定球组比赛
    public static final String REQUEST_GAME_LIST = "/handicapGame/list";//比赛列表
    public static final String REQUEST_SPECIAL_GAME_LIST = "/handicapGame/special/list";//特定球组比赛列表
    public static final String REQUEST_GET_GROUP_LIST = "/handicapGame/groupList";//个人球会组织列表
    public static final String REQUEST_SPECIAL_ALL_GAME_LIST = "/handicapGame/special/allList";//平台端获取所有特定球会组织列表
    public static final String REQUEST_GET_ALLGROUP_LIST = "/handicapGame/allGroupList";//平台端获取所有球会组织列表
    public static final String REQUEST_GAME_LNIT = "/handicapGame/cupInit";//场地初始化
    public static final String REQUEST_SPECIAL_GAME_LNIT = "/handicapGame/special/cupInit";
    public static final String REQUEST_GAME_INIT = "/handicapGame/gameInit";//创建比赛组织界面初始化
    public static final String REQUEST_ROUND_INIT = "/handicapGame/roundInit";//获取计分信息
    public static final String REQUEST_GET_ROUND_LIDT = "/handicapGame/roundListInit";
    public static final String REQUEST_SCORE_LIST = "/handicapGame/scoreList";
    public static final String REQUEST_GAME_SUBMIT_SCORE = "/handicapGame/scoreSubmit";
    public static final String REQUEST_GAME_SET_RECORDER = "/handicapGame/setRecorder";
    public static final String REQUEST_GAME_GET_FEED_COUNT = "/handicapGame/getFeedCount";//获取动态新消息条数
    public static final String REQUEST_SPECIAL_GAME_GET_FEED_COUNT = "/handicapGame/special/getFeedCount";//获取特定组织动态新消息条数
    public static final String REQUEST_GAME_MEMBER_INIT = "/handicapGame/memberInit";//球会成员列表
    public static final String REQUEST_UPLOAD_GAME_LOGO = "/handicapGame/uploadLogo";//上传球会logo
    public static final String REQUEST_UPLOAD_SPECIAL_GAME_LOGO = "/handicapGame/special/uploadLogo";//上传特定球会logo
    public static final String REQUEST_SPECIAL_UPLOAD_GAME_LOGO = "/handicapGame/special/uploadLogo";//上传特定球会logo
    public static final String REQUEST_GAME_SEARCH_URL = "/game/search/url";//搜索球会
    public static final String REQUEST_SET_WEIGHT = "/team/setWeight";//设置比赛组织权重值
    public static final String REQUEST_EVENT_GET_LIST = "/notice/event/list";//获取赛事提醒列表
    public static final String REQUEST_GET_ALLTEAM = "/team/allList";//所有球队
    public static final String REQUEST_GET_MYTEAM = "/team/myList";//获取我的球队

    public static final String REQUEST_EVENT_DEAL = "/notice/event/deal";//处理赛事提醒通知(同意参赛)
    public static final String REQUEST_EVENT_DELETE = "/notice/event/delete";//处理赛事提醒通知（dissmiss）

    public static final String REQUEST_CHANGE_ROUND_STATUS = "/handicapGame/changeRoundStatus";//比赛记分状态更改
    public static final String REQUEST_CHECK_PWD = "/handicapGame/checkPwd";//验证场次比赛密码
    public static final String REQUEST_PWD_INIT = "/handicapGame/pwdInit";//获取修改密码的数据
    public static final String REQUEST_CREATE_OR_UPDATE = "/handicapGame/createOrUpdate";
    public static final String REQUEST_CREATE_OR_UPDATE_ROUND = "/handicapGame/createOrUpdateRound";
    public static final String REQUEST_AUTO_GROUP = "/handicapGame/autoGroup";
    public static final String REQUEST_DEL_TEAM_MEMBER = "/team/removeMember";
    public static final String REQUEST_TEAM_QUIT = "/team/quit";
    public static final String REQUEST_TEAM_DISSOLVE = "/team/dissolve";
    public static final String REQUEST_GET_INVITE = "/user/inviteList";
    public static final String REQUEST_GET_CHALLENGE = "/handicapGame/challenge";
    public static final String REQUEST_GET_MY_CHALLENGE = "/handicapGame/myChallenge";
    public static final String REQUEST_SEND_CHALLENGE = "/handicapGame/sendChallenge";
    public static final String REQUEST_TEAM_DETAIL = "/team/info";
    public static final String REQUEST_INVITE_LIST = "/team/inviteList";
    public static final String REQUEST_EDIT_CHALLENGE = "/handicapGame/confirmChallenge";
    public static final String REQUEST_TEAM_INVITE_DEAL = "/team/inviteDeal";
    public static final String REQUEST_INVITE_TEAM = "/team/invite";
    public static final String REQUEST_CHALLENGE_COMMENT_LIST = "/challenge/comment/list";//获取动态 挑战赛评论
    public static final String REQUEST_CHALLENGE_ADD_COMMENT = "/challenge/comment/add";//添加挑战赛评论
    public static final String REQUEST_CHALLENGE_DELETE_COMMENT = "/challenge/comment/delete";//删除挑战赛评论

    public static final String REQUEST_GAME_LIVE_SCORE = "/handicapGame/liveScoreSave";//直播比分
    public static final String REQUEST_SPECIAL_GAME_LIVE_SCORE = "/handicapGame/special/liveScoreSave";//直播比分

    /**
     * 比赛（game）相关
     */
    public static final String REQUEST_HANDICAP_GAME_CREATE = "/game/create";
    /**
     * The /game group repeats several action names from /handicapGame, such as cupInit,
     * liveScoreSave and scoreSubmit, so the prefix alone decides which resource is reached.
     */
    public static final String REQUEST_CUP_INIT = "/game/cupInit";
    public static final String REQUEST_GAME_DETAIL = "/game/detail";
    public static final String REQUEST_GET_PK_LIST = "/game/list";
    public static final String REQUEST_DELETE_PK = "/game/delete";
    public static final String REQUEST_SAVE_GAME = "/game/save";
    public static final String REQUEST_SCORE_COMFIRM = "/game/scoreConfirm";
    /**
     * The suffix 2 separates these from REQUEST_GAME_LIVE_SCORE and REQUEST_GAME_SUBMIT_SCORE,
     * which hold the /handicapGame forms of the same actions.
     */
    public static final String REQUEST_GAME_LIVE_SCORE2 = "/game/liveScoreSave";
    public static final String REQUEST_GAME_SUBMIT_SCORE2 = "/game/scoreSubmit";

    /**
     * 球会动态
     */
    public static final String REQUEST_GROUP_FEED_GET_LIST = "/group/feed/list";
    /**
     * Group feed paths share /group/feed, with comments and likes nested one level deeper, the
     * same layout used for course feeds.
     */
    public static final String REQUEST_GROUP_FEED_PUBLISH = "/group/feed/publish";
    public static final String REQUEST_GROUP_FEED_EDIT = "/group/feed/edit";
    public static final String REQUEST_GROUP_FEED_DELETE = "/group/feed/delete";
    public static final String REQUEST_GROUP_FEED_UP = "/group/feed/toUp";
    public static final String REQUEST_GROUP_FEED_GET_COMMENTS = "/group/feed/comment/list";
    public static final String REQUEST_GROUP_FEED_ADD_COMMENT = "/group/feed/comment/add";
    public static final String REQUEST_GROUP_FEED_DELETE_COMMENT = "/group/feed/comment/delete";
    public static final String REQUEST_GROUP_FEED_GET_LIKES = "/group/feed/like/list";
    public static final String REQUEST_GROUP_FEED_ADD_LIKE = "/group/feed/like";

    /**
     * The upload paths split by media type under /res, so the caller picks the path that matches
     * the file it sends.
     */
    public static final String REQUEST_UPLOAD_VIDEO = "/res/video";//上传视频
    public static final String REQUEST_UPLOAD_AUDIO = "/res/audio";//上传音频
    public static final String REQUEST_UPLOAD_PHOTO = "/res/photo";//上传图片

    /**
     * The message paths share /app/message, while the unread count uses /app/msgCount, outside
     * that prefix.
     */
    public static final String REQUEST_DELETE_MSG = "/app/message/delete";//删除消息
    public static final String REQUEST_CLEAR_ALL_MESSAGE = "/app/message/readAll";
    public static final String REQUEST_CLEAR_MESSAGE = "/app/message/read";
    public static final String REQUEST_NOTICE = "/app/message";
    public static final String REQUEST_APP_MSG_COUNT = "/app/msgCount";
    public static final String REQUEST_SET_GAME_ADMIN = "/handicapGame/setGameAdmin";

    /**
     * 球队相关定义
     */
    public static final String REQUEST_TEAM_CREATE = "/team/create";
    /**
     * The team paths share /team, which also holds the quit, dissolve, invite and member paths
     * defined earlier in the game section.
     */
    public static final String REQUEST_TEAM_EDIT = "/team/update";
    public static final String REQUEST_TEAM_MEMBER_LIST = "/team/memberList";
    public static final String REQUEST_TEAM_APPLY = "/team/apply";
    public static final String REQUEST_TEAM_APPLY_DEAL = "/team/applyDeal";
    public static final String REQUEST_TEAM_APPLY_DEAL_NEW = "team/applyDealNew";

    public static final String REQUEST_REGISTER_TEAM = "/team/register";


    /**
     * 服务key定义
     */
    public static final String NICK_NAME = "nickName";

    /**
     * This path sits under /user, next to the info and detail paths.
     */
    public static final String REQUEST_BIND_PHONE = "/user/bindPhone";


    /**
     * 上传图片
     */
    public static String UPLOAD_RESULT = "upload_result";

    //-------------------------------请求参数------------------
    public static final String DEMAND_KEYWORD = "keyword";
    /**
     * The paging keys "start" and "count" are spelled the same here and in the RECOMMEND
     * constants, so either set produces the same parameter names.
     */
    public static final String DEMAND_START = "start";
    public static final String DEMAND_COUNT = "count";

    public static final String RECOMMEND_START = "start";
    public static final String RECOMMEND_COUNT = "count";
    /**
     * This is a short field key, like the paging keys above it, not a path.
     */
    public static final String RECOMMEND_FORBID_OP = "op";


    /**
     * "content" is a field key, with no leading slash, unlike the request paths.
     */
    public static final String FEEDBACK_CONTENT = "content";
    public static final String SET_IMGSCOPE = "set_imgscope";

}
