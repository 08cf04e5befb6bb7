package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** Points the app at a port of this machine where nothing answers, as when the network is down. */
    static void offline() {
        try (ServerSocket free = new ServerSocket(0)) {
            FunctionBAS.ServiceURL = "http://localhost:" + free.getLocalPort() + "/Service/SiloFunctions.asmx";
        } catch (IOException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Asserts that the latest toast shows a failed call, as the screens report one. */
    static void assertErrorToast(String what) {
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(what + ": " + toast, toast != null && toast.startsWith("Error encountered: "));
    }

    /**
     * Runs the main looper until every worker thread the screens started (unnamed threads) has
     * ended and nothing is left to run, twice in a row, so that a thread handing over to another
     * as it ends is not missed.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen's worker threads did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
            quiet = !workersAlive() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    private static boolean workersAlive() {
        // A thread joins its group as start() returns, so a thread just handed over to is counted.
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 16];
        int count = root.enumerate(threads, true);
        for (int i = 0; i < count; i++) {
            if (threads[i].isAlive() && threads[i].getName().startsWith("Thread-")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a photo with the screen's camera button, as a camera app would: writes a JPEG to the
     * file that the screen handed over through its FileProvider URI, then returns the result.
     */
    static void takePhoto(Activity screen, int button) throws Exception {
        takePhoto(screen, button, jpeg());
    }

    /** Takes that JPEG as the photo, as {@link #takePhoto(Activity, int)} does. */
    static void takePhoto(Activity screen, int button, byte[] jpeg) throws Exception {
        // FileProvider caches its roots, which would still name an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.android.fileprovider", output.getAuthority());
        Files.write(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), jpeg);
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        settle();
    }

    /** A real JPEG: the seeded photo 1. */
    static byte[] jpeg() {
        return (byte[]) SiloService.query("SELECT data FROM photos WHERE id_photo = 1").get(0).get("data");
    }

    /** A camera's JPEG of that size, its EXIF orientation one of ExifInterface's ORIENTATION_ values. */
    static byte[] jpeg(int width, int height, int orientation) throws Exception {
        File file = File.createTempFile("camera", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(file.toPath());
        file.delete();
        return jpeg;
    }

    /** The width x height of the photo the stand-in stored last. */
    static String lastPhotoSize() {
        byte[] data = (byte[]) SiloService.query("SELECT data FROM photos ORDER BY id_photo DESC LIMIT 1").get(0).get("data");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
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

    /** The entries of a spinner, as it shows them. */
    static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            entries.add(((SpinnerItem) spinner.getItemAtPosition(i)).Value);
        }
        return entries;
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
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
