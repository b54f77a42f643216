/*
 * Stores user session values and device display values in a private SharedPreferences file through
 * typed getter and saver pairs, and also defines broadcast action strings. getInstance must run
 * first, because it opens the file and creates the static editor the other methods rely on; later
 * calls reuse that instance and ignore their context. Each save commits immediately. removeAll
 * wipes the file but writes back the display metrics, user name and registration id.
 */
package com.jalmetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
    private static final String SAVE_NAME = "UserSaveName";
    private Context context;
    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private MyPreference(Context context) {
        this.context = context;
    }
    private static MyPreference instance = null;
    private static SharedPreferences settings = null;
    /**
     * Keys in the preferences file; the getters read them with defaults of null for strings, 0 for
     * numbers and false for flags.
     */
    public static final String DisplayWidth = "DISPLAYWIDTH";
    public static final String DisplayHeight = "DISPLAYHEIGHT";
    public static final String DisplayDensity = "DISPLAYDENSITY";
    public static final String UserName = "USERNAME";
    public static final String RegId = "REGID";
    public static final String PassWord = "PASSWORD";
    public static final String Token = "TOKEN";
    public static final String Balance = "BALANCE";
    public static final String DialogShowTag = "DIALOGSHOWTAG";
    public static final String IsLogin = "ISLOGIN";
    public static final String UpdateVersion = "UPDATEVERSION";
    public static final String HasNewMsg = "HASNEWMSG";
    public static final String WXpayType = "WXPAYTYPE";

    /**
     * Action names for broadcasts; unlike the keys above, this class never reads or writes them.
     */
    public static String regidReceiver = "com.jalmetro.regid";
    public static String balanceReceiver = "com.jalmetro.balanceRefresh";
    public static String readMessageReceiver = "com.jalmetro.readMessage";
    public static String myBalanceReceiver = "com.jalmetro.myBalanceRefresh";
    public static String wxReceiver = "com.jalmetro.wxRefresh";
    public static String wxHistoryReceiver = "com.jalmetro.wxHistoryRefresh";

    private static SharedPreferences.Editor editor = null;

    public static MyPreference getInstance(Context context) {
        // Only the first call opens the file; a later call with a different Context still gets the
        // same settings.
        if (instance == null) {
            instance = new MyPreference(context);
            settings = context.getSharedPreferences(SAVE_NAME,
                    Context.MODE_PRIVATE);
            editor = settings.edit();
        }
        return instance;
    }
    public String getWXpayType() {
        // Null when no payment type was saved.
        return settings.getString(WXpayType, null);
    }

    public void saveWXpayType(String wxpayType) {
        editor.putString(WXpayType, wxpayType);
        editor.commit();
    }

    // 获取屏幕宽度
    public int getDisplayWidth() {
        // Zero means the width was never saved.
        return settings.getInt(DisplayWidth, 0);
    }

    // 保存屏幕宽度
    public void saveDisplayWidth(int displayWidth) {
        editor.putInt(DisplayWidth, displayWidth);
        editor.commit();
    }

    // 获取屏幕高度
    public int getDisplayHeight() {
        return settings.getInt(DisplayHeight, 0);
    }

    // 保存屏幕高度
    public void saveDisplayHeight(int displayHeight) {
        editor.putInt(DisplayHeight, displayHeight);
        editor.commit();
    }

    // 获取屏幕密度
    public float getDisplayDensity() {
        // A density of 0 likewise means nothing was saved.
        return settings.getFloat(DisplayDensity, 0);
    }

    // 保存屏幕密度
    public void saveDisplayDensity(float displayDensity) {
        editor.putFloat(DisplayDensity, displayDensity);
        editor.commit();
    }

    // 获取登陆名字
    public String getUserName() {
        // Null until a user name is saved; removeAll keeps this value.
        return settings.getString(UserName, null);
    }

    public void saveUserName(String userName) {
        editor.putString(UserName, userName);
        editor.commit();
    }

    public String getPassWord() {
        return settings.getString(PassWord, null);
    }

    public void savePassWord(String passWord) {
        editor.putString(PassWord, passWord);
        editor.commit();
    }

    public String getRegId() {
        return settings.getString(RegId, null);
    }

    public void saveRegId(String regid) {
        editor.putString(RegId, regid);
        editor.commit();
    }

    public String getToken() {
        return settings.getString(Token, null);
    }

    public void saveToken(String token) {
        editor.putString(Token, token);
        editor.commit();
    }

    public String getBalance() {
        return settings.getString(Balance, null);
    }

    public void saveBalance(String balance) {
        editor.putString(Balance, balance);
        editor.commit();
    }

    public boolean getDialogShowTag() {
        // False until a tag is saved; removeAll resets it to this default.
        return settings.getBoolean(DialogShowTag, false);
    }

    public void saveDialogShowTag(boolean tag) {
        editor.putBoolean(DialogShowTag, tag);
        editor.commit();
    }

    public boolean getIsLogin() {
        // False until saved, and removeAll sets it back to false by dropping the key.
        return settings.getBoolean(IsLogin, false);
    }

    public void saveIsLogin(boolean isLogin) {
        editor.putBoolean(IsLogin, isLogin);
        editor.commit();
    }

    public boolean getUpdateVersion() {
        return settings.getBoolean(UpdateVersion, false);
    }

    public void saveUpdateVersion(boolean updateVersion) {
        editor.putBoolean(UpdateVersion, updateVersion);
        editor.commit();
    }

    public boolean getHasNewMsg() {
        return settings.getBoolean(HasNewMsg, false);
    }

    public void saveHasNewMsg(boolean hasNewMsag) {
        editor.putBoolean(HasNewMsg, hasNewMsag);
        editor.commit();
    }

    public void removeAll() {
        // The values to keep are read before clearing, because after the commit they would be
        // gone.
        int displayWidth = getDisplayWidth();
        int displayHeight = getDisplayHeight();
        float displayDensity = getDisplayDensity();
        String userName = getUserName();
        String regId=getRegId();
        // Clear marks all keys for removal at commit, and the puts that follow on the same editor
        // are applied after it, so these five keys survive. For example, a stored width of 1080 is
        // read, cleared and written back as 1080.
        editor.clear();
        editor.putInt(DisplayWidth, displayWidth);
        editor.putInt(DisplayHeight,displayHeight);
        editor.putFloat(DisplayDensity, displayDensity);
        // A user name that was never saved is null here, and putString with null removes the key,
        // so it stays absent.
        editor.putString(UserName, userName);
        editor.putString(RegId, regId);
        editor.commit();
    }
}
