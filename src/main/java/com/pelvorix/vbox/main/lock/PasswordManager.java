/*
 * Keeps the app lock's settings in one private SharedPreferences file: the password as an MD5 hex
 * string, the run of wrong entries, the time input is blocked until, a question index and answer,
 * a recovery email and two display flags. init must run first, because every read and write goes
 * through getPrefs and its stored context. setPassword hashes a new password and clears the error
 * state, and checkPassword hashes a guess and compares it with the stored hash.
 * incrementErrorCount sets the block time once the count reaches the limit, and
 * getRemainingLockTime reports how far off it is.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

public class PasswordManager {
    private static final String PREFS_SUFFIX = ".global.config";
    private static final String KEY_PASSWORD = "password_key";
    private static final String KEY_ERROR_COUNT = "password_error_continuous_count" ;
    private static final String KEY_ENABLE_TIME = "password_input_enable_time";
    private static final String KEY_FORGET_QUESTION = "password_forget_question";
    private static final String KEY_FORGET_ANSWER = "password_forget_answer";
    private static final String KEY_HIDE_CONNECT_LINE = "password_hide_connect_line";
    private static final String KEY_DISABLE_ON_ERROR = "password_disable_while_input_multiple_error" ;
    private static final String KEY_FORGOT_EMAIL = "forgot_user_password_email";
    /**
     * A qualified name of a compile-time constant, so the forward reference compiles and the value
     * is 10.
     */
    public static final int MAX_ERROR_COUNT = PasswordManager.ATTEMPT_LIMIT;
    public static final int LOCK_DURATION_MS = 10 * 60 * 1000; // 10 min
    public static final int ATTEMPT_LIMIT = 10;
    private static final String KEY_UNLOCK_TIME = "unlock_in_time";
    private static final String TAG = "s";

    /**
     * Null until init is called; getPrefs dereferences it, so any call before init throws a
     * NullPointerException.
     */
    public static Context appContext ;

    public static void init(Context context) {

        appContext = context ;
    }

    private static SharedPreferences getPrefs() {
        // The file name is the fixed prefix joined to PREFS_SUFFIX, the same on every call, so all
        // keys here share one file.
        String suffix = String.format("%s%s", "pppp" , PREFS_SUFFIX) ;
        return appContext.getSharedPreferences(
            suffix,Context.MODE_PRIVATE) ;
    }

    /**
     * Stores the value as given, so callers pass a hash; null or empty removes the key, which
     * makes hasPassword false.
     */
    public static void savePassword(String password) {
        if (password == null || password.isEmpty()) {
            getPrefs().edit().remove(KEY_PASSWORD).apply();
            return ;
        }

        getPrefs().edit().putString(KEY_PASSWORD,password).apply() ;

    }

    public static String getPassword() {
        return getPrefs().getString(KEY_PASSWORD,null) ;
    }

    public static int getErrorCount() {
        return getPrefs().getInt(KEY_ERROR_COUNT,0) ;
    }

    public static String getForgotEmail() {
        return getPrefs().getString(KEY_FORGOT_EMAIL,null) ;
    }

    public static String getForgetAnswer() {
        return getPrefs().getString(KEY_FORGET_ANSWER,null) ;
    }

    public static int getForgetQuestion() {
        // -1 means no question has been saved.
        return getPrefs().getInt(KEY_FORGET_QUESTION,-1) ;
    }

    public static String md5(String password) {
        String result = null;
        try {
            // Create MD5 Hash
            byte[] hash = MessageDigest.getInstance("MD5")
                .digest(password.getBytes("UTF-8"));
            // BigInteger reads the 16 digest bytes as a signed number, so the text has no leading
            // zeros and starts with a minus sign when the first byte's top bit is set; the same
            // input still gives the same text. Any exception, including the one a null argument
            // causes, leaves result null.
            result = new BigInteger(hash).toString(16);
        } catch (Exception ex) {
        }
        return result;
    }

    public static int incrementErrorCount() {
        SharedPreferences preferences = getPrefs() ;
        int mErrorCount = preferences.getInt(KEY_ERROR_COUNT,0) ;
        mErrorCount +=  1 ;

        preferences.edit().putInt(KEY_ERROR_COUNT,mErrorCount).apply() ;

        // Example: with 9 stored, this call writes 10 and sets the block time to now plus 10 *
        // 1000 = 10 000 ms; each later failure pushes that time forward again.
        if (mErrorCount >= MAX_ERROR_COUNT) {
            long unlockTime = System.currentTimeMillis()
                + 10 * 1000 ;
            preferences.edit().putLong(KEY_ENABLE_TIME, unlockTime).apply() ;

        }

        return mErrorCount ;
    }

    public static long getRemainingLockTime() {
        long unlockTime = getPrefs().getLong(KEY_ENABLE_TIME,0) ;

        // Positive means input is still blocked; zero or negative means it is not, which includes
        // the default 0 when no block was ever set.
        return unlockTime - System.currentTimeMillis() ;

    }

    public static void saveForgetQuestion(int index, String answer) {
        getPrefs().edit()
            .putInt(KEY_FORGET_QUESTION,index)
            .putString(KEY_FORGET_ANSWER,answer)
            .apply();
    }

    public static int getRemainingAttempts() {
        int mErrorCount = getErrorCount() ;

        // Example: 3 errors give 7 attempts; 10 or more give 0, never a negative count.
        if (mErrorCount >= MAX_ERROR_COUNT) return 0 ;
        return MAX_ERROR_COUNT - mErrorCount ;
    }

    public static boolean hasPassword() {
        return getPassword() != null ;
    }

    public static boolean isConnectLineHidden() {
        return getPrefs().getBoolean(KEY_HIDE_CONNECT_LINE, false) ;
    }

    public static void setDisableOnError(boolean disable) {
        getPrefs().edit().putBoolean(KEY_DISABLE_ON_ERROR,disable).apply() ;
    }

    public static void setForgotEmail(String email) {
        getPrefs().edit().putString(KEY_FORGOT_EMAIL,email).apply() ;
    }

    public static boolean isDisabledOnError() {
        // Defaults to true when never set.
        return getPrefs().getBoolean(KEY_DISABLE_ON_ERROR,true) ;
    }

    public static boolean hasForgotEmail() {
        String email = getForgotEmail() ;

        if (email == null || email.isEmpty()) return false ;

        return true;
    }

    public static void clearPassword() {
        // Goes through setPassword, so the error count and block time are cleared along with the
        // password.
        setPassword(null);
    }

    public static boolean checkPassword(String pass) {
        String md5 = md5(pass) ;

        // With no password set getPassword returns null, and equals(null) is false, so the check
        // fails.
        if (md5.equals(getPassword())) {
            return true ;
        }


        return false ;
    }


    public static void resetErrorState() {
        getPrefs().edit()
            .remove(KEY_ERROR_COUNT)
            .remove(KEY_ENABLE_TIME)
            .apply();
    }


    public static boolean checkForgetAnswer(String answer) {
        String saveAnswer = getPrefs().getString(KEY_FORGET_ANSWER,null) ;

        // Case-insensitive; a missing saved answer is null, for which equalsIgnoreCase returns
        // false.
        if (answer.equalsIgnoreCase(saveAnswer)) {
            return true ;
        }

        return false ;

    }

    public static void setPassword(String password) {
        // Cleared first, so a new or removed password starts with the full attempt count and no
        // block.
        resetErrorState() ;
        if (password == null || password.isEmpty()) {
            savePassword(null);
            return ;
        }

        String md5 =  md5(password) ;
        savePassword(md5) ;
    }



    private static final String KEY_RESIZE_NODE_POSITION = "need_resize_lock9_node_position";

    public static boolean isHuawei(){
        String rom = getSystemProperty("ro.build.id");
        if(rom != null){
            // True only when the property reads back and starts with this fixed prefix; a failed
            // read gives null and so false.
            return rom.startsWith("Huawei");
        }
        return false;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Runs the getprop command in a child process and keeps only the first line of its
            // output, which is null if it printed nothing.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            String s = "Unable to read sysprop " + propName;
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static String getSavedPassword() {
        // Same value as getPassword: the stored hash, not the typed password.
        return getPrefs().getString(KEY_PASSWORD,null) ;
    }


    public static void setHideConnectLine(boolean hide) {
        getPrefs().edit().putBoolean(KEY_HIDE_CONNECT_LINE,hide).apply();
    }


}
