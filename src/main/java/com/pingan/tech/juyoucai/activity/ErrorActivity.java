/*
 * Shows an error page in a WebView and exposes a "JSBridge" object through which the page's
 * scripts start liveness detection, start QR scanning, store the inputs for an authentication code
 * and receive the computed code. baseInit reads the error URL kept by UrlApplication before init
 * runs, so the load check in init has a value to test. Scan results come back through
 * onActivityResult and are forwarded to DetectorActivity together with the scanned text. The
 * bridge methods write this activity's fields. Page values reach showNFCData only if callNFC ran
 * first; otherwise the field defaults are used.
 */
package com.pingan.tech.juyoucai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nfc.impl.RZMImpl;
import com.nfc.inter.RZM;
import com.pingan.tech.juyoucai.R;
import com.pingan.tech.juyoucai.UrlApplication;
import com.pingan.tech.juyoucai.activity.base.BaseActivity;
import com.pingan.tech.juyoucai.zxing.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorActivity extends BaseActivity {

    private static final String TAG = "ErrorActivity";

    private UrlApplication mApplication;
    private String mSuccessUrl;
    private String mErrorUrl;
    /**
     * URL loaded into the page at start-up, read from UrlApplication. mErrorUrl is separate: it
     * holds the callback URL that the page sends later.
     */
    private String errorUrl;
    private WebView wv_error;
    private String mErrorMsg;

    /**
     * Request code that onActivityResult matches to recognise results from CaptureActivity.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Extra keys under which CaptureActivity's result intent carries the decoded text and image.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";


    //默认的随机数数据，可由callNFC覆盖
    private String mSuiJiShuShuJu = "37464445374631334245413744373938003B3046022100D27F1F273FF2906435A667BB2A93749E4AC28084ED3D5FFA7C15E31A1ACD23F4022100C7F39534FB6BB052BCB8983A15E4B319C65BB83C8C450D82B1138E2E1CBF27A2";
    //默认的随机数数据长度
    private String mSuiJiShuShuJuChangDu = "180";
    //默认的认证码
    private String mRZM = "19880619";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        mApplication = (UrlApplication) getApplication();
        errorUrl = mApplication.getErrorUrl();
        Log.i(TAG, "errorUrl：" + errorUrl);
        init();
    }

    /*
    初始化
    */
    private void init() {

        // Error text handed over by the starting activity; it is null when the extra is absent.
        mErrorMsg = getIntent().getStringExtra("DetectorErrorMsg");

        wv_error = findViewById(R.id.wv_error);
        JavaScriptInterface JSInterface = new JavaScriptInterface(this);
        wv_error.getSettings().setDomStorageEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        wv_error.getSettings().setAppCachePath(appCachePath);
        wv_error.getSettings().setAllowFileAccess(true);
        wv_error.getSettings().setAppCacheEnabled(true);
        wv_error.getSettings().setJavaScriptEnabled(true);
        wv_error.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Only the inner class's methods annotated @JavascriptInterface can be called by page
        // scripts, through the name JSBridge.
        wv_error.addJavascriptInterface(JSInterface, "JSBridge");

        Log.i(TAG, "errorUrl2：" + errorUrl);

        // The start URL is loaded only when isWalletUrl accepts it; otherwise the WebView stays
        // blank.
        if (UrlApplication.isWalletUrl(errorUrl)) {
            wv_error.loadUrl(errorUrl);
        }
        // Every later navigation is passed to UrlApplication.openUrl. Returning true stops the
        // WebView from also loading the URL itself.
        wv_error.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                UrlApplication.openUrl(view, url);
                //返回true
                return true;
            }
        });
    }

    /**
     * A null or empty scan result leaves the "content" key out of the bundle entirely. Detect mode
     * 4 and the time flag are always set.
     */
    private void toDetectorActivity(String content) {
        Bundle bundle = new Bundle();
        if (content != null && !content.isEmpty()) {
            bundle.putString("content", content);
        }
        bundle.putInt("SelectedDetectMode", 4);
        bundle.putBoolean("SelectedDetectTime", true);
        openActivity(DetectorActivity.class, bundle);
    }

    /**
     * 扫码结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                Log.i("MainActivity", "解码结果：" + content);
                toDetectorActivity(content);
            }
        }
    }

    //byte数组转换为String
    private String byteToString(byte[] ba) {
        String s = "";
        for (int i = 0; i < ba.length; i++) {
            s += String.format("%02x", ba[i]);
        }
        return s;
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread, so anything
     * that touches views must be posted with runOnUiThread.
     */
    public class JavaScriptInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * 打开活体检测页面
         */
        @JavascriptInterface
        public void callFace(String info) {
            Log.i("callFace", "info：" + info);
            try {
                // getString throws if a key is missing. If "errorUrl" is absent, mSuccessUrl is
                // already changed but neither URL reaches the application. Either way the
                // exception is only logged.
                JSONObject jsonObject = new JSONObject(info);
                mSuccessUrl = jsonObject.getString("successUrl");
                mErrorUrl = jsonObject.getString("errorUrl");
                Log.i("callFace", "mSuccessUrl：" + mSuccessUrl + "---mErrorUrl:" + mErrorUrl);
                //application中记录回调地址
                mApplication.setSuccessUrl(mSuccessUrl);
                mApplication.setErrorUrl(mErrorUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Detection starts even when parsing failed, and no QR content is passed.
            toDetectorActivity(null);
        }

        /**
         * 打开相机，扫码
         */
        @JavascriptInterface
        public void callZXing(String info) {
            Log.i("callZXing", "info：" + info);
            try {
                JSONObject jsonObject = new JSONObject(info);
                mSuccessUrl = jsonObject.getString("successUrl");
                mErrorUrl = jsonObject.getString("errorUrl");
                Log.i("callZXing", "mSuccessUrl：" + mSuccessUrl + "---mErrorUrl:" + mErrorUrl);
                //application中记录回调地址
                mApplication.setSuccessUrl(mSuccessUrl);
                mApplication.setErrorUrl(mErrorUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The scanner is started for a result. Its outcome returns through onActivityResult
            // with REQUEST_CODE_SCAN.
            Intent intent = new Intent(ErrorActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

        /**
         * 记录计算认证码所需的参数
         */
        @JavascriptInterface
        public void callNFC(String info) {
            Log.i("callNFC", "info：" + info);
            try {
                // The keys are read in order, and values read before a missing key are kept. If
                // only "RZM" is absent, the length and data change but mRZM keeps its old value.
                JSONObject jsonObject = new JSONObject(info);
                mSuiJiShuShuJuChangDu = jsonObject.getString("SuiJiShuShuJuChangDu");
                mSuiJiShuShuJu = jsonObject.getString("SuiJiShuShuJu");
                mRZM = jsonObject.getString("RZM");
                Log.i("callNFC", "mSuiJiShuShuJuChangDu：" + mSuiJiShuShuJuChangDu + "---mSuiJiShuShuJu:" + mSuiJiShuShuJu + "---mRZM:" + mRZM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 回传数据
         */
        @JavascriptInterface
        public void showNFCData() {

            //输入参数
            byte[] SuiJiShuShuJu = mSuiJiShuShuJu.getBytes();
            Log.i("showNFCData", "NFC接口入参：SuiJiShuShuJu=" + SuiJiShuShuJu);
            // The length passed on comes from the byte count in the platform charset, not from
            // mSuiJiShuShuJuChangDu. A 180-character ASCII string gives 180. The short cast keeps
            // only the low 16 bits of the count.
            short SuiJiShuShuJuChangDu = (short) SuiJiShuShuJu.length;
            Log.i("showNFCData", "NFC接口入参：SuiJiShuShuJuChangDu=" + SuiJiShuShuJuChangDu);
            byte[] RZM = mRZM.getBytes();
            Log.i("showNFCData", "NFC接口入参：RZM=" + RZM);

            RZM rzm = new RZMImpl();
            //签名算法，并返回签名结果
            byte[] RzmResults = rzm.RZM_ShuRu(SuiJiShuShuJuChangDu, SuiJiShuShuJu, RZM);
            Log.i("showNFCData", "认证码结果byte：" + RzmResults);
            //转换返回结果格式
            String RzmResult = byteToString(RzmResults);
            Log.i("showNFCData", "认证码结果：" + RzmResult);
            final String returnStr = RzmResult;
            Log.i("showNFCData", "returnStr：" + returnStr);
            //加载认证码返回H5
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wv_error.loadUrl("javascript:getNFCInfo('" + returnStr + "')");
                }
            });
        }
    }
}
