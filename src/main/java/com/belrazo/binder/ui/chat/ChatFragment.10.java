package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
   private static final String TAG = "chat_fragment";
   private static final int ADD_FILE_INTERVAL = 100; // mills sec
   private static final int REQUEST_RECORD_AUDIO_PERMISSION = 20190;
   static final int INPUT_MODE_TODO = 0;
   static final int INPUT_MODE_COMMENT = 1;
   static final int INPUT_MODE_TEXTING = 2;
   private static final int SPEECH_PREPARE_MSG = 3;
   private Button holdTalkButton;
   private View inputTextLayout;
   private View editChatLayout;
   private ImageView dockIndicator;
   private LinearLayout attachMenuHolder;
   private CheckableImageButton attachMenuToggle;
   private TextView titleTextView;
   private TextView subtitleTextView;
   private ImageView iconView;
   private RelativeLayout inputPanel;
   private BrandingImageButton sendButton;
   private boolean recording;
   private View headerView;
   private View footerView;
   private BrandingImageButton addFileButton;
   private ImageButton voiceButton;
   private EmojiconAutoMentionedTextView messageInput;
   private LinearLayout emojiContainer;
   private RelativeLayout popupContainer;
   private MentionedPeopleAdapter mentionedPeopleAdapter;
   ChatAdapter chatAdapter;
   ListView listView;
   private ChatControllerImpl chatController;
   private int inputMode = INPUT_MODE_TEXTING;
   private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
   private long lastClickTime = 0L;
   private BinderFeed selectedFeed = null;
   private float dragOffsetX = 0.0F;
   private float dragOffsetY = 0.0F;
   private boolean commentPending = false;
   private boolean toolbarExpanded = false;

   private enum PageType {
      NORMAL_PAGE,
      COMMENT_PAGE,
      ANNOTATE_PAGE,
      RECORDING_PAGE,
      EDIT_PAGE
   }

   private void playFeedMedia(BinderFeed feed) {
      if (feed == null || !this.canPlayFeedMedia(feed)) {
         return;
      }

      if (feed.getType() == 200) {
         BinderPage playablePage = this.findPlayablePage(feed);
         if (playablePage != null) {
            String filePath = playablePage.getVectorPath();
            Uri fileUri = null;
            if (TextUtils.isEmpty(filePath)) {
               filePath = playablePage.getVectorUrl();
               fileUri = Uri.parse(filePath);
            } else {
               File file = new File(filePath);
               if (file.exists()) {
                  fileUri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), file);
               }
            }
            if (!TextUtils.isEmpty(filePath)) {
               this.tryToStopMediaPlayer();
               switch (playablePage.getType()) {
                  case 30:
                  case 70:
                     UIDevice.playVideo(ApplicationDelegate.getContext(), fileUri);
                     break;
                  case 40:
                     UIDevice.playAudio(ApplicationDelegate.getContext(), fileUri);
                     break;
              }
            }
         }
      }
   }

   private void openPageForFeed(BinderFeed feed, PageType pageType) {
      if (feed == null) {
         return;
      }

      if (feed.getPageComment() != null) {
         BinderPage page = feed.getPageComment().getPage();
         if (page != null) {
            openFeedPage(feed, pageType, page);
            return;
         }
      }

      if (feed.getFlow() != null && feed.getFlow().getBaseObject() != null && feed.getFlow().getBaseObject() instanceof BinderPositionComment) {
         BinderPage page = ((BinderPositionComment)feed.getFlow().getBaseObject()).getPage();
         if (page != null) {
            openFeedPage(feed, pageType, page);
            return;
         }
      }

      if (feed.getFirstPage() == null) {
         openFeedFile(feed, pageType, feed.getFile());
      } else {
         List<BinderPage> pagesList = feed.getPages();
         BinderPage page = null;
         if(pagesList != null) {
            for(int i=0; i<pagesList.size(); i++) {
               page = pagesList.get(i);
               if(page != null && !page.isDeleted()) {
                  break;
               }
            }
         }

         openFeedPage(feed, pageType, page);
      }
   }

   private void restoreActionButton() {
      this.animateDragPosition(voiceButton.getX()-dragOffsetX, inputPanel.getX()-dragOffsetY);
      ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(voiceButton, "scaleX", new float[]{1.0F, 1.0F});
      ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(voiceButton, "scaleY", new float[]{1.0F, 1.0F});
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
      animatorSet.setDuration(500L);
      animatorSet.start();
      positionRecordIndicator();
      dockIndicator.setVisibility(View.GONE);
   }


   private void openTodoReferencePage(BinderFeed feed, PageType pageType) {
      if (feed == null) {
         return;
      }

      BinderReference reference = feed.getTodoReference();
      if (reference == null || reference.isDeleted()) {
         return;
      }

      List<EntityBase> files = reference.getFiles();
      if (files == null || files.isEmpty()) {
         return;
      }

      for(EntityBase baseObject :files) {
         if (baseObject instanceof BinderPage) {
            BinderPage page = (BinderPage)baseObject;
            if (page == null || page.isDeleted()) {
               continue;
            }
            openFeedPage(feed, pageType, page);
            break;
         } else if (baseObject instanceof BinderFile) {
            BinderFile file = (BinderFile)baseObject;
            openFeedFile(feed, pageType, file);
            break;
         }
      }
   }

   private void shareEmailAttachments(BinderFeed feed, int index) {
      if (feed == null) {
         Log.e(TAG, "onEmailResourceShareClick(), feed is null");
         return;
      }

      if (feed.getEmailAttachments() == null) {
         return;
      }

      shareEmailAttachmentList(feed, getEmailAttachment(feed, index));
   }

   private void moveInputPanel(float newPosition) {
      float xPosition = inputPanel.getX();
      ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(inputPanel, "x", new float[]{inputPanel.getX(), xPosition - newPosition});
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(xObjectAnimator);
      animatorSet.setDuration(0L);
      animatorSet.start();
   }

   private void dockActionButton(float newPosition) {
      this.animateDragPosition(newPosition, newPosition);
      positionRecordIndicator();
      dockIndicator.setVisibility(View.VISIBLE);
   }

   private void openRecordingPage(BinderFeed feed) {
      if (feed == null) {
         return;
      }
      openPageForFeed(feed, PageType.RECORDING_PAGE);
   }

   private boolean ensureRecordPermission() {

      FragmentActivity activity = getActivity();
      if (activity == null) {
         return false;
      }

      mPermissionHelper.checkAndRequestPermissions(activity,
              REQUEST_RECORD_AUDIO_PERMISSION, null);
      return PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO);
   }

   private void animateDragPosition(float dragX, float dragY) {

      float x = voiceButton.getX()-dragX;
      if(x < 0) {
         x = 0;
      } else if(x > UIDevice.getScreenSize(getActivity()).width-voiceButton.getWidth()) {
         x = UIDevice.getScreenSize(getActivity()).width-voiceButton.getWidth();
      }

      float y = inputPanel.getX()-dragY;
      ValueAnimator valueAnimator = ObjectAnimator.ofFloat(inputPanel, "x", new float[]{inputPanel.getX(), y});
      final ValueAnimator valueAnimator1 = ObjectAnimator.ofFloat(voiceButton, "x", new float[]{voiceButton.getX(), x});
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(valueAnimator1, valueAnimator);
      animatorSet.setDuration(0L);
      animatorSet.start();
   }

   /**
    * To send the text or comment depends on the current mode.
    *
    * @param isEditing If it's editing
    */
   private void sendMessage(boolean isEditing) {

      if (messageInput == null) {
         return;
      }

      String messageText = messageInput.getText().toString();
      if (TextUtils.isEmpty(messageText) || TextUtils.isEmpty(messageText
              .replaceAll(" ", "").replaceAll("\n", ""))) {
         return;
      }

      if (chatController != null && chatController.getChatMessageFilter() != null) {
         messageText = chatController.getChatMessageFilter().filter(messageText);
      }

      if (mPresenter != null) {
         if (isEditing) {
            switch (selectedFeed.getType()) {
               case 630:
               case 632:
               case 635:
               case 636:
               case 637:
                  mPresenter.updateFlowComment(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               case 260:
                  mPresenter.updatePageComment(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               case 605:
                  mPresenter.updateTodoComment(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               default:
                  mPresenter.updateCommentOffline(selectedFeed, messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
            }
         } else {
            switch (inputMode) {
               case INPUT_MODE_TODO:
                  mPresenter.createBinderTodoWithMessage(messageText, MentionedPeopleUtil.getMentionedUserIds(messageText, mentionedPeopleAdapter.getOriginalValues()));
                  break;
               case INPUT_MODE_COMMENT:
               case INPUT_MODE_TEXTING:
                  mPresenter.createCommentOffline(messageText, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(messageText,
                          mentionedPeopleAdapter.getOriginalValues()));
                  break;
            }

            setNotificationOff(false);
         }
      }

      if (messageInput != null) {
         messageInput.setText("");
      }

      inputMode = INPUT_MODE_TEXTING;
      updateSendHint();
      lastClickTime = 0L;
      listView.post(new Runnable() {
         @Override
         public void run() {
            if (chatAdapter != null) {
               listView.setSelection(chatAdapter.getCount() - 1);
            }
         }
      });
   }

   /**
    * Set the layout for voice message edit state.
    *
    * @param isRecording flag if the user is recording now.
    */
   private void setRecordingLayout(boolean isRecording) {
      if (isRecording) {
         switchInputMode(false);
         editChatLayout.setVisibility(View.VISIBLE);
         sendButton.setVisibility(View.INVISIBLE);
         addFileButton.setVisibility(View.GONE);
         if (popupContainer != null) {
            popupContainer.setVisibility(View.INVISIBLE);
         }
         voiceButton.setVisibility(View.INVISIBLE);
      } else {
         editChatLayout.setVisibility(View.GONE);
         addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
         if (popupContainer != null) {
            popupContainer.setVisibility(View.VISIBLE);
         }
         voiceButton.setVisibility(View.VISIBLE);
         RelativeLayout.LayoutParams textInputLayoutParams = (RelativeLayout.LayoutParams) emojiContainer.getLayoutParams();
         if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_DEFAULT) {
            textInputLayoutParams.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
         } else {
            textInputLayoutParams.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
         }
         emojiContainer.setLayoutParams(textInputLayoutParams);
      }
   }


   private void setupAddButton(View view, boolean active) {
      addFileButton = (BrandingImageButton)view.findViewById(R.id.iv_addbutton);
      addFileButton.setEnabled(false);
      addFileButton.setSelected(active);
      addFileButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
      if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view) && hasAddFile() && (boolean) SPUtils.get(ApplicationDelegate.getContext(), "sharing_content_tips", true)) {
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               showShareContentTip(addFileButton);
            }
         }, ADD_FILE_INTERVAL);
      }

      View.OnClickListener addBtnOnClickListener;

      if (mPresenter.handleAddButtonClick()) {
         addBtnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (chatController != null && chatController.getAddFilesActionListener() != null) {
                  chatController.getAddFilesActionListener().onAction(view, null);
               }
            }
         };
      } else {
         addBtnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (chatController != null && chatController.get2FAActionListener() != null && !addFileButton.isSelected()) {
                  chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                     @Override
                     public void onCompleted(Boolean result) {
                        Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
                        if (result) {
                           toggleAddBtn();
                           updateAttachPanel();
                        }
                     }

                     @Override
                     public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);

                     }
                  });
               } else {
                  Log.i(TAG, "ChatFragment add file 2FA: no 2FA required");
                  toggleAddBtn();
                  updateAttachPanel();
               }
            }
         };
         updateAttachPanel();
      }

      addFileButton.setOnClickListener(addBtnOnClickListener);
   }

    private void showDeleteReplyDialog(BinderFeed feed, String tag) {
       if (feed == null) {
          return;
       }

       AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
          String title = ApplicationDelegate.getString(R.string.Delete_Reply);
          String message = ApplicationDelegate.getString(R.string.Delete_your_reply);
          builder.setTitle(title);
          builder.setMessage(message);
          builder.setPositiveButton(R.string.Delete, this);
          builder.setNegativeButton(R.string.Cancel, this);
          Bundle extras = new Bundle();
          extras.putString("objectId", feed.getObjectId());
          extras.putString("itemId", feed.getId());
          builder.setExtras(extras);
          super.showDialog(builder.create(), tag);
    }

    /**
     * @param isClicked mark if Text or Voice button clicked.
     */
    private void switchInputMode(boolean isClicked) {

       Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
       if (voiceButton != null) {
          if (!isClicked) {
             toolbarExpanded = false;
             if (isDefaultInputStyle()) {
                emojiContainer.setVisibility(View.VISIBLE);
                timerHandler.removeMessages(SPEECH_PREPARE_MSG);
                updateVoiceInputState(101);
             } else {
                inputTextLayout.setVisibility(View.VISIBLE);
                holdTalkButton.setVisibility(View.INVISIBLE);
                voiceButton.setImageResource(R.drawable.chat_action_record);
             }
          } else {
             if(LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device)
                        ,null);
                commentPending=false;
                return;
             }
             toolbarExpanded = true;
             if (isDefaultInputStyle()) {
                emojiContainer.setVisibility(View.INVISIBLE);
                updateVoiceInputState(102);
                if (commentPending) {
                   timerHandler.sendEmptyMessageDelayed(SPEECH_PREPARE_MSG, 3000L);
                }
             } else {
                inputTextLayout.setVisibility(View.INVISIBLE);
                holdTalkButton.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.keyboard_emoji);
             }
             if (attachMenuHolder != null) {
                if (attachMenuToggle != null && attachMenuToggle.isChecked()) {
                   attachMenuToggle.performClick();
                }
             }
          }
       }
    }

    private void handleAvatarLongClick(DecoratedFeed feed, View view) {
       if (feed == null || recording) {
          return;
       }

       if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
          BinderMember actor = feed.getOriginalFeed().getActor();
          chatController.getMemberAvatarLongClickedActionListener().onAction(view, new UserImpl(actor));
          return;
       }

       if (!feed.isMyself()) {
          insertMention(feed.getOriginalFeed());
       }
       emojiContainer.setVisibility(View.VISIBLE);
       if (!isDefaultInputStyle()) {
          if (isVoiceMessageEnabled()) {
             inputTextLayout.setVisibility(View.VISIBLE);
             holdTalkButton.setVisibility(View.INVISIBLE);
             voiceButton.setImageResource(R.drawable.chat_action_record);
          }
       }
    }

    private boolean canPlayFeedMedia(BinderFeed feed) {
       if (feed == null ) {
          return false;
       }

       if (feed.getType() == 200) {
          List<BinderPage> pages = feed.getPages();
          if (pages != null) {
             for (BinderPage page : pages) {
                if (page != null && page.isPlayable()) {
                   return true;
                }
             }
          }
       } else {
          if (feed.getType() == 260) {
             BinderComment comment = feed.getPageComment();
             if (comment.hasMedia() && comment.getMediaDuration() > 0) {
                return true;
             }
          }
       }
       return false;
    }

    private boolean isFeedWithinTime(BinderFeed feed, int duration) {
       if(duration == -1) {
          return true;
       }
       return System.currentTimeMillis() - feed
               .getCreatedTime() <= duration;
    }

    private void showShareContentTip(View targetView) {
       try {
          LayoutInflater inflater = LayoutInflater.from(getContext());
          View bubbleView = inflater.inflate(R.layout.bubble_share_content, null);
          FteBubble fteBubble = (FteBubble)bubbleView.findViewById(R.id.bubble_layout);
          BubblePopupWindow popUpFTE = new BubblePopupWindow(bubbleView, fteBubble);
          popUpFTE.i(true);
          popUpFTE.j(true);
          popUpFTE.setOnDismissListener(new PopupWindow.OnDismissListener() {
             @Override
             public void onDismiss() {
                SPUtils.put(ApplicationDelegate.getContext(), "sharing_content_tips", false);
             }
          });
          popUpFTE.showArrowTo(targetView, new RelativePos(2, 1), -UIDevice.dip2px(ApplicationDelegate.getContext(), 15), -UIDevice.dip2px(ApplicationDelegate.getContext(), 30));
       } catch (Exception e1) {
          e1.printStackTrace();
       }
    }
}
