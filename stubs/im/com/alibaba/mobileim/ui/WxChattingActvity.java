/*
 * Stand-in for the IM kit (not served by any registry): the kit's chat screen. The chat server is a
 * sign-in service that is not rebuilt here, so the screen is a plain empty activity.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;

public class WxChattingActvity extends Activity {
}
