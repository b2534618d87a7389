/*
 * Shows a LoadingDrawable built for the loading-animation resource and starts or stops its
 * animation when the view attaches, detaches or changes visibility, as well as on explicit
 * startLoading and stopLoading calls.
 */
package cn.brivovia.library.svg.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.brivovia.library.svg.drawable.LoadingDrawable;

import com.alibaba.game.assistant.R;

public class NGLoadingImageView extends ImageView {
    /**
     * Assigned by init, which every constructor calls after the superclass constructor has run.
     */
    private LoadingDrawable mLoadingDrawable;

    public NGLoadingImageView(Context context) {
        super(context);
        init();
    }

    public NGLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NGLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NGLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void startLoading() {
        startAnim();
    }

    public void stopLoading() {
        stopAnim();
    }

    private void init() {
        mLoadingDrawable = new LoadingDrawable(R.raw.ng_icon_loading_anim);
        // Installing it as the image drawable lets the ImageView size and draw it like any other
        // image.
        setImageDrawable(mLoadingDrawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching starts the animation automatically, so startLoading is needed only to resume
        // after stopLoading.
        startAnim();
    }

    private void startAnim() {
        if (mLoadingDrawable != null) {
            mLoadingDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the drawable from animating while the view is off-screen.
        stopAnim();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // This callback also fires when an ancestor's visibility changes, and only the reported
        // value is checked; INVISIBLE and GONE both stop the animation.
        if (visibility == VISIBLE) {
            startAnim();
        } else {
            stopAnim();
        }
    }

    private void stopAnim() {
        if (mLoadingDrawable != null) {
            mLoadingDrawable.stop();
        }
    }
}
