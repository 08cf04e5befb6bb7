/*
 * Shows one task's observations and closes the task through a SOAP web service, keeping shared
 * values such as the task id, service URL, odometer readings, photo path and signature flag in
 * static fields of FunctionBAS. onCreate wires the buttons and starts two background threads: one
 * loads the observation list and one loads the signature state, which decides whether the Done
 * button is enabled. The odometer button launches the camera into a file whose path
 * createImageFile stores in FunctionBAS.ObservationPhoto. onActivityResult then decodes that file
 * and OdometerPhoto scales it, rotates it from its EXIF tag and uploads it as Base64 JPEG. Done
 * sends both odometer readings and the deadline, then moves to the Tasks screen when the reply
 * allows it.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ListView;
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

public class Observations extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing lets content run under the system bars, so the listener below pads
        // the root view by the bar insets and returns them unconsumed, keeping controls clear of
        // the status and navigation bars.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_observations);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        EditText tEndOdo = (EditText) findViewById(R.id.tOdoEnd);

        // An empty shared end reading leaves the field as the layout defines it, "0" shows a blank
        // field, and any other value such as "48213" is shown as it is.
        if (!FunctionBAS.EndOdometer.equals(""))
        {
            if (FunctionBAS.EndOdometer.equals("0"))
            {
                tEndOdo.setText("");
            }
            else
            {
                tEndOdo.setText(FunctionBAS.EndOdometer);
            }
        }

        Button cNew = (Button) findViewById(R.id.cObserve);
        Button cDone = (Button) findViewById(R.id.cObserveDone);
        Button cOdo = (Button) findViewById(R.id.cObserveOdoPhotoStart);
        ImageButton cHome = (ImageButton) findViewById(R.id.cObservationsHome);
        EditText tDeadline = (EditText) findViewById(R.id.tDeadline);
        // This looks up the same view id as tEndOdo, so the Done check reads the field that was
        // prefilled above.
        EditText tOdo = (EditText) findViewById(R.id.tOdoEnd);

        tDeadline.setText("");
        // The deadline field defaults to today as a four-digit year, month and day joined by
        // hyphens, formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String formattedDate = sdf.format(currentDate);
        tDeadline.setText(formattedDate);

        Button cSignature = (Button) findViewById(R.id.cObservationSignature);

        cSignature.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // SignatureSource is set before switching so the signing screen can tell which
                // screen opened it. Finishing first means coming back to this screen runs onCreate
                // again, which reloads the list and the signature state.
                FunctionBAS.SignatureSource = "Observations";
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), TaskSign.class);
                startActivity(SwitchWindow);
            }
        });

        cHome.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Switchboard.class);
                startActivity(SwitchWindow);
            }
        });

        cNew.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // IDObservation is cleared to an empty string before the capture screen opens, so
                // no id left from an earlier observation is carried into it.
                FunctionBAS.IDObservation = "";
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), ObservationCapture.class);
                startActivity(SwitchWindow);
            }
        });

        cDone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only a completely empty field blocks completion; any other text, including
                // spaces, is sent as the end odometer.
                if (tOdo.getText().toString().equals(""))
                {
                    Toast.makeText(Observations.this, "Please enter an odometer reading before completing this observation", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The SOAP call runs on a worker thread because Android rejects network access
                    // on the main thread. FinishObservation posts its own UI work back with
                    // runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FinishObservation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });

        cOdo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                try
                {
                    // The camera result comes back later through onActivityResult with request
                    // code 2, where the photo file is decoded and uploaded.
                    dispatchTakePictureIntent();
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        });

        // The list load and the signature check run on two independent threads with no ordering
        // between them. Each updates views only through runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    ListObservations();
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
                    TaskSigned();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread1.start();
    }

    public void ListObservations()
    {
        try
        {
            // The list starts empty and is handed to the adapter even when the reply holds no
            // records, so the screen then shows no rows.
            ArrayList<observationitem> Records = new ArrayList<observationitem>();

            String SOAP_ACTION = "http://tempuri.org/ListObservations";
            String METHOD_NAME = "ListObservations";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            Request.addProperty("IDTask", FunctionBAS.IDTask);

            transport.call(SOAP_ACTION, soapEnvelope);
            // The reply is expected to be a single string value, not a structured object.
            SoapPrimitive Result = (SoapPrimitive)soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // A reply without any semicolon is taken as holding no records. For example
            // "12;Leak;Open&13;Crack;Closed&" gives two records, and the empty piece after the
            // last '&' is skipped by the empty check below.
            if (MyResult.contains(";"))
            {
                try
                {
                    // Records are separated by '&', their fields by ';'
                    String[] MySearches = MyResult.split("&");

                    for (String MySearch : MySearches)
                    {
                        if (!MySearch.equals(""))
                        {
                            // Only the first three fields are used. A piece with fewer than three
                            // throws, and the catch below then stops parsing, keeping the records
                            // added before it.
                            String[] Fields = MySearch.split(";");

                            observationitem Record = new observationitem
                            (
                                Fields[0], Fields[1], Fields[2]
                            );

                            Records.add(Record);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // The message is read and discarded, so a parse failure still lets the records
                    // gathered so far reach the list.
                    ex.getMessage().toString();
                }
            }

            // The adapter is created and attached on the UI thread because views may only be
            // changed there.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ListView lstObservations = (ListView) findViewById(R.id.lstObservations);
                        observationitemview adapter = new observationitemview(Observations.this, Records);
                        lstObservations.setAdapter(adapter);
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // getMessage can be null, in which case the toast shows the text "null".
            runOnUiThread(() -> Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    public void FinishObservation()
    {
        try
        {
            EditText tEndOdo = (EditText) findViewById(R.id.tOdoEnd);
            EditText tDeadline = (EditText) findViewById(R.id.tDeadline);

            // The typed reading is stored in shared state before the call, so the prefill in
            // onCreate shows it if this screen is opened again.
            FunctionBAS.EndOdometer = tEndOdo.getText().toString();

            String SOAP_ACTION = "http://tempuri.org/FinishTaskDeadline";
            String METHOD_NAME = "FinishTaskDeadline";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("Manager", FunctionBAS.StoreManager);
            // StartOdometer, StoreManager and IDTask are read from shared state set elsewhere.
            // Only the end reading and the deadline come from this screen.
            Request.addProperty("StartOdo", FunctionBAS.StartOdometer);
            Request.addProperty("EndOdo", FunctionBAS.EndOdometer);
            Request.addProperty("Deadline", tDeadline.getText().toString());

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive)soapEnvelope.getResponse();

            // Any reply containing an uppercase "N" leaves the user on this screen with no
            // message. Every other reply closes this screen and opens the task list.
            if (!Result.toString().contains("N"))
            {
                try
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), Tasks.class);
                                startActivity(SwitchWindow);
                            }
                            catch (Exception ex)
                            {
                                Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    ex.getMessage().toString();
                }
            }
        }
        catch (Exception ex)
        {
            runOnUiThread(() -> Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Uploads the photo passed in after resizing and turning it upright, and shows a toast for
     * success or failure.
     */
    public void OdometerPhoto(Bitmap rawphoto)
    {
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap rotatedBitmap;

            // Wide photos are scaled to 1920 pixels wide while keeping the aspect ratio. For
            // example 4000x3000 becomes 1920 x (3000*1920/4000) = 1920x1440. Multiplying before
            // dividing avoids losing precision in the integer division.
            if (rawphoto.getWidth() > 1920)
            {
                rawphoto = Bitmap.createScaledBitmap(rawphoto, 1920, rawphoto.getHeight() * 1920 / rawphoto.getWidth(), true);
            }

            // Orientation comes from the EXIF tag of the file at the shared photo path, because a
            // decoded Bitmap carries no EXIF data and is not turned upright when decoded.
            ExifInterface exif = new ExifInterface(FunctionBAS.ObservationPhoto);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three plain rotations are applied. Mirrored, transposed, normal and unknown
            // orientations all keep the bitmap as it is.
            switch (orientation)
            {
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
            }

            rawphoto = rotatedBitmap;
            // JPEG at quality 100 keeps the most detail. The bitmap is recycled after compressing
            // because its bytes are already in the stream.
            rawphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            rawphoto.recycle();

            byte[] Photo = stream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded text. The service receives that
            // text as the Photo parameter.
            String encoded = Base64.encodeToString(Photo, Base64.DEFAULT);
            String SOAP_ACTION = "http://tempuri.org/OdometerPhoto";
            String METHOD_NAME = "OdometerPhoto";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            Request.addProperty("IDTask", FunctionBAS.IDTask);
            // IsStart is always sent as 0 from this screen.
            Request.addProperty("IsStart", 0);
            Request.addProperty("Photo", encoded);

            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive)soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // Uses the same reply rule as FinishObservation: a reply containing "N" produces no
            // message, and any other reply shows the success toast.
            if (!MyResult.contains("N"))
            {
                try
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Toast.makeText(Observations.this, "Odometer photo saved successfully", Toast.LENGTH_LONG).show();
                            }
                            catch (Exception ex)
                            {
                                Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    ex.getMessage().toString();
                }
            }
        }
        catch (Exception ex)
        {
            runOnUiThread(() -> Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Returns a new bitmap turned by angle degrees. createBitmap fits the output to the rotated
     * bounds, so a 1920x1440 source turned 90 degrees comes back 1440x1920, with filtering
     * smoothing the resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();

        try
        {
            matrix.postRotate(angle);
        }
        catch (Exception ex)
        {
            ex.getMessage().toString();
        }

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);

            // Request code 1 reads a bitmap from the content URI carried in the result intent.
            // Only the upload runs on the worker thread, while decoding happens here on the UI
            // thread.
            if (requestCode == 1 && resultCode == RESULT_OK)
            {
                Uri selectedImageUri = data.getData();
                Bitmap rawphoto;

                try
                {
                    rawphoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                }
                catch (IOException ex)
                {
                    // The IOException is rethrown as a RuntimeException so that the outer catch
                    // reports it as a toast.
                    throw new RuntimeException(ex);
                }

                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            OdometerPhoto(rawphoto);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                thread.start();
            }

            // Request code 2 is the camera launch from dispatchTakePictureIntent. Because the
            // camera wrote into the file given as EXTRA_OUTPUT, the photo is decoded from the
            // stored path rather than from the intent, which may carry no data in this case.
            if (requestCode == 2 && resultCode == RESULT_OK)
            {
                try
                {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // decodeFile returns null for a missing or unreadable file. OdometerPhoto then
                    // fails on its first use of the bitmap and reports the error through its own
                    // toast.
                    Bitmap finalRawphoto = BitmapFactory.decodeFile(FunctionBAS.ObservationPhoto, bmOptions);
                    Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                OdometerPhoto(finalRawphoto);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                    thread.start();
                }
                catch (Exception ex)
                {
                    ex.getMessage().toString();
                }
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates an empty JPEG file in the app's private Pictures folder and records its path in
     * shared state before returning. onActivityResult and OdometerPhoto both read that path
     * afterwards.
     */
    private File createImageFile() throws IOException
    {
        try
        {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // createTempFile puts random digits between the prefix and the ".jpg" suffix, so two
            // photos taken in the same second still get different names.
            File image = File.createTempFile(imageFileName, ".jpg", storageDir);

            FunctionBAS.ObservationPhoto = image.getAbsolutePath();
            return image;
        }
        catch (Exception ex)
        {
            Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
            // Returning null makes dispatchTakePictureIntent skip the camera launch.
            return null;
        }
    }

    private void dispatchTakePictureIntent()
    {
        try
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When no app can handle the capture intent, nothing is launched and no message is
            // shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                File photoFile = null;

                try
                {
                    photoFile = createImageFile();
                }
                catch (IOException ex)
                {
                }

                if (photoFile != null)
                {
                    // A FileProvider content URI is used because plain file URIs cannot be shared
                    // with another app on current Android. The authority string must match a
                    // provider declared in the app manifest.
                    Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Request code 2 selects the camera branch in onActivityResult.
                    startActivityForResult(takePictureIntent, 2);
                }
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(Observations.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the service whether the task has its signatures and enables either the Done button or
     * the signature button to match.
     */
    public void TaskSigned()
    {
        try
        {
            // The shared flag is reset to unsigned before the call, so a failed or error reply
            // leaves it at "0".
            FunctionBAS.Signature = "0";
            // The label is looked up on the worker thread and captured for the UI runnable and the
            // error handlers.
            TextView lSigned = (TextView) findViewById(R.id.lObservationSignatures);

            String SOAP_ACTION = "http://tempuri.org/TaskSignedStates";
            String METHOD_NAME = "TaskSignedStates";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            Request.addProperty("IDTask", FunctionBAS.IDTask);

            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive)soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // A reply containing "ERROR" leaves the label and both buttons as the layout defines
            // them.
            if (!MyResult.contains("ERROR"))
            {
                try
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Button cSignature = (Button) findViewById(R.id.cObservationSignature);
                                Button cTrigger = (Button) findViewById(R.id.cObserveDone);
                                lSigned.setText(MyResult);

                                // The reply is split at ':' into a label and a state. For example
                                // "2 of 2 signed:OK" shows "2 of 2 signed", enables Done and
                                // disables signing. Any other state does the reverse, and a reply
                                // with no colon throws here and shows the Error29 text instead.
                                String[] MyData = MyResult.split(":");
                                String SignatureState = MyData[1];
                                lSigned.setText(MyData[0]);

                                if (SignatureState.equals("OK"))
                                {
                                    FunctionBAS.Signature = "1";
                                    cTrigger.setEnabled(true);
                                    cSignature.setEnabled(false);
                                }
                                else
                                {
                                    FunctionBAS.Signature = "0";
                                    cTrigger.setEnabled(false);
                                    cSignature.setEnabled(true);
                                }
                            }
                            catch (Exception ex)
                            {
                                lSigned.setText("Error29 encountered: " + ex.getMessage().toString());
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    // Catches failures raised while posting the runnable, not those raised inside
                    // it.
                    lSigned.setText("Error28 encountered: " + ex.getMessage().toString());
                }
            }
        }
        catch (Exception ex)
        {
            TextView lSigned = (TextView) findViewById(R.id.lObservationSignatures);
            // The label text is changed through runOnUiThread because this catch runs on the
            // worker thread.
            runOnUiThread(() -> lSigned.setText("Error27 encountered: " + ex.getMessage()));
        }
    }
}
