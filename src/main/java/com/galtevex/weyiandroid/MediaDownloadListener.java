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
 * Forwards session and text-block events to ChatFragment and keeps each block's MessageItem in
 * step with the block. Items are found by textBlockId. Attachments from mAudio and mImage go into
 * item.items inside provider_files_layout. Attachments from rAudio and rImage go into
 * item.pendingItems inside files_layout.
 */
class MediaDownloadListener implements SessionCallbacks {
   final ChatFragment chatFragment;

   MediaDownloadListener(ChatFragment fragment) {
      this.chatFragment = fragment;
   }

   @Override
   public void onBlockAdded(TextBlock3 block) {
      // Most callbacks do nothing once the fragment's session is null. onSessionStarted,
      // onBlockCompleted, onBlockStatusChanged, onPromptReceived, onPromptTimeout and the Audio,
      // Image and Failed callbacks run without this check.
      if(this.chatFragment.session != null) {
         if(this.chatFragment.isForeground) {
            this.chatFragment.pauseAudio();
         }

         // A block seen for the first time gets a fresh item appended to the adapter. A block
         // already present reuses its item, so a repeated add does not duplicate the row.
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
         if(item == null) {
            item = new MessageItem("");
            this.chatFragment.messageAdapter.addMessage(item);
         }

         item.preview = this.chatFragment.defaultPreview;
         if(this.chatFragment.defaultThumbnail != null) {
            item.thumbnail = this.chatFragment.defaultThumbnail;
         }

         // A newly added block starts as uploaded with the failed icon. Later callbacks recompute
         // both fields from the block's flags.
         item.uploaded = true;
         item.statusIcon = R.drawable.status_failed;
         item.title = block.responseContent;
         item.description = block.content;
         item.photoView = block;
         // Shows the list only when the conversation exists and has at least one message.
         // Otherwise, including when conversation is null, the empty state is shown.
         if(this.chatFragment.conversation != null && this.chatFragment.conversation.messages.size() != 0) {
            this.chatFragment.showMessages();
         } else {
            this.chatFragment.showEmptyState();
         }

         // This branch needs pendingAudio to be non-null already, because it is dereferenced
         // without a check.
         if(block.mAudio != null && block.mAudio.downloaded) {
            this.chatFragment.pendingAudio.played = true;
            // indexOf gives -1 when the conversation does not hold this block, and that -1 is
            // passed on to getItemView unchanged.
            int index = this.chatFragment.conversation.messages.indexOf(block);
            this.chatFragment.pendingAudio.addTo((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
            item.addItem(this.chatFragment.pendingAudio);
            // Cleared once it is attached, so the same AudioChatFile is never handed to a second
            // message.
            this.chatFragment.pendingAudio = null;
         }

         if(block.mImage != null && block.mImage.downloaded) {
            // Runs after the mAudio step above, so an audio attached in this same call is removed
            // and the image becomes the only entry in items.
            if(item.items.size() > 0) {
               item.items.clear();
            }

            try {
               // The image is kept in fragment fields (imageBitmap, photo), so each call
               // overwrites the previous block's image there. If the ImageData key is missing, the
               // exception is only printed and no image is added.
               this.chatFragment.imageBitmap = this.chatFragment.decodeImage(block.mImage.data.getString("ImageData"));
               this.chatFragment.photo = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               this.chatFragment.photo.downsample(this.chatFragment.imageBitmap);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               this.chatFragment.photo.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
               item.addItem(this.chatFragment.photo);
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         if(block.rAudio != null && !block.rAudio.downloaded) {
         }

         // A remote image that is not downloaded yet gets a placeholder with no bitmap. The
         // placeholder carries the image's sequence and goes into pendingItems under files_layout.
         if(block.rImage != null && !block.rImage.downloaded) {
            this.chatFragment.photo = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
            this.chatFragment.photo.sequence = block.rImage.sequence;
            this.chatFragment.photo.downsample((Bitmap)null);
            int index = this.chatFragment.conversation.messages.indexOf(block);
            this.chatFragment.photo.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
            item.addPendingItem(this.chatFragment.photo);
         }

         // The loading indicator is dismissed here only when the fragment is not in the
         // foreground.
         if(!this.chatFragment.isForeground) {
            this.chatFragment.dismissLoading();
         }

         // Scrolls to the end after every add, whatever the block's position.
         this.chatFragment.listView.setSelection(this.chatFragment.messageAdapter.getCount());
      }

   }

   /**
    * Rebuilds a known block's attachments from its four media slots. A block with no item is
    * ignored. For each slot, a downloaded payload becomes an audio file or image, and a slot still
    * downloading becomes a placeholder.
    */
   @Override
   public void onBlockUpdated(TextBlock3 block) {
      Log.i("WEYIMedia", "start to download");
      if(this.chatFragment.session != null) {
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            // Shared rule in every status callback: the success icon only when neither mtFailed
            // nor networkFailed is set, otherwise the failed icon.
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            Log.i("WEYIMedia", "start to download +" + String.valueOf(block.isDpt));
            item.title = block.responseContent;
            item.description = block.content;
            if(block.mAudio != null && block.mAudio.downloaded) {
               // Swaps in a new empty list rather than clearing, and only when the list is
               // non-empty. Any earlier attachment for this slot is dropped before the new one is
               // added.
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               try {
                  String audioData = block.mAudio.data.getString("AudioData");
                  // audio file names cycle through 1..100
                  this.chatFragment.audioCounter++;
                  // Worked example: with audioCounter at 100, the increment gives 101, which
                  // resets to 1. The 101st audio file therefore reuses the name "1".
                  if(this.chatFragment.audioCounter > 100) {
                     this.chatFragment.audioCounter = 1;
                  }

                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.audioCounter), this.chatFragment.getActivity(), audioData, this.chatFragment.getFilePath());
                  FileLogger.getInstance().log("WeyiAudio: AudioName is" + String.valueOf(this.chatFragment.audioCounter), 'i', "Weyi-MTTextActivity.", false);
                  audio.sequence = block.mAudio.sequence;
                  int index = this.chatFragment.conversation.messages.indexOf(block);
                  audio.played = true;
                  // With no activity, no view is inflated and nothing is added to the item. Only
                  // pendingAttach is set.
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(audio);
                  } else {
                     this.chatFragment.pendingAttach = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.mAudio != null && !block.mAudio.downloaded) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               placeholder.downsample((Bitmap)null);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(placeholder);
               } else {
                  this.chatFragment.pendingAttach = true;
               }
            }

            if(block.mImage != null && block.mImage.downloaded) {
               // This reset also runs after the mAudio step above. When both mAudio and mImage are
               // present, only the image entry remains in items.
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto photo = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);

               try {
                  Bitmap bitmap = this.chatFragment.decodeImage(block.mImage.data.getString("ImageData"));
                  photo.sequence = block.mImage.sequence;
                  photo.downsample(bitmap);
                  int index = this.chatFragment.conversation.messages.indexOf(block);
                  if(this.chatFragment.getActivity() != null) {
                     photo.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(photo);
                  } else {
                     this.chatFragment.pendingAttach = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.mImage != null && !block.mImage.downloaded) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownload" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               placeholder.sequence = block.mImage.sequence;
               placeholder.downsample((Bitmap)null);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(placeholder);
               } else {
                  this.chatFragment.pendingAttach = true;
               }
            }

            // Remote audio follows the same pattern as mAudio, but uses pendingItems and
            // files_layout.
            if(block.rAudio != null && block.rAudio.downloaded) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               try {
                  String audioData = block.rAudio.data.getString("AudioData");
                  // Uses the same 1..100 name cycle as the mAudio branch.
                  this.chatFragment.audioCounter++;
                  if(this.chatFragment.audioCounter > 100) {
                     this.chatFragment.audioCounter = 1;
                  }

                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.audioCounter), this.chatFragment.getActivity(), audioData, this.chatFragment.getFilePath());
                  audio.sequence = block.rAudio.sequence;
                  int index = this.chatFragment.conversation.messages.indexOf(block);
                  audio.played = true;
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                     item.addPendingItem(audio);
                  } else {
                     this.chatFragment.pendingAttach = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.rAudio != null && !block.rAudio.downloaded) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               placeholder.downsample((Bitmap)null);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                  item.addPendingItem(placeholder);
               } else {
                  this.chatFragment.pendingAttach = true;
               }
            }

            // Jumps to the bottom only when the updated block is the last message, so updates to
            // older rows leave the scroll position alone.
            if(this.chatFragment.conversation.messages.indexOf(block) == this.chatFragment.conversation.messages.size() - 1) {
               this.chatFragment.listView.setSelection(this.chatFragment.messageAdapter.getCount());
            }

            Log.i("WEYIMedia", "stop to download");
            this.chatFragment.refreshList();
         }
      }

   }

   /**
    * Clears the item's attachment lists and then drops one audio slot from the block. The refresh
    * runs before the slot is nulled.
    */
   @Override
   public void onRetryNeeded(TextBlock3 block, int sequence) {
      Log.i("WEYIMedia", "start to download");
      if(this.chatFragment.session != null) {
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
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
            // A list is cleared only when the block still holds the matching audio slot.
            if(block.mAudio != null && item.items != null && item.items.size() != 0) {
               item.items = new ArrayList<>();
            }

            if(block.rAudio != null && item.pendingItems != null && item.pendingItems.size() != 0) {
               item.pendingItems = new ArrayList<>();
            }

            if(this.chatFragment.conversation.messages.indexOf(block) == this.chatFragment.conversation.messages.size() - 1) {
               this.chatFragment.listView.setSelection(this.chatFragment.messageAdapter.getCount());
            }

            Log.i("WEYIMedia", "stop to download");
            this.chatFragment.refreshList();
            // The sequence chooses the slot. rAudio is cleared when its sequence matches. In every
            // other case, including a null rAudio, mAudio is cleared.
            if(block.rAudio != null && block.rAudio.sequence == sequence) {
               block.rAudio = null;
            } else {
               block.mAudio = null;
            }
         }
      }

   }

   /**
    * Reloads messages first, so the empty check below sees the reloaded list. There is no session
    * null check here.
    */
   @Override
   public void onSessionStarted() {
      this.chatFragment.refreshMessages();
      if(this.chatFragment.conversation.messages.size() == 0) {
         this.chatFragment.showEmptyState();
      } else {
         this.chatFragment.showMessages();
      }
   }

   @Override
   public void onSessionError() {
      if(this.chatFragment.session != null) {
         // Drops any audio waiting to be attached, so a later block cannot pick up audio from
         // before the error.
         if(this.chatFragment.pendingAudio != null) {
            this.chatFragment.pendingAudio = null;
         }

         this.chatFragment.showDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)));
      }

   }

   @Override
   public void onSessionEnded() {
      if(this.chatFragment.session != null) {
         // getActivity() must be non-null here; the label refresh is posted to the UI thread.
         this.chatFragment.getActivity().runOnUiThread(new LanguageLabelRefresher(this));
      }

   }

   @Override
   public void onSessionPaused() {
      if(this.chatFragment.session != null) {
         this.chatFragment.showDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)));
      }

   }

   @Override
   public void onSessionRefreshed() {
      if(this.chatFragment.session != null) {
         if(this.chatFragment.pendingAudio != null) {
            this.chatFragment.pendingAudio = null;
         }

         this.chatFragment.showDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)));
      }

   }

   @Override
   public void onBlockCompleted(TextBlock3 block) {
      // The block must already have an item, because the result of findMessage is used without a
      // null check.
      this.chatFragment.messageAdapter.findMessage(block.textBlockId).uploaded = true;
      this.chatFragment.refreshList();
   }

   /**
    * Like onBlockUpdated, but the mAudio step only fills an empty items list instead of replacing
    * existing entries.
    */
   @Override
   public void onBlockResumed(TextBlock3 block) {
      if(this.chatFragment.session != null) {
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            item.title = block.responseContent;
            item.description = block.content;
            // Adds the audio only while items is null or empty, so a repeated resume does not
            // stack audio entries.
            if(block.mAudio != null && block.mAudio.downloaded && (item.items == null || item.items.size() == 0)) {
               try {
                  String audioData = block.mAudio.data.getString("AudioData");
                  // Uses the same 1..100 name cycle as onBlockUpdated.
                  this.chatFragment.audioCounter++;
                  if(this.chatFragment.audioCounter > 100) {
                     this.chatFragment.audioCounter = 1;
                  }

                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.audioCounter), this.chatFragment.getActivity(), audioData, this.chatFragment.getFilePath());
                  FileLogger.getInstance().log("WeyiAudio: AudioName is" + String.valueOf(this.chatFragment.audioCounter), 'i', "Weyi-MTTextActivity.", false);
                  audio.sequence = block.mAudio.sequence;
                  int index = this.chatFragment.conversation.messages.indexOf(block);
                  audio.played = true;
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(audio);
                  } else {
                     this.chatFragment.pendingAttach = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            }

            if(block.mImage != null && block.mImage.downloaded) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto photo = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);

               try {
                  Bitmap bitmap = this.chatFragment.decodeImage(block.mImage.data.getString("ImageData"));
                  photo.sequence = block.mImage.sequence;
                  photo.downsample(bitmap);
                  int index = this.chatFragment.conversation.messages.indexOf(block);
                  if(this.chatFragment.getActivity() != null) {
                     photo.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                     item.addItem(photo);
                  } else {
                     this.chatFragment.pendingAttach = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.mImage != null && !block.mImage.downloaded) {
               if(item.items != null && item.items.size() != 0) {
                  item.items = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownload" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               placeholder.sequence = block.mImage.sequence;
               placeholder.downsample((Bitmap)null);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(placeholder);
               } else {
                  this.chatFragment.pendingAttach = true;
               }
            }

            if(block.rAudio != null && block.rAudio.downloaded) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               try {
                  String audioData = block.rAudio.data.getString("AudioData");
                  this.chatFragment.audioCounter++;
                  if(this.chatFragment.audioCounter > 100) {
                     this.chatFragment.audioCounter = 1;
                  }

                  AudioChatFile audio = new AudioChatFile(String.valueOf(this.chatFragment.audioCounter), this.chatFragment.getActivity(), audioData, this.chatFragment.getFilePath());
                  audio.sequence = block.rAudio.sequence;
                  int index = this.chatFragment.conversation.messages.indexOf(block);
                  audio.played = true;
                  if(this.chatFragment.getActivity() != null) {
                     audio.addTo((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                     item.addPendingItem(audio);
                  } else {
                     this.chatFragment.pendingAttach = true;
                  }
               } catch (JSONException e) {
                  this.chatFragment.reportError(e, null, false, false);
               }
            } else if(block.rAudio != null && !block.rAudio.downloaded) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               placeholder.downsample((Bitmap)null);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                  item.addPendingItem(placeholder);
               } else {
                  this.chatFragment.pendingAttach = true;
               }
            }

            this.chatFragment.refreshList();
         }
      }

   }

   /**
    * Refreshes only the uploaded flag and status icon; attachments are left unchanged.
    */
   @Override
   public void onBlockPolled(TextBlock3 block) {
      if(this.chatFragment.session != null) {
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            this.chatFragment.refreshList();
         }
      }

   }

   @Override
   public void onBlockCancelled(TextBlock3 block) {
      if(this.chatFragment.session != null) {
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
         if(item != null) {
            item.preview = this.chatFragment.defaultPreview;
            if(this.chatFragment.defaultThumbnail != null) {
               item.thumbnail = this.chatFragment.defaultThumbnail;
            }

            // Shared rule: uploaded is false once the block is done and true while it is not.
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
            // With no remote audio left, pending attachments are removed. When rAudio is present,
            // they stay.
            if(block.rAudio == null && item.pendingItems != null) {
               item.pendingItems.clear();
            }

            this.chatFragment.refreshList();
         }
      }

   }

   /**
    * Same status-only update as onBlockPolled.
    */
   @Override
   public void onBlockSent(TextBlock3 block) {
      if(this.chatFragment.session != null) {
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
         if(item != null) {
            item.uploaded = false;
            if(!block.mtFailed && !block.networkFailed) {
               item.statusIcon = R.drawable.status_success;
            } else {
               item.statusIcon = R.drawable.status_failed;
            }

            this.chatFragment.refreshList();
         }
      }

   }

   /**
    * Attaches local media only when items exists and is empty, so receiving the same block again
    * adds nothing.
    */
   @Override
   public void onBlockReceived(TextBlock3 block) {
      if(this.chatFragment.session != null) {
         MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
         if(item != null) {
            item.preview = this.chatFragment.defaultPreview;
            if(this.chatFragment.defaultThumbnail != null) {
               item.thumbnail = this.chatFragment.defaultThumbnail;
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
            if(block.mAudio != null && block.mAudio.downloaded && item.items != null && item.items.size() == 0) {
               // Reuses a pendingAudio that was prepared earlier. Only when none exists is one
               // built from the block's AudioData.
               if(this.chatFragment.pendingAudio == null) {
                  String audioData;
                  try {
                     audioData = block.mAudio.data.getString("AudioData");
                  } catch (JSONException e) {
                     e.printStackTrace();
                     // A missing AudioData key leaves audioData null, and the AudioChatFile is
                     // still created with it.
                     audioData = null;
                  }

                  // Uses the same 1..100 name cycle as onBlockUpdated.
                  this.chatFragment.audioCounter++;
                  if(this.chatFragment.audioCounter > 100) {
                     this.chatFragment.audioCounter = 1;
                  }

                  this.chatFragment.pendingAudio = new AudioChatFile(String.valueOf(this.chatFragment.audioCounter), this.chatFragment.getActivity(), audioData, this.chatFragment.getFilePath());
               }

               this.chatFragment.pendingAudio.played = true;
               int index = this.chatFragment.conversation.messages.indexOf(block);
               this.chatFragment.pendingAudio.addTo((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
               item.addItem(this.chatFragment.pendingAudio);
               // Cleared after attaching, so the next block builds or receives its own audio.
               this.chatFragment.pendingAudio = null;
            }

            if(block.mImage != null && block.mImage.downloaded && item.items != null && item.items.size() == 0) {
               try {
                  this.chatFragment.imageBitmap = this.chatFragment.decodeImage(block.mImage.data.getString("ImageData"));
                  this.chatFragment.photo = new ChatPhoto("weyiMT" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
                  this.chatFragment.photo.downsample(this.chatFragment.imageBitmap);
                  int index = this.chatFragment.conversation.messages.indexOf(block);
                  this.chatFragment.photo.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.provider_files_layout), this.chatFragment.getActivity());
                  item.addItem(this.chatFragment.photo);
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }

            if(block.rAudio != null && !block.rAudio.downloaded) {
               if(item.pendingItems != null && item.pendingItems.size() != 0) {
                  item.pendingItems = new ArrayList<>();
               }

               ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               placeholder.downsample((Bitmap)null);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               if(this.chatFragment.getActivity() != null) {
                  placeholder.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
                  item.addPendingItem(placeholder);
               } else {
                  this.chatFragment.pendingAttach = true;
               }
            }

            // The remote-image placeholder is added only while pendingItems exists and is empty.
            // Here it is also stored in the fragment's photo field.
            if(block.rImage != null && !block.rImage.downloaded && item.pendingItems != null && item.pendingItems.size() == 0) {
               this.chatFragment.photo = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
               this.chatFragment.photo.sequence = block.rImage.sequence;
               this.chatFragment.photo.downsample((Bitmap)null);
               int index = this.chatFragment.conversation.messages.indexOf(block);
               this.chatFragment.photo.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
               item.addPendingItem(this.chatFragment.photo);
            }

            this.chatFragment.refreshList();
         }
      }

   }

   /**
    * The block must already have an item, because it is used without a null check. Pending
    * attachments are removed and the title is blanked.
    */
   @Override
   public void onBlockStatusChanged(TextBlock3 block) {
      this.chatFragment.hideProgress();
      MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
      if(item.pendingItems != null && item.pendingItems.size() > 0) {
         item.pendingItems.clear();
      }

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

      this.chatFragment.refreshList();
   }

   /**
    * All four prompt keys are required. If any is missing, the exception is printed and no dialog
    * is shown. Prompt1 and Prompt2 are joined by a newline into one text, and the index travels
    * with the callback.
    */
   @Override
   public void onPromptReceived(JSONObject prompts, int index) {
      try {
         String prompt1 = prompts.getString("Prompt1");
         String prompt2 = prompts.getString("Prompt2");
         String prompt3 = prompts.getString("Prompt3");
         String prompt4 = prompts.getString("Prompt4");
         this.chatFragment.dialogs.showDialog("", prompt1 + "\n" + prompt2, prompt3, prompt4, new IndexedCallback(this, index));
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Shows the warning title with the network issue text; the callback passed is NoOpCallbackOne.
    */
   @Override
   public void onPromptTimeout() {
      this.chatFragment.dialogs.showDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)), UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.network_issue_alert)), new NoOpCallbackOne(this));
   }

   /**
    * Checks that both the item and the block are non-null before updating. Both checks come after
    * findMessage has already read block.textBlockId.
    */
   @Override
   public void onBlockAudioChanged(TextBlock3 block) {
      this.chatFragment.dismissLoading();
      MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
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
         this.chatFragment.refreshList();
      }
   }

   /**
    * The block must already have an item, because it is used without a null check. Only an rAudio
    * that is not yet downloaded gets a new placeholder here.
    */
   @Override
   public void onBlockImageChanged(TextBlock3 block) {
      this.chatFragment.dismissLoading();
      MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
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
      if(block.rAudio != null && !block.rAudio.downloaded) {
         if(item.pendingItems != null && item.pendingItems.size() != 0) {
            item.pendingItems = new ArrayList<>();
         }

         ChatPhoto placeholder = new ChatPhoto("weyiMTDownloadAudio" + String.valueOf(block.textBlockId), this.chatFragment.getActivity(), null, this.chatFragment.photoConfig, null);
         placeholder.downsample((Bitmap)null);
         int index = this.chatFragment.conversation.messages.indexOf(block);
         if(this.chatFragment.getActivity() != null) {
            placeholder.inflateInto((ViewGroup)this.chatFragment.getItemView(index, this.chatFragment.listView).findViewById(R.id.files_layout), this.chatFragment.getActivity());
            item.addPendingItem(placeholder);
         } else {
            this.chatFragment.pendingAttach = true;
         }
      }

      this.chatFragment.refreshList();
   }

   /**
    * The block must already have an item. The list is refreshed before the dialog appears.
    */
   @Override
   public void onBlockFailed(TextBlock3 block, String message, boolean networkError) {
      this.chatFragment.dismissLoading();
      MessageItem item = this.chatFragment.messageAdapter.findMessage(block.textBlockId);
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

      this.chatFragment.refreshList();
      // A network error shows the configured network alert. Any other failure shows the message
      // passed in.
      if(networkError) {
         this.chatFragment.dialogs.showDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)), UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.network_issue_alert)), new NoOpCallbackTwo(this));
      } else {
         this.chatFragment.dialogs.showDialog(UiConfigHandler.getInstance().getValueOrDefault(this.chatFragment.getResources().getString(R.string.text_session_warning_title)), message, new NoOpCallbackThree(this));
      }
   }
}
