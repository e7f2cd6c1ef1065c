/*
 * Declares an empty CookieManager class with no fields or methods.
 */
package com.tc.xty.utils;

public class CookieManager {
}
