/*
 * Base class for background work: a subclass supplies doInBackground, and execute runs it on a
 * fresh AsyncTask each call. The background step wraps either the return value or a thrown
 * exception in AsyncTaskResult. Back on the main thread, that result goes to onPostExecute or to
 * onError. The default onError shows a "No Internet" alert with the text from setMessage, and
 * closing it calls the onAlertDismiss hook.
 */
package in.dortarix.godel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public abstract class NetworkTask<Params, Progress, Result> {

    private String mMessage;
    static final String LOG_TAG = NetworkTask.class.getName();
    private final AlertDialog.Builder builder;

    public NetworkTask(Context activity) {
        builder = new AlertDialog.Builder(activity);
    }

    /**
     * Runs off the main thread, so it must not touch views. Any exception it throws is caught and
     * sent to onError instead of crashing.
     */
    protected abstract Result doInBackground(Params...params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Subclasses can override this to handle errors in another way. The shared builder is reused,
     * so each call makes a new dialog with the same settings.
     */
    protected void onError(Exception e) {
        builder.setMessage(getMessage())
               .setTitle("No Internet")
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                   public void onClick(DialogInterface dialog, int id) {
                   }
               });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Set after show, but it still fires when the OK button or any other path dismisses the
        // dialog. OK closes the dialog on its own, so its empty handler is enough.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAlertDismiss(dialog);
            }
        });
    }

    protected void onAlertDismiss(DialogInterface dialog) {

    }



    public void execute(Params...params) {
        // runs doInBackground off the main thread and reports the result or the error
        AsyncTask<Params, Progress, AsyncTaskResult<Result>> task =
                new AsyncTask<Params, Progress, AsyncTaskResult<Result>>() {

            @Override
            protected AsyncTaskResult<Result> doInBackground(Params... taskParams) {
                try {
                    return new AsyncTaskResult<Result>(NetworkTask.this.doInBackground(taskParams));
                } catch (Exception e) {
                    return new AsyncTaskResult<Result>(e);
                }
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Result> taskResult) {
                // The choice depends on error, not result, so a null result from doInBackground
                // still reaches onPostExecute.
                if (taskResult.getError() != null) {
                    onError(taskResult.getError());
                } else {
                    NetworkTask.this.onPostExecute(taskResult.getResult());
                }
            }
        };
        AsyncTaskInstrumentation.execute(task, params);
    }

    public String getMessage() {
        return this.mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * Only one of its two fields is set, depending on which constructor built it: a value on
     * success or the caught exception on failure.
     */
    public class AsyncTaskResult<T> {
        private T result;

        public T getResult() {
            return result;
        }

        public Exception getError() {
            return error;
        }

        private Exception error;

        public AsyncTaskResult(T result) {
            super();
            this.result = result;
        }

        public AsyncTaskResult(Exception error) {
            super();
            this.error = error;
        }
    }

}
