/*
 * Lets the user pick a menu section, then a dish, and order it through SOAP calls to
 * FunctionBAS.ServiceURL. onCreate wires the controls and starts a thread that loads the sections.
 * Choosing a section loads that section's dishes on a new thread, and choosing a dish stores its
 * text in Dish. The order button sends Dish with FunctionBAS.IDUser, and a reply containing "OK"
 * starts a thread that refreshes the orders list. Every network call runs off the main thread and
 * hands its results to the views through runOnUiThread, where failures appear as toasts.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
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

public class Ordering extends AppCompatActivity {
    /**
     * Text of the selected dish. The dish spinner writes it on the main thread and the order
     * thread reads it; it stays empty until a dish is selected, so an early tap sends an empty
     * dish.
     */
    String Dish="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_ordering);
        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button cDone = (Button) findViewById(R.id.cOrder);
        cDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The SOAP call blocks, and Android rejects network work on the main thread, so
                // the call runs on its own thread. Dish is read when the thread runs, so the order
                // uses whatever dish is selected at that moment.
                Thread thread=new Thread(new Runnable(){
                    public void run(){
                        try  {
                            PlaceOrder(Dish);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
                thread.start();
            }
        });

        ImageButton cHome = (ImageButton) findViewById(R.id.cOrderingHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing before starting Switchboard keeps this screen out of the back stack.
                finish();
                Intent SwitchWindow=new Intent(getApplicationContext(),Switchboard.class);
                startActivity(SwitchWindow);
            }
        });

        final Spinner cboSection = findViewById(R.id.cboMenuSections);
        cboSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Items come from SpinnerItemView adapters built in ListMenuSections. Value holds
                // the section text that is sent as RecipeClass.
                SpinnerItem clickedItem = (SpinnerItem) adapterView.getItemAtPosition(i);
                String MySection = clickedItem.Value;

                // Each selection starts a separate thread, so quick changes can run several
                // ListDishes calls at once, and whichever finishes last decides the dishes shown.
                Thread thread=new Thread(new Runnable(){
                    public void run(){
                        try  {
                            ListDishes(MySection);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
                thread.start();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final Spinner cboDishes = findViewById(R.id.cboDishes);
        cboDishes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            SpinnerItem clickedItem = (SpinnerItem) adapterView.getItemAtPosition(i);
            // Runs on the main thread. Setting a new dish adapter normally reports its first entry
            // as selected, so Dish follows the newly loaded list.
            Dish=clickedItem.Value;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Loads the sections once at start. Setting that adapter normally selects the first
        // section, which in turn loads its dishes.
        Thread thread=new Thread(new Runnable(){
            public void run(){
                try  {
                    ListMenuSections();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
        thread.start();

    }

    /**
     * Calls MenuSections with FunctionBAS.SelectedChecklist and fills the section spinner from the
     * reply. It must run off the main thread because transport.call blocks.
     */
    public void ListMenuSections(){
        try {
            ArrayList<SpinnerItem> Records = new ArrayList<SpinnerItem>();

            String SOAP_ACTION =  "http://tempuri.org/MenuSections" ;
            String METHOD_NAME =  "MenuSections" ;
            String NAMESPACE =    "http://tempuri.org/";
            String URL =          FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDChecklist", FunctionBAS.SelectedChecklist);

            SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Selects ksoap2's encoding for .NET-style services.
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The cast expects a single primitive reply; any other reply type throws and ends in
            // the outer catch's toast.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();

            // Only a reply with at least one ';' is split. Example: "Starters;Mains;" gives
            // Starters and Mains, because split drops the trailing empty piece. A lone "Starters"
            // with no ';' leaves the list empty.
            if (MyResult.contains(";")){
                try {
                    String[] MyData = MyResult.split(";");

                    for (String Entries : MyData) {
                        SpinnerItem ThisItem = new SpinnerItem(Entries, "");
                        Records.add(ThisItem);
                    }

                } catch (Exception ex) {
                    String MyError = ex.getMessage().toString();
                }
            }

            // Adapters must be set on the main thread. Records is captured whole after the loop
            // has finished filling it.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Spinner cboSection = findViewById(R.id.cboMenuSections);
                        SpinnerItemView adapter = new SpinnerItemView(Ordering.this, Records);
                        cboSection.setAdapter(adapter);

                    } catch (Exception ex) {
                        Toast.makeText(Ordering.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            // Transport, cast and parse failures land here on the worker thread, so the toast is
            // posted to the main thread.
            runOnUiThread(() -> Toast.makeText(Ordering.this, "Error encountered: "+ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Uses the same request-and-split flow as ListMenuSections, but sends the chosen section as
     * RecipeClass and fills the dish spinner, whose listener then updates Dish.
     */
    public void ListDishes(String RecipeClass){
        try {
            ArrayList<SpinnerItem> Records = new ArrayList<SpinnerItem>();

            String SOAP_ACTION =  "http://tempuri.org/Dishes" ;
            String METHOD_NAME =  "Dishes" ;
            String NAMESPACE =    "http://tempuri.org/";
            String URL =          FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("RecipeClass", RecipeClass);

            SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();

            // A reply without ';' still replaces the adapter, this time with an empty list, so the
            // previous section's dishes disappear.
            if (MyResult.contains(";")){
                try {
                    String[] MyData = MyResult.split(";");

                    for (String Entries : MyData) {
                        SpinnerItem ThisItem = new SpinnerItem(Entries, "");
                        Records.add(ThisItem);
                    }

                } catch (Exception ex) {
                    String MyError = ex.getMessage().toString();
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Spinner cboDishes = findViewById(R.id.cboDishes);
                        SpinnerItemView adapter = new SpinnerItemView(Ordering.this, Records);
                        cboDishes.setAdapter(adapter);

                    } catch (Exception ex) {
                        Toast.makeText(Ordering.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(Ordering.this, "Error encountered: "+ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Fetches the orders for FunctionBAS.IDUser and shows one row per entry in lstOrders. In this
     * file only PlaceOrder starts it, after a successful order.
     */
    public void ListOrders(){
        try {
            ArrayList<testitem> Records = new ArrayList<testitem>();

            String SOAP_ACTION =  "http://tempuri.org/ListOrders" ;
            String METHOD_NAME =  "ListOrders" ;
            String NAMESPACE =    "http://tempuri.org/";
            String URL =          FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDPerson", FunctionBAS.IDUser);

            SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();

            if (MyResult.contains(";")){
                try {
                    String[] MySearches = MyResult.split(";");
                    for (String MySearch : MySearches) {
                        // Each entry is split on ':' and only the first field is kept. Example:
                        // "Pizza:2;Salad:1" builds rows from "Pizza" and "Salad", each with "0"
                        // for the other two constructor arguments.
                        String[] Fields = MySearch.split(":");

                        final testitem Record = new testitem("0", Fields[0], "0");
                        Records.add(Record);
                    }

                } catch (Exception ex) {
                    String MyError = ex.getMessage().toString();
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstOrders = findViewById(R.id.lstOrders);
                        testitemview adapter = new testitemview(Ordering.this, Records);
                        lstOrders.setAdapter(adapter);

                    } catch (Exception ex) {
                        Toast.makeText(Ordering.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(Ordering.this, "Error encountered: "+ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Sends OrderDish with FunctionBAS.IDUser and the given dish. The parameter hides the Dish
     * field, so the caller passes the value to order.
     */
    public void PlaceOrder(String Dish){
        try {
            String SOAP_ACTION =  "http://tempuri.org/OrderDish" ;
            String METHOD_NAME =  "OrderDish" ;
            String NAMESPACE =    "http://tempuri.org/";
            String URL =          FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDPerson", FunctionBAS.IDUser);
            Request.addProperty("Dish", Dish);

            SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();

            // Any reply that contains "OK" anywhere counts as success and reloads the orders on
            // another thread. Any other reply is shown verbatim in a toast.
            if (MyResult.contains("OK")){
                try {
                    Thread thread=new Thread(new Runnable(){
                        public void run(){
                    try {
                            ListOrders();
                            } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }});
                    thread.start();

                } catch (Exception ex) {
                    String MyError = ex.getMessage().toString();
                }
            } else {
                runOnUiThread(() -> Toast.makeText(Ordering.this, "Order failed: "+MyResult,Toast.LENGTH_LONG).show());
            }

        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(Ordering.this, "Error encountered: "+ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }
}
