/*
 * Models one chat message row. It holds display fields (title, description, creation time, upload
 * status, bitmaps and attached views) plus two lists of ChatMessage attachments, one pending and
 * one sent. Attachments are looked up, tested and removed by number. The isPhoto flag selects
 * ChatPhoto entries matched on index, or AudioChatFile entries matched on sequence. showMedia
 * walks both lists and inflates each audio or photo attachment into a container: pending ones into
 * one group and sent ones into the other.
 */
package com.galtevex.weyiandroid.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.ChatMessage;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.MediaSendBatch;
import com.galtevex.weyiandroid.libs.TextBlock;
import com.galtevex.weyiandroid.libs.TextBlock2;
import com.galtevex.weyiandroid.libs.TextBlock3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class MessageItem {
    public String title;
    public String description;
    public String timestamp;
    public Boolean uploaded;
    public int statusIcon;
    public Bitmap thumbnail;
    public ViewGroup.LayoutParams thumbnailParams;
    public Bitmap preview;
    public ViewGroup.LayoutParams previewParams;
    public TextBlock2 recorder;
    public TextBlock player;
    public MediaSendBatch audioView;
    public TextBlock3 photoView;
    /**
     * Raw lists of ChatMessage objects. Every lookup casts each element, so any other type throws
     * ClassCastException.
     */
    public ArrayList pendingItems;
    public ArrayList items;

    public MessageItem(String t) {
        title = t;
        description = "";
        uploaded = true;
        // The status icon starts as the failed drawable even though uploaded starts true; the two
        // fields are set independently.
        statusIcon = R.drawable.status_failed;
        previewParams = null;

        pendingItems = new ArrayList();
        items = new ArrayList();

        Calendar cal = Calendar.getInstance();
        // The timestamp is the wall-clock time of construction in 24-hour form in the default time
        // zone, for example 14:05:09. No date is kept.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        timestamp = sdf.format(cal.getTime());
    }

    /**
     * Returns the first ChatPhoto whose index equals the argument when isPhoto is true, otherwise
     * the first AudioChatFile whose sequence equals it, and null if none matches. Matching uses
     * exact class equality, so instances of subclasses are never found.
     */
    public ChatMessage findItem (int index, boolean isPhoto) {
        if (isPhoto) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == ChatPhoto.class) {
                    int currentIndex = ((ChatPhoto)item).index;
                    if (currentIndex == index) {
                        return item;
                    }
                }
            }
        } else {
            ChatMessage returnItem = null;
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == AudioChatFile.class) {
                    int currentIndex = ((AudioChatFile)item).sequence;
                    if (currentIndex == index) {
                        returnItem = item;
                        break;
                    }
                }
            }
            return returnItem;
        }
        // Reached only when the photo search finds no match.
        return null;
    }

    /**
     * Same search as findItem, but over pendingItems, so an attachment present in both lists is
     * found separately in each.
     */
    public ChatMessage findPendingItem (int index, boolean isPhoto) {
        if (isPhoto) {
            Iterator iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == ChatPhoto.class) {
                    int currentIndex = ((ChatPhoto)item).index;
                    if (currentIndex == index) {
                        return item;
                    }
                }
            }
        } else {
            ChatMessage returnItem = null;
            Iterator iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == AudioChatFile.class) {
                    int currentIndex = ((AudioChatFile)item).sequence;
                    if (currentIndex == index) {
                        returnItem = item;
                        break;
                    }
                }
            }
            return returnItem;
        }
        return null;
    }

    /**
     * Removes the first matching entry from items and returns at once. The list is changed only
     * just before the return, so the open iterator is never advanced afterward. With no match, the
     * list is unchanged.
     */
    public void removeItem(int index, boolean isPhoto) {
        if (isPhoto) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == ChatPhoto.class) {
                    int currentIndex = ((ChatPhoto)item).index;
                    if (currentIndex == index) {
                        items.remove(item);
                        return;
                    }
                }
            }
        } else {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == AudioChatFile.class) {
                    int currentIndex = ((AudioChatFile)item).sequence;
                    if (currentIndex == index) {
                        items.remove(item);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same matching and early return as removeItem, applied to pendingItems.
     */
    public void removePendingItem(int index, boolean isPhoto) {
        if (isPhoto) {
            Iterator iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == ChatPhoto.class) {
                    int currentIndex = ((ChatPhoto)item).index;
                    if (currentIndex == index) {
                        pendingItems.remove(item);
                        return;
                    }
                }
            }
        } else {
            Iterator iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == AudioChatFile.class) {
                    int currentIndex = ((AudioChatFile)item).sequence;
                    if (currentIndex == index) {
                        pendingItems.remove(item);
                        return;
                    }
                }
            }
        }
    }

    /**
     * True exactly when findItem would return non-null for the same arguments, using the same
     * class and number matching.
     */
    public boolean hasItem(int index, boolean isPhoto) {
        if (isPhoto) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == ChatPhoto.class) {
                    int currentIndex = ((ChatPhoto)item).index;
                    if (currentIndex == index) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == AudioChatFile.class) {
                    int currentIndex = ((AudioChatFile)item).sequence;
                    if (currentIndex == index) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Pending-list counterpart of hasItem.
     */
    public boolean hasPendingItem(int index, boolean isPhoto) {
        if (isPhoto) {
            Iterator iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == ChatPhoto.class) {
                    int currentIndex = ((ChatPhoto)item).index;
                    if (currentIndex == index) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            Iterator iterator = pendingItems.iterator();
            while (iterator.hasNext()) {
                ChatMessage item = (ChatMessage) iterator.next();
                if (item.getClass() == AudioChatFile.class) {
                    int currentIndex = ((AudioChatFile)item).sequence;
                    if (currentIndex == index) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Adds views for every pending attachment to pendingMediaList first, then every sent
     * attachment to mediaList, each in stored order. The type string decides the cast: "audio"
     * entries are added as AudioChatFile and "photo" entries as ChatPhoto, and any other type is
     * skipped. A type string that disagrees with the object's class throws ClassCastException.
     */
    public void showMedia(ViewGroup pendingMediaList, ViewGroup mediaList, Context context) {
        for (int i=0; i<pendingItems.size(); ++i) {
            ChatMessage item = (ChatMessage) pendingItems.get(i);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // getType must return non-null, since equals is called on its result.
            if (item.getType().equals("audio")) {
                ((AudioChatFile)item).addTo(pendingMediaList, context);
            }
            if (item.getType().equals("photo")) {
                ((ChatPhoto)item).inflateInto(pendingMediaList, context);
            }
        }

        for (int i=0; i<items.size(); ++i) {
            ChatMessage item = (ChatMessage) items.get(i);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (item.getType().equals("audio")) {
                ((AudioChatFile)item).addTo(mediaList, context);
            }
            if (item.getType().equals("photo")) {
                ((ChatPhoto)item).inflateInto(mediaList, context);
            }
        }
    }

    /**
     * Appends without checking for an entry with the same number, so duplicates are kept and
     * lookups return the earliest one. addItem behaves the same way for items.
     */
    public void addPendingItem(ChatMessage item) {
        pendingItems.add(item);
    }

    public int getPendingItemCount() {
        return pendingItems.size();
    }

    public void addItem(ChatMessage item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

}
