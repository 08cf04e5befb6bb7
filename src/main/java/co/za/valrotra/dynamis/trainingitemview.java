/*
 * Lists training modules and gives each row a tap action chosen by the shared
 * FunctionBAS.TapFunction mode. In Manuals mode, a background thread calls the ViewManual SOAP
 * operation and opens the returned address as a PDF. In Training mode, the module name goes into
 * FunctionBAS.SelectedModule and the Training activity opens. Any other mode makes taps do
 * nothing.
 */
package co.za.valrotra.dynamis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class trainingitemview  extends ArrayAdapter<trainingitem> {
    public trainingitemview(Context context, ArrayList<trainingitem> Items){
        super(context,0,Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final trainingitem Item = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.trainingmoduleview,parent,false);
        }

        TextView lModule = (TextView) convertView.findViewById(R.id.lModule);
        lModule.setText(Item.Module);

        lModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TapFunction must be non-null when a row is tapped. The two checks are separate
                // ifs, but any one value can match at most one of them.
                if (FunctionBAS.TapFunction.equals("Manuals")) {
                    // The SOAP call blocks, so it runs on a worker thread rather than in the click
                    // handler.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ShowManuals(Item.Module);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
                if (FunctionBAS.TapFunction.equals("Training")) {
                    FunctionBAS.SelectedModule = Item.Module;
                    Intent SwitchWindow = new Intent(getContext(), Training.class);
                    getContext().startActivity(SwitchWindow);
                }
            }
        });
        return convertView;
    }
    /**
     * Requests the named manual and, when the reply contains no N, opens it in a PDF viewer. It
     * runs off the UI thread, and its error toast needs the adapter's context to be an Activity.
     */
    public void ShowManuals(String Manual) {

        try
        {
            String SOAP_ACTION = "http://tempuri.org/ViewManual";
            String METHOD_NAME = "ViewManual";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Manual", Manual);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            // A reply of any other shape fails the cast and lands in the catch, which posts a
            // toast back to the UI thread.
            SoapPrimitive Result = (SoapPrimitive)soapEnvelope.getResponse();
            String MyResult = Result.toString();

            // Any response without "N" is taken as the manual's PDF URL
            if (!MyResult.contains("N")){

                String pdfUrl = MyResult;

                // The explicit application/pdf type lets the system pick a PDF-capable app, and
                // FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack once the user
                // leaves it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType( Uri.parse(pdfUrl), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                getContext().startActivity(intent);


            }
        }
        catch (Exception ex) {
            ((Activity) getContext()).runOnUiThread(() -> Toast.makeText(getContext(), "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
        }
    }
}
