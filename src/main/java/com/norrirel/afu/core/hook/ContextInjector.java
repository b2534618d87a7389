/*
 * Works by reflection on private fields of the base context. Inject saves the current mTheme,
 * writes the upgrade package's theme id into mThemeResource and nulls mTheme so the theme is
 * rebuilt on next use. Revert writes three fields back from the constructor arguments and the
 * saved theme.
 */
package com.norrirel.afu.core.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;

/**
 * Makes the base context build its theme anew, with the upgrade's application theme, from the
 * resources now in place. Revert gives it back the host's resources, theme id and theme.
 */
public class ContextInjector implements Injector {
    private final Context context;
    private final Resources resources;
    private final ApplicationInfo applicationInfo;
    /**
     * Null until inject has run; revert writes whatever it holds into mTheme.
     */
    private Object originalTheme;

    public ContextInjector(Context context, Resources resources, ApplicationInfo applicationInfo) {
        this.context = context;
        this.resources = resources;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public long inject(VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        Field themeField = field("mTheme");
        Object theme = themeField.get(context);
        field("mThemeResource").setInt(context, versionInfo.getPackageInfo().applicationInfo.theme);
        themeField.set(context, null);
        // Saved only after both writes succeed. If setInt throws, mTheme has not yet been cleared
        // and originalTheme is unchanged.
        originalTheme = theme;
        return SystemClock.elapsedRealtime() - start;
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        try {
            // Inject never writes mResources, but revert still sets it to the Resources given to
            // the constructor.
            field("mResources").set(context, resources);
            field("mThemeResource").setInt(context, applicationInfo.theme);
            field("mTheme").set(context, originalTheme);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    private Field field(String name) throws NoSuchFieldException {
        // getDeclaredField searches only the runtime class of the context, not its superclasses,
        // so a subclass that does not declare the field throws NoSuchFieldException.
        Field field = context.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Override
    public String name() {
        return "context_theme";
    }
}
