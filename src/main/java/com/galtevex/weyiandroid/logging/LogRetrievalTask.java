/*
 * Runnable that passes the logger's file and line count to FileUtils.readFile and writes the
 * result, with the file path, to the debug log; retrieveLogs runs it on a new thread.
 */
package com.galtevex.weyiandroid.logging;

import android.util.Log;

import com.galtevex.weyiandroid.libs.FileUtils;

class LogRetrievalTask implements Runnable {
    final FileLogger logger;
    final int lineCount;

    LogRetrievalTask(FileLogger logger, int lineCount) {
        this.logger = logger;
        this.lineCount = lineCount;
    }

    public void run() {
        Log.d("Vantro-LoggingHandler.", "Logs retrieved from File: " + logger.logFile + "\n" +
                FileUtils.readFile(logger.logFile, lineCount));
    }

}
