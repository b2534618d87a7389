/*
 * Stand-in for the UC game SDK's exception (cn.uc.gamesdk.exception.AliLackActivityException):
 * thrown when a call is given no activity.
 */
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }
}
