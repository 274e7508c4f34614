/*
 * Shared static helpers for the heart app: locale-tolerant number parsing with truncating
 * rounding, metric and imperial conversion of the session's height and weight, and bracelet model
 * checks that look up the current session's device record. It also holds bit tests, font setup,
 * hashing, validation, byte-limited string truncation and notification posting. Most helpers read
 * global state from the application instance, its session and per-device preferences rather than
 * from their arguments. Many catch exceptions, print the stack trace and fall back to a fixed
 * answer, so callers get a default instead of an error.
 */
package com.jallatra.heart.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.service.BluetoothService;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.imp.DevicesUtils;
import org.aiven.framework.model.controlMode.imp.Notification;

public class HeartUtils {

    /**
     * Display metrics cached across calls; a density of 0 means they have not been loaded yet.
     */
    private static float screenDensity;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * 保留一位小数（舍去多余位），结果为0时返回默认值
     * */
    public static double roundFloat(float value,double defaultValue) {
        return roundToScale(value, 1, defaultValue);
    }
    /**
     * 保留指定小数位（舍去多余位），结果为0时返回默认值
     * */
    public static double roundToScale(float value, int scale, double defaultValue) {
        // RoundingMode.DOWN cuts extra digits toward zero, never rounding up.
        // new BigDecimal(float) takes the exact binary value: 68.1f is 68.0999984..., so at scale
        // 1 it becomes 68.0, while 0.3f (0.3000000119...) stays 0.3.
        double scaledValue = new BigDecimal(value).setScale(scale, RoundingMode.DOWN).doubleValue();
        // A result that truncates to zero is replaced by the default, e.g. 0.05f at scale 1 gives
        // 0.0 and so returns defaultValue.
        return scaledValue == 0.0 ? defaultValue : scaledValue;
    }

    public static boolean isNull(Object s){
        return s == null;
    }
    public static boolean isEmptyString(String str) {
        // Besides null and "", the literal strings "false" and "null" also count as empty, so
        // emptyToDefault and the parsers treat them as unset.
        return str == null || str.equals("") || str.length() <= 0 || str.equals("false") || str.equals("null");
    }
    public static String emptyToDefault(String input,String defaultValue){
        return isEmptyString(input) ? defaultValue : input ;
    }

