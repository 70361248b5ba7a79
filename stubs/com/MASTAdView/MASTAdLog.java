/*
 * Stand-in for the MAST ad SDK's log settings (an ad service, not rebuilt here).
 */
package com.MASTAdView;

public class MASTAdLog {

    /** The stand-in logs nothing, so the level is not kept. */
    public static void setDefaultLogLevel(int logLevel) {
    }
}
