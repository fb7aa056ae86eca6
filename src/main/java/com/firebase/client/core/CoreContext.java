package com.firebase.client.core;

import android.content.Context;

import com.firebase.client.Firebase;
import com.firebase.client.Logger;
import com.firebase.client.Scheduler;
import com.firebase.client.StringStore;
import com.firebase.client.TaskExecutor;
import com.firebase.client.runtime.ComponentLogger;
import com.firebase.client.runtime.DefaultRunLoop;

import java.util.List;

public class CoreContext {

	public static RuntimePlatform defaultPlatform;
	
	// Outside Android the JVM platform is used; on Android a context must have been set first
	private static RuntimePlatform getDefaultPlatform() {
		if (defaultPlatform == null) {
			if(AndroidSupport.isAndroid()) {
				throw new RuntimeException("You need to set the Android context using Firebase.setAndroidContext() before using Firebase.");
			}
			defaultPlatform = JvmPlatform.INSTANCE;
		}
		return defaultPlatform;
	}
	
	public static Context androidContext;
	
	protected Logger logger;
    protected List<String> sdkTags;
    protected Logger.LogLevel logLevel = Logger.LogLevel.INFO;
    protected String userAgent;
    public boolean initialized = false;    
    private boolean running = false;
    protected TaskExecutor eventTarget;
    protected Scheduler scheduler;
    protected String namespace;
    protected StringStore stringStore;
    public String sessionId;
    
    /**
     * Runs until it completes once, as the flag is set last; later calls return at once. Fields a
     * caller has already set are kept, and only null ones get defaults.
     */
    final void initialize() {
    	if(this.initialized) return;     
    	
    	if(logger == null) {
    		// Any getDefaultPlatform() call here throws on Android if no platform has been set.
    		logger = getDefaultPlatform().createLogger(logLevel, sdkTags);
    	}
    	
    	if(userAgent == null) {
    		String platform = getDefaultPlatform().getPlatformName();
    		// For example, version 2.0 on a platform named "jvm" gives "Firebase/5/2.0/jvm".
    		userAgent = "Firebase/5/" + Firebase.getVersion() + "/" + platform;
    	}
    	
    	if(eventTarget == null) {
    		eventTarget = getDefaultPlatform().createEventTarget();
    	}
    	
    	if(scheduler == null) {
    		// The run loop is given this context, so it sees the logger and event target
    		// filled in above.
    		scheduler = new DefaultRunLoop(this);
    	}
    	
    	if(namespace == null) {
    		namespace = "default";
    	}
    	
    	if(stringStore == null) {
    		stringStore = getDefaultPlatform().createStringStore(this);
    	}
    	
    	this.initialized = true;
    	this.running = true;
	}
    
    /**
     * Does nothing unless running. Flushes the event target before the scheduler shuts down.
     */
    public final void shutdown() {
        if( this.running ) {
            this.eventTarget.flush();
            this.scheduler.shutdown();
            this.running = false;
        }
    }

    public final ComponentLogger getLogger(String component) {
        return new ComponentLogger(this.logger, component);
    }

    public final ComponentLogger getLogger(String component, String prefix) {
        return new ComponentLogger(this.logger, component, prefix);
    }
    
    public final TaskExecutor getEventTarget() {
    	return eventTarget;
    }
    
    public final Scheduler getScheduler() {
    	return scheduler;
    }
    
    public final String getUserAgent() {
    	return userAgent;
    }
    
    public final String getNamespace() {
    	return namespace;
    }
    
    public final StringStore getStringStore() {
    	return stringStore;
    }
}
