/*
 * sendCrashLog URL-encodes the three fields into one form string, then runs post with it either on
 * the calling thread or on a new one. post writes the form, reads the whole reply body and reports
 * it to the listener on that same thread. mListener is read only when post ends, so a listener set
 * before sendCrashLog is heard.
 */
package tw.com.evsalin.balloonbopomo;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a crash log to the crash-log server named by the setting R.string.crash_log_server_url,
 * as a form with the fields package, version and log.
 */
public class HttpPoster {
    private static final String appTag = "HttpPoster";

    public interface Listener {
        public void onComplete(String recv, boolean succeed);
    }

    String mServerUrl;
    Listener mListener;

    public HttpPoster(Context context) {
        mServerUrl = context.getString(R.string.crash_log_server_url);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Blocking true posts on the calling thread; false posts on a thread of its own. The listener
     * hears the reply body and whether the server answered 200.
     */
    public void sendCrashLog(String packageName, String version, String log, boolean blocking) {
        // Final so the anonymous Runnable below can capture it.
        final String form;
        try {
            form = "package=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&version=" + URLEncoder.encode(version, "UTF-8")
                    + "&log=" + URLEncoder.encode(log, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        Runnable post = new Runnable() {
            @Override
            public void run() {
                post(form);
            }
        };
        if(blocking) {
            post.run();
        }
        else {
            // Here the listener is called on this new thread, not the caller's.
            new Thread(post).start();
        }
    }

    void post(String form) {
        String recv = null;
        boolean succeed = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServerUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Replies of 400 and above carry their body on the error stream, where getInputStream
            // would throw; getErrorStream can return null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Stops when read returns -1 at end of stream; a null stream leaves the body empty.
            for(int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            recv = body.toString("UTF-8");
            // Only 200 succeeds: a 201 reply still gives its body in recv, but succeed stays
            // false.
            succeed = code == HttpURLConnection.HTTP_OK;
            connection.disconnect();
        } catch (IOException e) {
            // On any IOException, recv stays null and succeed false, and the listener still hears
            // of it below.
            Log.w(appTag, "post to " + mServerUrl + " failed, err:" + e.toString());
        }
        if(mListener != null) {
            mListener.onComplete(recv, succeed);
        }
    }
}
