package com.galtevex.weyiandroid.logging;

import android.os.Environment;
import android.util.Log;

import com.galtevex.weyiandroid.chat.RoleHolder;
import com.galtevex.weyiandroid.libs.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileLogger {

    private static FileLogger instance;

    long logSizeBefore;
    long dumpSizeBefore;
    long logSizeAfterCopy;
    long dumpSizeAfterCopy;
    long logSizeFinal;
    long dumpSizeFinal;

    private String logFileName;
    private String dumpFileName;
    File logFile;
    private File dumpFile;
    /**
     * Singleton getter
     */
    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            Log.w("Vantro-LoggingHandler.", "*****LOGGING HANDLER: Instance == null.*****");
            instance = new FileLogger();
            instance.setLogFileName(Environment.getExternalStorageDirectory() +  "/vantro" + RoleHolder.role + ".log");
        }
        return instance;
    }

    private FileLogger() {}

    public String getLogFileName() {
        return logFileName;
    }

    private void setLogFileName(String logFileName) {
        if (isStorageAvailable(true)) {
            this.logFileName = logFileName;
            setLogFile(new File(this.getLogFileName()));
        }
    }

    public String getDumpFileName() {
        return dumpFileName;
    }

    private void setDumpFileName(String dumpFileName) {
        if (isStorageAvailable(true)) {
            this.dumpFileName = dumpFileName;
            setDumpFile(new File(this.getDumpFileName()));
        }
    }

    private void setLogFile(File f) {
        if (isStorageAvailable(true)) {
            if (!fileExists(this.logFile)) {
                Log.e("Vantro-test", "setVantroLogFile: File was not created...");
                this.logFile = f;
            } else {
                Log.e("Vantro-test", "setVantroLogFile: File WAS already created...");
            }
            if (this.logFile.length() <= 0) {
                writeLogToFile("Initializing log file for first time...", 'v', "Vantro-LoggingHandler.");
            }
        }
    }
    private void setDumpFile(File f) {
        if (isStorageAvailable(true)) {
            this.dumpFile = f;
        }
    }

    /**
     * Test media storage
     */
    public boolean isStorageAvailable(boolean fileAccessReqd) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (fileAccessReqd == false && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * Echoes logs from application to Android's LogCat and/or to the logging
     * file.
     * @param message : the log message to send
     * @param level : log level (same as android's) (v, d, i, w, e)
     * @param tag : log tag. If using Android's LogCat
     * @param sendToFile : write log to device's external public directory
     */
    public void log(String message, char level, String tag, boolean sendToFile) {
        if(!isStorageAvailable(true) || message == null) {
            return;
        } else if(!fileExists(logFile)) {
            Log.e("Vantro-LoggingHandler.", "*****LOGGING HANDLER: This should never occur. The logging file cannot be found!*****");
        }

        switch (level) {
            case 'd':
                if(tag == null)
                    Log.d("Vantro-LoggingHandler.", "LOGGING HANDLER: " + message);
                else
                    Log.d(tag, message);
                if(sendToFile == true)
                    writeLogToFile(message, level, tag);
                break;
            case 'e':
                if(tag == null)
                    Log.e("Vantro-LoggingHandler.", "LOGGING HANDLER: " + message);
                else
                    Log.e(tag, message);
                writeLogToFile(message, level, tag);
                break;
            case 'i':
                if(tag == null)
                    Log.i("Vantro-LoggingHandler.", "LOGGING HANDLER: " + message);
                else
                    Log.i(tag, message);
                if(sendToFile == true)
                    writeLogToFile(message, level, tag);
                break;
            case 'v':
                if(tag == null)
                    Log.v("Vantro-LoggingHandler.", "LOGGING HANDLER: " + message);
                else
                    Log.v(tag, message);
                if(sendToFile == true)
                    writeLogToFile(message, level, tag);
                break;
            case 'w':
                if(tag == null)
                    Log.w("Vantro-LoggingHandler.", "LOGGING HANDLER: " + message);
                else
                    Log.w(tag, message);
                writeLogToFile(message, level, tag);
                break;
        }
    }

    /**
     * Writes the log message to file: the log file is copied to the dump
     * file, then the new message followed by at most 1999 lines of the
     * dump file is written to the log file, and the dump file is deleted
     */
    private synchronized void writeLogToFile(String message, char level, String tag) {
        if(!isStorageAvailable(true)) {
            return;
        } else {
            instance.setDumpFileName(Environment.getExternalStorageDirectory() + "/vantro" + RoleHolder.role + "DUMP.log");
            Log.e("Vantro-LoggingHandler.", "WriteLogToFile: Start");
        }

        try {
            long maxNumberOfLogLines = 1999;

            //Copy the log file to the dump file
            logSizeBefore = logFile.length();
            dumpSizeBefore = dumpFile.length();
            FileUtils.renameFile(logFile,dumpFile);
            logSizeAfterCopy = logFile.length();
            dumpSizeAfterCopy = dumpFile.length();

            //Get current date and time to use as log prefix
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datestamp = sdf.format(Calendar.getInstance().getTime());

            //Write the log file from the beginning; read back the old lines from the dump file
            PrintWriter outputWriter;
            try {
                outputWriter = new PrintWriter(new FileWriter(logFile, false));
                if(dumpFile.length() > 0) {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(dumpFile));
                    String dumplines;
                    outputWriter.append(datestamp + " " + level + "/" + tag + ": " + message + "\n");
                    while (maxNumberOfLogLines != 0 && (dumplines = bufferedReader.readLine()) != null) {
                        outputWriter.append(dumplines);
                        outputWriter.append(System.getProperty("line.separator"));
                        maxNumberOfLogLines--;
                    }
                    bufferedReader.close();
                } else {
                    outputWriter.write(datestamp + " " + level + "/" + tag + ": " + message + "\n");
                }
                outputWriter.flush();
                outputWriter.close();
                logSizeFinal = logFile.length();
                dumpSizeFinal = dumpFile.length();
                FileUtils.deleteFile(this.getDumpFileName());
            } catch (IOException e) {
                Log.e("Vantro-LoggingHandler.", "LOGGING HANDLER: IOException occurred while writing log to file: " + e);
            }
        } catch (Exception e) {
            Log.e("Vantro-LoggingHandler.", "LOGGING HANDLER: Exception occurred while copying log files: " + e);
        }
    }

    /**
     * Reads the given number of lines from the log file on a background
     * thread and posts them to the LogCat.
     */
    public void retrieveLogs(int numberOfLines) {
        if(!isStorageAvailable(true)) {
            return;
        }

        LogRetrievalTask mTask = new LogRetrievalTask(this,numberOfLines);

        Thread mThread = new Thread(mTask);
        mThread.start();
    }

    /**
     * Utility method that checks for the file's existence
     */
    private boolean fileExists(File f) {
        return (!isStorageAvailable(true) || f == null) ? false : f.exists();
    }
}
