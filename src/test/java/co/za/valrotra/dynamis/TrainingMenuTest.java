/*
 * Robolectric tests that walk the training screens by tapping a view on one screen and then
 * calling open(), which checks the class of the activity that was started and builds it with the
 * very intent it was started with. Each screen therefore receives whatever the previous one put in
 * its intent. Silo.start() runs before every test; the last test then switches to Silo.offline()
 * and expects an error toast from each of four list screens.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainingMenuTest {

    /**
     * Runs before each test, so even the offline test starts the service first and only then takes
     * it offline.
     */
    @Before
    public void service() {
        Silo.start();
    }

    @Test
    public void aLessonPlaysItsVideoThenListsItsTestQuestions() {
        TrainingMenu menu = Robolectric.buildActivity(TrainingMenu.class).setup().get();
        menu.findViewById(R.id.cTrainingVideos).performClick();

        Training_Select modules = open(menu, Training_Select.class);
        Silo.settle();
        ListView list = modules.findViewById(R.id.lstModules);
        assertEquals(Arrays.asList("Service basics", "Kitchen safety"), Silo.rows(list));
        // Tapping the first module, "Service basics", opens Training; its two lessons are the ones
        // asserted next.
        Silo.row(list, 0).findViewById(R.id.lModule).performClick();

        Training lessons = open(modules, Training.class);
        Silo.settle();
        list = lessons.findViewById(R.id.lstLessons);
        assertEquals(Arrays.asList("Welcome a guest as the maitre'd | Greet every guest within 30 seconds and walk them to the table",
                "Take an order | Repeat the order back and note any allergies"), Silo.rows(list));
        // Two Viewer screens are opened from different lessons: the one for "Take an order" must
        // not request landscape, while the one for the first lesson must. The orientation
        // therefore depends on the lesson tapped, not on a fixed setting.
        Silo.row(list, 1).findViewById(R.id.lRegistered).performClick();
        // open() consumes the first Viewer's intent, so the tap on the next line is the one the
        // second open() reads.
        Viewer portrait = open(lessons, Viewer.class);
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portrait.getRequestedOrientation());
        Silo.row(list, 0).findViewById(R.id.lBulletin).performClick();

        Viewer viewer = open(lessons, Viewer.class);
        assertEquals("Welcome a guest as the maitre'd", Silo.text(viewer, R.id.lViewerSkill));
        assertEquals("https://media.example/training/welcome.mp4", shadowOf((VideoView) viewer.findViewById(R.id.vVideo)).getVideoURIString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        viewer.findViewById(R.id.cViewerTest).performClick();

        TrainingTest test = open(viewer, TrainingTest.class);
        Silo.settle();
        assertEquals(Arrays.asList("Greet the guest within 30 seconds", "Offer to take coats and bags", "Walk the guest to the table"),
                Silo.rows(test.findViewById(R.id.lstQuestions)));
        test.findViewById(R.id.cDone).performClick();

        TrainingDone done = open(test, TrainingDone.class);
        // The title of the lesson tapped on the Training screen still appears, in quotes, on
        // TrainingDone three screens later.
        assertEquals("The test of \"Welcome a guest as the maitre'd\" is done.", Silo.text(done, R.id.lTrainingDone));
    }

    @Test
    public void eachManualTypeListsItsManualsAndATapOpensThePdfAfterTraining() {
        Robolectric.buildActivity(Training_Select.class).setup();
        Silo.settle();
        TrainingMenu training = Robolectric.buildActivity(TrainingMenu.class).setup().get();
        training.findViewById(R.id.cTrainingManuals).performClick();
        // The intent that started manualsmenu is kept, and each manualsmenu in the loop is rebuilt
        // from it, because open() consumes the intent that every button tap starts.
        Intent menuIntent = shadowOf(training).getNextStartedActivity();
        assertEquals(manualsmenu.class.getName(), menuIntent.getComponent().getClassName());

        int[] buttons = {R.id.cManualsInduction, R.id.cManualsBOH, R.id.cManualsFOH, R.id.cManualsManagement};
        List<List<String>> names = Arrays.asList(Arrays.asList("Company induction", "Health and safety"),
                Arrays.asList("Kitchen operations"), Arrays.asList("Guest service standards"), Arrays.asList("Shift management"));
        Manuals manuals = null;
        // The loop runs backwards, from index 3 to 0, so the Manuals screen left at the end is the
        // Induction one. The "Induction" label check and the tap on row 1, "Health and safety",
        // both rely on that.
        for (int i = buttons.length - 1; i >= 0; i--) {
            manualsmenu menu = Robolectric.buildActivity(manualsmenu.class, menuIntent).setup().get();
            menu.findViewById(buttons[i]).performClick();
            manuals = open(menu, Manuals.class);
            Silo.settle();
            assertEquals(names.get(i), Silo.rows(manuals.findViewById(R.id.lstManuals)));
        }
        assertEquals("Induction", Silo.text(manuals, R.id.lManuals));

        Silo.row(manuals.findViewById(R.id.lstManuals), 1).findViewById(R.id.lModule).performClick();
        Silo.settle();
        // The manual opens as an ACTION_VIEW intent carrying the PDF's URL and the type
        // application/pdf.
        Intent pdf = shadowOf(manuals).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://media.example/manuals/health-and-safety.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
    }

    @Test
    public void recipeCardsListRecipesAndATapOpensItsIngredients() {
        TrainingMenu menu = Robolectric.buildActivity(TrainingMenu.class).setup().get();
        menu.findViewById(R.id.cTrainingRecipes).performClick();

        RecipeCards cards = open(menu, RecipeCards.class);
        Silo.settle();
        ListView list = cards.findViewById(R.id.lstRecipeCards);
        assertEquals(Arrays.asList("Beef Burger", "Caesar Salad", "Chicken Alfredo", "Chocolate Brownie"), Silo.rows(list));
        // performItemClick at position 1, "Caesar Salad", goes through the list's item-click
        // handling rather than a click on a child view.
        list.performItemClick(Silo.row(list, 1), 1, 1);

        Ingredients ingredients = open(cards, Ingredients.class);
        Silo.settle();
        assertEquals("Caesar Salad", Silo.text(ingredients, R.id.lIngredientRecipe));
        assertEquals(Arrays.asList("Cos lettuce | 1 head", "Croutons | 40 g", "Caesar dressing | 50 ml"),
                Silo.rows(ingredients.findViewById(R.id.lstIngredients)));
    }

    @Test
    public void eachTrainingAndManualsListShowsTheErrorWhenTheServiceCannotBeReached() {
        Silo.offline();
        FunctionBAS.SelectedModule = "Service basics"; // as tapping a module sets it
        for (Class<? extends Activity> screen : Arrays.asList(Training_Select.class, Training.class, TrainingTest.class, Manuals.class)) {
            // Toasts are cleared before each screen, so a toast left by the previous screen in the
            // loop cannot satisfy the check for the next.
            ShadowToast.reset();
            Robolectric.buildActivity(screen).setup();
            Silo.settle();
            // Each screen's simple class name, e.g. "Training_Select", is what the error toast is
            // checked against.
            Silo.assertErrorToast(screen.getSimpleName());
        }
    }

    /** The screen that the last tap on this one started, opened with that intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity screen, Class<T> next) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // Because the next screen is built with the intent that was started, its getIntent()
        // returns that intent, with all of its extras.
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
