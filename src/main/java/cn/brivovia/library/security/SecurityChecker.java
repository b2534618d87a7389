package cn.brivovia.library.security;

public class SecurityChecker {

    private static final SecurityChecker INSTANCE = new SecurityChecker();

    public static SecurityChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Safe once the security component is ready.
     */
    public boolean isSafe() {
        return SecurityStatus.getInstance().isReady();
    }
}
