/*
 * Reads an HttpResponse into a string and tells the listener the outcome based on the status code.
 * For 200 the entity stream is copied in 1024-byte chunks into memory, and the listener gets
 * onRequestSuccess once the whole body is read. Codes from 300 to 600 log an error and call
 * onRequestFailed. Any other result returns null.
 */
package com.nordezo.network;

import android.util.Log;

import com.nordezo.listener.VideoNordeZoRequestStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class ResponseProcessor {
    private static final String TAG = "VideoAd_ResponseProcessor";

    public String response;

    /**
     * Returns null for a null response, for any status other than 200, and for a 200 whose body
     * could not be read. In that last case neither callback fires.
     */
    public String analysisResponse(HttpResponse response, VideoNordeZoRequestStateListener videoNordeZoRequestStateListener){
        String result = null;

        if ( null == response || "".equals(response)) {
            return result;
        }

        int resultCode = response.getStatusLine().getStatusCode();

        if (resultCode == 200) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                //Receive response, must close if code is 200
                inputStream = response.getEntity().getContent();
                outputStream = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int len = inputStream.read(buffer);

                while(len != -1){
                    outputStream.write(buffer, 0, len);
                    len = inputStream.read(buffer);
                }
                // Decodes the bytes with the platform's default charset.
                result = outputStream.toString();

                if (null != videoNordeZoRequestStateListener) {
                    videoNordeZoRequestStateListener.onRequestSuccess();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the entity stream lets the pooled connection be reused. Each close is
                // guarded because either stream may still be null if getContent threw.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null){
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode >= 300 && resultCode <= 399) {

            Log.e(TAG, "GlobalConfigResponse redirection and error by code = " + resultCode);
            if (null != videoNordeZoRequestStateListener) {
                videoNordeZoRequestStateListener.onRequestFailed();
            }
        } else if (resultCode >= 400 && resultCode <= 499) {

            Log.e(TAG, "GlobalConfigResponse request_error and error by code = " + resultCode);
            if (null != videoNordeZoRequestStateListener) {
                videoNordeZoRequestStateListener.onRequestFailed();
            }
        } else if (resultCode >= 500 && resultCode <= 600) {

            Log.e(TAG, "GlobalConfigResponse server_error and error by code = " + resultCode);
            if (null != videoNordeZoRequestStateListener) {
                videoNordeZoRequestStateListener.onRequestFailed();
            }
        }

        return result;
    }
}
