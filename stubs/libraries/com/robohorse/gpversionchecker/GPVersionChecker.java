// Stand-in for the GPVersionChecker library, which no registry serves. The real one asks Google
// Play for a newer version of the app and shows a dialog; there is no store here, so it finds no
// newer version and shows nothing.
package com.robohorse.gpversionchecker;

import android.app.Activity;

public class GPVersionChecker {

    public static class Builder {

        public Builder(Activity activity) {
        }

        public void create() {
        }
    }
}
