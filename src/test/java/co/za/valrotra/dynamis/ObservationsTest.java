/*
 * Follows a store visit, task 103, through the Observations and ObservationCapture screens: the
 * listed observations, the store-manager signature that enables Done, the odometer check on Done,
 * saving a new observation with a gallery photo and a camera photo, rotated photos, and error
 * toasts when the service is unreachable. Screens are chained by taking the intent each one starts
 * and passing it to open, which first checks the target class, so a wrong route fails there.
 * Results are read from views and from the tasks, observations and photos tables through
 * SiloService.query, while the signature is stored straight through the service's SOAP call.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class ObservationsTest {
    private static final String SEEDED = "Spillage near the back door | Mop it and put up a warning sign";

    /** What TaskAdmin sets when Complete routes the store visit (task 103) to Observations. */
    @Before
    public void visitOpened() {
        // These static fields are what the screens read for the visit; setting them for every test
        // stops values from an earlier test leaking in, such as IDObservation left at 1 after a
        // tapped row.
        Silo.start();
        FunctionBAS.IDTask = "103";
        FunctionBAS.StoreManager = "Johan van Wyk";
        FunctionBAS.StartOdometer = "48300";
        FunctionBAS.EndOdometer = "0";
        FunctionBAS.IDObservation = "";
        FunctionBAS.ObservationPhoto = ""; // no camera photo taken yet in this run
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The started intent must name the expected screen before it is built, so a navigation to
        // the wrong place fails here rather than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the received intent keeps whatever the previous screen put on it.
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        Silo.settle();
        return opened;
    }

    @Test
    public void listsTheVisitsObservationsAndOpensCaptureForANewOrATappedOne() {
        Observations screen = open(Observations.class, new Intent(RuntimeEnvironment.getApplication(), Observations.class));

        ListView list = screen.findViewById(R.id.lstObservations);
        // Task 103 starts with one seeded observation, shown as observation | correction.
        assertEquals(Collections.singletonList(SEEDED), Silo.rows(list));
        // The deadline field shows today's date in the ISO form LocalDate prints.
        assertEquals(LocalDate.now().toString(), Silo.text(screen, R.id.tDeadline));
        assertEquals("Store manager still to sign", Silo.text(screen, R.id.lObservationSignatures));
        // Without the store manager's signature Done is disabled while the signature button stays
        // usable.
        assertFalse(screen.findViewById(R.id.cObserveDone).isEnabled());
        assertTrue(screen.findViewById(R.id.cObservationSignature).isEnabled());

        // Tapping the correction text of the seeded row opens the capture screen for it and
        // records its id, 1, in IDObservation; cObserve below opens the same screen for a new one.
        Silo.row(list, 0).findViewById(R.id.lCorrection).performClick();
        assertEquals(ObservationCapture.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", FunctionBAS.IDObservation);

        screen.findViewById(R.id.cObserve).performClick();
        assertEquals(ObservationCapture.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneNeedsAnOdometerReadingThenFinishesTheSignedVisit() throws Exception {
        // The signature is stored before the screen opens, so its first load already sees it.
        signedByTheStoreManager();
        Observations screen = open(Observations.class, new Intent(RuntimeEnvironment.getApplication(), Observations.class));
        assertEquals("Store manager signed", Silo.text(screen, R.id.lObservationSignatures));
        assertTrue(screen.findViewById(R.id.cObserveDone).isEnabled());

        // With EndOdometer at 0 and the field empty, Done must refuse with a toast and leave the
        // task open.
        screen.findViewById(R.id.cObserveDone).performClick();
        Silo.settle();
        assertEquals("Please enter an odometer reading before completing this observation", ShadowToast.getTextOfLatestToast());
        assertNull(task().get("closed_at"));

        ((EditText) screen.findViewById(R.id.tOdoEnd)).setText("48350");
        // After 48350 is entered Done closes the task, with start_odo matching StartOdometer
        // 48300, end_odo 48350 and follow_up set to today, and returns to Tasks.
        screen.findViewById(R.id.cObserveDone).performClick();
        Silo.settle();
        assertEquals(Tasks.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> task = task();
        assertNotNull(task.get("closed_at"));
        assertEquals("48300", task.get("start_odo"));
        assertEquals("48350", task.get("end_odo"));
        assertEquals(LocalDate.now().toString(), task.get("follow_up").toString());
    }

    @Test
    public void aNewObservationIsSavedWithItsPhotosAndListed() throws Exception {
        Observations visit = open(Observations.class, new Intent(RuntimeEnvironment.getApplication(), Observations.class));
        // The seeded observation already has one photo, listed as Photo 2; Home on it starts
        // Observations again, which the next open checks.
        Silo.row(visit.findViewById(R.id.lstObservations), 0).findViewById(R.id.lObservation).performClick();
        ObservationCapture seeded = open(ObservationCapture.class, shadowOf(visit).getNextStartedActivity());
        assertEquals(Collections.singletonList("Photo 2"), Silo.rows(seeded.findViewById(R.id.lstObservationPhotos)));
        seeded.findViewById(R.id.cOCHome).performClick();
        visit = open(Observations.class, shadowOf(seeded).getNextStartedActivity());

        visit.findViewById(R.id.cObserve).performClick();
        ObservationCapture capture = open(ObservationCapture.class, shadowOf(visit).getNextStartedActivity());
        ListView photos = capture.findViewById(R.id.lstObservationPhotos);
        // A new observation starts with no photos.
        assertTrue(Silo.rows(photos).isEmpty());

        // The gallery button must send ACTION_PICK; the answer is a content Uri whose stream is
        // registered with the shadow resolver so the screen can read the JPEG bytes from it.
        capture.findViewById(R.id.cObservationImage).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(capture.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(Silo.jpeg()));
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Silo.settle();
        assertEquals("Observation photo saved successfully", Silo.text(capture, R.id.lObservationError));
        // The picked photo is saved before the observation itself and listed as Photo 100; the
        // camera photo after it becomes Photo 101.
        assertEquals(Collections.singletonList("Photo 100"), Silo.rows(photos));

        Silo.takePhoto(capture, R.id.cObservationPhoto);
        assertEquals(Arrays.asList("Photo 100", "Photo 101"), Silo.rows(photos));

        ((EditText) capture.findViewById(R.id.tObservation)).setText("Fire exit blocked by boxes");
        ((EditText) capture.findViewById(R.id.tCorrection)).setText("Move the boxes to the store room");
        // Save finishes the capture screen and starts Observations, whose list then shows the
        // seeded and the new observation in that order.
        capture.findViewById(R.id.cObservationSave).performClick();
        Silo.settle();
        assertTrue(capture.isFinishing());
        visit = open(Observations.class, shadowOf(capture).getNextStartedActivity());
        assertEquals(Arrays.asList(SEEDED, "Fire exit blocked by boxes | Move the boxes to the store room"),
                Silo.rows(visit.findViewById(R.id.lstObservations)));
        // Both photos, taken before Save, end up linked to the saved observation through its guid,
        // ordered 100 then 101.
        assertEquals(Arrays.asList(Collections.singletonMap("id_photo", 100), Collections.singletonMap("id_photo", 101)), SiloService.query(
                "SELECT p.id_photo FROM photos p JOIN observations o ON o.guid = p.guid WHERE o.id_task = 103 AND o.observe = ? ORDER BY p.id_photo",
                "Fire exit blocked by boxes"));
    }

    @Test
    public void theListAndDoneShowTheErrorWhenTheServiceCannotBeReached() throws Exception {
        // The service goes offline only after the screen has loaded and the reading is typed, so
        // the failure comes from Done's FinishTaskDeadline call and the task stays open.
        signedByTheStoreManager();
        Observations screen = open(Observations.class, new Intent(RuntimeEnvironment.getApplication(), Observations.class));
        ((EditText) screen.findViewById(R.id.tOdoEnd)).setText("48350");
        Silo.offline();
        screen.findViewById(R.id.cObserveDone).performClick();
        Silo.settle();
        Silo.assertErrorToast("FinishTaskDeadline");
        assertNull(task().get("closed_at"));

        // Clearing toasts first ensures the ListObservations error seen next comes from reopening
        // the screen while offline.
        ShadowToast.reset();
        open(Observations.class, new Intent(RuntimeEnvironment.getApplication(), Observations.class));
        Silo.assertErrorToast("ListObservations");
    }

    @Test
    public void aWideCameraPhotoTurnedByItsExifIsStoredUprightInItsOwnShape() throws Exception {
        // The same 2560x1920 JPEG marked ROTATE_90 goes through both photo paths; upright it is
        // 1920x2560, and 1440x1920 is that 3:4 shape at 0.75 of each side.
        byte[] turned = Silo.jpeg(2560, 1920, ExifInterface.ORIENTATION_ROTATE_90);
        Observations visit = open(Observations.class, new Intent(RuntimeEnvironment.getApplication(), Observations.class));
        // The start-odometer photo is taken on the visit screen itself.
        Silo.takePhoto(visit, R.id.cObserveOdoPhotoStart, turned);
        assertEquals("Odometer photo saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1440x1920", Silo.lastPhotoSize());

        visit.findViewById(R.id.cObserve).performClick();
        ObservationCapture capture = open(ObservationCapture.class, shadowOf(visit).getNextStartedActivity());
        Silo.takePhoto(capture, R.id.cObservationPhoto, turned);
        // The capture lists only its own photo, not the odometer photo stored before it.
        assertEquals(Collections.singletonList("Photo 101"), Silo.rows(capture.findViewById(R.id.lstObservationPhotos)));
        assertEquals("1440x1920", Silo.lastPhotoSize());
    }

    /**
     * Reads the single row for task 103; the odometer values are compared as strings.
     */
    private static Map<String, Object> task() {
        return SiloService.query("SELECT start_odo, end_odo, follow_up, closed_at FROM tasks WHERE id_task = 103").get(0);
    }

    /** The store manager's signature, stored as TaskSign stores it. */
    private static void signedByTheStoreManager() throws Exception {
        // Calls the service's ObservationSignatureEx SOAP operation directly with the task, the
        // signature type and a Base64 JPEG, so a test can sign without drawing on the signing
        // screen.
        SoapObject request = new SoapObject("http://tempuri.org/", "ObservationSignatureEx");
        request.addProperty("IDTask", "103");
        request.addProperty("SignatureType", "Store manager");
        request.addProperty("Photo", Base64.encodeToString(Silo.jpeg(), Base64.DEFAULT));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet mode and SOAP 1.1 shape the envelope for the service; the SOAP action is the
        // namespace followed by the operation name.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(FunctionBAS.ServiceURL).call("http://tempuri.org/ObservationSignatureEx", envelope);
        // Any reply other than OK fails the test before a screen is opened.
        assertEquals("OK", envelope.getResponse().toString());
    }
}
