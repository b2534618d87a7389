/*
 * Stand-in for the UC game SDK's exception (cn.uc.gamesdk.exception.AliNotInitException): thrown
 * when a call needs an initialised SDK.
 */
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk is not initialized");
    }
}
