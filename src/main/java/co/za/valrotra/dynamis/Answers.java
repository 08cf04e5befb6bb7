/*
 * Shows one checklist question and saves its answer, photos and metric values to a SOAP web
 * service. Static fields of FunctionBAS fill the screen and carry the task, question and service
 * URL into every call. Each web call runs on its own thread, since Android rejects network access
 * on the main thread, and reaches the screen through runOnUiThread or DisplayError. Gallery or
 * camera photos arrive in onActivityResult and go to AnswerPhoto, which reloads the photo list.
 * Saving calls AnswerQuestion, which on success sends each value that ListMetrics stored in
 * FunctionBAS.CurrentValues through SaveMetric.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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

public class Answers extends AppCompatActivity {

    /**
     * Registered on each photo list adapter that ListPhotos builds, so a change in that adapter's
     * data triggers a fresh load of the list from the service.
     */
    DataSetObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_answers);
        // Pads the root view by the system bar insets so that, with edge-to-edge drawing enabled
        // above, content is not drawn under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Button cImage = (Button) findViewById(R.id.cQuestionImage);
        Button cPhoto = (Button) findViewById(R.id.cQuestionPhoto);
        Button cSave = (Button) findViewById(R.id.cQuestionSave);
        Button cDone = (Button) findViewById(R.id.cQuestionDone);
        TextView lSection = (TextView) findViewById(R.id.lQuestionSection);
        TextView lQuestion = (TextView) findViewById(R.id.tQuestion);
        EditText tComment = (EditText) findViewById(R.id.tQuestionComment);
        Switch chkResponse = (Switch) findViewById(R.id.chkQuestion);
        TextView lPhoto = (TextView) findViewById(R.id.lPhotograph);
        // The callback starts ListPhotos on a new thread because that method makes a blocking web
        // call.
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                new Thread(() -> ListPhotos()).start();
            }
        };

        cSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the keyboard left open by the comment field before the save starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The question ID is read once, at click time, and passed to AnswerQuestion; the
                // photo and metric calls read FunctionBAS.IDQuestion themselves.
                String IDQuestion = FunctionBAS.IDQuestion;
                // The switch maps to the strings "Yes" or "No", which the service receives as
                // IsChecked.
                String Response = "No";
                String Comment = tComment.getText().toString();
                if (chkResponse.isChecked()) {
                    Response = "Yes";
                }
                // When the rules demand a photo, the save is blocked only while HavePhoto is
                // exactly "No"; AnswerPhoto sets it to "Yes" after a successful upload, and any
                // other value also lets the save through.
                if (FunctionBAS.RequirePhoto.equals("True")) {
                    if (FunctionBAS.HavePhoto.equals("No")) {
                        DisplayError("The rules require that you take a photo before saving this question.");
                    } else {
                        // Response is reassigned above, so it is copied into a final variable that
                        // the anonymous Runnable may capture.
                        String finalResponse = Response;
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    AnswerQuestion(FunctionBAS.IDTask, IDQuestion, finalResponse, Comment);
                                } catch (Exception e) {
                                    // Exceptions escaping AnswerQuestion are only printed to the
                                    // log; AnswerQuestion reports its own failures through
                                    // DisplayError.
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                } else {
                    // Without the photo rule the same save runs with no check on HavePhoto.
                    String finalResponse = Response;
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                AnswerQuestion(FunctionBAS.IDTask, IDQuestion, finalResponse, Comment);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });

        cDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current screen is closed and a fresh Checklist screen is started, so going
                // back does not return to this question.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Checklist.class);
                startActivity(SwitchWindow);
            }
        });

        cImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 1 marks a gallery pick; onActivityResult reads the chosen image's
                // URI from the returned intent.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        });

        cPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Errors inside dispatchTakePictureIntent are reported there; anything else
                    // escaping it is rethrown as a RuntimeException on the main thread, which
                    // nothing here catches.
                    dispatchTakePictureIntent();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });

        // Screen fields come from the question selected earlier, held in FunctionBAS.
        lSection.setText(FunctionBAS.SelectedSection);
        lQuestion.setText(FunctionBAS.SelectedQuestion);
        tComment.setText(FunctionBAS.SelectedQuestionComment);
        // The switch starts off and is turned on only when the stored result is "Yes" or "True";
        // any other value, such as "No" or "False", leaves it off.
        chkResponse.setChecked(false);
        if (FunctionBAS.SelectedQuestionPassed.equals("Yes") || FunctionBAS.SelectedQuestionPassed.equals("True")) {
            chkResponse.setChecked(true);
        }
        // The photo label shows only when a photo already exists for this question.
        if (FunctionBAS.HavePhoto.equals("Yes")) {
            lPhoto.setVisibility(View.VISIBLE);
        } else {
            lPhoto.setVisibility(View.GONE);
        }
        // An IDMetricType of "0" means the question has no metrics, so the metric label and list
        // are not made visible and ListMetrics is not called.
        if (!FunctionBAS.IDMetricType.equals("0")) {
            TextView lMetric = (TextView) findViewById(R.id.lMetrics);
            ListView lstMetrics = (ListView) findViewById(R.id.lstMetrics);
            lMetric.setVisibility(View.VISIBLE);
            lstMetrics.setVisibility(View.VISIBLE);
            // Metric loading runs alongside the photo load started below; each posts only to its
            // own views.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        ListMetrics(FunctionBAS.IDMetricType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        // The photo list is loaded on every open, whether or not HavePhoto says a photo exists.
        Thread listPhotosThread = new Thread(new Runnable() {
            public void run() {
                try {
                    ListPhotos();
                } catch (Exception ex) {
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
            }
        });
        listPhotosThread.start();

    }

    /**
     * Creates an empty .jpg file in the app's external Pictures folder for the camera to write
     * into and records its path in FunctionBAS.ObservationPhoto, which onActivityResult reads back
     * for request code 2. The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp, and createTempFile
     * appends a unique part, so two shots in the same second still get separate files. Returns
     * null when creation fails, after showing the error.
     */
    private File createImageFile() throws IOException {
        File image = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            FunctionBAS.ObservationPhoto = image.getAbsolutePath();
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage().toString());
        }
        return image;
    }

    /**
     * Starts the camera only when some app can handle the capture intent; otherwise nothing
     * happens. The camera writes the full image to a content URI from FileProvider, whose
     * authority string must match a provider declared in the manifest or getUriForFile throws;
     * request code 2 marks the result.
     */
    private void dispatchTakePictureIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
                // A null file means creation failed and was already reported, so the camera is not
                // started.
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 2);
                }
            }
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage().toString());
        }
    }

    /**
     * Handles both photo sources and hands the decoded bitmap to AnswerPhoto on a new thread for
     * upload. For a gallery pick (code 1) the image comes from the returned URI; for a camera shot
     * (code 2) the returned intent carries no image, so it is decoded from the file path saved by
     * createImageFile. Cancelled results match neither branch and are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Uri selectedImageUri = null;
            if (requestCode == 1 && resultCode == RESULT_OK) {
                selectedImageUri = data.getData();
                Bitmap rawphoto = null;
                try {
                    rawphoto = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                } catch (Exception ex) {
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
                // If loading failed, rawphoto is still null here and the upload thread still
                // starts; AnswerPhoto then fails on the null bitmap and shows an error message.
                Bitmap finalRawphoto = rawphoto;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            AnswerPhoto(finalRawphoto);
                        } catch (Exception ex) {
                            DisplayError("Error encountered: " + ex.getMessage().toString());
                        }
                    }
                });
                thread.start();
            }
            if (requestCode == 2 && resultCode == RESULT_OK) {
                try {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // Default options decode the file at full size; any scaling happens later in
                    // AnswerPhoto.
                    Bitmap finalRawphoto = BitmapFactory.decodeFile(FunctionBAS.ObservationPhoto, bmOptions);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                AnswerPhoto(finalRawphoto);
                            } catch (Exception ex) {
                                DisplayError("Error encountered: " + ex.getMessage().toString());
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
            }
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage().toString());
        }
    }

    /**
     * Fetches the photo list for the current task and question and shows it in lstPhotos. The
     * reply is text with records separated by ';' and fields by '#'; the first two fields of each
     * record become a photoitem, so "a#b;c#d" yields two items. Errors go to the lTaskSignatures
     * view, each with its own numbered prefix.
     */
    public void ListPhotos() {
        try {
            ArrayList<photoitem> Records = new ArrayList<photoitem>();
            final String SOAP_ACTION = "http://tempuri.org/ListPhotos";
            final String METHOD_NAME = "ListPhotos";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("IDQuestion", FunctionBAS.IDQuestion);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request in the style a .NET web service
            // expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The reply is read as a single primitive string; any other reply type fails this cast
            // and lands in the outer catch.
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // The reply is split only when it contains ';', otherwise the list shown is empty. A
            // trailing ';' adds no empty record, since split drops trailing empty strings, but a
            // record with fewer than two fields throws, stopping the loop while keeping the items
            // added before it.
            if (MyResult.contains(";")) {
                try {
                    String[] MySearches = MyResult.split(";");
                    for (String MySearch : MySearches) {
                        String[] Fields = MySearch.split("#");
                        photoitem Record = new photoitem(Fields[0], Fields[1]);
                        Records.add(Record);
                    }
                } catch (Exception ex) {
                    TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                    runOnUiThread(() -> lSigned.setText("Error21 encountered: " + ex.getMessage()));
                }
            }
            // The adapter is built and the observer attached on the UI thread, since views may
            // only be changed there; each reload builds a new adapter and attaches the same
            // observer to it.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstPhotos = (ListView) findViewById(R.id.lstPhotos);
                        photoitemview adapter = new photoitemview(Answers.this, Records);
                        lstPhotos.setAdapter(adapter);
                        adapter.registerDataSetObserver(observer);
                    } catch (Exception ex) {
                        TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
                        lSigned.setText("Error20 encountered: " + ex.getMessage().toString());
                    }
                }
            });
        } catch (Exception ex) {
            TextView lSigned = (TextView) findViewById(R.id.lTaskSignatures);
            runOnUiThread(() -> lSigned.setText("Error19 encountered: " + ex.getMessage()));
        }
    }

    /**
     * Shrinks, encodes and uploads one photo for the current task and question, then refreshes the
     * screen on success. Images wider than 1920 pixels are scaled to that width with the height
     * kept in proportion: 4000 by 3000 becomes 1920 by 3000*1920/4000 = 1440. Narrower images keep
     * their size.
     */
    public void AnswerPhoto(Bitmap rawphoto) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (rawphoto.getWidth() > 1920) {
                rawphoto = Bitmap.createScaledBitmap(rawphoto, 1920, rawphoto.getHeight() * 1920 / rawphoto.getWidth(), true);
            }
            // Quality 100 keeps full JPEG quality; the bitmap is recycled right after, so it must
            // not be used again below this point.
            rawphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            rawphoto.recycle();
            byte[] Photo = stream.toByteArray();
            // Base64.DEFAULT wraps the text with line breaks, and the service receives them inside
            // the Photo string.
            String encoded = Base64.encodeToString(Photo, Base64.DEFAULT);
            final String SOAP_ACTION = "http://tempuri.org/AnswerPhoto";
            final String METHOD_NAME = "AnswerPhoto";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;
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
            String MyResult = Result.toString();
            // Success is any reply without a capital N, so a reply such as "No" leaves the screen
            // unchanged and shows no message.
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                TextView lPhoto = (TextView) findViewById(R.id.lPhotograph);
                                lPhoto.setVisibility(View.VISIBLE);
                                DisplayError("Photo was saved successfully");
                                // Setting HavePhoto to "Yes" lets the save button pass the photo
                                // rule; the list reload that follows runs on its own thread
                                // because it calls the service.
                                FunctionBAS.HavePhoto = "Yes";

                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            ListPhotos();
                                        } catch (Exception ex) {
                                            DisplayError("Error encountered: " + ex.getMessage().toString());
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
                    DisplayError("Error encountered: " + ex.getMessage().toString());
                }
            }
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage().toString());
        }
    }

    /**
     * Sends the yes/no answer and comment for one question. On success, when the question has
     * metrics, it starts one SaveMetric thread per non-null entry in FunctionBAS.CurrentValues,
     * then shows the success message. That message appears as soon as the threads start, before
     * any metric save finishes, and the saves run in parallel with no set order.
     */
    public void AnswerQuestion(String IDTask, String IDQuestion, String IsChecked, String Comment) {
        try {
            final String SOAP_ACTION = "http://tempuri.org/AnswerQuestion";
            final String METHOD_NAME = "AnswerQuestion";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;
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
            String MyResult = Result.toString();
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (!FunctionBAS.IDMetricType.equals("0")) {
                                    // Entries can be null when ListMetrics sized the array but
                                    // stopped parsing early, so those are skipped.
                                    for (metricitem MyItem : FunctionBAS.CurrentValues) {
                                        if (MyItem != null) {
                                            Thread thread = new Thread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        // An empty value is sent as "0", and the item's own
                                                        // Value is changed to "0" in place before sending.
                                                        if (MyItem.Value.equals("")) {
                                                            MyItem.Value = "0";
                                                        }
                                                        SaveMetric(FunctionBAS.IDTask, FunctionBAS.IDQuestion, MyItem.IDMetric, MyItem.Value);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            thread.start();
                                        }
                                    }
                                }
                                DisplayError("Answer was saved successfully");
                            } catch (Exception ex) {
                                DisplayError("Error encountered: " + ex.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception ex) {
                    DisplayError(ex.getMessage().toString());
                }
            }
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage());
        }
    }

    /**
     * Saves one metric value. Only a thrown exception produces a visible message; whatever the
     * service replies, nothing on screen changes.
     */
    public void SaveMetric(String IDTask, String IDQuestion, String IDMetric, String Value) {
        try {
            final String SOAP_ACTION = "http://tempuri.org/MetricSave";
            final String METHOD_NAME = "MetricSave";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", IDTask);
            Request.addProperty("IDMetric", IDMetric);
            Request.addProperty("IDQuestion", IDQuestion);
            Request.addProperty("Value", Value);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
        } catch (Exception ex) {
            DisplayError("Error encountered: " + ex.getMessage());
        }
    }

    /**
     * Loads the metric rows for a metric type and the current task and question, shows them in
     * lstMetrics, and keeps the same items in FunctionBAS.CurrentValues for AnswerQuestion to send
     * later. Each record needs at least five fields: the first four go into a metricitem along
     * with its index, and the fifth is the title shown in lMetrics, taken from the last record
     * read.
     */
    public void ListMetrics(String IDMetricType) {
        try {
            String MetricType = "";
            ArrayList<metricitem> Records = new ArrayList<metricitem>();
            final String SOAP_ACTION = "http://tempuri.org/Metrics";
            final String METHOD_NAME = "Metrics";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDMetricType", IDMetricType);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("IDQuestion", FunctionBAS.IDQuestion);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // A reply with no ';' leaves CurrentValues as any earlier load set it and shows an
            // empty list with a blank title.
            if (MyResult.contains(";")) {
                try {
                    // Records are separated by '&', their fields by ';'
                    String[] MySearches = MyResult.split("&");
                    // The array is sized to the record count, and counter gives each item the same
                    // position in the array and in Records; if a short record stops parsing, the
                    // remaining slots stay null.
                    FunctionBAS.CurrentValues = new metricitem[MySearches.length];
                    int counter = 0;
                    for (String MySearch : MySearches) {
                        String[] Fields = MySearch.split(";");
                        // For example, the record "1;a;b;c;T" makes metricitem("1", "a", "b", "c",
                        // 0) and sets the title to "T".
                        MetricType = Fields[4];
                        metricitem Record = new metricitem(Fields[0], Fields[1], Fields[2], Fields[3], counter);
                        Records.add(Record);
                        FunctionBAS.CurrentValues[counter] = Record;
                        counter++;
                    }
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
            // The title is copied to a final variable so the UI Runnable can capture it.
            String finalMetricType = MetricType;
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        TextView lMetric = (TextView) findViewById(R.id.lMetrics);
                        lMetric.setText(finalMetricType);
                        ListView lstMetrics = (ListView) findViewById(R.id.lstMetrics);
                        metricitemview adapter = new metricitemview(Answers.this, Records);
                        lstMetrics.setAdapter(adapter);
                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Writes a message to lAnswerError on the UI thread, so any thread may call it; it carries
     * success notices as well as errors, and each call replaces the previous text.
     */
    public void DisplayError(String Message) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    TextView lAnswerError = (TextView) findViewById(R.id.lAnswerError);
                    lAnswerError.setText(Message);
                } catch (Exception ex) {

                }
            }
        });
    }

}
