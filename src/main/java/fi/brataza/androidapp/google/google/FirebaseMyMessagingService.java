/*
 * Turns incoming push messages into notifications. onCreate prepares the preference store and the
 * notification channel; each message's data map is copied into a PushData, its image is loaded
 * with Glide as a bitmap, and showNotification posts it with a tap intent to StartupActivity and a
 * dismiss intent to DeleteBroadcastReceiver. The campaign id serves as notification id and as
 * pending intent request code, so it must parse as a decimal integer. New push tokens are written
 * to shared preferences.
 */
package fi.brataza.androidapp.google.google;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.PushData;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.ui.StartupActivity;

import java.util.Map;

public class FirebaseMyMessagingService extends FirebaseMessagingService {
    private static final String CAMPAIGNID = "campaignid";
    private static final String CAMPAIGNHEADER = "campaignheader";
    private static final String CAMPAIGNTITLE = "campaigntitle";
    private static final String CAMPAIGNIMAGE = "campaignimage";
    private static final String CAMPAIGNTYPE = "campaigntype";
    private static final String CAMPAIGNCATEGORIES = "categories";
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();
    public static final String PUSH_TOKEN = "PUSH_TOKEN";

    private SharedPrefManager sharedPrefManager;

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPrefManager = new SharedPrefManager(this);
        // Created here so the channel exists before any notification is built with its id on
        // Android 8.0 and later.
        createNotificationChannel();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        handlePushData(remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "New push token received");
        // Persisted so other code can read the latest token from preferences.
        sharedPrefManager.putString(SharedPrefManager.PUSHTOKEN,token);
    }

    public final void handlePushData(Map<String, String> data){
        final PushData pushData = new PushData();
        pushData.setCampaignImage(data.get(CAMPAIGNIMAGE));
        pushData.setCampaignId(data.get(CAMPAIGNID));
        pushData.setCampaignHeader(data.get(CAMPAIGNHEADER));
        pushData.setCampaignTitle(data.get(CAMPAIGNTITLE));
        pushData.setCampaignType(data.get(CAMPAIGNTYPE));
        pushData.setCategories(data.get(CAMPAIGNCATEGORIES));

        try {
            // The notification is posted with the bitmap on success, and without it when the load
            // fails or starting the request throws.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(FirebaseMyMessagingService.this).asBitmap();
            requestBuilder.load(data.get(CAMPAIGNIMAGE));
            requestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    showNotification(pushData, bitmap);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    showNotification(pushData, null);
                }

                // Left empty because the target keeps no reference to the bitmap.
                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            });
        } catch (Exception e) {
            showNotification(pushData, null);
        }
    }

    public final void createNotificationChannel() {
        // Channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.channel_description));
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public final void showNotification(PushData pushData, Bitmap bitmap) {
        // When header and title match ignoring case, for example "Sale" and "SALE", the header
        // becomes the app name so the two lines differ.
        if (pushData.getCampaignHeader().equalsIgnoreCase(pushData.getCampaignTitle())) {
            pushData.setCampaignHeader(getString(R.string.app_name));
        }

        Intent intent = new Intent(this, StartupActivity.class);
        intent.putExtra("STARTING_DATA",pushData);
        // The campaign id as request code gives each campaign its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when the same campaign arrives again.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,Integer.parseInt(pushData.getCampaignId()),intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.mipmap.ic_launcher);
        NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
        // A null bitmap falls back to the bundled default image, here and for both large icons.
        bigPicture.bigPicture(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.defaul_notification) : bitmap);
        bigPicture.bigLargeIcon(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.defaul_notification) : bitmap);
        builder.setStyle(bigPicture);

        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.defaul_notification): bitmap);
        builder.setContentTitle(pushData.getCampaignHeader());
        builder.setContentText(pushData.getCampaignTitle());
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDeleteIntent(createDeleteIntent(this, pushData.getCampaignId()));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the campaign id as notification id replaces an earlier notification of the same
        // campaign instead of stacking a second one.
        notificationManager.notify(Integer.parseInt(pushData.getCampaignId()), builder.build());
    }

    /**
     * Builds the broadcast fired when the notification is dismissed; the "campaignid" extra is the
     * key DeleteBroadcastReceiver reads, and the per-campaign request code keeps campaigns apart.
     */
    public final PendingIntent createDeleteIntent(Context context, String campaignId) {
        Intent intent = new Intent(context, DeleteBroadcastReceiver.class);
        intent.putExtra("campaignid",campaignId);
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                Integer.parseInt(campaignId), intent, 0);
    }
}
