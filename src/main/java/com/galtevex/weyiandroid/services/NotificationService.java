package com.galtevex.weyiandroid.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.Display;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.SplashActivity;
import com.galtevex.weyiandroid.NotificationAlertActivity;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.listeners.RemoteServiceStub;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.receivers.NotificationServiceCheckReceiver;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************************************
 * 
 * NotificationService: 1.) Keeps a TCP connection to the Notification Server 2.) Retrieves a
 * Notification ID for the device 3.) Shows notifications for messages received over the TCP
 * connection.
 * 
 * 
 ****************************************************************************************************/
public class NotificationService extends Service {

    // Misc Class and Variables
    AppSettings                 settings;
    boolean                     verbose;
    private Tracker       tracker;

   /**
    * Static, so it is shared by every instance; acquireWakeLock overwrites it on each call.
    */
   private static PowerManager.WakeLock wakeLock;

    Socket socket;
    SocketBackgroundProcess     socketThread;

    String privateId;
    String lastToken;
    String                      deviceToken;

    boolean                     started                                          = false;
    Boolean hasPrivateId = false;
    Boolean                     inForeground                                     = false;
    private int                 pendingCount                                     = 0;
    private int lastStatus = 0; 

    // / Android Alarm Variables
    private int wakeCheckRequestCode = 111;
    private int                 notifyRequestCode                                = 222;
    
    private SocketCheckThread checkThread;
    
    boolean tokenChanged = false;


    // / Sockets and Handlers
    TcpMessageReader            messageHandler;
    /**
     * Handed out by onBind; it reports only hasPrivateId and privateId.
     */
    public final RemoteServiceStub       binder = new NotificationServiceListener(this);
  
    private ConnectivityManager connectivityManager;
    private android.net.NetworkInfo     networkInfo;
    
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver( this);
    private int retryCount = 0;
    
    
    private BroadcastReceiver  mainPageReceiver   = new MainPageStateReceiver(this);
    
    

    // END OF INITIALIZERS

    /******************************************************************************************************
     * 
     * System Methods
     * 
     ******************************************************************************************************/

    @Override
    public void onCreate() {
	super.onCreate();
    	
    	tracker = ((AnalyticsApplication) getApplicationContext()).getTracker();
    	// Wraps the previous default handler and applies to every thread in the process; an
    	// earlier CrashReporter is not wrapped again.
    	Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread
			.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
    	
	registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	// A first start runs initialize() twice, here and again in onStartCommand.
	initialize();
    } // end of onCreate


    @Override
    public void onDestroy() {
	super.onDestroy();

	shutdownService();
    }

    private void shutdownService(){
    	FileLogger.getInstance().log("Kestro Notification Service has been shutdown...", 'w', "Kestro-NotificationSrv", true );

    	unregisterReceiver(mainPageReceiver);
    	unregisterReceiver(connectivityReceiver);
	// Stop TCP thread and destroy socket
	try {
	    // The thread is stopped before the socket is closed; a null socket throws here and the
	    // general catch logs it.
	    socketThread.stop();
	    socket.close();

	} catch (IOException e) {
		logError(e, "Unable to close Notification Socket", true, false, true);
	    socket = null;
	} catch (Exception e) {
	    socket = null;
	    logError(e, "Unable to close Notification Socket", true, false, true);
	} // end of try/catch
	
	//Also stop the checkThread
			if(checkThread != null && checkThread.handler != null){
				// A looper thread ends when its looper quits (an interrupt does not end it); the
				// field keeps its reference.
				checkThread.handler.getLooper().quit();
			}
    	
    	stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
	FileLogger.getInstance().log("Kestro Notification Service has been bound...", 'i', "Kestro-NotificationSrv", false );
	return binder;
    } // end of onBind()

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	FileLogger.getInstance().log("Kestro Notification Service has been started...", 'i', "Kestro-NotificationSrv", true );
	
	
	initialize();
	
