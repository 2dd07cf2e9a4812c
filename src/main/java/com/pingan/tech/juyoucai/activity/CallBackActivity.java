/*
 * Hosts a WebView with a JSBridge object that lets the loaded page start face detection, QR
 * scanning or an NFC computation and get the results back through JavaScript callbacks. At start
 * it reads the success URL stored in UrlApplication and the bitmap and content extras, then loads
 * that URL only if it is a wallet page. callFace and callZXing store the page's successUrl and
 * errorUrl in UrlApplication before leaving, and a later instance of this screen loads from there.
 * Scan results come back through onActivityResult and go on to DetectorActivity together with the
 * decoded content.
 */
package com.pingan.tech.juyoucai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackActivity extends BaseActivity {

    /**
     * Set from the launching Intent; showResultData sends it to the page as a PNG data URI.
     */
    private Bitmap mBitmapFromDetector;
    private String content;// 二维码内容
    private WebView wv_callback;
    private String successUrl;
    private UrlApplication mApplication;
    private String mSuccessUrl;
    private String mErrorUrl;
    /**
     * Default inputs for showNFCData, which callNFC replaces with values from the page.
     */
    private String mSuiJiShuShuJu = "37464445374631334245413744373938003B3046022100D27F1F273FF2906435A667BB2A93749E4AC28084ED3D5FFA7C15E31A1ACD23F4022100C7F39534FB6BB052BCB8983A15E4B319C65BB83C8C450D82B1138E2E1CBF27A2";
    private String mSuiJiShuShuJuChangDu = "180";// NFC输入参数
    private String mRZM = "19880619";
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * Matched in onActivityResult to recognise the CaptureActivity result.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_callback;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {

        // The cast throws unless UrlApplication is the app's Application class; successUrl was
        // stored there by an earlier callFace or callZXing and may still be null.
        mApplication = (UrlApplication) getApplication();
        successUrl = mApplication.getSuccessUrl();
        Log.i("CallBackActivity", "successUrl：" + successUrl);
        Intent intent = getIntent();
        // Missing extras leave mBitmapFromDetector and content null, and the page callbacks then
        // receive them as such.
        if (intent != null) {
            mBitmapFromDetector = intent.getParcelableExtra("bitmap");
            content = intent.getStringExtra("content");
            Log.i("CallBackActivity", "content:" + content);

        }
        init();
    }

    private void init() {
        JavaScriptInterface JSInterface = new JavaScriptInterface(this);
        wv_callback = findViewById(R.id.callback);
        // DOM storage, the app cache in the cache directory and JavaScript are switched on; the
        // bridge calls need JavaScript.
        wv_callback.getSettings().setDomStorageEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        wv_callback.getSettings().setAppCachePath(appCachePath);
        wv_callback.getSettings().setAllowFileAccess(true);
        wv_callback.getSettings().setAppCacheEnabled(true);
        wv_callback.getSettings().setJavaScriptEnabled(true);
        wv_callback.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every page this WebView loads can call the @JavascriptInterface methods as JSBridge.
        wv_callback.addJavascriptInterface(JSInterface, "JSBridge");
        // A null or non-wallet URL is not loaded at all, so the WebView stays blank.
        if (UrlApplication.isWalletUrl(successUrl)) {
            wv_callback.loadUrl(successUrl);
        }
        // Every navigation is sent through openUrl, and returning true stops the WebView from
        // loading it itself, so only wallet pages get this bridge.
        wv_callback.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UrlApplication.openUrl(view, url);
                return true;
            }
        });
    }

    /**
     * The WebView calls these methods on its own background thread, so every WebView call is
     * posted with runOnUiThread.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * 脸比回调
         **/
        @JavascriptInterface
        public void showResultData() {
            final Bitmap bitmap = mBitmapFromDetector;
            final String qrContent = content;
            // JSONObject.quote wraps the content in double quotes and escapes quotes, backslashes
            // and control characters, so it cannot end the JS literal early; String.valueOf turns
            // a null content into the text null.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 二维码内容作为 JS 字符串字面量转义后传入
                    wv_callback.loadUrl("javascript:onSaveCallback('"
                            + "data:image/png;base64,"
                            + bitmaptoString(bitmap)
                            + "',"
                            + JSONObject.quote(String.valueOf(qrContent)) + ")");
                }
            });
        }

        @JavascriptInterface
        public void callFace(String info) {
            Log.i("callFace", "info：" + info);
            try {
                // getString throws JSONException when info is not JSON or a key is missing. Both
                // setters run only after both keys are read, so on failure UrlApplication keeps
                // its old URLs even though mSuccessUrl may already have changed.
                JSONObject object = new JSONObject(info);
                mSuccessUrl = object.getString("successUrl");
                mErrorUrl = object.getString("errorUrl");
                Log.i("callFace", "mSuccessUrl：" + mSuccessUrl + "---mErrorUrl:"
                        + mErrorUrl);
                mApplication.setSuccessUrl(mSuccessUrl);
                mApplication.setErrorUrl(mErrorUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Detection starts even if parsing failed; null means no content extra is sent on.
            toDetectorActivity(null);
        }


        /**
         * 扫描二维码回调
         **/
        @JavascriptInterface
        public void callZXing(String info) {
            Log.i("callZXing", "info：" + info);
            try {
                // Parsed like callFace, and the scanner is launched even when parsing fails.
                JSONObject object = new JSONObject(info);
                mSuccessUrl = object.getString("successUrl");
                mErrorUrl = object.getString("errorUrl");
                Log.i("callZXing", "mSuccessUrl：" + mSuccessUrl + "---mErrorUrl:"
                        + mErrorUrl);
                mApplication.setSuccessUrl(mSuccessUrl);
                mApplication.setErrorUrl(mErrorUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(CallBackActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }


        @JavascriptInterface
        public void callNFC(String info) {
            Log.i("callNFC", "info：" + info);
            try {
                // Keys are read in this order, so if RZM is missing the first two fields are
                // already overwritten while mRZM keeps its old value.
                JSONObject object = new JSONObject(info);
                mSuiJiShuShuJuChangDu = object.getString("SuiJiShuShuJuChangDu");
                mSuiJiShuShuJu = object.getString("SuiJiShuShuJu");
                mRZM = object.getString("RZM");
                Log.i("callNFC", "mSuiJiShuShuJuChangDu：" + mSuiJiShuShuJuChangDu + "---mSuiJiShuShuJu:"
                        + mSuiJiShuShuJu + "---mRZM:" + mRZM);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void showNFCData() {
            String returnStr = "";
            byte[] RzmResults;
            String RzmResult;
            byte[] SuiJiShuShuJu;
            short SuiJiShuShuJuChangDu;
            byte[] RZM;

            // This runs synchronously on the bridge thread. getBytes uses the platform default
            // charset, and the length passed on is that byte count cast to short.
            SuiJiShuShuJu = mSuiJiShuShuJu.getBytes();
            Log.i("showNFCData", "NFC接口入参：SuiJiShuShuJu=" + SuiJiShuShuJu);
            SuiJiShuShuJuChangDu = (short) SuiJiShuShuJu.length;
            Log.i("showNFCData", "NFC接口入参：SuiJiShuShuJuChangDu=" + SuiJiShuShuJuChangDu);

            RZM = mRZM.getBytes();
            Log.i("showNFCData", "NFC接口入参：RZM=" + RZM);

            RZM rzm = new RZMImpl();
            RzmResults = rzm.RZM_ShuRu(SuiJiShuShuJuChangDu, SuiJiShuShuJu, RZM);
            Log.i("showNFCData", "认证码结果byte：" + RzmResults);

            // Hex output holds only 0-9 and a-f, so it can be placed inside the quoted JS argument
            // without escaping.
            RzmResult = byteToString(RzmResults);
            Log.i("showNFCData", "认证码结果：" + RzmResult);
            returnStr = RzmResult;
            Log.i("showNFCData", "returnStr：" + returnStr);

            final String returnNFCStr = returnStr;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    wv_callback.loadUrl("javascript:getNFCInfo('"
                            + returnNFCStr + "')");
                }
            });
        }

    }


    /**
     * Mode 4 and the timed flag equal DetectorActivity's defaults; content is added only when
     * non-empty, so an empty scan result is treated the same as none.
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
     * 二维码结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes are ignored, and the page stays as it is.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {

                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);

                Log.i("MainActivity", "解码结果：" + content);
                toDetectorActivity(content);
            }
        }
    }


    /**
     * Compresses to PNG, which is lossless and so ignores the quality of 100, then Base64 without
     * line breaks, because a newline would break the JS string in showResultData; on IOException
     * the empty string is returned.
     */
    public String bitmaptoString(Bitmap bitmap) {

        // 将Bitmap转换成字符串
        String string = null;
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
            bStream.flush();
            bStream.close();
            byte[] bitmapBytes = bStream.toByteArray();
            // 将字节换成Base64.DEFAULT,则每隔76字符换行，再加“\n”
            string = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            sb.append(string);

        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + sb.length());
        return sb.toString();
    }

    /**
     * byte数组转字符串16进制
     *
     * @param ByteArrayResult
     * @return
     */
    private String byteToString(byte[] ByteArrayResult) {
        String HexString = "";
        String s;

        // Each byte always gives exactly two lowercase digits, because the formatter treats a
        // negative byte as unsigned; for example {0x0A, -1} gives 0aff.
        for (int i = 0; i < ByteArrayResult.length; i++) {
            // 如果需要输出为16进制的字符串，那么必须加上格式转换成一个字符，不然输出的是整数的字符
            s = String.format("%02x", ByteArrayResult[i]);

            HexString = HexString + s;
        }
        return HexString;
    }

}
