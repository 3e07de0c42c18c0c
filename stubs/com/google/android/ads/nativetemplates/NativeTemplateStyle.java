// Stand-in for the native ad templates that apps copy in as source (not on a registry): the
// template view is a plain FrameLayout that shows no ad.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    private NativeTemplateStyle() {
    }

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
