/*
 * Backs the chat list. MessageItem objects are kept in the public items list and also in the
 * ArrayAdapter's own storage, and getView binds one chat_bubble_layout row per item: the user and
 * provider texts, pictures, attached media, the status spinner and the dpt, redo and real-person
 * icons. Each row's two text views get touch listeners that copy the touched text into the shared
 * selectedText field and then feed a gesture detector for that row. A long press copies that text
 * to the clipboard, and a double tap hands it to whichever listener fragments are non-null.
 * Several view fields hold the row bound most recently, and showProgress and hideProgress act on
 * progressCircle.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.ChatFragment;
import com.galtevex.weyiandroid.TextChatDialogFragment;
import com.galtevex.weyiandroid.TextChatFragment;
import com.galtevex.weyiandroid.TextChatFragment2;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;
import com.galtevex.weyiandroid.widgets.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Custom Chat Bubble drawing array adapter
 * Use an array list to populate view items,
 * using a custom chat bubble view.
 */
public class ChatAdapter extends ArrayAdapter implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	
	/**
	 * Read by getCount, getChatItem and the finders, so it decides what the list shows. The
	 * inherited ArrayAdapter list also receives each added item, but these overrides do not read
	 * it.
	 */
	public List items = new ArrayList();
	private final int userViewType = 53;
	private final int avatarSize = 15;
	private final int bubbleMargin = 23;
	private final int bubbleRadius = 38;
	private final int defaultStatusRes = 0;
	private TextView userBubbleText;
	private TextView providerBubbleText;
	private LinearLayout userBubbleLayout;
	private ImageView statusImage;
	private ImageView dptImage;
	private ProgressBar progressCircle;
	private CircleImageView userImage;
	private CircleImageView providerImage;
	private final int providerViewType = 53;
	private final int otherViewType = 69;
	/**
	 * Text of the bubble touched most recently. The touch listeners write it before each event
	 * reaches a detector, and the long-press copy and the double-tap dialogs read it. It starts
	 * empty.
	 */
	String selectedText = "";
	private boolean filesShown;
	private Tracker tracker;
	/**
	 * Which listeners are non-null depends on the constructor. The first sets chatListener and
	 * doubleTapListener; the second sets chatListener, fileListener and callbackListener.
	 */
	TextChatFragment2 chatListener;
	ChatFragment fileListener;
	TextChatDialogFragment callbackListener;
	Context context;
	TextChatFragment doubleTapListener;

	/**
	 * add, getItem and insert redirect the untyped ArrayAdapter calls to the typed methods.
	 * Anything passed to add or insert must be a MessageItem, or the cast throws
	 * ClassCastException.
	 */
	public void add(Object object) {
		addItem((MessageItem)object);
	}
	
	/**
	 * Reads items rather than the inherited list, so an index outside 0 to getCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public Object getItem(int img) {
		return getChatItem(img);
	}
	
	public void insert(Object object, int img) {
		insertItem((MessageItem)object, img);
	}

	/**
	 * Used by the text chat screen; fileListener and callbackListener stay null here. The
	 * application context must be an AnalyticsApplication or the cast throws ClassCastException.
	 * The default handler is wrapped in a CrashReporter only when one is not already installed, so
	 * building more adapters adds no further layer.
	 */
	public ChatAdapter(final Context context, int textViewResourceId, final TextChatFragment2 listener, final TextChatFragment dtapListener) {
		super(context, textViewResourceId);
		this.tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
		if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			CrashReporter reporter = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}
		this.chatListener = listener;
		this.doubleTapListener=dtapListener;
		this.callbackListener=null;
		this.context = context;
	}
	
	/**
	 * Variant that also wires fileListener and callbackListener and leaves doubleTapListener null.
	 * With a non-null callbackListener the adapter keeps a single message (see addItem). The
	 * application-context and CrashReporter rules are the same as for the constructor above.
	 */
	public ChatAdapter(final Context context, int textViewResourceId, final TextChatFragment2 listener, final ChatFragment aListener, TextChatDialogFragment callbackListener) {
		super(context, textViewResourceId);
		this.tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
		if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			CrashReporter reporter = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}
		this.chatListener = listener;
		this.fileListener = aListener;
		this.callbackListener = callbackListener;
		this.context = context;
	}
	
	/**
	 * With callbackListener set, items is emptied first, so the list shows only the newest message
	 * while the inherited list keeps growing. Example: three calls leave getCount at 1 with a
	 * dialog listener and at 3 without one.
	 */
	public void addItem(MessageItem object) {
		if(callbackListener !=null)
			items.clear();
		items.add(object);
		super.add(object);
	}
	
	/**
	 * The list is cleared before the index is used. With callbackListener set, only index 0 is
	 * valid and any other throws IndexOutOfBoundsException; without it, img may range from 0 to
	 * the current size.
	 */
	public void insertItem(MessageItem object, int img) {
		if(callbackListener !=null)
			items.clear();
		items.add(img, object);
		super.insert(object, img);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	
	public MessageItem getChatItem(int index) {
		return (MessageItem) items.get(index);
	}
	
	/**
	 * Together with isEnabled, every row reports as disabled, so the list gives no row selection
	 * or item clicks; taps reach the bubble touch listeners instead.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

    @Override
    public boolean isEnabled(int position) {
    	return false;
    }
    
    /**
     * Finds the item whose audio view has the given id
     * @param id
     * @return the item, or null
     */
    public MessageItem findByUserBubbleId(int id) {
    	// Linear scan that returns the first match. Every item must have a non-null audioView or
    	// this throws NullPointerException. The finders below skip items without a photoView,
    	// player or recorder.
    	for(Iterator it = items.iterator(); it.hasNext(); ) {
			MessageItem item = (MessageItem) it.next();
			if (item.audioView.textId == id) {
				return item; 
			}
		}
		return null;
    }
    
    /**
     * Finds the item whose photo view has the given id
     * @param id
     * @return the item, or null
     */
    public MessageItem findByStatusId(int id){
    	
    	// Same first-match scan, but items without a photoView are skipped instead of
    	// dereferenced. The two finders below follow the same pattern for player and recorder.
    	for(Iterator it = items.iterator(); it.hasNext(); ) {
    		MessageItem item = (MessageItem) it.next();
    		if (item.photoView != null && item.photoView.textBlockId == id) {
				return item; 
			}
    	}
    	return null;
    }
    
    /**
     * Finds the item whose player has the given id
     * @param id
     * @return the item, or null
     */
    public MessageItem findByRedoId(int id){
    	
    	for(Iterator it = items.iterator(); it.hasNext(); ) {
    		MessageItem item = (MessageItem) it.next();
    		if (item.player != null && item.player.textBlockId == id) {
				return item; 
			}
    	}
    	return null;
    }
    
    /**
     * Finds the item whose recorder has the given id
     * @param id
     * @return the item, or null
     */
    public MessageItem findByDptId(int id){
    	
    	for(Iterator it = items.iterator(); it.hasNext(); ) {
    		MessageItem item = (MessageItem) it.next();
    		if (item.recorder != null && item.recorder.blockId == id) {
				return item; 
			}
    	}
    	return null;
    }
    
    /**
     * Builds the custom ChatDialogBubble layout and populates the
     * ChatBubble fields, from the backing object.
     */
	@Override
	public View getView(int position, View convertView, ViewGroup par) {
        final View view;
        // A fresh row is inflated only when the list offers none to recycle. A recycled row still
        // holds the values of the item it showed before, which is why the steps below reset text,
        // visibility and media on each call.
        if (convertView == null){
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	view = inflater.inflate(R.layout.chat_bubble_layout, par, false);
        } else {
        	view = convertView;
        }
        
        	// These fields are overwritten on every call and so point at the row bound last.
        	// progressCircle has to be looked up here, before showProgress or hideProgress runs.
        	this.userBubbleLayout = (LinearLayout) view.findViewById(R.id.user_bubble_layout);
        	this.progressCircle = (ProgressBar)view.findViewById(R.id.mini_custom_progress_circle);
        	this.statusImage = (ImageView) view.findViewById(R.id.bubble_status_image);
        	MessageItem msgItem = getChatItem(position);
        	// An uploaded message shows the spinner and hides the status icon; otherwise the
        	// spinner is hidden and the icon from statusIcon is shown.
        	if(msgItem.uploaded){
        		this.statusImage.setVisibility(View.INVISIBLE);
        		showProgress();
        	} else {
        		hideProgress();
        		this.statusImage.setVisibility(View.VISIBLE);
        		this.statusImage.setImageResource(msgItem.statusIcon);
        	}
        	this.dptImage = (ImageView) view.findViewById(R.id.bubble_dpt_image);
        	this.userBubbleText = (TextView)view.findViewById(R.id.user_bubble_text);
        	this.userBubbleText.setText(msgItem.title);
        	// Hints apply only to plain items with no photo, recorder or player, and a TextView
        	// shows its hint only while its text is empty. The strings come from UiConfigHandler
        	// under the keys Chat_2 and Chat_1.
        	if(msgItem.photoView == null && msgItem.recorder == null && msgItem.player == null) {
        		userBubbleText.setHint(UiConfigHandler.getInstance().getValueOrDefault("Chat_2"));
        	}
        	
        	this.providerBubbleText = (TextView)view.findViewById(R.id.provider_bubble_text);
        	this.providerBubbleText.setText(msgItem.description);
        	if(msgItem.photoView == null && msgItem.recorder == null && msgItem.player == null) {
        		providerBubbleText.setHint(UiConfigHandler.getInstance().getValueOrDefault("Chat_1"));
        	}
            
        	// New detectors and touch listeners are built on every bind, replacing those from the
        	// row's previous item. Each touch listener captures this msgItem, so a gesture reads
        	// the text of the item the row currently shows.
        	final GestureDetectorCompat providerDetector = new GestureDetectorCompat(context, new ProviderBubbleGestureListener(this));
        	providerDetector.setOnDoubleTapListener(new ProviderBubbleDoubleTapListener(this));
        	final GestureDetectorCompat userDetector = new GestureDetectorCompat(context, new UserBubbleGestureListener(this));
        	userDetector.setOnDoubleTapListener(new UserBubbleDoubleTapListener(this));

        	providerBubbleText.setOnTouchListener(new ProviderBubbleTouchListener(this, msgItem, providerDetector));
        	userBubbleText.setOnTouchListener(new UserBubbleTouchListener(this, msgItem, userDetector));
        	
        	TextView timeText = (TextView)view.findViewById(R.id.time_bubble_text);
        	timeText.setText("");
        	timeText.setVisibility(View.INVISIBLE);
        	this.providerImage = (CircleImageView) view.findViewById(R.id.provider_img);
        	this.userImage = (CircleImageView) view.findViewById(R.id.userPicture);
        	// Pictures are set only when present, so with no preview or thumbnail a recycled row
        	// keeps the bitmap it already had.
        	if(msgItem.preview != null){
        		this.userImage.setImageBitmap(msgItem.preview);
        	}
        	if(msgItem.thumbnail != null){
        		this.providerImage.setImageBitmap(msgItem.thumbnail);
        	}
        	
        	// Both file containers are emptied before showMedia adds this item's media, so a
        	// recycled row does not keep another item's media views.
        	FlowLayout userLayout = (FlowLayout) view.findViewById(R.id.files_layout);
        	userLayout.removeAllViews();
        	FlowLayout providerLayout = (FlowLayout) view.findViewById(R.id.provider_files_layout);
        	providerLayout.removeAllViews();
        	msgItem.showMedia(userLayout, providerLayout, getContext());
        	setFilesShown(true);
        	ImageView iv = (ImageView) view.findViewById(R.id.redo_imageview);
        	ImageView dpr = (ImageView) view.findViewById(R.id.real_person_imageview);

        	// Player and recorder items get the same result: dptImage shown, redo and real-person
        	// icons gone. Only the final branch looks at photoView, uploaded and conversation
        	// mode.
        	if(msgItem.player != null){
        		this.dptImage.setVisibility(View.VISIBLE);
        		iv.setVisibility(View.GONE);
        		dpr.setVisibility(View.GONE);
        	} else if(msgItem.recorder != null){
        		this.dptImage.setVisibility(View.VISIBLE);
        		iv.setVisibility(View.GONE);
        		dpr.setVisibility(View.GONE);
        		
        	} else {
        		// Example: a photo that is not done, has supportReal set, is not uploaded and has
        		// conversationMode false. It ends with dptImage gone, redo visible with a
        		// RedoClickListener, and real-person visible with a QuestionClickListener. Once
        		// done is true, dptImage shows and both other icons are gone.
        		if(msgItem.photoView != null){
        			if(msgItem.photoView.done){
            			this.dptImage.setVisibility(View.VISIBLE);
            		} else {
        				dptImage.setVisibility(View.GONE);
        				// This branch reads fileListener, which only the second constructor sets.
        				if(!fileListener.conversationMode){
        					iv.setVisibility(View.VISIBLE);
        				} else {
        					iv.setVisibility(View.GONE);
        				}
        				iv.setOnClickListener(new RedoClickListener(this, msgItem));
					}
        		} else {
        			 iv.setVisibility(View.GONE);
        		}
        		
        		// Recomputes redo visibility and overrides the choice made above: an uploaded or
        		// done photo hides it, and anything else shows it.
        		if(msgItem.uploaded && msgItem.photoView != null){
        			iv.setVisibility(View.GONE);
        		} else if(msgItem.photoView != null && msgItem.photoView.done){
        			iv.setVisibility(View.GONE);
        		} else {
        			iv.setVisibility(View.VISIBLE);
        		}
        		
        		//Show real person icon
        		if(msgItem.photoView != null){
        			// The real-person icon shows only for an unfinished photo that has
        			// supportReal set.
        			if(msgItem.photoView.supportReal && !msgItem.photoView.done){
        				dpr.setVisibility(View.VISIBLE);
        				dpr.setOnClickListener(new QuestionClickListener(this, msgItem));
        			} else {
        				dpr.setVisibility(View.GONE);
        			}
        		} else {
        			dpr.setVisibility(View.GONE);
        		}
        		// This block decides the final state. Uploaded hides redo and real-person; a
        		// completed photo hides redo; an unfinished photo in conversation mode hides redo;
        		// anything else shows redo, including when there is no photo.
        		if(msgItem.uploaded){
        			iv.setVisibility(View.GONE);
        			dpr.setVisibility(View.GONE);
        		} 
        		else if(msgItem.photoView != null && msgItem.photoView.done){
        			iv.setVisibility(View.GONE);
        		} else if(msgItem.photoView != null && fileListener.conversationMode){
        			iv.setVisibility(View.GONE);
        		} else {
        			iv.setVisibility(View.VISIBLE);
        		}
        	}
        
        return view;
	}
	
	 public void setFilesShown(boolean filesShown) {
		this.filesShown = filesShown;
	}

	public boolean getFilesShown(){
		return filesShown;
	 }
	
	public int getOtherViewType(){
    	return otherViewType;
    }
    
    public int getUserViewType(){
    	return userViewType;
    }
	//*****************Gesture handlers
	@Override
	public boolean onDown(MotionEvent arg0) {
		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		// Each non-null listener among chatListener, fileListener and callbackListener receives
		// selectedText, in that order; doubleTapListener is not called here.
		if(chatListener !=null)
			chatListener.showTextDialog(selectedText);
		if(fileListener != null)
			fileListener.showTextDialog(selectedText);
		if(callbackListener != null)
			callbackListener.showTextDialog(selectedText);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		
		return false;
	}
	
	/**
	 * Shows the progress circle
	 */
	private void showProgress(){
		// The null check covers calls made before any row has been bound. After that it acts on
		// the spinner of the row getView looked up last.
		if(this.progressCircle != null){
			progressCircle.setVisibility(View.VISIBLE);
			progressCircle.setIndeterminate(true);
			progressCircle.animate();
		}
	}
	
	/**
	 * Hides progress circle
	 */
	private void hideProgress(){
		if(this.progressCircle != null){
			// The animation is cleared before hiding. INVISIBLE keeps the spinner's space in the
			// bubble layout, unlike GONE.
			progressCircle.clearAnimation();
			progressCircle.setVisibility(View.INVISIBLE);
		}
	}
    
}
