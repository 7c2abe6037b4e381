/*
 * Builds each server endpoint address by appending "/api/" and a fixed name to the server_url
 * string resource. Every accessor calls url() when it is called, except SEND_CODE_SMS_LOGIN, which
 * is computed once when the class is first loaded. Most accessors are static, but indexUrl,
 * lPW_sendcode, lostPassWord, loadRegist and sendVcode are instance methods, so callers need a
 * CompressUrl object for them. getToken returns the shared token from Constants instead of an
 * address.
 */
package cn.lanvevia.yxtea.core;

import cn.lanvevia.android.comm.base.Constants;
import cn.lanvevia.yxtea.R;

/**
 * 服务器接口地址：BASE + "/api/" + 成员名，BASE 取自字符串资源 server_url。
 */
public class CompressUrl {

    /** 客服电话 */
    public static final String phoneNum = "tel:4000000000";

    /**
     * Evaluated during class initialization, so YXApplication must already provide its context the
     * first time CompressUrl is touched. The value then stays fixed for the life of the process.
     */
    public static final String SEND_CODE_SMS_LOGIN = url("SEND_CODE_SMS_LOGIN");

    /**
     * Concatenates without checking slashes, so a server_url ending in "/" yields "//api/". name
     * is inserted exactly as written, so it must match the server's path segment, case included.
     */
    private static String url(String name) {
        return YXApplication.getAppContext().getString(R.string.server_url) + "/api/" + name;
    }

    /**
     * Reads Constants.TOKEN on each call, so it returns whatever that field holds at that moment.
     * It has no relation to server_url.
     */
    public static String getToken() {
        return Constants.TOKEN;
    }

    /**
     * This and the next four accessors use no instance state; they are instance methods only in
     * how they are declared.
     */
    public String indexUrl() {
        return url("indexUrl");
    }

    public String lPW_sendcode() {
        return url("lPW_sendcode");
    }

    public String lostPassWord() {
        return url("lostPassWord");
    }

    public String loadRegist() {
        return url("loadRegist");
    }

    public String sendVcode() {
        return url("sendVcode");
    }

    /**
     * The path segment comes from the string literal, not the method name. Renaming a method
     * leaves its endpoint unchanged, while editing the literal changes which endpoint is called.
     */
    public static String Login() {
        return url("Login");
    }

    public static String getVersion() {
        return url("getVersion");
    }

    public static String getNoticeUrl() {
        return url("getNoticeUrl");
    }

    public static String getSystemMessage() {
        return url("getSystemMessage");
    }

    public static String getSystemMessageVisited() {
        return url("getSystemMessageVisited");
    }

    public static String orgEditUrl() {
        return url("orgEditUrl");
    }

    public static String getUpDateTea() {
        return url("getUpDateTea");
    }

    public static String getUpdataArea() {
        return url("getUpdataArea");
    }

    public static String getAlbumSelectUrl() {
        return url("getAlbumSelectUrl");
    }

    public static String getAlbumAddUrl() {
        return url("getAlbumAddUrl");
    }

    public static String getAlbumDeleteUrl() {
        return url("getAlbumDeleteUrl");
    }

    public static String getAuthorUrl() {
        return url("getAuthorUrl");
    }

    public static String getAuthAuditUrl() {
        return url("getAuthAuditUrl");
    }

    public static String getExper() {
        return url("getExper");
    }

    public static String getAddExper() {
        return url("getAddExper");
    }

    public static String getExperUpDate() {
        return url("getExperUpDate");
    }

    public static String getDeleteExper() {
        return url("getDeleteExper");
    }

    public static String getUserMajorCategory() {
        return url("getUserMajorCategory");
    }

    public static String getUserMajorCategorySelected() {
        return url("getUserMajorCategorySelected");
    }

    public static String getUserMajorAdd() {
        return url("getUserMajorAdd");
    }

    public static String getAddCourse() {
        return url("getAddCourse");
    }

    public static String getCourseListUrl() {
        return url("getCourseListUrl");
    }

    public static String getFindCourse() {
        return url("getFindCourse");
    }

    public static String getCourseDeleteUrl() {
        return url("getCourseDeleteUrl");
    }

    /**
     * Like every accessor here, this returns only an address; the request itself and its
     * parameters are built by the caller.
     */
    public static String getLessonUpDate() {
        return url("getLessonUpDate");
    }

    public static String getShouKeTime() {
        return url("getShouKeTime");
    }

    public static String getSelectedShouKeTime() {
        return url("getSelectedShouKeTime");
    }

    public static String getRentClassRoom() {
        return url("getRentClassRoom");
    }

    public static String getRentClassRoomDetail() {
        return url("getRentClassRoomDetail");
    }

    public static String getRentTimeDays() {
        return url("getRentTimeDays");
    }

    public static String getRentTimesOfDay() {
        return url("getRentTimesOfDay");
    }

    public static String getClassRoomDeleteUrl() {
        return url("getClassRoomDeleteUrl");
    }

    public static String getAddCourseOrderUrl() {
        return url("getAddCourseOrderUrl");
    }

    public static String getOrderBuyerUrl() {
        return url("getOrderBuyerUrl");
    }

    public static String getOrderSelectUrl() {
        return url("getOrderSelectUrl");
    }

    public static String getOrderCancelUrl() {
        return url("getOrderCancelUrl");
    }

    public static String getOrderCloseUrl() {
        return url("getOrderCloseUrl");
    }

    public static String getOrderCourseConfirmUrl() {
        return url("getOrderCourseConfirmUrl");
    }

    public static String getOrderMidifyPriceUrl() {
        return url("getOrderMidifyPriceUrl");
    }

    public static String getMallScoreDetailUrl() {
        return url("getMallScoreDetailUrl");
    }

    public static String getMallUrl() {
        return url("getMallUrl");
    }

    public static String getMallExchDet() {
        return url("getMallExchDet");
    }

    public static String getCommentPeddingUrl() {
        return url("getCommentPeddingUrl");
    }

    public static String getCommentAddUrl() {
        return url("getCommentAddUrl");
    }

    public static String getCommentUpdateUrl() {
        return url("getCommentUpdateUrl");
    }

    /**
     * The seven getDoc accessors from here on differ only in their segment name, and each returns
     * its own address.
     */
    public static String getDocAbout() {
        return url("getDocAbout");
    }

    public static String getDocAgreement() {
        return url("getDocAgreement");
    }

    public static String getDocPay() {
        return url("getDocPay");
    }

    public static String getDocRights() {
        return url("getDocRights");
    }

    public static String getDocComment() {
        return url("getDocComment");
    }

    public static String getDocNorm() {
        return url("getDocNorm");
    }

    public static String getDocAq() {
        return url("getDocAq");
    }

    public static String getFeedbackUrl() {
        return url("getFeedbackUrl");
    }

    public static String getCourseSheetUrl() {
        return url("getCourseSheetUrl");
    }

    public static String getCommentListUrl() {
        return url("getCommentListUrl");
    }

    public static String getClassRoomListUrl() {
        return url("getClassRoomListUrl");
    }

    /**
     * Returns only the address; no upload happens in this class.
     */
    public static String uploadVideo() {
        return url("uploadVideo");
    }

    public static String getArtUserHome() {
        return url("getArtUserHome");
    }
}
