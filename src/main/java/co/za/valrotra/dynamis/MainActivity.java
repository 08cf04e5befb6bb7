/*
 * Start screen that identifies the device, asks the web service whether it is licensed, and only
 * then lets the user move on to the menu. onCreate stores the device's ANDROID_ID in
 * FunctionBAS.Serial, wires the two buttons, requests runtime permissions and starts Login on a
 * worker thread. The retry button starts the same call again. Login posts a SOAP LoginEx request
 * carrying the serial. On a reply other than FAILED it copies the user's id, name, group and photo
 * into shared FunctionBAS fields and swaps which button is enabled, posting every view change back
 * through runOnUiThread.
 */
package co.za.valrotra.dynamis;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements the permission callback so PermissionUtil can report the outcome of the request made
 * in requestPermissions back to this activity.
 */
public class MainActivity extends AppCompatActivity implements PermissionUtil.PermissionsCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs outside the try blocks below, so the job is scheduled whether or not the later
        // serial lookup or layout setup throws.
        DataWorker.scheduleJob(this);

        try
        {
            // The serial must be set before the label below and before Login, which sends it as
            // its only request property; if the lookup throws, Serial keeps whatever value it
            // already held and a toast reports the failure.
            FunctionBAS.Serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch(Exception ex)
        {
            String Message = ex.getMessage();
            Toast.makeText(this, "Error retrieving data: " + Message, Toast.LENGTH_LONG).show();
        }

        try
        {
            setContentView(R.layout.activity_main);
            TextView lSerial = (TextView)findViewById(R.id.lMainSerial);
            lSerial.setText("Serial: " + FunctionBAS.Serial);
            TextView lLicense = (TextView)findViewById(R.id.lMainLicense);
            // Holds until Login overwrites this label with the license text, the unlicensed
            // message or an error.
            lLicense.setText("License: " + "NOT LICENSED");

            Button cServer = (Button)findViewById(R.id.cServer);
            cServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing first takes this screen off the back stack, so Back from the menu
                    // does not return here.
                    MainActivity.this.finish();
                    Intent SwitchWindow = new Intent(getApplicationContext(), Switchboard.class);   //menu
                    startActivity(SwitchWindow);
                }
            });

            Button cRetry = (Button)findViewById(R.id.cConnect);
            cRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Android forbids network calls on the main thread, so each tap spawns a fresh
                    // thread; repeated taps can run several logins at once.
                    Thread thread = new Thread(new Runnable(){
                        public void run() {
                            try
                            {
                                Login();
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            });
            requestPermissions();
        }
        catch(Exception ex)
        {
            Toast.makeText(this, "Dynamis main error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Automatic first login attempt, made on every onCreate; the retry button repeats exactly
        // this call.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                try
                {
                    Login();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void requestPermissions()
    {
        // Request code 1 comes back in onRequestPermissionsResult, which hands it to
        // PermissionUtil.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{ Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS }, 1);
    }

    /**
     * Blocking SOAP round trip, so it must run off the main thread. The reply is either the
     * literal FAILED or a semicolon-separated user record.
     */
    private void Login()
    {
        String MyResult;
        String SOAP_ACTION = "http://tempuri.org/LoginEx";
        String METHOD_NAME = "LoginEx";
        String NAMESPACE = "http://tempuri.org/";
        String URL = FunctionBAS.ServiceURL;

        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial", FunctionBAS.Serial);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 serialise the request in the form ASMX-style .NET services
            // expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();

            // Any reply other than exactly FAILED, including an empty string, takes the success
            // branch and is parsed there.
            if(!MyResult.equals("FAILED"))
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            TextView lLicense = (TextView)findViewById(R.id.lMainLicense);
                            Button cRetry = (Button) findViewById(R.id.cConnect);
                            lLicense.setText("License: DEVELOPER");

                            // For a reply such as 42;Name;Group;photo the fields map in order to
                            // IDUser 42, Name, UserGroup and UserPhoto. A reply with fewer than
                            // four fields throws an index error before the buttons change, leaving
                            // the fields assigned so far set, and the catch shows the error.
                            String MyFields[] = MyResult.split(";");

                            FunctionBAS.IDUser = MyFields[0];
                            FunctionBAS.Name = MyFields[1];
                            FunctionBAS.UserGroup = MyFields[2];
                            FunctionBAS.UserPhoto = MyFields[3];

                            Button cStart = (Button)findViewById(R.id.cServer);
                            // Success enables moving on to the menu and disables retrying, so no
                            // further login can be started from this screen.
                            cStart.setEnabled(true);
                            cRetry.setEnabled(false);
                        }
                        catch(Exception ex)
                        {
                            Toast.makeText(MainActivity.this, "Error: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try
                                    {
                                        TextView lLicense = (TextView)findViewById(R.id.lMainLicense);
                                        lLicense.setText("Error: " + ex.getMessage().toString());
                                    }
                                    catch(Exception exc)
                                    { }
                                }
                            });


                        }

                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            TextView lLicense = (TextView)findViewById(R.id.lMainLicense);
                            lLicense.setText("Device is not licensed. Please contact your Dynamis admin.");
                        }
                        catch(Exception ex)
                        {
                            Toast.makeText(MainActivity.this, "Error: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }
        catch(Exception ex)
        {
            // Transport, cast and response failures land here, and the message is shown in the
            // license label rather than as a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        TextView lLicense = (TextView)findViewById(R.id.lMainLicense);
                        lLicense.setText("Error: " + ex.getMessage().toString());
                    }
                    catch(Exception exc)
                    { }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this activity as the callback lets PermissionUtil answer through
        // permissionsGranted or permissionsDenied below.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions,grantResults,this);

    }

    @Override
    public void permissionsGranted() {
        Toast.makeText(this, "Permissions granted!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void permissionsDenied() {
        Toast.makeText(this, "Permissions Denied!", Toast.LENGTH_SHORT).show();
    }
}
