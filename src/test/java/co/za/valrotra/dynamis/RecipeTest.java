/*
 * Opens the Recipe screen for task 106 and checks its labels and photo, then taps the Ingredients
 * and Directions buttons. Robolectric only records the intent a tap starts, so after checking its
 * target class the test builds each follow-on screen itself. That screen reads the same
 * FunctionBAS.IDTask, which is why it shows the same recipe name. Silo.rows joins each row's
 * TextViews with " | ", which gives "name | amount" for an ingredient.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    @Test
    public void theOrdersRecipeIsShownWithItsIngredientsAndSteps() {
        Silo.start();
        FunctionBAS.IDTask = "106";
        Recipe recipe = Robolectric.buildActivity(Recipe.class).setup().get();
        Silo.settle();
        assertEquals("Chicken Alfredo", Silo.text(recipe, R.id.lRecipe));
        assertEquals("Mains", Silo.text(recipe, R.id.lClass));
        assertEquals("Pasta bowl", Silo.text(recipe, R.id.lCrockery));
        assertEquals("Alfredo sauce", Silo.text(recipe, R.id.lSauce));
        ImageView photo = recipe.findViewById(R.id.iRecipe);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());

        recipe.findViewById(R.id.cIngredients).performClick();
        // getNextStartedActivity removes the intent it returns, so the later check after the
        // Directions tap sees only that button's start.
        assertEquals(Ingredients.class.getName(), shadowOf(recipe).getNextStartedActivity().getComponent().getClassName());
        Ingredients ingredients = Robolectric.buildActivity(Ingredients.class).setup().get();
        Silo.settle();
        assertEquals("Chicken Alfredo", Silo.text(ingredients, R.id.lIngredientRecipe));
        assertEquals(Arrays.asList("Fettuccine | 250 g", "Chicken breast | 180 g", "Cream | 120 ml", "Parmesan | 30 g"),
                Silo.rows((ListView) ingredients.findViewById(R.id.lstIngredients)));

        recipe.findViewById(R.id.cInstructions).performClick();
        assertEquals(Directions.class.getName(), shadowOf(recipe).getNextStartedActivity().getComponent().getClassName());
        Directions directions = Robolectric.buildActivity(Directions.class).setup().get();
        Silo.settle();
        assertEquals("Chicken Alfredo", Silo.text(directions, R.id.lDirectionsRecipe));
        // The steps are compared as an ordered list, so the screen must keep them in the order it
        // received them.
        assertEquals(Arrays.asList("Boil the fettuccine for 9 minutes", "Grill the chicken breast and slice it",
                "Warm the cream with the parmesan until it thickens", "Toss the pasta in the sauce and top with the chicken"),
                Silo.rows((ListView) directions.findViewById(R.id.lstDirections)));
    }
}
