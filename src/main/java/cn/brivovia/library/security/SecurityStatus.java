package cn.brivovia.library.security;

/**
 * Whether the security component finished its set-up (MainApp sets it when SecurityInitializer
 * answers 0); SecurityChecker reads it.
 */
public class SecurityStatus {

    private static final SecurityStatus INSTANCE = new SecurityStatus();

    private volatile boolean ready;

    public static SecurityStatus getInstance() {
        return INSTANCE;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
