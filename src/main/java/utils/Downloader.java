package utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one URL into a file off the UI thread: execute(url, destinationPath). The callback
 * gets true on the UI thread when the whole body was saved. A failed download deletes the file,
 * so a half-written file is never taken for a finished one.
 */
public class Downloader extends AsyncTask<String, Void, Boolean> {

    private UICallback callback;

    public Downloader(UICallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params must hold at least two values. With fewer, an ArrayIndexOutOfBoundsException is
        // thrown on the background thread before the try.
        String url = params[0];
        File destination = new File(params[1]);
        HttpClient client = new DefaultHttpClient();
        InputStream in = null;
        OutputStream out = null;
        boolean saved = false;
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            // Any status other than 200, or a response without a body, leaves saved false and the
            // file is deleted; a 204, for example, counts as a failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
                in = entity.getContent();
                out = new FileOutputStream(destination);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                // Set only after the last write and the flush.
                saved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // a malformed URL makes HttpGet throw IllegalArgumentException
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close can mean buffered bytes never reached the file, so the
                    // download counts as failed.
                    saved = false;
                }
            }
            // Shut down on every path so that the client's connections are released.
            client.getConnectionManager().shutdown();
        }
        // This also deletes an older file at this path when the download fails before anything is
        // written.
        if (!saved)
            destination.delete();
        return saved;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // A cancelled task skips onPostExecute, so the callback is not called then.
            callback.OnUICallback(result);
        }
    }
}
