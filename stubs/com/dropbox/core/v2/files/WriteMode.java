/* Stand-in for the Dropbox SDK's WriteMode: ADD keeps an existing file (conflict), OVERWRITE replaces it. */
package com.dropbox.core.v2.files;

public enum WriteMode {
    ADD,
    OVERWRITE
}
