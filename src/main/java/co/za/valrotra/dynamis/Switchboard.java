/*
 * Main menu screen. It shows the name, group and photo held in FunctionBAS and the app version
 * code, creates a GPSTracker for this activity, and loads the menu on a worker thread.
 * ListFeatures sends FunctionBAS.IDUser to the GetFeatures SOAP method and splits the reply into
 * entries on ';' and fields on ':'. It builds one menuitem from six fields per entry and sets a
 * menuitemview adapter on lstMenu through runOnUiThread.
 */
package co.za.valrotra.dynamis;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Switchboard extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_switchboard);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        //Init GPS Tracker
        new GPSTracker(Switchboard.this);

        ImageView i= (ImageView) findViewById(R.id.iPhoto);
        TextView tName= (TextView) findViewById(R.id.lName);
        TextView tPosition= (TextView) findViewById(R.id.lPosition);
        TextView lVersion= (TextView) findViewById(R.id.lVersion);

        // VERSION_CODE is the integer build number, so code 7 is shown as "v7".
        String Version = String.valueOf(BuildConfig.VERSION_CODE);

        lVersion.setText("v"+Version);

        tName.setText(FunctionBAS.Name);
        tPosition.setText(FunctionBAS.UserGroup);

        // The photo loads asynchronously. The bundled placeholder shows meanwhile and stays if
        // FunctionBAS.UserPhoto cannot be loaded.
        Glide.with(getApplicationContext()).load(FunctionBAS.UserPhoto).apply(new RequestOptions()
                .placeholder(R.drawable.nophotosmall)
                .error(R.drawable.nophotosmall))
                .into(i);

        // The SOAP call blocks, so it runs on its own thread.
        Thread thread=new Thread(new Runnable(){
            public void run(){
                try  {
                    ListFeatures();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
        thread.start();
    }

    /**
     * Fetches the menu features for FunctionBAS.IDUser and fills lstMenu. It must run off the main
     * thread.
     */
    public void ListFeatures(){
        try {
            ArrayList<menuitem> Records = new ArrayList<menuitem>();

            String SOAP_ACTION =  "http://tempuri.org/GetFeatures" ;
            String METHOD_NAME =  "GetFeatures" ;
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

            // A reply without ';' gives an empty menu.
            if (MyResult.contains(";")){
                try {
                    String[] MyData = MyResult.split(";");

                    for (String Entries : MyData) {
                        // Each entry needs at least six ':' fields. Example: "a:b:c:d:e:f;" builds
                        // one menuitem from the six pieces. An entry with fewer fields throws,
                        // which ends the loop, and the rows built before it are still shown.
                        final String[] MyMenu = Entries.split(":");
                        menuitem ThisItem = new menuitem(MyMenu[0],MyMenu[1],MyMenu[2],MyMenu[3],MyMenu[4],MyMenu[5]);
                        Records.add(ThisItem);
                    }

                } catch (Exception ex) {
                    String MyError = ex.getMessage().toString();
                }
            }

            // The adapter is set on the main thread even after a parse failure, using whatever
            // Records holds.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstMenu = findViewById(R.id.lstMenu);
                        menuitemview adapter = new menuitemview(Switchboard.this, Records);
                        lstMenu.setAdapter(adapter);

                    } catch (Exception ex) {
                        Toast.makeText(Switchboard.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            // Transport or cast failures skip the list update and only show a toast.
            runOnUiThread(() -> Toast.makeText(Switchboard.this, "Error encountered: "+ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }
}
