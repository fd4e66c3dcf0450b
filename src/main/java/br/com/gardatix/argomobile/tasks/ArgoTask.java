/*
 * Base class for background tasks that take string parameters and report a single outcome through
 * a TaskCallback. The error is null on success, and the bundle carries any data.
 */
package br.com.gardatix.argomobile.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

public abstract class ArgoTask extends AsyncTask<String, Void, Void> {
    protected TaskCallback callback;

    public ArgoTask(TaskCallback callback){
        this.callback = callback;
    }

    /**
     * Returns what the callback returns, so subclasses can return this call straight from
     * doInBackground. Because it is called from doInBackground, the callback runs on the
     * background thread. With no callback, the result is dropped.
     */
    protected Void sendTaskResult(String error, Bundle bundle){
        if(callback == null) return null;
        return callback.onTaskFinished(error, bundle);
    }

    public interface TaskCallback {
        Void onTaskFinished(String error, Bundle bundle);
    }

}
