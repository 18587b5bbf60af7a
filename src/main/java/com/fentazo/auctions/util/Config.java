/*
 * Compile-time flags for developer mode and debugging, both switched off.
 */
package com.fentazo.auctions.util;

public class Config {
    public static final boolean DEVELOPER_MODE = false;
    public static final boolean DEBUG = false;
    
}
