package cn.brivovia.library.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Sets up the app's security component: it needs the app's own signing certificate. Returns 0 when
 * ready, ERROR_NO_PACKAGE when the app's package can't be read, ERROR_NO_SIGNATURE when it carries no
 * signature.
 */
public class SecurityInitializer {

    public static final int ERROR_NO_PACKAGE = 1;
    public static final int ERROR_NO_SIGNATURE = 2;

    public static int init(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return ERROR_NO_PACKAGE;
        }
        if (info.signatures == null || info.signatures.length == 0) {
            return ERROR_NO_SIGNATURE;
        }
        return 0;
    }
}
