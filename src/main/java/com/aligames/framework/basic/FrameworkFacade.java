/*
 * An eagerly created process-wide singleton that owns a single Environment, so every caller of
 * getEnvironment shares one notification registry.
 */
package com.aligames.framework.basic;

public class FrameworkFacade {
    private static final FrameworkFacade INSTANCE = new FrameworkFacade();

    private final Environment environment = new Environment();

    private FrameworkFacade() {
    }

    public static FrameworkFacade getInstance() {
        return INSTANCE;
    }

    public Environment getEnvironment() {
        return environment;
    }
}
