/*
 * Holds the app's fixed values and its per-device record of the signed-in user. Most String
 * constants are keys into the default shared preferences. The static getters read those keys and
 * return null when a key is absent, except getFaceCheck, which returns "N". saveCurrentUser,
 * saveUserCheckInfo and setFaceCheck write the keys. getCurrentUser assembles a User from the
 * getters, so it reflects whatever was last written. The class also keeps lookup maps filled in
 * static blocks, storage paths computed when the class loads, and a few mutable static fields
 * shared across the whole process.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tc.xty.domain.Photo;
import com.tc.xty.domain.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Constant {

    public static final String ARG_FROM_ORG = "ARG_FROM_ORG";

    public static final String ARG_FROM_USER = "ARG_FROM_USER";

    /**
     * Message status codes: the send states use -1, 1 and -10 and the receive states use -5 and 0,
     * so all five values are distinct and a stored status maps back to exactly one state.
     */
    public static final int SEND_MESSAGE_INIT = -1;

    public static final int SEND_MESSAGE_SUCCESS_TWO_CHAT = 1;

    public static final int SEND_MESSAGE_FAIL = -10;

    public static final int RECEIVE_MESSAGE_UNREAD = -5;

    public static final int RECEIVE_MESSAGE_READ = 0;

    /**
     * These keys hold the signed-in user's profile in the default shared preferences; the getters
     * below and saveCurrentUser read and write through these same names.
     */
    public static final String PREF_USER_JID = "PREF_USER_JID";

    public static final String PREF_USER_NAME = "PREF_USER_NAME";

    public static final String PREF_USER_PHOTO_FILE_NAME = "PREF_USER_PHOTO_FILE_NAME";

    /**
     * This one key is read by both getCurrentUserIMPassword and getCurrentUserPassword and removed
     * by clearUserPassword.
     */
    public static final String PREF_USER_PASSWORD = "PREF_USER_PASSWORD";

    public static final String PREF_USER_PHONE = "PREF_USER_PHONE";

    public static final String PREF_USER_EMAIL = "PREF_USER_EMAIL";

    public static final String PREF_USER_POSTNAME = "PREF_USER_POSTNAME";

    public static final String PREF_USER_COMPANYNAME = "PREF_USER_COMPANYNAME";

    public static final String PREF_USER_COMPID = "PREF_USER_COMPID";

    /**
     * saveCurrentUser writes this key only when the user's temp company id is non-null, and
     * getCurrentUser does not read it back.
     */
    public static final String PREF_USER_TEMPCOMPID = "PREF_USER_TEMPCOMPID";

    public static final String PREF_USER_ORG = "PREF_USER_ORG";

    public static final String PREF_USER_ROLE = "PREF_USER_ROLE";

    /**
     * The stored value under this key is read by getXtDomain; the key string is "LIFE_DOMAIN",
     * which differs from the constant's name.
     */
    public static final String LIFE_DOMAIN_URL = "LIFE_DOMAIN";

    /**
     * Like LIFE_DOMAIN_URL, these constants hold key strings rather than addresses; a value stored
     * under one can be read back with queryLocalStoredValue.
     */
    public static final String MESSAGE_URL = "MESSAGE_URL";

    public static final String LIFE_COMPANY_INFO_URL = "LIFE_COMPANY_INFO_URL";

    public static final String LIFE_CRM_URL = "LIFE_CRM_URL";

    public static final String LIFE_CRM_OTHER_URL = "LIFE_CRM_OTHER_URL";

    public static final String LIFE_PLAN_OWER_URL = "LIFE_PLAN_OWER_URL";

    public static final String LIFE_PLAN_OWN_OWER_URL = "LIFE_PLAN_OWN_OWER_URL";

    public static final String LIFE_PLAN_QUERY_URL = "LIFE_PLAN_QUERY_URL";

    public static final String LIFE_PLAN_QUERY_ONE_URL = "LIFE_PLAN_QUERY_ONE_URL";

    public static final String LIFE_SAVE_USERPHOTO_URL = "LIFE_SAVE_USERPHOTO_URL";

    public static final String LIFE_SAVE_NICKNAME_URL = "LIFE_SAVE_NICKNAME_URL";

    public static final String LIFE_PLAN_DELETE_OWER_URL = "LIFE_PLAN_DELETE_OWER_URL";

    public static final String LIFE_PLAN_SAVE_OWER_URL = "LIFE_PLAN_SAVE_OWER_URL";

    public static final String LIFE_PLAN_SAVE_URL = "LIFE_PLAN_SAVE_URL";

    public static final String LIFE_PLAN_DELETE_URL = "LIFE_PLAN_DELETE_URL";

    public static final String LIFE_SAVEUSER_URL = "LIFE_SAVEUSER_URL";

    public static final String LIFE_SAVEDEP_URL = "LIFE_SAVEDEP_URL";

    public static final String LIFE_SAVECUSTOMER_URL = "LIFE_SAVECUSTOMER_URL";

    public static final String LIFE_SAVESUPPLIER_URL = "LIFE_SAVESUPPLIER_URL";

    public static final String LOGIN_TRY_NUM = "LOGIN_TRY_NUM";

    /**
     * The private root id and name are read by getCurrentUserPrivateRootID and
     * getCurrentUserPrivateRootName; the other root keys have no getter in this class.
     */
    public static final String PRIVATE_CONTACT_ORG_ROOT_ID = "PRIVATE_CONTACT_ORG_ROOT_ID";

    public static final String PRIVATE_CONTACT_ORG_ROOT_NAME = "PRIVATE_CONTACT_ORG_ROOT_NAME";

    public static final String ENTERPRICE_CONTACT_ORG_ROOT_ID = "ENTERPRICE_CONTACT_ORG_ROOT_ID";

    public static final String ENTERPRICE_CONTACT_ORG_ROOT_NAME = "ENTERPRICE_CONTACT_ORG_ROOT_NAME";

    public static final String SUPPLIER_CONTACT_ORG_ROOT_ID = "SUPPLIER_CONTACT_ORG_ROOT_ID";

    public static final String CUSTOMER_CONTACT_ORG_ROOT_ID = "CUSTOMER_CONTACT_ORG_ROOT_ID";

    public static final String IM_APK_FILE_URL = "IM_APK_FILE_URL";

    public static final String IM_LAST_VERSION_DEC = "IM_LAST_VERSION_DEC";

    public static final String VERSION_NAME = "VERSION_NAME";

    public static final String FILE_HANDLER_URL = "FILE_HANDLER_URL";

    public static final String FILE_DOMAIN_URL = "FILE_DOMAIN_URL";

    /**
     * These are intent extra keys; the sender and the receiver must use the same constant for the
     * value to be found.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public static final String EXTRA_MESSAGE_FROM = "EXTRA_MESSAGE_FROM";

    public static final String EXTRA_MESSAGE_BODY = "EXTRA_MESSAGE_BODY";

    public static final String EXTRA_MOBILE_OFFICE_URL = "EXTRA_MOBILE_OFFICE_URL";

    public static final String EXTRA_MOBILE_OFFICE_SYS = "EXTRA_MOBILE_OFFICE_SYS";

    public static final String EXTRA_MOBILE_OFFICE = "EXTRA_MOBILE_OFFICE";

    public static final String INTENT_MESSAGE = "com.jl.jlgtpt.message";

    public static final String INTENT_MOBILE_OFFICE = "com.jl.jlgtpt.mobileoffice";

    /**
     * 30720 equals 30 × 1024.
     */
    public static final int FILE_PART_SIZE = 30720;

    public static final String PERM_PRIVATE = "com.jl.jlgtpt.PRIVATE";

    /**
     * 300000 is 5 × 60 × 1000, which is five minutes when read as milliseconds.
     */
    public static final int FIVE_MINUTE = 300000;

    /**
     * The path starts with "/", so joining it to a base that already ends in "/" produces a
     * doubled slash.
     */
    public static final String REGISTER = "/public/AppRegister/saveUser.do";

    /**
     * Each getter opens the default shared preferences for the given context and returns the
     * stored string, or null if the key was never written or was removed.
     */
    public static String getCurrentUserJid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_JID, null);
    }

    public static String getCurrentUserName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_NAME, null);
    }

    public static String getCurrentUserPhone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_PHONE, null);
    }



    public static String getCurrentUserPhotoFileName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_PHOTO_FILE_NAME, null);
    }

    /**
     * This reads the same key as getCurrentUserPassword, so the two always return the same value.
     */
    public static String getCurrentUserIMPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_PASSWORD, null);
    }

    public static String getCurrentUserPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_PASSWORD, null);
    }

    /**
     * Only the password is removed; commit() writes synchronously, so a getter called right after
     * already returns null.
     */
    public static void clearUserPassword(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_USER_PASSWORD).commit();
    }

    public static String getCurrentUserEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_EMAIL, null);
    }

    public static String getCurrentUserPostName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_POSTNAME, null);
    }

    public static String getCurrentUserPrivateRootID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PRIVATE_CONTACT_ORG_ROOT_ID, null);
    }

    public static String getCurrentUserPrivateRootName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PRIVATE_CONTACT_ORG_ROOT_NAME, null);
    }

    public static String getCurrentUserCompId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_COMPID, null);
    }

    /**
     * This returns the id from the last saveCurrentUser call whose tempCompId was non-null; a
     * later save with a null tempCompId leaves it unchanged.
     */
    public static String getCurrentUserTempCompId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_TEMPCOMPID, null);
    }

    public static String getCurrentUserCompanyName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_COMPANYNAME, null);
    }

    public static String getCurrentUserOrgName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_USER_ORG, null);
    }

    public static String getXtDomain(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                LIFE_DOMAIN_URL, null);
    }

    /**
     * The default is "N" rather than null, so a flag that was never set compares equal to "N".
     */
    public static String getFaceCheck(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                FACE_CHECK, "N");
    }

    /**
     * The flag is stored under FACE_CHECK; passing null removes the key, after which getFaceCheck
     * returns "N" again.
     */
    public static void setFaceCheck(Context context, String faceCheck) {
         PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                FACE_CHECK, faceCheck).commit();
    }



    //获取当前用户
    public static User getCurrentUser(Context context) {
        // A new User is built on every call from the individual getters. The temp company id and
        // role are not copied, and a Photo is created even when the stored file name is null.
        User user = new User();
        user.setName(getCurrentUserName(context));
        user.setJid(getCurrentUserJid(context));
        user.setEmail(getCurrentUserEmail(context));
        user.setPassWord(getCurrentUserPassword(context));
        user.setMobile(getCurrentUserPhone(context));
        user.setPhoto(new Photo(getCurrentUserPhotoFileName(context)));
        user.setPostName(getCurrentUserPostName(context));
        user.setCompId(getCurrentUserCompId(context));
        user.setCompanyName(getCurrentUserCompanyName(context));
        user.setOrg(getCurrentUserOrgName(context));
        return user;
    }

    //保存当前用户
    public static void saveCurrentUser(Context context, User user) {
        Log.d(TAG, user.toString());
        // Each field gets its own edit() and commit(), so these are separate synchronous writes
        // rather than one batch. A null value removes that key, as
        // SharedPreferences.Editor.putString defines. The JID, password and photo are not written
        // here, so they keep their earlier values.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                PREF_USER_NAME, user.getName()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                PREF_USER_EMAIL, user.getEmail()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                PREF_USER_PHONE, user.getMobile()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                PREF_USER_POSTNAME, user.getPostName()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                PREF_USER_COMPID, user.getCompId()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                PREF_USER_COMPANYNAME, user.getCompanyName()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                PREF_USER_ORG, user.getOrg()).commit();
        // The null check keeps a previously saved temp company id when the new user has none,
        // instead of clearing it.
        if(user.getTempCompId() != null){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                    PREF_USER_TEMPCOMPID, user.getTempCompId()).commit();
        }
    }

    //保存用户信息
    public static void saveUserCheckInfo(Context context,String key,String msg){
        // This writes any string under a key the caller chooses; queryLocalStoredValue reads it
        // back and returns null if the key is absent.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                key,msg).commit();
    }

    /**
     * 查询本地存取SharedPreferences中的数值
     * @param context
     * @param key
     * @return
     */
    public static String queryLocalStoredValue(Context context,String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static final String LIFE_USER_Y_N = "LIFE_USER_Y_N";
    /**
     * @Description:判断是否外部用户
     * @param context
     * @return String
     */
    public static String isOutUser(Context context) {
        // The result is the raw stored string, not a boolean, and null means nothing was ever
        // stored, so callers must compare the text themselves.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LIFE_USER_Y_N, null);
    }


    private static final String TAG = Constant.class.getSimpleName();

    /**
     * Both paths are computed once when the class loads and stay fixed for the life of the
     * process.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * The path ends with a slash, so a file name can be appended directly, e.g. STORE_PATH +
     * "a.png".
     */
    public final static String STORE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/xty/images/";

    /**
     * 30 * 1000 gives 30000, held as a long.
     */
    public static final long INTERVAL_THIRTY_SECONDS = 30 * 1000;

    public static final String RESOURCE = "android";

    public static final int SERVER_PORT = 5222;

    public static final int MOST_CONTENT_LENGTH = 12;

    public static final String CONTENT_SUSPENSION_POINTS = "...";

    /**
     * Keys are lower-case extensions without the dot, so a lookup with "JPG" or ".jpg" returns
     * null; the static block below fills the map.
     */
    public static final Map<String, String> fileMimeType = new HashMap<>();

    /**
     * With "/" as the separator this gives "/sdcard/jlgtpt/upload" with no trailing separator,
     * whereas AVATAR ends in one, so file names must be joined differently for each.
     */
    public static final String UPLOAD_IMAGE_DIR = File.separator + "sdcard"
            + File.separator + "jlgtpt" + File.separator
            + "upload";

    public static final String AVATAR = File.separator + "sdcard"
            + File.separator + "jlgtpt" + File.separator ;

    public static final String MYAPPLIST = "myapplist";
    static {
        fileMimeType.put("jpg", "image/jpeg");
        fileMimeType.put("jpeg", "image/jpeg");
        fileMimeType.put("gif", "image/gif");
        fileMimeType.put("png", "image/png");
    }

    //私有云默认密码
    public static final String ROOM_PASSWORD = "<ROOM_PASSWORD>";

    public static final int MIN_ROOM_NAME_LENGTH = 25;

    public static final int CONTENT_LEFT = 0;

    public static final int CONTENT_RIGHT = 1;

    public static final int CONTENT_MIDDLE = 2;

    /**
     * This counter is mutable, shared across the process and not persisted, so it returns to 0
     * whenever the process restarts.
     */
    public static int unread_subscribe_number = 0;

    public static final int CHAT_PAGE_SIZE = 20;

    /**
     * These are test and production variants of the same version-check path and differ only in
     * host.
     */
    public static final String DOMAIN_LIFE_VERSION_URL_TEST = "http://test.vendor.example/imjj004/public/getNewVersion.do";

    public static final String DOMAIN_LIFE_VERSION_URL_PRO = "http://www.vendor.example/imjj004/public/getNewVersion.do";


    /**
     * The strings "1" through "6" map to page paths; any other key returns null, including an
     * Integer such as 1, because the keys are Strings.
     */
    public static final Map<String,String> webUrl = new HashMap<String,String>();
    static {
        webUrl.put("1", "/contentOfNews.html");
        webUrl.put("2", "/contentOfPost.html");
        webUrl.put("3", "/contentOfDocument.html");
        webUrl.put("4", "/contentOfRule.html");
        webUrl.put("5", "/contentOfConference.html");
        webUrl.put("6", "/contentOfInformation.html");
    }

    public static final String EXTEND_STORAGE_FOLDER = "/jlgtpt/";

    /**
     * These fields are mutable, static and shared by the whole process, and they are lost on
     * restart; currentVersion stays null until something assigns it.
     */
    public static boolean isNeedUpdate = false;

    public static String currentVersion =null;

    //HR相关
    public static final String VROP_HR_SEARCH_URL = "VROP_HR_SEARCH_URL";
    public static final String VROP_HR_PHOTO_URL = "VROP_HR_PHOTO_URL";
    public static final String VROP_HR_EMPLIST_QUERY_URL = "VROP_HR_EMPLIST_QUERY_URL";
    public static final String VROP_HR_EMP_QUERY_URL = "VROP_HR_EMP_QUERY_URL";
    public static final String VROP_HR_HRMETHOD_URL = "VROP_HR_HRMETHOD_URL";
    public static final String VROP_HR_ORGLIST_QUERY_URL = "VROP_HR_ORGLIST_QUERY_URL";
    public static final String VROP_HR_SEARCH3_URL = "VROP_HR_SEARCH3_URL";
    public static final String VROP_HR_ORGOFEMP_URL = "VROP_HR_ORGOFEMP_URL";
    public static final String VROP_ERP_DELEGATE_URL = "VROP_ERP_DELEGATE_URL";
    public static final String VUAD_EJIANLONG_URL = "VUAD_EJIANLONG_URL";
    /* 群组相关 */
    public static final String ROOMS_BY_USERJID_QUERY_URL = "ROOMS_BY_USERJID_QUERY_URL";
    public static final String ROOM_BASIC_INFO_QUERY_URL = "ROOM_BASIC_INFO_QUERY_URL";
    public static final String ROOM_QUERY_URL = "ROOM_QUERY_URL";
    public static final String ROOM_CREATE_URL = "ROOM_CREATE_URL";
    public static final String ROOM_CHANGE_URL = "ROOM_CHANGE_URL";
    public static final String ROOM_USER_CHANGE_URL = "ROOM_USER_CHANGE_URL";
    public static final String ROOM_USER_QUERY_URL = "ROOM_USER_QUERY_URL";
    /*移动办公平台*/
    public static final String MOBILE_OFFICE_DOMAIN="MOBILE_OFFICE_DOMAIN";
    public static final String MOBILE_OFFICE_MSG_COUNT_URL = "MOBILE_OFFICE_MSG_COUNT_URL";
    public static final String MOBILE_OFFICE_INDEX_URL= "MOBILE_OFFICE_INDEX_URL";
    public static final String MOBILE_OFFICE_LOGIN_URL= "MOBILE_OFFICE_LOGIN_URL";

    public static final String IM_SERVICE_NAME = "IM_SERVICE_NAME";
    public static final String IM_CONFERENCE_SERVICE_NAME = "IM_CONFERENCE_SERVICE_NAME";

    /* 人脸识别 */
    public static final String FACE_CHECK = "FACE_CHECK";
}
