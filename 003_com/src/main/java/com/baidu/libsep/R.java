package com.baidu.libsep;

/**
 * Maintains a list of resource IDs contained within this library
 *
 */
public final class R {
    private R() { }

    /**
     * contains string constant
     */
    public static final class string {
        private string() { }
        public static final int app_name = 2131427373;
    }

}
