package com.pingan.tech.juyoucai.zxing.android;

/**
 * Enumerates the possible sources of an Intent that started the app.
 */
public enum IntentSource {
    /**
     * NONE covers a start that matches none of the other sources.
     */
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
