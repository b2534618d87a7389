/*
 * Stand-in for the UC game SDK's parameter map (cn.uc.gamesdk.param.SDKParams).
 */
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
