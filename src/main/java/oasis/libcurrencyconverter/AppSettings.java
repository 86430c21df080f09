/*
 * Keeps the app's settings as key/value pairs in one private SharedPreferences file, named by
 * joining PREF_NAME with the package name. Each public getter/setter pair binds one key constant
 * to the getString/getInt readers or the putString/putInt writers. Those helpers open the file
 * again on every call and share no cached state. Writes go through commit, so they finish before
 * the call returns. writeList and readList keep a list in the same file as numbered entries plus a
 * size counter under a name the caller picks.
 */
package oasis.libcurrencyconverter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class holds no instance state, so every call must pass a Context
 * for the preferences to be looked up.
 */
public class AppSettings {

    /**
     * Prefix of the preferences file name. Changing it points every method at a different, empty
     * file, so all getters fall back to their defaults ("" or 99) until the values are written
     * again.
     */
    private static final String PREF_NAME = "Radio20151212";
    /**
     * These strings are the stored key names. Renaming one orphans any value already saved under
     * the old key.
     */
    private static final String isCheckLibSuccessful = "isCheckLibSuccessful", isCurrencyRateLoaded = "isCurrencyRateLoaded",UseWebObject="UseWebObject",SwitchOffInterstitial="SwitchOffInterstitial",isConfigFromAppSettings="isConfigFromAppSettings",
            DateModifiedAd = "DateModifiedAd",DateModifiedChannel="DateModifiedChannel",NewVersionURL="NewVersionURL",NewVersionNum="NewVersionNum",NewVersionName="NewVersionName",SavedVersionCode="SavedVersionCode",
           AppnextInterstitialAdUnit ="AppnextInterstitialAdUnit",MopubBanner300_250AdUnit = "MopubBanner300_250AdUnit",MopubBanner320_50AdUnit="MopubBanner320_50AdUnit",MopubInterstitialAdUnit="MopubInterstitialAdUnit",
            FANBanner300_250AdUnit = "FANBanner300_250AdUnit",FANBanner320_50AdUnit="FANBanner320_50AdUnit",FANInterstitialAdUnit="FANInterstitialAdUnit",
           AdmobBanner300_250AdUnit = "AdmobBanner300_250AdUnit",AdmobBanner320_50AdUnit="AdmobBanner320_50AdUnit",AdmobInterstitialAdUnit="AdmobInterstitialAdUnit",AdmobInterstitialExitAdUnit="AdmobInterstitialExitAdUnit",
                Config_File_Content_Length = "Config_File_Content_Length",Config_File_Timestamps = "Config_File_Timestamps",

    MeasureUnit="MeasureUnit",Provider_Name="Provider_Name",Station_Name="Station_Name",Theme_Color="Theme_Color",Favourite_Stations="Favourite_Stations",Correct_Answer="Correct_Answer";


    /**
     * These flags are kept as free-form strings, so the format ("true", "1", etc.) is whatever
     * callers write. A flag that was never set reads back as "".
     */
    public static void setIsCheckLibSuccessful(Context context, String value){
        putString(context,isCheckLibSuccessful,value);
    }
    public static String getIsCheckLibSuccessful(Context context){
        return getString(context, isCheckLibSuccessful);
    }

