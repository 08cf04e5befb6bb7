/*
 * Lists the lessons of the module chosen earlier, read from FunctionBAS.SelectedModule. It asks
 * the SOAP service on a worker thread and shows the result as bulletin items. With no module
 * selected, the list stays unfilled. The home button closes this screen and returns to the module
 * picker.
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

public class Training extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_training);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        ImageButton cHome = (ImageButton)findViewById(R.id.cTrainHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(),Training_Select.class);
                startActivity(SwitchWindow);
            }
        });
        // An empty module name skips the request entirely, rather than asking the service for
        // lessons of no module.
        if (!FunctionBAS.SelectedModule.equals("")) {
            Thread thread1 = new Thread(new Runnable(){
                public void run(){
                    try {
                        ListLessons(FunctionBAS.SelectedModule);
                    } catch (Exception ex) {ex.printStackTrace();}
                }});
            thread1.start();
        }
    }

    /**
     * Records are split on & and fields on ;, and each record needs at least four fields; the
     * module name is passed as the fourth BulletinItem argument. For example, "1;a;b;c&2;d;e;f"
     * gives two items. A reply with no semicolon leaves the list empty, and a short record ends
     * parsing in the catch while keeping the earlier items.
     */
    public void ListLessons(String Module) {
        try {
            final ArrayList<BulletinItem> Records = new ArrayList<BulletinItem>();
            String SOAP_ACTION = "http://tempuri.org/Lessons";
            String METHOD_NAME = "Lessons";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("ModuleName",Module);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            if (MyResult.contains(";")) {
                try {
                    String[] MySearches = MyResult.split("&");
                    for (String MySearch : MySearches) {
                        if (!MySearch.equals("")) {
                            String[] Fields = MySearch.split(";");
                            BulletinItem Record = new BulletinItem(Fields[0],Fields[1],Fields[2],Module,Fields[3]);
                            Records.add(Record);
                        }
                    }
                } catch (Exception ex) {ex.getMessage().toString();}
            }
            // Runs on the main thread because list views may only be changed there. An empty
            // Records still replaces the adapter and clears the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstLessons = (ListView) findViewById(R.id.lstLessons);
                        BulletinItemView adapter = new BulletinItemView(Training.this,Records);
                        lstLessons.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(Training.this,"Error encountered: " +ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(Training.this,"Error encountered: " +ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

}
