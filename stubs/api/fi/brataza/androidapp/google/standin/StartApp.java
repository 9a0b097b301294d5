// Start example: does the host's part of starting the app under Robolectric, with ApiStandIn
// standing in for the app's own web server (which can't be had here). Run: mvn -B test -Dtest=StartApp
package fi.brataza.androidapp.google.standin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import fi.brataza.androidapp.google.MainActivity;
import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.ui.StartupActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would on a fresh install: launches {@link StartupActivity}, follows it
 * through the tutorial (skip) to {@link MainActivity}, waits until the campaigns come from the API
 * stand-in and prints what the screen shows: each campaign card's title and distance, and the
 * drawer menu. Its name doesn't match Surefire's test patterns, so a plain {@code mvn test} skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Longest wait for the app to get somewhere, in milliseconds of real time. */
    private static final long TIMEOUT_MS = 10_000;

    @Test
    public void startApp() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        api.reset();
        try {
            run();
        } finally {
            System.out.println("API calls: " + api.requests());
        }
    }

    /** Follows the app from its launcher activity to the campaign list and prints the screen. */
    private static void run() throws Exception {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        View skip = startup.findViewById(R.id.textViewTutorialSkip);
        if (skip != null) { // first start: the tutorial
            System.out.println("Tutorial: " + ((TextView) startup.findViewById(R.id.textViewTutorialHeader)).getText());
            skip.performClick();
        }
        Intent next = awaitStarted(startup);
        assertTrue("expected MainActivity, got " + next.getComponent(), isMain(next));
        System.out.println("Started: " + next.getComponent().getShortClassName());

        MainActivity main = startMain(next);
        printCampaigns(main.findViewById(R.id.recyclerViewCampaigns));
        printMenu(((NavigationView) main.findViewById(R.id.nav_view)).getMenu());
    }

    /**
     * Builds {@link MainActivity} from the intent and runs the main looper until its campaigns show.
     * @return the activity
     */
    public static MainActivity startMain(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await("the campaigns", () -> {
            RecyclerView list = main.findViewById(R.id.recyclerViewCampaigns);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        return main;
    }

    /** Prints each campaign card's title and distance. */
    private static void printCampaigns(RecyclerView list) {
        List<String> cards = cards(list);
        System.out.println("Campaigns (" + cards.size() + "):");
        for (String card : cards) {
            System.out.println("  " + card);
        }
    }

    /** Lays the view out on a tall 1080 x 5000 px area, so all the items of a list bind. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /**
     * Lays the list out so its cards bind.
     * @return each campaign card as "title | distance", in the list's order
     */
    public static List<String> cards(RecyclerView list) {
        layOut(list);
        List<String> cards = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View card = list.findViewHolderForAdapterPosition(position).itemView;
            cards.add(((TextView) card.findViewById(R.id.textViewCampaignTitle)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.textViewCampaignDistance)).getText());
        }
        return cards;
    }

    /** Prints the visible items of the drawer menu, sub-menu items indented. */
    private static void printMenu(Menu menu) {
        System.out.println("Drawer menu:");
        printItems(menu, "  ");
    }

    private static void printItems(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            System.out.println(indent + item.getTitle());
            if (item.hasSubMenu()) {
                printItems(item.getSubMenu(), indent + "  ");
            }
        }
    }

    /** Runs the main looper until one of the activities has started another; returns its intent. */
    private static Intent awaitStarted(Activity... activities) throws InterruptedException {
        return await("an activity to be started", () -> {
            for (Activity activity : activities) {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null) {
                    return intent;
                }
            }
            return null;
        });
    }

    /**
     * Runs the main looper (advancing its clock) in short steps, giving the network threads time
     * to answer, until {@code check} gives something; fails after {@link #TIMEOUT_MS}.
     */
    public static <T> T await(String what, Supplier<T> check) throws InterruptedException {
        long deadline = System.nanoTime() + TIMEOUT_MS * 1_000_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = check.get();
            if (result != null || System.nanoTime() > deadline) {
                assertNotNull("timed out waiting for " + what, result);
                return result;
            }
            Thread.sleep(20);
        }
    }

    private static boolean isMain(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName());
    }
}
