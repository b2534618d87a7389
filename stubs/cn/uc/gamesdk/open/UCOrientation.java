/*
 * Stand-in for the UC game SDK's screen orientation (cn.uc.gamesdk.open.UCOrientation).
 */
package cn.uc.gamesdk.open;

public enum UCOrientation {
    PORTRAIT,
    LANDSCAPE
}
