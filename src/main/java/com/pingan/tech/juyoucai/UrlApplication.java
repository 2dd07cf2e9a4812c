/*
 * Keeps the success and error URLs for the whole process, so one screen can store them and a later
 * one can read them. It also routes links: only https pages on the wallet.example host load in the
 * WebView, and every other link goes to an outside app through ACTION_VIEW.
 */
package com.pingan.tech.juyoucai;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class UrlApplication  extends Application{
    String successUrl, errorUrl;

    public String getSuccessUrl() {
        return successUrl;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    /**
     * 是否钱包站点的页面，只有这些页面在带JSBridge的WebView中打开
     */
    public static boolean isWalletUrl(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return "https".equals(uri.getScheme()) && "wallet.example".equals(uri.getHost());
    }

    /**
     * 钱包站点的url在WebView中加载显示，其他站点交给浏览器，不带JSBridge
     */
    public static void openUrl(WebView view, String url) {
        if (isWalletUrl(url)) {
            view.loadUrl(url);
        } else {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

}
