/*
 * Tracks activities in one static stack so they can be finished singly, by class, or back to a
 * given class, and finds the main content screen. getInstance creates the single manager on first
 * call. pushActivity creates the stack on first use, so finishActivity expects at least one push
 * before it runs.
 */
package com.galsaza.app;

import android.app.Activity;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Stack;

public class WAActivityManager {
	private static WAActivityManager instance;
	private static Stack<Activity> activityStack;
	private WAActivityManager() {}

	public static WAActivityManager getInstance() {
		if (instance == null) {
			instance = new WAActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishActivityByClass(Class<?> cls) {
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				Activity activity = activityStack.get(i);
				// Searches from the oldest entry and finishes only the first exact-class match;
				// subclasses never match.
				if (activity != null && activity.getClass().equals(cls)) {
					finishActivity(activity);
					return;
				}
			}
		}
	}

	/**
	 * Finishes every activity pushed after the newest one of exactly this class, so that one is on
	 * top again. Does nothing when no such activity was pushed.
	 */
	public void popToActivity(Class<?> cls) {
		if (activityStack != null) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity != null && activity.getClass().equals(cls)) {
					// Example: with stack [A, B, C, D] and B found at index 1, D and then C are
					// popped and finished, leaving size 2 with B on top.
					while (activityStack.size() > i + 1) {
						Activity top = activityStack.pop();
						if (top != null) top.finish();
					}
					return;
				}
			}
		}
	}

	public MusicContentPagersActivity findMusicContentActivity() {
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				Activity activity = activityStack.get(i);
				if (activity != null
						&& activity.getClass().equals(MusicContentPagersActivity.class)) {
					return (MusicContentPagersActivity) activity;
				}
			}
		}
		return null;
	}

}
