/*
 * Bridges session events to a chat fragment's message list. Each block callback looks up the list
 * item whose status id matches the block's textBlockId, copies the block's text, upload flag and
 * status icon onto it, and usually ends with refreshAdapter. Media sits in two lanes per item:
 * items, drawn into the row's provider_files_layout from mAudio and mImage, and pendingItems,
 * drawn into files_layout from rAudio and rImage. The "AudioData" and "ImageData" payload strings
 * become AudioChatFile or ChatPhoto views, and unfinished or failed downloads get a ChatPhoto with
 * a null bitmap instead. Shared state (pendingAudio, chatPhoto, imageToSend, retryIndex,
 * shouldRefresh) lives on the fragment and carries across callbacks.
 */
package com.galtevex.weyiandroid;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.libs.SessionCallbacks;
import com.galtevex.weyiandroid.libs.TextBlock3;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the fragment reference. Every callback reads the fragment's
 * session manager, adapter and views directly, so these handlers expect the fragment's views to be
 * in place when they run.
 */
class MediaDownloadListener implements SessionCallbacks {
   /**
    * The fragment whose adapter, message list, session manager and scratch fields every callback
    * reads and overwrites. The link is set once in the constructor and never replaced.
    */
   final ChatFragment chatFragment;

   MediaDownloadListener(ChatFragment fragment) {
      this.chatFragment = fragment;
   }

