/*
 * Shows the step-by-step instructions for the task in FunctionBAS.IDTask. A worker thread sends
 * the Instructions SOAP request with that task ID and turns each ';'-separated piece of the reply
 * into a testitem row. The rows are bound to a testitemview adapter on the UI thread. Both the
 * home button and the Done button close this screen and open Tasks. Request failures and binding
 * failures are reported in a long toast.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class Instructions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_instructions);
        // Edge-to-edge drawing is enabled above, so the root view is padded by the system bar
        // insets to keep its content visible.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        final ImageButton cHome = (ImageButton) findViewById(R.id.cInstructionHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() runs before Tasks starts, so this screen is not left on the back stack.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Tasks.class);
                startActivity(SwitchWindow);
            }
        });

        final Button cDone = (Button) findViewById(R.id.cInstructionsDone);
        // Done does exactly what the home button does and sends nothing to the service.
        cDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Tasks.class);
                startActivity(SwitchWindow);
            }
        });

        // The task ID is read from shared state when the thread starts and is passed in. The
        // request therefore uses the value current at that moment, off the main thread where
        // network calls are refused.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try  {
                    ListInstructions( FunctionBAS.IDTask );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        thread.start();

    }

    public void ListInstructions(final String IDTask) {
        try {
            final ArrayList<testitem> Records = new ArrayList<testitem>();

            final String SOAP_ACTION = "http://tempuri.org/Instructions";
            final String METHOD_NAME = "Instructions";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // No Serial is sent; the service is queried by task ID alone.
            Request.addProperty("IDTask",IDTask);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // A non-string reply throws ClassCastException, which the outer catch turns into a
            // toast.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // A reply containing "N;" anywhere counts as having no instructions and leaves the
            // list empty. Otherwise each non-empty ';' piece becomes one row, so "Boil;Stir;"
            // gives the rows "Boil" and "Stir". The first and third testitem values are always
            // "0".
            if (!MyResult.contains("N;")) {
                try {
                    String[] MySearches = MyResult.split(";");
                     for (String MySearch : MySearches) {
                         if (!MySearch.equals("")) {
                             testitem Record = new testitem("0",MySearch,"0");
                             Records.add(Record);
                         }
                    }
                } catch (Exception ex){
                    String MyError = ex.getMessage().toString();
                }

            }

            // The adapter is bound on the UI thread, which is the only thread allowed to touch
            // views, even when Records is empty.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {

                        final ListView lstInstructions = (ListView)findViewById(R.id.lstInstructions);
                        final testitemview adapter = new testitemview(Instructions.this, Records);
                        lstInstructions.setAdapter(adapter);

                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(Instructions.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();

                    }
                }

            });
        } catch (Exception ex){
            // Runs on a worker thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // getMessage() may be null, which concatenation shows as "null".
                    Toast.makeText(Instructions.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }
}
