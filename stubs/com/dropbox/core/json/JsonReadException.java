/* Stand-in for the Dropbox SDK's JsonReadException: JSON that can't be read, such as a bad credential. */
package com.dropbox.core.json;

public class JsonReadException extends Exception {
    public JsonReadException(String message) {
        super(message);
    }
}
