/*
 * Static helpers that each turn one app action into a POST request to a server endpoint, passing
 * "JSON" as the format argument. Every method except getNetBitmap fills a HashMap of request keys,
 * or takes one the caller built. It then creates a fresh Request, sets one of the int tag
 * constants declared below, and hands the activity's handler, the path or full URL, and the map to
 * sendRequest. Most methods call showLoading or showNetLoading on the activity first; the rest
 * send with no loading call. The class holds no mutable state, so calls have no required order.
 * Several tag constants share a numeric value, and many methods reuse one tag for different
 * endpoints.
 */
package com.tormevel.handicap.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.DebugLog;
import com.tormevel.handicap.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Has only static constants and static methods and is never instantiated here, so concurrent
 * callers share nothing but constant values.
 */
public class ApiClient {
    /**
     * Used only as the log tag in getNetBitmap; getSimpleName yields "ApiClient".
     */
    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Each constant below is only ever handed to setRequestTag. Code that reads responses must
     * compare against these same values, and two constants with equal numbers cannot be told apart
     * by value.
     */
    public final static int TAG_APP_CONFIG = 113;
    public final static int TAG_REQ_NOTICE = 99;
    public final static int TAG_REQ_UPDATE = 100;
    public final static int TAG_REQ_CLEAR_ALL_MESSAGE = 101;
    public final static int TAG_REQ_STARTADV = 103;
    public final static int TAG_REQ_CLEAR_MESSAGE = 102;
    public final static int TAG_REQ_GET_COLLECT = 104;
    public final static int TAG_REQ_COLLECT = 105;
    /**
     * Value 0, set only by advertise.
     */
    public final static int TAG_REQ_AD = 0;

    /**
     * TAG_REQ_LOGIN is set by login, captchalogin and wxLogin, and TAG_REQ_REGISTER by both
     * register and bindPhone. Replies from those paths therefore carry the same tag.
     */
    public final static int TAG_REQ_LOGIN = 11;
    public final static int TAG_REQ_REGISTER = 12;
    public final static int TAG_REQ_GET_USERINFO = 28;
    public final static int TAG_REQ_SET_STAR = 31;
    public final static int TAG_REQ_LOGOUT = 22;
    public final static int TAG_REQ_IDENTITY = 23;
    public final static int TAG_REQ_RESET_PASSWORD = 24;
    public final static int TAG_REQ_SET_PASSWORD = 26;
    public final static int TAG_REQ_CONFIRM_INFO = 27;
    public final static int TAG_REQ_REGIST_URL = 30;

    /**
     * Shared by searchUser, searchAllUser, searchAllVipUser, searchAddFriend and the team overload
     * of getInviteList, even though they hit four different paths.
     */
    public final static int TAG_REQ_SEARCH_USER = 128;

    public final static int TAG_REQ_KICK = 114;

    public final static int TAG_MSG_COUNT = 115;

    public final static int TAG_REQ_FEEDBACK = 21;

    public static final int TAG_REQ_GET_INVITE = 124;

    /**
     * Payment tags in the 500 range; each is set by exactly one method here: createOrder,
     * checkOrder and getPayHistoy.
     */
    public static final int PAY_CREATE_ORDER = 500;
    public static final int PAY_CHECK_ORDER = 501;
    public static final int PAY_HISTORY = 502;

    /**
     * These score tags overlap the team block further down: 601 equals GET_MY_TEAM, 602 equals
     * GET_ALL_TEAM, and 603 equals both CUP_INIT and INVITE_TEAM.
     */
    public static final int SCORE_CREATE = 600;
    public static final int SCORE_DETAIL = 601;
    public static final int SCORE_SUBMIT = 602;
    public static final int SCORE_SUMBIT_TOTAL = 603;
    /**
     * Set only by refreshHandicap.
     */
    public static final int REGRESH_HANDICAP = 700;

    public static final int SCORE_COMFIRM = 608;

    /**
     * Course, score-history, card and game-list tags in the 400 range; none of these values
     * repeats elsewhere in the class.
     */
    public static final int SET_HOME_COURSE = 402;
    public static final int GET_COURSELIST = 401;
    public static final int GET_SCORE_HISTORY = 403;
    public static final int GET_CARD_INFO = 404;
    public static final int GET_PK_LIST = 405;
    public static final int GAME_SEARCH_URL = 407;

    /**
     * Game save/detail/delete, message delete and free-order tags in the 30s, directly below the
     * rank tags that start at 37.
     */
    public static final int TAG_REQ_GAME_DETAIL = 33;
    public static final int TAG_REQ_SAVE_GAME = 32;
    public static final int TAG_REQ_DELETE_MSG = 34;
    public static final int TAG_REQ_DELETE_PK = 35;
    public static final int TAG_REQ_FREE_ORDER = 36;


    /**
     * The rank tags are set both by the fixed-tag rank methods and by rankAll and netScoreRankAll,
     * which pick one of 37, 38, 39 or 43 from the map's sub_type. User-rank and net-score-rank
     * replies therefore share these values.
     */
    public static final int TAG_REQ_RANK_ALL = 37;//获取排行榜
    public static final int TAG_REQ_RANK_BY_PROVINCE = 38;//获取省份排行和城市排行
    public static final int TAG_REQ_RANK_BY_COURSE = 39;//获取球场排行
    public static final int TAG_REQ_RANK_LINE_LIST = 40;//获取排行朋友圈列表
    public static final int TAG_REQ_RANK_LIKE_OP = 41;//排行朋友圈点赞操作
    public static final int TAG_REQ_RANK_BY_TEAM = 43;

    /**
     * Set by deleteCompetion and deleteSpecialCompetion alike.
     */
    public static final int TAG_REQ_DELETE_COMPETION = 42;

    /**
     * Round, game and password init tags plus round create/update and team weight, all in the
     * 679–685 range with distinct values.
     */
    public static final int ROUND_INIT = 680;//轮次初始化
    public static final int GAME_INIT = 681;
    public static final int PWD_INIT = 682;
    public static final int CREATE_OR_UPDATE_ROUND = 679;
    public static final int SET_WEIGHT = 685;

    /**
     * FAST_REGISTER is set only by fastRegister; USER_DETAIL (612) only by getUserDetail.
     */
    public static final int FAST_REGISTER = 671;//快速注册
    public static final int USER_DETAIL = 612;


    /**
     * Feed tags in the 160s. TAG_REQ_FEED_LIKE, TAG_REQ_FEED_ADD_COMMENT and
     * TAG_REQ_FEED_DELETE_COMMEND are each reused by a group-feed method and a course-feed method.
     * TAG_REQ_FEED_GET_LIST is also set by the three course rating list methods.
     */
    public static final int TAG_REQ_FEED_PUBLISH = 160;//发布圈子
    public static final int TAG_REQ_FEED_EDIT = 169;//编辑圈子
    public static final int TAG_REQ_FEED_UP = 168;//置顶圈子
    public static final int TAG_REQ_FEED_GET_LIST = 161;//获取圈子
    public static final int TAG_REQ_FEED_GET_LIKES = 164;//获取圈子点赞的人
    public static final int TAG_REQ_FEED_LIKE = 163;//圈子点赞
    public static final int TAG_REQ_FEED_DELETE = 162;//删除圈子
    public static final int TAG_REQ_FEED_ADD_COMMENT = 165;//添加评论
    public static final int TAG_REQ_FEED_DELETE_COMMEND = 166;//删除评论
    public static final int TAG_REQ_FEED_GET_COMMENTS = 167;//评论列表

    /**
     * Notice-event tags, used by getEventList, dealEvent and deleteEvent.
     */
    public static final int TAG_REQ_GET_EVENT_LIST = 110;//事件列表
    public static final int TAG_REQ_DEAL_EVENT = 111;//处理事件
    public static final int TAG_REQ_DELETE_EVENT = 112;//删除事件

    /**
     * Within this block several names share a value: 603 (CUP_INIT, INVITE_TEAM), 604
     * (TEAM_DETAIL, GET_RELATION_LIST), 605 (APPLY_RELATION, TEAM_APPLY), 606 (DEAL_RELATION,
     * TEAM_CREATE), 607 (DELETE_RELATION, TEAM_EDIT) and 608 (TEAM_MEMBER_LIST, SCORE_COMFIRM). A
     * switch on these values cannot have a case for both names of a pair.
     */
    public static final int CUP_INIT = 603;
    public static final int GET_MY_TEAM = 601;
    public static final int GET_ALL_TEAM = 602;
    public static final int INVITE_TEAM = 603;
    public static final int TEAM_DETAIL = 604;
    public static final int APPLY_RELATION = 605;
    public static final int GET_RELATION_LIST = 604;
    public static final int DEAL_RELATION = 606;
    public static final int DELETE_RELATION = 607;
    public static final int TEAM_APPLY = 605;
    public static final int TEAM_CREATE = 606;
    public static final int TEAM_EDIT = 607;
    public static final int GET_MY_CHALLENGE = 663;
    public static final int TEAM_MEMBER_LIST = 608;
    public static final int TEAM_DEL_MEMBER = 609;
    public static final int TEAM_DISSOLVE = 610;
    public static final int TEAM_REGISTER = 613;
    public static final int TEAM_QUITE = 611;


