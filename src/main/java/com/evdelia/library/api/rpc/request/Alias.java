/*
 * Holds one alias string, fixed at construction and read back unchanged by getAlias.
 */
package com.evdelia.library.api.rpc.request;

/**
 * A resource named by its alias, sent as {"alias": name}.
 */
public class Alias {

  private final String alias;

  public Alias(String alias) {
    this.alias = alias;
  }

  public String getAlias() {
    return alias;
  }
}