    public static void setIsCurrencyRateLoaded(Context context, String value){
        putString(context,isCurrencyRateLoaded,value);
    }
    public static String getIsCurrencyRateLoaded(Context context){
        return getString(context, isCurrencyRateLoaded);
    }
    public static void setUseWebObject(Context context, String value){
        putString(context,UseWebObject,value);
    }
    public static String getUseWebObject(Context context){
        return getString(context, UseWebObject);
    }
    public static void setSwitchOffInterstitial(Context context, String value){
        putString(context,SwitchOffInterstitial,value);
    }
    public static String getSwitchOffInterstitial(Context context){
        return getString(context, SwitchOffInterstitial);
    }
    public static void setIsConfigFromAppSettings(Context context, String value){
        putString(context,isConfigFromAppSettings,value);
    }
    public static String getIsConfigFromAppSettings(Context context){
        return getString(context, isConfigFromAppSettings);
    }
    public static void setDateModifiedAd(Context context, String value){
        putString(context,DateModifiedAd,value);
    }
    public static String getDateModifiedAd(Context context){
        return getString(context, DateModifiedAd);
    }
     public static void setDateModifiedChannel(Context context, String value){
        putString(context,DateModifiedChannel,value);
    }
    public static String getDateModifiedChannel(Context context){
        return getString(context, DateModifiedChannel);
    }
    public static void setNewVersionURL(Context context, String value){
        putString(context,NewVersionURL,value);
    }
    public static String getNewVersionURL(Context context){
        return getString(context, NewVersionURL);
    }
    /**
     * The version code is stored as a String, not an int, so comparing it numerically needs
     * parsing at the call site; an unset value reads as "", which will not parse as a number.
     */
    public static void setSavedVersionCode(Context context, String value){
        putString(context,SavedVersionCode,value);
    }
    public static String getSavedVersionCode(Context context){
        return getString(context, SavedVersionCode);
    }
    public static void setNewVersionNum(Context context, String value){
        putString(context,NewVersionNum,value);
    }
    public static String getNewVersionNum(Context context){
        return getString(context, NewVersionNum);
    }
   public static void setNewVersionName(Context context, String value){
        putString(context,NewVersionName,value);
    }
    public static String getNewVersionName(Context context){
        return getString(context, NewVersionName);
    }
      public static void setAppnextInterstitialAdUnit(Context context, String value){
        putString(context,AppnextInterstitialAdUnit,value);
    }
    public static String getAppnextInterstitialAdUnit(Context context){
        return getString(context, AppnextInterstitialAdUnit);
    }
    public static void setMopubBanner300_250AdUnit(Context context, String value){
        putString(context,MopubBanner300_250AdUnit,value);
    }
     public static void setMopubBanner320_50AdUnit(Context context, String value){
        putString(context,MopubBanner320_50AdUnit,value);
    }
     public static void setMopubInterstitialAdUnit(Context context, String value){
        putString(context,MopubInterstitialAdUnit,value);
    }

    public static String getMopubBanner300_250AdUnit(Context context){
        return getString(context, MopubBanner300_250AdUnit);
    }
    public static String getMopubBanner320_50AdUnit(Context context){
        return getString(context, MopubBanner320_50AdUnit);
    }
    public static String getMopubInterstitialAdUnit(Context context){
        return getString(context, MopubInterstitialAdUnit);
    }
    public static void setFANBanner300_250AdUnit(Context context, String value){
        putString(context,FANBanner300_250AdUnit,value);
    }
    public static void setFANBanner320_50AdUnit(Context context, String value){
        putString(context,FANBanner320_50AdUnit,value);
    }
    public static void setFANInterstitialAdUnit(Context context, String value){
        putString(context,FANInterstitialAdUnit,value);
    }
    public static String getFANBanner300_250AdUnit(Context context){
        return getString(context, FANBanner300_250AdUnit);
    }
    public static String getFANBanner320_50AdUnit(Context context){
        return getString(context, FANBanner320_50AdUnit);
    }
    public static String getFANInterstitialAdUnit(Context context){
        return getString(context, FANInterstitialAdUnit);
    }

    public static void setAdmobBanner300_250AdUnit(Context context, String value){
        putString(context,AdmobBanner300_250AdUnit,value);
    }
    public static void setAdmobBanner320_50AdUnit(Context context, String value){
        putString(context,AdmobBanner320_50AdUnit,value);
    }
    public static void setAdmobInterstitialAdUnit(Context context, String value){
        putString(context,AdmobInterstitialAdUnit,value);
    }
    public static void setAdmobInterstitialExitAdUnit(Context context, String value){
        putString(context,AdmobInterstitialExitAdUnit,value);
    }

    public static String getAdmobBanner300_250AdUnit(Context context){
        return getString(context, AdmobBanner300_250AdUnit);
    }
    public static String getAdmobBanner320_50AdUnit(Context context){
        return getString(context, AdmobBanner320_50AdUnit);
    }
    public static String getAdmobInterstitialAdUnit(Context context){
        return getString(context, AdmobInterstitialAdUnit);
    }
    public static String getAdmobInterstitialExitAdUnit(Context context){
        return getString(context, AdmobInterstitialExitAdUnit);
    }
     /**
      * The config file length and timestamps are stored as strings exactly as given, with no
      * parsing or validation here.
      */
     public static void setConfig_File_Content_Length(Context context, String value){
        putString(context,Config_File_Content_Length,value);
    }
    public static String getConfig_File_Content_Length(Context context){
        return getString(context, Config_File_Content_Length);
    }
     public static void setConfig_File_Timestamps(Context context, String value){
        putString(context,Config_File_Timestamps,value);
    }
    public static String getConfig_File_Timestamps(Context context){
        return getString(context, Config_File_Timestamps);
    }
   

