/*
 * Lists the training modules for this device. onCreate wires the home button and starts a
 * background thread that runs ListDisciplines. That method sets FunctionBAS.TapFunction to
 * "Training", calls the Modules SOAP operation with FunctionBAS.Serial, and turns each
 * semicolon-separated part of the reply into a trainingitem. On the UI thread it binds these to
 * lstModules through a trainingitemview adapter.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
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

public class Training_Select extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_training_select);
        // Pads the root by the system bar insets, because edge-to-edge drawing places content
        // under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ImageButton cHome = (ImageButton) findViewById(R.id.cTrainSelectHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this screen before opening Switchboard, so Back from the switchboard does
                // not return here.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), co.za.valrotra.dynamis.Switchboard.class);
                startActivity(SwitchWindow);
            }
        });

        // Network calls are not allowed on the main thread, so the module list loads on this
        // thread.
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListDisciplines();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread1.start();

    }

    public void ListDisciplines(){
        try {
            // Set before the request, so TapFunction reads "Training" even if the call below
            // fails.
            FunctionBAS.TapFunction = "Training";

            final ArrayList<trainingitem> Records = new ArrayList<trainingitem>();

            String SOAP_ACTION = "http://tempuri.org/Modules";
            String METHOD_NAME = "Modules";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Requests the .NET-style encoding that the service needs.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();

            // If the reply contains no semicolon, no modules are listed and the adapter gets an
            // empty list.
            if (MyResult.contains(";")) {
                try {
                    // Parts are not filtered here: "A;;B" gives three records, one of them built
                    // from an empty string, while a trailing semicolon adds nothing because split
                    // drops trailing empty strings.
                    String[] MyData = MyResult.split(";");
                    for (String Entries : MyData) {
                        trainingitem Record = new trainingitem(Entries);
                        Records.add(Record);
                    }
                } catch (Exception ex) {
                    String Error = ex.getMessage().toString();
                }
            }

            // The adapter is attached on the UI thread; a failure there shows its own toast.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstModules = (ListView) findViewById(R.id.lstModules);

                        trainingitemview adapter = new trainingitemview(Training_Select.this, Records);
                        lstModules.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(Training_Select.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
        catch (Exception ex) {
            // Failures in the request, the cast or the parsing end up here and are reported as a
            // long toast.
            runOnUiThread(() -> Toast.makeText(Training_Select.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }

    }
}
