/*
 * Subclasses give a layout id and an afterCreated hook. onCreateView inflates the layout without
 * attaching it, and onViewCreated then calls afterCreated, so views can already be found there.
 */
package cn.brivovia.uikit.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brivovia.library.navigator.ActivityRef;

/**
 * A page: inflates its layout, then calls afterCreated.
 */
public abstract class AGBaseFragment extends Fragment {

    protected abstract int getFragmentLayoutId();

    protected abstract void afterCreated(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterCreated(savedInstanceState);
    }

    protected View findViewById(int id) {
        View view = getView();
        // Null before onCreateView has returned and after the view has been destroyed.
        return view != null ? view.findViewById(id) : null;
    }

    /**
     * The activity that hosts this page, named by the class's ActivityRef.
     */
    public Class getHostActivity() {
        ActivityRef ref = getClass().getAnnotation(ActivityRef.class);
        // Null when the subclass carries no ActivityRef.
        return ref != null ? ref.value() : null;
    }

    public Bundle getBundleArguments() {
        Bundle arguments = getArguments();
        // An empty Bundle when no arguments were set, so callers can read keys without a null
        // check.
        return arguments != null ? arguments : new Bundle();
    }
}
