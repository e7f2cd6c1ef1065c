/*
 * Runs a Runnable on the view's next animation frame (View.postOnAnimation, API 16).
 */
package com.tc.xty.photo.zoom;

import android.view.View;

public class SDK16
{
    public static void postOnAnimation(View view, Runnable r)
    {
        view.postOnAnimation(r);
    }
}
