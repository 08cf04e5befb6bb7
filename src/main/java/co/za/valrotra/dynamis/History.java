/*
 * Shows the device's request history. On creation it stores the device's Android ID in the shared
 * FunctionBAS.Serial. A worker thread then calls the History SOAP operation with that serial,
 * parses the reply string into historyitem records and binds them to a historyitemview adapter on
 * the UI thread. Network and parse errors are caught without any message, so the list shows
 * whatever was parsed, possibly nothing. The home button closes this screen and opens Switchboard.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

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

public class History extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_history);
        // Content is drawn edge to edge, so the root view is padded by the system bar insets to
        // keep it clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The Android ID goes into shared static state so that this request and the later SOAP
        // requests send it as the Serial parameter.
        FunctionBAS.Serial = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        final ImageButton cHome = (ImageButton) findViewById(R.id.cHistoryHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Switchboard.class);
                startActivity(SwitchWindow);
            }
        });

        // The SOAP call is network I/O, which Android refuses on the main thread, so it runs on a
        // new worker thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try  {
                    ListHistory( );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        thread.start();

    }

    public void ListHistory() {
        try {
            final ArrayList<historyitem> Records = new ArrayList<historyitem>();

            final String SOAP_ACTION = "http://tempuri.org/History";
            final String METHOD_NAME = "History";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial",FunctionBAS.Serial);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The reply is expected to be one plain string. Any other response type throws
            // ClassCastException, which the outer catch swallows.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // Records are separated by ';' and fields by '#'. For example "a#b#c#d;e#f#g#h;" gives
            // two records, because split drops the trailing empty piece. A piece with fewer than
            // four fields throws, and the catch keeps the records added before it.
            if (MyResult.contains(";")) {
                try {
                    String[] MySearches = MyResult.split(";");
                     for (String MySearch : MySearches) {
                         String[] Fields = MySearch.split("#");
                        historyitem Record = new historyitem(Fields[0], Fields[1], Fields[2], Fields[3]);
                        Records.add(Record);
                    }
                } catch (Exception ignored){
                }

            }

            // Views may only be touched on the UI thread. The adapter is bound there even when
            // Records is empty, and Records is final so the runnable can capture it.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {

                        final ListView lstHistory = (ListView)findViewById(R.id.lstHistory);
                        final historyitemview adapter = new historyitemview(History.this, Records);
                        lstHistory.setAdapter(adapter);

                    }
                    catch(Exception ignored)
                    {
                    }
                }

            });
        } catch (Exception ignored){
        }

    }

}
