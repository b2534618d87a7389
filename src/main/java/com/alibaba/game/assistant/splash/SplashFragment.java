/*
 * Shows the splash layout and, after a one-second delay on the main looper, opens the main screen
 * through the navigator and closes the host activity. If the delay ends while the fragment is
 * paused, the callback only records a pending launch and onResume carries it out. The two flags
 * are shared between the timer callback and the lifecycle methods, and all of them run on the main
 * thread.
 */
package com.alibaba.game.assistant.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.brivovia.library.navigator.ActivityRef;
import cn.brivovia.library.navigator.Navigator;
import cn.brivovia.uikit.framework.AGBaseFragment;

import com.alibaba.game.assistant.LaunchActivity;
import com.alibaba.game.assistant.R;

@ActivityRef(LaunchActivity.class)
public class SplashFragment extends AGBaseFragment {

    /**
     * log
     */
    private static final cn.brivovia.library.stat.log.Logger LOGGER = cn.brivovia.library.stat.log.Logger.getLogger(SplashFragment.class.getName());
    /**
     * 启动等待时间
     */
    private final int SPLASH_TIME = 1000;

    /**
     * Set when the timer fires while paused; onResume performs the launch and then clears it.
     */
    boolean mNeedStartMainActivity = false;
    /**
     * True from onPause until the next onResume; tells the timer callback whether launching now is
     * possible.
     */
    boolean mIsInBackground = false;

    /**
     * 主线程Handler，用于延迟请求
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Either defers the launch by raising the pending flag, or clears the flag and launches at
     * once.
     */
    Runnable mWaitCallBack = new Runnable() {

        @Override
        public void run() {
            if (mIsInBackground) {
                mNeedStartMainActivity = true;
            } else {
                LOGGER.i("cellback runs.");
                mNeedStartMainActivity = false;
                toggleMainActivity();
            }
        }
    };

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.layout_splash;
    }

    @Override
    protected void afterCreated(Bundle bundle) {
        // The callback runs once, SPLASH_TIME (1000 ms) after creation.
        mHandler.postDelayed(mWaitCallBack, SPLASH_TIME);
    }

    @Override
    public Class getHostActivity() {
        return LaunchActivity.class;
    }

    /**
     * 启动程序主界面Activity，并关闭LaunchActivity
     */
    final void toggleMainActivity() {
        Activity activity = getActivity();
        // A detached fragment has no activity to read the launch intent from or to finish, so
        // nothing happens.
        if (!this.isAdded() || activity == null) {
            return;
        }
        Intent originIntent = activity.getIntent();
        Intent intent = new Intent("com.netease.mrzh.aligames.action.MAIN");
        // 收到的消息外部传递过来的参数
        intent.putExtras(getBundleArguments());
        // 继承原来启动的Flag
        if (originIntent != null) {
            // Reuses the flags the host activity was started with; only without a launch intent
            // does it fall back to a new task with clear-top.
            intent.addFlags(originIntent.getFlags());
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        String extra = intent.getStringExtra("notifications_targert_location");
        LOGGER.e("NavigatorReceiver#toggleMainActivity#%s", extra);
        Navigator.getInstance().toggle(intent);
        // The splash closes only after the navigator has been handed the intent.
        finish();
    }

    private void finish() {
        Activity activity = getActivity();
        // Skipping an already finishing activity avoids a second finish and a second transition.
        if (!this.isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        // 0 means no enter animation; the splash fades out.
        activity.overridePendingTransition(0, android.R.anim.fade_out);
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsInBackground = false;

        // Performs a launch that was deferred because the timer fired in the background.
        if (mNeedStartMainActivity) {
            toggleMainActivity();
            mNeedStartMainActivity = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInBackground = true;
    }
}