	// START_STICKY has the system recreate the service after it is killed, possibly with a null
	// intent; the intent is never read, so that is harmless.
	return Service.START_STICKY;
    } // end of onStartCommand()

    /******************************************************************************************************
     * 
     * Client Methods
     * 
     * 
     ******************************************************************************************************/

    public void initialize() {
	settings = new AppSettings(getApplicationContext(), null);
	// deviceToken holds the notification server IP; checkConnection compares it with the stored
	// value to detect a server change.
	deviceToken = settings.getNotificationServerIp();

	// Only turned on here, never back off.
	if (AppConfig.isDebugBuild(getApplication().getBaseContext())) {
	    verbose = true;
	} // end of if

	// Each call replaces the thread object; one that is already running is stopped first.
	if( socketThread != null && socketThread.running ){
		socketThread.stop();
	}
	socketThread = new SocketBackgroundProcess( NotificationService.this);
	
	///Register the MainPageStateReceiver
		IntentFilter mainPageFilter = new IntentFilter();
		mainPageFilter.addAction("com.galtevex.weyiandroid.customer.mainPageInBackground");
		mainPageFilter.addAction("com.galtevex.weyiandroid.customer.mainPageInForeground");
		// Registered on every initialize(); shutdownService unregisters it once.
		this.registerReceiver(mainPageReceiver, mainPageFilter);
		
    connectivityManager = (android.net.ConnectivityManager) getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);     
    // Snapshot taken at start-up; checkConnection refreshes it.
    networkInfo = connectivityManager.getActiveNetworkInfo();
	    
    
    //Start the Connection Check Thread
      startCheckThread();
	
	/// Based on if there is a currently stored privateId, lets try to start-up our handlers based on our current state.
	if (!settings.getRegistrationId().equalsIgnoreCase("")) {
		
		FileLogger.getInstance().log("Have KestroPrivateNotifactionID...", 'v', "Kestro-NotificationSrv", false );
		// The stored registration ID is the private ID; an empty string means none has been issued
		// yet.
		privateId = settings.getRegistrationId();
		hasPrivateId = true;
		
	    // With no network, no connection is tried now; the check thread retries through
	    // checkConnection every 15 seconds.
	    if( (networkInfo != null)  && ( networkInfo.isConnectedOrConnecting() ) ) {
		FileLogger.getInstance().log("Have Connection...", 'v', "Kestro-NotificationSrv", false );
		runTcpClient();
	    } // end of if

	} else {
		FileLogger.getInstance().log("Retrieving KestroPrivateNotificationID...", 'v', "Kestro-NotificationSrv", false );
		// restart=false: once the ID arrives the socket starts, without registering the device again.
		requestNotificationId( false );

	} // end of else if
	
	
	//Now schedule the periodic service check
	scheduleWakeCheck();
	
    } // end of initialize()


    /**
     * Check Tool to see if the app is currently in the foreground or not
     * 
     * 
     * @param context
     * @return
     */
    public static boolean isAppInForeground(Context context) {
	boolean isInForeground = false;

	ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

	// Check if the app is currently in the foreground or not
	RunningAppProcessInfo foregroundApp = m.getRunningAppProcesses().get(0);
	if (foregroundApp.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	    
	    // An app is currently in the Foreground... is it us?
	    if (foregroundApp.processName.equalsIgnoreCase(context.getPackageName())) {
		// Yup, it’s us who are in the foreground
		// Unlike isUserActive, the keyguard is not consulted, so a locked screen still counts as
		// foreground.
		isInForeground = true;
	    } // end if
	} // end if

	return isInForeground;
    }


    
    public static boolean isUserActive(Context context) {
	boolean isUserActive = false;

	ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

	// Check if the app is currently in the foreground or not
	RunningAppProcessInfo foregroundApp = m.getRunningAppProcesses().get(0);
	if (foregroundApp.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	    
	    // An app is currently in the Foreground... is it us?
	    if (foregroundApp.processName.equalsIgnoreCase(context.getPackageName())) {
		// Yup, it’s us who are in the foreground; the user is active unless the screen is locked
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// In the foreground but behind the lock screen counts as not active.
		isUserActive = !keyguardManager.inKeyguardRestrictedInputMode();
	    } // end if
	} // end if

	return isUserActive;
    }


private void runTcpClient() {
	retryCount = 0;

    // A connection is attempted only once an ID is held; otherwise the ID is requested first.
    if( hasPrivateId ) {
	FileLogger.getInstance().log("runTcpClient: About to run TCP CLient. ", 'w',
			"Kestro-NotificationSrv", true);
    	// Start a client, and establish connection to the Notification Server.
	FileLogger.getInstance().log("About to start SocketThread...", 'd',
			"Kestro-NotificationSrv", false);
    	socketThread.start();
    } else {
    	FileLogger.getInstance().log("runTcpClient: No KestroPrivateNotificationId has been established yet. Will retry in 15secs...", 'w',
			"Kestro-NotificationSrv", true);

		requestNotificationId( false );
    } // end of if/else
	
} // end of runTcpClient()


