/*
 * Maps page names to fragment classes with default arguments, and opens them. toggle merges the
 * caller's arguments over the defaults and moves to the main thread if needed. show then creates
 * the fragment and either shows it in the current full-screen activity or starts the host activity
 * with the page name and arguments as extras. That host hands the extras back through
 * showFromIntent. Registration and every lookup take the instance lock on the shared map.
 */
package cn.brivovia.library.navigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.uikit.framework.AGBaseFragment;
import cn.brivovia.uikit.framework.AGFullScreenActivity;

import com.aligames.framework.basic.FrameworkFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens activities and the registered pages. A page is a fragment shown in its host activity:
 * in the current activity when that is the host, otherwise in a newly started host.
 */
public class Navigator {
    /** Extras of a host activity started to show a page. */
    public static final String EXTRA_PAGE = "navigator_page";
    public static final String EXTRA_ARGS = "navigator_args";

    private static final Logger LOG = Logger.getLogger(Navigator.class.getName());
    private static final Navigator INSTANCE = new Navigator();

    private final Map<String, Page> pages = new HashMap<String, Page>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Navigator getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String page, Class<? extends Fragment> fragment, Bundle defaults) {
        pages.put(page, new Page(fragment, defaults));
    }

    /**
     * The current activity is used when there is one; the application context can only start an
     * activity with NEW_TASK added.
     */
    public void toggle(Intent intent) {
        Context context = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
        if (context == null) {
            context = FrameworkFacade.getInstance().getEnvironment().getApplicationContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void toggle(final String page, Bundle args) {
        final Page entry;
        synchronized (this) {
            entry = pages.get(page);
        }
        if (entry == null) {
            LOG.warn("Navigator#no page registered as %s", page);
            return;
        }
        // Copying the defaults keeps later puts from changing the registered bundle; caller
        // arguments overwrite defaults that have the same key.
        final Bundle bundle = entry.defaults != null ? new Bundle(entry.defaults) : new Bundle();
        if (args != null) {
            bundle.putAll(args);
        }
        // Fragments and activities are handled on the main thread, so calls from other threads
        // post the same work to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(page, entry, bundle);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(page, entry, bundle);
                }
            });
        }
    }

    /**
     * Shows a page named in the extras of the intent that started or reached its host activity.
     */
    public void showFromIntent(AGFullScreenActivity activity, Intent intent) {
        String page = intent != null ? intent.getStringExtra(EXTRA_PAGE) : null;
        if (page == null) {
            return;
        }
        Page entry;
        synchronized (this) {
            entry = pages.get(page);
        }
        if (entry != null) {
            // Arguments come straight from the intent here, because show already merged the
            // defaults before putting them in.
            activity.showFragment(entry.create(intent.getBundleExtra(EXTRA_ARGS)), page);
        }
    }

    void show(String page, Page entry, Bundle bundle) {
        Fragment fragment = entry.create(bundle);
        // host is null when the fragment is not an AGBaseFragment and carries no ActivityRef.
        Class host = getHostActivity(fragment);
        Activity current = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
        // The current activity is reused only when it is a live AGFullScreenActivity and either no
        // host is named or it is that host. A page without a host can therefore still be shown in
        // place.
        if (current instanceof AGFullScreenActivity && !current.isFinishing()
                && (host == null || host.isInstance(current))) {
            ((AGFullScreenActivity) current).showFragment(fragment, page);
            return;
        }
        if (host == null) {
            LOG.warn("Navigator#no host activity for %s", page);
            return;
        }
        Context context = current != null ? current : FrameworkFacade.getInstance().getEnvironment().getApplicationContext();
        Intent intent = new Intent(context, host);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_ARGS, bundle);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The AGBaseFragment's own answer comes before the annotation.
     */
    static Class getHostActivity(Fragment fragment) {
        if (fragment instanceof AGBaseFragment) {
            return ((AGBaseFragment) fragment).getHostActivity();
        }
        ActivityRef ref = fragment.getClass().getAnnotation(ActivityRef.class);
        return ref != null ? ref.value() : null;
    }

    static class Page {
        final Class<? extends Fragment> fragmentClass;
        final Bundle defaults;

        Page(Class<? extends Fragment> fragmentClass, Bundle defaults) {
            this.fragmentClass = fragmentClass;
            this.defaults = defaults;
        }

        /**
         * Needs a public no-arg constructor. Any reflection failure becomes an
         * IllegalStateException, which is thrown to whoever called show or showFromIntent.
         */
        Fragment create(Bundle args) {
            try {
                Fragment fragment = fragmentClass.newInstance();
                fragment.setArguments(args);
                return fragment;
            } catch (Exception e) {
                throw new IllegalStateException("cannot create page " + fragmentClass.getName(), e);
            }
        }
    }
}