    /**
     * Returns 99 when MeasureUnit was never written, because getInt uses 99 as its fallback. A
     * stored value of 99 cannot be told apart from "unset".
     */
    public static int getMeasureUnit(Context context){
        return getInt(context, MeasureUnit);
    }
    /**
     * Stored as an int under the key Provider_Name, despite that key's name. Like the other int
     * getters it yields 99 before the first setCurrentProvider call.
     */
    public static int getCurrentProvider(Context context){
        return getInt(context, Provider_Name);
    }
    public static void setCurrentProvider(Context context, int value){
         putInt(context, Provider_Name, value);
    }
    public static int getCurrentStation(Context context){
        return getInt(context, Station_Name);
    }
    public static void setCurrentStation(Context context, int value){
         putInt(context, Station_Name, value);
    }
 /**
  * Same int storage and 99 fallback as the other int settings, so callers must map 99 to their own
  * default colour.
  */
 public static int getThemeColor(Context context){
        return getInt(context, Theme_Color);
    }
    public static void setThemeColor(Context context, int value){
         putInt(context, Theme_Color, value);
    }

    public static void setMeasureUnit(Context context, int value){
         putInt(context, MeasureUnit, value);
    }
    /**
     * Favourites are kept as one string whose internal format is set by the callers.
     * writeList/readList are the separate numbered-entry alternative.
     */
    public static void setFavourite_Stations(Context context, String value){
         putString(context, Favourite_Stations, value);
    }
    public static void setCorrect_Answer(Context context, String value){
         putString(context, Correct_Answer, value);
    }

    public static String getFavourite_Stations(Context context){
        return getString(context, Favourite_Stations);
    }
    public static String getCorrect_Answer(Context context){
        return getString(context, Correct_Answer);
    }
   
    /**
     * Reads the int under tag, falling back to 99 when it is absent. If the same key was once
     * written with putString, SharedPreferences throws ClassCastException instead of returning the
     * fallback.
     */
    private static int getInt(Context context, String tag) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME + context.getPackageName(), Context.MODE_PRIVATE);
        return settings.getInt(tag, 99);
    }

    /**
     * Public, so any key, including ones outside the constants above, can be written. commit
     * writes synchronously to disk, so calling this on the UI thread blocks for the write.
     */
    public static void putInt(Context context, String tag, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME + context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    /**
     * Absent keys yield "" rather than null, so callers can call string methods on the result
     * without a null check.
     */
    private static String getString(Context context, String tag) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME + context.getPackageName(), Context.MODE_PRIVATE);
        return settings.getString(tag, "");
    }

    /**
     * Passing null as value removes the key under SharedPreferences rules, after which getString
     * returns "" again.
     */
    public static void putString(Context context, String tag, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME + context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    /**
     * Stores list items under name_0, name_1, ... and the count under name_size, all in one
     * commit. All of a list's keys share the file with the single-value settings, so a list name
     * must not yield a key already used elsewhere.
     */
    public static void writeList(Context context, List<String> list, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME + context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The previous length, or 0 if this list was never written, so the first write removes
        // nothing. Example: old size 3 and new list [a, b] removes name_0..name_2, then puts
        // name_0=a and name_1=b, leaving name_2 gone.
        int size = prefs.getInt(name + "_size", 0);
        for (int i = 0; i < size; i++) {
            editor.remove(name + "_" + i);
        }
        for (int i = 0; i < list.size(); i++) {
            editor.putString(name + "_" + i, list.get(i));
        }
        // The count is recorded in the same editor as the items; readList trusts only this count,
        // and any stale items past it would be ignored.
        editor.putInt(name + "_size", list.size());
        editor.commit();
    }

    /**
     * Rebuilds the list from name_size and the numbered keys. A never-written name gives an empty
     * list, and an entry missing despite the count comes back as null. Example: name_size=2 reads
     * name_0 and name_1 into a two-element list.
     */
    public static List<String> readList(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME + context.getPackageName(), Context.MODE_PRIVATE);
        int size = prefs.getInt(name + "_size", 0);
        // Sized to the stored count up front so the list does not grow while being filled.
        List<String> data = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            data.add(prefs.getString(name + "_" + i, null));
        }
        return data;
    }
}
