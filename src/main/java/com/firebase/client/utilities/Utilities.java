/*
 * Splits a database URL into a server string and a decoded Path, and reports a malformed URL, or
 * one with no scheme or host, as a FirebaseException.
 */
package com.firebase.client.utilities;

import com.firebase.client.FirebaseException;
import com.firebase.client.core.Path;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

public final class Utilities {

    private Utilities() {
    }

    /** "https://host/a/b" gives the server "https://host" and the path /a/b. */
    public static ParsedUrl parseUrl(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) {
                throw new FirebaseException("Invalid Firebase url specified: " + url);
            }
            // The port is appended only when the URL names one, since URI reports -1 otherwise.
            String server = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
            // URLDecoder would turn '+' into a space, so '+' is escaped first; "/a%20b/c+d"
            // decodes to "/a b/c+d".
            String path = uri.getRawPath() == null ? "" : URLDecoder.decode(uri.getRawPath().replace("+", "%2B"), "UTF-8");
            return new ParsedUrl(server, new Path(path));
        } catch (java.net.URISyntaxException | UnsupportedEncodingException e) {
            throw new FirebaseException("Invalid Firebase url specified: " + url, e);
        }
    }
}
