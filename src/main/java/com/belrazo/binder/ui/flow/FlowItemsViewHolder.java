/*
 * Binds one row of a flow detail list to a feed: comments, voice comments, operation and
 * attachment notices, system notices and trans content. The constructor looks up views by id and
 * wires clicks and long presses. Any of these views may be missing from a given row layout, so
 * most uses check for null. onBindViewHolder gets a DecoratedFeed from the adapter by position and
 * sets the highlight, time and name. It then picks a bind helper from
 * FlowDetailsAdapter.getDataViewType, and most helpers start with bindActor. onClick finds its
 * item from the DecoratedFeed stored in view tags during binding. setLines and setTruncateAt take
 * effect only at the next bind.
 */
package com.belrazo.binder.ui.flow;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.FlowReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class FlowItemsViewHolder extends BaseViewHolder implements View.OnClickListener {
    private static final String logTag = "FlowItemsViewHolder";
    /**
     * Receives audio and attachment clicks from onClick; may be null, in which case those clicks
     * do nothing.
     */
    private OnFlowItemListener listener;
    /**
     * Source of the DecoratedFeed for each position in onBindViewHolder.
     */
    private FlowDetailsAdapter adapter;

    private NameAndTimeTextView nameAndTimeView;
    private MXAvatarImageView avatarView;
    private ImageView externalIndicator;

    //Actor feeds common views
    private TextView actorNameView;

    //Comment view
    private TextView dateTimeView;
    private FlexibleRichTextView commentView;
    private ImageView playButton;
    private ProgressBar sendingProgress;

    //Voice comment view
    public VoiceFeedHolder mVoiceCommentHolder;

    //Operation feeds common views
    private ImageView operationIcon;
    private TextView infoView;
    private TextView subInfoView;
    private TextView deleteInfoView;

    //Attachment views
    private ImageView attachmentIcon;
    private TextView attachmentNameView;

    //Meet recording views
    private LinearLayout playLayout;
    /**
     * Position to highlight; because onBindViewHolder also requires it to be non-zero, position 0
     * is never highlighted.
     */
    private int selectedPosition = 0;

    /**
     * Zero means the comment view's line limit is left as the layout set it; ellipsize null
     * likewise leaves truncation unchanged.
     */
    private int maxLines;
    private TextUtils.TruncateAt ellipsize;

    /**
     * readOnly is passed negated to the base class. The play button and attachment name always get
     * clicks. Only non-read-only rows forward attachment long presses and get meet-recording play
     * clicks.
     */
    public FlowItemsViewHolder(final View rootView, OnFlowItemListener listener, FlowDetailsAdapter adapter, int viewType, int selectedPosition, boolean readOnly) {
        super(rootView, !readOnly);
        this.listener = listener;
        this.adapter = adapter;
        nameAndTimeView = rootView.findViewById(R.id.tv_name_and_time);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        externalIndicator = rootView.findViewById(R.id.external_indicator);
        actorNameView = rootView.findViewById(R.id.tv_actor_name);
        dateTimeView = rootView.findViewById(R.id.tv_date_time);
        commentView = rootView.findViewById(R.id.tv_comment);
        playButton = rootView.findViewById(R.id.iv_play_btn);
        sendingProgress = rootView.findViewById(R.id.pb_sending);
        mVoiceCommentHolder = new VoiceFeedHolder(rootView);
        operationIcon = rootView.findViewById(R.id.iv_operation);
        infoView = rootView.findViewById(R.id.tv_info);
        subInfoView = rootView.findViewById(R.id.tv_sub_info);
        deleteInfoView = rootView.findViewById(R.id.tv_delete_info);
        attachmentIcon = rootView.findViewById(R.id.iv_attachment);
        attachmentNameView = rootView.findViewById(R.id.tv_attachment_name);
        // The attachment name click reaches onClick, which reads the DecoratedFeed tagged on this
        // view in onBindViewHolder.
        if (attachmentNameView != null) {
            attachmentNameView.setOnClickListener(this);
        }
        playLayout = rootView.findViewById(R.id.btn_play_layout);

        this.selectedPosition = selectedPosition;
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if(!readOnly) {
            if (attachmentNameView != null) {
                attachmentNameView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Forwards the long press to the whole row so the row's own long-click
                        // handling runs; returning true consumes the event here.
                        rootView.performLongClick();
                        return true;
                    }
                });
            }
            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }

        if (commentView != null) {
            commentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
            commentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
            commentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
            commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {

                @Override
                public void onRootViewClick(View view) {

                }

                @Override
                public boolean onRootViewLongClick(View view) {
                    rootView.performLongClick();
                    return true;
                }

                @Override
                public void onQuoteButtonClick(View view, boolean down) {

                }

                @Override
                public void onMxButtonClick(View view) {

                }

                @Override
                public void onImgClick(ImageView view) {
                    // The image view's tag holds the URL string. If parsing fails, the stack trace
                    // is printed and openURL receives null.
                    String imageUrl = (String) view.getTag();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        URL url = null;
                        try {
                            url = new URL(imageUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        UIDevice.openURL(ApplicationDelegate.getContext(), url);
                    }
                }

                @Override
                public void onAttClick(Attachment attachment) {

                }
            });

            // The plain long-click listener also forwards to the row, covering presses the
            // rich-text callback does not report.
            commentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    rootView.performLongClick();
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(int pos) {
        // For example, with selectedPosition 3 only row 3 gets flow_list_item_bg. Setting null
        // otherwise clears a highlight left from an earlier binding of this holder.
        if (pos == selectedPosition && selectedPosition != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }
        DecoratedFeed item = adapter.getItem(pos);
        // The tag is set before the null-feed check, so onClick can find the item even when
        // nothing else is bound.
        if (attachmentNameView != null) {
            attachmentNameView.setTag(item);
        }
        // With no original feed only the background and tag change; every other view keeps its
        // previous content.
        BinderFeed feed = item.getOriginalFeed();
        if (feed == null)
            return;

        bindTime(feed.getTimestamp());
        if (infoView != null) {
            // Resets the colour because bindSystemFeed may have set black or the danger colour
            // during an earlier binding.
            infoView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        }
        if (nameAndTimeView != null) {
            String actorName = BinderFeedUtil.getActorFullName(feed);
            nameAndTimeView.setValues(actorName, DateFormatUtil.formatTime(feed.getTimestamp()));
        }

        // 104 and 106 both use bindOperationInfo; 103 passes the whole DecoratedFeed because the
        // voice holder takes it. A type not listed binds only time and name.
        int dataViewType = FlowDetailsAdapter.getDataViewType(feed);
        switch (dataViewType) {
            case 102: {
                BinderComment binderComment = BinderFeedUtil.getComment(feed);
                bindComment(feed, binderComment);
                break;
            }
            case 103: {
                bindVoiceComment(item);
                break;
            }
            case 104: {
                bindOperationInfo(feed);
                break;
            }
            case 105: {
                // The play layout and sub-info are hidden first; bindSystemFeed shows them again
                // only for type 804 or a declined signature with a reason. The tag lets onClick
                // find the feed's meet.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(item);
                }
                if (subInfoView != null) {
                    subInfoView.setVisibility(View.GONE);
                }
                bindSystemFeed(feed);
                break;
            }
            case 106: {
                bindOperationInfo(feed);
                break;
            }
            case 107: {
                bindTransContent(feed);
                break;
            }
        }

    }

    /**
     * Binds the actor, applies any line limit and truncation from setLines or setTruncateAt, then
     * shows the text built by BinderFlowUtil.getTransFeedContent.
     */
    private void bindTransContent(BinderFeed feed) {
            bindActor(feed);

            if (commentView != null) {
                if (maxLines != 0) {
                    commentView.setMaxLines(maxLines);
                }
                if (ellipsize != null) {
                    commentView.setEllipsize(ellipsize);
                }

                commentView.setText(BinderFlowUtil.getTransFeedContent(feed));
            }
    }

    /**
     * The actor may be null; then no picture is passed and the initials come from UserNameUtil
     * with a null member. The external indicator shows only when ExtUtils.canShowExtIndicator
     * accepts the actor.
     */
    private void bindActor(BinderFeed feed) {
        BinderMember actor = feed.getActor();
        String actorPicture = actor != null ? actor.getPicture() : null;

        if (externalIndicator != null)
            externalIndicator.setVisibility(ExtUtils.canShowExtIndicator(actor) ? View.VISIBLE : View.GONE);

        if (avatarView != null) {
            avatarView.setAvatarPicture(actorPicture, UserNameUtil.getInitials(actor));
        }

        if (actorNameView != null) {
            String actorName = BinderFeedUtil.getActorFullName(feed);
            actorNameView.setText(actorName);
        }
    }

    /**
     * Sets the operation text as plain text, unlike bindSystemFeed, which parses it as HTML. It
     * then fills the attachment views, which also binds the actor.
     */
    private void bindOperationInfo(BinderFeed feed) {
        if (feed == null)
            return;

        String info = BinderFlowUtil.getOperationInfo(feed);
        if (null != infoView) {
            infoView.setText(info);
        }
        bindAttachment(feed);

    }

    private void bindOperationIcon(BinderFeed feed) {
        int iconID = 0;
        int iconColor = 0;
        switch (feed.getType()) {
            case 104:
            case 262:
            case 638:
                iconID = R.drawable.ic_delete_msg;
                iconColor = 0;
                break;
            case 230:
            case 271:
                iconID = R.drawable.ic_annotation;
                iconColor = 0;
                break;
            case 240:
            case 270:
            case 1202:
            case 602:
            case 780:
            case 781:
                iconID = R.drawable.ic_flow_modify;
                iconColor = 1;
                break;
            case 604:
            case 624:
                iconID = R.drawable.ic_user_s;
                iconColor = 1;
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                iconID = R.drawable.ic_flow_remove_attachment;
                break;
            case 607:
            case 610:
            case 622:
            case 623:
                iconID = R.drawable.ic_calendar;
                iconColor = 0;
                break;
            case 608:
            case 625:
                iconID = R.drawable.ic_flow_todo_completed;
                iconColor = 1;
                break;
            case 609:
            case 626:
                iconID = R.drawable.ic_flow_todo_reopened;
                iconColor = 1;
                break;
            case 627:
                iconID = R.drawable.ic_flow_enable;
                break;
            case 628:
                iconID = R.drawable.ic_flow_disable;
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
                iconID = R.drawable.ic_check_list;
                iconColor = 0;
                break;
            case 800:
            case 802:
                iconID = R.drawable.ic_flow_start_meeting;
                iconColor = 0;
                break;
            case 801:
                iconID = R.drawable.ic_flow_reschedule_meeting;
                iconColor = 0;
                break;
            case 803:
                iconID = R.drawable.ic_flow_end_meeting;
                iconColor = 0;
                break;
            case 804:
                iconID = R.drawable.ic_flow_meeting_recording;
                iconColor = 0;
                break;
            case 805:
                iconID = R.drawable.ic_flow_canceled_meet;
                iconColor = 0;
                break;
            case 806:
                iconID = R.drawable.ic_flow_rename_meeting;
                iconColor = 0;
                break;
            case 1200:
                // A missing signature file, or any status other than 40, shows the signed icon.
                SignatureFile signatureFile = feed.getSignatureFile();
                // 40: the signature was declined
                if (signatureFile != null && signatureFile.getSignStatus() == 40) {
                    iconID = R.drawable.ic_flow_declined;
                } else {
                    iconID = R.drawable.ic_flow_signed;
                }
                iconColor = 0;
                break;
            default:
                break;
        }

        if (operationIcon != null && iconID != 0) {
            operationIcon.setImageResource(iconID);
            if (operationIcon != null) {
                operationIcon.setColorFilter(iconColor != 0 ? OrgBranding.getInstance().getBrandingColorFilter() : null);
            }
            //For Meets
            boolean isMeetOperation = (feed.getType() >= 800 &&
                    feed.getType() <= 806);
            if (operationIcon != null && isMeetOperation) {
                operationIcon.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
            }
        }
    }

    /**
     * Sets the icon, then black text, then applies type-specific extras, and last sets the info
     * text. The black is set before the switch so that types 610 and 623 can override it with the
     * danger colour.
     */
    private void bindSystemFeed(BinderFeed feed) {
        if (feed == null)
            return;
        bindOperationIcon(feed);
        if (infoView != null) {
            infoView.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
        }

        switch (feed.getType()) {
            case 1200: {
                SignatureFile signatureFile = feed.getSignatureFile();
                // A 1200 feed without a signature file returns here, before any info text is set.
                if (signatureFile == null)
                    return;

                // For example, a decline reason Too late is shown as "Too late" in quotes. An
                // empty reason hides the sub-info. With no signee it stays hidden from
                // onBindViewHolder.
                if (signatureFile.getSignStatus() == 40) {
                    BinderSignee signer = feed.getSignee();
                    if (subInfoView != null && signer != null) {
                        String declineReason = signer.getDeclineReason();
                        if (!TextUtils.isEmpty(declineReason)) {
                            subInfoView.setText("\"" + declineReason + "\"");
                            subInfoView.setVisibility(View.VISIBLE);
                        } else {
                            subInfoView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Shows the play layout that onBindViewHolder hid; a tap on it then plays the
            // recording via onClick.
            case 804:
                if (playLayout != null)
                    playLayout.setVisibility(View.VISIBLE);
                break;
            case 623:
            case 610:
                if (infoView != null) {
                    infoView.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                }
                break;
        }

        String info = BinderFlowUtil.getOperationInfo(feed);

        if (infoView != null) {
           // The operation info is treated as HTML markup, so its tags are rendered as styling.
           infoView.setText(Html.fromHtml(info));
        }
    }

    @Override
    public void onItemClick(View view, int pos) {

    }

    /**
     * Only a DecoratedFeed tag yields an item; otherwise listeners receive null. The view id picks
     * the action: audio, attachment, or meet recording playback, which reads the meet from the
     * tagged feed.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        DecoratedFeed item = null;
        if (tag instanceof DecoratedFeed) {
            item = (DecoratedFeed) tag;
        }
        int id = view.getId();
        if (id == R.id.iv_play_btn) {
            if (listener != null)
                listener.onAudioCommentClick(view, item);
        } else if (id == R.id.tv_attachment_name) {
            if (listener != null)
                listener.onAttachmentClick(view, item);
        } else if (id == R.id.btn_play_layout) {
            BinderFeed feed = item.getOriginalFeed();
            playMeetRecording(feed.getMeet());
        }
    }

    /**
     * Zero leaves the comment view's limit unchanged; the value is applied on the next comment or
     * trans-content bind.
     */
    public void setLines(int lines) {
        this.maxLines = lines;
    }

    /**
     * Null leaves truncation unchanged; like setLines, it applies only on the next comment or
     * trans-content bind.
     */
    public void setTruncateAt(TextUtils.TruncateAt where) {
        this.ellipsize = where;
    }

    private void bindTime(long millis) {
        if (dateTimeView != null) {
            dateTimeView.setText(DateFormatUtil.formatTime(millis));
        }
    }

    /**
     * The actor is always bound. With no comment entity the comment text keeps its previous value.
     */
    private void bindComment(BinderFeed feed, BinderComment binderComment) {
        bindActor(feed);
        if (commentView != null && binderComment != null) {
            if (maxLines != 0) {
                commentView.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                commentView.setEllipsize(ellipsize);
            }
            String comment = BinderCommentUtil.getComment(binderComment);
            // marks an edited comment for the rich text view
            if (binderComment.isModified()) {
                comment += "~!@#_EDIT_TAG_~!@#";
            }
            commentView.setText(comment);
        }
    }

    /**
     * The voice holder gets the whole DecoratedFeed, so audio state comes from the decorated item
     * rather than the raw feed.
     */
    private void bindVoiceComment(DecoratedFeed item) {
        BinderFeed feed = item.getOriginalFeed();
        bindActor(feed);
        if (mVoiceCommentHolder != null)
            mVoiceCommentHolder.updateAudioState(item);
    }

    /**
     * Walks meet, recording resource and URL, logging which link is null. When all are present, it
     * parses the URL into a Uri and hands it to UIDevice.playVideo.
     */
    private void playMeetRecording(UserBinder meetBoard) {
        if (meetBoard != null) {
            BinderResource recording = meetBoard.getMeetRecordResource();
            if (recording != null) {
                String uri = recording.getUrl();
                if (uri != null)
                    UIDevice.playVideo(ApplicationDelegate.getContext(), android.net.Uri.parse(uri));
                else
                    Log.e(logTag, "PLAY_MEET_RECORDING, uri is null");
            } else
                Log.e(logTag, "PLAY_MEET_RECORDING, recording is null");
        } else {
            Log.e(logTag, "PLAY_MEET_RECORDING, meetBoard is null");
        }
    }

    private void bindAttachment(BinderFeed feed) {
        bindActor(feed);
        EntityBase reference = null;
        boolean isDelete = false;
        if (feed.getType() == 606) {
            reference = feed.getTodoReference();
            if (reference != null)
                isDelete = ((BinderReference) reference).isDeleted();
        } else {
            reference = feed.getFlowReference();
            if (reference != null)
                isDelete = ((FlowReference) reference).isDeleted();
        }

        if (reference != null) {
            String attachmentName = null;
            if (reference instanceof FlowReference) {
                attachmentName = FlowReferenceUtil.getFileName((FlowReference) reference);
            } else if (reference instanceof BinderReference) {
                attachmentName = BinderReferenceUtil.getFileName((BinderReference) reference);
            }

            if (attachmentNameView != null && !TextUtils.isEmpty(attachmentName))
                attachmentNameView.setText(attachmentName);
        }

        if (feed.isServerFeed()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        }

        if(isDelete) {
            if(deleteInfoView != null) {
                deleteInfoView.setVisibility(View.VISIBLE);
            }
            attachmentNameView.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
        }
        else {
            if(deleteInfoView != null) {
                deleteInfoView.setVisibility(View.GONE);
            }
            attachmentNameView.setTextColor(OrgBranding.getInstance().getBrandingColor());
            // setForceDarkAllowed exists from Android 10 (API 29); disabling it keeps the system's
            // forced dark mode from altering the branding colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                attachmentNameView.setForceDarkAllowed(false);
            }
        }
    }

    /**
     * Callbacks for taps on a row's audio play button and attachment name; data may be null when
     * the tapped view carries no DecoratedFeed tag.
     */
    public interface OnFlowItemListener {

        void onAudioCommentClick(View v, DecoratedFeed data);

        void onAttachmentClick(View v, DecoratedFeed data);
    }
}
