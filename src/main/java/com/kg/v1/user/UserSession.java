/*
 * Holds the logged-in user's session in one shared instance that is created on first use. Login
 * code fills it through setters, and other code reads the id, token and profile values back
 * through getInstance. Setting the id or the token also copies it into AppContext, so both places
 * hold the same value until logout. logout drops the shared instance, clears the id and token in
 * AppContext and in stored settings, and reports the logout, so the next getInstance call starts
 * from an empty session.
 */
package com.kg.v1.user;

import android.text.TextUtils;

import com.kg.v1.statistics.StatisticsManager;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.SettingsManager;

public class UserSession {

    /**
     * Created by the first getInstance call; logout sets it back to null so a later call builds a
     * new, empty session.
     */
    private static UserSession instance = null;

    private boolean loggedIn;

    private boolean syncing;

    private boolean verified;

    private boolean vip;

    private boolean banned;

    private boolean notifyEnabled;

    private String userId;

    private String userToken;

    private String userAvatar;

    private String userName;

    private String userSign;

    private String userCover;

    private String userBackground;

    private String userCity;

    private String userRegion;

    private String userPhone;

    private String userBio;

    private String userMobile;

    private String userEmail;

    private int userCoin;

    private int userLevel;

    private int userRank;

    private int userFollows;

    private int userFans;

    private int userWorks;

    private int userLikes;

    private int payType;

    private String userSource;

    /**
     * Stays -1 until setLoginSource is called, and a session rebuilt after logout starts again at
     * -1.
     */
    private int loginSource = -1;// 登录来源

    private UserSession() {

    }

    /**
     * Creates the object lazily, so after logout the first call returns a fresh object with every
     * field at its default: false, null, 0, and -1 for loginSource.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Returns the literal "none" when the current token is null or empty, and the token itself
     * otherwise; e.g. right after logout it yields "none". Both reads go through getInstance, so
     * the result reflects the current session, not a cached object.
     */
    public static String getTokenOrNone() {
        return TextUtils.isEmpty(UserSession.getInstance().getUserToken()) ? "none" : UserSession.getInstance().getUserToken();
    }

    public void setLoginSource(int resource) {
        this.loginSource = resource;
    }

    /**
     * Also writes the id to AppContext.userId so code reading that static sees the same value as
     * this session.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        AppContext.userId = userId;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Because instance is cleared first, the fields reset below belong to the object this call was
     * made on, which any caller still holding a reference keeps seeing. The settings keys
     * kgUserToken and kgUserPrimitiveData are given null values, and the logout is reported to
     * StatisticsManager last.
     */
    public void logout() {
        instance = null;
        loggedIn = false;
        userId = null;
        userToken = null;
        AppContext.userId = null;
        AppContext.userToken = null;
        SettingsManager.getInstance().putString("kgUserToken", null);
        SettingsManager.getInstance().putString("kgUserPrimitiveData", null);
        StatisticsManager.getInstance().reportLogout();
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Mirrors the token into AppContext.userToken; getTokenOrNone reads this field to build
     * request values.
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
        AppContext.userToken = userToken;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserCoin(int userCoin) {
        this.userCoin = userCoin;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserFollows(int userFollows) {
        this.userFollows = userFollows;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserFans(int userFans) {
        this.userFans = userFans;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserWorks(int userWorks) {
        this.userWorks = userWorks;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserLikes(int userLikes) {
        this.userLikes = userLikes;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setUserBio(String userBio) {
        this.userBio = userBio;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getUserCover() {
        return userCover;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getUserBackground() {
        return userBackground;
    }

    public void setUserCover(String userCover) {
        this.userCover = userCover;
    }

    public int getLoginSource() {
        return loginSource;
    }

    public void setUserBackground(String userBackground) {
        this.userBackground = userBackground;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public int getPayType() {
        return payType;
    }
}
