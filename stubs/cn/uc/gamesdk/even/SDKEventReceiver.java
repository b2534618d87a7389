/*
 * Stand-in for the UC game SDK's event receiver base class (cn.uc.gamesdk.even.SDKEventReceiver).
 * Subclasses mark their handler methods with @Subscribe(event = N).
 */
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver {
}