    /**
     * Game and competition tags in the 650–686 range. GAME_CREATE, GAME_LIST, GAME_LIVE_SCORE,
     * GAME_SUBMIT_SCORE and GAME_CUP_LNIT are each set by several methods that differ only in
     * path.
     */
    public static final int GAME_LIST = 651;
    public static final int GAME_CREATE = 650;
    public static final int GAME_CUP_LNIT = 652;
    public static final int GAME_SUBMIT_SCORE = 654;
    public static final int CREATE_OR_UPDATE_COMPETION = 675;
    public static final int PUSH_BIND = 300;
    public static final int GET_NEWS_LIST = 686;
    public static final int GAME_MEMBER_INIT = 655;
    public static final int GAME_GET_FEED_COUNT = 657;
    public static final int AUTO_GROUP = 683;
    public static final int GAME_SET_RECORDER = 656;
    public static final int GAME_SEND_CHALLENGE = 658;
    public static final int GAME_GET_CHALLENGE = 659;
    public static final int GAME_LIVE_SCORE = 653;
    public static final int CHALLENGE_COMMENT_LIST = 660;
    public static final int CHALLENGE_DELETE_COMMENT = 662;
    public static final int CHALLENGE_ADD_COMMENT = 661;
    public static final int INIT_BOOK_COURSE = 664;
    public static final int SEND_BOOK_COURSE = 665;
    public static final int MY_BOOK_LIST = 666;
    public static final int GET_BOOK_INFO = 667;
    public static final int CONFIRM_BOOK = 668;
    public static final int GET_GROUP_LIST = 669;
    public static final int GET_SCORE_LIST = 670;
    public static final int UPLOAD_GAME_LOGO = 672;
    public static final int SET_GAME_ADMIN = 673;
    public static final int CHECK_PWD = 674;
    public static final int GET_ROUND_LIST = 676;
    public static final int CHANGE_ROUND_STATUS = 678;
    public static final int COURSE_RATE = 684;

