/*
 * Keeps one process-wide helper that holds a static context and moves slow work onto background
 * AsyncTasks. init and setGCMToken both start a configuration load through ConfigManager, with
 * setGCMToken passing true after it stores the new token. logEvent adds the event name to the
 * attribute map and hands the map to ConnectionManager off the calling thread. Every task is
 * started through parallelExecute, so config loads and event sends can run at the same time.
 * Failures are logged rather than thrown to the caller.
 */
package com.evnolia.mobile;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.evnolia.mobile.Push.GCMRegistrationListener;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class EvnoliaHelper {
	private static EvnoliaHelper evnoliaHelper = null;
	static Context context = null;

	private EvnoliaHelper(Context appConext) 
	{
		if (appConext == null) 
		{
			VizLog.error("Context passed is null");
		}
		context = appConext;
	}

	/**
	 * Lazily creates the singleton. Once an instance exists, the context argument is ignored. If
	 * the first call passes null, context stays null for good and logEvent then drops every event.
	 */
	public static synchronized EvnoliaHelper getInstance(Context appConext) 
	{
		if (evnoliaHelper == null) 
		{
			evnoliaHelper = new EvnoliaHelper(appConext);
		}
		return evnoliaHelper;
	}

	public void init() 
	{
		VizLog.debug("EvnoliaHelper.init");
		loadConfigInBackground(false);
	}

	public void setGCMToken(String token) 
	{
		VizLog.debug("EvnoliaHelper.setGCMToken");
		try
		{
			ConfigManager.getInstance(context).setGCMToken(token);
			// Runs only after setGCMToken has returned. If storing the token throws, no reload is
			// started.
			loadConfigInBackground(true);
		}
		catch(Throwable t)
		{
			VizLog.error("Error in EvnoliaHelper.setGCMToken. " + t.getMessage());
		}
	}

	public String getWebViewString() {
		return ConfigManager.getInstance(context).getWebViewString();
	}

	protected void logEvent(HashMap<String, String> vizHashMap) throws Exception {
		if (context == null) 
		{
			VizLog.error("logEvent. context is null");
		} 
		else 
		{	
			sendEventDataToServer(vizHashMap);	
		}
	}

	private void loadConfigInBackground(final boolean reloadConfig) 
	{
		VizLog.debug("EvnoliaHelper.loadConfigInBackground");

		AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() 
		{
			@Override
			protected String doInBackground(String... params) 
			{
				ConfigManager.getInstance(context).loadConfig(reloadConfig);
				return null;
			}
		};

		parallelExecute(asyncTask);
	}

	private void sendEventDataToServer(final HashMap<String, String> vizHashMap) 
	{

		VizLog.debug("EvnoliaHelper.sendEventDataToServer");
		AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() 
		{
			@Override
			protected String doInBackground(String... params) 
			{
				ConnectionManager.getInstance().sendEvnoliaDataToServer(vizHashMap, context);
				return null;
			}
		};

		parallelExecute(asyncTask);
	}

	/**
	 * From API 11, plain execute runs tasks one at a time on a shared background thread, so the
	 * thread pool executor is named explicitly. Both branches pass an empty parameter array. Any
	 * throwable from starting the task is logged and swallowed.
	 */
	@SuppressWarnings("unchecked")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void parallelExecute(@SuppressWarnings("rawtypes") AsyncTask task) 
	{
		try 
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
				String[] params = new String[0];
				if (!(task instanceof AsyncTask))
					task.executeOnExecutor(executor, params);
				else
					AsyncTaskInstrumentation.executeOnExecutor(task, executor, params);
			}
			else
			{
				String[] params = new String[0];
				if (!(task instanceof AsyncTask))
					task.execute(params);
				else
					AsyncTaskInstrumentation.execute(task, params);
			}
		} 
		catch (Throwable t) 
		{
			VizLog.error("Exception in parallelExecute " + t);
			t.printStackTrace();
		}
	}

	public void setGCMRegistrationListener(GCMRegistrationListener gcmRegistrationListener) {
		ConfigManager.getInstance(context).setGCMRegistrationListener(gcmRegistrationListener);
	}

	public void logEvent(String event, AttributeBuilder attributes) {
		try 
		{
			HashMap<String, String> attributesMap = null;
			if (attributes != null) {
				attributesMap = attributes.getAttributeMap();
			} else {
				attributesMap = new HashMap<String, String>();
			}
			// Written after the caller's attributes, so an attribute named vizard_event_name is
			// overwritten by the event name. With null attributes, the map holds only this key.
			attributesMap.put("vizard_event_name", event);
			logEvent(attributesMap);
		} 
		catch (Throwable t) 
		{
			VizLog.error("Exception in logEvent " + t);
		}
	}
}
