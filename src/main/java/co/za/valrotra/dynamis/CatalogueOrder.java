/*
 * Lets the user order items from a catalogue for a chosen store, using SOAP calls made with
 * ksoap2. onCreate wires the views and starts two background loads at once: ListOrderSites fills
 * the store spinner, and ListCatalogueItems fills the item list for the current store. Picking a
 * store writes FunctionBAS.CatalogueSite and reloads the items, and picking an item writes
 * FunctionBAS.SelectedCatalogueItem. Save then sends that item, the store and the typed quantity
 * through CatalogueOrder, which may reload the list. Every network call here runs on a worker
 * thread, and view changes are posted back with runOnUiThread.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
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

public class CatalogueOrder extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_catalogue_order);
        // EdgeToEdge lets the layout draw under the status and navigation bars, so this pads the
        // root view by the bars' current insets. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TextView lCatalogue = (TextView) findViewById(R.id.lCatalogeName);
        lCatalogue.setText(FunctionBAS.CatalogueName);
        ListView lstOrders = (ListView) findViewById(R.id.lstOrders);
        Button cSave = (Button) findViewById(R.id.cOrderSave);
        Button cDone = (Button) findViewById(R.id.cOrderDone);


        ImageButton cHome = (ImageButton) findViewById(R.id.cCatalogueOrderHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing before starting the next screen takes this one off the back stack, so
                // Back from Catalogues does not return here.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Catalogues.class);
                startActivity(SwitchWindow);
            }
        });

        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done is enabled as soon as a save is attempted, before the background call has
                // run, whether or not that call later succeeds.
                cDone.setEnabled(true);
                //Close the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                try {
                    //Create a new thread
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The field is looked up and its text read on the worker thread,
                                // and the order call then blocks this thread until the service
                                // answers.
                                EditText tOrder = (EditText) findViewById(R.id.tOrder);
                                // The quantity is sent as the raw typed text, not parsed, next to
                                // whatever item id is currently stored.
                                CatalogueOrder(FunctionBAS.SelectedCatalogueItem,tOrder.getText().toString());
                                // The field is cleared after CatalogueOrder returns, both on
                                // success and on failure, because CatalogueOrder catches its own
                                // errors. The clearing is posted to the UI thread because only
                                // that thread may change views.
                                runOnUiThread(() -> tOrder.setText(""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex)
                {
                    // This only reports failures in creating or starting the thread. Exceptions
                    // inside run() are printed; CatalogueOrder shows its own.
                    Toast.makeText(CatalogueOrder.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        cDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // This is the same finish-then-start step as Home, but it moves on to
                    // Invoices.
                    finish();
                    Intent SwitchWindow = new Intent(getApplicationContext(), Invoices.class);
                    startActivity(SwitchWindow);

                } catch (Exception ex)
                {
                    Toast.makeText(CatalogueOrder.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });





        // Lets focusable views inside each row take focus instead of the row itself.
        lstOrders.setItemsCanFocus(true);
        lstOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The rows are the catalogueitem records that ListCatalogueItems put in the
                // adapter, which is why this cast holds.
                catalogueitem MyItem = (catalogueitem) lstOrders.getItemAtPosition(i);
                FunctionBAS.SelectedCatalogueItem = MyItem.IDItem;

                TextView cItem = (TextView) findViewById(R.id.lCatalogueItem);
                // Example: Description "Flour" and Price "25.00" give the label "Flour @ R25.00".
                cItem.setText(MyItem.Description + " @ " + "R" + MyItem.Price);
                // Save is enabled only after the clicked row's IDItem has been stored, so a save
                // from this point sends that id.
                cSave.setEnabled(true);
            }
        });

        Spinner cboSites = (Spinner) findViewById(R.id.cboOrderSites);
        cboSites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //get the clicked Item from the list
                SpinnerItem clickedItem = (SpinnerItem) adapterView.getItemAtPosition(i);
                // The value is stored before the reload starts, so ListCatalogueItems sends this
                // store as IDStore. The same value later goes out as Store when an order is saved.
                FunctionBAS.CatalogueSite = clickedItem.Value;

                //Create a new thread
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ListCatalogueItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //Create a new thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListCatalogueItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListOrderSites();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread1.start();

    }

    /**
     * Blocks on the CatalogueItemsEx call, so it is only called from worker threads. It sends the
     * serial, the selected catalogue and the store, then replaces the list's adapter with the
     * parsed records.
     */
    public void ListCatalogueItems() {
        try {

                //Create a recordset
                ArrayList<catalogueitem> Records = new ArrayList<catalogueitem>();

                //Create the calls to the web service
                String SOAP_ACTION = "http://tempuri.org/CatalogueItemsEx";
                String METHOD_NAME = "CatalogueItemsEx";
                String NAMESPACE = "http://tempuri.org/";
                String URL = FunctionBAS.ServiceURL;

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("Serial", FunctionBAS.Serial);
                Request.addProperty("IDCatalogue", FunctionBAS.SelectedCatalogue);
                Request.addProperty("IDStore", FunctionBAS.CatalogueSite);

                //Set the SOAP version
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Formats the envelope the way a .NET web service expects.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(Request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, soapEnvelope);

                //Get the response
                SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();

                //Read all the values we need from the response
                String MyResult = result.toString();

                // Records end with ";" and their fields are split on "#". For
                // "1#A#B#C#D;2#E#F#G#H;", split gives two records of five fields each, because the
                // trailing empty piece is dropped. A reply with no ";" leaves the list empty.
                if (MyResult.contains(";")) {
                    try {
                        String[] MySearches = MyResult.split(";");
                        for (String MySearch : MySearches) {
                            // A record with fewer than five fields throws
                            // ArrayIndexOutOfBoundsException, and the empty catch then ends the
                            // loop. Records parsed before it are kept and later ones are lost. Any
                            // fields past the fifth are ignored.
                            String[] Fields = MySearch.split("#");
                            catalogueitem Record = new catalogueitem(Fields[0], Fields[1], Fields[2], Fields[3], Fields[4]);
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
                        ListView lstOrders = (ListView) findViewById(R.id.lstOrders);
                        catalogueitemview adapter = new catalogueitemview(CatalogueOrder.this, Records);

                        lstOrders.setAdapter(adapter);
                    } catch (Exception ex) {
                    }
                }
            });

        } catch (Exception ex) {
            // Transport, SOAP and cast failures land here. The toast is posted to the UI thread
            // because this method runs on a worker.
            runOnUiThread(() -> Toast.makeText(CatalogueOrder.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Blocks on the ListStoresEx call, which sends only the serial. Each ";"-terminated entry
     * becomes one SpinnerItem, and the UI thread then installs the adapter and restores the stored
     * store.
     */
    public void ListOrderSites() {
        try {
                //Create a recordset
                ArrayList<SpinnerItem> Records = new ArrayList<SpinnerItem>();

                //Create the calls to the web service
                String SOAP_ACTION = "http://tempuri.org/ListStoresEx";
                String METHOD_NAME = "ListStoresEx";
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

                if (MyResult.contains(";")) {
                    try {
                        String[] MyData = MyResult.split(";");
                        for (String Entries : MyData) {
                            // Each whole entry becomes one SpinnerItem with an empty second
                            // argument. Unlike the item list, no "#" split is done here.
                            SpinnerItem ThisItem = new SpinnerItem(Entries, "");
                            Records.add(ThisItem);
                        }
                    } catch (Exception ex) {
                        String Msg = ex.getMessage().toString();
                    }
                }

            //Show Data
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Spinner cboSites = (Spinner) findViewById(R.id.cboOrderSites);
                        SpinnerItemView adapter = new SpinnerItemView(CatalogueOrder.this, Records);
                        // Setting an adapter on a Spinner normally makes it report a selection
                        // through onItemSelected. That handler writes FunctionBAS.CatalogueSite
                        // and starts another item reload.
                        cboSites.setAdapter(adapter);
                        // The loop keeps the last matching index and falls back to 0 when nothing
                        // matches. For example, CatalogueSite "3" against item values "1", "3",
                        // "3" selects index 2. While CatalogueSite is empty the selection is not
                        // touched.
                        int spinnerPosition = 0;
                        if(!FunctionBAS.CatalogueSite.equals("")) {
                            for (int index = 0; index < adapter.getCount(); index++) {
                                String ThisItem = adapter.getItem(index).Value;
                                if (ThisItem.equals(FunctionBAS.CatalogueSite)) {
                                    spinnerPosition = index;
                                }
                            }
                            cboSites.setSelection(spinnerPosition);
                        }

                    } catch (Exception ex) {
                        Toast.makeText(CatalogueOrder.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(CatalogueOrder.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Sends one order line (serial, store, item id and quantity) through CatalogueOrderEx. It
     * blocks, so callers run it on a worker thread, and it reloads the item list only when the
     * reply allows.
     */
    public void CatalogueOrder(String IDItem, String Quantity) {
        try {
            //Create the calls to the web service
            String SOAP_ACTION = "http://tempuri.org/CatalogueOrderEx";
            String METHOD_NAME = "CatalogueOrderEx";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            Request.addProperty("Store", FunctionBAS.CatalogueSite);
            Request.addProperty("IDItem", IDItem);
            Request.addProperty("Quantity", Quantity);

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

            // Any capital N in the reply skips the reload: "Y" reloads, while "N" or "No" does
            // not. The test is case-sensitive, so "n" still reloads.
            if(!MyResult.contains("N"))
            {
                //Create a new thread
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ListCatalogueItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception ex) {
            // On any failure no reload is started, and the only feedback is this toast on the UI
            // thread.
            runOnUiThread(() -> Toast.makeText(CatalogueOrder.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }
}
