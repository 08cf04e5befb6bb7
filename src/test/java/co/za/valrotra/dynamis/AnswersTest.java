/*
 * Robolectric tests of the Answers screen against the Silo service. Each test sets the shared
 * FunctionBAS fields a tapped question row would set, builds the activity, and checks what the
 * screen shows and what the service stored. Together they cover an offline save, camera photo
 * resizing, saving a changed answer with edited metric values on a recycled row, the
 * required-photo rule with gallery and camera photos, and opening then deleting a photo. Each
 * action that reaches the service is followed by Silo.settle() before asserting. Stored rows are
 * read back with SiloService.query.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {

    /**
     * Runs before each test: starts the service and opens task 101, whose answers, metric values
     * and photos the tests query by id_task = 101.
     */
    @Before
    public void taskOpen() {
        Silo.start();
        FunctionBAS.IDTask = "101";
    }

    @Test
    public void anAnswerThatCannotReachTheServiceShowsTheError() {
        questionTapped("Front of house", "1", "Is the entrance clean and welcoming?", "", "No", "0", "No", "False");
        Answers screen = Robolectric.buildActivity(Answers.class).setup().get();
        Silo.settle();
        // The service goes offline only after the screen has loaded, so the failure comes from the
        // save call itself.
        Silo.offline();
        screen.findViewById(R.id.cQuestionSave).performClick();
        Silo.settle();
        // The label's text is also the assertion message, so a failure shows what the screen
        // actually displayed.
        assertTrue(Silo.text(screen, R.id.lAnswerError), Silo.text(screen, R.id.lAnswerError).startsWith("Error encountered: "));
    }

    /** What Checklist and questionitemview set when a question row of task 101 is tapped. */
    private static void questionTapped(String section, String idQuestion, String question, String comment, String passed,
                                       String idMetricType, String havePhoto, String requirePhoto) {
        FunctionBAS.SelectedSection = section;
        FunctionBAS.IDQuestion = idQuestion;
        FunctionBAS.SelectedQuestion = question;
        FunctionBAS.SelectedQuestionComment = comment;
        FunctionBAS.SelectedQuestionPassed = passed;
        FunctionBAS.IDMetricType = idMetricType;
        FunctionBAS.HavePhoto = havePhoto;
        // Every question tapped in these tests uses the same "-" value.
        FunctionBAS.URL = "-";
        FunctionBAS.RequirePhoto = requirePhoto;
    }

    @Test
    public void aWideCameraPhotoKeepsItsShape() throws Exception {
        questionTapped("Front of house", "1", "Is the entrance clean and welcoming?", "", "No", "0", "No", "True");
        Answers screen = Robolectric.buildActivity(Answers.class).setup().get();
        Silo.settle();
        // The camera returns a 2560x1920 JPEG with normal EXIF orientation. It must be stored as
        // 1920x1440: scaling by 0.75 keeps the 4:3 shape with the long side at 1920.
        Silo.takePhoto(screen, R.id.cQuestionPhoto, Silo.jpeg(2560, 1920, ExifInterface.ORIENTATION_NORMAL));
        assertEquals(Arrays.asList("Photo 100"), Silo.rows(screen.findViewById(R.id.lstPhotos)));
        assertEquals("1920x1440", Silo.lastPhotoSize());
    }

    @Test
    public void saveStoresTheAnswerCommentAndEditedMetrics() {
        // Question 3 starts answered Yes, with a comment, metric type 1 and an existing photo, so
        // the screen opens already filled in.
        questionTapped("Back of house", "3", "Are the fridge temperatures within range?", "Walk-in fridge at 4 degrees", "Yes", "1", "Yes", "False");
        Answers screen = Robolectric.buildActivity(Answers.class).setup().get();
        Silo.settle();

        assertEquals("Are the fridge temperatures within range?", Silo.text(screen, R.id.tQuestion));
        assertEquals("Walk-in fridge at 4 degrees", Silo.text(screen, R.id.tQuestionComment));
        Switch response = screen.findViewById(R.id.chkQuestion);
        assertTrue(response.isChecked());
        assertEquals("Temperatures", Silo.text(screen, R.id.lMetrics));
        ListView metrics = screen.findViewById(R.id.lstMetrics);
        assertEquals(Arrays.asList("Walk-in fridge °C 4 | 1 | 4", "Freezer °C 0 | 2"), Silo.rows(metrics));
        assertEquals(Arrays.asList("Photo 1"), Silo.rows(screen.findViewById(R.id.lstPhotos)));

        // Tapping the switch turns the Yes answer off, which the answers table later holds as
        // checked = No.
        response.performClick();
        ((EditText) screen.findViewById(R.id.tQuestionComment)).setText("Freezer too warm");
        // Row 0's view is passed as convertView for position 1, as the list does when it reuses a
        // scrolled-off row. The value typed into it must be saved for the second metric and must
        // not overwrite the first metric's 4.
        View recycled = metrics.getAdapter().getView(1, Silo.row(metrics, 0), metrics); // a row scrolled back into view
        ((EditText) recycled.findViewById(R.id.tValue)).setText("-12");
        screen.findViewById(R.id.cQuestionSave).performClick();
        Silo.settle();

        assertEquals("Answer was saved successfully", Silo.text(screen, R.id.lAnswerError));
        Map<String, Object> answer = SiloService.query("SELECT checked, comment_text FROM answers WHERE id_task = 101 AND id_question = 3").get(0);
        assertEquals("No", answer.get("checked"));
        assertEquals("Freezer too warm", answer.get("comment_text"));
        List<Map<String, Object>> values = SiloService.query("SELECT id_metric, amount FROM metric_values WHERE id_task = 101 AND id_question = 3 ORDER BY id_metric");
        // The first metric keeps 4 even though its row view was reused for the second metric.
        assertEquals("4", values.get(0).get("amount"));
        assertEquals("-12", values.get(1).get("amount"));
    }

    @Test
    public void aQuestionThatRequiresAPhotoIsSavedOnceAGalleryOrCameraPhotoIsStored() throws Exception {
        questionTapped("Front of house", "1", "Is the entrance clean and welcoming?", "", "No", "0", "No", "True");
        Answers screen = Robolectric.buildActivity(Answers.class).setup().get();
        Silo.settle();
        ListView photos = screen.findViewById(R.id.lstPhotos);
        // The photo label starts hidden because question 1 has no photo yet.
        assertEquals(View.GONE, screen.findViewById(R.id.lPhotograph).getVisibility());

        // Saving before any photo is stored is refused with the rule message, and no answer row is
        // written.
        screen.findViewById(R.id.cQuestionSave).performClick();
        Silo.settle();
        assertEquals("The rules require that you take a photo before saving this question.", Silo.text(screen, R.id.lAnswerError));
        assertTrue(SiloService.query("SELECT * FROM answers WHERE id_task = 101 AND id_question = 1").isEmpty());

        // The gallery button starts an ACTION_PICK activity. The test answers it with a content
        // URI whose stream is a JPEG registered on the shadow content resolver.
        screen.findViewById(R.id.cQuestionImage).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Silo.jpeg()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Silo.settle();
        assertEquals("Photo was saved successfully", Silo.text(screen, R.id.lAnswerError));
        // Once a photo is stored, the label becomes visible and the list shows the photo.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lPhotograph).getVisibility());
        assertEquals(Arrays.asList("Photo 100"), Silo.rows(photos));

        // A camera photo is added next. Both rows, and both answer-photo records for question 1,
        // must exist.
        Silo.takePhoto(screen, R.id.cQuestionPhoto);
        assertEquals(Arrays.asList("Photo 100", "Photo 101"), Silo.rows(photos));
        assertEquals(2, SiloService.query("SELECT id_photo FROM photos WHERE kind = 'answer' AND id_task = 101 AND id_question = 1").size());

        // With a photo stored, the same save now succeeds and stores the untouched No answer.
        screen.findViewById(R.id.cQuestionSave).performClick();
        Silo.settle();
        assertEquals("Answer was saved successfully", Silo.text(screen, R.id.lAnswerError));
        assertEquals("No", SiloService.query("SELECT checked FROM answers WHERE id_task = 101 AND id_question = 1").get(0).get("checked"));
    }

    @Test
    public void aPhotoRowOpensThePhotoViewerAndDeleteRemovesThePhotoFromTheList() throws Exception {
        questionTapped("Back of house", "3", "Are the fridge temperatures within range?", "Walk-in fridge at 4 degrees", "Yes", "1", "Yes", "False");
        Answers screen = Robolectric.buildActivity(Answers.class).setup().get();
        Silo.settle();
        ListView photos = screen.findViewById(R.id.lstPhotos);

        // Tapping a photo row's label opens PhotoViewer. It sets FunctionBAS.SelectedPhoto to an
        // address built from ServiceURL, with Service/SiloFunctions.asmx swapped for photos/1.jpg.
        Silo.row(photos, 0).findViewById(R.id.lPhoto).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewer.class.getName(), opened.getComponent().getClassName());
        assertEquals(FunctionBAS.ServiceURL.replace("Service/SiloFunctions.asmx", "photos/1.jpg"), FunctionBAS.SelectedPhoto);
        // PhotoViewer is built with the exact intent the tap started, so it reads the same
        // SelectedPhoto.
        ImageView image = Robolectric.buildActivity(PhotoViewer.class, opened).setup().get().findViewById(R.id.iPhotoViewer);
        // The placeholder's width is the baseline. The loop below runs until the drawable's width
        // changes or 10000 ms pass, so a photo that never loads fails the assertion instead of
        // hanging the test.
        int placeholderWidth = image.getDrawable().getIntrinsicWidth();
        long end = System.currentTimeMillis() + 10000;
        while (image.getDrawable().getIntrinsicWidth() == placeholderWidth && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); // Glide loads the photo from the stand-in on its own threads
            Thread.sleep(10);
        }
        assertNotEquals("the viewer shows the photo, not its placeholder", placeholderWidth, image.getDrawable().getIntrinsicWidth());

        // Deleting the row removes it from the list and removes id_photo 1, the question's only
        // photo, from the photos table.
        Silo.row(photos, 0).findViewById(R.id.cPhotoDelete).performClick();
        Silo.settle();
        assertTrue(Silo.rows(photos).isEmpty());
        assertTrue(SiloService.query("SELECT id_photo FROM photos WHERE id_photo = 1").isEmpty());
    }
}
