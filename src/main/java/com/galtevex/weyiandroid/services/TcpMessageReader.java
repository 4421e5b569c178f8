/*
 * Reads one line at a time from the notification socket and answers it. Each instance reads a
 * single line in doInBackground. onPostExecute then handles that line and, unless the stream has
 * ended, stores a new TcpMessageReader in service.messageHandler and runs it, so reading goes on
 * as a chain of one-shot tasks. A timeout becomes "Refresh" and just starts the next read. End of
 * stream becomes "DelayRefresh", which closes the socket, calls
 * service.requestNotificationId(true) and ends the chain.
 */
package com.galtevex.weyiandroid.services;

import android.os.AsyncTask;
import android.os.Build;

import com.galtevex.weyiandroid.libs.JsonBuilder;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

class TcpMessageReader extends AsyncTask {
  private String id = null;
  private String message = "";
  private String additionalInfo = "";
  /**
   * Carries the result from the background step to handleMessage: null, "Refresh", "DelayRefresh"
   * or the text read.
   */
  private String receivedLine = "";
  NotificationService service;

  TcpMessageReader(NotificationService s) {
    this.service = s;

  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Boolean doInBackground(Object[] params) {
    return RetrieveTcpMessage((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    handleMessage((Boolean)result);
  }

  /**
   * Always returns true; the outcome is passed through receivedLine, not the return value.
   */
  protected Boolean RetrieveTcpMessage(Void... voids) {
    try {
      if (service.socket != null) {
        InputStream in = service.socket.getInputStream();
        try {
          if ((receivedLine = readLine(in)) != null)
            FileLogger.getInstance().log ("RetrieveTcpMessage(inBackground):  " + receivedLine, 'i',
                "Weyi-NotificationSrv", false);

          FileLogger.getInstance().log(
              "RetrieveTcpMessage(inBackground): Message is null " + receivedLine, 'i',
              "Weyi-NotificationSrv", false);
          // readLine returns null only when the stream ends before any byte of a new line arrives;
          // that is turned into DelayRefresh.
          if (receivedLine == null) {
            receivedLine = "DelayRefresh";
          }
        } catch (SocketException se) {
          FileLogger.getInstance().log(
              "RetrieveTcpMessage(inBackground): Controlled(timeout) SocketException on InputStream: "
                  + se, 'i', "Weyi-NotificationSrv", false);
          receivedLine = "Refresh";
        } catch (IOException ioe) {
          FileLogger.getInstance().log(
              "RetrieveTcpMessage(inBackground): Controlled(timeout) IOException on InputStream: "
                  + ioe, 'i', "Weyi-NotificationSrv", false);
          receivedLine = "Refresh";
        } catch (Exception e) {
          FileLogger.getInstance().log(
              "RetrieveTcpMessage(inBackground): Unexpected exception on InputStream: " + e, 'i',
              "Weyi-NotificationSrv", true);
          // An unexpected failure leaves receivedLine null, which closes the socket below;
          // handleMessage ignores null, so no further read is started.
          receivedLine = null;
        }
        if (receivedLine == null || "DelayRefresh".equals(receivedLine)) {
          FileLogger.getInstance().log("RetrieveTcpMessage(inBackground): Message is null ",
              'i', "Weyi-NotificationSrv", false);
          // An IOException from close() is caught by the outer handler, which sets service.socket
          // to null.
          service.socket.close();
          service.requestNotificationId(true);
        }
      } else {
        FileLogger.getInstance().log(
            "RetrieveTcpMessage(inBackground): NotificationSocket is null. Unable to open inputStream. ", 'w',
            "Weyi-NotificationSrv", true);
      }
    } catch (IOException e) {
      service.logError(e,
          "RetrieveTcpMessage(inBackground): IOException error occurred with the Notification Socket.", true, false, true);
      service.socket = null;
    }

    return true;
  }

  /**
   * One line from the socket, read byte by byte so that nothing after it is taken from the stream
   * (a buffering reader made for each line lost the lines it had read ahead); null at its end.
   */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    // For the bytes "Ping\r\n" the loop collects P, i, n, g, skips the carriage return and stops
    // at the newline, returning "Ping"; a final line with no newline is still returned at end of
    // stream.
    for (int b; (b = in.read()) != '\n'; ) {
      if (b == -1) return line.size() == 0 ? null : line.toString("UTF-8");
      if (b != '\r') line.write(b);
    }
    return line.toString("UTF-8");
  }

  protected void handleMessage(Boolean result) {
    super.onPostExecute(result);
    // Replies are chosen by a case-insensitive match: Failed resends service.lastToken, Ping is
    // answered with OK, OK and P are only logged, Refresh and DelayRefresh do nothing, and
    // anything else is parsed as JSON.
    if (receivedLine != null&& !receivedLine.equalsIgnoreCase("")) {
      try {
        if (receivedLine.equalsIgnoreCase("OK")) {
          if (service.verbose)
            FileLogger.getInstance().log("Notification received from InputStream: "
                + receivedLine, 'i', "Weyi-NotificationSrv", true);
          else
            FileLogger.getInstance().log("Notification received from InputStream: "
                + receivedLine, 'd', "Weyi-NotificationSrv", false);
        }
        else if (receivedLine.equalsIgnoreCase("Failed")) {
          if (service.verbose)
            FileLogger.getInstance().log("Notification received from InputStream: "
                + receivedLine, 'i', "Weyi-NotificationSrv", true);
          else
            FileLogger.getInstance().log("Notification received from InputStream: "
                + receivedLine, 'd', "Weyi-NotificationSrv", false);
          service.sendTcpMessage(service.lastToken, true);
        }
        else if (receivedLine.equalsIgnoreCase("Ping")) {
          if (service.verbose)
            FileLogger.getInstance().log("Notification received from InputStream: "
                + receivedLine, 'i', "Weyi-NotificationSrv", true);
          else
            FileLogger.getInstance().log("Notification received from InputStream: "
                + receivedLine, 'd', "Weyi-NotificationSrv", false);
          service.sendTcpMessage("OK", false);
        }
        else if (receivedLine.equalsIgnoreCase("Refresh") || receivedLine.equalsIgnoreCase("DelayRefresh")) {}
        else if (receivedLine.equalsIgnoreCase("P")) {
          FileLogger.getInstance().log("Notification received from InputStream: "
              + receivedLine, 'd', "Weyi-NotificationSrv", true);
        }
        else {
          FileLogger.getInstance().log("Notification received from InputStream: "
              + receivedLine, 'i', "Weyi-NotificationSrv", true);
          JsonBuilder jb = new JsonBuilder(service.getApplicationContext());
          Object checked = jb.parseJson(receivedLine);
          if(jb.isParsed() && jb.isObject()) {
            JSONObject jObject = (JSONObject) checked;
            // All three keys must be present and not JSON null; for
            // {"Id":"7","Msg":"Hi","AdditionalInfo":""} the service gets ("7", "Hi", "") and the
            // server gets OK, while a missing key or a non-object body gets Failed.
            if (!jObject.isNull("Id") && !jObject.isNull("Msg") && !jObject.isNull("AdditionalInfo")) {
              id = jObject.getString("Id");
              // optString turns a non-string value such as a number into its text form.
              message = jObject.optString("Msg", "");
              additionalInfo = jObject.optString("AdditionalInfo", "");
              service.handleIncomingMessage(id, message, additionalInfo);
              service.sendTcpMessage("OK", false);
            }
            else {
              service.sendTcpMessage("Failed", false);
              FileLogger.getInstance().log("JSON ID is null: " + receivedLine, 'w',
                  "Weyi-NotificationSrv", true);
            }
          }
          else {
            service.sendTcpMessage("Failed", false);
            FileLogger.getInstance().log("Message is not a proper JSON file: " + receivedLine, 'w',
                "Weyi-NotificationSrv", true);
          }
        }
      } catch (JSONException e) {
        // A JSONException is answered with Failed, the same reply a malformed message gets.
        service.logError(e,
            "RetrieveTcpMessage(onPost): JSONException occurred while handling Notification Socket", true, false, true);
        service.sendTcpMessage("Failed", false);
      }

      // Read the next line unless the stream has ended
      if (!receivedLine.equalsIgnoreCase("DelayRefresh")) {
        if (service.messageHandler != null)
          service.messageHandler.cancel(true);
        service.messageHandler = new TcpMessageReader(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          service.messageHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
          service.messageHandler.execute(new Void[0]);
      }
    }
  }
}