   /**
    * Handles a block's first appearance. It reuses the adapter item for the block or appends a
    * blank one, fills in its text and avatars, and toggles between the list and the empty state.
    * It then attaches media in order: the prepared pendingAudio, a decoded mImage that replaces
    * earlier items, and a placeholder for an unfinished rImage. Last, it scrolls to the bottom.
    */
   @Override
   public void onBlockAdded(TextBlock3 block) {
      if(this.chatFragment.sessionManager != null) {
         // Audio already playing is paused before the list is rebuilt below.
         if(this.chatFragment.audioPlaying) {
            this.chatFragment.pauseAudio();
         }

         // findByStatusId keys on textBlockId. A null result means the adapter has no row for this
         // block yet, so a blank MessageItem is appended. A second call for the same block updates
         // that same item instead of adding a duplicate row.
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item == null) {
            item = new MessageItem("");
            this.chatFragment.chatAdapter.addItem(item);
         }

         // Every added item gets the default avatar as preview. The user avatar is used as
         // thumbnail only when one is set; otherwise any earlier thumbnail stays.
         item.preview = this.chatFragment.defaultAvatar;
         if(this.chatFragment.userAvatar != null) {
            item.thumbnail = this.chatFragment.userAvatar;
         }

         // A newly added block starts as uploaded with the failed icon. The later callbacks
         // (updated, sent, polled and others) set uploaded to false and choose the icon from
         // mtFailed and networkFailed.
         item.uploaded = true;
         item.statusIcon = R.drawable.status_failed;
         item.title = block.responseContent;
         item.description = block.content;
         item.photoView = block;
         // The list is shown and reloaded only while the session holds at least one block. With
         // zero blocks the empty state is shown instead.
         if(this.chatFragment.sessionManager != null && this.chatFragment.sessionManager.blocks.size() != 0) {
            this.chatFragment.hideEmptyState();
            this.chatFragment.loadMessages();
         } else {
            this.chatFragment.showEmptyState();
         }

         // Consumes the fragment's pendingAudio for a block whose mAudio succeeded. The file is
         // marked played, added under the block's row, attached to the item, then cleared so the
         // next block cannot attach the same file.
         if(block.mAudio != null && block.mAudio.isSuccessful) {
            this.chatFragment.pendingAudio.played = true;
            // The block's position in sessionManager.blocks is used as the child position in
            // messageList. This ties each list row to the block at the same index.
            int index = this.chatFragment.sessionManager.blocks.indexOf(block);
            this.chatFragment.pendingAudio.addTo((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
            item.addItem(this.chatFragment.pendingAudio);
            this.chatFragment.pendingAudio = null;
         }

         if(block.mImage != null && block.mImage.finishDownload) {
            // Earlier items are cleared in place so the finished image replaces what was shown,
            // such as a download placeholder.
            if(item.items.size() > 0) {
               item.items.clear();
            }

            try {
               // The image is kept in fragment fields (imageBitmap, photo), so each call
               // overwrites the previous block's image there. If the ImageData key is missing, the
               // exception is reported and no image is added.
               this.chatFragment.imageToSend = this.chatFragment.decodeBitmap(block.mImage.imageObject.getString("ImageData"));
               // The photo name is "weyiMT" followed by the block id; block 42 gives "weyiMT42".
               // The fragment's chatPhoto field is overwritten, so it holds only the most recently
               // built photo.
               this.chatFragment.chatPhoto = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               this.chatFragment.chatPhoto.savePhoto(this.chatFragment.imageToSend);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               this.chatFragment.chatPhoto.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
               item.addItem(this.chatFragment.chatPhoto);
            } catch (JSONException e) {
               this.chatFragment.reportError(e, null, false, false);
            }
         }

         if(block.rAudio != null && !block.rAudio.isSuccessful) {
         }

         // A reply image that is still downloading gets a ChatPhoto placeholder with a null
         // bitmap. The placeholder carries rImage.imageId as its index and goes into the pending
         // lane under files_layout.
         if(block.rImage != null && !block.rImage.finishDownload) {
            this.chatFragment.chatPhoto = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
            this.chatFragment.chatPhoto.index = block.rImage.imageId;
            this.chatFragment.chatPhoto.savePhoto((Bitmap)null);
            int index = this.chatFragment.sessionManager.blocks.indexOf(block);
            this.chatFragment.chatPhoto.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
            item.addPendingItem(this.chatFragment.chatPhoto);
         }

         // While audio is playing the loader is left up. It is dismissed only when playback is
         // idle.
         if(!this.chatFragment.audioPlaying) {
            this.chatFragment.dismissLoader();
         }

         // Selecting position getCount() scrolls the list to its end so the newest block is
         // visible.
         this.chatFragment.messageList.setSelection(this.chatFragment.chatAdapter.getCount());
      }

   }

   /**
    * Refreshes an existing item; nothing is created when the adapter has no item for the block.
    * Both lanes are rebuilt from the block. The mAudio branch attaches a decoded audio file, or a
    * placeholder when the audio failed. The mImage branch then runs; because it replaces a
    * non-empty list, a block with both mAudio and mImage ends up showing only the image or its
    * placeholder. The pending lane is rebuilt from rAudio the same way.
    */
   @Override
   public void onBlockUpdated(TextBlock3 block) {
      Log.i("WEYIMedia", "start to download");
      if(this.chatFragment.sessionManager != null) {
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            // The success icon is shown only when neither mtFailed nor networkFailed is set.
            // Either flag alone gives the failed icon.
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            Log.i("WEYIMedia", "start to download +" + String.valueOf(block.isDpt));
            item.title = block.responseContent;
            item.description = block.content;
            if(block.mAudio != null && block.mAudio.isSuccessful) {
               // A non-empty list is swapped for a fresh ArrayList rather than cleared. An empty
               // or null list is left as is, and addItem below adds to whatever list is present.
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               try {
                  String audioData = block.mAudio.payload.getString("AudioData");
                  // audio file names cycle through 1..100
                  this.chatFragment.retryIndex++;
                  if(this.chatFragment.retryIndex > 100) {
                     this.chatFragment.retryIndex = 1;
                  }

                  // The file is named by the current retryIndex and receives the raw AudioData
                  // string plus the fragment's playback callback. audio.sequence takes the
                  // provider id, which onRetryNeeded later compares against.
                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.retryIndex), this.chatFragment.getActivity(), audioData, this.chatFragment.getPlaybackCallback());
                  FileLogger.getInstance().log("WeyiAudio: AudioName is" + String.valueOf(this.chatFragment.retryIndex), 'i', "Weyi-MTTextActivity.", false);
                  audio.sequence = block.mAudio.providerId;
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  audio.played = true;
                  // getActivity() is null while the fragment is detached. In that case nothing is
                  // inflated or attached, and the fragment's shouldRefresh flag is set instead.
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(audio);
                  } else {
                     this.chatFragment.shouldRefresh = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.mAudio != null && !block.mAudio.isSuccessful) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               placeholder.savePhoto((Bitmap)null);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(placeholder);
               } else {
                  this.chatFragment.shouldRefresh = true;
               }
            }

