/*
 * Three seconds after the screen opens, fetches a JSON config over HTTP on a new thread and acts
 * on its flags. When "isfree" is true and "underReva" is false it opens LauncherActivity. When
 * "isfree" is false it opens the "paidAppUrl" link. When both are true it does nothing. Parse
 * errors are logged, other errors are printed, and the connection is closed in every case.
 */
package com.fennebex.earth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import com.fennebex.pro.earth.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lifts the strict mode thread policy for the main thread before the delayed task is
        // posted.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The Handler binds to the main looper, so the delay runs there, but the network call runs
        // on the separate thread started inside it.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        checkService();
                    }
                }).start();
            }
        }, 3000);
    }

    public void checkService(){
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://appconfig.example/3DEarth/AppConfig.json");
            connection = (HttpURLConnection) url.openConnection();
            // Caching is turned off on the connection and in the request headers, and the old
            // If-Modified-Since date asks for a full body rather than a not-modified reply.
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("If-Modified-Since", "Sat, 1 Jan 2000 00:00:00 GMT");
            InputStream in = connection.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            // Reads one char at a time with the default charset and appends each to the string
            // until read returns -1 at end of stream.
            int data = reader.read();
            String output = "";
            while (data != -1) {
                char current = (char) data;
                data = reader.read();
                output = output + current;
            }
            try {
                JSONObject jsonObject = new JSONObject(output);
                // getBoolean and getString throw JSONException when a key is missing or of the
                // wrong type, which ends up in the log-only branch.
                if(jsonObject.getBoolean("isfree")){
                    if(!jsonObject.getBoolean("underReva")){startActivity(new Intent(this, LauncherActivity.class));}

                }else{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("paidAppUrl"))));
                }
            }catch (JSONException err) {
                Log.d("Error", err.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
