/*
 * Builds a NativeHTTPTaskInstance for one request: it parses the URL, sets the method, adds any
 * headers, starts the task and returns it while the request runs in the background. Any exception
 * during setup, such as a malformed URL or a failed method change, is printed and turns into a
 * null return, so callers must check for null.
 */
package com.torverel.ivorysdk.core;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class NativeHTTPModuleBridgeHelper {
    private NativeHTTPTaskInstance GET(String url, HashMap<String, String> headerFields, String requestIdentifier)
    {
        try
        {
            URL netUrl = new URL(url);

            NativeHTTPTaskInstance task = new NativeHTTPTaskInstance(netUrl);
            if (headerFields != null)
                task.AddHeaderFields(headerFields);

            task.StartTask(null);
            return task;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public NativeHTTPTaskInstance POST(String url, HashMap<String, String> headerFields, String postData, String requestIdentifier)
    {
        try
        {
            URL netUrl = new URL(url);

            NativeHTTPTaskInstance task = new NativeHTTPTaskInstance(netUrl);
            task.SetRequestMethod("POST");
            if (headerFields != null)
                task.AddHeaderFields(headerFields);

            // A null or empty body passes null, so StartTask leaves output off and sends no body;
            // otherwise the text is sent as UTF-8 bytes.
            task.StartTask(postData != null && !postData.isEmpty() ? postData.getBytes(StandardCharsets.UTF_8) : null);
            return task;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public NativeHTTPTaskInstance PATCH(String url, HashMap<String, String> headerFields, String postData, String requestIdentifier)
    {
        try
        {
            URL netUrl = new URL(url);

            NativeHTTPTaskInstance task = new NativeHTTPTaskInstance(netUrl);
            // PATCH takes SetRequestMethod's reflection path, which must run before StartTask
            // connects.
            task.SetRequestMethod("PATCH");
            if (headerFields != null)
                task.AddHeaderFields(headerFields);

            task.StartTask(postData != null && !postData.isEmpty() ? postData.getBytes(StandardCharsets.UTF_8) : null);
            return task;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private void Disable()
    {

    }

    private boolean Initialize()
    {
        return true;
    }
}
