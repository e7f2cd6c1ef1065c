package com.tc.xty.ui;

import android.app.Activity;

/**
 * 新版本升级界面：“我”页检测到新版本时点击版本一行打开。只有它的类名被用到，升级下载尚未接入
 */
public class AppManagerActivity extends Activity {
}
