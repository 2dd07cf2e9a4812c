/*
 * Sets the decor view's visibility flags to these two, replacing any set before, so the navigation
 * bar stays hidden and a swipe shows it only for a moment.
 */
package com.pingan.tech.juyoucai.utils;

import android.app.Activity;
import android.view.View;

public class NavigationBarUtil {

    /**
     * 隐藏底部导航栏（沉浸式）
     */
    public static void hideBottomUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
