package com.pingan.tech.juyoucai;

import android.app.Application;

public class UrlApplication  extends Application{
    String successsUrl, errorUrl;

    public String getSuccesssUrl() {
        return successsUrl;
    }

    public void setSuccesssUrl(String successsUrl) {
        this.successsUrl = successsUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

}
