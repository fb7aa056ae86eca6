/*
 * Checks paths before use and throws FirebaseException on the first rule broken. A root path may
 * start with .info, and only the rest of it is checked. A path is refused for writes when its
 * first key is .info.
 */
package com.firebase.client.utilities;

import com.firebase.client.FirebaseException;
import com.firebase.client.core.Path;

import java.util.regex.Pattern;

/**
 * The rules on paths and keys: a key may not be empty and may not hold . # $ [ ] or control
 * characters; the root level also allows the .info key; no write may go under .info.
 */
public final class Validation {

    /**
     * Matches any single forbidden character: brackets, dot, hash, dollar, the control range 0 to
     * 31 and DEL; slashes pass.
     */
    private static final Pattern INVALID_PATH = Pattern.compile("[\\[\\]\\.#$\\x00-\\x1F\\x7F]");


    private Validation() {
    }

    public static void validatePathString(String path) {
        if (path == null || INVALID_PATH.matcher(path).find()) {
            throw new FirebaseException("Invalid Firebase path: " + path
                    + ". Firebase paths must not contain '.', '#', '$', '[', or ']'");
        }
    }

    public static void validateRootPathString(String path) {
        if (path != null && path.startsWith(".info")) {
            // Cutting off the five characters of ".info" leaves the rest of the path to face the
            // normal rules.
            validatePathString(path.substring(5));
        } else if (path != null && path.startsWith("/.info")) {
            validatePathString(path.substring(6));
        } else {
            validatePathString(path);
        }
    }

    public static void validateWritablePath(Path path) {
        if (".info".equals(path.getFront())) {
            throw new FirebaseException("Invalid write location: " + path);
        }
    }

}
