/*
 * Shows the recipe for the current task and links to its ingredients and directions. onCreate
 * stores the device's ANDROID_ID in FunctionBAS.Serial and then starts the thread that runs
 * GetRecipe, which sends Serial and FunctionBAS.IDTask to the GetRecipe SOAP method. Any reply
 * other than "FAILED" is split on ';' on the main thread. The pieces fill the labels, give Glide
 * the image to load, and set IDRecipe and Recipe in FunctionBAS. The home, ingredients and
 * directions buttons each finish this screen and open another.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Recipe extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_recipe);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        try {
            // This must run before the GetRecipe thread starts, because the request reads
            // FunctionBAS.Serial. If it fails, a toast appears and whatever Serial already held is
            // sent.
            FunctionBAS.Serial = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            String Message = ex.getMessage();
            Toast.makeText(this, "Error retrieving data: " + Message, Toast.LENGTH_LONG).show();
        }

        ImageButton cHome = (ImageButton) findViewById(R.id.cRecipeHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing first keeps this screen out of the back stack; the ingredients and
                // directions buttons below work the same way.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Tasks.class);
                startActivity(SwitchWindow);
            }
        });

        Button cIngredients = (Button) findViewById(R.id.cIngredients);
        cIngredients.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Ingredients.class);
                startActivity(SwitchWindow);
            }
        });

        Button cInstructions = (Button) findViewById(R.id.cInstructions);
        cInstructions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Directions.class);
                startActivity(SwitchWindow);
            }
        });

        // GetRecipe blocks on the network, so it runs off the main thread and reaches the views
        // through runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    GetRecipe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the recipe for this device and task and fills the screen. It must be called off the
     * main thread.
     */
    private void GetRecipe(){
        // Create request
        String SOAP_ACTION =  "http://tempuri.org/GetRecipe" ;
        String METHOD_NAME =  "GetRecipe" ;
        String NAMESPACE =    "http://tempuri.org/";
        String URL =          FunctionBAS.ServiceURL;

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            Request.addProperty("IDTask", FunctionBAS.IDTask);

            SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();

            // Only the exact reply "FAILED" counts as no recipe, and then nothing on screen
            // changes and no message appears. Any other text is parsed as fields.
            if (!MyResult.equals("FAILED"))
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ImageView i = (ImageView) findViewById(R.id.iRecipe);
                            TextView lRecipe = (TextView) findViewById(R.id.lRecipe);
                            TextView lClass = (TextView) findViewById(R.id.lClass);
                            TextView lCrockery = (TextView) findViewById(R.id.lCrockery);
                            TextView lSauce = (TextView) findViewById(R.id.lSauce);

                            // Field 0 goes to IDRecipe, 1 to lRecipe and Recipe, 3 to lClass, 4 to
                            // lCrockery, 5 to lSauce and 6 to the image; field 2 is not read.
                            // Example: "12;Soup;x;Starter;Bowl;Pesto;img" sets IDRecipe to "12"
                            // and shows Soup, Starter, Bowl and Pesto. With fewer than seven
                            // fields the indexing throws partway, the labels already set stay, and
                            // the catch shows a toast.
                            String[] MyFields = MyResult.split(";");

                            FunctionBAS.IDRecipe = MyFields[0];
                            lRecipe.setText(MyFields[1]);
                            lClass.setText(MyFields[3]);
                            lCrockery.setText(MyFields[4]);
                            lSauce.setText(MyFields[5]);
                            i.setVisibility(View.VISIBLE);
                            FunctionBAS.Recipe = MyFields[1];

                            // Glide loads field 6 in the background. The bundled placeholder shows
                            // while it loads and stays if the load fails.
                            Glide.with(getApplicationContext()).load(MyFields[6]).apply(new RequestOptions()
                                    .placeholder(R.drawable.nophotosmall)
                                    .error(R.drawable.nophotosmall))
                                    .into(i);
                        } catch (Exception ex) {
                            Toast.makeText(Recipe.this, "Error: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            }catch (Exception ex) {
            // Transport or cast failures end here and are reported by a toast on the main thread.
            String MyError = ex.getMessage();
            runOnUiThread(() -> Toast.makeText(Recipe.this, "Error: " + MyError, Toast.LENGTH_LONG).show());
        }
    }
}
