/*
 * Shows the step-by-step instructions for the recipe whose id is in FunctionBAS.IDRecipe. onCreate
 * shows FunctionBAS.Recipe as the title and starts a worker thread for ListDirections.
 * ListDirections calls the GetInstructions SOAP operation with the serial and that id, wraps each
 * ";"-separated entry in a directionitem, and installs a directionitemview adapter on the UI
 * thread. The home button returns to the Recipe screen.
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

public class Directions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_directions);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TextView lDirectionsRecipe = (TextView) findViewById(R.id.lDirectionsRecipe);
        // The title is set on the UI thread before loading starts, so it appears before the steps
        // arrive.
        lDirectionsRecipe.setText(FunctionBAS.Recipe);


        ImageButton cHome = (ImageButton) findViewById(R.id.cDirectionsHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first drops this screen from the back stack before Recipe opens.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Recipe.class);
                startActivity(SwitchWindow);
            }
        });




        //Create a new thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListDirections();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Blocks on the network, and is called only from the worker thread started in onCreate.
     */
    public void ListDirections() {
        try {

            //Create a recordset
            ArrayList<directionitem> Records = new ArrayList<directionitem>();

            //Create the calls to the web service
            String SOAP_ACTION = "http://tempuri.org/GetInstructions";
            String METHOD_NAME = "GetInstructions";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            // IDRecipe starts as "1" in FunctionBAS, so unless something has replaced it, this
            // loads that recipe's steps.
            Request.addProperty("IDRecipe", FunctionBAS.IDRecipe);

            //Set the SOAP version
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //Get the response
            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();

            //Read all the values we need from the response
            String MyResult = result.toString();

            // Each entry is kept whole as one step, so "Mix.;Bake.;" gives two directionitems in
            // reply order. A reply with no ";" at all, even a single step, gives an empty list.
            if (MyResult.contains(";")) {
                try {
                    String[] MyData = MyResult.split(";");
                    for (String Entries : MyData) {
                        directionitem ThisItem = new directionitem(Entries);
                        Records.add(ThisItem);
                    }
                } catch (Exception ex) {
                    // A failure while wrapping entries stops the loop but keeps the steps built so
                    // far.
                    String Msg = ex.getMessage().toString();
                }
            }

            //Show Data
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ListView lstDirections = (ListView) findViewById(R.id.lstDirections);
                        directionitemview adapter = new directionitemview(Directions.this, Records);
                        lstDirections.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(Directions.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception ex) {
            // Transport, SOAP and cast failures end here with a toast, and the list keeps what it
            // showed before.
            runOnUiThread(() -> Toast.makeText(Directions.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }
}
