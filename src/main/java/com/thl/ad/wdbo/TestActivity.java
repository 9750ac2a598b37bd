/*
 * Test screen whose button sends one hard-coded RegisterDisplay request, with placeholder hardware
 * key and display name, to a fixed test endpoint. It logs the raw reply and shows any network or
 * XML parsing error as a toast. The request is built directly with ksoap2 rather than through
 * SoapUtils, so the stored CMS settings do not apply.
 */
package com.thl.ad.wdbo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import www.thl.com.utils.ToastUtils;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        findViewById(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request blocks, and Android rejects network calls on the main thread, so
                // each click starts a new worker thread. Repeated clicks run requests
                // concurrently.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        soap();
                    }
                }).start();

            }
        });


    }


    /**
     * Unlike SoapUtils, this request carries only the server key, hardware key, display name and
     * version properties.
     */
    private void soap() {
        String soap_serviceurl = "http://test.cms.example/xmds.php?v=5";
        SoapObject mSoapObject = new SoapObject("http://schemas.xmlsoap.org/wsdl/", "RegisterDisplay");
        mSoapObject.addProperty("serverKey", "YOUR_TEST_SERVER_KEY");
        mSoapObject.addProperty("hardwareKey", "adaf");
        mSoapObject.addProperty("displayName", "adfa");
        mSoapObject.addProperty("version", "5");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = mSoapObject;
        HttpTransportSE ht = new HttpTransportSE(soap_serviceurl);
        try {
            ht.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject object = (SoapObject) envelope.bodyIn;
                Log.e("devlog", "" + object.getProperty(0).toString());
            }
        } catch (IOException e) {
            // Toasts must be shown from the UI thread, so the error message is posted there, while
            // the log line below runs on the worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong(e.getMessage());
                }
            });
            Log.e("devlog", e.getMessage());
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong(e.getMessage());
                    ToastUtils.showLong(e.getMessage());
                }
            });
            Log.e("devlog", e.getMessage());
            e.printStackTrace();
        }
    }
}
