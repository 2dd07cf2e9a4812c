/*
 * Runs a live face check with PaFaceDetectorManager over a camera surface, with an optional
 * 15-second countdown. Setup runs initData first, then initView, which creates the surface and
 * binds the manager to it; onStart then starts the preview, detection and the countdown. On
 * success the frame's head bitmap and pose values go in a bundle to ResultActivity, along with the
 * QR content. A failure or a timeout opens ErrorActivity only once, guarded by failed. onPause
 * stops the countdown task but keeps the Timer usable, and onDestroy releases the manager and the
 * Timer.
 */
package com.pingan.tech.juyoucai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.paeauth.entity.PAFaceDetectorFrame;
import com.pingan.paeauth.mananger.PaFaceDetectorManager;
import com.pingan.paeauth.mananger.impl.IPaFaceDetector;
import com.pingan.paeauth.widget.PaDtcSurfaceView;
import com.pingan.tech.juyoucai.R;
import com.pingan.tech.juyoucai.activity.base.BaseActivity;
import com.pingan.tech.juyoucai.common.Tips;
import com.pingan.tech.juyoucai.utils.BitmapUtil;
import com.pingan.tech.juyoucai.utils.NavigationBarUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DetectorActivity extends BaseActivity implements IPaFaceDetector {

    private PaFaceDetectorManager manager;
    private PaDtcSurfaceView surfaceView;
    private ImageView action_iv;
    private TextView time_tv, warn_tv;
    private FrameLayout frameLayout;
    private TimerTask mTimerTask;
    private Bitmap mLivnessBitmap;
    /**
     * Defaults to 4, the same value CallBackActivity sends, and is applied again on every retry.
     */
    private int mDetectorMode;
    private float mYaw, mPitch, mMotionblurness, mBrightness, mRotate, mMouthMotion;
    private boolean mIsOpenTime;
    private String content;// 二维码内容

    /**
     * Seconds left in the countdown; changed only on the UI thread.
     */
    private int mTime;
    /**
     * Set once the error screen is open, so a timeout and a failure callback cannot both open it.
     */
    boolean failed = false;
    /**
     * Shared by every countdown; it must not be cancelled, or startTime cannot schedule again
     * after a pause.
     */
    Timer timer = new Timer();
    private boolean mOnPause = false;

    @Override
    protected int getLayoutId() {
        NavigationBarUtil.hideBottomUIMenu(this);
        return R.layout.activity_detector;
    }





    @Override
    protected void baseInit(Bundle savedInstanceState) {
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        mDetectorMode = intent.getIntExtra("SelectedDetectMode", 4);
        mIsOpenTime = intent.getBooleanExtra("SelectedDetectTime", true);
        content = intent.getStringExtra("content");
        Log.i("DetectorActivity", "content:" + content);

    }

    private void initView() {
        frameLayout = this.findViewById(R.id.framelayout);
        action_iv = this.findViewById(R.id.iv_action);
        warn_tv = this.findViewById(R.id.tv_warn);
        time_tv = this.findViewById(R.id.tv_time);
        initToolBar();
        initSurfaceView();
    }

    private void initEvent() {

    }

    private void initToolBar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startDetector();
    }

    /**
     * 初始化检测设备
     */
    private void initDetector() {
        manager = new PaFaceDetectorManager(this, surfaceView);
        manager.setCameraMode(1);
        manager.setDetectModes(mDetectorMode);
    }

    /**
     * 开始检测
     */
    private void startDetector() {
        manager.startPreview();
        manager.startDetector();
        manager.setOnFaceDetectorListener(this);
        // The null check covers the Timer having been dropped in onDestroy.
        if (mIsOpenTime && timer != null) {
            startTime();
        }
    }

    /**
     * 初始化 UIView
     */
    private void initSurfaceView() {
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        surfaceView = new PaDtcSurfaceView(this);
        // The height is 4/3 of the display width, giving a 3:4 frame: a 1080-pixel-wide display
        // gets a 1080 × 1440 surface. initDetector must come after, because the manager is built
        // on this surface.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                display.getWidth(), (display.getWidth() * 4) / 3);
        surfaceView.setLayoutParams(layoutParams);
        frameLayout.addView(surfaceView);
        initDetector();
    }

    /**
     * 开始倒计时
     */
    private void startTime() {
        // The task first fires after one second and then every second, posting to the UI thread;
        // the count goes 14, 13 and so on, reaches 0 after about 15 seconds, then stops detection
        // and opens the error screen with a timeout message.
        mTime = 15;
        time_tv.setText(String.valueOf(mTime));
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTime--;
                        time_tv.setText(String.valueOf(mTime));
                        if (mTime == 0) {
                            manager.stopDetector();
                            cancelTask();
                            toFailedActivity("检测超时");
                        }
                    }
                });
            }
        };
        timer.schedule(mTimerTask, 1000, 1000);
    }


    /**
     *  检测过程回调
     * @param userTip tip 错误代码
     */
    @Override
    public void detecting(int userTip) {

        // The tip text is always shown; codes 202 and 201 also swap in and start an animation, and
        // the cast assumes those drawables are animation lists.
        String tipMsg = Tips.getDescription(userTip);


        // 右左
        if (userTip == 202) {

            action_iv.setImageResource(R.drawable.anim_head);
            AnimationDrawable ad = (AnimationDrawable) action_iv.getDrawable();
            ad.start();
            // 嘴巴
        } else if (userTip == 201) {
            action_iv.setImageResource(R.drawable.anim_mouth);
            AnimationDrawable ad = (AnimationDrawable) action_iv.getDrawable();
            ad.start();
        }
        warn_tv.setText(tipMsg);
    }


    /**
     *  检测成功回调
     * @param frame frame 返回检测帧数据
     */
    @Override
    public void detectSuccess(PAFaceDetectorFrame frame) {
        // The fields must be filled before toNextActivity reads them; finishing then leads to
        // onPause, which cancels the countdown.
        mLivnessBitmap = frame.getLivnessHeadBitmap();
        mYaw = frame.getYaw();
        mPitch = frame.getPitch();
        mMotionblurness = frame.getMotionblurness();
        mBrightness = frame.getBrightness();
        mRotate = frame.getRotate();
        mMouthMotion = frame.getMouthMotion();
        toNextActivity();
        finish();
    }

    /**
     *  检测失败回调
     * @param userTip tip 错误代码
     */
    @Override
    public void detectFailed(int userTip) {
        String errorMsg = Tips.getDescription(userTip);
        warn_tv.setText(errorMsg);
        // onRetesting only schedules a restart; toFailedActivity finishes the activity in the same
        // call, so the delayed restart sees isFinishing and returns.
        onRetesting();
        toFailedActivity(errorMsg);

    }

    /**
     * 重新检测库
     */
    private void onRetesting() {
        // Detection stops now and restarts 1000 ms later, with the mode set again.
        manager.stopDetector();
        // 控制重新检测间隔时间
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 页面已关闭时不再重新检测
                if (isFinishing()) {
                    return;
                }
                // 重新设置检测模式
                manager.setDetectModes(mDetectorMode);
                manager.startDetector();
            }
        }, 1000);

    }

    private void toNextActivity() {
        // The head bitmap goes as bytes under DetectorBitmapData, with the six pose and quality
        // floats beside it.
        byte[] bitmap = BitmapUtil.Bitmap2Bytes(mLivnessBitmap);
        Bundle bundle = new Bundle();
        bundle.putByteArray("DetectorBitmapData", bitmap);
        bundle.putFloat("DetectorYaw", mYaw);
        bundle.putFloat("DetectorPitch", mPitch);
        bundle.putFloat("DetectorMotionblurness", mMotionblurness);
        bundle.putFloat("DetectorBrightness", mBrightness);
        bundle.putFloat("DetectorRotate", mRotate);
        bundle.putFloat("DetectorMouthMotion", mMouthMotion);
        if (content != null && !content.isEmpty()) {
            bundle.putString("content", content);
        }
        openActivity(ResultActivity.class, bundle);
    }

    private void toFailedActivity(String errorMsg) {
        // Only the first call opens ErrorActivity and finishes; later calls do nothing.
        if (!failed) {

            Bundle bundle = new Bundle();
            bundle.putString("DetectorErrorMsg", errorMsg);
            openActivity(ErrorActivity.class, bundle);
            finish();
            failed = true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mOnPause = true;
        manager.onPause();
        // Stops the countdown while the screen is hidden; onStart schedules a new task on the same
        // Timer.
        cancelTask();
    }

    private void cancelTask() {
        if (mTimerTask != null && timer != null) {
            // TimerTask.cancel returns true for a scheduled repeating task, so normally only the
            // task stops and the Timer stays usable; it returns false for a task that was already
            // cancelled, and only then is the whole Timer cancelled.
            if (!mTimerTask.cancel()) {
                timer.cancel();
                mTimerTask.cancel();
            }
            //已取消的任务不再取消，以免再次暂停时取消计时器，onStart还要用它
            mTimerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.onDestory();
        // A cancelled Timer cannot schedule again; the references are cleared only while a task
        // still exists.
        timer.cancel();
        if (mTimerTask != null && timer != null) {
            timer = null;
            mTimerTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow closes the screen with no result screen; every menu item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {// 点击返回图标事件
            finish();
        }
        return true;
    }

}
