/*
 * Shows the user's tasks in a list that a spinner of task filters can narrow; all data comes from
 * the SOAP service keyed by FunctionBAS.Serial. On create it clears FunctionBAS.ChecklistTarget,
 * then starts two worker threads at once: one loads tasks with the filter "All my tasks", the
 * other loads the filter names into the spinner. Each spinner selection starts another thread that
 * reloads the list with that filter text. Every load parses off the UI thread and swaps in a new
 * adapter through runOnUiThread, so the list shows whichever load finishes last.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class Tasks extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_tasks);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Cleared on every entry to this screen, so a value another screen left in this shared
        // field does not carry over.
        FunctionBAS.ChecklistTarget = "";
        final ImageButton cHome = (ImageButton)findViewById(R.id.cTaskHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(),Switchboard.class);
                startActivity(SwitchWindow);
            }
        });
        Spinner cboTaskTypes = (Spinner)findViewById(R.id.cboTaskTypes);
        cboTaskTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Value is the filter text exactly as the service sent it, and ListTasks passes it
                // back unchanged as TaskFilter.
                SpinnerItem clickedItem = (SpinnerItem)parent.getItemAtPosition(position);
                final String MyFilter = clickedItem.Value;
                // A new thread is started for each selection. When ListTaskTypes first sets the
                // adapter, the spinner's initial selection normally triggers this path as well, so
                // the list can load twice on opening.
                Thread thread = new Thread(new Runnable(){
                    public void run(){
                        try {
                            ListTasks(MyFilter);
                        } catch (Exception ex) {ex.printStackTrace();}
                    }});
                thread.start();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Thread thread = new Thread(new Runnable(){
            public void run(){
                try {
                    ListTasks("All my tasks");
                } catch (Exception ex) {ex.printStackTrace();}
            }});
        thread.start();
        Thread thread1 = new Thread(new Runnable(){
            public void run(){
                try {
                    ListTaskTypes();
                } catch (Exception ex) {ex.printStackTrace();}
            }});
        thread1.start();
    }

    /**
     * The reply is a semicolon-separated list of filter names, so "A;B" gives two entries. A reply
     * without any semicolon, even a single name, is skipped, and the spinner then gets an empty
     * adapter.
     */
    public void ListTaskTypes() {
        try {
            final ArrayList<SpinnerItem> Records = new ArrayList<SpinnerItem>();
            String SOAP_ACTION = "http://tempuri.org/FilerTasks";
            String METHOD_NAME = "FilerTasks";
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
            String MyResult = Result.toString();
            if (MyResult.contains(";")) {
                try {
                    String[] MyData = MyResult.split(";");
                    for (String Entries : MyData) {
                        SpinnerItem ThisItem = new SpinnerItem(Entries,"");
                        Records.add(ThisItem);
                    }
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Spinner cboTaskTypes = (Spinner)findViewById(R.id.cboTaskTypes);
                        SpinnerItemView adapter = new SpinnerItemView(Tasks.this,Records);
                        cboTaskTypes.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(Tasks.this,"Error encountered: " +ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(Tasks.this,"Error encountered: " +ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Fetches the tasks that match TaskFilter. Records are separated by & and fields by ;, and
     * each record needs at least seven fields. A reply of "1;a;b;c;d;e;-&" yields one taskitem,
     * because the empty piece after the final & is skipped. A reply of exactly "N" means no tasks
     * and produces an empty list.
     */
    public void ListTasks(String TaskFilter) {
        try {
            final ArrayList<taskitem> Records = new ArrayList<taskitem>();
            String SOAP_ACTION = "http://tempuri.org/MyTasksEx";
            String METHOD_NAME = "MyTasksEx";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial",FunctionBAS.Serial);
            Request.addProperty("TaskFilter",TaskFilter);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            if (!MyResult.equals("N")) {
                try {
                    String[] MySearches = MyResult.split("&");
                    for (String MySearch : MySearches) {
                        if (!MySearch.equals("")) {
                            String[] Fields = MySearch.split(";");
                            // A dash in the seventh field stands for no value and is passed on as
                            // an empty string.
                            if (Fields[6].equals("-")) {Fields[6] = "";}
                            // A record with fewer than seven fields throws on indexing, and the
                            // catch stops parsing there; only the records before it reach the
                            // list.
                            taskitem Record = new taskitem(Fields[0], Fields[1], Fields[2],Fields[3],Fields[4],Fields[5],Fields[6]);
                            Records.add(Record);
                        }
                    }
                } catch (Exception ex) {ex.getMessage().toString();}
            }
            // The adapter is replaced even when nothing was parsed, which empties the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstTasks = (ListView) findViewById(R.id.lstTasks);
                        taskitemview adapter = new taskitemview(Tasks.this,Records);
                        lstTasks.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(Tasks.this,"Error encountered: " +ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            // Network or cast failures before the UI step end here and only show a toast; the list
            // keeps its previous contents.
            runOnUiThread(() -> Toast.makeText(Tasks.this,"Error encountered: " +ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

}
