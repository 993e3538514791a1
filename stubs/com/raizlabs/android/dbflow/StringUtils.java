// Working replacement for DBFlow's StringUtils (not served): the one method the app calls,
// written from its callers (ImageTextFragment, ProductIntroduceFragment, SpecParamFragment).
package com.raizlabs.android.dbflow;

public class StringUtils {

    public static boolean isNotNullOrEmpty(String string) {
        return string != null && string.length() > 0;
    }
}
