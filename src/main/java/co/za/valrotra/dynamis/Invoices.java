/*
 * Shows the items of the selected catalogue for one store together with their total, and lets the
 * user turn them into an invoice. On creation the supplier and store labels are filled from
 * FunctionBAS.CatalogueName and FunctionBAS.CatalogueSite, and a worker thread loads the items
 * through the InvoiceItems SOAP operation. The save button starts another thread that calls the
 * Invoice operation and, when the reply is accepted, returns to Catalogues. The home button opens
 * Catalogues and the order button opens CatalogueOrder, and each closes this screen first. Network
 * work runs off the UI thread, and only view updates are posted back to it.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class Invoices extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_invoices);

        // The root view is padded by the system bar insets because edge-to-edge drawing would
        // otherwise place content under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        final TextView lStore = (TextView) findViewById(R.id.lInvoicesStore);
        final TextView lSupplier = (TextView) findViewById(R.id.lInvoicesSupplier);

        // These labels come from shared static state set on an earlier screen. CatalogueSite is
        // also sent as the store identifier in the item request.
        lSupplier.setText(FunctionBAS.CatalogueName);
        lStore.setText(FunctionBAS.CatalogueSite);

        final Button cOrder = (Button) findViewById(R.id.cInvoicesOrder);
        final Button cSave = (Button) findViewById(R.id.cInvoices);
        final ImageButton cHome = (ImageButton) findViewById(R.id.cInvoicesHome);

        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Catalogues.class);
                startActivity(SwitchWindow);
            }
        });

        cOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), CatalogueOrder.class);
                startActivity(SwitchWindow);
            }
        });

        // Each press starts its own thread and sends its own Invoice request, so pressing the
        // button repeatedly sends the request repeatedly.
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try  {
                            GenerateInvoice( );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                thread.start();

            }
        });

        // Items load on a worker thread because Android refuses network calls on the main thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try  {
                    ListCatalogueItems( );
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        thread.start();

    }

    public void ListCatalogueItems() {
        try {
            // Stays "0" when the reply has no ';' or no record reaches its sixth field, and the
            // total label then shows that value.
            String Total = "0";
            final ArrayList<catalogueitem> Records = new ArrayList<catalogueitem>();

            final String SOAP_ACTION = "http://tempuri.org/InvoiceItems";
            final String METHOD_NAME = "InvoiceItems";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial",FunctionBAS.Serial);
            // The catalogue is identified by SelectedCatalogue. The store is identified by
            // CatalogueSite, the same value shown in the store label.
            Request.addProperty("IDCatalogue",FunctionBAS.SelectedCatalogue);
            Request.addProperty("IDStore",FunctionBAS.CatalogueSite);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // Records are separated by ';' and each has six '#' fields: the first five build a
            // catalogueitem and the sixth is taken as the total. Total is overwritten for every
            // record, so the last one wins. For example "a#b#c#d#e#10;f#g#h#i#j#25;" lists two
            // items and shows 25. A piece with fewer than six fields ends parsing. If it has
            // exactly five, its item is still listed but the total keeps the previous record's
            // value.
            if (MyResult.contains(";")) {
                try {
                    String[] MySearches = MyResult.split(";");
                     for (String MySearch : MySearches) {
                         String[] Fields = MySearch.split("#");
                        catalogueitem Record = new catalogueitem(Fields[0], Fields[1], Fields[2], Fields[3], Fields[4]);
                        Records.add(Record);
                        Total = Fields[5];
                    }
                } catch (Exception ignored){
                }

            }

            // The anonymous runnable can only capture effectively final locals, and Total is
            // reassigned in the loop, so its final value is copied here.
            final String finalTotal = Total;

            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {

                        // Views are updated on the UI thread. The list and the total are set
                        // together, so a failure binding the list also leaves the total unset.
                        final ListView lstInvoice = (ListView)findViewById(R.id.lstInvoices);
                        final catalogueitemview adapter = new catalogueitemview(Invoices.this, Records);
                        lstInvoice.setAdapter(adapter);

                        final TextView lTotal = (TextView)findViewById(R.id.lInvoicesValue);
                        lTotal.setText(finalTotal);
                    }
                    catch(Exception ignored)
                    {
                    }
                }

            });
        } catch (Exception ex){
            // Errors come from the worker thread, so the toast is posted to the UI thread. A null
            // message appears as "null".
            runOnUiThread(() -> Toast.makeText(Invoices.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }

    }

    /**
     * Asks the service to create an invoice for the device serial and the catalogue name, not its
     * ID. A reply containing an uppercase 'N' anywhere counts as refused and leaves the screen
     * unchanged with no message. Any other reply closes this screen and opens Catalogues. Network
     * errors and response errors show a toast.
     */
    public void GenerateInvoice() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/Invoice";
            final String METHOD_NAME = "Invoice";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial",FunctionBAS.Serial);
            Request.addProperty("Catalogue",FunctionBAS.CatalogueName);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();

            if (!MyResult.contains("N")) {

                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // The screen is closed before Catalogues starts, so back navigation
                            // does not return to the invoiced items.
                            finish();
                            Intent SwitchWindow = new Intent(getApplicationContext(), Catalogues.class);
                            startActivity(SwitchWindow);
                        }
                        catch(Exception ignored)
                        {
                        }
                    }

                });

            }
        } catch (Exception ex){
            runOnUiThread(() -> Toast.makeText(Invoices.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }

    }
}
