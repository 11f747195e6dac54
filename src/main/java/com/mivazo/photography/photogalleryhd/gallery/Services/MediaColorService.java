/*
 * Runs a media-color caching pass on the shared AsyncTask pool for each start command, and stops
 * the service when the pass for the latest start finishes. Binding is not supported.
 */
package com.mivazo.photography.photogalleryhd.gallery.Services;

import app.util.MediaLoader;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

public class MediaColorService extends Service {

    private NotificationManager notificationManager;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class ColorTask extends AsyncTask<Void, Void, Void> {

        MediaLoader worker;
        /**
         * Id of the start command that launched this task, passed to stopSelf.
         */
        int startId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that calls executeOnExecutor, so context must already be set by
            // onStartCommand.
            worker = new MediaLoader(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            worker.cacheMediaColors("", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops only when no later start command has come in, so a pass still running keeps
            // the service.
            stopSelf(startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MediaColorService", "Service: onDestroy: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the task is created, since its onPreExecute reads it at once.
        context = this;
        Log.d("MediaColorService", "Service: onStartCommand: ");
        ColorTask task = new ColorTask();
        task.startId = startId;
        // THREAD_POOL_EXECUTOR lets passes from several start commands run in parallel rather than
        // one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return super.onStartCommand(intent, flags, startId);
    }
}
