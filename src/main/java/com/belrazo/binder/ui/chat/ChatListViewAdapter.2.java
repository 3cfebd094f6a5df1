package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.R;

import util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that binds DecoratedFeed rows in the chat list. It handles clicks and long clicks on row
 * views itself.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Tells getFeedBadgeSpan which kind of item the badge in a text belongs to.
     */
    enum FeedSpanType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION;
    }

    private static final ForegroundColorSpan grey60Span;
    private Context context;
    protected BinderChatProvider mDataProvider;
    /**
     * Color fields start at 0, which the bind code reads as "no override".
     */
    private int fallbackTitleColor = 0;
    private int myTextColor = 0;
    private int attachmentColor = 0;
    private int fileCount = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int incomingTextColorThree = 0;

    private ChatListViewAdapterNotification notificationListener;

    private List<Boolean> expandedStates;

    private void resetHolder(DecoratedFeed feed, ViewHolder viewHolder) {
    }

    private void bindDeletedFeedText(ViewHolder viewHolder, DecoratedFeed feed, Context context) {
        BinderFeed binderFeed = feed.getOriginalFeed();
        // The time is appended to every deleted-feed line as " - <time>".
        String time = " - " + DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());
        FeedSpanType spanType = null;
        String text;
        // Each listed type builds one localized sentence that holds a "[ICONTAG] " token, then
        // badges that token. Other types fall back to the provider's plain text with no badge.
        switch (binderFeed.getType()) {
            case 742:
            case 628:
            case 603:
                String feedName = BinderFeedUtil.getActorName(binderFeed);
                spanType = FeedSpanType.TODO;
                String todoContent = "";
                if (binderFeed.getType() == 603) {
                    todoContent = "[ICONTAG] " + binderFeed.getActivityTodo().getName();
                    text = ApplicationDelegate.getString(R.string.deleted, feedName, todoContent);
                } else {
                    todoContent = "[ICONTAG] " + binderFeed.getActivityFlow().getName();
                    text = ApplicationDelegate.getString(R.string.deleted, feedName, todoContent);
                }
                String textAndTime = text + time;
                SpannableString spanText = new SpannableString(textAndTime);
                // 9 is the length of "[ICONTAG]", so the badge span covers exactly the placeholder
                // token. For example, "Ann deleted [ICONTAG] Plan - 10:05" finds the token at 12
                // and spans 12 to 21. The time is appended before searching, so the index is taken
                // from the final string.
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), textAndTime.indexOf("[ICONTAG]")
                                , textAndTime.indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                }
                break;
            case 805:
                text = BinderFeedUtil.getActorName(binderFeed);
                spanType = FeedSpanType.MEET;
                String meetTopic = "[ICONTAG] " + binderFeed.getMeetTopic();
                text = ApplicationDelegate.getString(R.string.canceled_x, text, meetTopic);
                text = text + time;
                spanText = new SpannableString(text);
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), text.indexOf("[ICONTAG]")
                                , text.indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                }
                break;
            case 250:
                text = BinderFeedUtil.getActorName(binderFeed);
                spanType = FeedSpanType.FILE;
                List<BinderFile> files = binderFeed.getFiles();
                List<String> names = new ArrayList<>();
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
                // Multiple names are joined as "a.pdf , b.png". An empty file list leaves only the
                // token.
                String fileNames = "[ICONTAG] " + StringUtils2.join(names, " , ");
                text = ApplicationDelegate.getString(R.string.deleted, text, fileNames);
                String str = text + time;
                spanText = new SpannableString(str);
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), str.indexOf("[ICONTAG]")
                                , str.indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                }
                break;
            case 1201:
                feedName = BinderFeedUtil.getActorName(binderFeed);
                spanType = FeedSpanType.FILE;
                String signedFileName = SignUtils.getSignatureFileName(binderFeed);
                signedFileName = "[ICONTAG] " + signedFileName;
                feedName = ApplicationDelegate.getString(R.string.deleted, feedName, signedFileName);
                textAndTime = feedName + time;
                spanText = new SpannableString(textAndTime);
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), textAndTime.indexOf("[ICONTAG]")
                                , textAndTime.indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                }
                break;

            case 1200:
                signedFileName = SignUtils.getSignatureFileName(binderFeed);
                String title = "[ICONTAG] " + signedFileName;
                // This sentence takes only the file part, without the actor's name.
                title = ApplicationDelegate.getString(R.string.Signing_completed_, title);
                spanType = FeedSpanType.FILE;
                spanText = new SpannableString(title + time);
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), spanText.toString().indexOf("[ICONTAG]")
                                , spanText.toString().indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // the file name opens the signature when tapped
                spanText.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(), new ClickableSpanNoUnderline.OnClickListener() {
                    @Override
                    public void onClick(View view, ClickableSpanNoUnderline span) {
                        // When no listener is registered, tapping the name does nothing.
                        if (notificationListener != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.SIGN, feed, viewHolder.text, null);
                        }
                    }
                }), spanText.toString().indexOf(signedFileName), spanText.toString().indexOf(signedFileName) + signedFileName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                    // A ClickableSpan only receives taps when the TextView has a link movement
                    // method.
                    viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            case 1221:
                feedName = BinderFeedUtil.getActorName(binderFeed);
                String transTitle = binderFeed.getTransactionTitle();
                // A null title becomes an empty string, so the row never shows the word "null" and
                // the badge token is still present.
                transTitle = "[ICONTAG] " + (transTitle == null ? "" : transTitle);
                transTitle = ApplicationDelegate.getString(R.string.deleted, feedName, transTitle);
                spanType = FeedSpanType.TRANSACTION;
                spanText = new SpannableString(String.format("%s%s", transTitle, time));
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), spanText.toString().indexOf("[ICONTAG]")
                                , spanText.toString().indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                    viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            default:
                // The provider text is shown as-is with the time appended, without a badge span.
                text = mDataProvider.getFeedContentText(binderFeed) + time;
                switch (binderFeed.getStatus()) {
                    case 10:
                    case 20:
                    case 30:
                        if (viewHolder.text != null) {
                            viewHolder.text.setText(text);
                        }
                        break;
                    default:
                        viewHolder.text.setText(text);
                }
        }
    }

    private void bindMeetFeed(ViewHolder viewHolder, DecoratedFeed feed, Context context) {
        if (feed == null) return;
        // Every optional view is reset to its default first. The holder may carry state from an
        // earlier bind, and each type below only switches on what it needs.
        if (viewHolder.meetRepeat != null)
            viewHolder.meetRepeat.setVisibility(View.GONE);
        if (viewHolder.text != null) {
            viewHolder.text.setVisibility(View.GONE);
            // Meet rows start with one italic line, and the recording type raises the limit to
            // two.
            viewHolder.text.setMaxLines(1);
            viewHolder.text.setTypeface(viewHolder.text.getTypeface(), Typeface.ITALIC);
        }
        if (viewHolder.title != null) {
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.title.setTextColor(ApplicationDelegate.getColor(R.color.chat_text_color));
        }
        if (viewHolder.playContainer != null) {
            viewHolder.playContainer.setVisibility(View.GONE);
        }
        if (viewHolder.meetContainer != null) {
            viewHolder.meetContainer.setVisibility(View.VISIBLE);
        }
        if (viewHolder.joinContainer != null) {
            viewHolder.joinContainer.setVisibility(View.GONE);
        }
        if (viewHolder.meetSubInfoContainer != null) {
            viewHolder.meetSubInfoContainer.setVisibility(View.VISIBLE);
        }
        if (viewHolder.meetCancelInfo != null) {
            viewHolder.meetCancelInfo.setVisibility(View.GONE);
        }
        if (viewHolder.meetScheduledTime != null)
            viewHolder.meetScheduledTime.setVisibility(View.GONE);
        if (viewHolder.space != null) viewHolder.space.setVisibility(View.VISIBLE);
        if (viewHolder.picSmall != null) viewHolder.picSmall.clearColorFilter();

        BinderFeed binderFeed = feed.getOriginalFeed();
        String feedName = BinderFeedUtil.getActorFullName(binderFeed);
        // The binder's name is preferred, and the feed's own topic is used when there is no binder
        // or its name is empty.
        String meetTopic = null;
        UserBinder binder = binderFeed.getMeet();
        if (binder != null) {
            meetTopic = binder.getName();
        }
        if (TextUtils.isEmpty(meetTopic)) {
            meetTopic = binderFeed.getMeetTopic();
        }
        // A deleted meet only shows the cancel info and a grey topic title. It returns before any
        // time, repeat or icon styling and clears the feed icons.
        if (binderFeed.isMeetDeleted()) {
            if (viewHolder.meetCancelInfo != null) {
                viewHolder.meetCancelInfo.setVisibility(View.VISIBLE);
            }
            if (viewHolder.title != null) {
                viewHolder.title.setText(meetTopic);
                viewHolder.title.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey20));
                viewHolder.title.setVisibility(View.VISIBLE);
            }
            viewHolder.picSmall.setImageResource(R.drawable.ic_meet_cancel_badge);
            viewHolder.picSmall.setVisibility(View.GONE);
            if (viewHolder.space != null) {
                viewHolder.space.setVisibility(View.GONE);
            }
            updateFeedIcons(viewHolder, null);
            return;
        } else {
            viewHolder.meetCancelInfo.setVisibility(View.GONE);
        }

        int titleColor = 0;
        int textColor = 0;
        int iconColor = 0;
        // Zero in any of these colors means "not set". The matching view keeps its current color,
        // or a default is picked further down.
        if (feed.isMyself()) {
            titleColor = myTextColor;
            textColor = this.fileCount;
            iconColor = attachmentColor;
        } else {
            titleColor = this.otherTextColor;
            textColor = incomingTextColorThree;
            iconColor = otherTitleColor;
        }

        boolean showScheduledIcon = true;
        boolean showText = false;
        boolean useDueIcon = true;
        boolean showFeedIcons = false;
        int meetTextId = 0;

        switch (binderFeed.getType()) {
            case 802:
                boolean hasBeenStarted = false;
                //如果meet还有在会议中的且开始时间大于Schedule time提示有人开始了会议。
                if (binderFeed.getLastMeetStatus() == 20) {
                    if (binderFeed.getMeetStartedTime() >= binder.getMeetStartTime()) {
                        hasBeenStarted = true;
                    }
                }

                // Once someone has started the meet, the summary is swapped for the join container
                // and a "calling to meet" line.
                if (hasBeenStarted) {
                    showScheduledIcon = true;
                    showText = false;
                    useDueIcon = false;
                    showFeedIcons = false;

                    if (viewHolder.meetContainer != null) {
                        viewHolder.meetContainer.setVisibility(View.GONE);
                    }

                    if (viewHolder.joinContainer != null) {
                        viewHolder.joinContainer.setVisibility(View.VISIBLE);
                    }

                    if (viewHolder.actionButton != null) {
                        viewHolder.actionButton.setMeetStyle();
                        // The feed rides on the button as its tag, so a click can be mapped back
                        // to this row.
                        viewHolder.actionButton.setTag(feed);
                    }

                    if (viewHolder.subtext != null) {
                        String text = ApplicationDelegate.getString(R.string.x_is_calling_to_meet, feedName);
                        viewHolder.subtext.setText(text);
                    }
                } else {
                    if (viewHolder.meetContainer != null) {
                        viewHolder.meetContainer.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder.joinContainer != null) {
                        viewHolder.joinContainer.setVisibility(View.GONE);
                    }
                    meetTextId = R.string.Stared_x;
                    showScheduledIcon = true;
                    showText = true;
                    useDueIcon = true;
                    showFeedIcons = true;
                }
                break;
            case 803:
                showScheduledIcon = true;
                showText = true;
                useDueIcon = true;
                showFeedIcons = false;
                meetTextId = R.string.Ended_x;
                break;
            case 800:
                showScheduledIcon = true;
                showText = false;
                useDueIcon = false;
                showFeedIcons = true;
                break;
            case 805:
                showScheduledIcon = true;
                showText = true;
                useDueIcon = true;
                showFeedIcons = false;
                meetTextId = R.string.Removed_x;
                break;
            case 806:
                showScheduledIcon = true;
                showText = true;
                useDueIcon = true;
                showFeedIcons = false;
                meetTextId = R.string.Renamed_x;
                break;

            case 801:
                showScheduledIcon = true;
                showText = true;
                useDueIcon = true;
                showFeedIcons = false;
                meetTextId = R.string.Rescheduled_x;
                break;

            case 804:
                showScheduledIcon = false;
                showText = true;
                useDueIcon = true;
                showFeedIcons = false;
                meetTextId = R.string.flow_available_recording_for;
                if (viewHolder.meetSubInfoContainer != null) {
                    viewHolder.meetSubInfoContainer.setVisibility(View.GONE);
                }
                if (viewHolder.playContainer != null) {
                    viewHolder.playContainer.setVisibility(View.VISIBLE);
                    // The feed is kept as the tag so a tap on the play area can find its
                    // recording.
                    viewHolder.playContainer.setTag(feed);
                }
                if (viewHolder.meetRecordTv != null && binderFeed.getMeetRecordName() != null) {
                    viewHolder.meetRecordTv.setText(binderFeed.getMeetRecordName());
                }
                if (viewHolder.text != null) {
                    // Recording rows allow two lines of text instead of the single line set during
                    // the reset.
                    viewHolder.text.setMaxLines(2);
                }
                break;
        }

        if (viewHolder.title != null && titleColor != 0) {
            viewHolder.title.setTextColor(titleColor);
        }
        if (viewHolder.text != null && textColor != 0) {
            viewHolder.text.setTextColor(textColor);
        }
        if (showText && viewHolder.text != null) {
            // An empty topic counts as deleted, and then no topic color span is added.
            boolean deleted = TextUtils.isEmpty(meetTopic);
            // The topic follows the badge token. Everything from the token's end (index + 9) to
            // the end of the string is treated as the topic when coloring. For "Ended  [ICONTAG]
            // Weekly" the token sits at 7 to 16, and 16 to the end is tinted.
            String text = ApplicationDelegate.getString(meetTextId, " [ICONTAG] " + meetTopic);
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(getFeedBadgeSpan(feed, FeedSpanType.MEET), text.indexOf("[ICONTAG]")
                            , text.indexOf("[ICONTAG]") + 9
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The topic takes iconColor when one is set. Without it, only the two listed types get
            // the shared grey span, and the others keep the text color.
            if (!deleted && iconColor != 0) {
                spanText.setSpan(new ForegroundColorSpan(iconColor)
                        , text.indexOf("[ICONTAG]") + 9
                        , text.length()
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!deleted
                    && (binderFeed.getType() == 804
                    || binderFeed.getType() == 801)) {
                spanText.setSpan(grey60Span, text.indexOf("[ICONTAG]") + 9, text.length()
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.text.setText(spanText);
            viewHolder.text.setVisibility(View.VISIBLE);
        } else if (viewHolder.title != null) {
            viewHolder.title.setText(meetTopic);
            viewHolder.title.setVisibility(View.VISIBLE);
        }

        if (showScheduledIcon && viewHolder.meetScheduledTime != null) {
            viewHolder.meetScheduledTime.setVisibility(View.VISIBLE);
            // These two types show the actual start time. The second of them also adds the
            // duration from actual start to actual end.
            if (binderFeed.getType() == 802
                    || binderFeed.getType() == 803) {
                long startTime = 0, endTime = 0;
                // The date and time are formatted with the system's 12- or 24-hour setting.
                String mStartTimeStr = DateUtils.formatDateTime(getContext(), binderFeed.getMeetStartedTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | AndroidUtils.getSystemHourFormat(getContext()));
                startTime = binderFeed.getMeetStartedTime();
                endTime = binderFeed.getMeetEndedTime();
                if (binderFeed.getType() == 802) {
                    viewHolder.meetScheduledTime.setText(mStartTimeStr);
                } else {
                    long duration = endTime - startTime;
                    viewHolder.meetScheduledTime.setText(String.format("%s - %s", mStartTimeStr, DurationUtils.format(getContext(), duration)));
                }
            } else {
                String mStartTimeStr = "";
                long startTime = 0, endTime = 0;
                // With a binder, the shown start is still the scheduled one, but the duration
                // comes from the binder's real start and end times. Without a binder, both come
                // from the feed's scheduled times.
                if (binder != null) {
                    mStartTimeStr = DateUtils.formatDateTime(getContext(), binderFeed.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | AndroidUtils.getSystemHourFormat(getContext()));
                    startTime = BinderUtil.getMeetRealStartTime(binder);
                    endTime = BinderUtil.getMeetRealEndTime(binder);
                } else {
                    mStartTimeStr = DateUtils.formatDateTime(getContext(), binderFeed.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | AndroidUtils.getSystemHourFormat(getContext()));
                    startTime = binderFeed.getMeetScheduledStartTime();
                    endTime = binderFeed.getMeetScheduledEndTime();
                }
                // Durations are timestamp differences in milliseconds, the unit
                // DateUtils.formatDateTime also takes. For example, 10:00 to 10:45 gives
                // 2,700,000.
                long duration = endTime - startTime;
                viewHolder.meetScheduledTime.setText(String.format("%s - %s", mStartTimeStr, DurationUtils.format(getContext(), duration)));
            }
        } else if (viewHolder.meetScheduledTime != null) {
            viewHolder.meetScheduledTime.setVisibility(View.GONE);
        }
        // The repeat line only appears for types other than the two that use actual times, and
        // only when an ical factory and a binder are both present.
        if (showScheduledIcon && viewHolder.meetRepeat != null) {
            viewHolder.meetRepeat.setVisibility(View.GONE);
            if (binderFeed.getType() != 802
                    && binderFeed.getType() != 803) {
                IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
                if (icalFactory != null && binder != null) {
                    String rrule = binder.getRRule();
                    RepeatEntity repeatEntity = icalFactory.getProvider().fromRRule(rrule);
                    if (repeatEntity != null) {
                        String text = ApplicationDelegate.getString(R.string.Repeat) + " ";
                        // A frequency of NEVER leaves the line hidden, although its text is still
                        // filled in below.
                        if (repeatEntity.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                            String descText = BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity);
                            text += descText;
                            viewHolder.meetRepeat.setVisibility(View.VISIBLE);
                        }

                        String endString;
                        if (repeatEntity.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                            long endTime = repeatEntity.getEndDate().getTime();
                            // The end date is shown with the weekday and month abbreviated, plus
                            // the year.
                            endString = DateUtils.formatDateTime(this.context, endTime, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                        } else {
                            endString = this.context.getString(R.string.Never);
                        }

                        // This yields two lines: "Repeat <frequency> " and "End Repeat: <date or
                        // Never>".
                        String endText = text + " \n"
                                + this.context.getString(R.string.End_Repeat)
                                + ": "
                                + endString;
                        viewHolder.meetRepeat.setText(endText);
                    }
                }
            }
        } else if (viewHolder.meetRepeat != null) {
            viewHolder.meetRepeat.setVisibility(View.GONE);
        }

        if (viewHolder.picSmall != null) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The due-date icon sits at the top in grey, and its color drives iconColor. The meet
            // icon is centered with the branding filter, and its color drives titleColor. Either
            // way, both end up equal.
            if (useDueIcon) {
                viewHolder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
                viewHolder.picSmall.setColorFilter(ApplicationDelegate.getColor(R.color.mxGrey40));
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (titleColor == 0)
                    titleColor = ApplicationDelegate.getColor(R.color.chat_text_color);
                iconColor = titleColor;
            } else {
                viewHolder.picSmall.setImageResource(R.drawable.ic_meet);
                viewHolder.picSmall.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                if (iconColor == 0)
                    iconColor = ApplicationDelegate.getColor(R.color.mxGrey60);
                titleColor = iconColor;
            }
            viewHolder.picSmall.setLayoutParams(param);
            viewHolder.picSmall.setVisibility(View.VISIBLE);
            if (textColor != 0) {
                // The multiply color 0xFF000000 zeroes the red, green and blue channels and
                // textColor is then added, so the icon is painted flat in textColor. This replaces
                // whichever filter was set just above.
                viewHolder.picSmall.setColorFilter(new LightingColorFilter(0xFF000000, textColor));
            }
            if (viewHolder.meetScheduledTime != null) {
                viewHolder.meetScheduledTime.setTextColor(titleColor);
            }

            if (viewHolder.meetRepeat != null) {
                viewHolder.meetRepeat.setTextColor(iconColor);
            }
        }
        // Passing null clears the feed icons for this row.
        if (showFeedIcons) {
            updateFeedIcons(viewHolder, feed);
        } else {
            updateFeedIcons(viewHolder, null);
        }
    }

    private void bindActivityFeed(ViewHolder mViewHolder, DecoratedFeed feed, Context context) {
        BinderFeed binderFeed = feed.getOriginalFeed();
        String feedText;
        switch (binderFeed.getType()) {

            // These two types build their text through setTodoText, and all others use the
            // provider's plain feed text.
            case 610:
            case 623:
                setTodoText(mViewHolder, feed);
                break;
            default:
                feedText = mDataProvider.getFeedContentText(binderFeed);
                if (mViewHolder.text != null) {
                    // This lifts any line limit left by an earlier bind of the holder, such as the
                    // single line set for meet rows.
                    mViewHolder.text.setMaxLines(Integer.MAX_VALUE);
                    mViewHolder.text.setText(feedText);
                }
                break;
        }
    }

}
