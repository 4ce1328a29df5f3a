/*
 * Fetches the signed-in account's channels in doInBackground and hands them to the listener on the
 * main thread. On success, onPostExecute calls onGetChannelCompleted. On any failure, the
 * exception is stored in error and the task is cancelled, so onCancelled calls
 * onGetChannelCanceled instead. Both paths dismiss the progress dialog first.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the YouTube channel of the selected account (channels.list, mine=true) off the main
 * thread, closes the progress dialog and reports the channels or the failure to the listener.
 */
public final class GetChannelTask extends AsyncTask<Void, Void, List<Channel>> {

    public interface Listener {
        void onGetChannelCanceled(Exception e);

        void onGetChannelCompleted(List list);
    }

    private final Context context;
    private final Listener listener;
    private final GoogleAccountCredential credential;
    private final Dialog progressDialog;
    private Exception error;

    public GetChannelTask(Context context, Listener listener, GoogleAccountCredential credential, Dialog progressDialog) {
        // Only the application context is kept; it supplies the app name sent with requests.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.credential = credential;
        this.progressDialog = progressDialog;
    }

    @Override
    protected List<Channel> doInBackground(Void... voids) {
        try {
            // The system property "dashcamtravel.youtube.rootUrl" can replace the root URL;
            // without it the library's default is used.
            YouTube youTube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                    .setApplicationName(context.getString(cz.lannelor.dashcamtravel.R.string.app_name))
                    .setRootUrl(System.getProperty("dashcamtravel.youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                    .build();
            return youTube.channels().list(Arrays.asList("snippet", "status")).setMine(true).execute().getItems();
        } catch (Exception e) {
            // error is set before cancel, so onCancelled sees it when it runs on the main thread
            // after this method returns. cancel(false) does not interrupt the running thread.
            error = e;
            cancel(false);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Channel> channels) {
        progressDialog.dismiss();
        listener.onGetChannelCompleted(channels);
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
        listener.onGetChannelCanceled(error);
    }
}
