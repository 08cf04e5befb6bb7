/*
 * Lists the captures of the selected section for this device. onCreate stores the device
 * ANDROID_ID in the shared FunctionBAS.Serial, sets the home button to go back to CaptureSections,
 * and starts ListCaptures on a worker thread. ListCaptures sends that serial and
 * FunctionBAS.SelectedCaptureSection to the CapturesEx SOAP operation. It parses the reply into
 * capturemenuitem pairs and shows them through a capturemenuview adapter on the UI thread.
 * CaptureSections sends the same FunctionBAS.Serial in its own request, so the value stored here
 * is shared between screens.
 */
package co.za.valrotra.dynamis;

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

public class Captures extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_captures);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        try {
            // ANDROID_ID is a per-device identifier kept in a static field; the SOAP requests here
            // and in CaptureSections send it as Serial.
            FunctionBAS.Serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            String Message=ex.getMessage();
            // onCreate runs on the main thread, so this toast can be shown directly.
            Toast.makeText(this, "Error retrieving data: "+Message, Toast.LENGTH_LONG).show();
        }
        ImageButton cHome = (ImageButton) findViewById(R.id.cCaptureHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // Home goes back one level to the section list, not to Switchboard.
                Intent SwitchWindow = new Intent(getApplicationContext(), CaptureSections.class);
                startActivity(SwitchWindow);
            }
        });
        // The SOAP call blocks, so it runs off the main thread; anything escaping ListCaptures is
        // only printed.
        Thread thread1 = new Thread(new Runnable() {
            public void run() {
                try {
                    ListCaptures();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread1.start();
    }

    public void ListCaptures() {
        try {
            ArrayList<capturemenuitem> Records = new ArrayList<capturemenuitem>();
            String SOAP_ACTION = "http://tempuri.org/CapturesEx";
            String METHOD_NAME = "CapturesEx";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            // Limits the reply to the section stored in FunctionBAS.SelectedCaptureSection.
            Request.addProperty("Section", FunctionBAS.SelectedCaptureSection);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // Entries are separated by ';', and each entry holds two fields separated by '#'. For
            // example, "1#Pumps;2#Valves;" gives the pairs ("1","Pumps") and ("2","Valves"). A
            // reply with no semicolon shows an empty list.
            if (MyResult.contains(";")) {
                try {
                    String[] MyData = MyResult.split(";");
                    for(String Entries:MyData){
                        String[] Values=Entries.split("#");
                        // Empty entries, such as the one between ";;", split into a single empty
                        // field and are skipped. A non-empty entry with no '#' has no second field
                        // and throws, which stops parsing but keeps the rows built so far.
                        if(!Values[0].equals("")) {
                            capturemenuitem Record = new capturemenuitem(Values[0], Values[1]);
                            Records.add(Record);
                        }
                    }
                } catch (Exception ex) {
                    String Message = ex.getMessage().toString();
                }
            }
            // The adapter is built on the UI thread because a ListView may only be changed from
            // there.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstCaptures = (ListView) findViewById(R.id.lstCaptures);
                        capturemenuview adapter = new capturemenuview(Captures.this, Records);
                        lstCaptures.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(Captures.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            // getMessage can be null, which shows as "Error encountered: null"; the list is left
            // as it was.
            runOnUiThread(() -> Toast.makeText(Captures.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

}
