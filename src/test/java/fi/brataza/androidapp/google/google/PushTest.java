/*
 * Drives FirebaseMyMessagingService directly. A new token is saved in SharedPrefManager. Each data
 * message becomes a notification whose id is the campaign id. Its tap intent opens StartupActivity
 * with the message as PushData, and its delete intent reports a dismiss_push event to the API. A
 * second message checks that the first notification still opens campaign 4, so the intents of
 * different campaigns don't overwrite each other. Notifications are posted later, so the test
 * waits for them with StartApp.await.
 */
package fi.brataza.androidapp.google.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import fi.brataza.androidapp.google.data.PushData;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.standin.ApiStandIn;
import fi.brataza.androidapp.google.standin.StartApp;
import fi.brataza.androidapp.google.ui.StartupActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A new token is saved; the channel is described; each message posts a notification opening its campaign; dismissing it reports the dismiss event. */
    @Test
    public void tokenNotificationAndDismiss() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        // Clears the analytics recorded by earlier tests, so only this test's dismiss event can
        // match.
        api.reset();
        FirebaseMyMessagingService service = Robolectric.buildService(FirebaseMyMessagingService.class).create().get();
        service.onNewToken("token-42");
        assertEquals("token-42", new SharedPrefManager(service).getString(SharedPrefManager.PUSHTOKEN));
        assertEquals("Campaign notifications", service.getSystemService(NotificationManager.class)
                .getNotificationChannel("campaigns").getDescription());

        service.onMessageReceived(new RemoteMessage(Map.of("campaignid", "4", "campaignheader", "Sauna tonight",
                "campaigntitle", "Hietalahti Harbour Sauna", "campaignimage", "https://example.org/sauna.jpg",
                "campaigntype", "SIMPLENOTIFICATION", "categories", "4")));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // await hands back the notification once getNotification finds one with id 4.
        Notification notification = StartApp.await("the notification", () -> notifications.getNotification(4));
        assertEquals("Sauna tonight", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hietalahti Harbour Sauna", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        service.onMessageReceived(new RemoteMessage(Map.of("campaignid", "1", "campaignheader", "Coffee",
                "campaigntitle", "Market Square Coffee Corner", "campaignimage", "https://example.org/coffee.jpg",
                "campaigntype", "SIMPLENOTIFICATION", "categories", "1")));
        StartApp.await("the second notification", () -> notifications.getNotification(1));
        // the first notification still opens its own campaign
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", ((PushData) open.getSerializableExtra(PushData.STARTING_DATA)).getCampaignId());

        // Sending the delete intent does what the system does when the user swipes the
        // notification away.
        notification.deleteIntent.send();
        JsonObject event = StartApp.await("the dismiss event", () -> api.analytics().stream()
                .filter(e -> e.get("eventname").getAsString().equals("dismiss_push")).findFirst().orElse(null));
        // The dismissed campaign's id goes into the event params as item_id.
        assertEquals("4", event.getAsJsonObject("params").get("item_id").getAsString());
    }
}
