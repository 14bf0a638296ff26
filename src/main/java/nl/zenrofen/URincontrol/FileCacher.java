/*
 * Downloads a remote file once into the app's private files directory and names it after the last
 * path segment of its URL. cache and delete first set the shared fields requestUrl, filename and
 * context, and doInBackground reads them on a worker thread after execute. While a download runs,
 * cache returns null so the caller can stream from the URL, and it returns the filename once the
 * finished file exists. An AsyncTask instance can execute only once, so each download needs a new
 * FileCacher.
 */
package nl.zenrofen.URincontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileCacher extends AsyncTask {
    private String requestUrl;
    private String filename;
    private Context context;

    public String cache(String url, Context c){
        context = c;
        requestUrl = url;

        if(requestUrl != null){
            File outputFile;
            // The name is the text after the last '/'. For ".../videos/a.mp4" it is "a.mp4", so
            // two URLs ending in the same segment share one cached file.
            filename = requestUrl.substring(requestUrl.lastIndexOf('/') + 1, requestUrl.length());
            outputFile = new File(context.getFilesDir(), filename);
            outputFile = outputFile.getAbsoluteFile();

            if(outputFile.exists()){
                Log.d("URC", "file is cached " + filename);
                return filename;
            } else {
                // Starts the download in the background and returns null at once without waiting
                // for it.
                execute();
            }
        }
        return null;
    }


    @Override
    protected String doInBackground(Object... params) {
        File partFile = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            Log.d("URC", "downloading " + requestUrl);
            Log.d("URC", "saveing as " + filename);

            int count;
            // Only spaces are escaped; every other character of the URL is used as given.
            URL url = new URL(requestUrl.replace(" ","%20"));
            URLConnection connection = url.openConnection();
            connection.connect();
            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(url.openStream(), 8192);


            File outputFile = new File(context.getFilesDir(), filename);
            outputFile = outputFile.getAbsoluteFile();
            // The data goes to a file of its own and takes the cache name only when complete, so
            // cache never counts a partial or still running download as cached.
            partFile = File.createTempFile(filename, ".part", context.getFilesDir());
            output = new FileOutputStream(partFile);

            byte data[] = new byte[1024];
            while ((count = input.read(data)) != -1) {
                // writing data to file
                output.write(data, 0, count);
            }


            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            partFile.renameTo(outputFile);

            Log.d("URC", "downloading finished");
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            // On any failure the partial file is removed, so a later cache call finds nothing and
            // downloads again.
            if(partFile != null) partFile.delete();
        } finally {
            // Closes the streams again on every path; closing a stream that is already closed has
            // no effect.
            try {
                if(output != null) output.close();
                if(input != null) input.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Derives the filename the same way cache does, so it removes exactly the file cache would
     * report.
     */
    public void delete(String url, Context c) {
        context = c;
        requestUrl = url;

        filename = requestUrl.substring(requestUrl.lastIndexOf('/') + 1, requestUrl.length());
        File outputFile = new File(context.getFilesDir(), filename);
        outputFile = outputFile.getAbsoluteFile();
        if(outputFile.exists()) {
            Log.d("URC", "file is deleted " + filename);
            outputFile.delete();

        }

    }
}
