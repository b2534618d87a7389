/*
 * Callback that receives one stat event as a map of string parameters.
 */
package com.norrirel.afu.core.stat;

import java.util.Map;

public interface AfuStatReporter {

    void report(Map<String, String> params);
}
