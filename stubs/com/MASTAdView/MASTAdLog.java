/*
 * Stand-in for the MAST ad SDK's log settings (an ad service, not rebuilt here).
 */
package com.MASTAdView;

public class MASTAdLog {

    private static int sDefaultLogLevel;

    public static void setDefaultLogLevel(int logLevel) {
        sDefaultLogLevel = logLevel;
    }
}
