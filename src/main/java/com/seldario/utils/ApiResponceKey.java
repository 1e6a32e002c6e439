/*
 * Two string constants naming the status and message keys.
 */
package com.seldario.utils;

public class ApiResponceKey {
    public static final String STATUS = "status";
    public static final String MESSAGE = "msg";
}
