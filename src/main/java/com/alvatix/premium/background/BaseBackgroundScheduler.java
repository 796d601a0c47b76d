/*
 * Keeps a cache of named background runners and sends the service class of each runner
 * started-service intents telling it what to do. Runners are created lazily through the subclass's
 * getRunnerClass and createRunner, and are indexed both by name and by class. Both maps are
 * guarded by locking on runners. create, destroy and onCommand send CREATE, DESTROY and COMMAND
 * intents, while the dispatch methods take a RunnerHost and call the runner's onCreate, onCommand
 * or onDestroy. When detaching leaves no runners, DESTROY_HOST is sent.
 */
package com.alvatix.premium.background;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.RunnerHost;
import app.download.BackgroundRunner;

public abstract class BaseBackgroundScheduler {

    /* protected variable access */
    
    protected Map<String, BackgroundRunner> runners;
    /**
     * Maps a runner class to its runner names; kept in step with runners under the same lock. A
     * list can become empty but stays in the map.
     */
    protected Map<Class<?>, List<String>> runnersByClass;
    
    /* public method definitions */

    public BaseBackgroundScheduler(Context context) {
	// With a null context, sendServiceIntent sends nothing.
	this.context = context;
	runners = new HashMap<String, BackgroundRunner>();
	runnersByClass = new HashMap<Class<?>, List<String>>();
    }
    
    /**
     * An unknown name makes getOrCreateRunner throw NonRunnerException.
     */
    public void create(String runnerName) {
	BackgroundRunner runner = getOrCreateRunner(runnerName);

	if (runner == null) {
	    return;
	}

	sendServiceIntent("CREATE", runnerName, null);
    }
    
    public void destroy(String runnerName)
    {
	// Only cached runners get a DESTROY intent; the cache entry itself is removed later by
	// detachRunner.
	synchronized (runners) {
	    if (!runners.containsKey(runnerName)) {
		return;
	    }
	}
	
	sendServiceIntent("DESTROY", runnerName, null);
    }
    
    public void onCommand(String runnerName, Intent intent)
    {
	// Creating first makes sure the runner exists and its class is indexed before the command
	// intent is built.
	create(runnerName);
	sendServiceIntent("COMMAND", runnerName, intent);
    }

    /**
     * The event's runtime class is used as the runnersByClass key. The names are copied under the
     * lock because detachRunner removes entries from that same list while this loop runs.
     */
    public void dispatchEvent(RunnerHost event) {
	List<String> runnerList;
	
	synchronized (runners) {
	    List<String> names = runnersByClass.get(event.getClass());
	    runnerList = names == null ? null : new ArrayList<String>(names);
	}
	
	if (runnerList == null) {
	    return;
	}
	
	for(String name : runnerList)
	    detachRunner(event, name);
    }

    /**
     * Missing runners are created here, so an unknown name throws NonRunnerException.
     */
    public void dispatchEventToNames(RunnerHost event, String[] names) {
	for (String name : names) {
	    BackgroundRunner runner = getOrCreateRunner(name);

	    if (runner == null)
		continue;

	    runner.onCreate(event);
	}
    }
    
    /**
     * Unlike dispatchEventToNames, this never creates a runner; unknown names are ignored.
     */
    public void dispatchEventToRunner(RunnerHost event, String name) {
	BackgroundRunner runner = findRunner(name);
	
	if (runner == null) {
	    return;
	}
	
	runner.onCreate(event);
    }
    
    public void dispatchCommandToRunner(RunnerHost event, String name, Intent intent) {
	BackgroundRunner runner = findRunner(name);
	
	if (runner == null) {
	    return;
	}
	
	runner.onCommand(event, intent);
    }
    
    /**
     * DESTROY_HOST goes out whenever the cache is empty afterwards, even if the name was not
     * cached; for example, detaching the last of two runners sends it.
     */
    public void detachRunner(RunnerHost event, String name) {
	BackgroundRunner runner = findRunner(name);
	
	if (runner != null) {
	    runner.onDestroy(event);
	    removeRunner(name);
	}
	
	boolean isEmpty = false;
	
	synchronized (runners) {
	    isEmpty = runners.isEmpty();
	}
	
	if (isEmpty) {
	    sendServiceIntent("DESTROY_HOST", name, null);
	}
    }
    
    /* private method definitions */
    
    private Context context;

    private BackgroundRunner getOrCreateRunner(String name) {
	// The whole lookup-or-create runs under the lock, so two threads cannot create the same name
	// twice.
	synchronized (runners) {
	    /* Get runner from cache, or make a new one by class */
	    BackgroundRunner runner = runners.get(name);

	    if (runner != null) {
		return runner;
	    }

	    /* Determine runner class */
	    Class<?> runnerClass = getRunnerClass(name);

	    if (runnerClass == null) {
		// A name with no runner class throws; so does one whose creation yields null.
		throw new NonRunnerException();
	    }

	    /* Create runner */
	    runner = createRunner(name);

	    if (runner == null) {
		throw new NonRunnerException();
	    }

	    /* Add runner to cache */
	    runners.put(name, runner);
	    
	    List<String> clazz = runnersByClass.get(runnerClass);
	    
	    if (clazz == null) {
		clazz = new ArrayList<String>();
		runnersByClass.put(runnerClass, clazz);
	    }
	    
	    // Records the name under its class so dispatchEvent and the RUNNING_RUNNERS extra can find
	    // it.
	    clazz.add(name);
	    
	    return runner;
	}
    }
    
    private BackgroundRunner findRunner(String name) {
	synchronized (runners) {
	    return runners.get(name);
	}
    }
    
    private void removeRunner(String name) {
	synchronized (runners) {
	    runners.remove(name);
	    // Every class list is searched, because the runner's class is not looked up here.
	    for (List<String> names : runnersByClass.values()) {
		names.remove(name);
	    }
	}
    }
    
    private void sendServiceIntent(String action, String runnerName, Intent command) {
	// The class is resolved again from the name; if there is none, no intent is sent.
	Class<?> runnerClass = getRunnerClass(runnerName);
	
	if (runnerClass == null || context == null) {
	    return;
	}
	
	List<String> runnerList = null;
	
	synchronized (runners) {
	    runnerList = runnersByClass.get(runnerClass);
	}
	
	// The runner class becomes the intent's component, so startService targets that class.
	Intent intent = new Intent(context, runnerClass);
	intent.setAction(action);
	intent.putExtra("CURRENT_RUNNER", runnerName);
	
	if (runnerList != null) {
	    // Lists every cached runner name of the same class, including the current one when it is
	    // cached.
	    intent.putExtra("RUNNING_RUNNERS", runnerList.toArray(new String[runnerList.size()]));
	}

	if (command != null) {
	    intent.putExtra("COMMAND", command);
	}

	context.startService(intent);	
    }
    
    /**
     * May return null for unknown names, which stops intents and makes runner creation throw.
     */
    protected abstract Class<?> getRunnerClass(String name);

    protected abstract BackgroundRunner createRunner(String name);
    
    /* accessors */
    
    public Context getContext() {
	return context;
    }
    
    /* class definitions */
    
    public static class NonRunnerException extends RuntimeException {
	private static final long serialVersionUID = -1511806217121731368L;
    }
}
