/*
 * Lets the user answer the questions of the current task one at a time, then mark the task
 * finished. Tapping a row copies its question and value into the edit fields, stores its
 * IDQuestion in FunctionBAS and enables Save. Save runs AnswerQuestion with FunctionBAS.IDTask and
 * that IDQuestion, and a successful save reloads the list through ListValues. Done runs
 * FinishObservation, which opens Tasks on success. Every SOAP call runs on a worker thread and
 * reports back through runOnUiThread. The screen shares its state only through FunctionBAS static
 * fields, so Save posts against whatever IDQuestion the last tapped row stored.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class CaptureValues extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_capture_values);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        TextView lCaptureQuestion = (TextView) findViewById(R.id.lCaptureValues);
        TextView tCaptureQuestion = (TextView) findViewById(R.id.tCaptureQuestion);
        EditText tCaptureValue = (EditText) findViewById(R.id.tCaptureValue);
        EditText tCaptureComment = (EditText) findViewById(R.id.tCaptureComment);
        ListView lstValues = (ListView) findViewById(R.id.lstValues);
        Button cSave = (Button) findViewById(R.id.cValuesSave);
        // Lets focusable views inside the rows take focus instead of the whole row taking it.
        lstValues.setItemsCanFocus(true);
        lstValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter holds captureitem objects, so the tapped row's item is read back
                // directly; its current Value is put in the field so the user edits the saved
                // answer.
                captureitem MyItem = (captureitem) lstValues.getItemAtPosition(i);
                tCaptureQuestion.setText(MyItem.Question + " (" + MyItem.Unit + ")");
                tCaptureValue.setText(MyItem.Value);
                FunctionBAS.IDQuestion = MyItem.IDQuestion;
                // Save is enabled only after a row has set FunctionBAS.IDQuestion.
                cSave.setEnabled(true);
            }
        });
        // The heading is the questionnaire name held in FunctionBAS.SelectedQuestionaire.
        lCaptureQuestion.setText(FunctionBAS.SelectedQuestionaire);
        ImageButton cHome = (ImageButton) findViewById(R.id.cValuesHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Captures.class);
                startActivity(SwitchWindow);
            }
        });
        cSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard of the tapped button's window before the save starts.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                try {
                    // The field texts are read when this thread runs and are sent with the shared
                    // task and question IDs.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                AnswerQuestion(FunctionBAS.IDTask, FunctionBAS.IDQuestion, String.valueOf(tCaptureValue.getText()), tCaptureComment.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                    // This catch only covers creating and starting the thread; AnswerQuestion
                    // reports its own failures.
                    Toast.makeText(CaptureValues.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Done finishes the whole task on the server rather than saving a single answer.
        Button cValuesDone = (Button) findViewById(R.id.cValuesDone);
        cValuesDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                FinishObservation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                    Toast.makeText(CaptureValues.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Loads the questions when the screen opens; the same list is rebuilt after each
        // successful save.
        Thread thread1 = new Thread(new Runnable() {
            public void run() {
                try {
                    ListValues();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread1.start();
    }

    /**
     * Sends FinishTaskDeadline with the current task ID and empty strings for Manager, StartOdo,
     * EndOdo and Deadline. On success it shows a toast, closes this screen and opens Tasks.
     */
    public void FinishObservation() {
        try {
            String SOAP_ACTION = "http://tempuri.org/FinishTaskDeadline";
            String METHOD_NAME = "FinishTaskDeadline";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            Request.addProperty("Manager", "");
            Request.addProperty("StartOdo", "");
            Request.addProperty("EndOdo", "");
            Request.addProperty("Deadline", "");
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            // Any reply containing a capital N counts as failure and shows nothing. For example,
            // "Y" passes, while "N" or "No" leaves the user on this screen with no message.
            if (!Result.toString().contains("N")) {
                try {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(CaptureValues.this, "Checklist was saved successfully", Toast.LENGTH_LONG).show();
                                // The toast is created before finish() and still shows after the
                                // activity closes, because toasts are not tied to the activity's
                                // window.
                                finish();
                                Intent SwitchWindow = new Intent(getApplicationContext(), Tasks.class);
                                startActivity(SwitchWindow);
                            } catch (Exception ex) {
                                Toast.makeText(CaptureValues.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    String Message = ex.getMessage().toString();
                }
            }
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(CaptureValues.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Runs on a worker thread and posts one answer with its comment. A reply containing N shows
     * the reply text in a toast. Any other reply starts a fresh ListValues load so the saved value
     * appears in the list.
     */
    public void AnswerQuestion(String IDTask, String IDQuestion, String Value,String Comment) {
        try {
            String SOAP_ACTION = "http://tempuri.org/AnswerQuestionExtended";
            String METHOD_NAME = "AnswerQuestionExtended";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask", IDTask);
            Request.addProperty("IDQuestion", IDQuestion);
            Request.addProperty("Value", Value);
            Request.addProperty("Comment", Comment);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // For example, a reply of "N" shows "Value was not saved: N", while "Y" leads to a
            // reload.
            if (MyResult.contains("N")) {
                runOnUiThread(() -> Toast.makeText(CaptureValues.this, "Value was not saved: " + MyResult, Toast.LENGTH_LONG).show());
            } else {
                try {
                    // The reload runs on yet another worker thread, so AnswerQuestion returns
                    // without waiting for the list.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                ListValues();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(CaptureValues.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Fetches all answer rows for FunctionBAS.IDTask and replaces the list's adapter with them.
     * Records are separated by '&', and each record's fields are separated by ';'.
     */
    public void ListValues() {
        try {
            ArrayList<captureitem> Records = new ArrayList<captureitem>();
            String SOAP_ACTION = "http://tempuri.org/ListValues";
            String METHOD_NAME = "ListValues";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            // Adding the property after setOutputSoapObject still works because the envelope keeps
            // this same Request object and only serializes it when call runs.
            Request.addProperty("IDTask", FunctionBAS.IDTask);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // A reply with no semicolon shows an empty list. For example, "a;b;c;-&d;e;f;5&" gives
            // two rows: the first has an empty fourth field and the second has "5". The trailing
            // empty record is skipped by the check below.
            if (MyResult.contains(";")) {
                try {
                    String[] MySearches = MyResult.split("&");
                    for (String MySearch : MySearches) {
                        if (!MySearch.equals("")) {
                            String[] Fields = MySearch.split(";");
                            // A "-" in the fourth field stands for no value and is shown as an
                            // empty field. A record with fewer than four fields throws here, which
                            // ends parsing but keeps the rows built so far.
                            if (Fields[3].equals("-")) Fields[3] = "";
                            captureitem Record = new captureitem(Fields[0], Fields[1],Fields[2],Fields[3]);
                            Records.add(Record);
                        }
                    }
                } catch (Exception ex) {
                    String Message = ex.getMessage().toString();
                }
            }
            // Each load creates a new adapter, so a refresh rebuilds the whole list instead of
            // updating single rows.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView lstValues = (ListView) findViewById(R.id.lstValues);
                        captureitemview adapter = new captureitemview(CaptureValues.this, Records);
                        lstValues.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(CaptureValues.this, "Error encountered: " + ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            // Network, SOAP and cast failures all end up here as a toast, and the list keeps its
            // previous adapter.
            runOnUiThread(() -> Toast.makeText(CaptureValues.this, "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }
}
