/*
 * Lists photos as rows labelled with their identifier, each with a delete button. Tapping the
 * label puts the photo's URL in FunctionBAS.SelectedPhoto and opens PhotoViewer. Tapping delete
 * runs DeletePhoto on a background thread, which calls the DeletePhoto SOAP operation at
 * FunctionBAS.ServiceURL and then asks the list to redraw on the UI thread.
 */
package co.za.valrotra.dynamis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class photoitemview extends ArrayAdapter<photoitem> {
    public photoitemview(Context context, ArrayList<photoitem> Items){
        super(context,0,Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final photoitem Item = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.photoview, parent, false);
        }

        TextView lPhoto = (TextView) convertView.findViewById(R.id.lPhoto);
        ImageButton cDelete = (ImageButton) convertView.findViewById(R.id.cPhotoDelete);

        // For example, an IDPhoto of 7 shows as "Photo 7".
        lPhoto.setText("Photo " + Item.IDPhoto);
        lPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionBAS.SelectedPhoto = Item.URL;
                Intent SwitchWindow = new Intent(getContext(), PhotoViewer.class);
                getContext().startActivity(SwitchWindow);
            }
        });
        cDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SOAP call is blocking network work, so it runs off the UI thread; any
                // exception escaping DeletePhoto is dropped here.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DeletePhoto(Item.IDPhoto);
                        }
                        catch (Exception e) {

                        }
                    };
                });
                thread.start();
            }
        });

        return convertView;
    }
    /**
     * Sends the photo identifier to the service and, unless the reply contains the letter N, asks
     * the list to redraw. It runs on a worker thread, and its results are posted back with
     * runOnUiThread, which needs the adapter's context to be an Activity.
     */
    public void DeletePhoto(String IDPhoto){
        try {
            String SOAP_ACTION = "http://tempuri.org/DeletePhoto";
            String METHOD_NAME = "DeletePhoto";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IDPhoto", IDPhoto);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Uses SOAP 1.1 with ksoap2's .NET compatibility mode.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The response is cast straight to a primitive; a reply of any other shape throws and
            // is reported by the toast below.
            SoapPrimitive Result = (SoapPrimitive)soapEnvelope.getResponse();
            // A response containing "N" means the delete failed
            if (Result.toString().contains("N")){
                return;
            }
        }
        catch (Exception ex) {
            ((Activity) getContext()).runOnUiThread(() -> Toast.makeText(getContext(), "Error encountered: " + ex.getMessage(), Toast.LENGTH_LONG).show());
            return;
        }
        // The redraw is posted to the UI thread because views may only be touched there.
        try {
            ((Activity) getContext()).runOnUiThread(() -> notifyDataSetChanged());
        }
        catch (Exception ex){

        }
    }
}
