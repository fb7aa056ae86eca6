/*
 * Builds the request objects for remote procedure calls: a procedure name, an id and an ordered
 * argument list. The three makeCall overloads differ only in their second parameter, which is the
 * call's target, and in how the id is chosen. Each then appends the options and any extra values
 * after the target. Options is an empty marker interface that option classes implement so they can
 * be passed to makeCall.
 */
package com.evdelia.library.api.rpc.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * Call request
 */
public class Call {

  /**
   * Procedure names that callers pass to makeCall for the procedure field.
   */
  public final static String CREATE = "create";
  public final static String UPDATE = "update";
  public final static String INFO = "info";
  public final static String FLUSH = "flush";
  public final static String DROP = "drop";
  public final static String READ = "read";
  public final static String USAGE = "usage";
  public final static String ACTIVATE = "activate";
  public final static String DEACTIVATE = "deactivate";
  public final static String LISTING = "listing";
  public final static String MAP = "map";
  public final static String UNMAP = "unmap";
  public final static String LOOKUP = "lookup";
  public final static String SHARE = "share";
  public final static String REVOKE = "revoke";
  public final static String WRITE = "write";
  public final static String RECORD = "record";

  private String id;
  private String procedure;

  /**
   * Starts empty and is the list makeCall appends to; getArguments returns this same list, so
   * adding to it changes the call.
   */
  private List<Object> arguments = new ArrayList<Object>();

  /**
   *
   * @param procedure protocol method
   * @param alias entity alias instance
   * @param options entity options
   * @param values values arguments
   * @return a call instance
   */
  public static Call makeCall(String procedure, Alias alias, Options options, Object... values) {
    Call call = new Call();
    call.setProcedure(procedure);
    List<Object> methodArguments = call.getArguments();
    // Arguments keep a fixed order: target, then options, then values. A null target or null
    // options is left out rather than stored as null, so later arguments move up one slot.
    if (alias != null) {
      call.setId(alias.getAlias());
      methodArguments.add(alias);
    }
    if (options != null)
      methodArguments.add(options);
    if (values.length > 0)
      Collections.addAll(methodArguments, values);
    return call;
  }

  /**
   * A bare null as the second argument matches all three overloads and fails to compile, so it
   * must be cast to pick one.
   */
  public static Call makeCall(String procedure, String resourceId, Options options, Object... values) {
    Call call = new Call();
    call.setProcedure(procedure);
    // Unlike the alias form, the id is set even when resourceId is null. For example,
    // makeCall(READ, "abc", null, 5) gives id "abc" and arguments ["abc", 5].
    call.setId(resourceId);
    List<Object> methodArguments = call.getArguments();
    if (resourceId != null)
      methodArguments.add(resourceId);
    if (options != null)
      methodArguments.add(options);
    if (values.length > 0)
      Collections.addAll(methodArguments, values);
    return call;
  }

  public static Call makeCall(String procedure, List<String> resources, Options options, Object... values) {
    Call call = new Call();
    call.setProcedure(procedure);
    // The id is the current time in milliseconds as a string, not derived from the listed
    // resources.
    call.setId(String.valueOf(System.currentTimeMillis()));
    List<Object> methodArguments = call.getArguments();
    if (resources != null)
      methodArguments.add(resources);
    if (options != null)
      methodArguments.add(options);
    if (values.length > 0)
      Collections.addAll(methodArguments, values);
    return call;
  }


  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getProcedure() {
    return procedure;
  }

  public void setProcedure(String procedure) {
    this.procedure = procedure;
  }

  public List<Object> getArguments() {
    return arguments;
  }

  public void setArguments(List<Object> arguments) {
    this.arguments = arguments;
  }

  public interface Options {

  }

}