    public static double parseNumber(String str,double defaultValue){
        try {
            // Zero spellings in both ASCII and Arabic-Indic digits return the default, so a parsed
            // zero never comes back from here unless defaultValue is zero.
            if(HeartUtils.isChineseOrEnglish()) {
                if(HeartUtils.isEmptyString(str) || str.equals("0") || str.equals("0.0") || str.equals("٠") || str.equals("٠.٠")){
                    return defaultValue;
                }else{
                    // Commas and the Arabic decimal separator become '.', so "1,5" parses as 1.5.
                    str = str.replaceAll(",|٫",".");
                    return Double.parseDouble(str);
                }
            }else{
                if(HeartUtils.isEmptyString(str) || str.equals("0") || str.equals("0.0") || str.equals("٠") || str.equals("٠.٠")){
                    return defaultValue;
                }else {
                    // Outside Chinese and English locales, Arabic-Indic digits are first mapped to
                    // ASCII, so "١٢٫٥" becomes "12.5" and parses as 12.5.
                    str = str.replaceAll("٠", "0").replaceAll("١", "1").replaceAll("٢", "2")
                            .replaceAll("٣", "3").replaceAll("٤", "4").replaceAll("٥", "5")
                            .replaceAll("٦", "6").replaceAll("٧", "7").replaceAll("٨", "8")
                            .replaceAll("٩", "9").replaceAll(",|٫",".");
                    char[] chars = str.toCharArray();
                    StringBuffer sbf = new StringBuffer();
                    for (int i = 0; i < chars.length; i++) {
                        sbf.append(chars[i]);
                    }
                    return Double.parseDouble(sbf.toString());
                }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns true when there is no device record for the session's user and device id, when its
     * model is "", or when the lookup throws.
     */
    public static boolean isDeviceModelEmpty(Context mContext) {
        try{
            Session session = ZeronerMyApplication.getInstance().getSession();
            TbV3BraceletDeviceModel m = BraceletDeviceDao.getInstance().findDevice(String.valueOf(session.getUid())
                    ,session.getBluetoothDeviceId());
            return m == null || m.getBluetoothDeviceModel().equals("");
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private static void loadScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
    }

    public static float getDensity(Context mContext){
        // Lazy load: the first call with any Context fills all three cached fields; later calls
        // ignore the Context.
        if(screenDensity==0){
            loadScreenMetrics(mContext);
        }
        return screenDensity;
    }

    //Returns true if the nth bit is 1 else false
    public static boolean isBitSet(int bitIndex,int testByteValue){
        // Shifts the wanted bit down to position 0, e.g. bit 2 of 0b0100 gives true.
        return ((testByteValue>>bitIndex)&1)==1;
    }

    //Returns a byte with nth bit set to 1
    public static int setBit(int bitIndex,int inputByte){
        int i= 1<<bitIndex;
        return i |inputByte;
    }

    //Returns a byte with nth bit cleared
    public static int clearBit(int bitIndex,int inputByte){
        int i=1<<bitIndex;
        // Inverting the single-bit mask keeps all other bits, e.g. clearing bit 3 of 0x0F gives
        // 0x07.
        i=~i;
        return i &inputByte;
    }

    //返回第6位到第0位中为1的位序号（从高位到低位）
    public static ArrayList<Integer> getSetBits(int value){
        ArrayList<Integer> list = new ArrayList<>();
        // Only bits 6 to 0 are examined, highest first; 0b1000101 yields [6, 2, 0] and higher bits
        // are ignored.
        for (int bit = 6; bit >= 0; bit--){
            if(isBitSet(bit,value)){
                list.add(Integer.valueOf(bit));
            }
        }
        return list;
    }


    public static int dpToPx(Context context, float valueInDp) {
        float density = getDensity(context);
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28.
        return (int) (valueInDp * density + 0.5f);
    }

    public static boolean isI6Device(Context mContext){
        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            TbV3BraceletDeviceModel m = BraceletDeviceDao.getInstance().findDevice(String.valueOf(session.getUid())
                    ,session.getBluetoothDeviceId());
            // Matching is case-insensitive and by substring, so any model name containing "i6"
            // counts.
            if(m != null && m.getBluetoothDeviceModel().toUpperCase().contains("I6")){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static String updateUnitText(TextView text,int type){
        Session session = ZeronerMyApplication.getInstance().getSession();
        // A per-device boolean preference picks imperial (true) or metric display; type 10000
        // handles height and 10001 weight, and any other type leaves the text unchanged.
        boolean isEnglish = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),session.getBluetoothDeviceId(), "target_yingzhi");
        if(isEnglish){
            switch (type){
                case 10000:{
                    double height = HeartUtils.parseNumber(session.getEnglishHeight(),0);
                    // With no imperial height stored, it is derived from the metric height: the
                    // value is divided by 100, multiplied by 12, truncated to one decimal, then
                    // passed through toFeet.
                    if (height == 0.0){
                        double inch = HeartUtils.parseNumber(session.getHeight(),0)/100*12;
                        text.setText(emptyToDefault(HeartUtils.toFeet(String.valueOf(roundFloat((float) inch,0))),""));
                    }else{
                        text.setText(""+session.getEnglishHeight());
                    }
                    break;
                }
                case 10001:{
                    double we = HeartUtils.parseNumber(session.getEnglishWeight(),0);
                    if (we == 0.0){
                        String ww = HeartUtils.toPounds(emptyToDefault(session.getWeight(),"0"));
                        text.setText(emptyToDefault(ww,""));
                    }else{
                        text.setText(emptyToDefault(session.getEnglishWeight(),"0"));
                    }
                    break;
                }
            }
        }else{
            switch (type){
                case 10000:{
                    double height = HeartUtils.parseNumber(session.getHeight(),0);
                    if (height == 0.0){
                        // With no metric height stored, the imperial height is scaled and cut to
                        // an int, e.g. a scaled "172.7" shows as "172".
                        String h = toScaledValue(session.getEnglishHeight());
                        int b = (int)parseNumber(emptyToDefault(h,"0"),0.0);
                        text.setText(String.valueOf(b));
                    }else{
                        text.setText(emptyToDefault(session.getHeight(),""));
                    }
                    break;
                }
                case 10001:{
                    double we = HeartUtils.parseNumber(session.getWeight(),0);
                    if (we == 0.0){
                        String ww = HeartUtils.toKilograms(session.getEnglishWeight());
                        text.setText(emptyToDefault(ww,"0"));
                    }else{
                        text.setText(emptyToDefault(session.getWeight(),""));
                    }
                    break;
                }
            }
        }
        // Returns whatever the view shows after the update, including the old text for an
        // unhandled type.
        return text.getText().toString();
    }

    /**
     * Result is the metric target as an int: unset weight gives 60, unset height gives 170, and an
     * unknown type gives 0.
     */
    public static int getTargetValue(Context mContext,Session session,int type){
        boolean isEnglish = PreferenceUtil.getBoolean(mContext,session.getBluetoothDeviceId(), "target_yingzhi");
        double result;
        if(isEnglish){
            switch (type){
                case 10001:{
                    if(parseNumber(session.getEnglishWeight(),0)==0){//未设置时返回默认值
                        return 60;
                    }
                    // Imperial weight is converted back, e.g. "150" becomes 150 × 0.454 = 68.1,
                    // truncated by roundFloat and then cast to 68.
                    result = HeartUtils.parseNumber(HeartUtils.toKilograms(session.getEnglishWeight()),0.0);
                    break;
                }
                case 10000:{
                    if(parseNumber(session.getEnglishHeight(),0)==0){
                        return 170;
                    }
                    result = HeartUtils.parseNumber(HeartUtils.toScaledValue(session.getEnglishHeight()),0.0);
                    break;
                }
                default:
                    return 0;
            }
        }else{
            switch (type){
                case 10001:{
                    if(parseNumber(session.getWeight(),0)==0){
                        return 60;
                    }
                    result = HeartUtils.parseNumber(session.getWeight(),60);
                    break;
                }
                case 10000:{
                    if(parseNumber(session.getHeight(),0)==0){
                        return 170;
                    }
                    result = HeartUtils.parseNumber(session.getHeight(),170);
                    break;
                }
                default:
                    return 0;
            }
        }
        // The cast drops any fraction, so 170.9 becomes 170.
        return (int)result;
    }

    /**
     * Each converter parses with default 0, multiplies by a fixed factor and truncates; kilograms
     * and the scaled value keep one decimal, the others two.
     */
    public static String toKilograms(String val) {
        double kg = HeartUtils.parseNumber(val,0.0) * 0.454;
        double number = HeartUtils.roundFloat((float) kg, 0.0);
        return String.valueOf(number);
    }
    public static String toMiles(String val) {
        double mile = HeartUtils.parseNumber(val,0.0) * 0.621;
        // For example "10" gives 6.21.
        double number = HeartUtils.roundToScale((float) mile, 2, 0.0);
        return String.valueOf(number);
    }
    public static String toPounds(String val) {
        double pounds = HeartUtils.parseNumber(val,0.0) * 2.205;
        // For example "60" gives 132.3; unparseable input yields "0.0" because roundToScale's
        // default here is 0.0.
        double number = HeartUtils.roundToScale((float) pounds, 2, 0.0);
        return String.valueOf(number);
    }
    public static String toFeet(String val) {
        double foot = HeartUtils.parseNumber(val,0.0) * 3.281;
        double number = HeartUtils.roundToScale((float) foot, 2, 0.0);
        return String.valueOf(number);
    }

    public static String toScaledValue(String val) {
        double inch = HeartUtils.parseNumber(val,0.0) * 2.5380710659898478;
        double number = HeartUtils.roundFloat((float) inch, 0.0);
        return String.valueOf(number);
    }

    /**
     * Returns false for models containing I5, V6 or I6 in any case; any exception, including a
     * missing device record, yields true.
     */
    public static boolean isStandardModel(){
        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            String deviceM = BraceletDeviceDao.getInstance().findDevice(String.valueOf(session.getUid())
                    ,session.getBluetoothDeviceId()).getBluetoothDeviceModel();
            return !(deviceM.toUpperCase().contains("I5")
                    || deviceM.toUpperCase().contains("V6")
                    || deviceM.toUpperCase().contains("I6"));

        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Walks the view tree depth-first: text views get the font, other containers are searched
     * recursively, and plain views are skipped.
     */
    public static void applyFontRecursively(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof TextView) {
                HeartUtils.setMyriadFont((TextView)v);
            } else if (v instanceof EditText ) {
                HeartUtils.setMyriadFont((EditText)v);
            } else if (v instanceof Button) {
                HeartUtils.setMyriadFont((Button)v);
            } else if (v instanceof ViewGroup){
                applyFontRecursively((ViewGroup)v);
            }
        }
    }

    public static void setMyriadFont(TextView ...tvs) {
        // One Typeface is created from the asset per call and shared by all views passed in that
        // call.
        Typeface uf = Typeface.createFromAsset(ZeronerMyApplication.getInstance().getAssets(), "fonts/MyriadPro.otf");
        for (TextView tv:tvs){
            tv.setTypeface(uf);
        }
    }
    public static void setDancingScriptFont(TextView ...tvs) {
        Typeface uf = Typeface.createFromAsset(ZeronerMyApplication.getInstance().getAssets(), "fonts/DancingScript_Regular.otf");
        for (TextView tv:tvs){
            tv.setTypeface(uf);
        }
    }
    public static void setAmaticFont(TextView ...tvs) {
        Typeface uf = Typeface.createFromAsset(ZeronerMyApplication.getInstance().getAssets(), "fonts/Amatic_Bold.ttf");
        for (TextView tv:tvs){
            tv.setTypeface(uf);
        }
    }

    public static boolean isI55Model(){
        try{
            Session session = ZeronerMyApplication.getInstance().getSession();
            TbV3BraceletDeviceModel m = BraceletDeviceDao.getInstance().findDevice(String.valueOf(session.getUid())
                    ,session.getBluetoothDeviceId());
            // Substring test on the upper-cased model, so only names containing "I5+5" match.
            if(m !=null && m.getBluetoothDeviceModel().toUpperCase().contains("I5+5")){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSpecialModel(Context mContext,String deviceId){
        // Reads the model string cached in preferences under the device id.
        String isSpecialModel = PreferenceUtil.getString(mContext,deviceId,"GUJIAN_MODEL");//读取缓存的设备型号

        // A missing or empty cached model counts as special, as does any model containing I5+, I7
        // or V6 ignoring case.
        return isEmptyString(isSpecialModel) || isSpecialModel.toUpperCase().contains("I5+") || isSpecialModel.toUpperCase().contains("I7") || isSpecialModel.toUpperCase().contains("V6");
    }

    public static boolean isI6Model(){
        try{
            Session session = ZeronerMyApplication.getInstance().getSession();
            TbV3BraceletDeviceModel m = BraceletDeviceDao.getInstance().findDevice(String.valueOf(session.getUid())
                    ,session.getBluetoothDeviceId());
            if(m !=null && m.getBluetoothDeviceModel().toUpperCase().contains("I6")){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isChineseOrEnglish(){
        String s = Locale.getDefault().getLanguage();
        // Compares the default Locale's language code with endsWith; it drives the separator-only
        // path in parseNumber.
        return s.endsWith("zh") || s.endsWith("en") ;
    }

    /**
     * Uses the resources configuration locale; if reading it throws, the locale is treated as
     * non-Chinese.
     */
    public static boolean isNonChineseLocale(Context mContext) {
        try{
            Locale locale = mContext.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            return !language.contains("zh");
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    public static int parseIntOrDefault(String str,int defaultValue){
        // "0" and "0.0" give the default; ASCII and full-width commas are removed, so "1,234"
        // parses as 1234.
        if(isEmptyString(str) || str.equals("0") || str.equals("0.0")){
            return defaultValue;
        }
        str = str.replaceAll(",","");
        str = str.replaceAll("，","");
        // Any other non-integer text, such as "1.5", throws NumberFormatException to the caller.
        return Integer.parseInt(str);
    }


    public static int parseIntKeepZero(String str,int defaultValue){
        // Unlike parseIntOrDefault, "0" is parsed and returns 0; only "0.0" and empty values give
        // the default.
        if(isEmptyString(str) || str.equals("0.0")){
            return defaultValue;
        }
        str = str.replaceAll(",","");
        str = str.replaceAll("，","");
        return Integer.parseInt(str);
    }

    public static int parseIntOrZero(String str){
        // Empty values give 0; otherwise the same comma stripping and throwing parse apply.
        if(isEmptyString(str)){
            return 0;
        }
        str = str.replaceAll(",","");
        str = str.replaceAll("，","");
        return Integer.parseInt(str);
    }
    /**
     * Long version of parseIntOrDefault, with the same zero and comma rules.
     */
    public static long parseLongOrDefault(String str,long defaultValue){
        if(isEmptyString(str)|| str.equals("0") || str.equals("0.0")){
            return defaultValue;
        }
        str = str.replaceAll(",","");
        str = str.replaceAll("，","");
        return Long.parseLong(str);
    }

    public static String md5Hex(String str) {
        char Hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Encodes with the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char stray[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int before the shift, so masking with 0xf is what
                // isolates the high nibble: byte 0xAB gives 'a' then 'b', and 16 bytes make 32
                // lowercase hex characters.
                stray[k++] = Hex[byte0 >>> 4 & 0xf];
                stray[k++] = Hex[byte0 & 0xf];
            }
            return new String(stray);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isBluetoothServiceRunning(Context mContext){
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 150 running services and matches by the fully qualified class name
        // of BluetoothService.
        List<ActivityManager.RunningServiceInfo> serviceList =  manager.getRunningServices(150);
        final int minServiceCount = 0;
        boolean checkState = serviceList.size() > minServiceCount;
        if (!checkState) return  false;

        for (int i=0;i<serviceList.size();i++){

            String service = serviceList.get(i).service.getClassName();
            String bluetoothService = BluetoothService.class.getName();
            if ( service.equals(bluetoothService) ){
                return true;
            }
        }
        return  false;
    }

    public static boolean isValidEmail(String mail){
        String regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(mail).matches();
    }

    public static boolean isMacAddress(String address){
        try{
            // Only uppercase hex with colons matches, so a lowercase address returns false.
            Pattern pattern = Pattern.compile("[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}");
            return pattern.matcher(address).matches();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static SportNewType getSportTypeByValue(int type){
        try {
            // Linear search returning the first constant whose sport value equals type, or null
            // when none does.
            SportNewType[] na = SportNewType.values();
            for (int i = 0; i < na.length; i++) {
                if (na[i].getSportValue() == type) {
                    return na[i];
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }
    public static boolean isMultiByteChar(char c) throws UnsupportedEncodingException {
        // Any character outside ASCII takes more than one UTF-8 byte and counts as multi-byte.
        int length = String.valueOf(c).getBytes("utf-8").length;
        return length > 1;
    }
    public static String truncateToBytes(String str,int len) throws UnsupportedEncodingException{
        if(str == null || "".equals(str)){
            return str;
        }
        // Re-decodes the platform-default bytes as UTF-8 before measuring.
        str = new String(str.getBytes(),"utf-8");
        // Only strings longer than len UTF-8 bytes are cut; a len of 0 or less returns the string
        // unchanged.
        if( len > 0 && len < str.getBytes("utf-8").length){
            StringBuffer sb = new StringBuffer();
            for(int i = 0 ; i < len ; i++){
                char c = str.charAt(i);
                if(isMultiByteChar(c)){
                    // Each multi-byte character lowers the limit by its extra bytes; for "ab中" and
                    // len 4, 'a' and 'b' are kept, '中' drops len to 2 and is skipped, giving "ab".
                    len -= String.valueOf(c).getBytes("utf-8").length - 1;
                }
                if(i < len){
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        return str;
    }

    public static String getDeviceAddress(Context mContext){
        String bacMac = DevicesUtils.getDeviceMacAdr(mContext);
        // Falls back to the IMEI when the MAC address is empty or one of the strings isEmptyString
        // treats as empty.
        return isEmptyString(bacMac) ? DevicesUtils.getIMEI(mContext) : bacMac;
    }

    public static void onLanguageChanged(Context context){
        if(context == null)return;
        try{
            Locale locale = context.getResources().getConfiguration().locale;
            String seetingLanguage = locale.getLanguage();
            String savedLanguage = PrefsUtil.getString(context,"Language","");
            ZeronerMyApplication.getInstance().getSession();

            // Acts only when the current language differs from the one saved under "Language".
            if(!emptyToDefault(seetingLanguage,"").equals(savedLanguage)){
                if(isNonChineseLocale(context)){
                    // The new language is saved only while the bracelet is connected, so a change
                    // made while disconnected is retried on a later call.
                    if(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()){
                        PrefsUtil.putString(context,"Language",seetingLanguage);
                        sendLanguageNotification(true);
                    }
                }else{
                    if(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()){
                        PrefsUtil.putString(context,"Language",seetingLanguage);
                        sendLanguageNotification(false);
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the flag as the body of a notification sent through the framework facade.
     */
    private static void sendLanguageNotification(boolean isNonChinese){
        Notification n = new Notification("CMD_PROJECT_PUBLIC","",1048581,Boolean.valueOf(isNonChinese));
        Facede.getInstance().sendNotification(n);
    }

    public static String padTwoDigits(int i){
        // Pads single digits with a leading zero, e.g. 7 gives "07".
        return i<10?"0"+i:i+"";
    }
    public static String formatDate(int t){//输入格式 yyyyMMdd，输出 dd-MM-yyyy
        // Splits the packed integer by division: t / 10000 is the year, the next two digits the
        // month, the last two the day; day and month get a leading zero, the year is not padded.
        int year = t / 10000;
        int month = (t % 10000) / 100;
        int day = (t % 10000) % 100;
        String rfg = "-";
        return (day > 9 ?day : "0" + day) + rfg + (month > 9 ? month : "0" + month) + rfg + year;
    }

    public static void sendProjectNotification(Context ctx, String value, int key){
        isSpecialModel(ctx,ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
        try{
            String s = value;
            byte[] b = s.getBytes("UTF-8");
            int currentLength = b.length;
            // Values over 140 UTF-8 bytes are cut to fit before sending.
            if(currentLength > 140){//超过140字节时截断
                s = truncateToBytes(s,140);
            }
            // The payload map carries the caller's key and the possibly truncated text; any
            // exception is printed and nothing is sent.
            HashMap m = new HashMap();
            m.put("key",key);
            m.put("data_value",s);
            Notification n = new Notification("CMD_PROJECT_PUBLIC",null,1048622,m);
            Facede.getInstance().sendNotification(n);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
