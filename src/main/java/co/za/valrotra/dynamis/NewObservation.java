/*
 * Screen where the user picks a store and starts a new task of the kind chosen earlier. onCreate
 * wires the home button back to Switchboard, hides the start button and loads stores through
 * ListStores on a worker thread. The button appears only after the store list is set. Tapping it
 * requires a non-empty FunctionBAS.SelectedStore, then runs one of three registration methods
 * chosen by FunctionBAS.FeatureModule. Each sends SOAP RegisterTask and, on success, stores the
 * returned id in FunctionBAS.IDTask, closes this screen and opens TaskAdmin.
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

public class NewObservation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_new_observation);
        // Pads the root view by the system-bar insets so edge-to-edge content is not drawn under
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ImageButton cHome = (ImageButton)findViewById(R.id.cNOHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first keeps this screen off the back stack when the menu opens.
                NewObservation.this.finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Switchboard.class);
                startActivity(SwitchWindow);
            }
        });

        Button cNew = (Button)findViewById(R.id.cNewObservation);
        // Hidden until ListStores has set the adapter, so no task can be started before the list
        // exists; it stays hidden if the store request fails.
        cNew.setVisibility(View.INVISIBLE);
        cNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // This file only reads SelectedStore, and an empty string blocks every
                // registration branch below.
                if(FunctionBAS.SelectedStore.equals(""))
                {
                    Toast.makeText(NewObservation.this, "Please select a store before continuing", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The three module checks are separate exact, case-sensitive matches. At most
                    // one can be true, and any other value makes the tap do nothing.
                    if(FunctionBAS.FeatureModule.equals("Observations"))
                    {
                        // Each registration makes a blocking network call, so it runs on its own
                        // thread; repeated taps can register more than one task.
                        Thread thread = new Thread(new Runnable(){
                            public void run() {
                                try
                                {
                                    RegisterObservation();
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }

                    // Evaluation sends FunctionBAS.Activity as the task type, whereas Observations
                    // sends FunctionBAS.TaskType.
                    if(FunctionBAS.FeatureModule.equals("Evaluation"))
                    {
                        Thread thread = new Thread(new Runnable(){
                            public void run() {
                                try
                                {
                                    RegisterTask();
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }

                    // Capture sends the same RegisterTask request as Evaluation, with identical
                    // properties.
                    if(FunctionBAS.FeatureModule.equals("Capture"))
                    {
                        Thread thread = new Thread(new Runnable(){
                            public void run() {
                                try
                                {
                                    RegisterCapture();
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }
        });

        // Initial store load, made on every onCreate; nothing else in this screen reloads the
        // list.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                try
                {
                    ListStores();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the device's stores with ListStoresEx, keyed by serial. The reply is the literal N
     * for none, or a semicolon-separated list whose entries are each wrapped in a listitem and
     * shown through a siteitemview adapter.
     */
    public void ListStores()
    {
        try
        {
            ArrayList<listitem> Records = new ArrayList<>();
            String MyResult;
            String SOAP_ACTION = "http://tempuri.org/ListStoresEx";
            String METHOD_NAME = "ListStoresEx";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            MyResult = Result.toString();

            // Only an exact N means no stores; that case still gets an empty adapter and still
            // reveals the button. For example, S1;S2 gives two rows, while an empty reply is not
            // N, and splitting it yields one empty entry.
            if(!MyResult.equals("N"))
            {
                try
                {
                    String MySearches[] = MyResult.split(";");
                    for(String MySearch: MySearches)
                    {
                        listitem Record = new listitem(MySearch);
                        Records.add(Record);
                    }
                }
                catch(Exception ex)
                {
                    String Message = ex.getMessage().toString();
                }
            }

            // Adapter and button visibility change together on the UI thread, so the button never
            // shows before the list has been set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Button cNew = (Button)findViewById(R.id.cNewObservation);
                        ListView lstStores = (ListView)findViewById(R.id.lstObservationStores);
                        siteitemview adapter = new siteitemview(NewObservation.this, Records);
                        lstStores.setAdapter(adapter);
                        cNew.setVisibility(View.VISIBLE);
                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch(Exception ex)
        {
            // On a transport or cast failure only this toast appears, and the start button stays
            // hidden.
            runOnUiThread(() -> Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Registers an observation task using FunctionBAS.TaskType as the task type. The other two
     * registration methods differ only in sending FunctionBAS.Activity instead.
     */
    public void RegisterObservation()
    {
        try
        {
            String MyResult;
            String SOAP_ACTION = "http://tempuri.org/RegisterTask";
            String METHOD_NAME = "RegisterTask";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDPerson", FunctionBAS.IDUser);
            Request.addProperty("Store", FunctionBAS.SelectedStore);
            Request.addProperty("TaskType", FunctionBAS.TaskType);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            // A reply with no uppercase N counts as the new task id. For example, 1057 moves on to
            // TaskAdmin, while N, or any reply containing that letter, leaves the user here with
            // no message.
            if(!MyResult.contains("N"))
            {
                try
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                // The Intent carries no extras, so the new id reaches the next
                                // screen only through this shared field, which is set before
                                // TaskAdmin starts.
                                FunctionBAS.IDTask = MyResult;
                                // Closing this screen before opening TaskAdmin means Back from
                                // there does not return to the store list.
                                NewObservation.this.finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), TaskAdmin.class);
                                startActivity(SwitchWindow);
                            }
                            catch(Exception ex)
                            {
                                Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                catch(Exception ex)
                {
                    String Message = ex.getMessage().toString();
                }
            }
        }
        catch(Exception ex)
        {
            runOnUiThread(() -> Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Same request as RegisterObservation except that the task type comes from
     * FunctionBAS.Activity; called for the Evaluation module.
     */
    public void RegisterTask()
    {
        try
        {
            String MyResult;
            String SOAP_ACTION = "http://tempuri.org/RegisterTask";
            String METHOD_NAME = "RegisterTask";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDPerson", FunctionBAS.IDUser);
            Request.addProperty("Store", FunctionBAS.SelectedStore);
            Request.addProperty("TaskType", FunctionBAS.Activity);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            // Same success rule as RegisterObservation: a reply without N is the task id, anything
            // else ends silently.
            if(!MyResult.contains("N"))
            {
                try
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                FunctionBAS.IDTask = MyResult;
                                NewObservation.this.finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), TaskAdmin.class);
                                startActivity(SwitchWindow);
                            }
                            catch(Exception ex)
                            {
                                Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                catch(Exception ex)
                {
                    String Message = ex.getMessage().toString();
                }
            }
        }
        catch(Exception ex)
        {
            // This method runs on a worker thread, so its failure toast is posted to the UI
            // thread.
            runOnUiThread(() -> Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Same request and reply handling as RegisterTask; called for the Capture module.
     */
    public void RegisterCapture()
    {
        try
        {
            String MyResult;
            String SOAP_ACTION = "http://tempuri.org/RegisterTask";
            String METHOD_NAME = "RegisterTask";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDPerson", FunctionBAS.IDUser);
            Request.addProperty("Store", FunctionBAS.SelectedStore);
            Request.addProperty("TaskType", FunctionBAS.Activity);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            if(!MyResult.contains("N"))
            {
                try
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                // As in the other registration methods, the id is stored before
                                // this screen closes and TaskAdmin opens.
                                FunctionBAS.IDTask = MyResult;
                                NewObservation.this.finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), TaskAdmin.class);
                                startActivity(SwitchWindow);
                            }
                            catch(Exception ex)
                            {
                                Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                catch(Exception ex)
                {
                    String Message = ex.getMessage().toString();
                }
            }
        }
        catch(Exception ex)
        {
            // Network and response failures are reported through a toast posted to the UI thread,
            // and the user stays on this screen.
            runOnUiThread(() -> Toast.makeText(NewObservation.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

}
