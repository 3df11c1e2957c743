/*
 * Looks up user-facing strings by key in a Chinese or English table held in static state.
 * languageName records the chosen language, CN or EN, which is saved in the "language"
 * SharedPreferences file, while languageJson caches the table. getValue builds the table whenever
 * languageJson is null, using the saved choice or, failing that, the device locale via isZh.
 * setLanguageJson replaces the table from a JSON string instead. setDefaultLanguage, getValue and
 * isZh reach MainActivity.mainActivity for preferences or resources, so it must be set before they
 * need it.
 */
package cn.lanrevik.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lanrevik.lshaoapp.MainActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多语言管理
 */
public class LanguageManager {
    /**
     * Cached key-to-text table; null means getValue will rebuild it from preferences and locale on
     * its next call.
     */
    public static JSONObject languageJson = null;
    /**
     * Current language code; getValue overwrites it from preferences each time it rebuilds the
     * table.
     */
    public static String languageName = "CN";

    /**
     * 设置当前的默认语言
     * @param language 当前语言
     */
    public static void setDefaultLanguage(String language) {
        // Only a change is written, and commit saves the preference synchronously. languageJson is
        // left as is, so getValue keeps serving the cached table until languageJson becomes null
        // or is replaced.
        if (languageName.equals(language) == false) {
            SharedPreferences sp = MainActivity.mainActivity.getSharedPreferences("language", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("language", language);
            edit.commit();
            languageName = language;
        }
    }

    /**
     * 设置当前的国际化字段
     * @param str 国际化字段的JSON字符串
     */
    public static void setLanguageJson(String str) {
        // If the string is not valid JSON, the exception is only printed and the previous table
        // stays in place.
        try {
            languageJson = new JSONObject(str);
        }catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取语言国际化对应的值
     * @param str 字段名
     */
    public static String getValue(String str) {
        // Starts as an empty string so that a missing key or a JSONException yields "" rather than
        // null.
        String returnValue = "";
        try {
            if (languageJson == null) {
                SharedPreferences sp = MainActivity.mainActivity.getSharedPreferences("language", Context.MODE_PRIVATE);
                // The default "" means no saved choice; that, or any value other than CN or EN,
                // falls back to the device locale.
                languageName = sp.getString("language", "");
                if(languageName==null||!((languageName.equals("CN"))||languageName.equals("EN"))){
                    if (isZh()){
                        languageName = "CN";
                    }else{
                        languageName = "EN";
                    }
                }
                // Both branches fill the same ten keys, and languageName is CN or EN by this
                // point, so the table is never left empty.
                languageJson = new JSONObject();
                if(languageName.equals("CN")){
                    languageJson.put("androidConnectionAlert", "正在连接到微板");
                    languageJson.put("androidConnectionError", "连接微板失败，请确认网络状态是否连接，5秒后重新连接");
                    languageJson.put("androidServerTitle", "服务器选择");
                    languageJson.put("androidServerRefresh", "刷新");
                    languageJson.put("androidExit", "退出");
                    languageJson.put("androidExitToast", "再按一次退出程序");
                    languageJson.put("updateMessage", "发现新版本，立即下载更新吗？");
                    languageJson.put("updateButton", "更新");
                    languageJson.put("updateCancel", "取消");
                    languageJson.put("updateAndroidHint", "正在更新...");
                }else if(languageName.equals("EN")){
                    languageJson.put("androidConnectionAlert", "Connecting to LanreVik");
                    languageJson.put("androidConnectionError", "Fail to connect, please check your network status and try again after 5 seconds.");
                    languageJson.put("androidServerTitle", "Server options");
                    languageJson.put("androidServerRefresh", "Refresh");
                    languageJson.put("androidExit", "Exit");
                    languageJson.put("androidExitToast", "Press again to exit");
                    languageJson.put("updateMessage", "New software version founded. Download an update now?");
                    languageJson.put("updateButton", "Update");
                    languageJson.put("updateCancel", "Cancel");
                    languageJson.put("updateAndroidHint", "Updating…");
                }
            }
            if (languageJson != null) {
                // 判断当前语言是否有该字段
                if (languageJson.has(str)) {
                    returnValue = languageJson.getString(str);
                }
            }
        }catch(JSONException ex) {
        }
        return returnValue;
    }

    /**
     * 确认当前语言环境是否为中文
     * @return 是否为中文
     */
    public static boolean isZh() {
        // Reads the configuration locale from the app resources; a language of "zh" gives true and
        // "en" gives false.
        Locale locale = MainActivity.mainActivity.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}
