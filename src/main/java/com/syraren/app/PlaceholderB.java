/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.syraren.app;

public abstract class PlaceholderB { }
