/*
 * Robolectric tests of library pieces the app relies on: the memoizing scoped provider from
 * DoubleCheck, the install referrer client built through InstallReferrerClient.newBuilder, and
 * Bugfender's URL lookup. The referrer test waits through StartApp.await because startConnection
 * reports its code only through the listener.
 */
package f.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.bugfender.core.Bugfender;
import app.installreferrer.InstallReferrerClient;
import app.installreferrer.InstallReferrerStateListener;

import fi.brataza.androidapp.google.standin.StartApp;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    /** The scoped provider memoizes and detects circular dependencies. */
    @Test
    public void scopedProvider() {
        AtomicInteger calls = new AtomicInteger();
        // The counter records how often the wrapped factory runs; the same instance from two get
        // calls with only one run shows memoizing.
        Provider<Object> scoped = DoubleCheck.provider(() -> {
            calls.incrementAndGet();
            return new Object();
        });
        assertSame(scoped.get(), scoped.get());
        assertEquals(1, calls.get());

        AtomicReference<Provider<Object>> self = new AtomicReference<>();
        // Calls is 1 here, so the first run sees getAndIncrement return 1 and calls its own
        // provider again; the nested run sees 2, returns a new object at once, and the outer run
        // returns yet another, which DoubleCheck must reject.
        self.set(DoubleCheck.provider(() -> {
            if (calls.getAndIncrement() == 1) {
                self.get().get();
            }
            return new Object();
        }));
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> self.get().get());
        assertTrue(e.getMessage().contains("circular dependency"));
    }

    /** The install referrer client reports a non-OK code without a Play Store, rejects a null context; Bugfender has no URL before init. */
    @Test
    public void installReferrerAndBugfender() throws Exception {
        AtomicReference<Integer> code = new AtomicReference<>();
        InstallReferrerClient.newBuilder(RuntimeEnvironment.getApplication()).build().startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                code.set(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
        // Code::get yields null until the callback has run, and 0 is the referrer library's OK
        // code.
        assertNotEquals(0, (int) StartApp.await("the referrer setup", code::get));
        assertThrows(IllegalArgumentException.class, () -> InstallReferrerClient.newBuilder(null).build());
        assertNull(Bugfender.getUrl("feedback", "1"));
    }
}
