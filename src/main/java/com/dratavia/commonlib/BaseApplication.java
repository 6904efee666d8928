/*
 * Keeps a static handle to the running Application, set in onCreate, and a static stack of
 * Activities that BaseActivity pushes in onCreate and removes in onDestroy. The top of the stack
 * is the most recently added Activity. The pop helpers finish Activities from the top down,
 * removing each one, until the stack is empty or a target is reached.
 */
package com.dratavia.commonlib;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Stack;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
    }

    /**
     * 获得当前app运行的Application
     */
    public static synchronized BaseApplication getInstance() {
        // Returns null until onCreate has run.
        return myApplication;
    }

    private static BaseApplication myApplication;


    public Activity getTopActivity(){
        // Needs a non-empty stack; on an empty one get(-1) throws.
        return activityStack.get(activityStack.size() - 1);
    }


    /**
     * 清理掉所有的activity
     */
    public static void exit() {
        try {
            // Each pass finishes and removes the current top, so the loop ends once the stack is
            // empty. Any exception stops it and is printed.
            while (activityStack != null && !activityStack.isEmpty() && currentActivity() != null)
                popActivity(currentActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void popActivityUntilIndex(int index) {
    }

    // /////////////////////////////////////////////////////////////////////////
    // Activity 管理相关
    // /////////////////////////////////////////////////////////////////////////

    public static Stack<Activity> activityStack = new Stack<Activity>(); // activity 栈


    /**
     * 结束一个activity
     */
    public static void popActivity(Activity activity) {
        if (activityStack != null) {
            if (activity != null) {
                activity.finish();
                activityStack.remove(activity);
            }
        } else {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }


    /**
     * 结束当前activity，直到指定activity
     */
    public static void popActivityToOne(Activity activity) {
        while (true) {
            if (activityStack != null && !activityStack.isEmpty()) {
                Activity current = currentActivity();
                if (current != null) {
                    Log.v("pop-", current.getLocalClassName() + "!");
                    // Example: stack [A, B, C] with target A finishes C, then B, and stops with A,
                    // which stays open. If the target is not in the stack, every Activity is
                    // finished.
                    if (current.equals(activity)) {
                        break;
                    }
                    popActivity(current);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * 结束当前activity，直到指定activity
     */
    public static void popActivityToOne(String activityClassName) {
        while (true) {
            if (activityStack != null && !activityStack.isEmpty()) {
                Activity current = currentActivity();
                if (current != null) {
                    Log.v("pop-", current.getLocalClassName() + "!");
                    // The same top-down walk, matched by simple class name; the topmost match
                    // stops it.
                    if (current.getClass().getSimpleName().equals(activityClassName)) {
                        break;
                    }
                    popActivity(current);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * 获取当前activity
     */
    public static Activity currentActivity() {
        Activity activity = null;
        try {
            if (activityStack != null) {
                // lastElement throws NoSuchElementException on an empty stack, and the catch turns
                // that into null.
                activity = activityStack.lastElement();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity = null;
        }
        return activity;
    }

}
