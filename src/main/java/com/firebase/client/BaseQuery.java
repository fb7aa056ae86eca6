/*
 * Immutable base for references that holds the repo, the path and the query parameters. It rejects
 * parameter sets that combine start, end and limit all at once. Subclasses read the fields
 * directly or through the final getters.
 */
package com.firebase.client;

import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.event.QueryParams;

public class BaseQuery {
    protected final Repo spec;
    protected final Path path;
    protected final QueryParams options;

    BaseQuery(Repo spec, Path path) {
        this.spec = spec;
        this.path = path;
        this.options = QueryParams.DEFAULT;
    }

    BaseQuery(Repo spec, Path path, QueryParams queryParams) throws FirebaseException {
        this.spec = spec;
        this.path = path;
        this.options = queryParams;
        // The check fails only when all three flags are set; for example, start with limit, or end
        // alone, passes.
        boolean valid = !this.options.hasStart || !this.options.hasEnd || !this.options.hasLimit;
        if (!valid) {
            throw new FirebaseException("A query can only have two of start, end and limit");
        }
    }

    public final Path getPath() {
        return this.path;
    }

    public final Repo getSpec() {
        return this.spec;
    }

    public final QueryParams getOptions() {
        return this.options;
    }
}
