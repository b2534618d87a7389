/*
 * Stand-in for the WA statistics SDK: the settings the app hands to it at initialisation.
 */
package com.wa.base.wa;

public interface IWaConfig {
    String getWaId();

    String getServerUrl();

    boolean isUploadEnabled();
}
