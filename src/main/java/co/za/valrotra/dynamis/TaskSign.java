/*
 * Captures a handwritten signature for the current task, uploads it to a SOAP web service, then
 * returns to the screen named in shared state. On create, a background thread asks the service for
 * the signatory types allowed for FunctionBAS.IDTask and fills a spinner, and picking an entry
 * writes FunctionBAS.SignatureType. Drawing on the pad enables Save and clearing it disables Save.
 * Save hands the pad's bitmap to a worker thread that JPEG-encodes it, Base64-wraps it and sends
 * it with the task id and signature type. On success the activity closes and opens Checklist or
 * Observations according to FunctionBAS.SignatureSource.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TaskSign extends AppCompatActivity {

    /**
     * Kept as a field so onCreate and the Save and Clear listeners all use the same pad view.
     */
    private SignaturePad mSignaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_task_sign);
        // Pads the root view by the system bar insets, because edge-to-edge drawing otherwise lets
        // content sit under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        final Button cClear = (Button)findViewById(R.id.cSignClear);
        final Button cCancel = (Button)findViewById(R.id.cSignCancel);
        final Button cSave = (Button)findViewById(R.id.cSignSave);
        mSignaturePad = (SignaturePad)findViewById(R.id.signature_pad);
        final Spinner cboSignatories = (Spinner)findViewById(R.id.cboSignatories);
        // Save can be used only while the pad holds strokes: onSigned enables it and onClear
        // disables it.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                cSave.setEnabled(true);
            }

            @Override
            public void onClear() {
                cSave.setEnabled(false);
            }
        });
        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is read on the UI thread before the worker starts, since views are
                // touched only from the main thread, while the network call must run off it.
                final Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                Thread thread = new Thread(new Runnable(){
                    public void run(){
                        try {
                            ObservationSignature(signatureBitmap);
                        } catch (Exception ex) {ex.printStackTrace();}
                    }});
                thread.start();
            }
        });
        cClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });
        cCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules this activity's removal, so starting Checklist
                // afterwards still works and leaves no TaskSign on the back stack.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(),Checklist.class);
                startActivity(SwitchWindow);
            }
        });
        cboSignatories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Each item's Value holds the signatory text built in ListSignatories; it is
                // stored globally so that ObservationSignature reads it at save time.
                SpinnerItem clickedItem = (SpinnerItem)parent.getItemAtPosition(position);
                FunctionBAS.SignatureType = clickedItem.Value;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loading signatories is a network call, so it runs on its own thread; the spinner's
        // adapter is set later through runOnUiThread.
        Thread thread = new Thread(new Runnable(){
            public void run(){
                try {
                    ListSignatories();
                } catch (Exception ex) {ex.printStackTrace();}
            }});
        thread.start();
    }

    /**
     * Runs on a worker thread. It blocks on the HTTP call and reports back only through
     * runOnUiThread. Any exception, including a null bitmap or a network failure, ends in the
     * outer catch and shows an error toast.
     */
    public void ObservationSignature(Bitmap rawphoto) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 100 flattens the bitmap to bytes. Base64.DEFAULT then turns those
            // bytes into text that fits a SOAP string property, inserting line breaks every 76
            // characters.
            rawphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] Photo = stream.toByteArray();
            String encoded = Base64.encodeToString(Photo, Base64.DEFAULT);
            String SOAP_ACTION = "http://tempuri.org/ObservationSignatureEx";
            String METHOD_NAME = "ObservationSignatureEx";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask",FunctionBAS.IDTask);
            Request.addProperty("SignatureType",FunctionBAS.SignatureType);
            Request.addProperty("Photo",encoded);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Marks the envelope for a .NET-style service, so ksoap2 writes the parameters in the
            // method's namespace.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // Success means the reply holds no capital N anywhere. A reply of "Y" succeeds, while
            // "N", or any text containing N, shows the failure toast with the raw reply.
            if (!MyResult.contains("N")) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(TaskSign.this,"Signature saved successfully",Toast.LENGTH_LONG).show();
                                // The two source checks are independent; a SignatureSource
                                // matching neither name just closes this screen without opening
                                // another.
                                finish();
                                if (FunctionBAS.SignatureSource.equals("Tasks")) {
                                    Intent SwitchWindow = new Intent(getApplicationContext(),Checklist.class);
                                    startActivity(SwitchWindow);
                                }
                                if (FunctionBAS.SignatureSource.equals("Observations")) {
                                    Intent SwitchWindow = new Intent(getApplicationContext(),Observations.class);
                                    startActivity(SwitchWindow);
                                }
                            } catch (Exception ex) {
                                Toast.makeText(TaskSign.this,"Error encountered: " +ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            } else {
                runOnUiThread(() -> Toast.makeText(TaskSign.this,"Signature failed: " + MyResult,Toast.LENGTH_LONG).show());
            }
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(TaskSign.this,"Error encountered: " +ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Returns a new bitmap turned by angle degrees, with filtering on for smoother edges.
     * createBitmap sizes the result to the rotated bounds, so a 200x100 source at 90 degrees gives
     * a 100x200 bitmap.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        try {
            matrix.postRotate(angle);
        } catch (Exception ex) {
            ex.getMessage().toString();
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Fetches the signature types allowed for FunctionBAS.IDTask on a worker thread. The reply is
     * a semicolon-separated list, so "A;B" yields two spinner entries. A reply containing a
     * capital N leaves the list empty, and the spinner still receives the empty adapter.
     */
    public void ListSignatories() {
        try {
            final ArrayList<SpinnerItem> Records = new ArrayList<SpinnerItem>();
            String SOAP_ACTION = "http://tempuri.org/SignatureTypesAdvanced";
            String METHOD_NAME = "SignatureTypesAdvanced";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDTask",FunctionBAS.IDTask);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive Result = (SoapPrimitive) soapEnvelope.getResponse();
            String MyResult = Result.toString();
            if (!MyResult.contains("N")) {
                try {
                    String[] MyData = MyResult.split(";");
                    for (String Entries : MyData) {
                        SpinnerItem ThisItem = new SpinnerItem(Entries,"");
                        Records.add(ThisItem);
                    }
                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Spinner cboSignatories = (Spinner)findViewById(R.id.cboSignatories);
                        // Setting a non-empty adapter normally makes the spinner select its first
                        // entry, which fires the selection listener and sets the default
                        // FunctionBAS.SignatureType.
                        SpinnerItemView adapter = new SpinnerItemView(TaskSign.this,Records);
                        cboSignatories.setAdapter(adapter);
                    } catch (Exception ex) {
                        Toast.makeText(TaskSign.this,"Error encountered: " +ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            runOnUiThread(() -> Toast.makeText(TaskSign.this,"Error encountered: " +ex.getMessage(),Toast.LENGTH_LONG).show());
        }
    }

}
