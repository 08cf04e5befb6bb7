/*
 * Runs the checklist screen for the task in FunctionBAS.IDTask, and makes every service call over
 * SOAP through ksoap2 to FunctionBAS.ServiceURL. On open, a worker thread calls TaskSigned, and
 * its UI callback starts ListSections. ListSections fills the section spinner and, when a section
 * index was remembered, reloads that section's questions through ListQuestions; picking a section
 * later does the same. The finish button stays disabled until the signed state comes back as OK,
 * and FinishObservation then sends the end odometer and moves to the Tasks screen. Odometer photos
 * are written to a file by the camera app, read back in onActivityResult and uploaded by
 * OdometerPhoto, with state shared through static FunctionBAS fields and results and errors posted
 * to the lTaskSignatures label via runOnUiThread.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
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

/**
 * Activity behind the checklist layout; its methods take their IDs from static FunctionBAS fields
 * rather than from the starting Intent, so those fields must be set before this screen opens.
 */
public class Checklist extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 1888;

    /**
     * Wires the screen: applies the system bar insets, hides the odometer controls when they are
     * not required, prefills the end reading, attaches the button and spinner handlers, and
     * finally starts the signed-state lookup. That lookup is the first step of the TaskSigned,
     * ListSections, ListQuestions chain that fills the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_checklist);
        // Pads the root view by the system bar insets, because EdgeToEdge.enable lets the content
        // draw under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        ImageButton cHome = (ImageButton) findViewById(R.id.cChecklistHome);
        // Returns to TaskAdmin, finishing this activity first so it does not stay on the back
        // stack.
        cHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), TaskAdmin.class);
                startActivity(SwitchWindow);
            }
        });
        Button cTrigger = (Button) findViewById(R.id.cChecklistTrigger);
        Button cOdo = (Button) findViewById(R.id.cChecklistOdoPhotoEnd);
        Button cSignature = (Button) findViewById(R.id.cChecklistSignature);
        EditText tEndOdo = (EditText) findViewById(R.id.tOdoEnd);
        TextView lOdo2 = (TextView) findViewById(R.id.textView7);
        // Only the exact string "False" hides the end odometer field, its label and the photo
        // button; any other value leaves them shown.
        if (FunctionBAS.RequireOdometer.equals("False")) {
            tEndOdo.setVisibility(View.GONE);
            lOdo2.setVisibility(View.GONE);
            cOdo.setVisibility(View.GONE);
        }
        // A stored end reading of "0" is shown as an empty field so the user types a real value,
        // while an empty stored value leaves the field as the layout has it.
        if (!FunctionBAS.EndOdometer.equals("")) {
            if (FunctionBAS.EndOdometer.equals("0")) {
                tEndOdo.setText("");
            } else {
                tEndOdo.setText(FunctionBAS.EndOdometer);
            }
        }
        // Starts the camera capture, whose result arrives in onActivityResult with request code 2;
        // an exception from the launch is rethrown unchecked on the UI thread.
        cOdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dispatchTakePictureIntent();
                } catch (Exception error) {
                    throw new RuntimeException(error);
                }
            }
        });
        // Stays disabled until TaskSigned sees an OK signature state, so the checklist cannot be
        // finished before it is signed.
        cTrigger.setEnabled(false);
        // Marks the signature screen as opened from tasks and replaces this screen with TaskSign;
        // because this activity is finished, the signed state is looked up afresh whenever
        // Checklist is opened again.
        cSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FunctionBAS.SignatureSource = "Tasks";
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), TaskSign.class);
                startActivity(SwitchWindow);
            }
        });
        cTrigger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The finish request is a blocking network call, so it runs on a new thread, and
                // only the toast is posted back to the UI thread.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The reading is checked only when RequireOdometer is exactly "True";
                            // with any other value FinishObservation runs without it.
                            if (FunctionBAS.RequireOdometer.equals("True")) {
                                String EndOdo = tEndOdo.getText().toString();
                                // An empty field is mapped to "0", so an empty field and a typed 0
                                // both show the prompt instead of finishing; for example "" and
                                // "0" both give the toast, while "12345" goes on to
                                // FinishObservation.
                                if (EndOdo.equals("")) {
                                    EndOdo = "0";
                                }
                                if (EndOdo.equals("0")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                Toast.makeText(Checklist.this, "Please enter your end odometer reading before continuing", Toast.LENGTH_LONG).show();
                                            } catch (Exception Error) {
                                                TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                                                lSigned.setText("Error34 encountered: " + Error.getMessage().toString());
                                            }
                                        }
                                    });
                                } else {
                                    FinishObservation();
                                }
                            } else {
                                FinishObservation();
                            }
                        } catch (Exception Error) {
                            Error.printStackTrace();
                            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                            runOnUiThread(() -> lSigned.setText("Error33 encountered: " + Error.getMessage()));
                        }
                    }
                });
                thread.start();
            }
        });
        // Select section
        Spinner cboSection = (Spinner) findViewById(R.id.cboSections);
        // Stores the chosen position and section value in FunctionBAS so that ListSections can
        // restore them later, then loads that section's questions on a worker thread.
        cboSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                final SpinnerItem clickedItem = (SpinnerItem) parent.getItemAtPosition(position);
                final String MySection = clickedItem.Value;
                FunctionBAS.SelectedSectionIndex = position;
                FunctionBAS.SelectedSection = MySection;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            ListQuestions(MySection);
                        } catch (Exception Error) {
                            Error.printStackTrace();
                            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                            runOnUiThread(() -> lSigned.setText("Error32 encountered: " + Error.getMessage()));
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Begins the load chain off the UI thread. TaskSigned fetches the signed state and, on a
        // reply without "ERROR", starts ListSections, which in turn can start ListQuestions.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    TaskSigned();
                } catch (Exception Error) {
                    Error.printStackTrace();
                    TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                    runOnUiThread(() -> lSigned.setText("Error31 encountered: " + Error.getMessage()));
                }
            }
        });
        thread.start();
    }

    /**
     * Asks the service for the task's signature state, shows its text in lTaskSignatures and
     * enables either the finish button or the signature button. It runs on a worker thread,
     * handles the reply on the UI thread, and from there starts ListSections on another thread. A
     * reply containing "ERROR" changes nothing on screen and does not load the sections.
     */
    public void TaskSigned(){
        // Get the signed state
        try {
            // Reset to unsigned before the call, so a failed call leaves FunctionBAS.Signature at
            // "0".
            FunctionBAS.Signature = "0";
            final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            String SOAP_ACTION = "http://tempuri.org/TaskSignedStates";
            String METHOD_NAME = "TaskSignedStates";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            final String MyResult;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 shape the request the way .NET style services expect,
            // and getResponse is then cast to a single primitive string.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            if (!MyResult.contains("ERROR")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Button cSignature = (Button) findViewById(R.id.cChecklistSignature);
                                Button cTrigger = (Button) findViewById(R.id.cChecklistTrigger);
                                lSigned.setText(MyResult);
                                // The result is "<text>:<signature state>"
                                String[] MyData = MyResult.split(":");
                                // Only the first two pieces are used. For example, "2 of 2
                                // signed:OK" shows "2 of 2 signed" and enables finishing, while
                                // any state other than exactly "OK" re-enables the signature
                                // button. A reply with no colon throws here and is reported as
                                // Error29.
                                String SignatureState = MyData[1];
                                lSigned.setText(MyData[0]);
                                if (SignatureState.equals("OK")) {
                                    FunctionBAS.Signature = "1";
                                    cTrigger.setEnabled(true);
                                    cSignature.setEnabled(false);
                                } else {
                                    FunctionBAS.Signature = "0";
                                    cTrigger.setEnabled(false);
                                    cSignature.setEnabled(true);
                                }
                                // List the sections
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            ListSections();
                                        } catch (Exception Error) {
                                            Error.printStackTrace();
                                            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                                            runOnUiThread(() -> lSigned.setText("Error30 encountered: " + Error.getMessage()));
                                        }
                                    }
                                });
                                thread.start();
                            } catch (Exception Error) {
                                lSigned.setText("Error29 encountered: " + Error.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception Error) {
                    lSigned.setText("Error28 encountered: " + Error.getMessage().toString());
                }
            }
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error27 encountered: " + Error.getMessage()));
        }
    }

    /**
     * Tells the service the task is finished by sending the task ID and the typed end reading. On
     * success it shows a toast and switches to the Tasks screen. It is called from the finish
     * button's worker thread.
     */
    public void FinishObservation() {
        try {
            final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            String SOAP_ACTION = "http://tempuri.org/FinishTaskDeadline";
            String METHOD_NAME = "FinishTaskDeadline";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            EditText tEndOdo = (EditText) findViewById(R.id.tOdoEnd);
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("IDTask", FunctionBAS.IDTask);
            // Manager, StartOdo and Deadline are sent as empty strings; only IDTask and EndOdo
            // carry values from this screen.
            Request.addProperty("Manager", "");
            Request.addProperty("StartOdo", "");
            // The text is sent as typed, so it can be empty when the odometer is not required and
            // the field is hidden.
            Request.addProperty("EndOdo", tEndOdo.getText().toString());
            Request.addProperty("Deadline", "");

            final String MyResult;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            // Success is judged by the reply having no capital "N" anywhere; a reply that has one
            // leaves the screen as it is and shows no message.
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(Checklist.this, "Checklist was saved successfully", Toast.LENGTH_LONG).show();
                                // Finishes before starting Tasks so that the back button does not
                                // return to this checklist.
                                finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), Tasks.class);
                                startActivity(SwitchWindow);
                            } catch (Exception Error) {
                                TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                                lSigned.setText("Error26 encountered: " + Error.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception Error) {
                    Error.getMessage().toString();
                    lSigned.setText("Error25 encountered: " + Error.getMessage().toString());
                }
            }
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error24 encountered: " + Error.getMessage()));
        }
    }

    /**
     * Posts one question's answer, its checked flag and its comment, for the given task and
     * question IDs. The reply is read but not used, and only a failure shows anything, as Error22
     * in the label. The network call blocks, so callers must be on a worker thread.
     */
    public void AnswerQuestion(String IDTask, String IDQuestion, String IsChecked, String Comment) {
        try {
            String SOAP_ACTION = "http://tempuri.org/AnswerQuestion";
            String METHOD_NAME = "AnswerQuestion";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", IDTask);
            Request.addProperty("IDQuestion", IDQuestion);
            Request.addProperty("IsChecked", IsChecked);
            Request.addProperty("Comment", Comment);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            Result.toString();
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error22 encountered: " + Error.getMessage()));
        }
    }

    /**
     * Fetches the questions of one section of FunctionBAS.SelectedChecklist for the current task,
     * builds a questionitem for each record and shows them in lstQuestions through a
     * questionitemview adapter. It runs on a worker thread, and only the adapter swap is posted to
     * the UI thread.
     */
    public void ListQuestions(String Section) {
        try {
            ArrayList<questionitem> Records = new ArrayList<>();
            final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            String SOAP_ACTION = "http://tempuri.org/ChecklistQuestions";
            String METHOD_NAME = "ChecklistQuestions";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDChecklist", FunctionBAS.SelectedChecklist);
            Request.addProperty("Section", Section);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            // Kept in step here as well as in the spinner handler, because ListSections also calls
            // this method directly.
            FunctionBAS.SelectedSection = Section;
            String MyResult;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            // A reply without ";" produces no records, and the empty list is still set as the
            // adapter, which clears any questions left from a previous section.
            if (MyResult.contains(";")) {
                try {
                    // Create array
                    String[] MySearches = MyResult.split(";");
                    for (String MySearch : MySearches) {
                        // Records are separated by ";" and fields by ":", and each record needs at
                        // least nine fields. The fields map in order to the questionitem
                        // arguments, with this activity inserted after the fifth; for example
                        // "a:b:c:d:e:f:g:h:i" gives Fields[0] "a" through Fields[8] "i". A
                        // trailing ";" adds no empty record, because split drops trailing empty
                        // strings.
                        String[] Fields = MySearch.split(":");

                        questionitem Record = new questionitem(
                                FunctionBAS.IDTask,
                                Fields[0], Fields[1], Fields[2],
                                Fields[3], Fields[4], Checklist.this, Fields[5],
                                Fields[6], Fields[7], Fields[8]
                        );
                        Records.add(Record);
                    }
                } catch (Exception Error) {
                    // A record with too few fields stops the parsing. The records built before it
                    // are kept and still shown below, and the error goes to the label as Error21.
                    runOnUiThread(() -> lSigned.setText("Error21 encountered: " + Error.getMessage()));
                }
            }
            // The list view can only be changed on the UI thread, so the adapter is built and set
            // there from the collected records.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstQuestions = (ListView) findViewById(R.id.lstQuestions);
                        questionitemview adapter = new questionitemview(Checklist.this, Records);
                        lstQuestions.setAdapter(adapter);
                    } catch (Exception Error) {
                        TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                        lSigned.setText("Error20 encountered: " + Error.getMessage().toString());
                    }
                }
            });
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error19 encountered: " + Error.getMessage()));
        }
    }

    /**
     * Handles request code 1 by loading the image at the returned Uri and sending it as a photo
     * answer through AnswerPhoto on a worker thread. The bitmap is read on the calling thread
     * before the worker starts, and a read failure is rethrown unchecked.
     */
    public void onActivityResult1(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final Uri selectedImageUri = data.getData();
            final Bitmap rawphoto;
            try {
                rawphoto = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
            } catch (IOException error) {
                throw new RuntimeException(error);
            }
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        AnswerPhoto(rawphoto);
                    } catch (Exception Error) {
                        Error.printStackTrace();
                        TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                        runOnUiThread(() -> lSigned.setText("Error18 encountered: " + Error.getMessage()));
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Uploads a bitmap as the photo answer for the task and question held in FunctionBAS.IDTask
     * and FunctionBAS.IDQuestion. The image is narrowed to at most 1920 pixels wide, encoded as
     * JPEG and then Base64, and sent as a string property. The reply is ignored, and only failures
     * show, as Error16.
     */
    public void AnswerPhoto(Bitmap rawphoto) {
        // Send the photo to the server
         try {
            // Convert to base64
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Caps the width at 1920 and keeps the aspect ratio; for example 4000 by 3000 becomes
            // 1920 by 3000*1920/4000 = 1440. Multiplying before dividing keeps the integer height
            // as close as possible, and narrower images are left unchanged.
            if (rawphoto.getWidth() > 1920) {
                rawphoto = Bitmap.createScaledBitmap(rawphoto, 1920, rawphoto.getHeight() * 1920 / rawphoto.getWidth(), true);
            }
            // Quality 100 keeps the most detail and gives the largest upload.
            rawphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // The bitmap is recycled once its bytes are in the stream, so it must not be drawn or
            // reused after this call, and that includes the bitmap the caller passed in when no
            // scaling happened.
            rawphoto.recycle();
            byte[] Photo = stream.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks, and those breaks are part of the
            // string the service receives.
            String encoded = Base64.encodeToString(Photo, Base64.DEFAULT);
            String SOAP_ACTION = "http://tempuri.org/AnswerPhoto";
            String METHOD_NAME = "AnswerPhoto";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("IDQuestion", FunctionBAS.IDQuestion);
            Request.addProperty("Photo", encoded);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            Result.toString();
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error16 encountered: " + Error.getMessage()));
        }
    }

    /**
     * Fetches the sections of the selected checklist for the task and fills the cboSections
     * spinner with SpinnerItem entries. When a section was chosen before, it reselects that
     * section and reloads its questions. It is started on a worker thread from TaskSigned's UI
     * callback.
     */
    public void ListSections() {
        // Get a list of sections have a field
        try {
            ArrayList<SpinnerItem> Records = new ArrayList<SpinnerItem>();
            final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            String SOAP_ACTION = "http://tempuri.org/ChecklistSectionsAdvanced";
            String METHOD_NAME = "ChecklistSectionsAdvanced";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDChecklist", FunctionBAS.SelectedChecklist);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            String MyResult;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            if (MyResult.contains(";")) {
                try {
                    // Create array
                    String[] MyData = MyResult.split(";");
                    for (String Entries : MyData) {
                        // Entries are pairs split on "="; for example "12=Brakes" becomes
                        // SpinnerItem("12", "Brakes"), and an entry with no "=" is skipped. An
                        // entry such as "12=" splits into one piece, throws at Fields[1] and ends
                        // parsing with Error15, keeping the entries built before it.
                        if (Entries.contains("=")) {
                            String[] Fields = Entries.split("=");

                            SpinnerItem ThisItem = new SpinnerItem(Fields[0], Fields[1]);
                            Records.add(ThisItem);
                        }
                    }
                } catch (Exception Error) {
                    Error.getMessage().toString();
                    runOnUiThread(() -> lSigned.setText("Error15 encountered: " + Error.getMessage()));
                }
            }
            // The adapter is built on the UI thread, and it is set even when it is empty because
            // no ";" came back.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Spinner cboSection = (Spinner) findViewById(R.id.cboSections);
                        SpinnerItemView adapter = new SpinnerItemView(Checklist.this, Records);
                        cboSection.setAdapter(adapter);
                    } catch (Exception Error) {
                        TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                        lSigned.setText("Error14 encountered: " + Error.getMessage().toString());
                    }
                    // Should the combobox be set
                    if (FunctionBAS.SelectedSectionIndex != -1) {
                        Spinner cboSection = (Spinner) findViewById(R.id.cboSections);
                        cboSection.setSelection(FunctionBAS.SelectedSectionIndex);
                        // Then trigger the questions
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Uses FunctionBAS.SelectedSection, which the spinner handler
                                    // and ListQuestions store alongside the index.
                                    ListQuestions(FunctionBAS.SelectedSection);
                                } catch (Exception Error) {
                                    Error.printStackTrace();
                                    TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                                    runOnUiThread(() -> lSigned.setText("Error13 encountered: " + Error.getMessage()));
                                }
                            }
                        });
                        thread.start();
                    }
                }
            });
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error12 encountered: " + Error.getMessage()));
        }
    }

    /**
     * Uploads the odometer photo for the current task. It narrows the photo to 1920 pixels wide,
     * turns it upright using the EXIF orientation of the file at FunctionBAS.ObservationPhoto,
     * encodes it as JPEG and Base64, and sends it with IsStart 0. A reply without a capital "N"
     * shows a success toast, and any failure goes to the label as Error9.
     */
    public void OdometerPhoto(Bitmap rawphoto) {
        // Send the photo to the server
        try {
            // Convert to base64
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (rawphoto.getWidth() > 1920) {
                rawphoto = Bitmap.createScaledBitmap(rawphoto, 1920, rawphoto.getHeight() * 1920 / rawphoto.getWidth(), true);
            }

            // Rotate it
            Bitmap rotatedBitmap;
            // The orientation is read from the file path that createImageFile saved, because a
            // decoded Bitmap carries no EXIF data.
            ExifInterface exifInterface = new ExifInterface(FunctionBAS.ObservationPhoto);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three plain rotations are handled; mirrored, normal and undefined
            // orientations keep the bitmap unrotated.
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

                default:
                    rotatedBitmap = rawphoto;
            }
            // From here rawphoto names the upright bitmap, which is the one that is compressed and
            // then recycled.
            rawphoto = rotatedBitmap;
            rawphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            rawphoto.recycle();
            byte[] Photo = stream.toByteArray();
            String encoded = Base64.encodeToString(Photo, Base64.DEFAULT);
            String SOAP_ACTION = "http://tempuri.org/OdometerPhoto";
            String METHOD_NAME = "OdometerPhoto";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            // IsStart is sent as the number 0, while the other properties are strings.
            Request.addProperty("IsStart", 0);
            Request.addProperty("Photo", encoded);
            final String MyResult;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            MyResult = Result.toString();
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(Checklist.this, "Odometer photo saved successfully", Toast.LENGTH_LONG).show();
                            } catch (Exception Error) {
                                TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                                lSigned.setText("Error11 encountered: " + Error.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception Error) {
                    TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                    lSigned.setText("Error10 encountered: " + Error.getMessage().toString());
                }
            }
        } catch (Exception Error) {
            final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error9 encountered: " + Error.getMessage()));
        }
    }

    /**
     * Returns a bitmap turned by angle degrees. createBitmap moves the rotated bounds back to
     * start at zero, so for 90 or 270 the sides swap; for example 1920 by 1440 becomes 1440 by
     * 1920. The filter flag smooths the resampling, and the source bitmap keeps its pixels.
     */
    public Bitmap rotateImage(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        try {
            matrix.postRotate(angle);
        } catch (Exception Error) {
            Error.getMessage().toString();
            final TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            lSigned.setText("Error8 encountered: " + Error.getMessage().toString());
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Receives the camera and picker results. Request code 1 reads an image from the returned Uri,
     * and request code 2, the code dispatchTakePictureIntent uses, decodes the full-size file the
     * camera wrote to FunctionBAS.ObservationPhoto. Both upload through OdometerPhoto on a worker
     * thread, and other codes or a cancelled result do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && resultCode == RESULT_OK) {
                final Uri selectedImageUri = data.getData();
                final Bitmap rawphoto;
                try {
                    // The bitmap is loaded on the UI thread before the worker starts, so the
                    // worker only does the scaling, encoding and upload.
                    rawphoto = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                } catch (IOException error) {
                    throw new RuntimeException(error);
                }
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            OdometerPhoto(rawphoto);
                        } catch (Exception Error) {
                            Error.printStackTrace();
                            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                            runOnUiThread(() -> lSigned.setText("Error7 encountered: " + Error.getMessage()));
                        }
                    }
                });
                thread.start();
            }
            if (requestCode == 2 && resultCode == RESULT_OK) {
                try {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // The camera was given this file as its output, so the photo is read from the
                    // path, and the returned Intent is not used for this code.
                    final Bitmap rawphoto = BitmapFactory.decodeFile(FunctionBAS.ObservationPhoto, bmOptions);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                OdometerPhoto(rawphoto);
                            } catch (Exception Error) {
                                Error.printStackTrace();
                                TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                                runOnUiThread(() -> lSigned.setText("Error6 encountered: " + Error.getMessage()));
                            }
                        }
                    });
                    thread.start();
                } catch (Exception Error) {
                    Error.getMessage().toString();
                    TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                    lSigned.setText("Error5 encountered: " + Error.getMessage().toString());
                }
            }
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            lSigned.setText("Error4 encountered: " + Error.getMessage().toString());
        }
    }

    /**
     * Creates an empty JPEG file in the app's external pictures folder, named "JPEG_" plus a
     * timestamp to the second. It records the file's path in FunctionBAS.ObservationPhoto for
     * onActivityResult and OdometerPhoto to read. createTempFile adds a unique part between the
     * prefix and the suffix, so two calls in the same second still get different files. On failure
     * the error is shown and null is returned.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Remember the path so the captured photo can be read back
            FunctionBAS.ObservationPhoto = image.getAbsolutePath();
            return image;
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            lSigned.setText("Error3 encountered: " + Error.getMessage().toString());
        }
        return null;
    }

    /**
     * Launches the system camera to write a full-size photo into a new file, using request code 2
     * so that onActivityResult uploads it as the odometer photo. Nothing happens if no app handles
     * the capture intent or the file could not be created.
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
                } catch (IOException Error) {
                    TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                    lSigned.setText("Error2 encountered: " + Error.getMessage().toString());
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Newer Android versions refuse file Uris passed to another app, so the file
                    // is shared as a content Uri through FileProvider. The authority string must
                    // match a provider declared for the app, or this call throws and the error is
                    // shown as Error1.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.example.android.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 2);
                }
            }
        } catch (Exception Error) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            lSigned.setText("Error1 encountered: " + Error.getMessage().toString());
        }
    }

}
