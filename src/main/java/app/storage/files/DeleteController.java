package app.storage.files;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the deletion as soon as it is constructed. The listener is read at each report, so one set
 * right after construction still gets the reports made from then on.
 */
public class DeleteController {

    private final Context context;
    private volatile DeleteListener listener;
    public DeleteTask task = null;

    public DeleteController(Context context,ArrayList uris){
        this.context = context;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("files", uris);
        // In a newly built controller task is still null here.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new DeleteTask();
        task.execute(new Bundle[]{bundle});
    }
    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }
    public interface DeleteListener {
        void onFileDeleted(File file, int total, int deleted, boolean deleteFinished);
    }

    public class DeleteTask extends AsyncTask {
        private RecursiveDeleter deleter;
        ArrayList files;

        private void notifyListener(File file, int total, int deleted, boolean deleteFinished) {
            if (listener != null)
                listener.onFileDeleted(file, total, deleted, deleteFinished);
        }

        protected Integer runDelete(Bundle... params) {


            // Nothing stores an "id" in the bundle, so this is Bundle's default of 0.
            int id = params[0].getInt("id");
            this.files = params[0].getStringArrayList("files");
            // The deleter reports through notifyListener, which reads the current listener each time.
            deleter = new RecursiveDeleter(this::notifyListener, task,context);
            deleter.deleteFiles(files,true);
            return id;
        }
        /**
         * A null file with zero counts marks the end. On the MediaStore route it fires right after
         * the confirmation request is launched.
         */
        public void onDeleteFinished(Integer loaderIndex) {
            notifyListener(null, 0, 0, true);
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return runDelete((Bundle[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onDeleteFinished((Integer) result);
        }
    }

}
