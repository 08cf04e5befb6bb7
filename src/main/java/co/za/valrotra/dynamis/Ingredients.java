/*
 * Lists the ingredients of the recipe chosen earlier and shows the recipe name from
 * FunctionBAS.Recipe as a heading. A worker thread sends the GetIngredients SOAP request with
 * FunctionBAS.Serial and FunctionBAS.IDRecipe, parses the reply into ingredientitem records and
 * binds them to an ingredientitemview adapter on the UI thread. Request failures and binding
 * failures show a long toast, while a parse failure only stops parsing. The home button closes
 * this screen and opens Recipe.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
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

public class Ingredients extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_ingredients);
        // The root view is padded by the system bar insets because edge-to-edge drawing would
        // otherwise put content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        final TextView lIngredientRecipe = (TextView)findViewById(R.id.lIngredientRecipe);
        lIngredientRecipe.setText(FunctionBAS.Recipe);

        final ImageButton cHome = (ImageButton) findViewById(R.id.cIngeredientHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() removes this screen before Recipe starts, so back navigation from
                // Recipe does not return here.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Recipe.class);
                startActivity(SwitchWindow);
            }
        });

        // The network call must not run on the main thread, so loading happens on a worker thread
        // started once per creation.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try  {
                    ListIngredients();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        thread.start();

    }

    public void ListIngredients() {
        try {
            final ArrayList<ingredientitem> Records = new ArrayList<ingredientitem>();

            final String SOAP_ACTION = "http://tempuri.org/GetIngredients";
            final String METHOD_NAME = "GetIngredients";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Both values are read from shared static state when the thread runs, so IDRecipe has
            // to be set before this screen opens for the request to target the intended recipe.
            Request.addProperty("Serial", FunctionBAS.Serial);
            Request.addProperty("IDRecipe",FunctionBAS.IDRecipe);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // A reply that is not a plain string throws ClassCastException, which reaches the
            // outer catch and its toast.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // Proceeds only if the reply contains a ';' somewhere. Records are split on '&' and
            // fields on ';', so "a;b;c&d;e;f&" yields two ingredientitem records. Empty pieces,
            // such as the one a leading '&' produces, are skipped. A piece with fewer than three
            // fields throws and ends parsing with the records read so far.
            if (MyResult.contains(";")) {
                try {
                    String[] MySearches = MyResult.split("&");
                     for (String MySearch : MySearches) {
                         if (!MySearch.equals("")) {
                             String[] Fields = MySearch.split(";");

                             ingredientitem Record = new ingredientitem(Fields[0], Fields[1], Fields[2]);
                             Records.add(Record);
                         }
                    }
                } catch (Exception ex){
                    String MyError = ex.getMessage().toString();
                }

            }

            // The adapter is bound on the UI thread even if nothing was parsed, so a reply without
            // ';' shows an empty list.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {

                        final ListView lstIngredients = (ListView)findViewById(R.id.lstIngredients);
                        final ingredientitemview adapter = new ingredientitemview(Ingredients.this, Records);
                        lstIngredients.setAdapter(adapter);

                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(Ingredients.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();

                    }
                }

            });
        } catch (Exception ex){
            // Runs on a worker thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // getMessage() may return null, which string concatenation prints as "null".
                    Toast.makeText(Ingredients.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }
}
