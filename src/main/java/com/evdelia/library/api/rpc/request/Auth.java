package com.evdelia.library.api.rpc.request;

/**
 * Auth entity for the rpc server, holding a cik and optionally a client id or a resource id.
 */
public class Auth {

  /**
   * Each factory sets the cik; at most one of client_id or resource_id is set alongside it.
   */
  private String cik;
  private String client_id;
  private String resource_id;

  /**
   * Private, so instances come only from the factories, which check lengths.
   */
  private Auth() {
  }

  public String getCik() {
    return cik;
  }

  private void setCik(String cik) {
    this.cik = cik;
  }

  public String getClientId() {
    return client_id;
  }

  private void setClientId(String client_id) {
    this.client_id = client_id;
  }

  public String getResourceId() {
    return resource_id;
  }

  private void setResourceId(String resource_id) {
    this.resource_id = resource_id;
  }

  /**
   * Creates an authorized entity key creation
   * @param cik cik
   * @return Auth instance
   */
  public static Auth create(String cik) {
    // Null or any length other than exactly 40 is rejected, and the message includes the offending
    // value.
    if (cik == null || cik.length() != 40) throw new IllegalArgumentException(cik + " is not accepted");
    Auth auth = new Auth();
    auth.setCik(cik);
    return auth;
  }

  /**
   * Creates an authorized entity key with a client id
   * @param cik cik
   * @param client_id client id
   * @return Auth instance
   */
  public static Auth createWithClientId(String cik, String client_id) {
    // Both values must be non-null and exactly 40 characters long. A failure names both values,
    // without saying which one failed.
    if (cik == null || cik.length() != 40 || client_id == null || client_id.length() != 40)
      throw new IllegalArgumentException(cik + " or " + client_id + " is not accepted");
    Auth auth = new Auth();
    auth.setCik(cik);
    auth.setClientId(client_id);
    return auth;
  }

  /**
   * Create an authorized entity key with a resource id
   * @param cik cik
   * @param resource_id resource id
   * @return Auth instance
   */
  public static Auth createWithResourceId(String cik, String resource_id) {
    // Same check as createWithClientId, applied to the resource id.
    if (cik == null || cik.length() != 40 || resource_id == null || resource_id.length() != 40)
      throw new IllegalArgumentException(cik + " or " + resource_id + " is not accepted");
    Auth auth = new Auth();
    auth.setCik(cik);
    auth.setResourceId(resource_id);
    return auth;
  }

}
