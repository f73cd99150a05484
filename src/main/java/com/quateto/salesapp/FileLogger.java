/*
 * Appends each logged message as an HTML paragraph with a timestamp prefix to a file in a folder
 * under the public Downloads directory. Only the message body is written, and the level, tag and
 * throwable are ignored. Once the file grows past 5000 bytes it is deleted and recreated empty.
 * Any exception while preparing or writing the file is caught and reported to the Android log, so
 * logging never throws to the caller.
 */
package com.quateto.salesapp;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger extends timber.log.Timber.Tree {
    /**
     * Name of the log file inside the LpgSurveyLogs folder; every entry goes to this one file.
     */
    String fileName = "Buddy.txt";

    /**
     * The context is not stored or used; the file location comes from Environment alone.
     */
    public FileLogger(Context context) {

    }

    @Override
    protected void log(int messageLevel, String messageTag,
                     String messageBody, Throwable messageError) {

        OutputStream fos = null;

        try {
            // mkdir creates only the last folder level and its result is not checked; if it fails,
            // createNewFile below throws an IOException, which the outer catch reports.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "LpgSurveyLogs");
            if (!file.exists()) {
                file.mkdir();
            }
            // Day name, month name, day, year, the literal "at", then 12-hour time with
            // milliseconds and the AM/PM marker, in the device's locale.
            SimpleDateFormat format = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.getDefault());
            String formatedDate = format.format(new Date());
            File logFile;
            logFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "LpgSurveyLogs" + File.separator + fileName);
            // createNewFile returns false without error when the file already exists, so this is
            // safe on every call after the first.
            logFile.createNewFile();
            if (logFile.exists()) {
                // An oversized log is cleared; the current entry is not written in that case.
                if (logFile.length() > 5000) {
                    logFile.delete();
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Append mode keeps earlier entries; no newline is written, so entries follow
                    // one another on a single line of HTML.
                    fos = new FileOutputStream(logFile, true);
                    fos.write(("<p style=\"background:lightgray;\"><strong style=\"background:lightblue;\">&nbsp&nbsp" + formatedDate + " :&nbsp&nbsp</strong>&nbsp&nbsp" + messageBody + "</p>").getBytes());
                }
            }
        } catch (Exception e) {
            // Report problems writing to the log file.
            Log.e(logTag, "Error while logging into file : " + e);
        } finally {

            try {
                // fos stays null when the log was cleared or the file could not be opened
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tag for the Android log error reported in the catch above.
     */
    private static final String logTag = "a";

}
