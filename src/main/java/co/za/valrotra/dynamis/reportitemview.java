/*
 * Lists report names in the platform's single-line list layout. GetReport asks the RenderReportEx
 * SOAP operation to render a named report for the current serial and site, then opens the returned
 * address in a viewer. getView wires no tap handler, so GetReport is a separate entry point.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class reportitemview extends ArrayAdapter<reportitem> {
    public reportitemview(Context context, ArrayList<reportitem> Items){
        super(context,0,Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        reportitem Item = getItem(position);
        if (convertView == null) {
            // The root view of simple_list_item_1 is itself a TextView, which is why the view is
            // cast directly below.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(Item.ReportName);
        return convertView;
    }
    /**
     * Performs a blocking network call. Any exception, or a reply containing ERROR, ends the
     * method without a message.
     */
    public void GetReport(String ReportName){
        try {

            String SOAP_ACTION = "http://tempuri.org/RenderReportEx";
            String METHOD_NAME = "RenderReportEx";
            String NAMESPACE = "http://tempuri.org/";
            String URL = FunctionBAS.ServiceURL;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Serial",FunctionBAS.Serial);
            Request.addProperty("ReportName",ReportName);
            // The report is filtered by a single parameter, Site, whose value comes from
            // FunctionBAS.EPMSite.
            Request.addProperty("ParamName","Site");
            Request.addProperty("ParamValue",FunctionBAS.EPMSite);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            SoapPrimitive Result = (SoapPrimitive)soapEnvelope.getResponse();
            String MyResult = Result.toString();
            // A reply containing ERROR is ignored; anything else is parsed as a URI and opened
            // with ACTION_VIEW.
            if (MyResult.contains("ERROR")){

            }
            else {
                // The service returns the URL of the rendered report
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyResult));
                getContext().startActivity(urlIntent);
            }
        }

        catch (Exception ex){

        }
    }
}
