/*
 * Each method is a factory; the implementations shown build a new logger, executor or store on
 * every call and return the same platform name each time.
 */
package com.firebase.client.core;

import com.firebase.client.Logger;
import com.firebase.client.StringStore;
import com.firebase.client.TaskExecutor;

import java.util.List;

/**
 * What the client needs from the platform it runs on: a log, a place to run listener callbacks
 * and a small persistent store.
 */
public interface RuntimePlatform {

    Logger createLogger(Logger.LogLevel logLevel, List<String> sdkTags);

    String getPlatformName();

    TaskExecutor createEventTarget();

    StringStore createStringStore(CoreContext context);
}
