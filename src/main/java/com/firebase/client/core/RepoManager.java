/*
 * Keeps a static two-level map, from context to server string, and returns the same Repo for the
 * same pair, relying on CoreContext's equals and hashCode. The method is synchronized so that two
 * threads cannot both create one, and nothing here removes a Repo.
 */
package com.firebase.client.core;

import java.util.HashMap;
import java.util.Map;

/**
 * One Repo per server and context, made on first use.
 */
public final class RepoManager {

    private static final Map<CoreContext, Map<String, Repo>> repos = new HashMap<CoreContext, Map<String, Repo>>();

    private RepoManager() {
    }

    public static synchronized Repo getRepo(CoreContext context, String repoInfo) {
        Map<String, Repo> contextRepos = repos.get(context);
        if (contextRepos == null) {
            contextRepos = new HashMap<String, Repo>();
            repos.put(context, contextRepos);
        }
        Repo repo = contextRepos.get(repoInfo);
        if (repo == null) {
            repo = new Repo(repoInfo, context);
            contextRepos.put(repoInfo, repo);
        }
        return repo;
    }
}
