/*
 * Builds the Bundles passed to assistant modules and reads single values back from them. The open,
 * color and magic-sticker creators store a module id under KEY_HAS_OPEN_MODULE next to their own
 * string. createShareBundle stores only the four share strings. Each getter checks for a null
 * bundle first and returns its own fallback.
 */
package com.pelvorix.vbox.assistant;

import android.os.Bundle;

public class AssistantBundles {
    /**
     * The key fields below are public and not final. A creator and a getter only agree if the key
     * is unchanged between writing and reading.
     */
    public static boolean enabled=false;
    public static String KEY_HAS_OPEN_MODULE = "KEY_HAS_OPEN_DATKMODULE";
    public static String KEY_COLOR_NAME = "KEY_COLOR_MODULE_COLOR_NAME";
    public static String KEY_SHARE_FUNCTION = "KEY_SHARE_FUNCTION_NAME";
    public static String KEY_SHARE_CONTENT = "KEY_SHARE_CONTENT";
    public static String KEY_SHARE_TAG = "KEY_SHARE_TAG";
    public static String KEY_SHARE_JUMP_SOURCE = "KEY_SHARE_JUMP_SOURCE";
    public static String KEY_MAGIC_STICKER = "KEY_MAGIC_STICKER";
    public static String KEY_FLOATING_VIEW = "KEY_FLOATING_VIEW";
    public static String KEY_FLOATING_VIEW_GRANT = "KEY_FLOATING_VIEW_GRANT";

    public static Bundle createOpenBundle(int module){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_HAS_OPEN_MODULE,module);
        return bundle;
    }
    public static Bundle createMagicStickerBundle(int module,String type){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_HAS_OPEN_MODULE,module);
        bundle.putString(KEY_MAGIC_STICKER,type);
        return bundle;
    }
    /**
     * The cast read returns null, not "", when the key is absent. A non-String value under the key
     * throws ClassCastException. The same applies to getFloatingView and getMagicSticker.
     */
    public static String getFloatingViewGrant(Bundle bundle){

        if(bundle!=null){
            return (String) bundle.get(KEY_FLOATING_VIEW_GRANT);
        }
        return "";
    }
    public static String getFloatingView(Bundle bundle){

        if(bundle!=null){
            return (String) bundle.get(KEY_FLOATING_VIEW);
        }
        return "";
    }
    /**
     * getString with a default returns "" for both a null bundle and a missing key.
     */
    public static String getShareContent(Bundle bundle){
        if(bundle == null)
            return "";
        return bundle.getString(KEY_SHARE_CONTENT, "");
    }
    public static String getShareTag(Bundle bundle){
        if(bundle == null)
            return "";
        return  bundle.getString(KEY_SHARE_TAG, "");
    }
    public static String getShareJumpSource(Bundle bundle){
        if(bundle==null)
            return "";
        return  bundle.getString(KEY_SHARE_JUMP_SOURCE, "");
    }
    public static String getMagicSticker(Bundle bundle){

        if(bundle!=null){
            return (String) bundle.get(KEY_MAGIC_STICKER);
        }
        return "";
    }
    public static String getShareFunctionName(Bundle bundle) {
        if (bundle == null) return "";
        return bundle.getString(KEY_SHARE_FUNCTION, "");
    }

    public static Bundle createColorBundle(int module,String name){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_HAS_OPEN_MODULE,module);
        bundle.putString(KEY_COLOR_NAME,name);
        return bundle;
    }
    /**
     * A null bundle gives "color", but a bundle without the key gives "".
     */
    public static String getColorName(Bundle bundle) {
        if (bundle == null) {
            return "color";
        }
        return bundle.getString(KEY_COLOR_NAME, "");
    }
    /**
     * No module id is stored here, so getOpenedModule on a share bundle returns 0.
     */
    public static Bundle createShareBundle(String function, String content,String tag,String jumpsource){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SHARE_FUNCTION,function);
        bundle.putString(KEY_SHARE_CONTENT,content);
        bundle.putString(KEY_SHARE_JUMP_SOURCE,jumpsource);
        bundle.putString(KEY_SHARE_TAG,tag);
        return bundle;
    }
    /**
     * Returns 0 both for a null bundle and for a missing key, so a module stored as 0 looks the
     * same as no module.
     */
    public static int getOpenedModule(Bundle bundle) {
        if(bundle==null){
            return 0;
        }
        return bundle.getInt(KEY_HAS_OPEN_MODULE, 0);
    }
    /**
     * Requires an exact, case-sensitive match. Null returns false because equals is called on the
     * literal.
     */
    public static boolean isWhatsApp(String packname){
        if("com.whatsapp".equals(packname)){
            return true;
        }
        return false;
    }
}
