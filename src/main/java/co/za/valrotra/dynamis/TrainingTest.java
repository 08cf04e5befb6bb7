/*
 * Shows the test for the skill held in FunctionBAS.SelectedSkill. onCreate fills the heading,
 * wires the Done button and starts a background thread that calls ListQuestions. ListQuestions
 * calls the Tests SOAP operation at FunctionBAS.ServiceURL, splits the returned text on semicolons
 * into testitem rows and hands them to a testitemview adapter on the UI thread. The static
 * FunctionBAS fields must be set before this activity starts, because both the heading and the
 * request read them.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class TrainingTest  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_training_test);
        // EdgeToEdge lets content draw behind the status and navigation bars, so the root view is
        // padded by their insets to keep controls clear of them; returning insets passes them on
        // to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The heading shows the same skill that is sent to the service as the Lesson property.
        TextView lSkill = (TextView)findViewById(R.id.lTestSkill);
        lSkill.setText(FunctionBAS.SelectedSkill);

        Button cDone = (Button)findViewById(R.id.cDone);
        cDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules this activity to close, so the following startActivity
                // still runs and opens TrainingDone, leaving this test off the back stack.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), co.za.valrotra.dynamis.TrainingDone.class);
                startActivity(SwitchWindow);
            }
        });

        // Android forbids network I/O on the main thread, so the SOAP call runs here;
        // ListQuestions reports its own failures, so this catch only prints what escapes it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListQuestions(FunctionBAS.SelectedSkill);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Must run off the UI thread; any failure in the request, the response cast or reading the
     * result is caught at the end and shown as a toast through runOnUiThread.
     */
    public void ListQuestions(String Lesson){
        try {
            final ArrayList<testitem> Records = new ArrayList<testitem>();

            String SOAP_ACTION = "http://tempuri.org/Tests";
            String METHOD_NAME = "Tests";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Lesson", FunctionBAS.SelectedSkill);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Encodes the request in the style that .NET web services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The reply must be a single primitive; a complex object fails this cast and ends in
            // the outer catch.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();

            // A reply without a semicolon adds no rows, so the list is shown empty; for example,
            // "Q1" on its own gives no question.
            if (MyResult.contains(";")) {
                try {
                    // split drops trailing empty strings but keeps leading and middle ones, so
                    // "Q1;;Q2;" yields "Q1", "", "Q2", and the check below skips the empty one.
                    String[] MySearches = MyResult.split(";");
                    for (String MySearch : MySearches) {
                        if (!MySearch.equals("")) {
                            // The question text goes into the second constructor argument; the
                            // other two are fixed at "0".
                            testitem Record = new testitem("0", MySearch, "0");
                            Records.add(Record);

                        }
                    }
                } catch (Exception ex) {
                    String Error = ex.getMessage().toString();
                }
            }

            // Views may only be touched on the UI thread; Records is final so this Runnable can
            // capture it.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstQuestions = (ListView) findViewById(R.id.lstQuestions);

                        testitemview adapter
                                = new testitemview(TrainingTest.this, Records);

                        lstQuestions.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(TrainingTest.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(TrainingTest.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }

    }

}