    /**
     * Shows loading, then posts account and password to /passport/login under TAG_REQ_LOGIN. The
     * same tag comes back for captchalogin and wxLogin.
     */
    public static void login(BaseActivity activity, String account, String password) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_LOGIN);
        request.sendRequest(activity.getHandler(), "/passport/login", map, "POST", "JSON");
    }

    /**
     * Same flow as login, but the captcha replaces the password and the path is
     * /passport/captchalogin.
     */
    public static void captchalogin(BaseActivity activity, String account, String captcha) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("captcha", captcha);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_LOGIN);
        request.sendRequest(activity.getHandler(), "/passport/captchalogin", map, "POST", "JSON");
    }

    /**
     * Sends an empty map; the session to end is not named in the body.
     */
    public static void logout(BaseActivity activity) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_LOGOUT);
        request.sendRequest(activity.getHandler(), "/passport/logout", map, "POST", "JSON");
    }

    /**
     * All six keys are put unconditionally, so a null inviteCode or captcha is stored as a null
     * value; HashMap allows that. sex is put as an Integer.
     */
    public static void register(BaseActivity activity, String account, String userName, String password, String captcha, String inviteCode, int sex) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("user_name", userName);
        map.put("captcha", captcha);
        map.put("invite_code", inviteCode);
        map.put("sex", sex);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_REGISTER);
        request.sendRequest(activity.getHandler(), "/passport/register", map, "POST", "JSON");
    }

    /**
     * Builds a body with exactly the keys and values register uses and the same TAG_REQ_REGISTER
     * tag, differing only in posting to /user/bindPhone.
     */
    public static void bindPhone(BaseActivity activity, String account, String userName, String password, String captcha, String inviteCode, int sex) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("user_name", userName);
        map.put("captcha", captcha);
        map.put("invite_code", inviteCode);
        map.put("sex", sex);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_REGISTER);
        request.sendRequest(activity.getHandler(), "/user/bindPhone", map, "POST", "JSON");
    }

    /**
     * No loading indicator and an empty body; only the tag TAG_REQ_REGIST_URL separates its reply.
     */
    public static void getRegistUrl(BaseActivity activity) {
        HashMap<String, Object> map = new HashMap<>();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_REGIST_URL);
        request.sendRequest(activity.getHandler(), "/passport/register/url", map, "POST", "JSON");
    }

    // 网络上读取图片的方法(bitmap)
    public static Bitmap getNetBitmap(String url) {
        // Downloads and decodes synchronously on the calling thread, so it must run off Android's
        // main thread, where network access throws NetworkOnMainThreadException. Returns null when
        // the URL string is malformed (MalformedURLException is an IOException), when opening or
        // reading the stream fails, or when BitmapFactory cannot decode the bytes.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Only the exception message is logged; bitmap stays null and is returned as such.
            DebugLog.logw(TAG, "Couldn't load bitmap from url: " + url + "  " + e.getMessage());
        } finally {
            // Closing in finally releases the stream on both success and failure. A failing close
            // is swallowed so an already decoded bitmap is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Paged search: start is the offset and count the page size, both sent as Integers next to the
     * keyword on /user/allList.
     */
    public static void searchUser(BaseActivity activity, String keyword, int start, int count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("start", start);
        map.put("count", count);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_SEARCH_USER);
        request.sendRequest(activity.getHandler(), "/user/allList", map, "POST", "JSON");
    }

    /**
     * Same keys and tag as searchUser but against /user/allUsers.
     */
    public static void searchAllUser(BaseActivity activity, String keyword, int start, int count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("start", start);
        map.put("count", count);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_SEARCH_USER);
        request.sendRequest(activity.getHandler(), "/user/allUsers", map, "POST", "JSON");
    }

    /**
     * Same keys and tag as searchUser but against /user/allVipUsers.
     */
    public static void searchAllVipUser(BaseActivity activity, String keyword, int start, int count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("start", start);
        map.put("count", count);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_SEARCH_USER);
        request.sendRequest(activity.getHandler(), "/user/allVipUsers", map, "POST", "JSON");
    }

    /**
     * Adds team_id to the paged keyword search and posts to /team/inviteList. It reuses
     * TAG_REQ_SEARCH_USER rather than TAG_REQ_GET_INVITE, which the map-taking overload below
     * uses.
     */
    public static void getInviteList(BaseActivity activity, int teamId, String keyword, int start, int count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("start", start);
        map.put("count", count);
        map.put("team_id", teamId);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_SEARCH_USER);
        request.sendRequest(activity.getHandler(), "/team/inviteList", map, "POST", "JSON");
    }

    /**
     * Posts to the same /user/allList path as searchUser with the same tag; the one difference is
     * the extra add_friend key fixed at 1.
     */
    public static void searchAddFriend(BaseActivity activity, String keyword, int start, int count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("start", start);
        map.put("count", count);
        map.put("add_friend", 1);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_SEARCH_USER);
        request.sendRequest(activity.getHandler(), "/user/allList", map, "POST", "JSON");
    }

    /**
     * phone_number is left out when StringUtils.isEmpty reports it empty, while app_key is always
     * sent with a fixed string. The three captcha methods build this body alike and differ only in
     * path.
     */
    public static void getResetIdentityCode(BaseActivity activity, String phoneNumber) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(phoneNumber)) {
            map.put("phone_number", phoneNumber);
        }
        map.put("app_key", "YOUR_APP_KEY");
        Request request = new Request();
        request.setRequestTag(TAG_REQ_IDENTITY);
        request.sendRequest(activity.getHandler(), "/passport/captcha", map, "POST", "JSON");
    }

    /**
     * Captcha request for the login path; body and tag as in getResetIdentityCode.
     */
    public static void getLoginIdentityCode(BaseActivity activity, String phoneNumber) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(phoneNumber)) {
            map.put("phone_number", phoneNumber);
        }
        map.put("app_key", "YOUR_APP_KEY");
        Request request = new Request();
        request.setRequestTag(TAG_REQ_IDENTITY);
        request.sendRequest(activity.getHandler(), "/passport/loginCaptcha", map, "POST", "JSON");
    }

    /**
     * Captcha request for the registration path; body and tag as in getResetIdentityCode.
     */
    public static void getIdentityCode(BaseActivity activity, String phoneNumber) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(phoneNumber)) {
            map.put("phone_number", phoneNumber);
        }
        map.put("app_key", "YOUR_APP_KEY");
        Request request = new Request();
        request.setRequestTag(TAG_REQ_IDENTITY);
        request.sendRequest(activity.getHandler(), "/passport/registerCaptcha", map, "POST", "JSON");
    }

    /**
     * Unlike the captcha requests, phone_number is put without an emptiness check. The new
     * password and captcha travel with it to /passport/password/reset.
     */
    public static void resetPasswordByTel(BaseActivity activity, String phoneNumber, String captcha, String newPwd) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone_number", phoneNumber);
        map.put("app_key", "YOUR_APP_KEY");
        map.put("password", newPwd);
        map.put("captcha", captcha);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RESET_PASSWORD);
        request.sendRequest(activity.getHandler(), "/passport/password/reset", map, "POST", "JSON");
    }

    /**
     * Same path and tag as resetPasswordByTel; the account is identified by an email key instead
     * of phone_number.
     */
    public static void resetPasswordByEmail(BaseActivity activity, String email, String captcha, String newPwd) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("app_key", "YOUR_APP_KEY");
        map.put("password", newPwd);
        map.put("captcha", captcha);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RESET_PASSWORD);
        request.sendRequest(activity.getHandler(), "/passport/password/reset", map, "POST", "JSON");
    }

    /**
     * Sends only the new password; the account is not named in the body.
     */
    public static void setPassWord(BaseActivity activity, String newPwd) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("password", newPwd);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_SET_PASSWORD);
        request.sendRequest(activity.getHandler(), "/passport/password/set", map, "POST", "JSON");
    }

    /**
     * The caller's map is sent as given, with no null check and no keys added.
     */
    public static void updateInfo(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_CONFIRM_INFO);
        request.sendRequest(activity.getHandler(), "/user/info/update", map, "POST", "JSON");
    }

    /**
     * Delegates with fromRec false, so the fromRec key is omitted.
     */
    public static void getUserInfo(BaseActivity activity, String user_id) {
        getUserInfo(activity, user_id, false);
    }

    /**
     * fromRec true adds fromRec=1; false leaves the key out rather than sending 0. No loading
     * indicator is shown.
     */
    public static void getUserInfo(BaseActivity activity, String user_id, boolean fromRec) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", user_id);
        if (fromRec) {
            map.put("fromRec", 1);
        }
        Request request = new Request();
        request.setRequestTag(TAG_REQ_GET_USERINFO);
        request.sendRequest(activity.getHandler(), "/user/info/get", map, "POST", "JSON");
    }


    /**
     * Caller-built map posted to /user/inviteList under TAG_REQ_GET_INVITE, the only method that
     * sets that tag.
     */
    public static void getInviteList(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_GET_INVITE);
        request.sendRequest(activity.getHandler(), "/user/inviteList", map, "POST", "JSON");
    }

    /**
     * Passes a full https URL instead of a path starting with "/" like most methods here; the body
     * is empty and no loading is shown.
     */
    public static void getConfig(BaseActivity activity) {
        HashMap<String, Object> map = new HashMap<>();
        Request request = new Request();
        request.setRequestTag(TAG_APP_CONFIG);
        request.sendRequest(activity.getHandler(), "https://m.golfscore.example/v1/app/config", map, "POST", "JSON");
    }

    /**
     * Caller map goes to /app/start under TAG_REQ_STARTADV, with no loading indicator.
     */
    public static void requestLogo(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_STARTADV);
        request.sendRequest(activity.getHandler(), "/app/start", map, "POST", "JSON");
    }

    /**
     * Empty body and no loading indicator; replies carry TAG_MSG_COUNT.
     */
    public static void getMsgCount(BaseActivity activity) {
        HashMap<String, Object> map = new HashMap<>();
        Request request = new Request();
        request.setRequestTag(TAG_MSG_COUNT);
        request.sendRequest(activity.getHandler(), "/app/msgCount", map, "POST", "JSON");
    }

    /**
     * The from argument is sent under the key user_id, with op as an Integer beside it.
     */
    public static void kick(BaseActivity activity, String from, int op) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", from);
        map.put("op", op);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_KICK);
        request.sendRequest(activity.getHandler(), "/user/kick", map, "POST", "JSON");
    }

    /**
     * Empty body, tag 0, no loading indicator.
     */
    public static void advertise(BaseActivity activity) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_AD);
        request.sendRequest(activity.getHandler(), "/app/advertise", map, "POST", "JSON");
    }


    /**
     * Sends the caller's current version string under key version to /app/version.
     */
    public static void requestUpdateVersion(BaseActivity activity, String currentVersion) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("version", currentVersion);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_UPDATE);
        request.sendRequest(activity.getHandler(), "/app/version", map, "POST", "JSON");
    }

    /**
     * Paged request; start and count are sent as Integers with no other keys.
     */
    public static void requestNotice(BaseActivity activity, int start, int count) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_NOTICE);
        request.sendRequest(activity.getHandler(), "/app/message", map, "POST", "JSON");
    }

    /**
     * Optional keys are put only when present: photo_ids, audio_id and video_id when
     * TextUtils.isEmpty is false (non-null, non-empty), group_type only when groupType > 0, and
     * is_open only when isOpen >= 0. For example, groupType 0, isOpen -1 and an empty photoId send
     * just text and group_id.
     */
    public static void publishGroupFeed(BaseActivity activity, int groupType, int groupId, String content, String photoId, String audio_id, String video_id, int isOpen) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("text", content);
        map.put("group_id", groupId);
        if (!TextUtils.isEmpty(photoId)) {
            map.put("photo_ids", photoId);
        }
        if (!TextUtils.isEmpty(audio_id)) {
            map.put("audio_id", audio_id);
        }
        if (!TextUtils.isEmpty(video_id)) {
            map.put("video_id", video_id);
        }
        // Zero or a negative groupType omits group_type entirely rather than sending 0.
        if (groupType > 0) {
            map.put("group_type", groupType);
        }
        // A negative isOpen leaves is_open out; 0 is still sent.
        if (isOpen >= 0) {
            map.put("is_open", isOpen);
        }
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_PUBLISH);
        request.sendRequest(activity.getHandler(), "/group/feed/publish", map, "POST", "JSON");
    }

    /**
     * Same optional-key rules as publishGroupFeed, keyed by feed_id instead of group_id. There is
     * no group_type option here.
     */
    public static void editGroupFeed(BaseActivity activity, String feedId, String content, String photoId, String audio_id, String video_id, int isOpen) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("text", content);
        map.put("feed_id", feedId);
        if (!TextUtils.isEmpty(photoId)) {
            map.put("photo_ids", photoId);
        }
        if (!TextUtils.isEmpty(audio_id)) {
            map.put("audio_id", audio_id);
        }
        if (!TextUtils.isEmpty(video_id)) {
            map.put("video_id", video_id);
        }
        if (isOpen >= 0) {
            map.put("is_open", isOpen);
        }
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_EDIT);
        request.sendRequest(activity.getHandler(), "/group/feed/edit", map, "POST", "JSON");
    }

    /**
     * Sends only feed_id to /group/feed/delete.
     */
    public static void deleteGroupFeed(BaseActivity activity, String feedId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedId);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_DELETE);
        request.sendRequest(activity.getHandler(), "/group/feed/delete", map, "POST", "JSON");
    }

    /**
     * op is passed through as an Integer; its values are not checked here.
     */
    public static void upGroupFeed(BaseActivity activity, String feedId, int op) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedId);
        map.put("op", op);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_UP);
        request.sendRequest(activity.getHandler(), "/group/feed/toUp", map, "POST", "JSON");
    }

    /**
     * Passes groupType 0, which the overload below treats as "omit group_type".
     */
    public static void getGroupFeedList(BaseActivity activity, int groupId, int start, int count, String key) {
        getGroupFeedList(activity, 0, groupId, start, count, key);
    }

    /**
     * key is put as key_word even when null; only group_type is conditional, sent when groupType >
     * 0. No loading indicator is shown.
     */
    public static void getGroupFeedList(BaseActivity activity, int groupType, int groupId, int start, int count, String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        map.put("group_id", groupId);
        map.put("key_word", key);
        if (groupType > 0) {
            map.put("group_type", groupType);
        }
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_GET_LIST);
        request.sendRequest(activity.getHandler(), "/group/feed/list", map, "POST", "JSON");
    }


    /**
     * Reuses TAG_REQ_FEED_GET_LIST for course ratings, so the reply carries the same tag as a
     * group feed list. The body has course_id in place of group_id.
     */
    public static void getRatingList(BaseActivity activity, int courseId, int start, int count, String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        map.put("course_id", courseId);
        map.put("key_word", key);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_GET_LIST);
        request.sendRequest(activity.getHandler(), "/course/ratingList", map, "POST", "JSON");
    }

    /**
     * Same tag as getRatingList, with no course or user filter in the body.
     */
    public static void getAllRatingList(BaseActivity activity, int start, int count, String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        map.put("key_word", key);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_GET_LIST);
        request.sendRequest(activity.getHandler(), "/course/allRatingList", map, "POST", "JSON");
    }

    /**
     * Filters by user_id and otherwise matches getRatingList's keys and tag.
     */
    public static void getMyRatingList(BaseActivity activity, String user_id, int start, int count, String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        map.put("user_id", user_id);
        map.put("key_word", key);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_GET_LIST);
        request.sendRequest(activity.getHandler(), "/course/myRatingList", map, "POST", "JSON");
    }

    /**
     * Shows loading, then posts feed_id and op to the group feed like path under
     * TAG_REQ_FEED_LIKE.
     */
    public static void doGroupFeedLike(BaseActivity activity, String feedId, int op) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedId);
        map.put("op", op);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_LIKE);
        request.sendRequest(activity.getHandler(), "/group/feed/like", map, "POST", "JSON");
    }


    /**
     * Body and tag are identical to doGroupFeedLike; only the path differs, /course/feed/like.
     */
    public static void doCourseFeedLike(BaseActivity activity, String feedId, int op) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedId);
        map.put("op", op);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_LIKE);
        request.sendRequest(activity.getHandler(), "/course/feed/like", map, "POST", "JSON");
    }


    /**
     * reply_comment_id is sent only when replyCommentId is non-empty, so an empty value makes a
     * top-level comment request.
     */
    public static void addGroupFeedComment(BaseActivity activity, String text, String feedId, String replyCommentId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("text", text);
        map.put("feed_id", feedId);
        if (!TextUtils.isEmpty(replyCommentId)) {
            map.put("reply_comment_id", replyCommentId);
        }
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_ADD_COMMENT);
        request.sendRequest(activity.getHandler(), "/group/feed/comment/add", map, "POST", "JSON");
    }


    /**
     * Course-feed twin of addGroupFeedComment, with the same keys, rule and tag.
     */
    public static void addCourseFeedComment(BaseActivity activity, String text, String feedId, String replyCommentId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("text", text);
        map.put("feed_id", feedId);
        if (!TextUtils.isEmpty(replyCommentId)) {
            map.put("reply_comment_id", replyCommentId);
        }
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_ADD_COMMENT);
        request.sendRequest(activity.getHandler(), "/course/feed/comment/add", map, "POST", "JSON");
    }

    /**
     * Both feed_id and comment_id are sent, unlike deleteGroupFeed, which needs only feed_id.
     */
    public static void deleteGroupFeedComment(BaseActivity activity, String feedId, String comment_id) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedId);
        map.put("comment_id", comment_id);

        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_DELETE_COMMEND);
        request.sendRequest(activity.getHandler(), "/group/feed/comment/delete", map, "POST", "JSON");
    }


    /**
     * Course-feed twin of deleteGroupFeedComment, with the same tag.
     */
    public static void deleteCourseFeedComment(BaseActivity activity, String feedId, String comment_id) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("feed_id", feedId);
        map.put("comment_id", comment_id);

        Request request = new Request();
        request.setRequestTag(TAG_REQ_FEED_DELETE_COMMEND);
        request.sendRequest(activity.getHandler(), "/course/feed/comment/delete", map, "POST", "JSON");
    }

    /**
     * Paged event list with start and count only.
     */
    public static void getEventList(BaseActivity activity, int start, int count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_GET_EVENT_LIST);
        request.sendRequest(activity.getHandler(), "/notice/event/list", map, "POST", "JSON");
    }

    /**
     * event_id and op are both sent as Integers; op is not validated here.
     */
    public static void dealEvent(BaseActivity activity, int event_id, int op) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("event_id", event_id);
        map.put("op", op);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_DEAL_EVENT);
        request.sendRequest(activity.getHandler(), "/notice/event/deal", map, "POST", "JSON");
    }

    /**
     * Sends only event_id.
     */
    public static void deleteEvent(BaseActivity activity, int event_id) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("event_id", event_id);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_DELETE_EVENT);
        request.sendRequest(activity.getHandler(), "/notice/event/delete", map, "POST", "JSON");
    }

    /**
     * Caller map posted with no loading indicator and no null check.
     */
    public static void setHomeCourse(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(SET_HOME_COURSE);
        request.sendRequest(activity.getHandler(), "/course/homeSet", map, "POST", "JSON");
    }

    /**
     * Caller map posted to /course/listpage; paging keys, if any, come from the caller.
     */
    public static void getCourseList(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(GET_COURSELIST);
        request.sendRequest(activity.getHandler(), "/course/listpage", map, "POST", "JSON");
    }

    /**
     * This path carries a /v2 prefix, unlike the other payment calls.
     */
    public static void createOrder(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(PAY_CREATE_ORDER);
        request.sendRequest(activity.getHandler(), "/v2/pay/order/create", map, "POST", "JSON");
    }

    /**
     * Loading shown, then the caller map goes to /pay/order/get.
     */
    public static void checkOrder(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(PAY_CHECK_ORDER);
        request.sendRequest(activity.getHandler(), "/pay/order/get", map, "POST", "JSON");
    }


    /**
     * Despite the news-style name, the request is tagged GAME_SEARCH_URL and posted to
     * /game/search/url.
     */
    public static void getNewsSearchUrl(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(GAME_SEARCH_URL);
        request.sendRequest(activity.getHandler(), "/game/search/url", map, "POST", "JSON");
    }


    /**
     * Loading shown, then the caller map goes to /pay/order/history under PAY_HISTORY.
     */
    public static void getPayHistoy(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(PAY_HISTORY);
        request.sendRequest(activity.getHandler(), "/pay/order/history", map, "POST", "JSON");
    }


    /**
     * Caller map posted to /score/create under SCORE_CREATE (600).
     */
    public static void createScore(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(SCORE_CREATE);
        request.sendRequest(activity.getHandler(), "/score/create", map, "POST", "JSON");
    }

    /**
     * Tag 603 here has the same value as CUP_INIT and INVITE_TEAM.
     */
    public static void submitTotalScore(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(SCORE_SUMBIT_TOTAL);
        request.sendRequest(activity.getHandler(), "/score/createTotal", map, "POST", "JSON");
    }


    /**
     * Tag 601 has the same value as GET_MY_TEAM.
     */
    public static void getScoreDetail(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(SCORE_DETAIL);
        request.sendRequest(activity.getHandler(), "/score/detail", map, "POST", "JSON");
    }

    /**
     * Tag 602 has the same value as GET_ALL_TEAM.
     */
    public static void submitScore(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(SCORE_SUBMIT);
        request.sendRequest(activity.getHandler(), "/score/submit", map, "POST", "JSON");
    }

    /**
     * No loading indicator; posts to /score/list under GET_SCORE_HISTORY.
     */
    public static void getScoreList(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(GET_SCORE_HISTORY);
        request.sendRequest(activity.getHandler(), "/score/list", map, "POST", "JSON");
    }


    /**
     * Posts to /game/list under GET_PK_LIST, without a loading call.
     */
    public static void getPKList(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(GET_PK_LIST);
        request.sendRequest(activity.getHandler(), "/game/list", map, "POST", "JSON");
    }


    /**
     * Posts to /user/handicap/get under GET_CARD_INFO, without a loading call.
     */
    public static void getCardInfo(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(GET_CARD_INFO);
        request.sendRequest(activity.getHandler(), "/user/handicap/get", map, "POST", "JSON");
    }

    /**
     * Marks-all path with a caller map and no loading indicator.
     */
    public static void clearAllMessage(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_CLEAR_ALL_MESSAGE);
        request.sendRequest(activity.getHandler(), "/app/message/readAll", map, "POST", "JSON");
    }

    /**
     * Single-message counterpart of clearAllMessage, with its own tag.
     */
    public static void clearMessage(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_CLEAR_MESSAGE);
        request.sendRequest(activity.getHandler(), "/app/message/read", map, "POST", "JSON");
    }

    /**
     * Shares TAG_REQ_LOGIN with the password and captcha logins but shows no loading indicator.
     */
    public static void wxLogin(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_LOGIN);
        request.sendRequest(activity.getHandler(), "/passport/wxlogin", map, "POST", "JSON");
    }

    /**
     * Caller map posted to /user/addStar with no loading indicator.
     */
    public static void setStar(BaseActivity activity, HashMap<String, Object> map) {

        Request request = new Request();
        request.setRequestTag(TAG_REQ_SET_STAR);
        request.sendRequest(activity.getHandler(), "/user/addStar", map, "POST", "JSON");
    }

    /**
     * Posts to /game/save under TAG_REQ_SAVE_GAME, without a loading call.
     */
    public static void saveGame(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_SAVE_GAME);
        request.sendRequest(activity.getHandler(), "/game/save", map, "POST", "JSON");
    }

    /**
     * Posts to /game/detail under TAG_REQ_GAME_DETAIL, without a loading call.
     */
    public static void getGameDetail(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_GAME_DETAIL);
        request.sendRequest(activity.getHandler(), "/game/detail", map, "POST", "JSON");
    }

    /**
     * Posts to /app/message/delete under TAG_REQ_DELETE_MSG, without a loading call.
     */
    public static void deleteMsg(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_DELETE_MSG);
        request.sendRequest(activity.getHandler(), "/app/message/delete", map, "POST", "JSON");
    }

    /**
     * Posts to /game/delete under TAG_REQ_DELETE_PK, without a loading call.
     */
    public static void deletePK(BaseActivity activity, HashMap<String, Object> map) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_DELETE_PK);
        request.sendRequest(activity.getHandler(), "/game/delete", map, "POST", "JSON");
    }

    /**
     * Uses showNetLoading rather than showLoading, as do the rank methods below.
     */
    public static void freeOrder(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_FREE_ORDER);
        request.sendRequest(activity.getHandler(), "/pay/order/free", map, "POST", "JSON");
    }

    /**
     * The map must hold sub_type whose toString parses as an int. A missing key throws
     * NullPointerException, and non-numeric text throws NumberFormatException, both before any
     * request is sent. sub_type stays in the map and is sent to the server too.
     */
    public static void rankAll(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        // Initialised to TAG_REQ_RANK_ALL so a sub_type outside 0–3 keeps that tag.
        int tag = TAG_REQ_RANK_ALL;
        // 根据 sub_type 决定请求标识
        int subType = Integer.parseInt(map.get("sub_type").toString());
        // Example: sub_type "2" sets tag 39 (TAG_REQ_RANK_BY_COURSE), sub_type 3 sets 43
        // (TAG_REQ_RANK_BY_TEAM), and sub_type 7 falls to default and stays 37.
        switch (subType) {
            case 0:
                tag = TAG_REQ_RANK_ALL;
                break;
            case 1:
                tag = TAG_REQ_RANK_BY_PROVINCE;
                break;
            case 2:
                tag = TAG_REQ_RANK_BY_COURSE;
                break;
            case 3:
                tag = TAG_REQ_RANK_BY_TEAM;
                break;
            default:
                break;
        }
        request.setRequestTag(tag);
        // Uses a full https URL rather than the relative /user/... paths that the fixed-tag rank
        // methods below use.
        request.sendRequest(activity.getHandler(), "https://m.golfscore.example/v1/user/rankAll", map, "POST", "JSON");
    }

    /**
     * Fixed tag 38, the same value rankAll picks for sub_type 1.
     */
    public static void rankByProvince(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_BY_PROVINCE);
        request.sendRequest(activity.getHandler(), "/user/rankByProvince", map, "POST", "JSON");
    }

    /**
     * Fixed tag 39, the same value rankAll picks for sub_type 2.
     */
    public static void rankByCourse(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_BY_COURSE);
        request.sendRequest(activity.getHandler(), "/user/rankByCourse", map, "POST", "JSON");
    }

    /**
     * Fixed tag 43, the same value rankAll picks for sub_type 3.
     */
    public static void rankByTeam(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_BY_TEAM);
        request.sendRequest(activity.getHandler(), "/user/rankByTeam", map, "POST", "JSON");
    }

    /**
     * Like-list for user ranks; getNetLikeList sets the same TAG_REQ_RANK_LINE_LIST for net-score
     * ranks.
     */
    public static void getLikeList(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_LINE_LIST);
        request.sendRequest(activity.getHandler(), "/rank/likeList", map, "POST", "JSON");
    }

    /**
     * Like operation for user ranks; rankNetLike reuses TAG_REQ_RANK_LIKE_OP.
     */
    public static void rankLike(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_LIKE_OP);
        request.sendRequest(activity.getHandler(), "/rank/like", map, "POST", "JSON");
    }

    /**
     * Same sub_type rules and tag mapping as rankAll, including the exceptions on a missing or
     * non-numeric value. The request goes to the score rank URL.
     */
    public static void netScoreRankAll(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        // Defaults to TAG_REQ_RANK_ALL for any sub_type the switch does not list.
        int tag = TAG_REQ_RANK_ALL;
        // 根据 sub_type 决定请求标识
        int subType = Integer.parseInt(map.get("sub_type").toString());
        switch (subType) {
            case 0:
                tag = TAG_REQ_RANK_ALL;
                break;
            case 1:
                tag = TAG_REQ_RANK_BY_PROVINCE;
                break;
            case 2:
                tag = TAG_REQ_RANK_BY_COURSE;
                break;
            case 3:
                tag = TAG_REQ_RANK_BY_TEAM;
                break;
            default:
                break;
        }
        request.setRequestTag(tag);
        request.sendRequest(activity.getHandler(), "https://m.golfscore.example/v1/score/rankAll", map, "POST", "JSON");
    }

    /**
     * Fixed-tag variant posting to the relative /score/rankAll path rather than the full URL
     * netScoreRankAll uses.
     */
    public static void netRankAll(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_ALL);
        request.sendRequest(activity.getHandler(), "/score/rankAll", map, "POST", "JSON");
    }

    /**
     * Net-score twin of rankByProvince; replies carry the same tag 38.
     */
    public static void netRankByProvince(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_BY_PROVINCE);
        request.sendRequest(activity.getHandler(), "/score/rankByProvince", map, "POST", "JSON");
    }

    /**
     * Net-score twin of rankByCourse; replies carry the same tag 39.
     */
    public static void netRankByCourse(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_BY_COURSE);
        request.sendRequest(activity.getHandler(), "/score/rankByCourse", map, "POST", "JSON");
    }

    /**
     * Shares TAG_REQ_RANK_LINE_LIST with getLikeList but posts to /scoreRank/likeList.
     */
    public static void getNetLikeList(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_LINE_LIST);
        request.sendRequest(activity.getHandler(), "/scoreRank/likeList", map, "POST", "JSON");
    }

    /**
     * Shares TAG_REQ_RANK_LIKE_OP with rankLike but posts to /scoreRank/like.
     */
    public static void rankNetLike(BaseActivity activity, HashMap<String, Object> map) {
        activity.showNetLoading();
        Request request = new Request();
        request.setRequestTag(TAG_REQ_RANK_LIKE_OP);
        request.sendRequest(activity.getHandler(), "/scoreRank/like", map, "POST", "JSON");
    }

    /**
     * Paged collection list with no loading indicator.
     */
    public static void requestCollect(BaseActivity activity, int start, int count) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_GET_COLLECT);
        request.sendRequest(activity.getHandler(), "/user/collectList", map, "POST", "JSON");
    }

    /**
     * Sends only link_url, with no emptiness check.
     */
    public static void doCollect(BaseActivity activity, String link_url) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("link_url", link_url);
        Request request = new Request();
        request.setRequestTag(TAG_REQ_COLLECT);
        request.sendRequest(activity.getHandler(), "/user/collect", map, "POST", "JSON");
    }

    /**
     * Tagged 603, the same value as INVITE_TEAM and SCORE_SUMBIT_TOTAL.
     */
    public static void cupInit(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(CUP_INIT);
        request.sendRequest(activity.getHandler(), "/game/cupInit", map, "POST", "JSON");
    }

    /**
     * keyword is put even when null. The tag 604 has the same value as TEAM_DETAIL.
     */
    public static void getRelationList(BaseActivity activity, String keyWord, int start, int count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("keyword", keyWord);
        map.put("start", start);
        map.put("count", count);
        Request request = new Request();
        request.setRequestTag(GET_RELATION_LIST);
        request.sendRequest(activity.getHandler(), "/relation/list", map, "POST", "JSON");

    }

    /**
     * The target user goes under to_user_id; tag 605 equals TEAM_APPLY.
     */
    public static void relationApply(BaseActivity activity, String userId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("to_user_id", userId);
        request.setRequestTag(APPLY_RELATION);
        request.sendRequest(activity.getHandler(), "/relation/apply", map, "POST", "JSON");

    }

    /**
     * Acts on a message by id, with op given as an Integer. DEAL_RELATION (606) has the same value
     * as TEAM_CREATE.
     */
    public static void relationDeal(BaseActivity activity, int msgId, int op) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("op", op);
        map.put("message_id", msgId);
        request.setRequestTag(DEAL_RELATION);
        request.sendRequest(activity.getHandler(), "/relation/deal", map, "POST", "JSON");

    }

    /**
     * Same body and tag as relationDeal, posted to /team/inviteDeal instead.
     */
    public static void teamInviteDeal(BaseActivity activity, int msgId, int op) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("op", op);
        map.put("message_id", msgId);
        request.setRequestTag(DEAL_RELATION);
        request.sendRequest(activity.getHandler(), "/team/inviteDeal", map, "POST", "JSON");

    }

    /**
     * This response is tagged SCORE_COMFIRM (608), the same value as TEAM_MEMBER_LIST, the team
     * member list.
     */
    public static void scoreConfirm(BaseActivity activity, int msgId, int gameId, int op) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", gameId);
        map.put("message_id", msgId);
        map.put("op", op);
        request.setRequestTag(SCORE_COMFIRM);
        request.sendRequest(activity.getHandler(), "/game/scoreConfirm", map, "POST", "JSON");

    }

    /**
     * Same body and tag as relationDeal, posted to /team/applyDeal.
     */
    public static void teamApplyDeal(BaseActivity activity, int msgId, int op) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("op", op);
        map.put("message_id", msgId);
        request.setRequestTag(DEAL_RELATION);
        request.sendRequest(activity.getHandler(), "/team/applyDeal", map, "POST", "JSON");

    }

    /**
     * Unlike the message-based deal methods, this one sends op, team_id and the user id. It still
     * sets DEAL_RELATION.
     */
    public static void teamUserApplyDeal(BaseActivity activity, int teamId, String userId, int op) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("op", op);
        map.put("team_id", teamId);
        map.put("rom_user_id", userId);
        request.setRequestTag(DEAL_RELATION);
        request.sendRequest(activity.getHandler(), "team/applyDealNew", map, "POST", "JSON");

    }

    /**
     * Sends to_user_id only; DELETE_RELATION (607) has the same value as TEAM_EDIT.
     */
    public static void deleteRelation(BaseActivity activity, String userId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("to_user_id", userId);
        request.setRequestTag(DELETE_RELATION);
        request.sendRequest(activity.getHandler(), "/relation/delete", map, "POST", "JSON");

    }

    /**
     * Paged team search; keyword is put even when null, and tag 601 equals SCORE_DETAIL.
     */
    public static void getMyTeam(BaseActivity activity, String keyword, int start, int count) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        map.put("keyword", keyword);
        request.setRequestTag(GET_MY_TEAM);
        request.sendRequest(activity.getHandler(), "/team/myList", map, "POST", "JSON");

    }

    /**
     * Adds a sort string to the paged search. Tag 602 has the same value as SCORE_SUBMIT.
     */
    public static void getAllTeam(BaseActivity activity, String keyword, int start, int count, String sort) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", start);
        map.put("count", count);
        map.put("keyword", keyword);
        map.put("sort", sort);
        request.setRequestTag(GET_ALL_TEAM);
        request.sendRequest(activity.getHandler(), "/team/allList", map, "POST", "JSON");

    }


    /**
     * Invites to_user_id to team_id under tag 603, which equals CUP_INIT and SCORE_SUMBIT_TOTAL.
     */
    public static void inviteTeam(BaseActivity activity, String userId, int teamId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("to_user_id", userId);
        map.put("team_id", teamId);
        request.setRequestTag(INVITE_TEAM);
        request.sendRequest(activity.getHandler(), "/team/invite", map, "POST", "JSON");

    }

    /**
     * Tag 604 has the same value as GET_RELATION_LIST.
     */
    public static void teamDetail(BaseActivity activity, int teamId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_id", teamId);
        request.setRequestTag(TEAM_DETAIL);
        request.sendRequest(activity.getHandler(), "/team/info", map, "POST", "JSON");

    }

    /**
     * Tag 605 has the same value as APPLY_RELATION.
     */
    public static void teamApply(BaseActivity activity, int teamId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_id", teamId);
        request.setRequestTag(TEAM_APPLY);
        request.sendRequest(activity.getHandler(), "/team/apply", map, "POST", "JSON");

    }

    /**
     * Every field is put unconditionally, so null strings are sent as null values. Apart from
     * team_id, the keys match createTeam.
     */
    public static void editTeam(BaseActivity activity, int teamId, String teamName, String description, String province, String city, int isOpen, String createdDate, String logoId, String backgroundUrlId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_id", teamId);
        map.put("team_name", teamName);
        map.put("description", description);
        map.put("province", province);
        map.put("city", city);
        map.put("created_date", createdDate);
        map.put("team_logo_id", logoId);
        map.put("is_open", isOpen);
        map.put("background_url_id", backgroundUrlId);
        Request request = new Request();
        request.setRequestTag(TEAM_EDIT);
        request.sendRequest(activity.getHandler(), "/team/update", map, "POST", "JSON");
    }

    /**
     * Same keys as editTeam minus team_id. TEAM_CREATE (606) has the same value as DEAL_RELATION.
     */
    public static void createTeam(BaseActivity activity, String teamName, String description, String province, String city, int isOpen, String createdDate, String logoId, String backgroundUrlId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_name", teamName);
        map.put("description", description);
        map.put("province", province);
        map.put("city", city);
        map.put("created_date", createdDate);
        map.put("team_logo_id", logoId);
        map.put("is_open", isOpen);
        map.put("background_url_id", backgroundUrlId);
        Request request = new Request();
        request.setRequestTag(TEAM_CREATE);
        request.sendRequest(activity.getHandler(), "/team/create", map, "POST", "JSON");
    }

    /**
     * member_count is taken and sent as a String, not an int.
     */
    public static void registerTeam(BaseActivity activity, String team_name, String contacts, String phone, String member_count) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_name", team_name);
        map.put("contacts", contacts);
        map.put("phone", phone);
        map.put("member_count", member_count);
        Request request = new Request();
        request.setRequestTag(TEAM_REGISTER);
        request.sendRequest(activity.getHandler(), "/team/register", map, "POST", "JSON");
    }

    /**
     * keyword is sent only when TextUtils.isEmpty is false; start and count are always sent. Tag
     * 608 also equals SCORE_COMFIRM.
     */
    public static void getTeamMemberList(BaseActivity activity, int teamId, int start, int count, String keyWord) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_id", teamId);
        map.put("start", start);
        map.put("count", count);
        if (!TextUtils.isEmpty(keyWord)) {
            map.put("keyword", keyWord);
        }
        Request request = new Request();
        request.setRequestTag(TEAM_MEMBER_LIST);
        request.sendRequest(activity.getHandler(), "/team/memberList", map, "POST", "JSON");
    }

    /**
     * The member to remove is sent as to_user_id alongside team_id.
     */
    public static void deleteTeamMemberList(BaseActivity activity, int teamId, String memberUserId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_id", teamId);
        map.put("to_user_id", memberUserId);
        Request request = new Request();
        request.setRequestTag(TEAM_DEL_MEMBER);
        request.sendRequest(activity.getHandler(), "/team/removeMember", map, "POST", "JSON");
    }

    /**
     * Sends only team_id to /team/dissolve.
     */
    public static void dissolveTeam(BaseActivity activity, int teamId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_id", teamId);
        request.setRequestTag(TEAM_DISSOLVE);
        request.sendRequest(activity.getHandler(), "/team/dissolve", map, "POST", "JSON");
    }

    /**
     * Sends only team_id to /team/quit, under TEAM_QUITE.
     */
    public static void quitTeam(BaseActivity activity, int teamId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("team_id", teamId);
        request.setRequestTag(TEAM_QUITE);
        request.sendRequest(activity.getHandler(), "/team/quit", map, "POST", "JSON");
    }

    /**
     * Shows loading, unlike getUserInfo, and posts user_id to /user/detail.
     */
    public static void getUserDetail(BaseActivity activity, String userId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        request.setRequestTag(USER_DETAIL);
        request.sendRequest(activity.getHandler(), "/user/detail", map, "POST", "JSON");
    }

    /**
     * Caller map posted with no loading indicator. GAME_CREATE is also set by createSpecialGame,
     * createHandicapGame and createOrUpdateRound.
     */
    public static void createGame(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_CREATE);
        request.sendRequest(activity.getHandler(), "/handicapGame/create", hashMap, "POST", "JSON");

    }

    /**
     * Special-game twin of createGame, with the same tag.
     */
    public static void createSpecialGame(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_CREATE);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/create", hashMap, "POST", "JSON");

    }

    /**
     * GAME_LIST is shared with the special, all and special-all variants below; only the path
     * differs.
     */
    public static void getGameList(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_LIST);
        request.sendRequest(activity.getHandler(), "/handicapGame/list", hashMap, "POST", "JSON");

    }

    /**
     * Posts to the special list path with the same GAME_LIST tag as getGameList.
     */
    public static void getSpecialGameList(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_LIST);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/list", hashMap, "POST", "JSON");

    }

    /**
     * Uses a full https URL where the neighbouring list methods pass relative paths.
     */
    public static void getAllGameList(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_LIST);
        request.sendRequest(activity.getHandler(), "https://m.golfscore.example/v1/handicapGame/allList", hashMap, "POST", "JSON");

    }

    /**
     * Relative special-all path, same GAME_LIST tag.
     */
    public static void getSpecialAllGameList(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_LIST);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/allList", hashMap, "POST", "JSON");

    }

    /**
     * group_no is sent only when groupNo >= 0. For example, passing -1 sends just game_id, while 0
     * sends group_no 0. No loading indicator is shown.
     */
    public static void gameCupLnit(BaseActivity activity, int gameId, int groupNo) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        if(groupNo>=0){
            hashMap.put("group_no", groupNo);
        }
        Request request = new Request();
        request.setRequestTag(GAME_CUP_LNIT);
        request.sendRequest(activity.getHandler(), "/handicapGame/cupInit", hashMap, "POST", "JSON");

    }

    /**
     * Special-game twin of gameCupLnit, with the same group_no rule and tag.
     */
    public static void gameSpecialCupLnit(BaseActivity activity, int gameId, int groupNo) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        if(groupNo>=0){
            hashMap.put("group_no", groupNo);
        }
        Request request = new Request();
        request.setRequestTag(GAME_CUP_LNIT);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/cupInit", hashMap, "POST", "JSON");

    }

    /**
     * Sends only game_id to /handicapGame/scoreList.
     */
    public static void gameScoreList(BaseActivity activity, int gameId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        Request request = new Request();
        request.setRequestTag(GET_SCORE_LIST);
        request.sendRequest(activity.getHandler(), "/handicapGame/scoreList", hashMap, "POST", "JSON");

    }

    /**
     * Shares the /handicapGame/liveScoreSave path with saveCompetionScore but sets GAME_LIVE_SCORE
     * instead of GAME_SUBMIT_SCORE.
     */
    public static void saveLiveScore(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_LIVE_SCORE);
        request.sendRequest(activity.getHandler(), "/handicapGame/liveScoreSave", hashMap, "POST", "JSON");

    }

    /**
     * Special-game variant, same GAME_LIVE_SCORE tag.
     */
    public static void saveSpecialLiveScore(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_LIVE_SCORE);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/liveScoreSave", hashMap, "POST", "JSON");

    }
    /**
     * Non-handicap game path /game/liveScoreSave, again under GAME_LIVE_SCORE.
     */
    public static void saveGameLiveScore(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_LIVE_SCORE);
        request.sendRequest(activity.getHandler(), "/game/liveScoreSave", hashMap, "POST", "JSON");

    }
    /**
     * Same path as saveLiveScore; only the tag GAME_SUBMIT_SCORE distinguishes its reply.
     */
    public static void saveCompetionScore(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_SUBMIT_SCORE);
        request.sendRequest(activity.getHandler(), "/handicapGame/liveScoreSave", hashMap, "POST", "JSON");
    }

    /**
     * Same path as saveSpecialLiveScore but tagged GAME_SUBMIT_SCORE.
     */
    public static void saveSpecialCompetionScore(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_SUBMIT_SCORE);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/liveScoreSave", hashMap, "POST", "JSON");
    }

    /**
     * Posts to /game/scoreSubmit, still under GAME_SUBMIT_SCORE.
     */
    public static void saveGameCompetionScore(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_SUBMIT_SCORE);
        request.sendRequest(activity.getHandler(), "/game/scoreSubmit", hashMap, "POST", "JSON");
    }

    /**
     * Uses the /game/create path but the GAME_CREATE tag shared with the handicap-game create
     * methods.
     */
    public static void createHandicapGame(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(GAME_CREATE);
        request.sendRequest(activity.getHandler(), "/game/create", hashMap, "POST", "JSON");

    }

    /**
     * Caller map posted to /parter/handicapCompute with no loading indicator.
     */
    public static void refreshHandicap(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(REGRESH_HANDICAP);
        request.sendRequest(activity.getHandler(), "/parter/handicapCompute", hashMap, "POST", "JSON");

    }

    /**
     * Caller map posted to the delete path; deleteSpecialCompetion sets the same tag.
     */
    public static void deleteCompetion(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_DELETE_COMPETION);
        request.sendRequest(activity.getHandler(), "/handicapGame/delete", hashMap, "POST", "JSON");
    }

    /**
     * Special-game delete, sharing TAG_REQ_DELETE_COMPETION.
     */
    public static void deleteSpecialCompetion(BaseActivity activity, HashMap<String, Object> hashMap) {
        Request request = new Request();
        request.setRequestTag(TAG_REQ_DELETE_COMPETION);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/delete", hashMap, "POST", "JSON");
    }


    /**
     * Shows loading, then sends only game_id to /handicapGame/memberInit.
     */
    public static void memberInit(BaseActivity activity, int game_id) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", game_id);
        request.setRequestTag(GAME_MEMBER_INIT);
        request.sendRequest(activity.getHandler(), "/handicapGame/memberInit", map, "POST", "JSON");

    }

    /**
     * Caller map posted to /handicapGame/setRecorder after showLoading, with no null check.
     */
    public static void setRecoder(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(GAME_SET_RECORDER);
        request.sendRequest(activity.getHandler(), "/handicapGame/setRecorder", hashMap, "POST", "JSON");

    }

    /**
     * Sends game_id only; GAME_GET_FEED_COUNT is also used by the special and challenge feed-count
     * calls.
     */
    public static void getFeedCount(BaseActivity activity, int gameId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        request.setRequestTag(GAME_GET_FEED_COUNT);
        request.sendRequest(activity.getHandler(), "/handicapGame/getFeedCount", hashMap, "POST", "JSON");

    }

    /**
     * Special-game twin of getFeedCount.
     */
    public static void getSpecialFeedCount(BaseActivity activity, int gameId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        request.setRequestTag(GAME_GET_FEED_COUNT);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/getFeedCount", hashMap, "POST", "JSON");

    }

    /**
     * Caller map posted to /handicapGame/sendChallenge; editChallenge reuses GAME_SEND_CHALLENGE.
     */
    public static void sendChallenge(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(GAME_SEND_CHALLENGE);
        request.sendRequest(activity.getHandler(), "/handicapGame/sendChallenge", hashMap, "POST", "JSON");

    }

    /**
     * Posts to /handicapGame/confirmChallenge but sets the same tag as sendChallenge.
     */
    public static void editChallenge(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(GAME_SEND_CHALLENGE);
        request.sendRequest(activity.getHandler(), "/handicapGame/confirmChallenge", hashMap, "POST", "JSON");

    }

    /**
     * Sends challenge_id as an Integer.
     */
    public static void getChallengeDetail(BaseActivity activity, int challengeId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("challenge_id", challengeId);
        request.setRequestTag(GAME_GET_CHALLENGE);
        request.sendRequest(activity.getHandler(), "/handicapGame/challenge", hashMap, "POST", "JSON");
    }

    /**
     * Keyed by challenge_id rather than game_id, yet shares GAME_GET_FEED_COUNT with the game
     * feed-count calls.
     */
    public static void getChallengeFeedCount(BaseActivity activity, int challengeId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("challenge_id", challengeId);
        request.setRequestTag(GAME_GET_FEED_COUNT);
        request.sendRequest(activity.getHandler(), "/handicapGame/getChallengeFeedCount", hashMap, "POST", "JSON");
    }

    /**
     * Paged comment list; the booking comment methods below reuse these challenge tags.
     */
    public static void getChallengeCommentList(BaseActivity activity, int challengeId, int start, int count) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("challenge_id", challengeId);
        hashMap.put("start", start);
        hashMap.put("count", count);
        request.setRequestTag(CHALLENGE_COMMENT_LIST);
        request.sendRequest(activity.getHandler(), "/challenge/comment/list", hashMap, "POST", "JSON");
    }

    /**
     * Sends challenge_id and comment_id to /challenge/comment/delete under
     * CHALLENGE_DELETE_COMMENT.
     */
    public static void deleteChallengeComment(BaseActivity activity, int challengeId, String commentId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("challenge_id", challengeId);
        hashMap.put("comment_id", commentId);
        request.setRequestTag(CHALLENGE_DELETE_COMMENT);
        request.sendRequest(activity.getHandler(), "/challenge/comment/delete", hashMap, "POST", "JSON");
    }

    /**
     * reply_comment_id is added only for a non-empty replyId; text is always put.
     */
    public static void addChallengeComment(BaseActivity activity, int challengeId, String replyId, String content) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("challenge_id", challengeId);
        if (!TextUtils.isEmpty(replyId)) {
            hashMap.put("reply_comment_id", replyId);
        }
        hashMap.put("text", content);
        request.setRequestTag(CHALLENGE_ADD_COMMENT);
        request.sendRequest(activity.getHandler(), "/challenge/comment/add", hashMap, "POST", "JSON");
    }

    /**
     * Booking comments are keyed by book_id but tagged CHALLENGE_COMMENT_LIST.
     */
    public static void getBookCommentList(BaseActivity activity, int bookId, int start, int count) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("book_id", bookId);
        hashMap.put("start", start);
        hashMap.put("count", count);
        request.setRequestTag(CHALLENGE_COMMENT_LIST);
        request.sendRequest(activity.getHandler(), "/booking/comment/list", hashMap, "POST", "JSON");
    }

    /**
     * Booking comment deletion, tagged CHALLENGE_DELETE_COMMENT.
     */
    public static void deleteBookComment(BaseActivity activity, int bookId, String commentId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("book_id", bookId);
        hashMap.put("comment_id", commentId);
        request.setRequestTag(CHALLENGE_DELETE_COMMENT);
        request.sendRequest(activity.getHandler(), "/booking/comment/delete", hashMap, "POST", "JSON");
    }

    /**
     * Same reply rule as addChallengeComment, keyed by book_id and tagged CHALLENGE_ADD_COMMENT.
     */
    public static void addBookComment(BaseActivity activity, int bookId, String replyId, String content) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("book_id", bookId);
        if (!TextUtils.isEmpty(replyId)) {
            hashMap.put("reply_comment_id", replyId);
        }
        hashMap.put("text", content);
        request.setRequestTag(CHALLENGE_ADD_COMMENT);
        request.sendRequest(activity.getHandler(), "/booking/comment/add", hashMap, "POST", "JSON");
    }


    /**
     * Caller map posted to /handicapGame/myChallenge after showLoading, with no null check.
     */
    public static void getMyChallenge(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(GET_MY_CHALLENGE);
        request.sendRequest(activity.getHandler(), "/handicapGame/myChallenge", hashMap, "POST", "JSON");

    }

    /**
     * Sends only course_id to /course/initBooking.
     */
    public static void initBookCourse(BaseActivity activity, int courseId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> map = new HashMap<>();
        map.put("course_id", courseId);
        request.setRequestTag(INIT_BOOK_COURSE);
        request.sendRequest(activity.getHandler(), "/course/initBooking", map, "POST", "JSON");

    }

    /**
     * A null map is replaced with an empty one, so an empty body is sent instead of passing null
     * on. Map-taking methods without this guard, such as createOrder, forward null unchanged.
     */
    public static void sendBookCourse(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        if (null == hashMap) {
            hashMap = new HashMap<>();
        }
        request.setRequestTag(SEND_BOOK_COURSE);
        request.sendRequest(activity.getHandler(), "/course/sendBooking", hashMap, "POST", "JSON");

    }

    /**
     * Same null-to-empty guard as sendBookCourse.
     */
    public static void getMyBookList(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        if (null == hashMap) {
            hashMap = new HashMap<>();
        }
        request.setRequestTag(MY_BOOK_LIST);
        request.sendRequest(activity.getHandler(), "/course/myBookingList", hashMap, "POST", "JSON");

    }

    /**
     * Sends book_id only to /course/booking.
     */
    public static void getBookInfo(BaseActivity activity, int bookId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("book_id", bookId);
        request.setRequestTag(GET_BOOK_INFO);
        request.sendRequest(activity.getHandler(), "/course/booking", hashMap, "POST", "JSON");

    }

    /**
     * Sends book_id only to /course/confirmBooking.
     */
    public static void confirmBook(BaseActivity activity, int bookId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("book_id", bookId);
        request.setRequestTag(CONFIRM_BOOK);
        request.sendRequest(activity.getHandler(), "/course/confirmBooking", hashMap, "POST", "JSON");

    }

    /**
     * Sends game_id; getALlGroupList posts to the all-groups path with the same GET_GROUP_LIST
     * tag.
     */
    public static void getGroupList(BaseActivity activity, int gameId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        request.setRequestTag(GET_GROUP_LIST);
        request.sendRequest(activity.getHandler(), "/handicapGame/groupList", hashMap, "POST", "JSON");
    }

    /**
     * All-groups variant; replies carry the same tag as getGroupList.
     */
    public static void getALlGroupList(BaseActivity activity, int gameId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        request.setRequestTag(GET_GROUP_LIST);
        request.sendRequest(activity.getHandler(), "/handicapGame/allGroupList", hashMap, "POST", "JSON");
    }

    /**
     * Caller map posted to /passport/fastRegister under FAST_REGISTER, with no null check.
     */
    public static void fastRegister(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        request.setRequestTag(FAST_REGISTER);
        request.sendRequest(activity.getHandler(), "/passport/fastRegister", hashMap, "POST", "JSON");
    }

    /**
     * logo_id is an int here, sent with game_id.
     */
    public static void updateGameLogo(BaseActivity activity, int gameId, int logoId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        hashMap.put("logo_id", logoId);
        request.setRequestTag(UPLOAD_GAME_LOGO);
        request.sendRequest(activity.getHandler(), "/handicapGame/uploadLogo", hashMap, "POST", "JSON");
    }

    /**
     * Special-game twin of updateGameLogo, with the same UPLOAD_GAME_LOGO tag.
     */
    public static void updateSpecialGameLogo(BaseActivity activity, int gameId, int logoId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        hashMap.put("logo_id", logoId);
        request.setRequestTag(UPLOAD_GAME_LOGO);
        request.sendRequest(activity.getHandler(), "/handicapGame/special/uploadLogo", hashMap, "POST", "JSON");
    }


    /**
     * The new admin is named by user_id as a String next to game_id.
     */
    public static void setGameAdmin(BaseActivity activity, int gameId, String userId) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("game_id", gameId);
        hashMap.put("user_id", userId);
        request.setRequestTag(SET_GAME_ADMIN);
        request.sendRequest(activity.getHandler(), "/handicapGame/setGameAdmin", hashMap, "POST", "JSON");
    }

    /**
     * Sends the password under key password, the only key in the body.
     */
    public static void checkPwd(BaseActivity activity, String pwd) {
        activity.showLoading();
        Request request = new Request();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("password", pwd);
        request.setRequestTag(CHECK_PWD);
        request.sendRequest(activity.getHandler(), "/handicapGame/checkPwd", hashMap, "POST", "JSON");
    }


    /**
     * Null map becomes an empty one before sending.
     */
    public static void createOrUpdateCompetion(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        if (null == hashMap) {
            hashMap = new HashMap<>();
        }
        request.setRequestTag(CREATE_OR_UPDATE_COMPETION);
        request.sendRequest(activity.getHandler(), "/handicapGame/createOrUpdate", hashMap, "POST", "JSON");
    }

    /**
     * Null map becomes an empty one before sending. The request is tagged GAME_CREATE, so its
     * reply shares that value with the create methods.
     */
    public static void createOrUpdateRound(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        if (null == hashMap) {
            hashMap = new HashMap<>();
        }
        request.setRequestTag(GAME_CREATE);
        request.sendRequest(activity.getHandler(), "/handicapGame/createOrUpdateRound", hashMap, "POST", "JSON");
    }


    /**
     * Null map becomes an empty one before sending; tag AUTO_GROUP.
     */
    public static void autoGroup(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        if (null == hashMap) {
            hashMap = new HashMap<>();
        }
        request.setRequestTag(AUTO_GROUP);
        request.sendRequest(activity.getHandler(), "/handicapGame/autoGroup", hashMap, "POST", "JSON");
    }


    /**
     * Posts game_id to /handicapGame/roundListInit under GET_ROUND_LIST.
     */
    public static void getRoundList(BaseActivity activity, int gameId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_id", gameId);
        Request request = new Request();
        request.setRequestTag(GET_ROUND_LIST);
        request.sendRequest(activity.getHandler(), "/handicapGame/roundListInit", map, "POST", "JSON");

    }

    /**
     * Sends game_id only, tagged GAME_INIT.
     */
    public static void gameInit(BaseActivity activity, int gameId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_id", gameId);
        Request request = new Request();
        request.setRequestTag(GAME_INIT);
        request.sendRequest(activity.getHandler(), "/handicapGame/gameInit", map, "POST", "JSON");

    }

    /**
     * Keyed by round_id rather than game_id.
     */
    public static void roundInit(BaseActivity activity, int roundId) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("round_id", roundId);
        Request request = new Request();
        request.setRequestTag(ROUND_INIT);
        request.sendRequest(activity.getHandler(), "/handicapGame/roundInit", map, "POST", "JSON");

    }

    /**
     * status is passed as an Integer and not range-checked here.
     */
    public static void changeRoundStatus(BaseActivity activity, int roundId, int status) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("round_id", roundId);
        map.put("status", status);
        Request request = new Request();
        request.setRequestTag(CHANGE_ROUND_STATUS);
        request.sendRequest(activity.getHandler(), "/handicapGame/changeRoundStatus", map, "POST", "JSON");

    }

    /**
     * Empty body; only the tag PWD_INIT identifies the call.
     */
    public static void pwdInit(BaseActivity activity) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        Request request = new Request();
        request.setRequestTag(PWD_INIT);
        request.sendRequest(activity.getHandler(), "/handicapGame/pwdInit", map, "POST", "JSON");

    }

    /**
     * Null map becomes an empty one before posting to /course/rating.
     */
    public static void courseRate(BaseActivity activity, HashMap<String, Object> hashMap) {
        activity.showLoading();
        Request request = new Request();
        if (null == hashMap) {
            hashMap = new HashMap<>();
        }
        request.setRequestTag(COURSE_RATE);
        request.sendRequest(activity.getHandler(), "/course/rating", hashMap, "POST", "JSON");
    }

    /**
     * team_id and op as Integers; op is not validated here.
     */
    public static void setWeight(BaseActivity activity, int teamId, int op) {
        activity.showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        map.put("op", op);
        Request request = new Request();
        request.setRequestTag(SET_WEIGHT);
        request.sendRequest(activity.getHandler(), "/team/setWeight", map, "POST", "JSON");

    }

    /**
     * Null map becomes an empty one, then the request posts to /app/news under GET_NEWS_LIST.
     */
    public static void getNewsList(BaseActivity activity, HashMap<String, Object> map) {
        activity.showLoading();
        Request request = new Request();
        if (null == map) {
            map = new HashMap<>();
        }
        request.setRequestTag(GET_NEWS_LIST);
        request.sendRequest(activity.getHandler(), "/app/news", map, "POST", "JSON");
    }
}
