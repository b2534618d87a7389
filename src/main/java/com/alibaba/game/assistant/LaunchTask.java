package com.alibaba.game.assistant;

import com.alibaba.game.assistant.splash.SplashFragment;

/**
 * Shows the splash page in LaunchActivity, with the launch intent's extras as its arguments.
 */
class LaunchTask implements Runnable {
    final LaunchActivity activity;

    LaunchTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(activity.getIntent().getExtras());
        activity.showFragment(fragment, "splash");
    }
}
