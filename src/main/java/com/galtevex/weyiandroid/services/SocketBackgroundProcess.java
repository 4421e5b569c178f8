/*
 * Runs the notification socket on its own thread. run() builds the registration message from
 * service.privateId, connects, sends the message and starts a TcpMessageReader, then sleeps in 300
 * ms steps until interrupted. stop() interrupts the thread and closes service.socket. run() clears
 * thread on exit so that start(), which only acts when thread is null, can launch a new one.
 */
package com.galtevex.weyiandroid.services;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

class SocketBackgroundProcess implements Runnable {
  boolean running;
  Thread thread;
  NotificationService service;

  SocketBackgroundProcess(NotificationService s) {
    this.service = s;
    running = false;
  }

  public void start() {
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
      running = true;
    }
  }

  public void stop() {
    if (thread != null) {
      // Closing the socket also ends a blocking read on it; service.socket becomes null only if
      // close() throws.
      thread.interrupt();
      try {
        if (service.socket != null)
          service.socket.close();
      } catch (IOException ioe) {
        service.logError(ioe,
            "SocketBackgroundProcess: Unable to close Notification Socket", true, false, true);
        service.socket = null;
      } finally {
        running = false;
      }
    }
  }

  public void run() {
    try {
      FileLogger.getInstance().log("SocketBackgroundProcess(run): Starting Notification Socket...",
          'w', "Weyi-NotificationSrv", true);
      try {
        //Set up outgoing SocketStream object
        service.lastToken = "{\"DeviceType\": \"Android\",\"DeviceToken\": \"" + service.privateId + "\"}";
        service.socket = new Socket(service.deviceToken, 50002);
        service.socket.setKeepAlive(true);
        // With a 5-second read timeout, TcpMessageReader turns a quiet connection into Refresh and
        // starts its next read.
        service.socket.setSoTimeout(5000);
        service.sendTcpMessage(service.lastToken, true);
        if (service.messageHandler != null)
          service.messageHandler.cancel(true);
        service.messageHandler = new TcpMessageReader(service);
        // From API 11 the reader runs on the thread-pool executor, so its blocking read does not
        // wait behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          service.messageHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
          service.messageHandler.execute(new Void[0]);
      } catch (UnknownHostException uhe) {
        service.logError(uhe,
            "SocketBackgroundProcess(run): Unable to find host for Notification Socket", true, false, true);
        // A failed connect calls service.socketThread.stop() and sets service.started; the generic
        // Exception branch only logs.
        service.socketThread.stop();
        service.started = true;
      } catch (IOException ioe) {
        service.logError(ioe,
            "SocketBackgroundProcess(run): IOException error occurred with the Notification Socket", true, false, true);
        service.socketThread.stop();
        service.started = true;
      } catch (Exception e) {
        service.logError(e,
            "SocketBackgroundProcess(run): Any other Exception occurred with the Notification Socket", true, false, true);
      }

      //keep the thread alive
      while (!Thread.interrupted()) {
        // An interrupt during sleep throws InterruptedException, and one between sleeps is seen
        // and cleared by Thread.interrupted(); either way finally runs.
        Thread.sleep(300);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      service.logError(e,
          "SocketBackgroundProcess(run): InterruptedException thrown to stop thread from running", true, false, false);
    } finally {
      thread = null;
    }
  }
}
