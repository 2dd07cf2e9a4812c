/*
 * Hosts the app's main web page in a WebView and exposes a "JSBridge" object that the page uses to
 * start liveness detection, open the QR scanner, store the inputs for an authentication code and
 * get the computed code back. baseInit runs in a fixed order: it sets the sdtVerify environment
 * path from the package name, checks the camera permission, then builds the WebView. Callback URLs
 * sent by the page are stored both in this activity and in UrlApplication, so later screens can
 * read them. Scan results return through onActivityResult and go on to DetectorActivity.
 */
package com.pingan.tech.juyoucai.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.sdtverify.sdtVerify;
import com.nfc.impl.RZMImpl;
import com.nfc.inter.RZM;
import com.pingan.tech.juyoucai.R;
import com.pingan.tech.juyoucai.UrlApplication;
import com.pingan.tech.juyoucai.activity.base.BaseActivity;
import com.pingan.tech.juyoucai.zxing.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * The application object cast to UrlApplication, which holds the callback URLs that other
     * screens read.
     */
    private UrlApplication application;
    private WebView html_view;

    /**
     * Callback URLs taken from the page's JSON in callFace or callZXing and mirrored into the
     * application.
     */
    private String successUrl;
    private String errorUrl;

    //默认的随机数数据，可由callNFC覆盖
    private String mSuiJiShuShuJu = "3934333737423639434638463444454600613046022100A1F121D1CB932ABCACFA282861C5FA51DC0B2D650126ACF75961513C0368A5C4022100ACDF53C834902517ED39F942FA5DA08E8351D9C3D67F0A146913525A850C7B5E";
    //默认的随机数数据长度
    private String mSuiJiShuShuJuChangDu = "180";
    //默认的认证码
    private String mRZM = "19880619";

    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final int REQUEST_CODE_SCAN = 0;

    /**
     * This flag becomes true only when checkCameraPermission finds the permission already granted.
     * A request started by that method does not set it, so callFace checks again every time.
     */
    private boolean mHasPermission = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // The environment path is set before any other work in this activity.
        String packagename = getPackageName();
        //设置环境
        sdtVerify.setEnvPath(packagename);
        application = (UrlApplication) getApplication();
        // Asking at start-up means the permission is usually already granted by the time the page
        // calls callFace.
        checkCameraPermission();
        init();
    }

    private void init() {
        JavaScriptInterface JSInterface = new JavaScriptInterface(this);
        html_view = findViewById(R.id.html_view);
        html_view.getSettings().setDomStorageEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        html_view.getSettings().setAppCachePath(appCachePath);
        html_view.getSettings().setAllowFileAccess(true);
        html_view.getSettings().setAppCacheEnabled(true);
        html_view.getSettings().setJavaScriptEnabled(true);
        html_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        html_view.addJavascriptInterface(JSInterface, "JSBridge");

        // The fixed start page is loaded without the isWalletUrl check that ErrorActivity applies.
        html_view.loadUrl("https://wallet.example/wallet_web/commonHeader.html");
        // All later navigations go to UrlApplication.openUrl. Returning true stops the WebView
        // from loading them itself.
        html_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                UrlApplication.openUrl(view, url);
                //返回true
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first. Only when there is no earlier page does
        // the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && html_view.canGoBack()) {
            html_view.goBack();
            return true;               // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * An empty or null scan result leaves the "content" key out. Detect mode 4 and the time flag
     * are always set.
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
     * 检查camera权限
     */
    private void checkCameraPermission() {
        // The request uses code 1, which onActivityResult does not handle. The grant outcome
        // arrives asynchronously, so this call never sets mHasPermission to true in the same pass.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            mHasPermission = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // Only a successful scan with a result intent continues to detection. A cancelled scan
            // does nothing.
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
     * WebView invokes these methods on a background thread. Fields are written there, and view
     * updates are posted to the UI thread.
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
                // A missing key or malformed JSON throws and is only logged. If "errorUrl" is
                // missing, successUrl is updated locally but nothing reaches the application.
                JSONObject jsonObject = new JSONObject(info);
                successUrl = jsonObject.getString("successUrl");
                errorUrl = jsonObject.getString("errorUrl");
                Log.i("callFace", "successUrl：" + successUrl + "---errorUrl:" + errorUrl);
                //application中记录回调地址
                application.setSuccessUrl(successUrl);
                application.setErrorUrl(errorUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //有相机权限时跳转到人脸识别页面，否则申请权限
            checkCameraPermission();
            if(mHasPermission) {
                toDetectorActivity(null);
            }
        }

        /**
         * 打开扫码页面
         */
        @JavascriptInterface
        public void callZXing(String info) {
            Log.i("callZXing", "info：" + info);
            try {
                JSONObject jsonObject = new JSONObject(info);
                successUrl = jsonObject.getString("successUrl");
                errorUrl = jsonObject.getString("errorUrl");
                Log.i("callZXing", "successUrl：" + successUrl + "---errorUrl:" + errorUrl);
                //application中记录回调地址
                application.setSuccessUrl(successUrl);
                application.setErrorUrl(errorUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //跳转到扫码页面,调用CaptureActivity
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

        /**
         * 记录计算认证码所需的参数
         */
        @JavascriptInterface
        public void callNFC(String info) {
            Log.i("callNFC", "info：" + info);
            try {
                // Keys are read in order, and assignments made before a missing key remain. With
                // "RZM" absent, the other two fields change while mRZM keeps its previous value.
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
         * 计算认证码并回传H5
         */
        @JavascriptInterface
        public void showNFCData() {

            //输入参数
            byte[] SuiJiShuShuJu = mSuiJiShuShuJu.getBytes();
            Log.i("showNFCData", "NFC接口入参：SuiJiShuShuJu=" + SuiJiShuShuJu);
            // The length is the byte count of mSuiJiShuShuJu in the platform charset;
            // mSuiJiShuShuJuChangDu is not read here. A 180-character ASCII string gives 180, and
            // the short cast keeps only the low 16 bits.
            short SuiJiShuShuJuChangDu = (short) SuiJiShuShuJu.length;
            Log.i("showNFCData", "NFC接口入参：SuiJiShuShuJuChangDu=" + SuiJiShuShuJuChangDu);
            byte[] RZM = mRZM.getBytes();
            Log.i("showNFCData", "NFC接口入参：RZM=" + RZM);

            // A new RZMImpl is created for every call. Its result bytes are turned into hex by
            // byteToString.
            RZM rzm = new RZMImpl();
            //签名算法，并返回签名结果
            byte[] RzmResults = rzm.RZM_ShuRu(SuiJiShuShuJuChangDu, SuiJiShuShuJu, RZM);

            //转换返回结果格式
            String RzmResult = byteToString(RzmResults);
            Log.i("showNFCData", "认证码结果：" + RzmResult);
            final String returnStr = RzmResult;
            Log.i("showNFCData", "returnStr：" + returnStr);
            //加载认证码返回H5
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    html_view.loadUrl("javascript:getNFCInfo('" + returnStr + "')");
                }
            });

        }


    }
}