// Message "2" is never sent
void sendTcpMessage(String message, boolean retry) {
	
	// The keep-alive probe from checkConnection therefore ends here.
	if( !message.equalsIgnoreCase("2")){
		
		
	try {

		if (socket != null) {
		    // A new writer is made per message and never closed, since closing it would close the
		    // socket's stream.
		    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),
			    true);
		    // No line terminator is added; any framing must already be in the message.
		    out.print(message);
		    // Autoflush acts only on println/printf/format, so print needs this explicit flush.
		    out.flush();
	
		    if (verbose == true) {
			if (!message.equalsIgnoreCase("1")) {
			    FileLogger.getInstance().log("Sending TCP Message: " + message, 'i', "Kestro-NotificationSrv", true);
			} else {
			    FileLogger.getInstance().log("Sending TCP Message: " + message, 'i', "Kestro-NotificationSrv", true);
			} // end of if
	
		    } else {
		    	FileLogger.getInstance().log("Sending TCP Message:" + message, 'd', "Kestro-NotificationSrv", true);
		    } // end else
		} else {
	
		    // Only verbose (debug) builds put the message text into the log.
		    if (verbose) {
			FileLogger.getInstance().log("sendTcpMessage: Notification Socket is null, unable to send message: " + message, 'w',
				"Kestro-NotificationSrv", true);
		    } else {
			FileLogger.getInstance().log(
				"sendTcpMessage: Notification Socket is null, unable to send message.", 'w',
				"Kestro-NotificationSrv", true);
		    } // end else
		} // end if/else
	
	} catch (UnknownHostException e) {
		logError(e, "sendTcpMessage: Unable to find host for Notification Socket", true, false, true);
	} catch (IOException e) {
		logError(e, "sendTcpMessage: IOException error occurred with the Notification Socket", true, false, true);
	} catch (Exception e) {
		logError(e, "sendTcpMessage: Unexpected exception error with Notification Socket", true, false, true);
	} // end of try/catch
	} //end of if
} // end of sendTcpMessage()



    /******************************************************************************************************
     * 
     * handleIncomingMessage()
     * 
     * Handles a message by its id. For a notification message, a small notification is shown while
     * the main page is in the foreground or the user is active with the screen on; otherwise the
     * notification activity is launched.
     * 
     * 
     * @param id
     * @param title
     * @param message
     * 
     ******************************************************************************************************/
    final void handleIncomingMessage(String id, String title, String message) {
	// A non-numeric id throws NumberFormatException, which is not caught here.
	switch (Integer.parseInt(id)) {
	    case 0:
	    	FileLogger.getInstance().log("Message Id (0) received...", 'i', "Kestro-NotificationSrv", false );
		break;

	    case 1:
	    	
	    	// While the main page is in the foreground a small notification always suffices;
	    	// otherwise it depends on the user being active with the screen on.
	    	if( !inForeground) {
	    		FileLogger.getInstance().log("Message Id (1), Creating a Notification...", 'i', "Kestro-NotificationSrv", false );
		    	
	    		if( isUserActive(getApplicationContext()) && isScreenOn2()){
			    	FileLogger.getInstance().log("Application in Foreground, pushing small notification...", 'i', "Kestro-NotificationSrv", false);
		    		showNotification(title, message);
		    	} else {
		    		
			    	// The lock is acquired with ACQUIRE_CAUSES_WAKEUP around the activity launch
			    	// and times out after 3 seconds anyway.
			    	acquireWakeLock(getApplicationContext());
			    	
			    	FileLogger.getInstance().log("handleIncomingMessage: Pushing KestroNotification...", 'w', "Kestro-NotificationSrv", true);
			    	launchNotificationActivity(title, message);
			    	
		        	releaseWakeLock(getApplicationContext());
		    	}
		    	
	    	} else {
	    		FileLogger.getInstance().log("Application in Foreground, pushing small notification...", 'i', "Kestro-NotificationSrv", false);
	    		showNotification(title, message);
	    	} // end of if
	    	
		break;

	    case 2:
	    	FileLogger.getInstance().log("Message Id (2) received...", 'i', "Kestro-NotificationSrv", false );
		break;

	    case 3:
	    	FileLogger.getInstance().log("Message Id (3) received...", 'i', "Kestro-NotificationSrv", false );
		break;

	    case 4:
	    	FileLogger.getInstance().log("Message Id (4) received...", 'i', "Kestro-NotificationSrv", false );
		break;

	    // Always a small notification, whatever the app or screen state; the log lines reuse the
	    // id 1 text.
	    case 20:
	    	FileLogger.getInstance().log("Message Id (1), Creating a Notification...", 'i', "Kestro-NotificationSrv", false );
	    	FileLogger.getInstance().log("Application in Foreground, pushing small notification...", 'i', "Kestro-NotificationSrv", false);
    		showNotification(title, message);
    		
	    	
		break;
		
		
	    default:
	    	FileLogger.getInstance().log("Message Id (Default)...", 'i', "Kestro-NotificationSrv", false );
		break;

	} // end of switch

       

    } // end of handleIncomingMessage()


    public boolean isScreenOn2() {

    	boolean isOn = false;
     	// Display.getState exists from API 20; any display not fully off, dim or doze included,
     	// counts as on.
     	if( Build.VERSION.SDK_INT >= 20 ) {
    	        	    DisplayManager dm = (DisplayManager) this.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);

    	boolean screenOn = false;
    	        	    for (Display display : dm.getDisplays()) {
    	        	        if (display.getState() != Display.STATE_OFF) {
    	        	            screenOn = true;
    	        	        } 
    	        	    } 
    	        	    isOn = screenOn;
    	
    	} else {
    		
    		   PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE); 
               isOn = powerManager.isScreenOn();
    		
    	}
    	
    	   
        	    return isOn;

    }

    
    
    /*******************************************************************************************************
     * showNotification()
     * 
     * 
     * 
     *******************************************************************************************************/
    private void showNotification(String title, String message) {

    	final Context appContext = getBaseContext();

    	
		Intent inboxIntent = new Intent(Intent.ACTION_VIEW);
		inboxIntent.setClass(getApplicationContext(), SplashActivity.class);
		inboxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		// The nanoTime-based request code gives each notification its own PendingIntent instead of
		// reusing an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity( appContext, (int) System.nanoTime(), inboxIntent, 0);

		
	Uri uri;
	
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext);
			mBuilder.setSmallIcon(R.drawable.weyi_gcm_logo)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(title)
				.setAutoCancel(true);

	
	if (isUserActive(getApplicationContext())) {
		uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	} else {
	    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}
	
        mBuilder.setLights(Color.BLUE, 500, 500);
        // The first value is the initial delay, then on/off pairs: 500 ms wait and four 500 ms
        // pulses, 4.5 s in all.
        long[] pattern = {500,500,500,500,500,500,500,500,500};
        mBuilder.setVibrate(pattern);
        mBuilder.setSound(uri);
		
		if(contentIntent != null){
			mBuilder.setContentIntent(contentIntent);
		}
		
		NotificationManager notificationManager = (NotificationManager) 
		appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The id is fixed, so each new notification replaces the one before.
		notificationManager.notify(123654, mBuilder.build());
		FileLogger.getInstance().log("Notification complete...", 'v', "Kestro-NotificationSrv", false);

    } // end of showNotification()

    
    private void launchNotificationActivity(String title, String message) {
           	

    	// Re-read so isInService reflects the current value; while it is set, no activity is
    	// launched.
    	settings = new AppSettings( getApplicationContext(), null);
    	
    	if( !settings.isInService() ){
		Intent alertIntent = new Intent( getApplicationContext(), NotificationAlertActivity.class);
		// Starting an activity from the application context requires NEW_TASK.
		alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		
		if( !isAppInForeground(getApplicationContext()) ){
			// The existing task is cleared only when the app is not showing, so a visible screen
			// is not torn down.
			alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		
		// Pass the notification's title and message to the activity
		alertIntent.putExtra("1016", title);
		alertIntent.putExtra("1017", message);
		
		
		try{
	    	getApplicationContext().startActivity(alertIntent); 
		} catch( android.util.AndroidRuntimeException e ) {
		    // Logged as a crash, which also broadcasts the service check action.
		    logError(e, null, false, true, true);
		}
	    	
		FileLogger.getInstance().log("Notification Activity launched...", 'v', "Kestro-NotificationSrv", false);
    	}
    	
    }
    
  
    
    


   private void startCheckThread(){
	   if(checkThread != null && checkThread.handler != null){
	   checkThread.handler.getLooper().quit();
		}
		// At most one check thread runs; the earlier one's looper is quit first.
		checkThread = new SocketCheckThread(NotificationService.this);
		checkThread.start();
   }
    
    
    
    /*******************************************************************************************************
     * requestNotificationId
     * 
     * Requests a Notification ID for the device from the server.
     * 
     * 
     * 
     *******************************************************************************************************/
    void requestNotificationId( final boolean restart ) {
	FileLogger.getInstance().log("Retrieving a Notification ID...", 'i', "Kestro-NotificationSrv", true );
	// The listener (re)starts the socket once the ID arrives; the restart flag decides whether the
	// device is registered again with that ID.
	settings.sendGetRequest( new RetrieveIdListener(NotificationService.this, restart), "WEYIServer/DeviceToken" );

    } // end of requestNotificationId()
    


void restartSocket( boolean restart ){

	
		// Stopped only when running; restart=false leaves the socket down until a later check.
		if( socketThread.running ){
			socketThread.stop();
		}
		
		if( restart ){
			runTcpClient();
		} // end if
		
} // end of restart


/**
 * Runs every 15 seconds from SocketCheckHandler and on connectivity broadcasts. A server change
 * resets the ID first; otherwise the registration and then the socket are checked.
 */
final void checkConnection(){
	settings = new AppSettings( getApplicationContext(), null);
	
	if( !settings.getNotificationServerIp().equalsIgnoreCase(deviceToken) ){
		/// The server has changed, so lets update this
			deviceToken = settings.getNotificationServerIp();
		
			privateId = null;
			// Clearing the stored ID makes a later initialize() request a new one as well.
			settings.setRegistrationId("");
			
			hasPrivateId = false;
			
		requestNotificationId( true );
		
		
		tokenChanged = true;
		
		
	} else { //If the Device Token has not been changed, lets just check the current socket
		
		
			//Re-register the device if the registration ID has changed
			if( !settings.getCurrentRegistrationId().equalsIgnoreCase( settings.getRegistrationId() )){
		    	// Re-registers whenever the current and stored registration IDs differ, on every
		    	// check until they match.
		    	registerDevice();
		    } // end of if   
			
			networkInfo = connectivityManager.getActiveNetworkInfo();
			
		    if (networkInfo == null) {
		    	FileLogger.getInstance().log("manualNetworkCheckForStatus: NetworkInfo is returning a null object reference. Closing threads and sockets till connection is re-established...", 'w', "Kestro-NotificationSrv", true);
		    	
		    	// No active network: the socket is stopped and not restarted until a later check
		    	// sees a connection.
		    	restartSocket( false );
		    } else if( !networkInfo.isConnectedOrConnecting() && ! networkInfo.isConnected()){

				//Obviously since there is no connection, we need to have the threads and sockets to be closed until connection is re-established.
			
			    restartSocket( false );
				
			
			// They have some sort of connection, so lets check the Notification Socket
			}  else {
				if( socketThread != null ){
							
					if( socketThread.running ){
						
						if( socket != null ){
						if( socket.isConnected() && !socket.isClosed() ){
							
							if( !hasPrivateId ){
								requestNotificationId( false );
								
							} else {
								// Sent as the keep-alive probe, but sendTcpMessage drops "2".
								sendTcpMessage("2", true);
							}
						} else {
							
							
							if( socket.isClosed() ){
								this.restartSocket( true );
							} else {
								this.restartSocket( true );
							}
							
						} // end of if/else
						} else {
							//restart socket - socket is null
							this.restartSocket( true );
						}
					} else {
						runTcpClient();
					} // end of if/else
					
					
				} else { //SocketThread is null
					// Recreated here so runTcpClient has a thread object to start.
					socketThread = new SocketBackgroundProcess(NotificationService.this); //We re-initialize here to try and avoid a null pointer
					
					runTcpClient();
				} // end of if
			} // end of if/else
		
		
		
		} // end of if/else
	
	
} // end of checkConnection()    
    
    
    
    
 /**
  * Each call makes a new lock and overwrites the static field; an earlier lock is then freed only
  * by its 3-second timeout.
  */
 public static void acquireWakeLock(Context appContext) {
	        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE); 
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
	        wakeLock.acquire(3000);
	        // Not reference counted, so a single release frees it however often it was acquired.
	        wakeLock.setReferenceCounted(false);
	    }
	
	 private void releaseWakeLock(Context appContext){

			try {
			// A failed release is only logged, not rethrown.
			wakeLock.release();
			}catch( Exception e ) {
				logError(e, "Exception thrown when attempting to release WakeLock", true, false, false);
			}
			
		} // end of releaseWakeLock()

    
    
	 private void scheduleWakeCheck(){



	
			try{	
				
		
				    FileLogger.getInstance().log("Attempting to set the AlarmManager to periodically check Notification Service...", 'i', "Kestro-NotificationSrv", true);
			
				    // Every 15-mins, check the Notification Service
				    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			// Retrieve a PendingIntent that will perform a broadcast
			    Intent serviceIntent = new Intent(getApplicationContext(), NotificationServiceCheckReceiver.class);
			    serviceIntent.setAction("com.galtevex.weyiandroid.CHECK_NOTIFICATION_SERVICE");
			   
			    //Make sure any other alarms are canceled
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, serviceIntent, 0);
	            // This cancels alarms set under request code 0; the repeating alarm below uses
	            // wakeCheckRequestCode.
	            alarmManager.cancel(pendingIntent);
	            
			    // With the same request code, intent and action, each call replaces the earlier
			    // alarm rather than adding another.
			    PendingIntent uniquePendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
			    	    wakeCheckRequestCode, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    
	            
	            
	            // ELAPSED_REALTIME does not wake the device; the first check fires at once, then
	            // roughly every 15 minutes.
	            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 
	            		(AlarmManager.INTERVAL_FIFTEEN_MINUTES), uniquePendingIntent);	
	            
				    
			    FileLogger.getInstance().log("AlarmManager has been set. Notification Service will be checked periodically...", 'i', "Kestro-NotificationSrv", true);
			
			    
			    
			}catch( Exception e ) {
				logError(e, "Service WakeCheck failed to set the AlarmManager for checking the Notification Service", true, false, true);
			}
		    
		    
	    
	 } // end of scheduleWakeCheck()    

	
	 
	 /*******************************************************************************************************
	  * logError
	  * 
	  * 
	  * 
	  *******************************************************************************************************/
	 final void logError( Exception exception,  String additionalMsg, boolean useSystemLogger, boolean crashed, boolean verbose ) {

		 // A null, empty or single-space message logs only the exception; with useSystemLogger the
		 // exception message comes first and the extra text follows after "(CONT)".
		 if( additionalMsg != null && !additionalMsg.equalsIgnoreCase("") && !additionalMsg.equalsIgnoreCase(" ")){
			 if( !useSystemLogger ){
				 FileLogger.getInstance().log(ErrorFormatter.format( Thread.currentThread().getName(), exception) + ": " + additionalMsg, 'e', "Kestro-NotificationSrv", true);
			 }else {
				 FileLogger.getInstance().log(ErrorFormatter.format( Thread.currentThread().getName(), exception) + ": " + exception.getMessage() +"\n(CONT): " + additionalMsg, 'e', "Kestro-NotificationSrv", true);
			 }
		 } else {
			 FileLogger.getInstance().log(ErrorFormatter.format( Thread.currentThread().getName(), exception ) +": " + exception.getMessage(), 'e', "Kestro-NotificationSrv", true);

		 } // end of if/else


		  		// Every error is reported to the tracker, so this needs onCreate to have set the
		  		// tracker.
		  		tracker.send( new HitBuilders.ExceptionBuilder()
		  		.setDescription(ErrorFormatter.format(Thread.currentThread().getName(), exception))
		  		.setFatal( crashed ).build());
		  		
		  		// A crash also asks for the service check, which restarts the service if it has
		  		// stopped.
		  		if( crashed ) {
		  			
		  			// Checking Notification Service for any shutdowns...
		  			sendBroadcast( new Intent("com.galtevex.weyiandroid.CHECK_NOTIFICATION_SERVICE"));

		  		}
		  		
	 
	 }
	

	 

	public void registerDevice(){
		
		// Payload: {"DeviceTypeCodeId":4,"WEYIDevice":{"WEYIDeviceToken":<registration ID>}};
		// accumulate on an absent key just puts the value.
		JSONObject jData = new JSONObject();
		try {
			
			JSONObject deviceObj = new JSONObject();
			
			jData.put( "DeviceTypeCodeId", 4 );
			deviceObj.put("WEYIDeviceToken", settings.getRegistrationId());
			jData.accumulate("WEYIDevice", deviceObj);
			
		} catch (JSONException e) {
			// On a JSON error no request is sent and nothing is logged.
			return;
		}
		
		settings.sendPostRequest( new DeviceRegistrationListener(NotificationService.this), "Provider/Device", jData);
		
	}
     
}
