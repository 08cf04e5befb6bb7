/*
 * Screen that lists the manuals of the type held in FunctionBAS.SelectedManual and can open one as
 * a PDF. onCreate shows that type as the title, wires the home button back to manualsmenu and
 * starts ListManuals on a worker thread. ListManuals asks the SOAP Manuals operation for this
 * device's semicolon-separated entries of that type. It wraps each entry in a trainingitem and
 * hands the list to a trainingitemview adapter on the UI thread. ShowManuals queries ViewManual
 * for one manual and, when a link comes back, passes it to whichever installed app views PDFs.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.net.Uri;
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

public class Manuals extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_manuals);
        // Edge-to-edge drawing lets content run under the system bars, so the root view is padded
        // by the bar insets to keep it clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TextView lManual = (TextView)findViewById(R.id.lManuals);
        lManual.setText(FunctionBAS.SelectedManual);

        ImageButton cHome = (ImageButton) findViewById(R.id.cManualsHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing before starting the menu keeps this screen out of the back stack.
                Manuals.this.finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), manualsmenu.class);   //menu
                startActivity(SwitchWindow);
            }
        });


        // Runs on its own thread because ListManuals makes a blocking network call.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                try
                {
                    ListManuals();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();

    }

    public void ListManuals()
    {
        try
        {
            // Records in shared state that the Manuals function is active; this file only writes
            // the value.
            FunctionBAS.TapFunction = "Manuals";
            ArrayList<trainingitem> Records = new ArrayList<>();
            String MyResult;
            String SOAP_ACTION = "http://tempuri.org/Manuals";
            String METHOD_NAME = "Manuals";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            // ManualType is the same value shown as the title, so the list returned matches the
            // heading.
            Request.addProperty("ManualType", FunctionBAS.SelectedManual);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            // Only replies containing a semicolon are split. For example, A;B gives two items,
            // while an empty reply or a single entry with no separator leaves the list empty. A
            // trailing semicolon adds no empty item, because split drops trailing empty strings.
            if(MyResult.contains(";"))
            {
                try
                {
                    String MyData[] = MyResult.split(";");
                    for(String Entries: MyData)
                    {
                        trainingitem Record = new trainingitem(Entries);
                        Records.add(Record);
                    }
                }
                catch(Exception ex)
                {
                    String Message = ex.getMessage().toString();
                }
            }

            // Views may only be touched on the UI thread. The adapter is set even when Records is
            // empty, so a failed or empty reply still produces an empty list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        ListView lstManuals = (ListView)findViewById(R.id.lstManuals);
                        trainingitemview adapter = new trainingitemview(Manuals.this, Records);
                        lstManuals.setAdapter(adapter);
                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(Manuals.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            runOnUiThread(() -> Toast.makeText(Manuals.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Sends the manual's name to ViewManual. A reply containing the letter N is taken as no link
     * and nothing happens; any other reply is used as the PDF address.
     */
    public void ShowManuals(String Manual)
    {
        try
        {
            String MyResult;
            String SOAP_ACTION = "http://tempuri.org/ViewManual";
            String METHOD_NAME = "ViewManual";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Manual", Manual);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            if(!MyResult.contains("N"))
            {
                String pdfUrl = MyResult;
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack once the user navigates
                    // away from it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                catch(Exception ex)
                {
                    runOnUiThread(() -> Toast.makeText(Manuals.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
                }
            }
        }
        catch(Exception ex)
        {
            Toast.makeText(Manuals.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
