/*
 * Declares an abstract class whose static init method does nothing.
 */
package com.syraren.app;

public abstract class NoOpHelper { 
    public static void init() { /* no-op */ }
}
