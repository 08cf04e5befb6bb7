/*
 * Polls a SOAP service for energy and weather figures and shows them on screen. onCreate stores
 * the device's Android ID in the shared FunctionBAS.Serial and runs CheckData on a background
 * thread. CheckData sends that id, splits the reply and posts texts, colours and an icon to the UI
 * thread. There it builds a 60-second CountDownTimer whose onFinish runs CheckData on a new
 * thread, so each success schedules the next poll. onDestroy cancels that timer.
 */
package co.za.valrotra.dynamis;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class dashboard extends AppCompatActivity {
    // The running poll timer, stopped when the screen is destroyed.
    private CountDownTimer rTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener below pads the root view by the system bar insets, so the edge-to-edge
        // layout stays clear of the status and navigation bars.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_dashboard);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        try {
            // If reading the id throws, Serial keeps its previous value and a toast shows the
            // message.
            FunctionBAS.Serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            String Message = ex.getMessage();
            Toast.makeText(dashboard.this, "Error retrieving data: " + Message, Toast.LENGTH_LONG).show();
        }

        getSupportActionBar().hide();



        // The SOAP call blocks on the network, which Android does not allow on the main thread.
        // CheckData catches failures in its own body, so this catch only covers the checked
        // exceptions it declares.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    CheckData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // rTimer is null until a poll succeeds.
        if (rTimer != null) rTimer.cancel();
        super.onDestroy();
    }

    /**
     * Calls the CheckData SOAP operation and fills the screen from a semicolon-separated reply.
     * Exceptions are caught at the end of this method and shown. A failed call leaves the screen
     * unchanged; after an earlier poll succeeded, its timer polls again 60 seconds later.
     */
    private void CheckData() throws XmlPullParserException, IOException {
        try {
            // The action, namespace and method name must match the service's operation exactly, or
            // the call fails into the catch at the end.
            final String SOAP_ACTION = "http://tempuri.org/CheckData";
            final String METHOD_NAME = "CheckData";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("Serial", FunctionBAS.Serial);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true encodes the request the way .NET web services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            //Result
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            // The reply must be a plain value; a structured one fails the SoapPrimitive cast above
            // and lands in the catch.
            String MyResult = Result.toString();


            // A reply of exactly "N" changes nothing and starts no timer, so polling stops.
            if (!MyResult.equals("N")) {
                // At least 12 fields are needed; empty trailing fields are kept. A short reply
                // throws here, into CheckData's catch.
                String[] MyResults = MyResult.split(";", -1);

                // Field 0 is not read. For "x;4.2;87;-1.1;0;3.1;15;..." PV is "4.2", SOC "87" and
                // Elapsed "15"; fields after 11 are ignored.
                String PV = MyResults[1];
                String SOC = MyResults[2];
                String Battery = MyResults[3];
                String Grid = MyResults[4];
                String Load = MyResults[5];
                String Elapsed = MyResults[6];
                String WeatherIcon = MyResults[7];
                String RainMessage = MyResults[8];
                String WeatherMessage = MyResults[9];
                String Usage = MyResults[10];
                String Bias = MyResults[11];

                // Views may only be changed on the UI thread, so the display is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView i = (ImageView) findViewById(R.id.iWeather);

                        TextView lUpdated = (TextView) findViewById(R.id.lUpdated);

                        TextView lSOC = (TextView) findViewById(R.id.lSOC);
                        TextView lPV = (TextView) findViewById(R.id.lPV);
                        TextView lBattery = (TextView) findViewById(R.id.lBattery);
                        TextView lGrid = (TextView) findViewById(R.id.lGrid);
                        TextView lLoad = (TextView) findViewById(R.id.lLoad);
                        TextView lRain = (TextView) findViewById(R.id.lRain);
                        TextView lWeather = (TextView) findViewById(R.id.lWeather);
                        TextView lUsage = (TextView) findViewById(R.id.lUsage);
                        TextView lBias = (TextView) findViewById(R.id.lBias);

                        // Field 7 is loaded as an image address, with nophotosmall shown while
                        // loading and on failure.
                        Glide.with(dashboard.this.getApplicationContext())
                                .load(WeatherIcon)
                                .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                                .into(i);

                        lSOC.setText(SOC);
                        lPV.setText(PV);
                        lBattery.setText(Battery);
                        lGrid.setText(Grid);
                        lLoad.setText(Load);
                        lRain.setText(RainMessage);
                        lWeather.setText(WeatherMessage);
                        lUsage.setText(Usage);
                        lBias.setText(Bias);


                        // Colours come from case-sensitive substring checks, e.g. a weather
                        // message containing "Clement" is black and any other is yellow.
                        if (WeatherMessage.contains("Clement")) {
                            lWeather.setTextColor(Color.BLACK);
                        } else {
                            lWeather.setTextColor(Color.YELLOW);
                        }

                        if (!RainMessage.contains("Rain")) {
                            lRain.setTextColor(Color.BLACK);
                        } else {
                            lRain.setTextColor(Color.YELLOW);
                        }


                        if (Usage.contains("higher")) {
                            lUsage.setTextColor(Color.RED);
                        } else {
                            lUsage.setTextColor(Color.BLACK);
                        }

                        // The Bias checks run in order and the last match wins, so "grid balance"
                        // ends black. With no match the label keeps its previous colour.
                        if (Bias.contains("batteries")) {
                            lBias.setTextColor(Color.YELLOW);
                        }

                        if (Bias.contains("panel")) {
                            lBias.setTextColor(Color.BLACK);
                        }

                        if (Bias.contains("grid")) {
                            lBias.setTextColor(Color.RED);
                        }

                        if (Bias.contains("balance")) {
                            lBias.setTextColor(Color.BLACK);
                        }


                        // Elapsed comes from the service, so "15" reads "15 sec ago" until the
                        // next poll.
                        lUpdated.setText(Elapsed + " sec ago");

                        // The timer is built on the UI thread, so onFinish runs there and must
                        // hand the next poll to a new thread; the 1 000 ms ticks do nothing.
                        rTimer = new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {

                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            CheckData();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();

                            }
                        };
                        // If the activity was destroyed during the call, no timer starts and
                        // polling ends.
                        if (!isDestroyed()) rTimer.start();


                    }

                });
            }

        } catch (Exception ex) {
            runOnUiThread(() -> {
                Toast.makeText(dashboard.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                // Restarting a finished timer runs its full 60 seconds again; after a failed first
                // poll rTimer is null and nothing retries.
                if (rTimer != null && !isDestroyed()) rTimer.start();
            });
        }
    }
}
