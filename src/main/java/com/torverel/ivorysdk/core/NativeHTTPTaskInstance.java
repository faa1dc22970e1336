/*
 * Runs one HTTP request over a single HttpURLConnection and reports the outcome to native code.
 * The constructor opens the connection object, AddHeaderFields and SetRequestMethod configure it,
 * and StartTask must come last because it connects. The worker thread stores the response or error
 * body in _data and moves _state, which the getters read back. Callbacks arrive as OnResponse and
 * OnProgress, with OnError taking over once something fails, and OnCompleted always last.
 */
package com.torverel.ivorysdk.core;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class NativeHTTPTaskInstance
{
    private final HttpURLConnection _httpURLConnection;
    private byte[] _data = null;
    private State _state = State.Suspended;

    NativeHTTPTaskInstance(URL url) throws IOException {
        _httpURLConnection = (HttpURLConnection) url.openConnection();
    }

    private native void OnCompleted();
    private native void OnError(long statusCode, String errorMsg);
    private native void OnProgress(long receivedSizeBytes, long totalSizeBytes);
    private native void OnResponse(String requestIdentifier, String sanitizedURL, long httpStatusCode);

    void AddHeaderFields(HashMap<String, String> headerFields)
    {
        for(Map.Entry<String, String> entry : headerFields.entrySet())
        {
            _httpURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    byte[] GetData()
    {
        return _data;
    }

    String GetDataString()
    {
        // Returns an empty string rather than null before any body is stored; bytes are decoded as
        // UTF-8.
        return _data != null ? new String(_data, StandardCharsets.UTF_8) : "";
    }

    byte GetState()
    {
        // The value is the enum ordinal (Running=0, Suspended=1, Canceling=2, Completed=3), so
        // reordering State changes the numbers callers receive.
        return (byte)_state.ordinal();
    }

    /**
     * Writes HttpURLConnection's private "method" field directly, bypassing setRequestMethod's
     * list of allowed methods. It also scans the connection class's own declared fields for
     * non-null HttpURLConnection values and sets the method on each, recursing, so a connection
     * that delegates to an inner one sends the same method.
     */
    void RecursiveSetRequestMethod(final String method, HttpURLConnection connection) throws NoSuchFieldException, IllegalAccessException
    {
        Field methodField;
        methodField = HttpURLConnection.class.getDeclaredField("method");
        methodField.setAccessible(true);

        Field[] fields = connection.getClass().getDeclaredFields();
        for (Field f : fields)
        {
            if (HttpURLConnection.class.isAssignableFrom(f.getType()))
            {
                f.setAccessible(true);
                HttpURLConnection obj = (HttpURLConnection)(f.get(connection));
                if (obj != null)
                {
                    methodField.set(obj, method);
                    RecursiveSetRequestMethod(method, obj);
                }
            }
        }
        methodField.set(connection, method);
    }

    void SetRequestMethod(String method) throws NoSuchFieldException, IllegalAccessException, ProtocolException
    {
        if(method.equals("PATCH")) // httpURLConnection.setRequestMethod throws an error!
        {
            // Reads URLConnection's "connected" flag by reflection so PATCH, like
            // setRequestMethod, is refused once the connection is open.
            Field connected = URLConnection.class.getDeclaredField("connected");
            connected.setAccessible(true);

            boolean isConnected = connected.getBoolean(_httpURLConnection);
            if(isConnected)
            {
                throw new ProtocolException("Can't reset method: already connected");
            }
            else
            {
                RecursiveSetRequestMethod(method, _httpURLConnection);
            }
        }
        else
        {
            _httpURLConnection.setRequestMethod(method);
        }
    }

    /**
     * Returns straight away; the request runs on a new single-thread executor that shuts down
     * once it is done, and results arrive through the native callbacks.
     */
    void StartTask(final byte[] output) throws IllegalStateException, RejectedExecutionException, NullPointerException, ProtocolException, NoSuchFieldException, IllegalAccessException
    {
        if(output != null)
        {
            // setDoOutput may change the request method, so keep it and set it again afterwards
            final String method = _httpURLConnection.getRequestMethod();
            _httpURLConnection.setDoOutput(true);
            // reset method
            SetRequestMethod(method);
        }

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try
            {
                // _state becomes Running only after connect succeeds; a failed connect goes
                // straight to the error path.
                _httpURLConnection.connect();
                _state = State.Running;

                if(output != null)
                {
                    OutputStream os = _httpURLConnection.getOutputStream();
                    os.write(output);
                    os.flush();
                }

                OnResponse("", _httpURLConnection.getURL().toString(), _httpURLConnection.getResponseCode());

                // For HTTP error statuses getInputStream throws, sending control to the catch
                // block, which reads the error body instead.
                InputStream inputStream = _httpURLConnection.getInputStream();
                // getContentLengthLong exists only from Android N; both return -1 for an unknown
                // length, and that -1 is passed on as the total.
                long dataTotalSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                        _httpURLConnection.getContentLength() :
                        _httpURLConnection.getContentLengthLong();

                OnProgress(0, dataTotalSize);

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                byte[] dataBuffer = new byte[4096];

                int nRead;
                // Example: a 10000-byte body read in full 4096-byte chunks gives
                // OnProgress(0,10000), then 4096, 8192 and 10000 received; shorter reads give more
                // calls.
                while ((nRead = inputStream.read(dataBuffer)) > 0) {
                    buffer.write(dataBuffer, 0, nRead);

                    OnProgress(buffer.size(), dataTotalSize);
                }
                _data = buffer.toByteArray();
            }
            catch (Exception e)
            {
                try {
                    // Request failed, keep the error body as the task data
                    final int BUFFER_SIZE = 4096;
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] dataBuffer = new byte[BUFFER_SIZE];
                    // getErrorStream can be null, for example on connection failure; the NPE is
                    // then caught by the inner handler, which reports the failure with status -1.
                    InputStream errorStream = _httpURLConnection.getErrorStream();
                    int nRead;
                    while ((nRead = errorStream.read(dataBuffer)) > 0) {
                        buffer.write(dataBuffer, 0, nRead);
                    }
                    _data = buffer.toByteArray();

                    // The reported status code and message come from the server response, while
                    // _data keeps the error body.
                    OnError(_httpURLConnection.getResponseCode(), _httpURLConnection.getResponseMessage());
                } catch (Exception e2) {
                    e.printStackTrace();
                    e2.printStackTrace();
                    OnError(-1, e.toString());
                }
            }
            finally
            {
                // Runs after both paths, so each started task ends in Completed state with one
                // OnCompleted call.
                _httpURLConnection.disconnect();
                _state = State.Completed;
                OnCompleted();
            }
        });
        // shutdown accepts no new work but lets the queued request finish, after which the
        // executor's thread ends.
        executorService.shutdown();
    }

    private enum State
    {
        Running,
        Suspended,
        Canceling,
        Completed
    }
};
