package co.za.valrotra.dynamis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import siloservice.SiloService;

/**
 * Shared test set-up: the SiloFunctions stand-in, freshly seeded, with FunctionBAS pointing at
 * it; waiting for the screens' worker threads while the main looper runs what they post; reading
 * the rows of a list as a user sees them.
 */
final class Silo {
    static final String SERIAL = "dynamis-test-device";

    private Silo() {
    }

    /**
     * Starts (once) and reseeds the stand-in, points the app at it, and gives the device the
     * seeded serial (ANDROID_ID), as the screens before would have set FunctionBAS.Serial.
     */
    static void start() {
        FunctionBAS.ServiceURL = SiloService.start();
        SiloService.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
        FunctionBAS.Serial = SERIAL;
    }

    /**
     * Runs the main looper until every worker thread the screens started (unnamed threads) has
     * ended and nothing is left to run.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!workersAlive() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        throw new AssertionError("the screen's worker threads did not finish");
    }

    private static boolean workersAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Thread-")) {
                return true;
            }
        }
        return false;
    }

    /** The text of each row of a list, its TextViews joined by " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(row(list, i)));
        }
        return rows;
    }

    /** Row i of a list, as its adapter draws it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String part = text(group.getChildAt(i));
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        return String.join(" | ", parts);
    }
}