            // A finished main image is decoded from ImageData, tagged with mImage.imageId and
            // saved before being placed in the row. A missing key is reported through reportError,
            // and nothing is attached.
            if(block.mImage != null && block.mImage.finishDownload) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto photo = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);

               try {
                  Bitmap bitmap = this.chatFragment.decodeBitmap(block.mImage.imageObject.getString("ImageData"));
                  photo.index = block.mImage.imageId;
                  photo.savePhoto(bitmap);
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  if(this.chatFragment.getActivity() != null) {
                     photo.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(photo);
                  } else {
                     this.chatFragment.shouldRefresh = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.mImage != null && !block.mImage.finishDownload) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownload" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               placeholder.index = block.mImage.imageId;
               placeholder.savePhoto((Bitmap)null);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(placeholder);
               } else {
                  this.chatFragment.shouldRefresh = true;
               }
            }

            // Reply audio follows the same steps as main audio but writes to pendingItems and
            // files_layout. No FileLogger line is written for it.
            if(block.rAudio != null && block.rAudio.isSuccessful) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               try {
                  String audioData = block.rAudio.payload.getString("AudioData");
                  this.chatFragment.retryIndex++;
                  if(this.chatFragment.retryIndex > 100) {
                     this.chatFragment.retryIndex = 1;
                  }

                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.retryIndex), this.chatFragment.getActivity(), audioData, this.chatFragment.getPlaybackCallback());
                  audio.sequence = block.rAudio.providerId;
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  audio.played = true;
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                     item.addPendingItem(audio);
                  } else {
                     this.chatFragment.shouldRefresh = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.rAudio != null && !block.rAudio.isSuccessful) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               placeholder.savePhoto((Bitmap)null);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                  item.addPendingItem(placeholder);
               } else {
                  this.chatFragment.shouldRefresh = true;
               }
            }

            // The list scrolls only for the last block. With 5 blocks, an update to the block at
            // index 4 scrolls to the end, while an update to index 2 leaves the scroll position
            // alone.
            if(this.chatFragment.sessionManager.blocks.indexOf(block) == this.chatFragment.sessionManager.blocks.size() - 1) {
               this.chatFragment.messageList.setSelection(this.chatFragment.chatAdapter.getCount());
            }

            Log.i("WEYIMedia", "stop to download");
            // The adapter is redrawn once, after both lanes are rebuilt.
            this.chatFragment.refreshAdapter();
         }
      }

   }

   /**
    * Clears media for a block that will be fetched again. Status and text are updated; the items
    * lane is reset whenever mAudio exists, and the pending lane whenever rAudio exists. No new
    * media is attached. Only after the refresh is one audio reference dropped from the block
    * itself, chosen by sequence.
    */
   @Override
   public void onRetryNeeded(TextBlock3 block, int sequence) {
      Log.i("WEYIMedia", "start to download");
      if(this.chatFragment.sessionManager != null) {
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            Log.i("WEYIMedia", "start to download +" + String.valueOf(block.isDpt));
            item.title = block.responseContent;
            item.description = block.content;
            // The reset depends only on mAudio being present, not on which audio the sequence
            // names. A retry of reply audio therefore also empties a non-empty main lane.
            if(block.mAudio != null && item.items != null && item.items.size() != 0) {
               item.items = new ArrayList<>();
            }

            if(block.rAudio != null && item.pendingItems != null && item.pendingItems.size() != 0) {
               item.pendingItems = new ArrayList<>();
            }

            if(this.chatFragment.sessionManager.blocks.indexOf(block) == this.chatFragment.sessionManager.blocks.size() - 1) {
               this.chatFragment.messageList.setSelection(this.chatFragment.chatAdapter.getCount());
            }

            Log.i("WEYIMedia", "stop to download");
            this.chatFragment.refreshAdapter();
            // Example: with sequence 7 and rAudio.providerId 7, rAudio is set to null and mAudio
            // is kept. If rAudio is null or has another provider id, mAudio is set to null,
            // whatever its own provider id is.
            if(block.rAudio != null && block.rAudio.providerId == sequence) {
               block.rAudio = null;
            } else {
               block.mAudio = null;
            }
         }
      }

   }

   /**
    * Takes the loader down first (startSession showed it), then shows the list or the empty
    * state. There is no session null check here.
    */
   @Override
   public void onSessionStarted() {
      this.chatFragment.dismissLoader();
      if(this.chatFragment.sessionManager.blocks.size() == 0) {
         this.chatFragment.showEmptyState();
      } else {
         this.chatFragment.loadMessages();
      }
   }

   /**
    * Drops any prepared but unattached pendingAudio, so onBlockAdded and onBlockReceived will not
    * attach it to a later block. It then shows the session warning text, looked up through
    * UiConfigHandler by the resource string.
    */
   @Override
   public void onSessionError() {
      if(this.chatFragment.sessionManager != null) {
         if(this.chatFragment.pendingAudio != null) {
            this.chatFragment.pendingAudio = null;
         }

         this.chatFragment.showMessage(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)));
      }

   }

   /**
    * Ends a session by posting a LanguageLabelRefresher, built with this listener, to the UI
    * thread. Nothing happens when the session manager is null.
    */
   @Override
   public void onSessionEnded() {
      if(this.chatFragment.sessionManager != null) {
         // Without an activity nothing is posted; otherwise the label refresh is posted to the UI thread.
         if(this.chatFragment.getActivity() != null) {
            this.chatFragment.getActivity().runOnUiThread(new LanguageLabelRefresher(this));
         }
      }

   }

   /**
    * Shows the same warning text as an error or refresh, but leaves pendingAudio in place.
    */
   @Override
   public void onSessionPaused() {
      if(this.chatFragment.sessionManager != null) {
         this.chatFragment.showMessage(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)));
      }

   }

   /**
    * Handled the same way as onSessionError: pendingAudio is discarded and the warning text is
    * shown.
    */
   @Override
   public void onSessionRefreshed() {
      if(this.chatFragment.sessionManager != null) {
         if(this.chatFragment.pendingAudio != null) {
            this.chatFragment.pendingAudio = null;
         }

         this.chatFragment.showMessage(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)));
      }

   }

   /**
    * Marks the block's item uploaded and redraws. There is no session check, and the lookup result
    * is used directly, so an item for the block id is expected to exist.
    */
   @Override
   public void onBlockCompleted(TextBlock3 block) {
      this.chatFragment.chatAdapter.findByStatusId(block.textBlockId).uploaded = true;
      this.chatFragment.refreshAdapter();
   }

   /**
    * Like onBlockUpdated, but main audio is attached only when the items lane is null or empty, so
    * repeated resumes do not stack audio files. There is no placeholder for failed main audio
    * here, and the list does not scroll. The image and reply-audio branches replace their lanes as
    * in onBlockUpdated.
    */
   @Override
   public void onBlockResumed(TextBlock3 block) {
      if(this.chatFragment.sessionManager != null) {
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            item.title = block.responseContent;
            item.description = block.content;
            // The emptiness check runs before anything is created, so no retryIndex value is used
            // up when audio is already shown.
            if(block.mAudio != null && block.mAudio.isSuccessful && (item.items == null || item.items.size() == 0)) {
               try {
                  String audioData = block.mAudio.payload.getString("AudioData");
                  this.chatFragment.retryIndex++;
                  if(this.chatFragment.retryIndex > 100) {
                     this.chatFragment.retryIndex = 1;
                  }

                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.retryIndex), this.chatFragment.getActivity(), audioData, this.chatFragment.getPlaybackCallback());
                  FileLogger.getInstance().log("WeyiAudio: AudioName is" + String.valueOf(this.chatFragment.retryIndex), 'i', "Weyi-MTTextActivity.", false);
                  audio.sequence = block.mAudio.providerId;
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  audio.played = true;
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(audio);
                  } else {
                     this.chatFragment.shouldRefresh = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            }

            // This image branch runs after the audio branch. When both are present, it replaces
            // the list holding the audio just attached.
            if(block.mImage != null && block.mImage.finishDownload) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto photo = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);

               try {
                  Bitmap bitmap = this.chatFragment.decodeBitmap(block.mImage.imageObject.getString("ImageData"));
                  photo.index = block.mImage.imageId;
                  photo.savePhoto(bitmap);
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  if(this.chatFragment.getActivity() != null) {
                     photo.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(photo);
                  } else {
                     this.chatFragment.shouldRefresh = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.mImage != null && !block.mImage.finishDownload) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownload" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               placeholder.index = block.mImage.imageId;
               placeholder.savePhoto((Bitmap)null);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(placeholder);
               } else {
                  this.chatFragment.shouldRefresh = true;
               }
            }

            // Reply audio is rebuilt on every resume, replacing a non-empty pending lane with the
            // decoded file.
            if(block.rAudio != null && block.rAudio.isSuccessful) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               try {
                  String audioData = block.rAudio.payload.getString("AudioData");
                  this.chatFragment.retryIndex++;
                  if(this.chatFragment.retryIndex > 100) {
                     this.chatFragment.retryIndex = 1;
                  }

                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.retryIndex), this.chatFragment.getActivity(), audioData, this.chatFragment.getPlaybackCallback());
                  audio.sequence = block.rAudio.providerId;
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  audio.played = true;
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                     item.addPendingItem(audio);
                  } else {
                     this.chatFragment.shouldRefresh = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.rAudio != null && !block.rAudio.isSuccessful) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               placeholder.savePhoto((Bitmap)null);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                  item.addPendingItem(placeholder);
               } else {
                  this.chatFragment.shouldRefresh = true;
               }
            }

            this.chatFragment.refreshAdapter();
         }
      }

   }

   /**
    * Updates only the upload flag and icon, leaving text and media untouched.
    */
   @Override
   public void onBlockPolled(TextBlock3 block) {
      if(this.chatFragment.sessionManager != null) {
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            this.chatFragment.refreshAdapter();
         }
      }

   }

   /**
    * Refreshes the item's avatars, text and status for a cancelled block. Its pending lane is
    * emptied in place only when the block no longer has reply audio; the items lane is kept.
    */
   @Override
   public void onBlockCancelled(TextBlock3 block) {
      if(this.chatFragment.sessionManager != null) {
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item != null) {
            item.preview = this.chatFragment.defaultAvatar;
            if(this.chatFragment.userAvatar != null) {
               item.thumbnail = this.chatFragment.userAvatar;
            }

            // uploaded is the inverse of done: a finished block shows as not uploaded, and an
            // unfinished one as uploaded.
            if(block.done) {
               item.uploaded = false;
            } else {
               item.uploaded = true;
            }

            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            item.title = block.responseContent;
            item.description = block.content;
            item.photoView = block;
            if(block.rAudio == null && item.pendingItems != null) {
               item.pendingItems.clear();
            }

            this.chatFragment.refreshAdapter();
         }
      }

   }

   /**
    * Same status-only update as onBlockPolled.
    */
   @Override
   public void onBlockSent(TextBlock3 block) {
      if(this.chatFragment.sessionManager != null) {
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            this.chatFragment.refreshAdapter();
         }
      }

   }

   /**
    * Fills in a received block. Each media step is guarded by an empty lane, so media is attached
    * at most once per item. When a successful mAudio and a finished mImage are both present, the
    * audio is attached first and the image check then sees one item and skips the image.
    */
   @Override
   public void onBlockReceived(TextBlock3 block) {
      if(this.chatFragment.sessionManager != null) {
         MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
         if(item != null) {
            item.preview = this.chatFragment.defaultAvatar;
            if(this.chatFragment.userAvatar != null) {
               item.thumbnail = this.chatFragment.userAvatar;
            }

            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            item.title = block.responseContent;
            item.description = block.content;
            item.photoView = block;
            // The guard requires items to be non-null and empty. An item that already shows media
            // gets no new audio.
            if(block.mAudio != null && block.mAudio.isSuccessful && item.items != null && item.items.size() == 0) {
               // A pendingAudio that was already prepared is reused. Otherwise one is built here,
               // using the next retryIndex as its name.
               if(this.chatFragment.pendingAudio == null) {
                  try {
                     String audioData = block.mAudio.payload.getString("AudioData");

                     this.chatFragment.retryIndex++;
                     if(this.chatFragment.retryIndex > 100) {
                        this.chatFragment.retryIndex = 1;
                     }

                     this.chatFragment.pendingAudio = new AudioChatFile(String.valueOf(this.chatFragment.retryIndex), this.chatFragment.getActivity(), audioData, this.chatFragment.getPlaybackCallback());
                  } catch (JSONException e) {
                     // A missing AudioData key is reported, and no AudioChatFile is created.
                     this.chatFragment.reportError(e, null, false, false);
                  }
               }

               // Still null here only when AudioData was missing. In that case nothing is
               // attached.
               if(this.chatFragment.pendingAudio != null) {
                  this.chatFragment.pendingAudio.played = true;
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  this.chatFragment.pendingAudio.addTo((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(this.chatFragment.pendingAudio);
                  this.chatFragment.pendingAudio = null;
               }
            }

            if(block.mImage != null && block.mImage.finishDownload && item.items != null && item.items.size() == 0) {
               try {
                  // Writes the fragment's imageToSend and chatPhoto fields, as onBlockAdded does,
                  // before placing the photo in the row.
                  this.chatFragment.imageToSend = this.chatFragment.decodeBitmap(block.mImage.imageObject.getString("ImageData"));
                  this.chatFragment.chatPhoto = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
                  this.chatFragment.chatPhoto.savePhoto(this.chatFragment.imageToSend);
                  int index = this.chatFragment.sessionManager.blocks.indexOf(block);
                  this.chatFragment.chatPhoto.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(this.chatFragment.chatPhoto);
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            }

            // Failed reply audio replaces a non-empty pending lane with a placeholder, even when
            // that lane already holds media.
            if(block.rAudio != null && !block.rAudio.isSuccessful) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               placeholder.savePhoto((Bitmap)null);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                  item.addPendingItem(placeholder);
               } else {
                  this.chatFragment.shouldRefresh = true;
               }
            }

            // The reply image placeholder is added only to an empty pending lane. A reply-audio
            // placeholder added just above leaves one entry, so this step is skipped.
            if(block.rImage != null && !block.rImage.finishDownload && item.pendingItems != null && item.pendingItems.size() == 0) {
               this.chatFragment.chatPhoto = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
               this.chatFragment.chatPhoto.index = block.rImage.imageId;
               this.chatFragment.chatPhoto.savePhoto((Bitmap)null);
               int index = this.chatFragment.sessionManager.blocks.indexOf(block);
               this.chatFragment.chatPhoto.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
               item.addPendingItem(this.chatFragment.chatPhoto);
            }

            this.chatFragment.refreshAdapter();
         }
      }

   }

   /**
    * Clears the item's pending lane and title, then sets its upload flag and icon. There is no
    * session or null check, so an item for the block id is expected to exist.
    */
   @Override
   public void onBlockStatusChanged(TextBlock3 block) {
      this.chatFragment.dismissLoader();
      MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
      if(item.pendingItems != null && item.pendingItems.size() > 0) {
         item.pendingItems.clear();
      }

      // The title is set to an empty string, not to the block's responseContent as in the other
      // callbacks.
      item.title = "";
      if(block.done) {
         item.uploaded = false;
      } else {
         item.uploaded = true;
      }

      if(!block.mtFailed && !block.networkFailed) {
         item.statusIcon = R.drawable.status_success;
      } else {
         item.statusIcon = R.drawable.status_failed;
      }

      this.chatFragment.refreshAdapter();
   }

   /**
    * Builds a confirmation dialog from four required keys. The message is Prompt1 and Prompt2
    * joined by a newline: "Yes?" and "Sure?" give "Yes?\nSure?". Prompt3 and Prompt4 are passed as
    * the next two arguments. IndexedCallback receives this listener and the prompt index. If any
    * key is missing, the stack trace is printed and no dialog appears.
    */
   @Override
   public void onPromptReceived(JSONObject prompts, int index) {
      try {
         String prompt1 = prompts.getString("Prompt1");
         String prompt2 = prompts.getString("Prompt2");
         String prompt3 = prompts.getString("Prompt3");
         String prompt4 = prompts.getString("Prompt4");
         this.chatFragment.mainActivity.showOkCancelDialog("", prompt1 + "\n" + prompt2, prompt3, prompt4, new IndexedCallback(this, index));
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Shows an OK dialog with the session warning title and the network issue text, both looked up
    * through UiConfigHandler. The dialog's callback is NoOpCallbackOne, built with this listener.
    */
   @Override
   public void onPromptTimeout() {
      this.chatFragment.mainActivity.showOkDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)), UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.network_issue_alert)), new NoOpCallbackOne(this));
   }

   /**
    * Updates the upload flag, icon and title of an item whose audio changed, without touching
    * either media lane. Nothing changes when no item is found.
    */
   @Override
   public void onBlockAudioChanged(TextBlock3 block) {
      this.chatFragment.dismissLoader();
      MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
      if(item != null && block != null) {
         if(block.done) {
            item.uploaded = false;
         } else {
            item.uploaded = true;
         }

         if(!block.mtFailed && !block.networkFailed) {
            item.statusIcon = R.drawable.status_success;
         } else {
            item.statusIcon = R.drawable.status_failed;
         }

         item.title = block.responseContent;
         this.chatFragment.refreshAdapter();
      }
   }

   /**
    * Updates status and title, and swaps in a placeholder for failed reply audio. The image itself
    * is not redrawn here. There is no null check on the item.
    */
   @Override
   public void onBlockImageChanged(TextBlock3 block) {
      this.chatFragment.dismissLoader();
      MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
      if(block.done) {
         item.uploaded = false;
      } else {
         item.uploaded = true;
      }

      if(!block.mtFailed && !block.networkFailed) {
         item.statusIcon = R.drawable.status_success;
      } else {
         item.statusIcon = R.drawable.status_failed;
      }

      item.title = block.responseContent;
      if(block.rAudio != null && !block.rAudio.isSuccessful) {
         if(item.pendingItems != null && item.pendingItems.size() != 0) {
            item.pendingItems = new ArrayList<>();
         }

         ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment, null);
         placeholder.savePhoto((Bitmap)null);
         int index = this.chatFragment.sessionManager.blocks.indexOf(block);
         if(this.chatFragment.getActivity() != null) {
            placeholder.inflateInto((ViewGroup)this.chatFragment.getChildViewAt(index, this.chatFragment.messageList).findViewById(R.id.files_layout), this.chatFragment.getActivity());
            item.addPendingItem(placeholder);
         } else {
            this.chatFragment.shouldRefresh = true;
         }
      }

      this.chatFragment.refreshAdapter();
   }

   /**
    * Updates the item's status and redraws it before any dialog opens. With networkError set, the
    * dialog shows the configured network issue text; otherwise it shows the message passed in.
    * Both dialogs use the session warning title.
    */
   @Override
   public void onBlockFailed(TextBlock3 block, String message, boolean networkError) {
      this.chatFragment.dismissLoader();
      MessageItem item = this.chatFragment.chatAdapter.findByStatusId(block.textBlockId);
      if(block.done) {
         item.uploaded = false;
      } else {
         item.uploaded = true;
      }

      if(!block.mtFailed && !block.networkFailed) {
         item.statusIcon = R.drawable.status_success;
      } else {
         item.statusIcon = R.drawable.status_failed;
      }

      this.chatFragment.refreshAdapter();
      if(networkError) {
         this.chatFragment.mainActivity.showOkDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)), UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.network_issue_alert)), new NoOpCallbackTwo(this));
      } else {
         this.chatFragment.mainActivity.showOkDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)), message, new NoOpCallbackThree(this));
      }
   }
}
