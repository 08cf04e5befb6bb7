/*
 * Lists recipe names fetched from a SOAP service; a tap records the chosen recipe in
 * FunctionBAS.IDRecipe and FunctionBAS.Recipe and opens Ingredients. onCreate lays out the screen,
 * wires the home button back to TrainingMenu, and starts a background thread that runs
 * ListRecipes. ListRecipes parses the reply into two parallel lists, IDs and names. It then posts
 * to the UI thread to bind the names to the list view and to map a tapped position back to its ID.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Lists the recipe cards. A tap opens that recipe's ingredients.
 */
public class RecipeCards extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_recipe_cards);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ImageButton cHome = (ImageButton) findViewById(R.id.cRecipeCardsHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting TrainingMenu removes this screen from the back stack,
                // so going back from the menu does not return here.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), TrainingMenu.class);
                startActivity(SwitchWindow);
            }
        });

        // The SOAP call is network access, which Android refuses on the main thread, so
        // ListRecipes runs on this separate thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    ListRecipes();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends FunctionBAS.Serial to the RecipeCards operation at FunctionBAS.ServiceURL and expects
     * one string of entries separated by ';', each entry being 'id#name'. For example,
     * 'R1#Scones;R2#Bread;' splits into two entries, giving IDRecipes [R1, R2] and Recipes
     * [Scones, Bread]. String.split drops the trailing empty piece.
     */
    public void ListRecipes() {
        try {
            final ArrayList<String> IDRecipes = new ArrayList<String>();
            final ArrayList<String> Recipes = new ArrayList<String>();
            String SOAP_ACTION = "http://tempuri.org/RecipeCards";
            String METHOD_NAME = "RecipeCards";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets the envelope up for a .NET service, which changes how ksoap2 serialises the
            // request properties.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The response is cast to a primitive, so the service must return a plain string. Any
            // other reply throws here, is caught at the end, and leaves the list unbound.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // A reply without any ';' counts as no recipes, so even a single entry has to end with
            // ';'. In that case the list is still bound, but empty.
            if (MyResult.contains(";")) {
                try {
                    String[] MyData = MyResult.split(";");
                    for (String Entries : MyData) {
                        // An entry without '#' throws at Fields[1] after its ID was already added.
                        // The catch then stops parsing, leaving IDRecipes one longer than Recipes.
                        // Taps still map correctly, because only positions below Recipes.size()
                        // can be tapped.
                        String[] Fields = Entries.split("#");
                        IDRecipes.add(Fields[0]);
                        Recipes.add(Fields[1]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Views may only be touched on the UI thread, so binding is posted there. The two
            // lists are final so that the posted code and the click listener can read them.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstRecipes = (ListView) findViewById(R.id.lstRecipeCards);
                        lstRecipes.setAdapter(new ArrayAdapter<String>(RecipeCards.this, android.R.layout.simple_list_item_1, Recipes));
                        lstRecipes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Both lists were filled in the same order, so one position gives
                                // the ID and the name of the same entry.
                                FunctionBAS.IDRecipe = IDRecipes.get(position);
                                FunctionBAS.Recipe = Recipes.get(position);
                                Intent SwitchWindow = new Intent(getApplicationContext(), Ingredients.class);
                                startActivity(SwitchWindow);
                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(RecipeCards.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
