/*
 * Lets a user enter an observation and its correction, attach photos from the gallery or the
 * camera, and send both to a SOAP web service at FunctionBAS.ServiceURL. A random MyGUID, made
 * once per activity instance, ties the pieces together: ObservationPhoto uploads each photo with
 * it, SaveObservation sends it with the text, and ListPhotos uses it to look up photos when
 * FunctionBAS.IDObservation is empty. Network calls run on new background threads, and results
 * reach the screen through runOnUiThread, with status text going through DisplayError. Before
 * upload, each photo is scaled to at most 1920 pixels wide, turned upright by its EXIF
 * orientation, and encoded as JPEG and then Base64.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ObservationCapture extends AppCompatActivity {
    /**
     * Made when the instance is created, so a recreated activity gets a new value and no longer
     * lists photos uploaded under the old one.
     */
    String MyGUID = UUID.randomUUID().toString();
    /**
     * Set up in onCreate and registered on every adapter that ListPhotos builds, so any change the
     * adapter reports reloads the list from the service.
     */
    DataSetObserver observer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_observation_capture);
        // With edge-to-edge on, this padding keeps the layout clear of the status and navigation
        // bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Runs on a new thread because ListPhotos makes a network call, which Android
                // refuses on the main thread.
                new Thread(() -> ListPhotos()).start();
            }
        };
        ImageButton cHome = (ImageButton)findViewById(R.id.cOCHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first keeps this screen off the back stack, so Back from Observations
                // does not return to a half-filled form.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Observations.class);
                startActivity(SwitchWindow);
            }
        });
        Button cSave = (Button)findViewById(R.id.cObservationSave);
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the upload so the status text below the fields can
                // be seen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // SaveObservation makes a blocking SOAP call, so it runs off the main thread; it
                // reports its own errors through DisplayError.
                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            SaveObservation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        });
        Button cImage = (Button)findViewById(R.id.cObservationImage);
        Button cPhoto = (Button)findViewById(R.id.cObservationPhoto);
        cImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 is matched by the gallery branch in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        cPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dispatchTakePictureIntent();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Loads the list when the screen opens, so photos already stored under the current key
        // appear straight away.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    ListPhotos();
                } catch (Exception e) {
                    DisplayError("Error encountered: " + e.getMessage().toString());
                }
            }
        });
        thread.start();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Gallery result: the picked image comes back as a content URI in the result intent.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                Bitmap rawphoto = null;
                ExifInterface exif = null;
                try {
                    // Loads the image at full resolution; ObservationPhoto scales it down later on
                    // the background thread.
                    rawphoto = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    // The orientation is read from the picked photo itself, not from a camera file.
                    try (InputStream picked = getContentResolver().openInputStream(selectedImageUri)) {
                        exif = new ExifInterface(picked);
                    }
                } catch (Exception e) {
                    // If loading fails, rawphoto or exif stays null and the upload thread still
                    // starts; ObservationPhoto's catch then reports that failure.
                    DisplayError("Error encountered: " + e.getMessage().toString());
                }
                // Java lets inner classes capture only effectively final locals, and rawphoto and
                // exif are reassigned above, so final copies are passed in.
                Bitmap finalRawphoto = rawphoto;
                ExifInterface finalExif = exif;
                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            ObservationPhoto(finalRawphoto, finalExif);
                        } catch (Exception e) {
                        DisplayError("Error encountered: " + e.getMessage().toString());
                    }
                    }
                });
                thread.start();
            }
            // Camera result: because EXTRA_OUTPUT was set, the camera wrote the full image to the
            // file made by createImageFile, whose path is kept in FunctionBAS.ObservationPhoto.
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

                try {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap finalRawphoto = BitmapFactory.decodeFile(FunctionBAS.ObservationPhoto, bmOptions);
                    // EXIF is read from the same file the camera wrote, so the rotation matches
                    // the decoded bitmap.
                    ExifInterface exif = new ExifInterface(FunctionBAS.ObservationPhoto);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ObservationPhoto(finalRawphoto, exif);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
            }
        } catch (Exception e) {
            DisplayError("Error encountered: " + e.getMessage().toString());
        }
    }
    File photoFile;
    private Uri imageUri;
    private File createImageFile() throws IOException {
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // File.createTempFile adds random digits after this prefix, so two photos taken within
            // the same second still get different names.
            String imageFileName = "JPEG_" + timeStamp + "_";
            // The app's own external pictures folder, which the camera app reaches only through
            // the FileProvider URI made below.
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // The path is kept in a static field because onActivityResult needs it to decode the
            // photo once the camera returns.
            FunctionBAS.ObservationPhoto = image.getAbsolutePath();
            return image;

        } catch (Exception e) {
            DisplayError("Error encountered: " + e.getMessage().toString());
            // Returning null makes dispatchTakePictureIntent skip launching the camera.
            return null;
        }
    }
    /**
     * Must differ from the gallery's request code 1 so onActivityResult can tell the two results
     * apart.
     */
    static final int REQUEST_IMAGE_CAPTURE = 2;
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

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // FileProvider turns the file into a content URI the camera app may write to;
                    // the authority string must match a provider declared for this app, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.example.android.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        } catch (Exception e) {
            DisplayError("Error encountered: " + e.getMessage().toString());
        }
    }
    /**
     * Called on a background thread with a decoded bitmap and its EXIF data; it scales, rotates,
     * compresses and uploads the image, and on success shows a message and refreshes the list.
     */
    public void ObservationPhoto(Bitmap rawphoto, ExifInterface exif) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (rawphoto.getWidth() > 1920){
                int newWidth = 1920;
                // Height is multiplied before dividing so the aspect ratio holds in integer math,
                // e.g. 4000x3000 becomes 1920 by 3000*1920/4000 = 1440.
                int newHeight = rawphoto.getHeight() * newWidth / rawphoto.getWidth();
                Bitmap resized = Bitmap.createScaledBitmap(rawphoto, newWidth, newHeight, true);
                rawphoto = resized;
            }
            // A photo with no orientation tag reads as UNDEFINED and falls to the default branch,
            // so it is sent unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Bitmap rotatedBitmap;
            // Scaling happens before rotation, so the 1920 cap applies to the stored width: a
            // 4000x3000 photo tagged ROTATE_90 becomes 1920x1440, then 1440x1920.
            switch (orientation) {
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
            // Quality 100 keeps the most detail the JPEG encoder allows, at the cost of a larger
            // upload.
            rawphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // Pixel memory is freed as soon as the JPEG bytes are in the stream; the bitmap is not
            // used after this.
            rawphoto.recycle();

            byte[] Photo = stream.toByteArray();
            // Base64.DEFAULT breaks the text into lines, so the service receives the Photo value
            // with line breaks inside.
            String encoded = Base64.encodeToString(Photo, Base64.DEFAULT);
            String SOAP_ACTION = "http://tempuri.org/ObservationPhoto";
            String METHOD_NAME = "ObservationPhoto";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("MyGUID", MyGUID);
            Request.addProperty("Photo", encoded);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets the ksoap2 flag that makes the request serialize in the form .NET web services
            // expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The cast assumes a simple-typed reply; any other reply throws, and the outer catch
            // reports it.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();
            // Any reply containing a capital N counts as failure and shows nothing; any other
            // reply shows the success text and reloads the list.
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DisplayError("Observation photo saved successfully");
                                // The reload gets its own thread because this runnable is on the
                                // UI thread and ListPhotos makes a network call.
                                Thread thread = new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            ListPhotos();
                                        } catch (Exception e) {
                                            DisplayError("Error encountered: " + e.getMessage().toString());
                                        }
                                    }
                                });
                                thread.start();
                            } catch (Exception ex) {
                                DisplayError("Error encountered: " + ex.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.getMessage().toString();
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
            }
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage().toString());
        }
    }
    /**
     * Makes a new bitmap through a rotation matrix; for 90 and 270 degrees the width and height
     * swap, and filtering smooths the resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        try {
            matrix.postRotate(angle);
        }
        catch (Exception ex) {
            ex.getMessage().toString();
        }

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
    /**
     * Sends the two text fields together with the user, task and MyGUID, which links the text to
     * photos uploaded earlier from this screen; on success it closes this screen and opens
     * Observations.
     */
    public void SaveObservation() {
        try {
            String SOAP_ACTION = "http://tempuri.org/SaveObservation";
            String METHOD_NAME = "SaveObservation";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            EditText tObserve = (EditText)findViewById(R.id.tObservation);
            EditText tCorrect = (EditText)findViewById(R.id.tCorrection);
            String Observe = tObserve.getText().toString();
            String Correction = tCorrect.getText().toString();

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDPerson", FunctionBAS.IDUser);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("IDSection", "0");
            Request.addProperty("Observe", Observe);
            Request.addProperty("Correction", Correction);
            Request.addProperty("MyGUID", MyGUID);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();
            // Uses the same rule as ObservationPhoto: a reply without a capital N counts as saved.
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), Observations.class);
                                startActivity(SwitchWindow);
                            } catch (Exception ex) {
                                DisplayError("Error encountered: " + ex.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception ex) {
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
            }
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage().toString());
        }
    }
    /**
     * Safe to call from any thread, since the text change is posted to the UI thread; an exception
     * while setting the text, such as a missing view, is swallowed.
     */
    public void DisplayError(String Message){
        runOnUiThread(new Runnable() {
            @Override
            public void run () {
                try {
                    TextView lObservationError = (TextView)findViewById(R.id.lObservationError);
                    lObservationError.setText(Message);
                } catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Asks the service for the photos of the current observation and shows them in the list,
     * replacing any earlier adapter.
     */
    public void ListPhotos() {
        try {
            String IDObservation = FunctionBAS.IDObservation;
            // An empty IDObservation means this is a new observation, so photos are looked up by
            // MyGUID, the key ObservationPhoto uploads them under.
            if (FunctionBAS.IDObservation.equals("")){
                IDObservation = MyGUID;
            }
            final ArrayList<photoitem> Records = new ArrayList<>();
            String SOAP_ACTION = "http://tempuri.org/ListPhotosEx";
            String METHOD_NAME = "ListPhotosEx";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("IDQuestion", "0");
            Request.addProperty("IDObservation", IDObservation);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();

            String MyResult = Result.toString();
            // The reply is parsed as entries split by semicolons, each split into two parts by #;
            // e.g. "a#b;c#d;" gives two records, as Java's split drops the trailing empty entry. A
            // reply with no semicolon leaves the list empty.
            if (MyResult.contains(";")) {
                try {
                    String [] MySearches = MyResult.split(";");
                    for (String MySearch : MySearches) {
                        // An entry without # makes Fields[1] throw, which ends the loop; records
                        // parsed before it stay in the list and are still shown.
                        String [] Fields = MySearch.split("#");
                        final photoitem Record = new photoitem(Fields[0], Fields[1]);
                        Records.add(Record);
                    }
                } catch (Exception ex) {
                    final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                    runOnUiThread(() -> lSigned.setText("Error21 encountered: " + ex.getMessage()));
                }
            }

            // The adapter is always set, even with no records, so a failed or empty reply clears
            // the list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ListView lstPhotos = (ListView) findViewById(R.id.lstObservationPhotos);
                        photoitemview adapter = new photoitemview(ObservationCapture.this, Records);
                        lstPhotos.setAdapter(adapter);
                        // Each new adapter gets the shared observer, so a data change it reports
                        // starts another ListPhotos call.
                        adapter.registerDataSetObserver(observer);
                    } catch (Exception ex) {
                        final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                        lSigned.setText("Error20 encountered: " + ex.getMessage().toString());
                    }
                }
            });
        } catch (Exception ex) {
            // Failures from the SOAP call or the reply cast land here and are written to the
            // lTaskSignatures label, not through DisplayError.
            final TextView lSigned = (TextView)findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error19 encountered: " + ex.getMessage()));
        }
    }
}
