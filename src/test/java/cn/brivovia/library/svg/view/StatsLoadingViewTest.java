/*
 * Checks that NGLoadingImageView's drawable animates only while the view is visible. It compares
 * 48×48 renders taken before and after advancing the main looper's clock. Native graphics mode
 * makes draw() produce real pixels to compare.
 */
package cn.brivovia.library.svg.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The loading view turns its spinner while shown and stops when hidden.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsLoadingViewTest {

    /**
     * Renders into a fresh 48x48 ARGB bitmap, the same size the test lays the view out at.
     */
    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void spinnerTurnsWhileShownAndStopsWhenHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NGLoadingImageView view = new NGLoadingImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(48, 48));
        // Runs posted work so the view is attached and its animation has started before it is
        // checked.
        shadowOf(getMainLooper()).idle();
        Animatable drawable = (Animatable) view.getDrawable();
        assertTrue(drawable.isRunning());

        Bitmap before = snapshot(view);
        // 250 ms of looper time must change at least one pixel while the spinner turns.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(before.sameAs(snapshot(view)));

        // Hiding the view must stop the animation at once, without running the looper.
        view.setVisibility(View.GONE);
        assertFalse(drawable.isRunning());
        Bitmap stopped = snapshot(view);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        // Once stopped, another 250 ms must leave the picture identical.
        assertTrue(stopped.sameAs(snapshot(view)));
    }
}
