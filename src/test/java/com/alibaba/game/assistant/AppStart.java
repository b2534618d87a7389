/*
 * Walks the app's launch path and prints it instead of asserting. It resolves the launcher intent,
 * starts LaunchActivity and advances the clock past the splash delay. It then resolves and starts
 * the activity the splash asked for. For each screen it prints the current page, and printViews
 * walks the view tree depth first, printing web page URLs and non-empty texts.
 */
package com.alibaba.game.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.brivovia.uikit.framework.AGFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): runs the app in Robolectric as a launcher does and prints what
 * each screen shows. Left out of the test run; `mvn -B -q test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The launcher entry resolves with a separate target activity, so activityInfo.name names
        // the entry and targetActivity the class behind it.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);
        System.out.println("== launcher " + launcher.activityInfo.name + " → " + launcher.activityInfo.targetActivity);

        Activity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        print(splash);

        // The splash waits about a second before it starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        // Read from the splash activity, since it is the one that asked for the main screen.
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("== started " + started);
        // Shows which class the started intent resolves to through the package manager.
        ResolveInfo target = context.getPackageManager().resolveActivity(started, 0);
        System.out.println("   resolved to " + target.activityInfo.name);
        // Built here because Robolectric does not launch the requested activity on its own.
        Activity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName());
        // Each screen passed here must be an AGFullScreenActivity for this cast to hold.
        Fragment page = ((AGFullScreenActivity) activity).getCurrentFragment();
        if (page != null) {
            System.out.println("   page " + page.getClass().getName() + " " + page.getArguments());
        }
        printViews(activity.getWindow().getDecorView(), "   ");
    }

    private static void printViews(View view, String indent) {
        // A view that is not visible ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A web view is printed by its URL, and its children are still walked below.
        if (view instanceof WebView) {
            System.out.println(indent + "web page " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is one flat list rather than a
                // nested one.
                printViews(group.getChildAt(i), indent);
            }
        }
    }
}
