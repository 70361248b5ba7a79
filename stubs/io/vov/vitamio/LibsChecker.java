/*
 * Stand-in for the Vitamio decoder libraries (not served here): the platform's own VideoView
 * decodes, so the libraries are always there.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
