package com.norrirel.afu.core.hook;

import com.norrirel.afu.core.version.VersionInfo;

/**
 * One point of the running process that is switched over to an upgrade version.
 */
public interface Injector {

    /**
     * @return the time taken, in milliseconds
     */
    long inject(VersionInfo versionInfo) throws Throwable;

    void revert(VersionInfo versionInfo);

    String name();
}
