/*
 * Holds the one fragment tag string, used for dialogs.
 */
package com.drarerex.android.eso.config;

public class FragmentConfig {

    /** Fragment tags. */
    public static final String TAG_DIALOG = "dialog";
}
