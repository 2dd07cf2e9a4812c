/*
 * Shows the face image and the success text after detection, then counts down from 5 and moves to
 * CallBackActivity with the image and any scanned QR text. All data comes from the starting intent
 * in initData, which runs before initView so that the bitmap exists when the view is filled. The
 * countdown is started in onResume and stopped in onPause, so leaving the screen halts it and
 * returning restarts it from 5.
 */
package com.pingan.tech.juyoucai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.tech.juyoucai.R;
import com.pingan.tech.juyoucai.activity.base.BaseToolBarActivity;
import com.pingan.tech.juyoucai.utils.BitmapUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ResultActivity extends BaseToolBarActivity {
    private static final String TAG = "ResultActivity";

    private Intent mIntent;
    private String content;
    private Bitmap mBitmapFromDetector;
    private float mYaw;
    private float mPitch;
    private float mMotionBlurness;
    private float mEyeHwratio;
    private float mBrightness;
    private float mRotate;
    private float mMouthMotion;
    private float mHeadMotion;

    private ImageView face_iv;
    private TextView time_result;

    private int mTime;
    private TimerTask mTimerTask;
    /**
     * A single Timer is created with the activity. onDestroy cancels it and sets it to null.
     */
    Timer timer = new Timer();

    @Override
    protected int getContentView() {
        return R.layout.activity_result;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initData();
        initView();
    }

    private void initData() {
        mIntent = getIntent();
        //获取二维码信息
        content = mIntent.getStringExtra("content");
        Log.i(TAG, "content:"+content);
        getBitmapFromDetector();
        getImageData();
    }

    /**
     * 从检测器获得得bitmap
     */
    private void getBitmapFromDetector(){
        byte[] bytes = mIntent.getByteArrayExtra("DetectorBitmapData");
        mBitmapFromDetector = BitmapUtil.getBitmapFromBytes(bytes,null);
    }

    /**
     * 获取角度值，获取模糊值，获取光照值，
     */
    private void getImageData(){
        // Each missing extra reads as 0f.
        mYaw = mIntent.getFloatExtra("DetectorYaw", 0f);
        mPitch = mIntent.getFloatExtra("DetectorPitch", 0f);
        mMotionBlurness = mIntent.getFloatExtra("DetectorMotionblurness", 0f);
        mEyeHwratio  = mIntent.getFloatExtra("DetectorEyeHwratio", 0f);
        mBrightness  = mIntent.getFloatExtra("DetectorBrightness", 0f);
        mRotate  = mIntent.getFloatExtra("DetectorRotate", 0f);
        mMouthMotion  = mIntent.getFloatExtra("DetectorMouthMotion", 0f);
    }

    private void initView() {
        setTitle("比对结果");
        time_result = findViewById(R.id.time_result);
        face_iv = findViewById(R.id.iv_face);
        TextView yaw_tv = findViewById(R.id.tv_yaw);

        face_iv.setImageBitmap(mBitmapFromDetector);
        yaw_tv.setText("检测成功");
    }

    /**
     * The first tick comes 1 s after scheduling and then every second, and each tick runs on the
     * UI thread. The display goes 5, 4, 3, 2, 1, 0. At 0, about 5 s in, the task is cancelled and
     * navigation starts.
     */
    private void startTime(){
        mTime = 5;
        time_result.setText(String.valueOf(mTime));
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTime--;
                        time_result.setText(String.valueOf(mTime));
                        if(mTime == 0){
                            cancelTask();
                            toCallBackActivity();
                        }
                    }
                });
            }
        };
        timer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * Because the countdown starts here, it also runs on the first display, right after init.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //暂停时取消的倒计时，回到页面时重新开始
        startTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTask();
    }

    private void cancelTask(){
        if (mTimerTask != null && timer != null && !mTimerTask.cancel()) {
            timer.cancel();
            mTimerTask.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTimerTask != null && timer != null){
            timer.cancel();
            timer = null;
            mTimerTask = null;
        }
    }

    /**
     * The bitmap is passed as a Parcelable extra. Content is added only when non-empty. finish()
     * removes this screen, so Back from CallBackActivity does not return to it.
     */
    private void toCallBackActivity(){
        Intent intent = new Intent(this, CallBackActivity.class);
        intent.putExtra("bitmap", mBitmapFromDetector);
        //传递H5二维码信息
        if (content != null && !content.isEmpty()) {
            intent.putExtra("content",content);
        }
        startActivity(intent);
        finish();
    }
}
