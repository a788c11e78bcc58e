/*
 * Callbacks for a task's start, progress and result, each empty by default.
 */
package com.fanzhou.task;

public class TaskListener {
    public void onPreExecute() {
    }

    public void onPostExecute(Object result) {
    }

    public void onUpdateProgress(Object progress) {
    }
}
