package openref.android.providers;

import openref.RefStaticField;

/**
 * Engine stand-in (reflection mirror) over the hidden columns of the downloads provider
 * (android.provider.Downloads.Impl).
 */
public class Downloads {
    public static final RefStaticField<String> COLUMN_DELETED = new RefStaticField<>("android.provider.Downloads$Impl", "COLUMN_DELETED");
}
