/*
 * Drives one text session with the server. startSession posts StartSession, and
 * SessionInitListener2 then sets the ids, opens a block and starts the poll timer. flushBlock
 * posts the current block's changes to BlockData. handleRecvdInfo applies the server's received
 * data to stored blocks and starts one thread per new image or audio item, whose results come back
 * through storeImage and storeAudio. finishSession sends the final Done block, and endSession
 * stops polling, drops every block and posts EndSession. textBlocks is shared with those threads,
 * so every access locks on the list itself.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

public class TextSession {
	// Configuration
	String baseUrl;
	
	// Context
	Context context;
	Activity activity;
	
	// Status
	public int textSessionId;
	public TextSessionListener listener;
	public int textBlockId;
	/**
	 * Highest TextBlockRecvdId applied so far. It starts at 0, only grows, and is echoed back to
	 * the server in each block request.
	 */
	private int recvdTextBlockId;
	/**
	 * Last text and mode actually sent, compared in buildBlockJson so unchanged content is not
	 * resent.
	 */
	private String previousContent;
	private String previousMode;
	/**
	 * Set by finishSession; once true, flushBlock sends nothing.
	 */
	boolean finished;
	/**
	 * Counts content sends within the current block; beginTextBlock resets it to 0.
	 */
	private int deviceTextSendId;
	private int audioCursor;
	private int imageCursor;
	public MediaSendBatch currentBlock;
	/**
	 * Raw list of MediaSendBatch. It is read and changed from timer and fetch threads, hence the
	 * synchronized blocks.
	 */
	public ArrayList textBlocks;
	public TextSession self;
	public String mode;
	/**
	 * Null until SessionInitListener2 gets a successful start reply.
	 */
	Timer pollTimer;
	
	// Analytics
	private Tracker tracker;
	
	// Initialization
	public TextSession(Context context, Activity activity, TextSessionListener listener){
		// The application context must be an AnalyticsApplication, or this cast throws
		// ClassCastException.
		AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
		tracker = application.getTracker();
		
		// CrashReporter is given the previous default handler; a reporter already in place is
		// not wrapped again.
		Thread.setDefaultUncaughtExceptionHandler(
            new CrashReporter(
                	tracker, Thread.getDefaultUncaughtExceptionHandler(), 
                	context.getApplicationContext()));
		
		this.context = context;
		this.activity = activity;
		this.listener = listener;
		this.self = this;
		this.recvdTextBlockId = 0;
		this.finished = false;
		this.textBlocks = new ArrayList();
	}
	
	// Interface
	public void setMode(String mode){ this.previousMode = this.mode; this.mode = mode; }
	/**
	 * Must run before flushBlock, finishSession or endSession, which build URLs from baseUrl. Both
	 * modes start equal, so only text decides the first send.
	 */
	public void startSession(String baseUrl){
		this.mode = "GC";
		this.previousMode = "GC";
		this.baseUrl = baseUrl;
		
		Context context = this.context;
		String url = baseUrl + "Client/Text/StartSession";
		
		new ApiRequestTask(context, this.activity, new SessionInitListener2(this), HttpMethod.POST, url, true).execute();
	}
	
	/**
	 * Appends a new block and resets the per-block counters, so DeviceTextSendId restarts at 1.
	 * previousContent is kept, so identical text carried into a new block is not resent.
	 */
	void beginTextBlock(int textBlockId){
		this.textBlockId = textBlockId;
		this.currentBlock = new MediaSendBatch(textBlockId, textSessionId);
		synchronized(this.textBlocks){ this.textBlocks.add(this.currentBlock); }
		this.deviceTextSendId = 0;
		this.audioCursor = 0;
		this.imageCursor = 0;
		
		// The listener is handed the new block through onBlockFailed.
		listener.onBlockFailed(this, currentBlock);
	}
	
	/**
	 * Needs currentBlock, so beginTextBlock must have run. Nothing is sent when the JSON could not
	 * be built.
	 */
	final void flushBlock(){
		if(!this.currentBlock.complete && !this.finished){
			JSONObject reqJson = this.buildBlockJson(true);
				
			if(reqJson != null){
				Context context = this.context;
				String url = baseUrl + "Client/Text/BlockData";	
				ApiRequestTask req = 
						new ApiRequestTask(context, this.activity, new UpdateEventListener(this), HttpMethod.POST, url, true);
				req.setJsonBody(reqJson);
				req.execute();
			}
		}
	}
	
	/**
	 * requestReturn becomes RetrieveTextBlockRecvd. Returns null if adding changed content, a
	 * media list or the trailing fields fails. A failure while adding the empty TypedContent is
	 * only logged.
	 */
	private JSONObject buildBlockJson(boolean requestReturn){
		JSONObject result = null;
		JSONObject typed = null;
		JSONArray audio = currentBlock.buildAudioPayload();
		JSONArray images = currentBlock.buildImagePayload();
		
		JSONObject obj = new JSONObject();
		
		// previousContent is null before the first send, and equals(null) is false, so
		// the first call always sends content. A change only in letter case counts as a change.
		if(this.currentBlock.text.equals(this.previousContent)
				&& this.mode.equalsIgnoreCase(this.previousMode)){
			// Unchanged text and mode send an empty TypedContent and leave deviceTextSendId as is.
			typed = new JSONObject();
			
			try{
				obj.put("TypedContent", typed);
			}catch(JSONException e){
				this.logError(e, null, false, false);
			}
		}else{
	        // Example: the first send carries id 1, repeated unchanged flushes send empty objects,
	        // and the next text change sends id 2.
	        this.deviceTextSendId++;
	        this.previousContent = this.currentBlock.text;
	        this.previousMode = this.mode;
	        typed = new JSONObject();
	        try{
	        	typed.put("DeviceTextSendId", this.deviceTextSendId);
	        	typed.put("Content", this.currentBlock.text);
	        	typed.put("Mode", this.mode);
	        	obj.put("TypedContent", typed);
	        }catch(JSONException e){
	        	this.logError(e, null, false, false);
	        	return result;
	        }
		}
        
        // A null payload leaves the key out of the request entirely.
        if(audio != null){
        	try{ obj.put("AudioList", audio); }catch(JSONException e){ this.logError(e, null, false, false); return result; }
        }
        
        if(images != null){
        	try{ obj.put("ImageList", images); }catch(JSONException e){ this.logError(e, null, false, false); return result; }
        }
        
        try{
        	obj.put("TextBlockRecvdId", this.recvdTextBlockId);
        
	        obj.put("RetrieveTextBlockRecvd", requestReturn);
	        obj.put("TextSessionId", this.textSessionId);
	        obj.put("TextBlockId", this.textBlockId);
	        obj.put("Done", this.currentBlock.complete);
	        result = obj;
        }catch(JSONException e){
        	this.logError(e, null, false, false);
        }
        
        return result;
	}
	
	/**
	 * Linear scan returning the first block whose textId matches. Returns null when none matches,
	 * including after endSession has cleared the list.
	 */
	public MediaSendBatch findTextBlock(int textBlockId){
		MediaSendBatch output = null;
		
		synchronized(this.textBlocks){
			Iterator<MediaSendBatch> itr = this.textBlocks.iterator();
			while(itr.hasNext()){
				MediaSendBatch item = itr.next();
				if(item.textId == textBlockId){
					output = item;
					break;
				}
			}
		}
		
		return output;
	}
	
	/**
	 * Ignored when RecvdInfo or RecvdData is absent. Any JSONException is logged, and the rest of
	 * the processing is skipped.
	 */
	void handleRecvdInfo(JSONObject resJson){
		if(!resJson.isNull("RecvdInfo")){
			try{
				if(resJson.getJSONObject("RecvdInfo").isNull("RecvdData")) return;
				
				JSONObject recvdData = resJson.getJSONObject("RecvdInfo").getJSONObject("RecvdData");
				// Only data newer than the last processed block is applied
				if(this.recvdTextBlockId < recvdData.getInt("TextBlockRecvdId")){
					this.recvdTextBlockId = recvdData.getInt("TextBlockRecvdId");
					
					if(recvdData.isNull("TextBlockId")) return;
					
					MediaSendBatch textBlock;
					
					try {
						textBlock = findTextBlock(recvdData.getInt("TextBlockId"));	
					} catch (JSONException ex) {
						logError(ex, null, false, false);
						return;
					}
					if(textBlock == null) return;
					
					if(!recvdData.isNull("TypedContent")){
						JSONObject typed = recvdData.getJSONObject("TypedContent");
						// The server's typed content replaces the block's title.
						textBlock.title = typed.getString("Content");
					}
					
					if(!recvdData.isNull("ImageList")){
						JSONArray images = recvdData.getJSONArray("ImageList");
						for(int i=0; i<images.length(); i++){
							JSONObject obj = images.getJSONObject(i);
							int imageId = obj.getInt("TextImageId");
							
							ImageRef ref = new ImageRef();
							ref.finishDownload = false;
							ref.imageId = imageId;
							ref.needUpdate = false;
							ref.deviceVersionId = 1;
							// A fetch thread starts only when addImage returns true for this
							// reference.
							if(textBlock.addImage(SenderRole.Provider, ref)){
								this.fetchImage(textBlock, imageId);
							}
						}
					}
					
					if(!recvdData.isNull("AudioList")){
						JSONArray audio = recvdData.getJSONArray("AudioList");
						for(int i=0; i<audio.length(); i++){
							JSONObject obj = audio.getJSONObject(i);
							int audioId = obj.getInt("TextAudioId");
							
							CallRecord rec = new CallRecord();
							rec.isSuccessful = false;
							rec.providerId = audioId;
							rec.isFinal = false;
							rec.requestId = 1;
							// As with images, audio is fetched only when addAudio returns true.
							if(textBlock.addAudio(SenderRole.Provider, rec)){
								this.fetchAudio(textBlock, audioId);
							}
						}
					}
					
					// Reached only when every list parsed. A JSONException part-way skips this
					// call, although recvdTextBlockId has already advanced.
					this.listener.onBlockReady(this, textBlock);
				}
			}catch(JSONException e){
				this.logError(e, null, false, false);
			}
		}
	}
	
	/**
	 * Each fetch runs on its own new thread, outside the caller's thread.
	 */
	final void fetchImage(MediaSendBatch textBlock, int imageId){
		Runnable target = new TextImageTask(this, textBlock, imageId);
		new Thread(target).start();
	}
	
	/**
	 * Looks the block up again by id, so results for a block dropped by endSession are discarded
	 * without notifying the listener.
	 */
	final void storeImage(int textId, int imageId, JSONObject data){
		MediaSendBatch block = this.findTextBlock(textId);
		if(block == null) return;
		block.attachImageResult(imageId, data);
		this.listener.onBlockFetched(this, block);
	}
	
	final void fetchAudio(MediaSendBatch textBlock, int audioId){
		Runnable target = new TextAudioTask(this, textBlock, audioId);
		new Thread(target).start();
	}
	
	final void storeAudio(int textId, int audioId, JSONObject data){
		MediaSendBatch block = this.findTextBlock(textId);
		if(block == null) return;
		block.attachAudioResult(audioId, data);
		this.listener.onBlockFetched(this, block);
	}
	
	/**
	 * finished is set first, so later flushBlock calls send nothing. markComplete makes Done true
	 * in this last request. Needs currentBlock to exist.
	 */
	public void finishSession(){
		this.finished = true;
		this.currentBlock.markComplete();
		JSONObject reqJson = this.buildBlockJson(false);
		
		if(reqJson != null){
			Context context = this.context;
			String url = baseUrl + "Client/Text/BlockData";	
			ApiRequestTask req = new ApiRequestTask(context, this.activity, new FinishBlockCallback(this), HttpMethod.POST, url, true);
			req.setJsonBody(reqJson);
			req.execute();
		}
	}
	
	/**
	 * Cancelling the timer stops further scheduled polls before the block list is emptied.
	 */
	public void endSession(){
		if(this.pollTimer != null) this.pollTimer.cancel();
		
		synchronized(this.textBlocks){ this.textBlocks.clear(); }
		Context context = this.context;
		String url = baseUrl + "Client/Text/EndSession";
		new ApiRequestTask(context, this.activity, new EndSessionCallback(this), HttpMethod.POST, url, true).execute();
	}
	
	/**
	 * A null, empty or single-space contextData logs the exception message only. Otherwise
	 * contextData is appended either alone or, with sendEntire, after the message and a (CONT)
	 * marker. Every call also sends an exception hit to the tracker with isFatal.
	 */
	final void logError(Exception ex, String contextData, boolean sendEntire, boolean isFatal){
		if(contextData != null && !contextData.equalsIgnoreCase("") && !contextData.equalsIgnoreCase(" ")){
			if(!sendEntire){
				FileLogger.getInstance().log(
	             		ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + contextData, 
						'e', "Weyi-TextSession....", true);
			}else{
				FileLogger.getInstance().log(
	             		ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() + "\n(CONT): " + contextData, 
						'e', "Weyi-TextSession....", true);
			}
		}else{
			FileLogger.getInstance().log(
             		ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 
					'e', "Weyi-TextSession....", true);
		}
		
		tracker.send(new HitBuilders.ExceptionBuilder()
        	.setDescription(ErrorFormatter.format(Thread.currentThread().getName(), ex))
        	.setFatal(isFatal)
        	.build());
	}
}
