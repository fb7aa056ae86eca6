package com.firebase.client.utilities;

import com.firebase.client.core.Path2;

/**
 * A database URL split into the server it names (scheme, host and port) and the path.
 */
public final class ParsedUrl {

    public final String repoInfo;
    public final Path2 path;

    public ParsedUrl(String repoInfo, Path2 path) {
        this.repoInfo = repoInfo;
        this.path = path;
    }
}
