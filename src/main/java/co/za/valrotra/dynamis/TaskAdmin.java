/*
 * Shows a task's admin screen, where the user confirms the manager on duty and the start odometer,
 * optionally uploads an odometer photo, and then moves on to the task's work screen. On creation
 * it fills the fields from the static state in FunctionBAS and starts worker threads that call the
 * SOAP service. The TaskDetails reply fills FunctionBAS and the views, then starts the
 * StoreProximity check. The camera button writes a photo to a temp file whose path is kept in
 * FunctionBAS.ObservationPhoto; onActivityResult decodes it and OdometerPhoto scales, rotates,
 * encodes and uploads it. Each service call runs on its own thread and posts UI changes back
 * through runOnUiThread.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TaskAdmin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_task_admin);
        // With edge-to-edge enabled, the root view is padded by the system bar insets so content
        // is not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        EditText tManager = (EditText) findViewById(R.id.tTaskManager);
        EditText tStartOdo = (EditText) findViewById(R.id.tOdoStart);
        // Prefill from shared state left by an earlier visit; TaskDetails may overwrite both
        // fields once its reply arrives.
        if(!FunctionBAS.StoreManager.equals("")) {
            tManager.setText(FunctionBAS.StoreManager);
        }
        if(!FunctionBAS.StartOdometer.equals("")) {
            // A start odometer of "0" is shown as a blank field, matching how TaskDetails blanks
            // "0", so the user sees no reading rather than zero.
            if(FunctionBAS.StartOdometer.equals("0")) {
                tStartOdo.setText("");
            } else {
                tStartOdo.setText(FunctionBAS.StartOdometer);
            }
        }

        Button cOdo = (Button) findViewById(R.id.cTaskOdoPhotoStart);
        cOdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // dispatchTakePictureIntent catches its own exceptions and shows a toast, so
                    // this catch only sees what escapes that method; it rethrows unchecked on the
                    // main thread.
                    dispatchTakePictureIntent();
                } catch(Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        ImageButton cHome = (ImageButton) findViewById(R.id.cTaskAdminHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current screen is finished before Tasks is opened, so it does not stay on
                // the back stack.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Tasks.class);
                startActivity(SwitchWindow);
            }
        });

        Button cDoTask = (Button) findViewById(R.id.cCompleteTask);
        cDoTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TaskAdministration reads FunctionBAS rather than the views, so the typed values
                // must be copied here before its thread starts; this screen always sends an end
                // odometer of "0".
                FunctionBAS.StoreManager = tManager.getText().toString();
                FunctionBAS.StartOdometer = tStartOdo.getText().toString();
                FunctionBAS.EndOdometer = "0";

                // The upload starts before the checks below, so it is sent even when a toast then
                // keeps the user on this screen.
                Thread thread=new Thread(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            TaskAdministration();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }});
                thread.start();

                // Let's check if odometers are required
                if(FunctionBAS.RequireOdometer.equals("True")) {
                    // A blank field is turned into "0", so both an empty field and a literal 0
                    // fail the same check: "" becomes "0" and the odometer toast is shown.
                    String StartOdo = tStartOdo.getText().toString();
                    if (StartOdo.equals("")) {
                        StartOdo = "0";
                    }
                    if (StartOdo.equals("0")) {
                        Toast.makeText(TaskAdmin.this, "Please enter your start odometer reading before continuing", Toast.LENGTH_LONG).show();
                    } else {
                        // The manager is checked only after a valid odometer, so one tap shows at
                        // most one toast; in the branch where the odometer is not required, the
                        // manager is not checked at all.
                        if (FunctionBAS.StoreManager.equals("")) {
                            Toast.makeText(TaskAdmin.this, "Please enter the name of the manager on duty before continuing", Toast.LENGTH_LONG).show();
                        } else {
                            // Routing order: an Observations module wins, then a SelectedChecklist
                            // of "0" goes to Instructions, then the Capture module goes to
                            // CaptureValues, and anything else opens Checklist. RequireOdometer
                            // must equal "True" exactly to reach this branch.
                            if (FunctionBAS.FeatureModule.equals("Observations")) {
                                finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), Observations.class);
                                startActivity(SwitchWindow);
                            } else {
                                if (FunctionBAS.SelectedChecklist.equals("0")) {
                                    finish();
                                    Intent SwitchWindow = new Intent(getApplicationContext(), Instructions.class);
                                    startActivity(SwitchWindow);
                                } else {
                                    if (FunctionBAS.FeatureModule.equals("Capture")) {
                                        finish();
                                        Intent SwitchWindow = new Intent(getApplicationContext(), CaptureValues.class);
                                        startActivity(SwitchWindow);
                                    } else {
                                        finish();
                                        Intent SwitchWindow = new Intent(getApplicationContext(), Checklist.class);
                                        startActivity(SwitchWindow);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if(FunctionBAS.FeatureModule.equals("Observations")) {
                        finish();
                        Intent SwitchWindow = new Intent(getApplicationContext(), Observations.class);
                        startActivity(SwitchWindow);
                    } else {
                        if(FunctionBAS.SelectedChecklist.equals("0")) {
                            finish();
                            Intent SwitchWindow = new Intent(getApplicationContext(), Instructions.class);
                            startActivity(SwitchWindow);
                        } else {
                            // When the odometer is not required, a non-empty ChecklistTarget
                            // replaces the Capture check and picks the next screen by class name.
                            if (!FunctionBAS.ChecklistTarget.equals("")) {
                                finish();
                                try {
                                    // Class.forName needs a fully qualified class name. finish()
                                    // has already run, so a name that does not resolve throws
                                    // after this screen is closed.
                                    Class<?> Feature = Class.forName(FunctionBAS.ChecklistTarget);
                                    Intent SwitchWindow = new Intent(TaskAdmin.this, Feature);
                                    startActivity(SwitchWindow);
                                } catch (ClassNotFoundException e) {
                                    throw new RuntimeException(e);
                                }

                            } else {
                                finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), Checklist.class);
                                startActivity(SwitchWindow);
                            }
                        }
                    }
                }
            }
        });

        // The managers list and the task details are fetched on two threads that start together,
        // so either reply may arrive first.
        Thread thread=new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    ListManagers();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});
        thread.start();

        Thread taskThread=new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    TaskDetails();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});
        taskThread.start();
    }

    /**
     * Sends the task id, manager and both odometers from FunctionBAS, and treats any reply
     * containing "OK" as success. Any other reply is shown in full in a toast. Network, parse or
     * cast failures fall to the outer catch and are shown on the UI thread.
     */
    public void TaskAdministration() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/TaskAdministration";
            final String METHOD_NAME = "TaskAdministration";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("Manager",FunctionBAS.StoreManager);
            Request.addProperty("StartOdo",FunctionBAS.StartOdometer);
            Request.addProperty("EndOdo",FunctionBAS.EndOdometer);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 build the request in the form .NET web services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The cast assumes the service returns a single simple value; a structured reply
            // throws ClassCastException, which the outer catch turns into an error toast.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            final String MyResult = Result.toString();

            // contains, not equals, so "OK" and a reply such as "OK;1" both count as success.
            if (MyResult.contains("OK")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(TaskAdmin.this, "Task admin data saved", Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            } else {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(TaskAdmin.this, "Task admin failed: " + MyResult, Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
        } catch(Exception ex) {
            runOnUiThread(() -> Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Asks the service for the managers of the task and splits the ';'-separated reply into
     * SpinnerItem entries with an empty second value. A reply without any ';', even a single name,
     * adds no entries.
     */
    public void ListManagers() {
        try {
            ArrayList<SpinnerItem> Records = new ArrayList<SpinnerItem>();
            final String SOAP_ACTION = "http://tempuri.org/Managers";
            final String METHOD_NAME = "Managers";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            final String MyResult = Result.toString();

            if (MyResult.contains(";")) {
                try {
                    // String.split drops trailing empty strings, so "A;B;" gives two entries, "A"
                    // and "B", while "A;;B" keeps an empty middle entry.
                    String[] MyData = MyResult.split(";");
                    for (final String Entries : MyData) {
                        SpinnerItem ThisItem = new SpinnerItem(Entries,"");
                        Records.add(ThisItem);
                    }
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } catch(Exception ex) {
            runOnUiThread(() -> Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Sends the store name and the device coordinates and marks the store label red when the reply
     * contains both ';' and "NO". Any other reply leaves the label unchanged. It reads the label's
     * text, so it has to run after TaskDetails has set it; TaskDetails only starts it after doing
     * so.
     */
    public void StoreProximity() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/StoreProximity";
            final String METHOD_NAME = "StoreProximity";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;
            final TextView tStore = (TextView) findViewById(R.id.lTaskStore);
            String Store = tStore.getText().toString();
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Store", Store);
            // Coordinates are sent as their decimal string forms from String.valueOf.
            Request.addProperty("DeviceLongitude",String.valueOf(FunctionBAS.MyLongitude));
            Request.addProperty("DeviceLatitude",String.valueOf(FunctionBAS.MyLatitude));
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            final String MyResult = Result.toString();

            if (MyResult.contains(";")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if(MyResult.contains("NO")) {
                                    tStore.setBackgroundColor(Color.RED);
                                }
                            } catch(Exception ex) {
                                Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
        } catch(Exception ex) {
            runOnUiThread(() -> Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Fetches the task and unpacks the ';'-separated reply by position: index 0 is the store
     * label, index 1 both the task label and SelectedQuestionaire, 3 to 13 feed FunctionBAS, 14 is
     * a Capture flag, and index 2 is not read. A reply containing ';' must have at least 15
     * fields. With fewer, an ArrayIndexOutOfBoundsException inside the UI runnable is caught and
     * toasted, leaving the fields assigned before that index already changed.
     */
    public void TaskDetails() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/TaskDetails";
            final String METHOD_NAME = "TaskDetails";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            final String MyResult = Result.toString();

            if (MyResult.contains(";")) {
                try {
                    final String[] MyData = MyResult.split(";");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                EditText tManager = (EditText) findViewById(R.id.tTaskManager);
                                EditText tStartOdo = (EditText) findViewById(R.id.tOdoStart);
                                TextView lOdo = (TextView) findViewById(R.id.textView20);
                                TextView lOdo1 = (TextView) findViewById(R.id.textView21);
                                // Signature is cleared first, so a reply too short to reach index
                                // 8 leaves it empty instead of carrying over a previous task's
                                // value.
                                FunctionBAS.Signature="";
                                TextView lTask = (TextView) findViewById(R.id.lTask);
                                Button cOdo = (Button) findViewById(R.id.cTaskOdoPhotoStart);
                                TextView lTaskStore = (TextView) findViewById(R.id.lTaskStore);
                                lTask.setText(MyData[1]);
                                lTaskStore.setText(MyData[0]); // Store
                                FunctionBAS.SelectedChecklist=MyData[3];
                                FunctionBAS.StoreManager=MyData[4];
                                FunctionBAS.StartOdometer=MyData[5];
                                FunctionBAS.EndOdometer=MyData[6];
                                FunctionBAS.FeatureModule=MyData[7];
                                FunctionBAS.Signature=MyData[8];
                                FunctionBAS.RequireOdometer=MyData[9];
                                FunctionBAS.RequireOpsSignature=MyData[10];
                                FunctionBAS.RequireStoreSignature=MyData[11];
                                FunctionBAS.HasOpsSignature=MyData[12];
                                FunctionBAS.HasStoreSignature=MyData[13];
                                FunctionBAS.SelectedQuestionaire=MyData[1];
                                // A "True" at index 14 overrides the module with "Capture", which
                                // the routing in the complete handler checks when choosing
                                // CaptureValues.
                                if(MyData[14].equals("True")) {
                                    FunctionBAS.FeatureModule = "Capture";
                                }
                                // The service uses "-" for no value; these become empty strings so
                                // the fields show blank and the complete handler's empty checks
                                // apply.
                                if(FunctionBAS.StoreManager.equals("-")) {
                                    FunctionBAS.StoreManager = "";
                                }
                                if(FunctionBAS.StartOdometer.equals("-")) {
                                    FunctionBAS.StartOdometer = "";
                                }
                                // A start odometer of "0" is blanked as well, so the field shows
                                // empty and the user must enter a reading.
                                if(FunctionBAS.StartOdometer.equals("0")) {
                                    FunctionBAS.StartOdometer = "";
                                }
                                if(FunctionBAS.EndOdometer.equals("-")) {
                                    FunctionBAS.EndOdometer = "";
                                }
                                // Only an exact "False" hides the odometer field, its two labels
                                // and the photo button; any other value leaves them visible.
                                if(FunctionBAS.RequireOdometer.equals("False")) {
                                    tStartOdo.setVisibility(View.GONE);
                                    lOdo1.setVisibility(View.GONE);
                                    lOdo.setVisibility(View.GONE);
                                    cOdo.setVisibility(View.GONE);
                                }
                                tManager.setText(FunctionBAS.StoreManager);
                                tStartOdo.setText(FunctionBAS.StartOdometer);

                                // Started only now because StoreProximity reads the store label
                                // that was just set above.
                                Thread thread=new Thread(new Runnable(){
                                    @Override
                                    public void run(){
                                        try {
                                            StoreProximity();
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }});
                                thread.start();
                            } catch(Exception ex) {
                                Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
        } catch(Exception ex) {
            runOnUiThread(() -> Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Downscales, orients, JPEG-encodes and Base64-encodes the photo, then uploads it as the start
     * odometer photo for the task. A reply with no "N" in it shows a success toast; any other
     * reply shows nothing. A null bitmap throws on getWidth and ends in the outer error toast.
     */
    public void OdometerPhoto(Bitmap rawphoto) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Images wider than 1920 px are scaled to width 1920 with the aspect ratio kept. For
            // example, 4000x3000 gives a height of 3000*1920/4000 = 1440. Multiplying before
            // dividing keeps integer precision.
            if(rawphoto.getWidth() > 1920) {
                rawphoto = Bitmap.createScaledBitmap(rawphoto, 1920, rawphoto.getHeight() * 1920 / rawphoto.getWidth(), true);
            }
            // Orientation is always read from the file at FunctionBAS.ObservationPhoto, which
            // createImageFile last set, whatever the bitmap's source.
            ExifInterface exif = new ExifInterface(FunctionBAS.ObservationPhoto);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Bitmap rotatedBitmap = null;
            // Only the three rotation tags are applied; flips, transposes and undefined
            // orientation leave the bitmap as it is.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(rawphoto, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(rawphoto, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(rawphoto, 270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = rawphoto;
                    break;
            }
            rawphoto = rotatedBitmap;
            // Quality 100 gives the largest JPEG. recycle frees the pixels, so the bitmap must not
            // be used after this line.
            rawphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            rawphoto.recycle();
            byte[] Photo = stream.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks, which the service must accept
            // inside the Photo value.
            final String encoded = Base64.encodeToString(Photo, Base64.DEFAULT);
            final String SOAP_ACTION = "http://tempuri.org/OdometerPhoto";
            final String METHOD_NAME = "OdometerPhoto";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            // IsStart is 1 because this screen only deals with the start odometer photo.
            Request.addProperty("IsStart", 1);
            Request.addProperty("Photo",encoded);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            final String MyResult = Result.toString();

            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(TaskAdmin.this, "Odometer photo saved successfully", Toast.LENGTH_LONG).show();
                            } catch(Exception ex) {
                                Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch(Exception ex) {
                    ex.getMessage().toString();
                }
            }
        } catch(Exception ex) {
            runOnUiThread(() -> Toast.makeText(TaskAdmin.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Builds a new bitmap rotated by angle degrees; createBitmap sizes the result to the rotated
     * bounds, so a 90 degree turn of 1920x1440 gives 1440x1920, and filtering smooths the
     * resampled pixels. The source bitmap is left as it is.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        try {
            matrix.postRotate(angle);
        } catch(Exception ex) {
            ex.getMessage().toString();
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Request code 1 loads a picked image from a content URI, and request code 2, which
     * dispatchTakePictureIntent uses, decodes the file the camera wrote to
     * FunctionBAS.ObservationPhoto. Both hand the bitmap to OdometerPhoto on a worker thread,
     * because it does network I/O.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 1 && resultCode == RESULT_OK){
                Uri selectedImageUri = data.getData();
                Bitmap rawphoto = null;
                try {
                    // The bitmap is loaded on the main thread; only the upload is moved off it.
                    rawphoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // The anonymous Runnable can only capture effectively final locals, hence the
                // final copy.
                final Bitmap finalRawphoto = rawphoto;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OdometerPhoto(finalRawphoto);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
            if (requestCode == 2 && resultCode == RESULT_OK){
                try {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // For the camera case the result Intent is not read, because EXTRA_OUTPUT made
                    // the camera write straight to this path. decodeFile returns null when the
                    // file cannot be decoded, and OdometerPhoto then fails into its error toast.
                    final Bitmap finalRawphoto = BitmapFactory.decodeFile(FunctionBAS.ObservationPhoto, bmOptions);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OdometerPhoto(finalRawphoto);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch(Exception ex) {
                    ex.getMessage().toString();
                }
            }
        } catch(Exception e) {
            Toast.makeText(this, "Error encountered: " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates an empty JPEG file in the app's external Pictures directory and stores its absolute
     * path in FunctionBAS.ObservationPhoto, where onActivityResult and OdometerPhoto read it
     * later. The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_", to which createTempFile
     * adds a unique part and ".jpg". On any failure it shows a toast and returns null instead of
     * throwing.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        try {
            // No Locale is given, so the timestamp uses the device's default locale.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            // getExternalFilesDir is app-specific storage and needs no storage permission; it can
            // return null when external storage is not available.
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            FunctionBAS.ObservationPhoto = image.getAbsolutePath();
            return image;
        } catch(Exception e) {
            Toast.makeText(this, "Error encountered: " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Starts the camera app with request code 2 so it writes the full-size photo into a new file.
     * Nothing happens when no camera activity can handle the intent or the file cannot be created.
     */
    private void dispatchTakePictureIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match a FileProvider declared in the app manifest,
                    // or getUriForFile throws IllegalArgumentException, which the outer catch
                    // turns into a toast.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.example.android.fileprovider",
                            photoFile);
                    // With EXTRA_OUTPUT set, the camera saves the image to this URI instead of
                    // returning a thumbnail in the result data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 2);
                }
            }
        } catch(Exception e) {
            Toast.makeText(this, "Error encountered: " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
