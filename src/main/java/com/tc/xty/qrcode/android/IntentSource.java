package com.tc.xty.qrcode.android;

/**
 * The source/format of the barcode Intent.
 */
public enum IntentSource
{
    /**
     * Internal intent from within this app.
     */
    NATIVE_APP_INTENT,

    /**
     * The two link-based sources, alongside the in-app intent above and NONE below.
     */
    PRODUCT_SEARCH_LINK,

    ZXING_LINK,

    /**
     * No barcode Intent
     */
    NONE
}
