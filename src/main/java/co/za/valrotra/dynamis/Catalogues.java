/*
 * Lists the catalogues open to this device. onCreate first stores the device's ANDROID_ID in
 * FunctionBAS.Serial, then starts a worker thread that runs ListCatalogue. ListCatalogue calls the
 * Catalogues SOAP operation with that serial, splits the reply into cataloguesitem records and
 * gives them to a cataloguesitemview adapter on the UI thread. The home button closes this screen
 * and opens Switchboard.
 */
package co.za.valrotra.dynamis;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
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

public class Catalogues extends AppCompatActivity {

    /**
     * The HardwareIds lint warning is suppressed because onCreate reads ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_catalogues);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // This must be set before the worker thread below starts, because ListCatalogue sends it
        // as Serial. ANDROID_ID is scoped to the app's signing key, the user and the device.
        FunctionBAS.Serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        ImageButton cHome = (ImageButton) findViewById(R.id.cCatalogueHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first keeps this screen off the back stack behind Switchboard.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Switchboard.class);
                startActivity(SwitchWindow);
            }
        });

        //Create a new thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListCatalogue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }



    /**
     * Blocks on the network, and is called only from the worker thread that onCreate starts.
     */
    public void ListCatalogue() {
        try {

                //Create a recordset
                ArrayList<cataloguesitem> Records = new ArrayList<cataloguesitem>();

                //Create the calls to the web service
                String SOAP_ACTION = "http://tempuri.org/Catalogues";
                String METHOD_NAME = "Catalogues";
                String NAMESPACE = "http://tempuri.org/";
                String URL = FunctionBAS.ServiceURL;

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("Serial", FunctionBAS.Serial);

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

                // The reply is ";"-terminated records whose fields are split on "#", and only the
                // first three fields are used. "1#A#B;2#C#D;" gives two items, and a reply with no
                // ";" gives none.
                if (MyResult.contains(";")) {
                    try {
                        String[] MySearches = MyResult.split(";");
                        for (String MySearch : MySearches) {
                            // A record with fewer than three fields throws inside the empty catch
                            // and stops the loop, so only the earlier records are kept.
                            String[] Fields = MySearch.split("#");
                            cataloguesitem Record = new cataloguesitem(Fields[0], Fields[1], Fields[2]);
                            Records.add(Record);
                        }
                    } catch (Exception ex) {
                    }
                }

            //Show the Data
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ListView lstCatalogue = (ListView) findViewById(R.id.lstCatalogue);
                        cataloguesitemview adapter = new cataloguesitemview(Catalogues.this, Records);

                        lstCatalogue.setAdapter(adapter);
                    } catch (Exception ex) {
                    }
                }
            });

        } catch (Exception ex) {
            // Transport, SOAP and cast failures end here. The toast is posted to the UI thread
            // because this method runs on a worker.
            runOnUiThread(() -> Toast.makeText(Catalogues.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }
}
