/*
 * Reports a dismissed push notification: onReceive builds a dismiss analytics event carrying the
 * campaign id from the intent, then NetworkAccess sends it off the main thread and ends the
 * broadcast.
 */
package fi.brataza.androidapp.google.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.AnalyticsData;
import fi.brataza.androidapp.google.network.ApiRepository;

import java.io.IOException;
import java.util.HashMap;

public class DeleteBroadcastReceiver extends BroadcastReceiver{
    private ApiRepository apiRepository;
    private AnalyticsData analyticsData;
    private PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String,String> params = new HashMap<>();
        // The campaignid extra is placed by the delete intent that the messaging service attaches
        // to each notification.
        params.put(context.getString(R.string.param_item_id),intent.getExtras().getString("campaignid"));
        analyticsData = new AnalyticsData(context,context.getString(R.string.event_dismiss_push),params);
        apiRepository = new ApiRepository(context);
        // Keeps the process alive until the dismiss event is sent
        pendingResult = goAsync();

        new NetworkAccess().execute();
    }

    public class NetworkAccess extends AsyncTask<Void,Void,Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // execute() blocks, which is why this runs in doInBackground; a failed send is
                // only printed.
                apiRepository.getApiService().sendAnalytics(analyticsData).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void response) {
            super.onPostExecute(response);
            // Runs on the main thread after doInBackground returns, successful send or not,
            // releasing the broadcast held by goAsync.
            pendingResult.finish();

        }
    }
}
