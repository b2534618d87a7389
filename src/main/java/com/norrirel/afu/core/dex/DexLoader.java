package com.norrirel.afu.core.dex;

import android.content.pm.PackageInfo;

import dalvik.system.DexClassLoader;

/**
 * Creates the class loader of an upgrade package.
 */
public class DexLoader {

    /**
     * The package's own classes are found before the installed ones: the loader asks the host's
     * parent (the system classes) first, then the package, then the host.
     */
    public static ClassLoader createClassLoader(final ClassLoader hostClassLoader, String apkPath, String dexCacheDir,
                                                String libDir, PackageInfo calleeInfo) {
        new java.io.File(dexCacheDir).mkdirs();
        return new DexClassLoader(apkPath, dexCacheDir, libDir, hostClassLoader.getParent()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    return super.findClass(name);
                } catch (ClassNotFoundException e) {
                    return hostClassLoader.loadClass(name);
                }
            }
        };
    }
}
