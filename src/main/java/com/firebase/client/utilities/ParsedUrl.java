package com.firebase.client.utilities;

import com.firebase.client.core.Path;

/**
 * A database URL split into the server it names (scheme, host and port) and the path.
 */
public final class ParsedUrl {

    public final String repoInfo;
    public final Path path;

    public ParsedUrl(String repoInfo, Path path) {
        this.repoInfo = repoInfo;
        this.path = path;
    }
}
