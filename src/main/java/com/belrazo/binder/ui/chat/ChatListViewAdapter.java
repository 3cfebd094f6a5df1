/*
 * Turns a binder's chat feeds into list rows for this filterable array adapter. newView inflates
 * one of two layouts per feed type, one for the user's own messages and one for other people's,
 * and fills a ViewHolder; bindView then sends each row, by feed type, to a bind method for text,
 * files, meets, to-dos, transactions, pins or contact cards. getItemViewType encodes the same feed
 * type and side, so a recycled row always matches its layout. Rows share some state: per-position
 * date-header flags rebuilt by notifyDataSetChanged, colors read once from the chat config, and
 * cached badge drawables reused inside spannable text. Taps and long presses become
 * ChatListViewAdapterNotificationType events for the one registered listener.
 */
package com.belrazo.binder.ui.chat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.cards.CardsFactory;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.TransactionUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import ezvcard.VCard;
import ezvcard.property.Photo;
import ezvcard.property.SimpleProperty;
import ezvcard.property.StructuredName;
import java.util.Comparator;
import java.util.Map;
import org.json.JSONObject;
import org.parceler.Parcels;
import util.StringUtils2;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    /**
     * Matches the SDK scheme, then "://", then every non-whitespace character after it, so a
     * matched link ends at the first space or line break. The pattern is public and static, so
     * code outside this class can use it without an adapter instance.
     */
    public static Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));
    /**
     * A single span object, built once with the grey-60 color. bindMeetFeed reuses it for the
     * topic part of recording (804) and reschedule (801) sentences when no icon color is
     * configured.
     */
    private static final ForegroundColorSpan grey60Span = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60));
    /**
     * Supplies the binder id for the chat controller lookup, the text and description of feeds,
     * and whether the conversation is public or external; several bind methods and
     * notifyDataSetChanged read it without a null check.
     */
    protected BinderChatProvider mDataProvider;
    /**
     * Tasks keyed by string. cleanup cancels each one with interruption allowed and then drops the
     * map, so the field is null after a cleanup that found tasks.
     */
    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();
    /**
     * Placeholder put into text before a badge image span is laid over it; its nine characters are
     * the span's range. The bind methods write the same nine characters as a literal "[ICONTAG]"
     * rather than through this constant.
     */
    public static final String ICON_TAG = "[ICONTAG]";
    /**
     * Looked up by binder id in the constructor. When it is missing, chatConfig stays null and
     * every configured color field below keeps its initial 0.
     */
    protected ChatControllerImpl mChatController;

    private Context context;
    private ChatListViewAdapterNotification notificationListener;
    /**
     * One flag per list position telling whether that row starts a new day and shows a date
     * header. updateTimeStamp rebuilds it; setTimestamp, isGroupStart and isGroupEnd read it.
     */
    private List<Boolean> expandedStates;
    /**
     * The other member that bindReadStatus picked as the one who looked at the binder least
     * recently; onUserEnterBinder refreshes the list only when this member comes back.
     */
    private BinderMember currentMember;
    /**
     * Lighting filters built in refreshColors from the outgoing and incoming text colors. They
     * stay null while those colors are 0, and applyIconColorFilter then leaves the flow icons as
     * the layout tinted them.
     */
    private ColorFilter disabledFilter;
    private ColorFilter incomingColorFilter;
    /**
     * refreshColors stores the outgoing text color here; bindTodoAttachment uses it as the name
     * color of a deleted attachment in the user's own feed.
     */
    private int expandedIndex = 0;
    /**
     * Recycled and set to null by cleanup.
     */
    private Bitmap cachedBitmap;
    private Bitmap groupAvatarBitmap;
    private Bitmap pdfThumbBitmap;
    private Bitmap audioThumbBitmap;
    /**
     * Badge drawables created on first use by getFeedBadgeSpan, one per badge kind and per side.
     * cleanup sets them to null so the next badge request decodes them again.
     */
    private BitmapDrawable meetBadgeMine;
    private BitmapDrawable todoBadgeMine;
    private BitmapDrawable transactionBadgeOther;
    private BitmapDrawable todoBadgeOther;
    private BitmapDrawable meetBadgeOther;
    private BitmapDrawable fileBadgeOther;
    private BitmapDrawable fileBadgeMine;
    private BitmapDrawable quoteBadgeOther;
    private BitmapDrawable quoteBadgeMine;
    private BitmapDrawable transactionBadgeMine;
    /**
     * The color fields use 0 to mean "not configured": every reader checks for 0 and then falls
     * back to a resource color or leaves the view's own color.
     */
    private int defaultTextColor = 0;
    /**
     * Background of the user's own bubbles. notifyDataSetChanged sets it, and bindView paints it
     * onto the bubble drawable.
     */
    private int fallbackTitleColor = 0;
    private int myTextColor = 0;
    private int otherTextColor = 0;
    /**
     * Receives the incoming message background color in refreshColors; notifyDataSetChanged copies
     * it into highlightColor when it is not 0.
     */
    private int errorCount = 0;
    private int pendingCount = 0;
    /**
     * Holds the outgoing text color. Own rows use it as their secondary text and icon tint, for
     * example in meet rows, file titles and note titles.
     */
    private int fileCount = 0;
    /**
     * Background of other people's bubbles; bindView applies it only when it is not 0, so
     * otherwise the layout's color stays.
     */
    private int highlightColor = 0;
    private int attachmentColor = 0;
    /**
     * Holds the incoming text color; other people's rows use it as their secondary text and icon
     * tint, mirroring fileCount.
     */
    private int incomingTextColorThree = 0;
    private int incomingTextColorSix = 0;
    private int myActivatedIconColor = 0;
    /**
     * Outgoing background color from the config. When set, notifyDataSetChanged uses it in place
     * of every built-in outgoing bubble color.
     */
    private int myselfDueColor = 0;
    private int otherTitleColor = 0;
    private int contactCount = 0;
    private int linkCount = 0;
    private int emailCount = 0;
    /**
     * Null when no chat controller was found. isReadReceiptEnabled and isShareFileEnabled on it
     * then do not apply, and the feature flags or branding decide alone.
     */
    private ChatConfig chatConfig;
    /**
     * Picks the dark outgoing bubble color in notifyDataSetChanged when no other setting overrides
     * it.
     */
    private boolean showAvatars;

    public static interface ChatListViewAdapterNotification {
        /**
         * The owning screen implements this. Every tap the adapter handles ends in onItemClick
         * with a type, the feed (or null), the tapped view and an extra value such as a to-do, a
         * tag or an attachment index.
         */
        void onProgressbarUpdate(final ProgressBar pbQueue, final TextView errorView, boolean progressLoading);

        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed decoratedFeed, View view, Object tag);
    }

    /** The transaction the feed is about (its "transaction_id"), or null. */
    private static BinderTransaction transactionOf(BinderFeed feed) {
        // The stored "transaction_id" is read from MxStore by the feed's object id and feed id.
        // The returned object carries only these two ids, and callers read its title, status and
        // steps through its getters.
        Object id = feed == null ? null
                : com.belrazo.isdk.core.MxStore.getInstance().value(feed.getObjectId(), feed.getId(), "transaction_id");
        if (id == null) {
            return null;
        }
        BinderTransaction t = new BinderTransaction();
        t.setObjectId(feed.getObjectId());
        t.setId(String.valueOf(id));
        return t;
    }

    /** A to-do feed: its SDK code is one of the to-do codes (600-619). */
    private static boolean isTodoFeed(BinderFeed feed) {
        // For example, a to-do comment feed (605) counts as a to-do feed, while 620 does not.
        return feed != null && feed.getType() >= 600 && feed.getType() < 620;
    }

    /** A value the feed recorded (an email feed's "email_subject", "sender_name", "sender_email"); null when none. */
    private static String feedValue(BinderFeed feed, String key) {
        return feed == null ? null
                : SdkFactory.getBinderSdk().getPropertyStringValue(feed.getObjectId(), feed.getId(), key);
    }

    /**
     * The controller is registered under the key "ChatController" for this binder id. The cast
     * assumes the registered object is a ChatControllerImpl.
     */
    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider, boolean showAvatars) {
        super(context);

        this.context = context;
        this.mDataProvider = dataProvider;
        // Filled by updateTimeStamp, which notifyDataSetChanged calls; until then the list is
        // empty, so setTimestamp leaves every timestamp alone.
        expandedStates = new ArrayList<>();

        if (dataProvider != null) {
            mChatController = (ChatControllerImpl) (ActionListenerManager.getInstance().getObject(
                    dataProvider.getBinderId(), "ChatController"));
            if (mChatController != null) {
                chatConfig = mChatController.getChatConfig();
                // Colors are read only here. refreshColors is private and called from nowhere else
                // in this class, so an existing adapter keeps the colors it was built with.
                refreshColors();
            }
        }

        // Only notifyDataSetChanged reads showAvatars, so setting it after refreshColors has no
        // effect on the colors chosen there.
        this.showAvatars = showAvatars;
    }

    private void bindUnsupportedFeed(DecoratedFeed feed, ViewHolder holder) {
    }

    /**
     * Used for flows whose base object type is 50 and for original feed type 636: the to-do name
     * goes into the reply title, and the flow comment goes into the reply comment.
     */
    private void bindDefaultContent(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowAbsTodo(holder, feed, context);
        setFlowComment(holder, feed);
    }

    private void bindFlow(ViewHolder holder, DecoratedFeed feed, Context context) {
        AbsTodo flow = feed.getOriginalFeed().getFlow();
        if (flow != null) {
            bindTodoTitle(holder, feed, flow.getName(), flow.isCompleted());
        }
    }

    /**
     * Used for flows based on base object type 70 and for original types 646 and 726: the binder
     * name with a meet badge, then the flow's first attachment.
     */
    private void bindLinkFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBinder(holder, feed, context);
        setFlowAttachment(holder, feed, context);
    }

    /**
     * Used for flows based on base object type 10 and for original type 630: the binder name with
     * a meet badge, then the flow's comment.
     */
    private void bindTextFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBinder(holder, feed, context);
        setFlowComment(holder, feed);
    }

    /**
     * Used for original types 640 and 720: the signature file the flow is based on, then the
     * flow's first attachment.
     */
    private void bindVideoFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowSignature(holder, feed, context);
        setFlowAttachment(holder, feed, context);
    }

    /**
     * Used for original type 645: the signature file, then the feed's own comment as audio or
     * quoted text.
     */
    private void bindAudioTextFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowSignature(holder, feed, context);
        bindComment(holder, feed);
    }

    /**
     * Several layouts have no title view, so the check lets image rows and updateFeedControls
     * share this helper.
     */
    private void bindFileName(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.title != null && feed != null) {
            holder.title.setText(BinderFeedUtil.getFileName(feed.getOriginalFeed()));
        }
    }

    /**
     * Feed type 11: the to-do's name and completed state go to the four-argument bindTodoTitle,
     * which draws the checkbox or an activity sentence.
     */
    private void bindTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        AbsTodo todo = feed.getOriginalFeed().getTodo();
        if (todo != null) {
            bindTodoTitle(holder, feed, todo.getName(), todo.isCompleted());
        }
    }

    private void bindTodoComment(ViewHolder holder, DecoratedFeed feed, Context context) {
        // A feed the server has not confirmed yet keeps the sending spinner visible.
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }
        // The reply layout is shared by several feed kinds, so parts that an earlier binding of
        // this recycled view showed are hidden before this feed decides what to show.
        if (holder.audioContainer != null) {
            holder.audioContainer.setVisibility(View.GONE);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }
        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }
        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        AbsTodo todo = feed.getOriginalFeed().getTodo();
        BinderComment todoComment = feed.getOriginalFeed().getTodoComment();
        // The five-argument bindTodoTitle writes the to-do name into replyTitle, with a badge and
        // strike-through when completed. getTodo() must not return null here, because getName() is
        // read from it directly.
        bindTodoTitle(feed, holder, todo.getName(), todo.isCompleted(), context);

        // 605: todo comment feed, 606: todo attachment feed
        if (feed.getOriginalFeed().getType() == 605) {
            bindCommentBody(holder, feed, todoComment);
        } else if (feed.getOriginalFeed().getType() == 606) {
            bindTodoAttachment(holder, feed);
        }
    }

    private void bindVoiceFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBinderTodo(holder, feed, context);
        setFlowAttachment(holder, feed, context);
    }

    private void bindImageTextFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowTransaction(holder, feed, context);
        bindComment(holder, feed);
    }

    private void bindTransaction(ViewHolder holder, DecoratedFeed feed, Context context) {
        // transactionOf returns null when the feed has no stored transaction id. Everything after
        // the three hiding steps is then skipped, and the review button, status view and expiry
        // date stay hidden.
        BinderTransaction transaction = transactionOf(feed.getOriginalFeed());

        if (holder.reviewButton != null) { holder.reviewButton.setVisibility(View.GONE); }
        if (holder.transactionStatusView != null) { holder.transactionStatusView.setVisibility(View.GONE); }
        if (holder.tranExpiryDateTv != null) { holder.tranExpiryDateTv.setVisibility(View.GONE); }
        if (transaction != null) {
            if (holder.title != null) { holder.title.setText(transaction.getTitle()); }
            int status = transaction.getStatus();
            String cardJson = transaction.getCard();

            // Without card JSON, the progress ring is driven by step action logs in
            // updateTransactionView; with card JSON, it is driven by step statuses in
            // bindTransactionStatus.
            if (TextUtils.isEmpty(cardJson)) {
                updateTransactionView(holder, feed);
            } else {
                bindTransactionStatus(holder, feed);
            }

            String subtitle = transaction.getSubtitle();
            if (TextUtils.isEmpty(subtitle)) {
                if (holder.subtext != null) { holder.subtext.setVisibility(View.GONE);}
            } else {
                if (holder.subtext != null) {
                    holder.subtext.setVisibility(View.VISIBLE);
                    holder.subtext.setText(subtitle);
                }
            }

            long expireDate = transaction.getExpiryDate();
            if (holder.tranExpiryDateTv != null) {
                // The expiry line shows only for a positive expiry date while the status is below
                // 30, the first status bindTransactionStatus shows as finished. Example: with an
                // expiry and status 10 the line shows; the same expiry with status 30 hides it.
                holder.tranExpiryDateTv.setVisibility(expireDate > 0 && status < 30 ? View.VISIBLE : View.GONE);
            }
            // Background, color and text are set whenever an expiry date exists, even when the
            // line was just hidden.
            if (expireDate > 0 && holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.bg_expiring_text));
                holder.tranExpiryDateTv.setTextColor(this.context.getResources().getColor(R.color.mxGrey60));
                holder.tranExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_date)
                        + " " + DateFormatUtil.formatDateTime(expireDate, false));
            }

            // A card replaces the rich text. Views left in the card layout by an earlier binding
            // are removed before the new card view is added, and the branding color is passed to
            // CardsFactory before the view is created.
            if (!TextUtils.isEmpty(cardJson)) {
                holder.flexibleRichTextView.setVisibility(View.GONE);
                CardsFactory.setBrandingColor(OrgBranding.getInstance().getBrandingColor());
                View cardsView = CardsFactory.createFeedView(context, cardJson, true, null);
                holder.tranCardsLayout.removeAllViews();
                holder.tranCardsLayout.addView(cardsView);
                holder.tranCardsLayout.setVisibility(View.VISIBLE);
            } else {
                // Without a card, the transaction's content goes into the rich text view and the
                // card layout is hidden.
                if (holder.flexibleRichTextView != null) {
                    holder.flexibleRichTextView.setVisibility(View.VISIBLE);
                    holder.flexibleRichTextView.setText(transaction.getContent());
                }
                holder.tranCardsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Contact card rows (feed type 28). Name and avatar are hidden until setVcfInfo fills them,
     * which can happen after this method returns if the file has to be downloaded.
     */
    private void bindContactVCard(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.vcfName != null) {
            holder.vcfName.setText("");
            holder.vcfName.setVisibility(View.GONE);
        }
        if (holder.vcfAvatar != null) {
            holder.vcfAvatar.setVisibility(View.GONE);
        }
        if (holder.saveContact != null) {
            // The save button carries the feed as its main tag; onClick reads it to report
            // SAVE_CONTACT.
            holder.saveContact.setTag(feed);
        }

        // A card parsed earlier is kept on the feed by setVcfInfo, so rebinding the row skips the
        // file read and the download.
        if (feed.getContactVCard() != null) {
            setVcfInfo(holder, feed, feed.getContactVCard());
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }
        } else {
            BinderResource vcfRes = feed.getOriginalFeed().getResource();
            // A card stored at its local path is read from it; any other is downloaded first.
            VcfDownloadCallback vcfCallback = new VcfDownloadCallback(vcfRes, feed, holder);
            String vcfPath = vcfRes.getPath();
            // A card already stored at its local path is parsed during this bind, because
            // onComplete is called directly. A download reports back through the same callback
            // when it finishes.
            if (!TextUtils.isEmpty(vcfPath) && new java.io.File(vcfPath).isFile()) {
                vcfCallback.onComplete(vcfRes.getId(), vcfPath);
            } else {
                vcfRes.download(vcfCallback);
            }
        }
    }

    /**
     * Fills the beginning-of-conversation row (feed type 14). A feed without a binder object hides
     * the whole row; otherwise the row is made visible again, because a recycled view may have
     * been hidden.
     */
    private void bindBinderInfo(ViewHolder holder, DecoratedFeed feed) {
        if (holder != null && feed != null) {
            BinderObject binder = feed.getOriginalFeed().getBinderObject();
            if (binder == null) {
                if (holder.itemView != null) {
                    holder.itemView.setVisibility(View.GONE);
                }
            } else {
                if (holder.itemView != null) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                if (holder.tvBinderTopic != null)
                    holder.tvBinderTopic.setText(BinderUtil.getDisplayTitle(feed.getOriginalFeed()));

                String desc = feed.getOriginalFeed().getBinderObject().getDescription();
                if (holder.tvDescription != null) {
                    // An empty binder description is replaced by the provider's description of
                    // this feed.
                    if (TextUtils.isEmpty(desc)) {
                        desc = describeFeed(feed);
                    }
                    holder.tvDescription.setText(desc);
                }
                if (holder.tvMembersCount != null) {
                    // The plural resource picks the singular or plural wording by member count and
                    // also puts the count into the text, for example "1 member" or "5 members".
                    // Public conversations hide the count.
                    holder.tvMembersCount.setText(context.getResources()
                            .getQuantityString(R.plurals.members, binder.getMemberCount(), binder.getMemberCount()));
                    holder.tvMembersCount.setVisibility(mDataProvider.isPublicConversation() ? View.GONE : View.VISIBLE);
                }
                if (holder.tvAddMembers != null) {
                    // The invite label is the upper-cased Invite string with "+ " in front.
                    holder.tvAddMembers.setText("+ " + context.getString(R.string.Invite).toUpperCase());
                }

                // Invite link: always hidden in public conversations. With the
                // enable_invite_members_for_all flag it shows to anyone who can write to the
                // binder; without the flag it shows only in conversations.
                if (holder.tvAddMembers != null) {
                    if (mDataProvider.isPublicConversation()) {
                        holder.tvAddMembers.setVisibility(View.GONE);
                    } else {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                            holder.tvAddMembers.setVisibility(binder.canWrite() ? View.VISIBLE : View.GONE);
                        } else {
                            holder.tvAddMembers.setVisibility(binder.isConversation() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        }
    }

    /**
     * Web link rows (feed type 7). The first page must be of type 60; a missing page or any other
     * type is only logged, and the row keeps its earlier contents apart from the icons.
     */
    private void bindBookmark(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed != null && holder != null) {
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            if (page == null) {
                Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
            } else if (page.getType() != 60) {
                Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!", page.getType());
            } else {
                // A title from the page's file wins over the page's own name.
                String title;
                BinderFile file = page.getFile();
                if (file != null) {
                    title = file.getName();
                } else {
                    title = page.getName();
                }
                String desc = page.getDescription();
                String url = page.getUrl();
                Log.d(TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}",
                        page.hasThumbnail(), title, desc, url);

                // The url is shown in full only when there is no cover, title or description.
                boolean urlOnly = true;
                if (!page.hasThumbnail()) {
                    holder.picContainer.setVisibility(View.GONE);
                } else {
                    holder.picContainer.setVisibility(View.VISIBLE);
                    holder.pic.setVisibility(View.VISIBLE);

                    // The thumbnail size is the page size times a ratio from ImageUtil. For
                    // example, a 1000 x 500 page with a ratio of 0.3 gets a 300 x 150 view, and
                    // the image loader is asked for that size.
                    int width = (int) page.getWidth();
                    int height = (int) page.getHeight();
                    float dynRatio = ImageUtil.getImageRatioForWebLinkPage(width, height);
                    int thumbWidth = (int) (page.getWidth() * dynRatio);
                    int thumbHeight = (int) (page.getHeight() * dynRatio);
                    if (holder.pic != null) {
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                        l.width = thumbWidth;
                        l.height = thumbHeight;
                        holder.pic.setLayoutParams(l);
                    }

                    MXImageLoader.loadPageThumbnail(page, holder.pic, thumbWidth, thumbHeight);
                    urlOnly = false;
                }
                // Each of cover, title and description that is present clears urlOnly.
                if (TextUtils.isEmpty(title)) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(title);
                    urlOnly = false;
                }
                if (TextUtils.isEmpty(desc)) {
                    holder.subtext.setVisibility(View.GONE);
                } else {
                    holder.subtext.setVisibility(View.VISIBLE);
                    holder.subtext.setText(desc);
                    urlOnly = false;
                }
                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
                    holder.weblinkUrl.setVisibility(View.GONE);
                } else {
                    holder.weblinkUrl.setVisibility(View.VISIBLE);
                    // A lone url wraps and gets automatic links on all link kinds. Next to a
                    // cover, title or description, it is cut to one line with an ellipsis and
                    // loses automatic links, so taps go to the row instead.
                    if (urlOnly) {
                        holder.weblinkUrl.setSingleLine(false);
                        holder.weblinkUrl.setEllipsize(null);
                        holder.weblinkUrl.setAutoLinkMask(Linkify.ALL);
                    } else {
                        holder.weblinkUrl.setSingleLine();
                        holder.weblinkUrl.setEllipsize(TextUtils.TruncateAt.END);
                        holder.weblinkUrl.setAutoLinkMask(0);
                    }
                    holder.weblinkUrl.setText(url);
                }
            }
            // Icons are updated even when the page was rejected above.
            updateFeedIcons(holder, feed);
        }
    }

    /**
     * Email rows (feed type 10). The subject comes from the feed's recorded value; bindDefaultText
     * then sizes and loads the picture area through setFeedPicture without animation.
     */
    private void bindEmail(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed != null && holder != null) {
            if (holder.text != null) {
                holder.text.setText(feedValue(feed.getOriginalFeed(), "email_subject"));
            }
            bindDefaultText(holder, feed);
            bindAvatar(holder, feed);

            List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
            // Attachments are rebuilt on each bind. Without any, clearAttachments removes views
            // left from an earlier binding and hides the divider.
            if (attachments != null && !attachments.isEmpty()) {
                bindEmailAttachments(feed, holder);
            } else {
                clearAttachments(holder);
            }

            // Icon and text colors are applied last, after the attachment rows they tint exist.
            updateFeedIcons(holder, feed);
            applyViewColors(feed, holder);
        }
    }

    /**
     * Tells getFeedBadgeSpan which badge image to lay over a placeholder.
     */
    enum SpanType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION;
    }

    private void resetHolder(DecoratedFeed feed, ViewHolder viewHolder) {
    }

    /**
     * Builds the one-line text of info rows (feed types 3, 18, 20, 21, 23), chosen by the original
     * feed type. Each case puts a placeholder before the object's name, appends " - " and the
     * time, then covers the placeholder's nine characters with a badge. Example: if the resolved
     * string is "A deleted [ICONTAG] Report", indexOf returns 10 and the badge covers characters
     * 10 to 19.
     */
    private void bindDeletedFeedText(ViewHolder viewHolder, DecoratedFeed feed, Context context) {
        BinderFeed binderFeed = feed.getOriginalFeed();
        // The time suffix is " - " plus the feed's time of day from DateFormatUtil.formatOnlyTime,
        // added after the sentence in every case except 1200, which adds it to its own title text.
        String time = " - " + DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());
        SpanType spanType = null;
        String text;
        switch (binderFeed.getType()) {
            case 742:
            case 628:
            case 603:
                String feedName = BinderFeedUtil.getActorName(binderFeed);
                spanType = SpanType.TODO;
                String todoContent = "";
                // Type 603 reads the name from the activity to-do; 742 and 628 read it from the
                // activity flow. All three use the to-do badge.
                if (binderFeed.getType() == 603) {
                    todoContent = "[ICONTAG] " + binderFeed.getActivityTodo().getName();
                    text = ApplicationDelegate.getString(R.string.deleted, feedName, todoContent);
                } else {
                    todoContent = "[ICONTAG] " + binderFeed.getActivityFlow().getName();
                    text = ApplicationDelegate.getString(R.string.deleted, feedName, todoContent);
                }
                String textAndTime = text + time;
                SpannableString spanText = new SpannableString(textAndTime);
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), textAndTime.indexOf("[ICONTAG]")
                                , textAndTime.indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                }
                break;
            case 805:
                // Type 805 reads "canceled" with the meet topic behind a meet badge.
                text = BinderFeedUtil.getActorName(binderFeed);
                spanType = SpanType.MEET;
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
                spanType = SpanType.FILE;
                // The names of all files in the feed are joined with " , ", so one badge sits
                // before the whole list, e.g. "[ICONTAG] a.pdf , b.pdf".
                List<BinderFile> files = binderFeed.getFiles();
                List<String> names = new ArrayList<>();
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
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
                spanType = SpanType.FILE;
                // Type 1201 uses the signature file's name behind a file badge in the "deleted"
                // sentence.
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
                // This sentence takes only the file part, without the actor's name; a declined document (40) reads as declined.
                title = ApplicationDelegate.getString(binderFeed.getSignatureFile() != null
                        && binderFeed.getSignatureFile().getSignStatus() == 40 ? R.string.Declined_to_sign_ : R.string.Signing_completed_, title);
                spanType = SpanType.FILE;
                spanText = new SpannableString(title + time);
                spanText.setSpan(getFeedBadgeSpan(feed, spanType), spanText.toString().indexOf("[ICONTAG]")
                                , spanText.toString().indexOf("[ICONTAG]") + 9
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // the file name opens the signature when tapped
                spanText.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(), new ClickableSpanNoUnderline.OnClickListener() {
                    @Override
                    public void onClick(View view, ClickableSpanNoUnderline span) {
                        if (notificationListener != null) {
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.SIGN, feed, viewHolder.text, null);
                        }
                    }
                }), spanText.toString().indexOf(signedFileName), spanText.toString().indexOf(signedFileName) + signedFileName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod lets the text view deliver taps to the clickable span over
                // the file name; onItemClick then gets SIGN with this feed.
                if (viewHolder.text != null) {
                    viewHolder.text.setText(spanText);
                    viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            case 1221:
                feedName = BinderFeedUtil.getActorName(binderFeed);
                String transTitle = binderFeed.getTransactionTitle();
                transTitle = "[ICONTAG] " + (transTitle == null ? "" : transTitle);
                transTitle = ApplicationDelegate.getString(R.string.deleted, feedName, transTitle);
                spanType = SpanType.TRANSACTION;
                // Type 1221 uses the transaction title, or an empty name when there is none,
                // behind a transaction badge; String.format with "%s%s" just joins the sentence
                // and the time.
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
                // Other types use the provider's text for the feed plus the time. The inner switch
                // by status gives the same text in every case.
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

    /**
     * Meet rows (feed type 9). The block below first resets every part of the recycled view to a
     * default, then the feed's type decides what shows.
     */
    private void bindMeetFeed(ViewHolder viewHolder, DecoratedFeed feed, Context context) {
        if (feed == null) return;
        if (viewHolder.meetRepeat != null)
            viewHolder.meetRepeat.setVisibility(View.GONE);
        if (viewHolder.text != null) {
            viewHolder.text.setVisibility(View.GONE);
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
        // The topic is read from the meet binder when present, otherwise from the feed.
        String feedName = BinderFeedUtil.getActorFullName(binderFeed);
        String meetTopic = null;
        UserBinder binder = binderFeed.getMeet();
        if (binder != null) {
            meetTopic = binder.getName();
        }
        if (TextUtils.isEmpty(meetTopic)) {
            meetTopic = binderFeed.getMeetTopic();
        }
        // A removed meet shows only the topic in light grey and the cancel note, with no icons,
        // and returns before any type-specific text. picSmall gets the cancel badge image but
        // stays hidden.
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
        // Own rows use myTextColor for the title, fileCount for secondary text and attachmentColor
        // for the icon; other rows use the incoming colors. Any of them may be 0, which keeps the
        // layout's color.
        if (feed.isMyself()) {
            titleColor = myTextColor;
            textColor = this.fileCount;
            iconColor = attachmentColor;
        } else {
            titleColor = this.otherTextColor;
            textColor = incomingTextColorThree;
            iconColor = otherTitleColor;
        }

        // Four flags set per feed type below decide the time line, the sentence with a badge,
        // which small icon is used, and whether flow icons appear.
        boolean showScheduledIcon = true;
        boolean showText = false;
        boolean useDueIcon = true;
        boolean showFeedIcons = false;
        int meetTextId = 0;

        switch (binderFeed.getType()) {
            case 802:
                // The join layout replaces the meet info only when the last meet status is 20 and
                // the meet started at or after its scheduled start; otherwise the row reads as a
                // "started" sentence with flow icons.
                boolean hasBeenStarted = false;
                //如果meet还有在会议中的且开始时间大于Schedule time提示有人开始了会议。
                if (binderFeed.getLastMeetStatus() == 20 && binder != null) {
                    if (binderFeed.getMeetStartedTime() >= binder.getMeetStartTime()) {
                        hasBeenStarted = true;
                    }
                }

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
                        // The join button carries the feed, and onClick reports JOIN_MEET with it;
                        // the subtext names the person calling.
                        viewHolder.actionButton.setMeetStyle();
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
            // Type 800 has no sentence; the topic goes into the title next to the meet icon, and
            // flow icons are shown.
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

            // Recording rows hide the sub-info and show the play area. The play area carries the
            // feed as its tag for onClick, the recording name goes into its label, and the text
            // may use two lines.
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
                    viewHolder.playContainer.setTag(feed);
                }
                if (viewHolder.meetRecordTv != null && binderFeed.getMeetRecordName() != null) {
                    viewHolder.meetRecordTv.setText(binderFeed.getMeetRecordName());
                }
                if (viewHolder.text != null) {
                    viewHolder.text.setMaxLines(2);
                }
                break;
        }

        // Title and text colors are only changed when configured; the reset block above already
        // set the title to the default chat text color.
        if (viewHolder.title != null && titleColor != 0) {
            viewHolder.title.setTextColor(titleColor);
        }
        if (viewHolder.text != null && textColor != 0) {
            viewHolder.text.setTextColor(textColor);
        }
        if (showText && viewHolder.text != null) {
            // An empty topic counts as deleted: the badge is still added, but no color span covers
            // the topic. For a topic "Sync", the text " [ICONTAG] Sync" sits inside the resource
            // string, and the color span runs from just after the placeholder to the end of the
            // text.
            boolean deleted = TextUtils.isEmpty(meetTopic);
            // Every type that turns showText on also sets meetTextId, so the string lookup always
            // gets a real resource id.
            String text = ApplicationDelegate.getString(meetTextId, " [ICONTAG] " + meetTopic);
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(getFeedBadgeSpan(feed, SpanType.MEET), text.indexOf("[ICONTAG]")
                            , text.indexOf("[ICONTAG]") + 9
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
            // Started and ended meets use the actual start time. Type 803 adds the duration: a
            // start at 10:00 and an end at 10:45 give 2,700,000 ms for DurationUtils to format.
            if (binderFeed.getType() == 802
                    || binderFeed.getType() == 803) {
                long startTime = 0, endTime = 0;
                // The date and time flags include the flag from AndroidUtils.getSystemHourFormat,
                // so the time follows that setting.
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
                // Other types show the scheduled start. The duration comes from the meet's real
                // start and end when the meet binder exists, otherwise from the feed's scheduled
                // start and end.
                String mStartTimeStr = "";
                long startTime = 0, endTime = 0;
                if (binder != null) {
                    mStartTimeStr = DateUtils.formatDateTime(getContext(), binderFeed.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | AndroidUtils.getSystemHourFormat(getContext()));
                    startTime = BinderUtil.getMeetRealStartTime(binder);
                    endTime = BinderUtil.getMeetRealEndTime(binder);
                } else {
                    mStartTimeStr = DateUtils.formatDateTime(getContext(), binderFeed.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | AndroidUtils.getSystemHourFormat(getContext()));
                    startTime = binderFeed.getMeetScheduledStartTime();
                    endTime = binderFeed.getMeetScheduledEndTime();
                }
                long duration = endTime - startTime;
                viewHolder.meetScheduledTime.setText(String.format("%s - %s", mStartTimeStr, DurationUtils.format(getContext(), duration)));
            }
        } else if (viewHolder.meetScheduledTime != null) {
            viewHolder.meetScheduledTime.setVisibility(View.GONE);
        }
        // The repeat line is hidden first and shown only when the parsed rule has a frequency
        // other than never. Its text, including the end date or "Never", is filled whenever the
        // rule parses, even if the line stays hidden.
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
                        if (repeatEntity.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                            String descText = BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity);
                            text += descText;
                            viewHolder.meetRepeat.setVisibility(View.VISIBLE);
                        }

                        String endString;
                        if (repeatEntity.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                            long endTime = repeatEntity.getEndDate().getTime();
                            // The end date is shown with abbreviated weekday and month plus the
                            // year.
                            endString = DateUtils.formatDateTime(this.context, endTime, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                        } else {
                            endString = this.context.getString(R.string.Never);
                        }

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

        // Due-date icon: grey tint, pinned to the top, and the time and repeat lines take the
        // title color, defaulting to the chat text color. Meet icon: branding meet tint, centered
        // vertically, and both lines take the icon color, grey 60 by default.
        if (viewHolder.picSmall != null) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
            // A configured text color overrides either tint. With a multiplier of black, the
            // lighting filter turns the icon's RGB into that color and leaves its alpha untouched.
            if (textColor != 0) {
                viewHolder.picSmall.setColorFilter(new LightingColorFilter(0xFF000000, textColor));
            }
            if (viewHolder.meetScheduledTime != null) {
                viewHolder.meetScheduledTime.setTextColor(titleColor);
            }

            if (viewHolder.meetRepeat != null) {
                viewHolder.meetRepeat.setTextColor(iconColor);
            }
        }
        // Flow icons appear only for types that set showFeedIcons; passing null just hides them.
        if (showFeedIcons) {
            updateFeedIcons(viewHolder, feed);
        } else {
            updateFeedIcons(viewHolder, null);
        }
    }

    /**
     * Types 610 and 623 get the "due today" to-do line from setTodoText. Any other type shows the
     * provider's text with no line limit, undoing the one- or two-line limits other bindings set
     * on this view.
     */
    private void bindActivityFeed(ViewHolder mViewHolder, DecoratedFeed feed, Context context) {
        BinderFeed binderFeed = feed.getOriginalFeed();
        String feedText;
        switch (binderFeed.getType()) {

            case 610:
            case 623:
                setTodoText(mViewHolder, feed);
                break;
            default:
                feedText = mDataProvider.getFeedContentText(binderFeed);
                if (mViewHolder.text != null) {
                    mViewHolder.text.setMaxLines(Integer.MAX_VALUE);
                    mViewHolder.text.setText(feedText);
                }
                break;
        }
    }
    /**
     * Read by setFlowAttachment for the attachment name and indicator. A value of 0 there selects
     * grey for deleted files, the branding color for live ones, and skips tinting the indicator.
     */
    private int highlightTodoNameColor = 0;
    private int myAttachmentIndicatorColor = 0;
    private int myDeletedAttachmentColor = 0;
    private int myAttachmentColor = 0;
    private int otherAttachmentIndicatorColor = 0;
    private int otherDeletedAttachmentColor = 0;
    private int otherAttachmentColor = 0;

    /**
     * Pinned-item rows (feed type 17). Both containers carry the feed for onClick; every optional
     * part is hidden first, and then the pinned content type decides what reappears.
     */
    private void setFeedPin(ViewHolder holder, DecoratedFeed feedObject, Context context) {
        if (holder == null || feedObject == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feedObject);
            return;
        }

        BinderFeed feed = feedObject.getOriginalFeed();
        if (feed == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }

        if (holder.tvAllPinnedItems != null) {
            holder.tvAllPinnedItems.setTag(feedObject);
        }

        if (holder.pinContainer != null) {
            holder.pinContainer.setTag(feedObject);
        }

        // 102 and 200 are named in the comment below. A feed that BinderFeedUtil reports as a web
        // URL is checked before 200, so it is shown as a link even if its content type is 200.
        int contentType = feed.getPinnedFeedContentType();
        if (holder.tvPinSubtitle != null) {
            holder.tvPinSubtitle.setVisibility(View.GONE);
        }

        if (holder.pinAudioContainer != null) {
            holder.pinAudioContainer.setVisibility(View.GONE);
        }

        if (holder.pinPicContainer != null) {
            holder.pinPicContainer.setVisibility(View.GONE);
        }

        if (holder.tvPinContent != null) {
            holder.tvPinContent.setVisibility(View.GONE);
        }

        // 102: pinned comment, 200: pinned file
        if (contentType == 102) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_message);
            }

            BinderComment comment = feed.getBinderComment();
            if (comment != null) {
                //pin audio
                if (comment.hasMedia()) {
                    if (holder.pinAudioContainer != null) {
                        holder.pinAudioContainer.setVisibility(View.VISIBLE);
                    }

                    if (holder.voiceCommentHolder != null) {
                        // The voice holder updates play state and progress from the feed.
                        holder.voiceCommentHolder.updateAudioState(feedObject);
                    }

                } else {
                    if (holder.tvPinContent != null) {
                        holder.tvPinContent.setVisibility(View.VISIBLE);
                        // A text comment is shown in double quotes, e.g. "Hello" becomes
                        // "\"Hello\"".
                        holder.tvPinContent.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                String creator = UserNameUtil.getActorFullName(comment.getCommenter());
                if (creator == null) {
                    creator = "";
                }

                // The subtitle joins the commenter's full name and the update time with a katakana
                // middle dot (U+30FB); a missing name leaves just the dot and the time. The time
                // flags come from AndroidUtils.getSystemHourFormat together with date and time.
                final int hourFlag = AndroidUtils.getSystemHourFormat(getContext());
                String time = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(), hourFlag | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    holder.tvPinSubtitle.setText(String.format("%s\u30fb%s", creator, time));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feed)) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_link);
            }

            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                holder.tvPinSubtitle.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feed));
            }
        } else if (contentType == 200) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_file);
            }

            BinderPage page = feed.getFirstPage();
            BinderResource resource = feed.getResource();

            String name = null;
            if (resource != null) {
                name = resource.getName();
            }

            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                // The resource name wins, and the first page's name is the fallback. With neither,
                // the subtitle is shown but keeps whatever text it had before.
                if (!TextUtils.isEmpty(name)) {
                    holder.tvPinSubtitle.setText(name);
                } else if (page != null) {
                    holder.tvPinSubtitle.setText(page.getName());
                }
            }

            // The page thumbnail loads into holder.pic without an explicit size.
            if (page != null) {
                if (holder.pinPicContainer != null) {
                    holder.pinPicContainer.setVisibility(View.VISIBLE);
                }
                MXImageLoader.loadPageThumbnail(page, holder.pic);
            }
        }
    }

    /**
     * Refreshes the upload controls of a file or image row: title, play or stop image for audio
     * state, sending spinner, cancel button and upload progress.
     */
    private void updateFeedControls(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindDefaultText(holder, feed);
        bindFileName(holder, feed, context);

        if (holder.playButton != null) {
            holder.playButton.setVisibility(feed.isFileUploading() ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }

        Object tag = feed.getTag();
        // Only an AudioFeedState tag changes the image: PLAYING shows stop, any other state shows
        // play.
        if (tag instanceof AudioFeedState) {
            AudioFeedState audioFeedState = (AudioFeedState) tag;
            if (holder.playButton != null) {
                if (audioFeedState == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_button);
                }
            }
        }

        if (holder.pbSending != null) {
            BinderFeed originalFeed = feed.getOriginalFeed();
            BinderPage firstPage = originalFeed.getFirstPage();
            boolean isVisible;
            // The sending spinner shows until the first page exists on the server, and the play
            // button stays disabled meanwhile.
            if (firstPage == null || !firstPage.isServerPage()) {
                isVisible = true;
            } else {
                isVisible = false;
            }
            holder.pbSending.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (holder.playButton != null) {
                holder.playButton.setEnabled(!isVisible);
            }
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // The upload progress is the feed's total progress cast to int for the progress bar.
            holder.pbUploading.setProgress((int) feed.getOriginalFeed().getTotalProgress());
        }

        updateFeedIcons(holder, feed);
    }

    /**
     * The flow's comment goes through bindCommentBody, which shows either the audio player or the
     * quoted text.
     */
    private void setFlowComment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        bindCommentBody(holder, feed, feed.getOriginalFeed().getFlowComment());
    }

    /**
     * Shows the first file of the flow's reference in the attachment strip, colored by sender and
     * by whether the referenced file was deleted. A missing reference is only logged and leaves
     * the strip as it was.
     */
    private void setFlowAttachment(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        BinderFeed feedObject = feed.getOriginalFeed();

        FlowReference flowReference = feedObject.getFlowReference();
        if (flowReference != null) {
            boolean isRefFileDeleted = flowReference.isDeleted();
            int textColor;
            int rightColor;
            if (feed.isMyself()) {
                if (isRefFileDeleted) {
                    textColor = myDeletedAttachmentColor;
                } else {
                    textColor = myAttachmentColor;
                }
                rightColor = myAttachmentIndicatorColor;
            } else {
                if (isRefFileDeleted) {
                    textColor = otherDeletedAttachmentColor;
                } else {
                    textColor = otherAttachmentColor;
                }
                rightColor = otherAttachmentIndicatorColor;
            }
            List<EntityBase> files = flowReference.getFiles();
            if (files != null && !files.isEmpty()) {
                EntityBase file = files.get(0);
                if (file != null) {
                    String fileName = BinderPageUtil.getPageName(file);
                    // A BinderFile without a page name falls back to a default name built from its
                    // first page; other entity kinds keep the empty name.
                    if (TextUtils.isEmpty(fileName) && (file instanceof BinderFile)) {
                        fileName = BinderPageUtil.getDefaultFileName(((BinderFile) file).getFirstPage());
                    }
                    // attachmentContainer, attachmentName and attachmentDeleteTv are used without
                    // checks, so callers must pass a holder from the reply layout that newView
                    // fills for these feed types.
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(fileName);
                }
            }

            if (isRefFileDeleted) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                holder.attachmentName.setTextColor(textColor == 0 ? ApplicationDelegate.getColor(R.color.mxGrey20) : textColor);
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                if (textColor == 0) {
                    holder.attachmentName.setTextColor(OrgBranding.getInstance().getBrandingColor());
                    // On Android 10 (API 29) and later, turning off force-dark keeps the system's
                    // dark mode from recoloring the branding color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        holder.attachmentName.setForceDarkAllowed(false);
                    }
                } else {
                    holder.attachmentName.setTextColor(textColor);
                }
            }

            // The indicator is tinted only when a color is configured. Deleted files get the plain
            // color and the non-activated state; live ones get the activated color and state.
            if (holder.attachmentIndicator != null && rightColor != 0) {
                if (isRefFileDeleted) {
                    holder.attachmentIndicator.setDefaultColor(rightColor);
                    holder.attachmentIndicator.setActivated(false);
                } else {
                    holder.attachmentIndicator.setActivateDefaultColor(rightColor);
                    holder.attachmentIndicator.setActivated(true);
                }
            }
        } else {
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", feedObject);
        }
    }

    /**
     * Quotes the comment a flow is based on in the reply title. A voice comment shows the audio
     * string in brackets, e.g. "[Audio]", instead of text.
     */
    private void setFlowBaseComment(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderComment) {
            BinderComment binderComment = (BinderComment) entity;

            String text;
            if (binderComment.hasMedia()) {
                text = "[" + ApplicationDelegate.getString(R.string.audio) + "]";
            } else {
                text = binderComment.getText();
            }

            setReplyTitle(holder, text, false);
        }
    }

    /**
     * The base object can be a file or one of its pages. Either way both the file and a page are
     * found, so the name, creator and preview all refer to the same file.
     */
    private void setFlowBaseFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        BinderFile file = null;
        BinderPage binderPage = null;
        UserObject owner = null;
        String fileName = "";

        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
            binderPage = file.getFirstPage();
            fileName = file.getName();
        } else if (entity instanceof BinderPage) {
            binderPage = (BinderPage) entity;
            file = binderPage.getFile();
            if (file != null) {
                fileName = file.getName();
            }
        }

        // use the binderPage and file objects that got above to get the creator.
        if (binderPage != null) {
            owner = binderPage.getCreator();
        }

        // Without a page creator, the creator of the file's original resource is used. A missing
        // file is logged, and the reply title then gets the empty name.
        if (owner == null && file != null) {
            BinderResource resource = file.getOriginalResource();
            if (resource != null)
                owner = resource.getCreator();
        } else if (file == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }
        setReplyTitle(holder, fileName, true);
        // "Uploaded by" shows only when a creator name was found.
        if (holder.objectOwner != null) {
            String creator = UserNameUtil.getActorFullName(owner);
            if (TextUtils.isEmpty(creator)) {
                holder.objectOwner.setVisibility(View.GONE);
            } else {
                holder.objectOwner.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(creator)) {
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, creator));
            }
        }

        // setFilePreview hides the picture, its container and the owner line when there is no
        // page; a GIF may play because isAnimate is true.
        setFilePreview(holder, file, binderPage, true);

    }

    /**
     * For replies to a comment placed at a spot on a page. The reply title shows the comment text
     * when it has some; a deleted or missing page keeps the title and is logged, and the position
     * preview is skipped.
     */
    private void setFlowBasePositionComment(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderPositionComment) {
            BinderPositionComment binderComment = (BinderPositionComment) entity;

            BinderPage page = binderComment.getPage();

            String text = BinderCommentUtil.getComment(binderComment);
            if (!TextUtils.isEmpty(text))
                setReplyTitle(holder, text, true);

            if (page == null || page.isDeleted()) {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            } else {
                setPositionCommentView(holder, page, binderComment, feed);
            }
        }
    }

    /**
     * Shows the flow's name through the five-argument bindTodoTitle in replyTitle; an empty name
     * leaves the title untouched.
     */
    private void setFlowAbsTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        AbsTodo flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        String text = flowObject.getName();
        if (!TextUtils.isEmpty(text)) {
            bindTodoTitle(feed, holder, text, flowObject.isCompleted(), context);
        }

    }

    /**
     * When the flow is based on a binder (a meet), its name is shown in the reply title behind a
     * meet badge, with line breaks removed. Example: "Weekly\nsync" becomes "[ICONTAG]
     * Weeklysync", and the badge covers characters 0 to 9.
     */
    private void setFlowBinder(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;

        UserBinder binder = null;
        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof UserBinder) {
            binder = (UserBinder) entity;
        }

        if (binder == null) {
            return;
        }

        String text = binder.getName();
        if (!TextUtils.isEmpty(text)) {
            text = "[ICONTAG] " + text.replaceAll("\n", "");
            SpannableString titleString = new SpannableString(text);
            titleString.setSpan(getFeedBadgeSpan(feed, SpanType.MEET), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.replyTitle != null) {
                if (!TextUtils.isEmpty(titleString)) {
                    holder.replyTitle.setText(titleString);
                } else {
                    holder.replyTitle.setText("");
                }
            }
        }
    }

    /**
     * Shows the signature file a flow is based on: its name as the reply title, "Created by" with
     * its creator, and a still preview of its first page.
     */
    private void setFlowSignature(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        EntityBase baseObject = flow.getBaseObject();
        SignatureFile signatureFile = null;
        if (baseObject instanceof SignatureFile) {
            signatureFile = (SignatureFile) baseObject;
        }
        if (signatureFile == null) {
            return;
        }
        String title = signatureFile.getName();
        if (!TextUtils.isEmpty(title)) {
            setReplyTitle(holder, title, true);
        }
        // The same base object is read again as a BinderFile to reach its first page.
        BinderFile binderFile = (BinderFile) baseObject;
        BinderPage binderPage = binderFile.getFirstPage();
        BinderMember creator = signatureFile.getCreator();

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String owner = UserNameUtil.getActorFullName((UserObject) creator);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, owner));
        }
        // isAnimate is false, so a GIF shows its thumbnail rather than playing.
        setFilePreview(holder, binderFile, binderPage, false);
    }


    /**
     * Shows the name of the to-do the flow is based on in replyTitle, struck through when
     * completed.
     */
    private void setFlowBinderTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flowObject = feed.getOriginalFeed().getFlow();
        if (flowObject == null)
            return;
        BinderTodo todo = null;
        EntityBase entity = flowObject.getBaseObject();
        if (entity instanceof BinderTodo) {
            todo = (BinderTodo) entity;
        }

        if (todo == null) {
            return;
        }

        String text = todo.getName();
        if (!TextUtils.isEmpty(text)) {
            bindTodoTitle(feed, holder, text, todo.isCompleted(), context);
        }

    }

    /**
     * Transaction flows show the title, a fixed transaction logo in place of a page preview, and
     * the creator. The picture container's background drawable is removed for the logo.
     */
    private void setFlowTransaction(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null)
            return;
        BinderTransaction transaction = null;
        EntityBase entity = flow.getBaseObject();
        if (entity instanceof BinderTransaction) {
            transaction = (BinderTransaction) entity;
        }
        if (transaction == null) {
            return;
        }
        String title = transaction.getTitle();
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }

        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String owner = UserNameUtil.getActorFullName(transaction.getCreator());
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, owner));
        }
    }
    private int actorNameTextColor = 0;
    private int otherActivatedIconColor = 0;
    private int myLinkColor = 0;
    private int otherLinkColor = 0;
    private int myQuoteColor = 0;
    private int otherQuoteColor = 0;
    private int timestampColor = 0;
    private int unreadColor = 0;
    private Context adapterContext;

    public enum FilterType {
        NONE, CHAT
    }

    /**
     * Releases what the adapter holds. After this call the recycled bitmaps can no longer be
     * drawn, and pendingTasks may be null.
     */
    public void cleanup() {
        if (null != cachedBitmap) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        if (null != groupAvatarBitmap) {
            groupAvatarBitmap.recycle();
            groupAvatarBitmap = null;
        }


        if (null != pdfThumbBitmap) {
            pdfThumbBitmap.recycle();
            pdfThumbBitmap = null;
        }

        if (null != audioThumbBitmap) {
            audioThumbBitmap.recycle();
            audioThumbBitmap = null;
        }


        // Each task is cancelled with interruption allowed. The map is dropped only when it held
        // tasks, so an empty map survives a cleanup.
        if (null != pendingTasks && !pendingTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> e : pendingTasks.entrySet()) {
                e.getValue().cancel(true);
            }
            pendingTasks = null;
        }
        // With the cache nulled, getFeedBadgeSpan decodes fresh drawables the next time a badge is
        // needed.
        quoteBadgeOther = null;
        quoteBadgeMine = null;
        fileBadgeMine = null;
        fileBadgeOther = null;
        meetBadgeMine = null;
        meetBadgeOther = null;
        todoBadgeMine = null;
        todoBadgeOther = null;
        transactionBadgeMine = null;
        transactionBadgeOther = null;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns feedType * 2 plus a side bit, which reaches 63 for feed type 31
        // from another user, so 64 types cover every feed type this adapter handles.
        return 64;
    }


    /**
     * Each feed type has two view types, one for each bubble side.
     *
     * @param position position of item in the list
     * @return item view type
     */
    @Override
    public int getItemViewType(int position) {
        // A missing item gets -1.
        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            return -1;
        }

        // The side bit is 0 for own feeds and 1 for others', matching the to and from layouts
        // newView inflates. Type 16 has one layout and always uses 0. Type 30 uses the direct-meet
        // check, because newView picks the missed-call or missed-meet layout by it. Example: a
        // meet feed (9) from someone else gives 9 * 2 + 1 = 19.
        int baseType = 0;
        if (feed.getFeedType() != 16) {
            if (feed.getFeedType() == 30) {
                baseType = isDirectMeet(feed) ? 0 : 1;
            } else if (!feed.isMyself()) {
                baseType = 1;
            }
        }

        return feed.getFeedType() * 2 + baseType;
    }


    @Override
    protected void bindView(View view, Context context, int pos) {

        // newView stored the holder under tag_key_2 and the bubble background under tag_key_1. The
        // background is null for layouts without one, and the corner code below then sets all
        // radii to 0.
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);
        GradientDrawable bgDrawable = (GradientDrawable) view.getTag(R.id.tag_key_1);
        DecoratedFeed feed = getItem(pos);
        if (feed == null) {
            return;
        }

        //set feed as tag to each control
        if (null != holder.pic) {
            // Tags are reset on every bind because rows are recycled; onClick and onLongClick read
            // the feed from the tapped view's tag.
            holder.pic.setTag(feed);
        }

        if (null != holder.ivPlay) {
            holder.ivPlay.setTag(feed);
        }

        if (null != holder.playButton) {
            holder.playButton.setTag(feed);
        }

        if (null != holder.layoutInfoHolder) {
            holder.layoutInfoHolder.setTag(feed);
        }

        if (null != holder.cancelButton) {
            holder.cancelButton.setTag(feed);
        }

        if (null != holder.text) {
            holder.text.setTag(feed);
        }

        if (null != holder.contentContainer) {
            holder.contentContainer.setTag(feed);
        }
        if (null != holder.replyTitle) {
            holder.replyTitle.setTag(feed);
        }

        if (null != holder.flexibleRichTextView) {
            holder.flexibleRichTextView.setTag(feed);
        }


        if (null != holder.attachmentContainer) {
            holder.attachmentContainer.setTag(feed);
        }

        if (null != holder.pageIndicator) {
            holder.pageIndicator.setTag(feed);
        }

        if (null != holder.tvAddMembers) {
            holder.tvAddMembers.setTag(feed);
        }
        if (null != holder.pbUploading) {
            holder.pbUploading.setTag(feed);
        }
        if (null != holder.ivReadStatus) {
            holder.ivReadStatus.setTag(feed);
        }
        if (null != holder.missedCallContainer) {
            holder.missedCallContainer.setTag(feed);
        }

        // The date header, avatar, external badge, name and time, read mark and bookmark apply to
        // every feed type and come before the type-specific binding.
        setTimestamp(holder, pos, feed.getOriginalFeed());

        boolean applyRadius = false;
        bindAvatar(holder, feed);

        updateExternalIndicator(holder, feed);
        bindNameAndTime(holder, feed);
        bindReadStatus(holder, feed);
        bindFavorite(holder, feed);
        // Each case fills the parts newView created for that type. Types 5, 7, 8, 12, 10 and 28
        // also have a picture whose corners must follow the bubble, so they set applyRadius.
        switch (feed.getFeedType()) {
            case 0: {
                bindContentWidth(holder, feed);
            }
            break;

            case 1: {
                bindText(holder, feed);
            }
            break;

            case 2: {
                bindFileFeed(holder, feed);
            }
            break;

            case 3:
            case 18:
            case 20:
            case 21:
            case 23: {
                // bindDeletedFeedText runs here too, even though newView already filled type 18
                // rows, so a recycled view gets the current feed's text.
                bindDeletedFeedText(holder, feed, context);
            }
            break;

            case 5: {
                bindFeedView(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 6: {
                bindFileTitle(holder, feed, context);
            }
            break;

            case 7: {
                bindBookmark(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 8:
            case 12: {
                bindPreview(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 9: {
                bindMeetFeed(holder, feed, context);
            }
            break;

            case 10: {
                bindEmail(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 11: {
                bindTodo(holder, feed, context);
            }
            break;

            case 14: {
                bindBinderInfo(holder, feed);
            }
            break;

            case 15: {
                bindMissedCall(holder, feed);
            }
            break;

            case 17:
                setFeedPin(holder, feed, context);
                break;

            case 19: {
                bindNoteTitle(holder, feed);
            }
            break;

            case 22:
                bindPositionComment(holder, feed);
                break;

            case 24:
                bindFeedContent3(holder, feed, context);
                break;

            case 25: {
                bindTodoComment(holder, feed, context);
            }
            break;

            case 26:
                bindNoteTitle(holder, feed);
                break;

            case 27:
                bindFlow(holder, feed, context);
                break;

            case 28: {
                bindContactVCard(holder, feed, context);
                applyRadius = true;
            }
            break;

            case 29: {
                bindTransaction(holder, feed, context);
            }
            break;

            case 30: {
                bindMissedCall(holder, feed);
            }
            break;

            case 31: {
                bindTransactionFeed(holder, feed);
            }
            break;

            // Unknown feed types get the "update the app" message.
            default: {
                bindUnsupportedMessage(holder);
            }
            break;
        }

        // Radii follow GradientDrawable's order: top-left, top-right, bottom-right, bottom-left,
        // with two values each.
        float radius = context.getResources().getDimension(R.dimen.chat_bubble_radius);
        float rtlBottomRightRadius;

        if (null != bgDrawable) {
            float[] radiusArray;
            // Own bubbles: a lone or group-first bubble squares only its bottom-right corner; the
            // last of a group squares its top-right; a middle one squares both right corners.
            // Example with r = 12: the middle case gives {12,12,0,0,0,0,12,12}.
            if (feed.isMyself()) {
                bgDrawable.setColor(fallbackTitleColor);
                if (!isGroupStart(pos) || isGroupEnd(pos)) {
                    if (!isGroupStart(pos) && !isGroupEnd(pos)) {
                        radiusArray = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                        rtlBottomRightRadius = 0;
                    } else if (isGroupStart(pos) || !isGroupEnd(pos)) {
                        radiusArray = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                        rtlBottomRightRadius = radius;
                    } else {
                        radiusArray = new float[]{radius, radius, 0, 0, radius, radius, radius, radius};
                        rtlBottomRightRadius = 0;
                    }
                } else {
                    radiusArray = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                    rtlBottomRightRadius = radius;
                }
            } else {
                // Other people's bubbles mirror this on the left: a lone or first bubble squares
                // the bottom-left, the last squares the top-left, and a middle one squares both
                // left corners. highlightColor is applied only when configured.
                if (0 != highlightColor) {
                    bgDrawable.setColor(highlightColor);
                }

                if (!isGroupStart(pos) || isGroupEnd(pos)) {
                    if (!isGroupStart(pos) && !isGroupEnd(pos)) {
                        radiusArray = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                        rtlBottomRightRadius = radius;
                        // radius becomes 0 here so the picture inside, whose top-left corner uses
                        // radius, is square where the bubble is square.
                        radius = 0;
                    } else if (isGroupStart(pos) || !isGroupEnd(pos)) {
                        radiusArray = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                        rtlBottomRightRadius = radius;
                    } else {
                        radiusArray = new float[]{0, 0, radius, radius, radius, radius, radius, radius};
                        rtlBottomRightRadius = radius;
                        radius = 0;
                    }
                } else {
                    radiusArray = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                    rtlBottomRightRadius = radius;
                }
            }
            bgDrawable.setCornerRadii(radiusArray);
        } else {
            radius = 0;
            rtlBottomRightRadius = 0;
        }

        //Change radius if needed.
        if (applyRadius) {
            // The picture's top corners copy the bubble: radius for top-left and
            // rtlBottomRightRadius for top-right, with square bottom corners. The cast assumes the
            // container's background is a GradientDrawable.
            if (null != holder.picContainer && null != holder.picContainer.getBackground()) {
                GradientDrawable picContainerDrawable = (GradientDrawable) holder.picContainer.getBackground();
                picContainerDrawable.setCornerRadii(new float[]{radius, radius, rtlBottomRightRadius, rtlBottomRightRadius, 0, 0, 0, 0});
            }

            if (null != holder.pic) {
                // The cast requires holder.pic to be a RoundImageView in every layout that sets
                // applyRadius.
                RoundImageView riv = (RoundImageView) holder.pic;
                riv.setRadius(radius, rtlBottomRightRadius, 0, 0);
            }
        }

        // Transaction rows give the title a branding-colored background with the same top corners,
        // but only when the layout already gave the title a background.
        if (feed.getFeedType() == 29) {
            if(holder.title != null && holder.title.getBackground() != null) {
                GradientDrawable transTitleDrawable = new GradientDrawable();
                transTitleDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
                transTitleDrawable.setCornerRadii(new float[]{radius, radius, rtlBottomRightRadius, rtlBottomRightRadius, 0, 0, 0, 0});
                holder.title.setBackgroundDrawable(transTitleDrawable);
            }
        }
    }

    /**
     * Rows of feed type 24. Everything optional is hidden first, and the picture container gets
     * the reply background back, since transaction rows clear it; then the original feed type
     * picks the binder.
     */
    private void bindFeedContent3(ViewHolder holder, DecoratedFeed feed, Context context) {
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);
        if (null != holder.pbSending) {
            if (feed.getOriginalFeed().isServerFeed())
                holder.pbSending.setVisibility(View.GONE);
            else
                holder.pbSending.setVisibility(View.VISIBLE);
        }
        if (null != holder.pic) {
            holder.pic.setVisibility(View.GONE);
        }
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
            holder.picContainer.setBackgroundDrawable(ApplicationDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if(null != holder.attachmentDeleteTv){
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if(null != holder.positionCommentPreview) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        // Type 102 picks by the flow's base object type: 10 text, 70 link, 60 flow, 50 default
        // content, 80 file with comment. Any other base type leaves the row cleared.
        switch (originalFeed.getType()) {
            case 102: {
                BinderFlow flow = originalFeed.getFlow();
                if (flow == null)
                    return;
                final int baseObjectType = flow.getBaseObjectType();
                if (baseObjectType == 10) {
                    bindTextFeed(holder, feed, context);
                } else if (baseObjectType == 70) {
                    bindLinkFeed(holder, feed, context);
                } else if (baseObjectType == 60) {
                    bindFlow(holder, feed, context);
                } else if (baseObjectType == 50) {
                    bindDefaultContent(holder, feed, context);
                } else if (baseObjectType == 80) {
                    bindFeedExtras(holder, feed, context);
                }
                break;
            }
            case 260: {
                // A 260 feed is bound only when it replies to a position comment; any other 260
                // keeps the cleared row.
                if (originalFeed.isPositionCommentReplyFeed()) {
                    bindPositionCommentReplyFeed(holder, feed, context);
                }
            }
            break;
            case 630: {
                bindTextFeed(holder, feed, context);
            }
            break;
            case 632: {
                bindOverlayFeed(holder, feed, context);
            }
            break;
            case 635: {
                bindFlow(holder, feed, context);
            }
            break;
            case 636: {
                bindDefaultContent(holder, feed, context);
            }
            break;
            case 637: {
                bindHeader(holder, feed, context);
            }
            break;
            case 640:
            case 720: {
                bindVideoFeed(holder, feed, context);
            }
            break;
            case 641:
            case 642:
            case 721:
            case 722: {
                bindFeedContent(holder, feed, context);
            }
            break;
            case 645: {
                bindAudioTextFeed(holder, feed, context);
            }
            break;
            case 646:
            case 726: {
                bindLinkFeed(holder, feed, context);
            }
            break;
            case 647: {
                bindSpecialFeed(holder, feed, context);
            }
            break;
            case 724: {
                bindImageTextFeed(holder, feed, context);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Transaction update rows (feed type 31): logo, creator and title, plus a quoted status
     * sentence picked by original type 1222, 1225 or 1227.
     */
    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed) {

        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);

        if (null != holder.pbSending) {
            if (feed.getOriginalFeed().isServerFeed())
                holder.pbSending.setVisibility(View.GONE);
            else
                holder.pbSending.setVisibility(View.VISIBLE);
        }
        // A missing transaction hides the creator line; types 1222, 1225 and 1227 then stop before
        // adding a title or sentence.
        BinderTransaction item = transactionOf(feed.getOriginalFeed());
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(item != null ? View.VISIBLE : View.GONE);
            if (item != null) {
                String ownerName = UserNameUtil.getActorFullName(item.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, ownerName));
            }
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }
        if (null != holder.pic) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if(null != holder.attachmentDeleteTv){
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }
        if(null != holder.positionCommentPreview) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        switch (originalFeed.getType()) {
            case 1222: {
                if (item == null)
                    return;
                bindReplyTitle(holder, feed, item);
                List<BinderTransaction.Step> steps = originalFeed.getSteps();
                // When the step status changed, the sentence names every step's assignee with an @
                // prefix, joined by spaces, e.g. "@A @B". Otherwise it shows the "text" field of
                // the feed's display status JSON, and nothing when that object is missing.
                if (originalFeed.isTransactionStatusUpdated() && steps != null) {
                    int i = 0;
                    String[] assigneeNames = new String[steps.size()];
                    for (BinderTransaction.Step step : steps) {
                        assigneeNames[i] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                        i++;
                    }
                    String status = "[QUOTE]" + ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, TextUtils.join(" ", assigneeNames));
                    SpannableStringBuilder builder = new SpannableStringBuilder(status);
                    // "[QUOTE]" is seven characters and starts the text, so the badge covers
                    // indices 0 to 7.
                    builder.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), status.indexOf("[QUOTE]"), status.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(builder);
                    }
                } else {
                    JSONObject statusObj = originalFeed.getTransactionDisplayStatus();
                    if (statusObj == null) {
                        break;
                    }
                    String status = "[QUOTE]" + ApplicationDelegate.getString(R.string.Transaction_Updated, statusObj.optString("text"));
                    SpannableStringBuilder builder = new SpannableStringBuilder(status);
                    builder.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), status.indexOf("[QUOTE]"), status.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(builder);
                    }
                }
            }
            break;
            case 1225:
                if (item == null) {
                    break;
                }
                bindReplyTitle(holder, feed, item);
                // Type 1225 shows the submitted message built by BinderFeedUtil; 1227 shows the
                // expired string. Both start with the quote badge.
                String status = "[QUOTE]" + BinderFeedUtil.getSubmittedFeedMsg(originalFeed);
                SpannableStringBuilder builder = new SpannableStringBuilder(status);
                builder.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), status.indexOf("[QUOTE]"), status.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    holder.replyComment.setText(builder);
                }
                break;
            case 1227:
                if(item == null) {
                    break;
                }
                bindReplyTitle(holder, feed, item);
                String str = "[QUOTE]" + ApplicationDelegate.getString(R.string.Transaction_expired);
                SpannableStringBuilder builder1 = new SpannableStringBuilder(str);
                builder1.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE), str.indexOf("[QUOTE]"), str.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    holder.replyComment.setText(builder1);
                }
                break;
        }
    }

    /**
     * Used for original type 632: the file the flow is based on, then the flow's comment.
     */
    private void bindOverlayFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBaseFile(holder, feed, context);
        setFlowComment(holder, feed);
    }

    /**
     * Used for 260 feeds that reply to a position comment: the page preview with its marker, then
     * the flow's comment.
     */
    private void bindPositionCommentReplyFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBasePositionComment(holder, feed, context);
        setFlowComment(holder, feed);
    }

    /**
     * Used for original type 647: the to-do name, then the flow's first attachment.
     */
    private void bindSpecialFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowAbsTodo(holder, feed, context);
        setFlowAttachment(holder, feed, context);
    }

    /**
     * Filter chat list.
     */
    public void filter(FilterType type) {
        // CHAT passes "chat", which isMatched uses to keep only chat feeds; any other value passes
        // the empty string, which isMatched accepts for every feed.
        switch (type) {
            case CHAT:
                super.filter("chat");
                break;
            default:
                super.filter("");
        }
    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow a feed when items shift.
        return position;
    }

    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        // Finds the feed by identity (==), not equals, and returns the item after it. The result
        // is null when the feed is last or not in the list, and the scan is linear in the item
        // count.
        for (int i = 0; i < getCount(); i++) {
            if (feed != getItem(i)) {
                continue;
            }
            if (i == getCount() - 1) {
                return null;
            }
            return getItem(i + 1);
        }
        return null;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Builds the row for the item at position: inflates the own or other layout for its feed
        // type, finds its views into a new ViewHolder, wires this adapter as click and long-click
        // listener, and for some types binds content at once.
        View convertView = null;
        DecoratedFeed feed = getItem(position);
        ViewHolder holder = new ViewHolder();
        GradientDrawable drawable = null;
        switch (feed.getFeedType()) {
            case 1: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) convertView.findViewById(R.id.tv_talk_content_flex);
                // The maximum width keeps long messages from spanning the whole row.
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));

                // set UI style.
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onMxButtonClick(View view) {
                        // These handlers read the feed from the view's tag, which bindView
                        // refreshes, so a recycled row reports the feed it shows now.
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && feed != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, feed, view, 0);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {

                    }

                    @Override
                    public void onImgClick(ImageView view) {
                        UIDevice.tapOnBBCodeImage(getContext(), view);
                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean collapsed) {
                    }

                    @Override
                    public void onRootViewClick(View view) {
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        // Taps on a feed still sending or uploading are ignored.
                        if (feed != null && !feed.isProgressDone()) {
                            return;
                        }

                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                        if (notificationListener != null && feed != null && type != null)
                            notificationListener.onItemClick(type, feed, view, null);
                    }

                    @Override
                    public boolean onRootViewLongClick(View view) {
                        // This handler passes the feed captured when the view was created and
                        // reports CONTAINER_LONG; it returns true so the press is consumed.
                        if (notificationListener != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        return true;
                    }
                };

                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(onViewClickListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);

                // bind data.
                bindRichText(feed, holder.flexibleRichTextView);

                // bindFeedViews finds the four flow icons and tints them. bindCommonViews finds
                // the parts every bubble shares, including contentContainer, whose background
                // becomes the bubble drawable.
                bindFeedViews(feed, holder, convertView);
                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    holder.contentContainer.setOnClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 3:
            case 20:
            case 21:
            case 23: {
                // Info rows show a centered line and a date; applyTextColor gives the line the
                // system message color.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timer_stamp);
                // Info rows keep no bubble drawable, so bindView applies no corner radii to them.
                applyTextColor(feed, holder);
            }
            break;

            case 18: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);

                // Type 18 rows get their text already here, then again in every bindView call.
                bindDeletedFeedText(holder, feed, parent.getContext());

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 5:
            case 8:
            case 12: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.pbUploading = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.playButton = (ImageView) convertView.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) convertView.findViewById(R.id.tv_page_count);
                // The page count label is drawn at 60% opacity.
                holder.pageCountTv.setAlpha(0.6f);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id.l_pic_container);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                // setPageCountColors colors the count label and title by sender once, when the row
                // is created.
                setPageCountColors(feed, holder);
                bindCommonViews(holder, convertView);

                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 6: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.title = (TextView) convertView.findViewById(R.id.tv_annotation_title);
                holder.title.setOnClickListener(this);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id.pic_container);

                // bind data.
                bindFileTitle(holder, feed, parent.getContext());

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 11:
            case 27: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                // To-do rows use their own title and checkbox views, which the four-argument
                // bindTodoTitle fills.
                holder.todoTitle = (TextView) convertView.findViewById(R.id.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) convertView.findViewById(R.id.iv_todo_checkbox);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 9: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.title = (TextView) convertView.findViewById(R.id.tv_meet_topic);
                holder.subtext = (TextView) convertView.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) convertView.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.meetRepeat = (TextView) convertView.findViewById(R.id.tv_repeat);
                holder.meetScheduledTime = (TextView) convertView.findViewById(R.id.tv_scheduled_time);
                holder.meetContainer = (ViewGroup) convertView.findViewById(R.id.layout_meet_info);
                holder.joinContainer = (ViewGroup) convertView.findViewById(R.id.layout_join_meet);
                holder.picSmall = (ImageView) convertView.findViewById(R.id.miv_indicator);
                holder.playContainer = (LinearLayout) convertView.findViewById(R.id.btn_play_layout);
                holder.playContainer.setOnClickListener(this);
                holder.meetSubInfoContainer = (ViewGroup) convertView.findViewById(R.id.layout_meet_sub_info);
                holder.meetRecordTv = (TextView) convertView.findViewById(R.id.tv_record_title);
                holder.meetCancelInfo = (TextView) convertView.findViewById(R.id.tv_meet_cancel_info);
                holder.space = (Space) convertView.findViewById(R.id.space);

                // bind data.
                bindCommonViews(holder, convertView);
                // Meet rows find the common views before the flow icons; other types do it the
                // other way round, and the order has no effect on what each call finds.
                bindFeedViews(feed, holder, convertView);

                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;


            case 7: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id.l_pic_container);
                holder.title = (TextView) convertView.findViewById(R.id.tv_weblink_title);
                holder.subtext = (TextView) convertView.findViewById(R.id.tv_weblink_abstract);
                holder.weblinkUrl = (TextView) convertView.findViewById(R.id.tv_weblink_url);

                // bind data.
                bindFeedViews(feed, holder, convertView);
                // Title, abstract and url colors are set once here, not on each bind.
                setTitleColors(feed, holder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 10: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id.tv_email);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.emailIndicator = (BrandingStateImageView) convertView.findViewById(R.id.email_indicator);
                // Email rows have one divider above their attachment list; bindEmailAttachments
                // shows it and clearAttachments hides it.
                holder.dividers = new View[1];
                holder.dividers[0] = convertView.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id.layout_attachment_container);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id.l_pic_container);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 2:
            case 24:
            case 25:
            case 31: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.replyTitle = (TextView) convertView.findViewById(R.id.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.reKeyTitle = (TextView) convertView.findViewById(R.id.tv_re);
                holder.replyComment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.objectOwner = (TextView) convertView.findViewById(R.id.tv_base_object_owner);
                holder.audioContainer = (LinearLayout) convertView.findViewById(R.id.layout_audio);
                // The audio play button is not kept in the holder; onClick recognizes it by its
                // id, and its tag is set elsewhere.
                convertView.findViewById(R.id.iv_play_btn).setOnClickListener(this);

                holder.attachmentContainer = (ViewGroup) convertView.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) convertView.findViewById(R.id.tv_attachment_name);
                holder.attachmentDeleteTv = (TextView) convertView.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) convertView.findViewById(R.id.iv_attachment_indicator);
                // The voice holder wraps the audio views of this layout for comments that are
                // voice messages.
                holder.voiceCommentHolder = new VoiceFeedHolder(convertView);

                holder.picContainer = (ViewGroup) convertView.findViewById(R.id.pic_container);
                holder.positionCommentPreview = (PositionCommentPreview) convertView.findViewById(R.id.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                // set UI styles.
                applyTitleColors(feed, holder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 22:
            case 26: { // sign feed
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);

                // bind data.
                bindFeedViews(feed, holder, convertView);
                // Sign rows also get their signature sentence here; bindView fills type 22 again
                // through bindPositionComment and type 26 through bindNoteTitle.
                bindFileTitle(holder, feed);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;
            case 0: { // voice feed
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                convertView.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.voiceCommentHolder = new VoiceFeedHolder(convertView);
                // bind data.
                bindFeedViews(feed, holder, convertView);

                // The voice timer takes the sender's text color.
                setVoiceTimerColor(feed, holder.voiceCommentHolder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    holder.contentContainer.setOnClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 29: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) convertView.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));

                // set UI style.
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onMxButtonClick(View view) {
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (notificationListener != null && feed != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, feed, view, 0);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {

                    }

                    @Override
                    public void onImgClick(ImageView view) {
                        UIDevice.tapOnBBCodeImage(getContext(), view);
                    }

                    @Override
                    public void onQuoteButtonClick(View view, boolean collapsed) {
                    }

                    @Override
                    public void onRootViewClick(View view) {
                        DecoratedFeed feed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (feed != null && !feed.isProgressDone()) {
                            return;
                        }
                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW;
                        if (notificationListener != null && feed != null && type != null)
                            notificationListener.onItemClick(type, feed, view, null);
                    }

                    @Override
                    public boolean onRootViewLongClick(View view) {
                        if (notificationListener != null)
                            notificationListener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        return true;
                    }
                };

                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(onViewClickListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);

                // bind data.
                bindRichText(feed, holder.flexibleRichTextView);

                // Transaction rows find title, subtitle, expiry date, review button, progress
                // ring, step lines, card layout, status icon and status view; bindTransaction and
                // its helpers use them without further checks.
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.subtext = (TextView) convertView.findViewById(R.id.tv_subtitle);
                holder.tranExpiryDateTv = (TextView) convertView.findViewById(R.id.tv_expiry_date);
                holder.reviewButton = (Button) convertView.findViewById(R.id.btn_review);
                holder.reviewButton.setOnClickListener(this);
                holder.transactionProgressView = (TransactionProgressView) convertView.findViewById(R.id.transaction_progress);
                holder.transactionStepInfo1 = (TextView) convertView.findViewById(R.id.tv_info_1);
                holder.transactionStepInfo2 = (TextView) convertView.findViewById(R.id.tv_info_2);

                holder.tranCardsLayout = (LinearLayout) convertView.findViewById(R.id.layout_card);
                holder.tranProgressIv = (ImageView) convertView.findViewById(R.id.iv_progress);

                holder.tranCardsLayout = (LinearLayout) convertView.findViewById(R.id.layout_card);
                holder.transactionStatusView = (TransactionStatusView2) convertView.findViewById(R.id.tran_status);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                // No bubble drawable is kept for transaction rows, so bindView applies no corner
                // radii to them.
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                }

            }
            break;

            // The default branch sits in the middle of the switch; Java still matches the cases
            // after it (13, 14, 16, 17, 28, 15, 19, 30) before falling back to it.
            default: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) convertView.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));

                // set UI style.
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 13:
                // Type 13 is a bare progress bar; its holder has no views, and bindView's default
                // case finds nothing to fill.
                convertView = new ProgressBar(context);
                // NO additional processes.
                break;

            case 14:
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.tvBinderTopic = (TextView) convertView.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
                holder.tvAddMembers = (TextView) convertView.findViewById(R.id.tv_add_members);
                holder.tvMembersCount = (TextView) convertView.findViewById(R.id.tv_member_count);
                holder.tvAddMembers.setOnClickListener(this);
                holder.lineView = convertView.findViewById(R.id.separator);
                // The root view is kept so bindBinderInfo can hide the whole beginning row when
                // the feed has no binder.
                holder.itemView = (ViewGroup) convertView.findViewById(R.id.rootView);

                // NO additional processes.
                break;

            case 16:
                // The unread line holds no views that any binding changes.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;

            case 17: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }

                holder.tvAllPinnedItems = (TextView) convertView.findViewById(R.id.tv_all_pinned_items);
                holder.tvAllPinnedItems.setOnClickListener(this);

                holder.tvPinTitle = (TextView) convertView.findViewById(R.id.tv_pin_title);
                holder.tvPinSubtitle = (TextView) convertView.findViewById(R.id.tv_pin_subtitle);
                holder.tvPinContent = (TextView) convertView.findViewById(R.id.tv_pin_content);
                holder.pinAudioContainer = (ViewGroup) convertView.findViewById(R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) convertView.findViewById(R.id.pic_container);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                holder.text = (TextView) convertView.findViewById(R.id.tv_timer_conter);
                holder.pbAudioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                holder.voiceCommentHolder = new VoiceFeedHolder(convertView);

                bindCommonViews(holder, convertView);
            }
            break;

            case 28: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.vcfAvatar = (MXAvatarImageView) convertView.findViewById(R.id.vcf_avatar);
                holder.vcfName = (TextView) convertView.findViewById(R.id.vcf_name);
                holder.saveContact = (TextView) convertView.findViewById(R.id.tv_save);
                if (holder.saveContact != null)
                    holder.saveContact.setOnClickListener(this);
                holder.picContainer = (ViewGroup) convertView.findViewById(R.id.l_pic_container);
                holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.progress);

                bindFeedViews(feed, holder, convertView);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 15: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }

                holder.replyComment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.positionCommentPreview = (PositionCommentPreview) convertView.findViewById(R.id.iv_position_base);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);

                // bind data.
                bindFeedViews(feed, holder, convertView);

                // set UI styles.
                applyReplyCommentColor(feed, holder);

                bindCommonViews(holder, convertView);
                if (holder.contentContainer != null) {
                    holder.contentContainer.setOnClickListener(this);
                    holder.contentContainer.setOnLongClickListener(this);
                    drawable = (GradientDrawable) holder.contentContainer.getBackground();
                }
            }
            break;

            case 19: {
                if (feed.isMyself()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.text = (TextView) convertView.findViewById(R.id.tv_text_info);

                bindCommonViews(holder, convertView);
                bindUnsupportedFeed(feed, holder);
                // contentContainer is used without a check, so the call layouts must contain
                // layout_info_container.
                drawable = (GradientDrawable) holder.contentContainer.getBackground();
            }
            break;

            case 30: {
                // Direct meets get the missed-call layout, other meets the missed-meet layout;
                // getItemViewType makes the same choice, so recycled rows keep the right one.
                if (isDirectMeet(feed)) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallContainer = convertView.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) convertView.findViewById(R.id.tv_missed_call);

                bindCommonViews(holder, convertView);
            }
            break;

        }
        // bindView reads both tags back. The row is also registered with ImageRecycler for this
        // adapter.
        convertView.setTag(R.id.tag_key_1, drawable);
        convertView.setTag(R.id.tag_key_2, holder);

        ImageRecycler.addAdapterView(this, convertView);

        return convertView;
    }
    private Bitmap bitmap;

    @Override
    public void notifyDataSetChanged() {
        // Date-header flags are rebuilt before the base class notifies. Bubble colors are then
        // chosen: external conversations first, then the dark or normal outgoing color by
        // showAvatars, and a configured outgoing background overrides all three.
        updateTimeStamp();
        super.notifyDataSetChanged();

        if (mDataProvider.isExternal()) {
            fallbackTitleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else if (showAvatars) {
            fallbackTitleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg_dark);
        } else {
            fallbackTitleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }

        if (myselfDueColor != 0) {
            fallbackTitleColor = myselfDueColor;
        }

        // A configured incoming background becomes highlightColor. Without one, highlightColor
        // keeps its value, 0 at first, and incoming bubbles keep the layout's color.
        if (errorCount != 0) {
            highlightColor = errorCount;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches a tap by view id. Only views whose tag is a DecoratedFeed are handled. Each
        // branch either reports at once and returns, or sets type, which is reported at the end
        // with a null extra.
        ChatListViewAdapterNotificationType type = null;
        int id = view.getId();

        Object tag = view.getTag();
        if (tag instanceof DecoratedFeed) {
            DecoratedFeed feed = (DecoratedFeed) tag;

            // Cancel is handled before the progress check, so an upload can be cancelled while it
            // runs; the feed is also passed as the extra.
            if (id == R.id.iv_cancel) {
                if (null != notificationListener) {
                    notificationListener
                            .onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, feed, view,
                                    view.getTag());
                }

                return;
            }

            // Any other tap on a feed still sending or uploading is ignored.
            if (feed != null && feed.isProgressDone() == false) {
                return;
            }

            if (id == R.id.iv_play_btn) {
                type = ChatListViewAdapterNotificationType.AUDIO;
            } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_file_name) {
                // Feeds of original type 250 do not react to picture or file-name taps.
                if (feed.getOriginalFeed().getType() == 250) {
                    return;
                }
                // Sign rows open the signature; every other picture, video or file-name tap opens
                // the page.
                if (feed.getFeedType() == 22) {
                    type = ChatListViewAdapterNotificationType.SIGN;
                } else if (feed.getFeedType() == 7) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    type = ChatListViewAdapterNotificationType.PAGE;
                }
            } else if (id == R.id.layout_info_container) {
                // clicked a chat feed
                if (feed == null || feed.isDeleted()) {
                    return;
                }
                if (feed.getOriginalFeed().getType() == 250) {
                    return;
                }
                // To-do feeds (types 600 to 619) report the to-do itself as the extra and skip the
                // final report, since type stays null.
                if (isTodoFeed(feed.getOriginalFeed())) {
                    BinderTodo todo = feed.getOriginalFeed().getTodo();
                    if (null != notificationListener && null != todo) {
                        notificationListener
                                .onItemClick(ChatListViewAdapterNotificationType.TODO, feed, view, todo);
                    }
                } else if (feed.getFeedType() == 7) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                } else if (feed.getFeedType() == 28) {
                    type = ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS;
                } else if (feed.getFeedType() == 29 || feed.getFeedType() == 15
                        || feed.getFeedType() == 2 || feed.getFeedType() == 31
                        || feed.getFeedType() == 24) {
                    type = ChatListViewAdapterNotificationType.FLOW;
                } else if (feed.getFeedType() == 22) {
                    type = ChatListViewAdapterNotificationType.SIGN;
                } else if (feed.getFeedType() == 9) {
                    // A removed meet ignores the tap.
                    if (feed.getOriginalFeed().isMeetDeleted()) {
                        return;
                    }
                    type = ChatListViewAdapterNotificationType.FLOW;
                } else if (feed.getFeedType() != 0
                        && feed.getFeedType() != 1) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    type = ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD;
                }
            } else if (id == R.id.avatar) {
                // The avatar carries the feed as its tag from bindAvatar.
                type = ChatListViewAdapterNotificationType.AVATAR;
            } else if (id == R.id.tv_add_members) {
                if (null != notificationListener) {
                    // The invite link reports without a feed.
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null,
                            view, null);
                }
                return;
            } else if (id == R.id.btn_action) {
                if (null != notificationListener) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, feed, view, view
                            .getTag());
                }

                return;
            } else if (id == R.id.btn_play_layout) {
                if (null != notificationListener) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, feed,
                            view, view.getTag());
                }
                return;
            } else if (id == R.id.tv_all_pinned_items) {
                // The all-pinned report carries no feed, only the tag as extra, and is skipped for
                // a missing or deleted feed.
                if (feed == null || feed.isDeleted()) {
                    return;
                }
                if (null != notificationListener) {
                    notificationListener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, view,
                            view.getTag());
                }
                return;
            } else if (id == R.id.iv_video_play_btn) {
                // For a large GIF, setFeedPicture or setFilePreview stored the page and image view
                // under these keys. Tapping plays the original in place and hides the button;
                // other pages report VIDEO.
                BinderPage page = (BinderPage) view.getTag(R.id.tag_key_1);
                ImageView imageView = (ImageView) view.getTag(R.id.tag_key_2);
                if (page != null && page.isGif()) {
                    BinderPageUtil.showOriginalResource(page, imageView);
                    view.setVisibility(View.GONE);
                    return;
                } else {
                    type = ChatListViewAdapterNotificationType.VIDEO;
                }
            } else if (id == R.id.tv_reply_title || id == R.id.tv_annotation_title || id == R.id.iv_position_base
                    || id == R.id.iv_position_reply) {
                // Titles and position previews open the to-do for to-do feeds and the flow
                // otherwise.
                if (isTodoFeed(feed.getOriginalFeed())) {
                    BinderTodo todo = feed.getOriginalFeed().getTodo();
                    if (null != notificationListener && null != todo) {
                        notificationListener
                                .onItemClick(ChatListViewAdapterNotificationType.TODO, feed, view, todo);
                    }
                } else {
                    type = ChatListViewAdapterNotificationType.FLOW;
                }
            }
            // flow attachment container
            else if (id == R.id.layout_flow_attachment) {
                BinderFeed originalFeed = feed.getOriginalFeed();
                // Type 606 refers to a to-do attachment, others to a flow attachment. A deleted
                // reference reports nothing.
                if (originalFeed.getType() == 606) {
                    if (!originalFeed.getTodoReference().isDeleted()) {
                        type = ChatListViewAdapterNotificationType.TODO_ATTACHMENT;
                    }
                } else {
                    if (!originalFeed.getFlowReference().isDeleted()) {
                        type = ChatListViewAdapterNotificationType.FLOW_ATTACHMENT;
                    }
                }
            } else if (id == R.id.iv_reply_base_object_pic_src) {
                // The base object picture of transaction update rows (31) opens the flow; in other
                // reply rows it opens the base object's page.
                if (feed.getFeedType() == 31) {
                    type = ChatListViewAdapterNotificationType.FLOW;
                } else {
                    type = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
                }
            } else if (id == R.id.iv_read_status) {
                // The read-receipt icon opens the details screen itself: the feed is copied into a
                // BinderFeedVO and wrapped with Parceler into the arguments. No listener event
                // follows, because type stays null.
                DecoratedFeed clickedFeed = (DecoratedFeed) view.getTag();
                BinderFeedVO bf = new BinderFeedVO();
                bf.copyFrom(clickedFeed.getOriginalFeed());
                Bundle args = new Bundle();
                args.putParcelable("BinderFeedVO", Parcels.wrap(bf));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                        ReadReceiptsDetailFragment.class.getName(), args);
            } else if (id == R.id.tv_save) {
                // save vCard contact
                type = ChatListViewAdapterNotificationType.SAVE_CONTACT;
            } else if (id == R.id.layout_missed_call) {
                // The missed-call container is only clickable for direct meets, as set in
                // bindMissedCall.
                type = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
            } else if (id == R.id.btn_review) {
                // The review button shows only when it is the user's turn and carries the feed
                // from the transaction binders.
                type = ChatListViewAdapterNotificationType.FLOW;
            }
            if (null != notificationListener && feed != null && type != null) {
                notificationListener.onItemClick(type, feed, view, null);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long presses on the avatar or any content part are reported. The method returns true for
        // every view, so a long press is consumed and no click follows it.
        ChatListViewAdapterNotificationType type = null;
        int id = view.getId();

        // The tag is cast without a check, so every view wired to this listener must carry a
        // DecoratedFeed or null as its plain tag.
        DecoratedFeed feed = (DecoratedFeed) view.getTag();
        if (id == R.id.avatar) {
            type = ChatListViewAdapterNotificationType.AVATAR_LONG;
            if (null != notificationListener) {
                notificationListener.onItemClick(type, feed, view, null);
            }
        } else if (id == R.id.layout_info_container
                || id == R.id.tv_talk_content_flex
                || id == R.id.layout_audio_content
                || id == R.id.tv_reply_title
                || id == R.id.iv_reply_base_object_pic_src
                || id == R.id.iv_position_base
                || id == R.id.iv_pic_src
                || id == R.id.layout_flow_attachment
                || id == R.id.iv_position_reply) {
            type = ChatListViewAdapterNotificationType.CONTAINER_LONG;
            if (null != notificationListener) {
                notificationListener.onItemClick(type, feed, view, null);
            }
        }
        return true;
    }

    /**
     * Refreshes the list only when read receipts are shown and the member who entered is the one
     * bindReadStatus picked, whose access time decides the read marks.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (!isReadReceiptShown()) {
            return;
        }
        if (currentMember == null || !currentMember.getId().equals(readStatus.member.getId())) {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Only one listener is held; registering replaces the previous one, and every report is
     * skipped while it is null.
     */
    public void registerNotification(ChatListViewAdapterNotification delegate) {
        notificationListener = delegate;
    }

    public void unregisterNotification() {
        notificationListener = null;
    }

    /**
     * Rebuilds expandedStates so its entry at position p says whether row p starts a new day.
     * Walking from the second-to-last item back to the first, each item is compared with the
     * newest timestamp that began a day; a different day marks it true and makes it the new
     * reference.
     */
    public void updateTimeStamp() {
        expandedStates.clear();

        if (getCount() > 0) {
            BinderFeed lastFeed = getItem(getCount() - 1).getOriginalFeed();
            // A last item without an original feed starts the reference at Long.MAX_VALUE.
            long lastFeedTimestamp = (lastFeed != null) ? lastFeed.getTimestamp() : Long.MAX_VALUE;

            // Each result is inserted at index 0, and a leading true is added last, so item i's
            // result lands at position i + 1: it marks the row after item i.
            for (int i = getCount() - 2; i >= 0; i--) {
                DecoratedFeed feed = getItem(i);
                BinderFeed of = feed.getOriginalFeed();
                if (of == null) {
                    expandedStates.add(0, false);

                } else if (feed.getFeedType() == 16) {
                    expandedStates.add(0, true);
                } else if (feed.getFeedType() == 14) {
                    expandedStates.add(0, true);
                } else {
                    long timestamp = of.getTimestamp();

                    if (DateFormatUtil.isSameDay(lastFeedTimestamp, timestamp)) {
                        expandedStates.add(0, false);
                    } else {
                        expandedStates.add(0, true);
                        lastFeedTimestamp = timestamp;
                    }
                }
            }

            // Worked example with items on days D1, D2, D2: item 1 matches the reference (item 2)
            // and gives false; item 0 differs and gives true; the list becomes [true, true,
            // false], so rows 0 and 1 show a date and row 2 does not.
            expandedStates.add(0, true);
        }
    }

    /**
     * Copies the chat config's colors into the fields. Every incoming-side field gets the incoming
     * text color except errorCount, which gets the incoming background; every outgoing-side field
     * gets the outgoing text color except myselfDueColor, the outgoing background.
     */
    private void refreshColors() {
        if (null != chatConfig) {
            actorNameTextColor = chatConfig.getChatActorNameTextColor();
            defaultTextColor = chatConfig.getSystemMessageTextColor();

            otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            otherTitleColor =
                    chatConfig.getIncomingChatMessageTextColor();

            incomingTextColorThree = chatConfig.getIncomingChatMessageTextColor();
            contactCount = chatConfig.getIncomingChatMessageTextColor();
            emailCount = chatConfig.getIncomingChatMessageTextColor();
            chatConfig.getIncomingChatMessageTextColor();
            incomingTextColorSix = chatConfig.getIncomingChatMessageTextColor();
            errorCount = chatConfig.getIncomingChatMessageBackgroundColor();
            myTextColor = chatConfig.getOutgoingChatMessageTextColor();

            attachmentColor = chatConfig.getOutgoingChatMessageTextColor();

            fileCount = chatConfig.getOutgoingChatMessageTextColor();

            expandedIndex = chatConfig.getOutgoingChatMessageTextColor();
            myActivatedIconColor = chatConfig.getOutgoingChatMessageTextColor();
            chatConfig.getOutgoingChatMessageTextColor();
            linkCount = chatConfig.getOutgoingChatMessageTextColor();

            myselfDueColor = chatConfig.getOutgoingChatMessageBackgroundColor();
            if (myTextColor != 0) {
                // The filters turn the icons' RGB into the text color and keep their alpha; they
                // are only built for non-zero colors.
                disabledFilter = new LightingColorFilter(0xFF000000, myTextColor);
            }

            if (otherTextColor != 0) {
                incomingColorFilter = new LightingColorFilter(0xFF000000, otherTextColor);
            }
        }
        // With this flag on, the outgoing text colors come from a resource instead, even when no
        // config exists. The filter built from myTextColor above is left as it was.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config)) {
            int myTextColor2 = R.color.mx_chat_feed_outgoing_text_color;
            this.myTextColor = ApplicationDelegate.getColor(myTextColor2);
            this.attachmentColor = ApplicationDelegate.getColor(myTextColor2);
            this.fileCount = ApplicationDelegate.getColor(myTextColor2);
            this.expandedIndex = ApplicationDelegate.getColor(myTextColor2);
            this.myActivatedIconColor = ApplicationDelegate.getColor(myTextColor2);
            ApplicationDelegate.getColor(myTextColor2);
            this.linkCount = ApplicationDelegate.getColor(myTextColor2);
        }
    }

    /**
     * Used for flows with base object type 80: the file the flow is based on with animation
     * allowed, then the feed's own comment.
     */
    private void bindFeedExtras(ViewHolder holder, DecoratedFeed feed, final Context context) {
        setFlowBaseFile(holder, feed, context);
        bindComment(holder, feed);
    }



    /**
     * Picture rows (feed type 5): spinner, cancel button and upload progress, the picture itself
     * with GIF play allowed, the file name, flow icons and the page indicator.
     */
    private void bindFeedView(ViewHolder holder, DecoratedFeed feed, final Context context) {
        final BinderFeed of = feed.getOriginalFeed();

        // A .vcf file feed whose card has not been parsed yet is switched over: mType becomes 28,
        // the feed type bindView sends to bindContactVCard, and the list is refreshed. Posting
        // runs the change after this bind returns, and nothing else is bound for now.
        if (BinderFeedUtil.isVCFFeed(of) && !feed.isVCardHasParse() && holder.pbUploading != null) {
            holder.pbUploading.post(new Runnable() {
                @Override
                public void run() {
                    feed.mType = 28;
                    ChatListViewAdapter.this.notifyDataSetChanged();
                }
            });

            return;
        }
        boolean isProgressDone = feed.isProgressDone();

        if (null != holder.pbSending) {
            holder.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }

        if (null != holder.cancelButton) {
            holder.cancelButton.setVisibility(
                    feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (null != holder.pbUploading) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            holder.pbUploading.setProgress((int) of.getTotalProgress());
        }


        setFeedPicture(holder, feed, true);
        bindFileName(holder, feed, context);
        updateFeedIcons(holder, feed);
        bindPageIndicator(holder, of);
    }





    @Override
    public boolean isMatched(DecoratedFeed elt, String filterText) {

        // Only the "chat" filter text narrows the list; every other text matches all items.
        if (filterText.equals("chat")) {
            return elt.isChatFeed();
        }

        return true;
    }

    /**
     * Shows a read mark on the user's own messages only. The reference member is the first
     * non-self member, replaced by any other with an earlier access time. The mark uses the
     * branding color once that member accessed the binder after the feed was created, grey
     * otherwise. Example: members at 100 and 50, feed created at 80: member 50 is picked and the
     * mark stays grey.
     */
    private void bindReadStatus(ViewHolder holder, DecoratedFeed feed) {
        if (!isReadReceiptShown()) {
            return;
        }
        final BinderFeed of = feed.getOriginalFeed();
        BinderObject binderObject = of.getBinderObject();
        boolean b = false;
        if ((binderObject != null) && (feed.isMyself())) {
            if (feed.isMyself()) {
                b = true;
            }
        }
        if (!b) {
            return;
        }
        List<BinderMember> memberList = binderObject.getMembers();
        if ((memberList != null) && (memberList.size() > 0)) {
            for (BinderMember binderMember : memberList) {
                if (!binderMember.isMyself()) {
                    currentMember = binderMember;
                    break;
                }
            }
            for (BinderMember binderMember : memberList) {
                if ((!binderMember.isMyself()) &&
                    (currentMember.getAccessedTime() > binderMember.getAccessedTime())) {
                    currentMember = binderMember;
                }
            }
        }
        // currentMember is a field, so a binder with no members keeps the member found for an
        // earlier row.
        if (currentMember == null) {
            return;
        }
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setVisibility(View.VISIBLE);
            holder.ivReadStatus.setImageResource(R.drawable.unread_status);
            if (currentMember.getAccessedTime() > feed.getOriginalFeed().getCreatedTime()) {
                holder.ivReadStatus.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                LightingColorFilter filter = new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.mxGrey60));
                holder.ivReadStatus.setColorFilter(filter);
            }
        }
    }

    /**
     * Shows the transaction title in the reply title, or an empty title when it has none.
     */
    private void bindReplyTitle(ViewHolder holder, DecoratedFeed feed, BinderTransaction transaction) {
        if (holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = transaction.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    /**
     * Position comment rows: the comment takes the sender's text color when configured;
     * replyComment must exist in the layout.
     */
    private void applyReplyCommentColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed != null && holder != null) {
            // set text color
            int replyCommentColor;

            if (feed.isMyself()) {
                replyCommentColor = myTextColor;
            } else {
                replyCommentColor = otherTextColor;
            }

            if (replyCommentColor != 0) {
                holder.replyComment.setTextColor(replyCommentColor);
            }

        }
    }

    /**
     * Fills the progress ring and two info lines from step statuses; bindTransaction uses it when
     * the transaction has card JSON. Statuses from 30 up are final: 30 completed, 40 canceled, 50
     * canceled with the expired style; any other such status keeps the canceled icon and empty
     * lines.
     */
    private void bindTransactionStatus(ViewHolder viewHolder, DecoratedFeed feed) {
        BinderTransaction transaction = transactionOf(feed.getOriginalFeed());
        String statusString = "";
        String stepInfo = "";
        int status = transaction.getStatus();

        if (status >= 30) {
            if (transaction.getDisplayStatus().length() > 0) {
                // A status view appears only when there is display status text; its style is then
                // set by status.
                viewHolder.transactionStatusView.setVisibility(View.VISIBLE);
                viewHolder.transactionStatusView.setStatus(transaction.getDisplayStatus());
            }
            viewHolder.transactionProgressView.setVisibility(View.GONE);
            viewHolder.tranProgressIv.setVisibility(View.VISIBLE);

            if (viewHolder.transactionStepInfo1 != null) {
                viewHolder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                viewHolder.transactionStepInfo1.setTextColor(context.getResources().getColor(
                        R.color.mxGrey60));
            }
            int iconResId = R.drawable.ic_trans_canceled;
            if (status == 30) {
                statusString = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_required);
                iconResId = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                statusString = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_allowed);
                viewHolder.transactionStatusView.setCanceledStyle();
            } else if (status == 50) {
                statusString = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_allowed);
                viewHolder.transactionStatusView.setExpiredStyle();
            }

            viewHolder.tranProgressIv.setImageResource(iconResId);
        } else {
            viewHolder.transactionStatusView.setVisibility(View.GONE);
            viewHolder.transactionProgressView.setVisibility(View.VISIBLE);
            viewHolder.tranProgressIv.setVisibility(View.GONE);
            if (viewHolder.transactionStepInfo1 != null) {
                viewHolder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.chat_feed_text_size_large));
                viewHolder.transactionStepInfo1.setTextColor(context.getResources().getColor(
                        R.color.mxGrey90));
            }

            List<BinderTransaction.Step> steps = transaction.getSteps();
            TransactionUtil.sort(steps);
            // Integer.MIN_VALUE marks "not found". inProgressOrderNumber becomes the order number
            // of the first step with status 0 or 10. For the user's own steps, the first one is
            // taken, and a later one replaces it while the step recorded so far has a status above
            // 10.
            int inProgressOrderNumber = Integer.MIN_VALUE;
            boolean waitingForResult = false;
            int index = 0;
            int myInProgressOrderNumber = Integer.MIN_VALUE;
            int myInProgressStepIndex = 0;

            // Locate the first pending step and the current user's relevant step
            for (BinderTransaction.Step step : steps) {
                // index counts from 1, which is why every lookup below uses myInProgressStepIndex
                // - 1.
                index++;
                int stepStatus = step.getStatus();
                if (stepStatus == 0 || stepStatus == 10) {
                    if (inProgressOrderNumber == Integer.MIN_VALUE
                            || inProgressOrderNumber == step.getOrderNumber()) {
                        inProgressOrderNumber = step.getOrderNumber();
                    }
                } else if (stepStatus == 30 && !waitingForResult) {
                    waitingForResult = true;
                }
                UserObject assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                        myInProgressOrderNumber = step.getOrderNumber();
                        myInProgressStepIndex = index;
                    } else {
                        if (steps.get(myInProgressStepIndex - 1).getStatus() > 10) {
                            myInProgressOrderNumber = step.getOrderNumber();
                            myInProgressStepIndex = index;
                        }
                    }
                }
            }

            // DONE when no step is pending, DISABLE when the user has no step, PROGRESS otherwise.
            TransactionProgressView.Status progressStatus;
            if (inProgressOrderNumber == Integer.MIN_VALUE) {
                progressStatus = TransactionProgressView.Status.DONE;
            } else if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                progressStatus = TransactionProgressView.Status.DISABLE;
            } else {
                progressStatus = TransactionProgressView.Status.PROGRESS;
            }
            // nBeforeYou counts pending steps ordered before the user's step; nDone counts every
            // step whose status is not 0 or 10.
            int nBeforeYou = 0;
            int nDone = 0;

            for (BinderTransaction.Step step : steps) {
                if (step.getStatus() == 0
                        || step.getStatus() == 10) {
                    if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                        continue;
                    }
                    if (myInProgressOrderNumber > step.getOrderNumber()) {
                        nBeforeYou++;
                    } else {
                        @SuppressWarnings("unused")
                        int orderNumber = step.getOrderNumber();
                    }
                } else {
                    nDone++;
                }
            }

            // Worked example: steps ordered 1, 2, 3 with statuses 20, 10, 0 and the user on step
            // 3. inProgress is 2, the user's is 3, nBeforeYou is 1 and nDone is 1, so the lines
            // read Awaiting_Input and before_you with 1, and the ring shows 1 of 3.
            if (inProgressOrderNumber == Integer.MIN_VALUE) {
                statusString = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo = ApplicationDelegate.getString(R.string.No_action_required);
            } else if (myInProgressOrderNumber == Integer.MIN_VALUE) {
                statusString = ApplicationDelegate.getString(R.string.In_progress_);
                stepInfo = ApplicationDelegate.getString(R.string.remaining,
                        (steps.size() - nDone));
            } else if (myInProgressOrderNumber == inProgressOrderNumber) {
                if (steps.get(myInProgressStepIndex - 1).getStatus() == 20) {
                    statusString = ApplicationDelegate.getString(R.string.Youre_done);
                    stepInfo = ApplicationDelegate.getString(R.string.remaining,
                            (steps.size() - nDone));
                } else if (steps.get(myInProgressStepIndex - 1).getStatus() == 20) {
                    statusString = ApplicationDelegate.getString(R.string.Canceled);
                    stepInfo = ApplicationDelegate.getString(R.string.Process_canceled);
                } else {
                    statusString = ApplicationDelegate.getString(R.string.Its_your_turn);
                    stepInfo = ApplicationDelegate.getString(R.string.Waiting_on_your_input);

                    if (null != viewHolder.reviewButton) {
                        viewHolder.reviewButton
                                .setVisibility(
                                        status == 10 ? View.VISIBLE
                                                : View.GONE);
                        viewHolder.reviewButton.setTag(feed);
                    }
                }
            } else if (myInProgressOrderNumber > inProgressOrderNumber) {
                statusString = ApplicationDelegate.getString(R.string.Awaiting_Input);
                stepInfo = ApplicationDelegate.getString(R.string.before_you, nBeforeYou);
            } else if (myInProgressOrderNumber < inProgressOrderNumber) {
                statusString = ApplicationDelegate.getString(R.string.Youre_done);
                stepInfo = ApplicationDelegate.getString(R.string.remaining,
                        (steps.size() - nDone));
            }

            // A finished process fills the ring; otherwise it shows nDone of all steps. The start
            // angle is -90.
            viewHolder.transactionProgressView.setMaxNum(steps.size());
            viewHolder.transactionProgressView
                    .setProgressNum(inProgressOrderNumber == Integer.MIN_VALUE ? steps.size()
                            : nDone);
            viewHolder.transactionProgressView.setStartAngle(-90);
            viewHolder.transactionProgressView.setStatus(progressStatus);
        }
        // Empty strings leave the lines as they were; the second line is made visible only when
        // there is text for it.
        if (!TextUtils.isEmpty(statusString) && viewHolder.transactionStepInfo1 != null) {
            viewHolder.transactionStepInfo1.setText(statusString);
        }

        if (!TextUtils.isEmpty(stepInfo) && viewHolder.transactionStepInfo2 != null) {
            viewHolder.transactionStepInfo2.setVisibility(View.VISIBLE);
            viewHolder.transactionStepInfo2.setText(stepInfo);
        }
    }

    /**
     * Show the comment in the layout
     *
     * @param viewHolder
     * @param feed
     */
    private void bindComment(ViewHolder viewHolder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        bindCommentBody(viewHolder, feed, comment);
    }

    /**
     * Used for original types 641, 642, 721 and 722: the comment the flow is based on, then the
     * flow's first attachment.
     */
    private void bindFeedContent(final ViewHolder viewHolder, final DecoratedFeed data, Context context) {
        setFlowBaseComment(viewHolder, data, context);
        setFlowAttachment(viewHolder, data, context);
    }

    /**
     * Tints the four flow icons with the filter for the sender's side; with no filter the icons
     * keep their layout tint.
     */
    private void applyIconColorFilter(DecoratedFeed data, ViewHolder viewHolder) {
        if (data == null) {
            return;
        }
        ColorFilter filter = null;
        if (data.isMyself()) {
            filter = disabledFilter;
        } else {
            filter = incomingColorFilter;
        }

        if (filter == null) {
            return;
        }
        if (null != viewHolder.dueDateIv) {
            viewHolder.dueDateIv.setColorFilter(filter);
        }
        if (null != viewHolder.checklistIv) {
            viewHolder.checklistIv.setColorFilter(filter);
        }
        if (null != viewHolder.assignIv) {
            viewHolder.assignIv.setColorFilter(filter);
        }
        if (null != viewHolder.priorityIv) {
            viewHolder.priorityIv.setColorFilter(filter);
        }
    }

    /**
     * Marks messages from people outside the user's organization, only on the last bubble of a
     * group, when the feature flag is on and the user belongs to an organization. Own messages and
     * emails never show it.
     */
    private void updateExternalIndicator(ViewHolder viewHolder, DecoratedFeed data) {
        if (viewHolder.externalIndicator != null) {
            BinderMember actor;
            if (data.isMyself() || data.getFeedType() == 10) {
                viewHolder.externalIndicator.setVisibility(View.GONE);
            } else {
                actor = data.getOriginalFeed().getActor();
                if (isGroupEnd(getPosition(data))
                        && Flaggr.getInstance().isEnabled(R.bool.enable_chat_external_indicator)
                        && MyProfileInteractorImpl.getInstance().isOrgMember()
                        && !actor.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                    viewHolder.externalIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.externalIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Show the comment content in the layout
     *
     * @param viewHolder
     * @param feed
     * @param comment
     */
    private void bindCommentBody(ViewHolder viewHolder, DecoratedFeed feed, BinderComment comment) {
        // A voice comment shows the audio player. A text comment shows "[QUOTE]" plus the text
        // with the quote badge over the first seven characters: "[QUOTE]Hi" gets the badge on 0 to
        // 7 and "Hi" after it. A null comment changes nothing.
        if (comment != null) {
            if (comment.hasMedia()) {
                if (viewHolder.audioContainer != null) {
                    viewHolder.audioContainer.setVisibility(View.VISIBLE);
                }
                if (viewHolder.voiceCommentHolder != null) {
                    viewHolder.voiceCommentHolder.setNeedFixed(true);
                    viewHolder.voiceCommentHolder.updateAudioState(feed);
                }
            } else {
                String qoute = "[QUOTE]" + BinderCommentUtil.getComment(comment);
                SpannableStringBuilder ssb = new SpannableStringBuilder(qoute);
                ssb.setSpan(getFeedBadgeSpan(feed, SpanType.QUOTE),
                        qoute.indexOf("[QUOTE]"), qoute.indexOf("[QUOTE]") + 7,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (viewHolder.replyComment != null) {
                    viewHolder.replyComment.setVisibility(View.VISIBLE);
                    // An edited comment gets the edit tag through EditTagUtil before it is shown.
                    if (comment.isModified()) {
                        viewHolder.replyComment.setText(EditTagUtil.getEditTagString(ssb));
                    } else {
                        viewHolder.replyComment.setText(ssb);
                    }
                    // Email addresses and phone numbers are linked first, then EditTagUtil adds
                    // the in-app web links over the same text.
                    Linkify.addLinks(viewHolder.replyComment, Linkify.EMAIL_ADDRESSES |
                            Linkify.PHONE_NUMBERS);
                    EditTagUtil.addMXWebLinks(viewHolder.replyComment, ssb);
                }
            }
        }
    }

    /**
     * The non-animated path of setFeedPicture, so a GIF shows its thumbnail.
     */
    private void bindDefaultText(ViewHolder viewHolder, DecoratedFeed feed) {
        setFeedPicture(viewHolder, feed, false);
    }

    /**
     * Builds the sentence for a signature feed (type 1200) from the sign status; any other feed
     * type leaves it empty. The file name gets a "[TAGICON] " prefix, and its line breaks are
     * removed.
     */
    private void bindFileTitle(ViewHolder viewHolder, DecoratedFeed data) {
        BinderFeed feed = data.getOriginalFeed();
        SignatureFile signFile = feed.getSignatureFile();
        String fileName = SignUtils.getSignatureFileName(feed);
        int color = 0;
        int titleColor = 0;
        // Own rows use fileCount for the sentence part and attachmentColor for the title; other
        // rows use the incoming colors.
        if (data.isMyself()) {
            color = fileCount;
            titleColor = attachmentColor;
        } else {
            color = incomingTextColorThree;
            titleColor = otherTitleColor;
        }

        String text = "";
        fileName = "[TAGICON] " + fileName.replaceAll("\n", "");
        boolean bFeedPicture = false;
        if (feed.getType() == 1200) {
            // getSignatureFile() must not return null for a 1200 feed. Status 0 reads "signed"
            // only once the signee has finished; 20 asks to sign and keeps flow icons; 40
            // declines; 30 reads "signed" with icons when self-signed, else "signing completed"
            // without; any other status has no text.
            int signStatus = signFile.getSignStatus();
            bFeedPicture = true;
            switch (signStatus) {
            case 0: {
                if (feed.getSignee().isCompleted()) {
                    text = ApplicationDelegate.getString(R.string.Signed_, fileName);
                }
                bFeedPicture = false;
                break;
            }
            case 20: {
                text = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, fileName);
                break;
            }
            case 40: {
                text = ApplicationDelegate.getString(R.string.Declined_to_sign_, fileName);
                bFeedPicture = false;
                break;
            }
            case 30: {
                if (feed.isSelfSigned()) {
                    text = ApplicationDelegate.getString(R.string.Signed_, fileName);
                } else {
                    text = ApplicationDelegate.getString(R.string.Signing_completed_, fileName);
                    bFeedPicture = false;
                }
                break;
            }
            default: {
                bFeedPicture = false;
            }
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(text)) {
            ssb.setSpan(getFeedBadgeSpan(data, SpanType.FILE), text.indexOf("[TAGICON]"),
                    text.indexOf("[TAGICON]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The grey span covers everything before the file name, so the name must end the
            // sentence. Example: "Signed [TAGICON] Contract.pdf" is 29 characters and the name
            // part 22, so characters 0 to 7 are grey.
            ssb.setSpan(new ForegroundColorSpan(color == 0 ? ApplicationDelegate
                    .getColor(R.color.mxGrey40) : color), 0, text.length() - fileName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // title is used without a check; this method is only called for layouts that have
        // tv_title.
        viewHolder.title.setText(ssb);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewHolder.title.setLayoutParams(llp);
        viewHolder.title.setTextColor(titleColor == 0 ? context.getResources().getColor(
                R.color.mxGrey60) : titleColor);

        if (bFeedPicture) {
            updateFeedIcons(viewHolder, data);
        } else {
            updateFeedIcons(viewHolder, null);
        }
    }

    /**
     * Shows a to-do's first referenced file in the attachment strip. The colors for each side and
     * deletion state come from the configured text colors; 0 falls back to grey for deleted files
     * and to the branding color, with force-dark off, for live ones.
     */
    private void bindTodoAttachment(ViewHolder viewHolder, DecoratedFeed data) {
        if (data == null) {
            return;
        }
        BinderReference todoAttachment = data.getOriginalFeed().getTodoReference();
        if (todoAttachment != null) {
            boolean isDeleted = todoAttachment.isDeleted();
            int color = 0;
            if (data.isMyself()) {
                color = isDeleted ? expandedIndex : myActivatedIconColor;
            } else {
                color = isDeleted ? contactCount : emailCount;
            }
            List<EntityBase> files = todoAttachment.getFiles();
            if (files != null && !files.isEmpty()) {
                EntityBase file = files.get(0);
                if (file != null) {
                    String pageName = BinderPageUtil.getPageName(file);
                    viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
                    viewHolder.attachmentName.setText(pageName);
                }
            }
            if (isDeleted) {
                viewHolder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                viewHolder.attachmentName.setTextColor(color == 0 ? ApplicationDelegate
                        .getColor(R.color.mxGrey20) : color);
            } else {
                viewHolder.attachmentDeleteTv.setVisibility(View.GONE);
                if (color == 0) {
                    viewHolder.attachmentName.setTextColor(OrgBranding.getInstance()
                            .getBrandingColor());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        viewHolder.attachmentName.setForceDarkAllowed(false);
                    }
                } else {
                    viewHolder.attachmentName.setTextColor(color);
                }
            }
        }
    }

    /**
     * The bookmark icon follows the feed's favorite flag on every bind, so recycled rows drop an
     * earlier mark.
     */
    private void bindFavorite(ViewHolder viewHolder, DecoratedFeed data) {
        if (data == null) {
            return;
        }
        if (viewHolder.favorite != null) {
            viewHolder.favorite.setVisibility(data.getOriginalFeed().isFavorite() ? View.VISIBLE
                    : View.GONE);
        }
    }
    private int mySecondaryColor;

    /**
     * Same views as bindTransactionStatus, but used without card JSON: a step counts as complete
     * when it has at least one action log, whatever its status.
     */
    private void updateTransactionView(ViewHolder holder, DecoratedFeed decoratedFeed) {
        BinderTransaction transaction = transactionOf(decoratedFeed.getOriginalFeed());
        String stepTitle = null;
        String stepDetail = null;
        int transStatus = transaction.getStatus();
        if (transStatus >= 30) {
            if (transaction.getDisplayStatus().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(transaction.getDisplayStatus());
            }

            holder.transactionProgressView.setVisibility(View.GONE);
            holder.tranProgressIv.setVisibility(View.VISIBLE);

            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            }

            int resId = R.drawable.ic_trans_canceled;
            if (transStatus == 30) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_completed);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_required);
                resId = R.drawable.ic_trans_completed;
            } else if (transStatus == 40) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_canceled);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setCanceledStyle();
            } else if (transStatus == 50) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_canceled);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setExpiredStyle();
            }

            holder.tranProgressIv.setImageResource(resId);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgressView.setVisibility(View.VISIBLE);
            holder.tranProgressIv.setVisibility(View.GONE);

            if (holder.transactionStepInfo1 != null) {
                holder.transactionStepInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionStepInfo1.setTextColor(context.getResources().getColor(R.color.mxGrey90));
            }

            List<BinderTransaction.Step> steps = transaction.getSteps();
            TransactionUtil.sort(steps);

            // firstPendingStep is the order number of the first step without logs.
            // myFirstPendingStep is that of the first step assigned to the user, complete or not,
            // and myFirstPendingStepIndex is its 1-based position.
            int firstPendingStep = Integer.MIN_VALUE;
            int myFirstPendingStep = Integer.MIN_VALUE;
            int stepIndex = 0;
            int completedStepCount = 0;
            int myFirstPendingStepIndex = 0;
            for (BinderTransaction.Step step : steps) {
                stepIndex++;
                List<BinderTransaction.ActionLog> stepLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastLog = null;
                if (stepLogs != null && stepLogs.size() > 0)
                    lastLog = stepLogs.get(stepLogs.size() - 1);
                if (lastLog != null) {//Complete
                    completedStepCount++;
                } else {
                    if (firstPendingStep == Integer.MIN_VALUE || firstPendingStep == step.getOrderNumber())
                        firstPendingStep = step.getOrderNumber();
                }

                // first step assigned to me
                UserObject assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    if (myFirstPendingStep == Integer.MIN_VALUE) {
                        myFirstPendingStep = step.getOrderNumber();
                        myFirstPendingStepIndex = stepIndex;
                    }
                }
            }


            TransactionProgressView.Status s = TransactionProgressView.Status.PROGRESS;
            if (firstPendingStep == Integer.MIN_VALUE) {
                s = TransactionProgressView.Status.DONE;
            } else {
                if (myFirstPendingStep == Integer.MIN_VALUE) {
                    s = TransactionProgressView.Status.DISABLE;
                }
            }

            // mineIgnoredCount counts steps without logs that are ordered before the user's step.
            int mineIgnoredCount = 0;
            for (BinderTransaction.Step step : steps) {
                List<BinderTransaction.ActionLog> stepLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastLog = null;
                if (stepLogs != null && stepLogs.size() > 0)
                    lastLog = stepLogs.get(stepLogs.size() - 1);

                if (lastLog == null) {
                    if (myFirstPendingStep != Integer.MIN_VALUE) {
                        if (myFirstPendingStep > step.getOrderNumber()) {
                            mineIgnoredCount++;
                        }
                    }
                }
            }
            // Worked example: steps 1, 2, 3 where only step 1 has a log and the user holds step 2.
            // firstPending and myFirst are both 2 and completed is 1, so unless step 2's status is
            // 20 the lines read Its_your_turn and Waiting_on_your_input, and the ring shows 1 of
            // 3.
            if (firstPendingStep == Integer.MIN_VALUE) {
                stepTitle = ApplicationDelegate.getString(R.string.Process_completed);
                stepDetail = ApplicationDelegate.getString(R.string.No_action_required);
            } else if (myFirstPendingStep == Integer.MIN_VALUE) {
                stepTitle = ApplicationDelegate.getString(R.string.In_progress_);
                stepDetail = ApplicationDelegate.getString(R.string.remaining, (steps.size() - completedStepCount));
            } else {
                if (myFirstPendingStep == firstPendingStep) {
                    // It's your turn
                    if (steps.get(myFirstPendingStepIndex - 1).getStatus() == 20) {
                        stepTitle = ApplicationDelegate.getString(R.string.Youre_done);
                        stepDetail = ApplicationDelegate.getString(R.string.remaining, (steps.size() - completedStepCount));
                    } else if (steps.get(myFirstPendingStepIndex - 1).getStatus() == 20) {
                        stepTitle = ApplicationDelegate.getString(R.string.Canceled);
                        stepDetail = ApplicationDelegate.getString(R.string.Process_canceled);
                    } else {
                        stepTitle = ApplicationDelegate.getString(R.string.Its_your_turn);
                        stepDetail = ApplicationDelegate.getString(R.string.Waiting_on_your_input);
                        if (holder.reviewButton != null) {
                            holder.reviewButton.setVisibility(transStatus == 10 ? View.VISIBLE : View.GONE);
                            holder.reviewButton.setTag(decoratedFeed);
                        }
                    }
                } else if (myFirstPendingStep > firstPendingStep) {
                    // Not my turn
                    stepTitle = ApplicationDelegate.getString(R.string.Awaiting_Input);
                    stepDetail = ApplicationDelegate.getString(R.string.before_you, mineIgnoredCount);
                } else if (myFirstPendingStep < firstPendingStep) {
                    stepTitle = ApplicationDelegate.getString(R.string.Youre_done);
                    stepDetail = ApplicationDelegate.getString(R.string.remaining,
                            (steps.size() - completedStepCount));
                }
            }

            holder.transactionProgressView.setMaxNum(steps.size());
            holder.transactionProgressView.setProgressNum(firstPendingStep == Integer.MIN_VALUE ? steps.size() : completedStepCount);
            holder.transactionProgressView.setStartAngle(-90);
            holder.transactionProgressView.setStatus(s);
        }

        if (!TextUtils.isEmpty(stepTitle) && holder.transactionStepInfo1 != null) {
            holder.transactionStepInfo1.setText(stepTitle);
        }
        if (!TextUtils.isEmpty(stepDetail) && holder.transactionStepInfo2 != null) {
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(stepDetail);
        }
    }

    // Reads the original feed; the result is not used.
    private void ensureOriginalFeed(ViewHolder holder, DecoratedFeed decoratedFeed) {
        decoratedFeed.getOriginalFeed();
    }

    /**
     * Missed call rows (feed types 15 and 30): the text uses the meet's end time. Only direct
     * meets get a tap listener on the container, which onClick turns into an audio call request.
     */
    private void bindMissedCall(ViewHolder holder, DecoratedFeed decoratedFeed) {
        if (holder.missedCallText != null) {
            String txtMissedCall = ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME,
                    DateFormatUtil.formatOnlyTime(decoratedFeed.getOriginalFeed()
                            .getMeetEndedTime()));
            holder.missedCallText.setText(txtMissedCall);
        }

        if (holder.missedCallContainer != null && isDirectMeet(decoratedFeed)) {
            holder.missedCallContainer.setOnClickListener(this);
        }
    }

    /**
     * Annotation rows (feed type 6): owner and preview with GIF play allowed, then the file name
     * in the title, which also carries the feed for taps.
     */
    private void bindFileTitle(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        bindObjectOwner(holder, decoratedFeed, true);
        if (holder.title != null) {
            holder.title.setTag(decoratedFeed);
            String largeFileName = BinderFeedUtil.getFileName(decoratedFeed.getOriginalFeed());
            if (!TextUtils.isEmpty(largeFileName)) {
                holder.title.setText(largeFileName);
            } else {
                holder.title.setText("");
            }
        }

    }

    /**
     * Bind position comment preview image and comment (if available)
     */
    private void bindPositionComment(ViewHolder holder, DecoratedFeed decoratedFeed) {
        // Feed type 22 rows. A feed without a position comment is logged and left as it was.
        BinderFeed binderFeed = decoratedFeed.getOriginalFeed();
        BinderPositionComment strokeComment = binderFeed.getPositionComment();
        if (strokeComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }

        BinderPage rowPage = strokeComment.getPage();

        if (holder.pbSending != null) {
            if (binderFeed.isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        // positionCommentPreview is used without a check, so the layout must contain it.
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.positionCommentPreview.setTag(decoratedFeed);

        showPositionPreview(holder, rowPage, strokeComment);

        String comment = BinderCommentUtil.getComment(strokeComment);
        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.VISIBLE);
            if (strokeComment.isModified()) {
                SpannableStringBuilder sb = new SpannableStringBuilder(comment);
                // Links in the text become URL spans through EditTagUtil; an edited comment gets
                // the edit tag first.
                holder.replyComment.setText(EditTagUtil.setUrlSpan(EditTagUtil.getEditTagString(sb)));
            } else {
                holder.replyComment.setText(EditTagUtil.setUrlSpan(new SpannableStringBuilder(comment)));
            }
        }
        updateFeedIcons(holder, decoratedFeed);
    }

    /**
     * null in, null out; otherwise the provider describes the feed.
     */
    private String describeFeed(DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return null;
        }
        return mDataProvider.getBinderDescription(decoratedFeed.getOriginalFeed());
    }

    /**
     * All four icons are hidden first, so passing null is how callers clear them. To-do rows (feed
     * type 11) take due date, assignee and priority from the to-do; other rows take them from the
     * flow, which also has a checklist. A completed item keeps its icons but disables them.
     */
    private void updateFeedIcons(ViewHolder holder, DecoratedFeed decoratedFeed) {

        // due date icon
        if (holder.dueDateIv != null) {
            holder.dueDateIv.setVisibility(View.GONE);
        }

        // check list icon
        if (holder.checklistIv != null) {
            holder.checklistIv.setVisibility(View.GONE);
        }

        // assign icon
        if (holder.assignIv != null) {
            holder.assignIv.setVisibility(View.GONE);
        }

        // priority icon
        if (holder.priorityIv != null) {
            holder.priorityIv.setVisibility(View.GONE);
        }

        if (decoratedFeed == null) {
            return;
        }

        BinderFeed binderFeed = decoratedFeed.getOriginalFeed();
        if (decoratedFeed.getFeedType() == 11) {
            BinderTodo todo = binderFeed.getTodo();
            if (todo == null) {
                return;
            }

            boolean isCompleted = false;
            if (holder.dueDateIv != null) {
                isCompleted = todo.isCompleted();
                if (todo.getDueDate() > 0){
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                }else{
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!isCompleted);
            }

            if (holder.assignIv != null) {
                if (todo.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isCompleted);
            }
            if (holder.priorityIv != null) {
                if (todo.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isCompleted);
            }
        } else {
            BinderFlow flow = binderFeed.getFlow();
            if (flow == null) {
                return;
            }

            boolean isCompleted = flow.isCompleted();
            EntityBase baseObject = flow.getBaseObject();
            if (holder.dueDateIv != null) {
                long dueDate = flow.getDueDate();
                // fall back to the todo's due date when the flow has none
                if (dueDate == 0 && baseObject != null && baseObject instanceof BinderTodo) {
                    dueDate = ((BinderTodo) baseObject).getDueDate();
                }
                if (dueDate > 0){
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                }else{
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!isCompleted);
            }

            if (holder.checklistIv != null) {
                if (flow.getChecklistCount() > 0) {
                    holder.checklistIv.setVisibility(View.VISIBLE);
                } else {
                    holder.checklistIv.setVisibility(View.GONE);
                }
                holder.checklistIv.setEnabled(!isCompleted);
            }
            if (holder.assignIv != null) {
                if (flow.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isCompleted);
            }
            if (holder.priorityIv != null) {
                if (flow.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isCompleted);
            }
        }
    }

    private void bindTodoTitle(ViewHolder holder, DecoratedFeed decoratedFeed, String todoName, boolean isDone) {
        if (decoratedFeed == null || holder == null) {
            return;
        }

        if (holder.todoTitle != null) {
            // Paint flags stay on a recycled TextView, so the strike-through from an earlier
            // binding is cleared first.
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        int textColor;
        int iconDisableColor;
        int titleColor;
        int iconActivateColor;
        // Own rows: myTextColor for plain titles, fileCount for the grey part and the checked box,
        // attachmentColor for sentences, myActivatedIconColor for the empty box; other rows use
        // the incoming equivalents.
        if (decoratedFeed.isMyself()) {
            textColor = myTextColor;
            iconDisableColor = fileCount;
            titleColor = attachmentColor;
            iconActivateColor = myActivatedIconColor;
        } else {
            textColor = otherTextColor;
            iconDisableColor = incomingTextColorThree;
            titleColor = otherTitleColor;
            iconActivateColor = emailCount;
        }

        String text = null;
        boolean bRefreshTodoIcon = false;
        boolean bApplyTitleStrikeThru = false;
        int originalFeedType = decoratedFeed.getOriginalFeedType();
        String titleWithoutLineBreak = todoName.replaceAll("\n", "");
        String builtInStringHolder = " [TODOICON] " + titleWithoutLineBreak;
        switch (originalFeedType) {
            case 608:
            case 625:
                text = context.getString(R.string.Completed_x, builtInStringHolder);
                bApplyTitleStrikeThru = true;
                break;
            case 609:
            case 626:
                text = context.getString(R.string.Reopened_x, builtInStringHolder);
                break;
            case 780:
                text = ApplicationDelegate.getString(R.string.Updated_title_x, builtInStringHolder);
                break;
            case 781:
                text = ApplicationDelegate.getString(R.string.Updated_description_x, builtInStringHolder);
                break;
            case 624:
                // Type 624 reads the new assignee from the activity flow; 604 reads the affected
                // user. No assignee, or a user without a name, reads as "removed the assignee".
                BinderMember assignee = decoratedFeed.getOriginalFeed().getActivityFlow().getAssignee();
                if (assignee == null) {
                    text = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, builtInStringHolder);
                } else if (assignee.isMyself()) {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_you, builtInStringHolder);
                } else {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(assignee), builtInStringHolder);
                }
                break;
            case 604:
                BinderMember actor = decoratedFeed.getOriginalFeed().getEffectedUser();
                if (actor == null || TextUtils.isEmpty(actor.getName())) {
                    text = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, builtInStringHolder);
                } else if (actor.isMyself()) {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_you, builtInStringHolder);
                } else {
                    text = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(actor), builtInStringHolder);
                }
                break;
            case 602:
                text = ApplicationDelegate.getString(R.string.Updated_x, builtInStringHolder);
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                text = ApplicationDelegate.getString(R.string.Added_a_checklist, builtInStringHolder);
                break;
            default:
                // plain todo title with its checkbox
                View todoCheckbox = holder.todoCheckbox;
                if (todoCheckbox != null) {
                    todoCheckbox.setVisibility(View.VISIBLE);
                }
                if (holder.todoTitle != null && holder.todoCheckbox != null) {
                    holder.todoTitle.setText(todoName);
                    holder.todoTitle.getPaint().setFlags(isDone ?
                            (holder.todoTitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG) :
                            (holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
                    if (isDone) {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo);
                        if (iconDisableColor != 0)
                            holder.todoCheckbox.setDisableDefaultColor(iconDisableColor);
                        holder.todoCheckbox.setActivated(false);
                        holder.todoCheckbox.setEnabled(false);
                    } else {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo_empty);
                        if (iconActivateColor != 0)
                            holder.todoCheckbox.setActivateDefaultColor(iconActivateColor);
                        holder.todoCheckbox.setActivated(true);
                        holder.todoCheckbox.setEnabled(true);
                    }
                }

                // Type 627 shows the plain title but no flow icons.
                bRefreshTodoIcon = originalFeedType != 627;
                break;
        }

        if (!TextUtils.isEmpty(text)) {
            View todoCheckbox = holder.todoCheckbox;
            if (todoCheckbox != null) {
                todoCheckbox.setVisibility(View.GONE);
            }
            String expandedText = text + " ";
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(expandedText);
            int start = expandedText.indexOf("[TODOICON]");
            int end = expandedText.indexOf("[TODOICON]") + 10;
            stringBuilder.setSpan(getFeedBadgeSpan(decoratedFeed, SpanType.TODO), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = expandedText.indexOf(titleWithoutLineBreak);
            end = expandedText.indexOf(titleWithoutLineBreak) + titleWithoutLineBreak.length();
            stringBuilder.setSpan(new ForegroundColorSpan(iconDisableColor == 0 ? ApplicationDelegate.getColor(R.color.mxGrey60) : iconDisableColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bApplyTitleStrikeThru) {
                stringBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, expandedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(stringBuilder);
            holder.todoTitle.setTextColor(titleColor == 0 ? context.getResources().getColor(R.color.mxGrey40) : titleColor);
            holder.todoTitle.setMaxLines(2);
        } else {
            holder.todoTitle.setTextColor(textColor == 0 ? context.getResources().getColor(R.color.chat_text_color) : textColor);
            holder.todoTitle.setMaxLines(5);
        }

        resetHolder(decoratedFeed, holder);
        if (bRefreshTodoIcon) {
            updateFeedIcons(holder, decoratedFeed);
        } else {
            updateFeedIcons(holder, null);
        }
    }

    /**
     * Reply rows: the "Re" label, owner line and delete note take the sender's colors, plus the
     * voice timer and the reply comment's text and link colors. Each color is applied only when
     * configured.
     */
    private void applyTitleColors(DecoratedFeed df, ViewHolder h) {
        if (null == df || null == h) {
            return;
        }
        int textColor = 0;
        int iconColor = 0;
        if (df.isMyself()) {
            textColor = attachmentColor;
            iconColor = fileCount;
        } else {
            textColor = otherTitleColor;
            iconColor = incomingTextColorThree;
        }

        if (h.reKeyTitle != null && 0 != iconColor) {
            h.reKeyTitle.setTextColor(iconColor);
        }
        if (h.replyTitle != null&&0 != textColor) {
            h.replyTitle.setTextColor(textColor);
        }
        if (h.objectOwner != null&&0 != iconColor) {
            h.objectOwner.setTextColor(iconColor);
        }
        if (h.attachmentDeleteTv != null&&0 != textColor) {
            h.attachmentDeleteTv.setTextColor(textColor);
        }
        if(null != h.voiceCommentHolder){
            setVoiceTimerColor(df, h.voiceCommentHolder);
        }
        setTextViewColors(df, h.replyComment);
    }

    /**
     * Used for original type 637: the comment the flow is based on, then the flow's comment.
     */
    private void bindHeader(ViewHolder h, DecoratedFeed feed, Context context) {
        setFlowBaseComment(h,feed,context);
        setFlowComment(h, feed);
    }

    private void bindComment(ViewHolder h, DecoratedFeed feed, BinderComment bc) {
        bindCommentBody(h, feed, bc);
    }

    /**
     * Avatars appear only beside other people's messages and only on the last bubble of a group;
     * email rows use a fixed email picture.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed df) {
        if (holder.avatar == null) {
            return;
        }
        if(df.isMyself()) {
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatar.setTag(df);
            if(df.getFeedType() == 10) {
                holder.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
            } else {
                BinderMember actor = df.getOriginalFeed().getActor();
                if (actor != null) {
                    String url = actor.getPicture();
                    holder.avatar.setAvatarPicture(url, UserNameUtil.getInitials(actor));
                    // Without a picture url the avatar shows initials, and MXImageLoader loads the
                    // member's avatar; the view is tagged first with
                    // "objectId/feedId/pictureSequence".
                    if (TextUtils.isEmpty(url)) {
                        String tag = String.format("%s/%s/%s", df.getOriginalFeed().getObjectId(), df.getOriginalFeed().getId(), actor.getPictureSequence());
                        holder.avatar.setTag(R.id.glide_image_view_tag, tag);
                        MXImageLoader.loadBinderMemberAvatar(df, actor, holder.avatar);
                    }
                } else {
                    holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
                }
                if (actor != null) {
                    // The presence dot needs both an online actor and the online-indicator
                    // feature.
                    boolean showPresence = actor.isOnline();
                    holder.avatar.showPresence(showPresence && MXUIFeatureConfig.hasOnLineIndicator());
                }
            }
            holder.avatar.setVisibility(isGroupEnd(getPosition(df)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the contact card a .vcf feed's resource was downloaded to, and shows it in the row it
     * was asked for; a card that cannot be read makes the row a plain file row.
     */
    private class VcfDownloadCallback implements EntityBase.OnDownloadListener {
        /**
         * The resource, feed and holder of the row that asked; the callback writes to this holder
         * when it fires.
         */
        private final BinderResource resource;
        private final DecoratedFeed feed;
        private final ViewHolder holder;

        VcfDownloadCallback(BinderResource resource, DecoratedFeed feed, ViewHolder holder) {
            this.resource = resource;
            this.feed = feed;
            this.holder = holder;
        }

        @Override
        public void onComplete(String itemId, String destPath) {
            // Parses the first card in the file. A read error is logged and leaves vCard null,
            // which setVcfInfo turns into a plain-file row; the stream is closed in finally even
            // when parsing throws.
            VCard vCard = null;
            try {
                java.io.InputStream in = new java.io.FileInputStream(destPath);
                try {
                    vCard = ezvcard.Ezvcard.parse(in).first();
                } finally {
                    in.close();
                }
            } catch (java.io.IOException e) {
                Log.e(TAG, "VcfDownloadCallback: cannot read {}", destPath, e);
            }
            setVcfInfo(holder, feed, vCard);
        }

        @Override
        public void onError(String itemId, int errorCode, String errorMessage) {
            // A failed download also turns the row into a plain-file row.
            Log.e(TAG, "VcfDownloadCallback: {} errorCode={}, message={}", resource, errorCode, errorMessage);
            setVcfInfo(holder, feed, null);
        }
    }

    /** Shows the feed's message, formatted, in the rich text view. */
    private void bindRichText(DecoratedFeed feed, FlexibleRichTextView view) {
        BinderComment comment = BinderFeedUtil.getComment(feed.getOriginalFeed());
        view.setText(BinderCommentUtil.getComment(comment));
    }

    /**
     * Note update rows (feed types 19 and 26): "updated a note" with a file badge before the note
     * name. The text before the name takes the sender's secondary color, or grey 40.
     */
    private void bindNoteTitle(ViewHolder holder, DecoratedFeed feed) {
        //Updated a note
        String noteName = "[TAGICON] " + BinderFeedUtil.getFileName(feed.getOriginalFeed()).replaceAll("\n", "");
        String content = ApplicationDelegate.getString(R.string.Updated_a_note_, noteName);
        int color=fileCount;
        int titleColor = attachmentColor;
        if (!feed.isMyself()) {
            color = incomingTextColorThree;
            titleColor = otherTitleColor;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(getFeedBadgeSpan(feed, SpanType.FILE), content.indexOf("[TAGICON]"), content.indexOf("[TAGICON]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(0 == color){
            color = ApplicationDelegate.getColor(R.color.mxGrey40);
        }
        ForegroundColorSpan timeColorSpan = new ForegroundColorSpan(color);
        // The colored part ends where the name begins, so the name must end the sentence, as in
        // bindFileTitle.
        style.setSpan(timeColorSpan, 0, content.length() - noteName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(style);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(layoutParam);
        if (0 == titleColor) {
            titleColor = context.getResources().getColor(R.color.mxGrey60);
        }
        holder.title.setTextColor(titleColor);
    }

     /**
      * Text rows (feed type 1). When the flow has a to-do flag, the bubble's minimum width is the
      * name-and-time width plus 20 dp; otherwise there is no minimum.
      */
     private void bindText(ViewHolder h, DecoratedFeed feed) {
        if (h.flexibleRichTextView == null) {
            return;
        }
        BinderFeed bf = feed.getOriginalFeed();
        BinderFlow flow = bf.getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (h.mNameAndTimeTextView != null) {
                int w = UIDevice.dip2px(context, 10.0f+10.0f)+h.mNameAndTimeTextView.getRealWidth();
                h.flexibleRichTextView.setMinWidth(w);
            }

        } else
            h.flexibleRichTextView.setMinWidth(0);
        BinderComment bc = bf.getBinderComment();
        // Rich text is preferred and plain text is the fallback; an edited comment gets the edit
        // marker appended before the text goes to the view.
        if (null != bc) {
            String comment = bc.getRichText();
            if (TextUtils.isEmpty(comment)) {
                comment = bc.getText();
            }
            if (bc.isModified()) {
                // mark edited
                comment += "~!@#_EDIT_TAG_~!@#";

            }
            h.flexibleRichTextView.setText(comment);
        } else {
            h.flexibleRichTextView.setText("");
        }
        h.flexibleRichTextView.setTag(feed);
        if (null != h.pbSending) {
            h.pbSending.setVisibility(bf.isServerFeed() ? View.GONE : View.VISIBLE);
        }
         // Flow icons follow the feed's flow.
         updateFeedIcons(h, feed);
    }

    /**
     * A row ends its group when it is the last row, or when the next row is an info or missed-call
     * row (types 3, 20, 21, 30), comes from another user, or starts a new day. Example: for two
     * same-day messages in a row from one user, the first is not a group end and the second is.
     */
    private boolean isGroupEnd(int position) {
        // Last item
        if (position >= (getCount()-1)) {
            return true;
        }
        BinderFeed nextFeed = getItem(position+1).getOriginalFeed();
        BinderFeed feed = getItem(position).getOriginalFeed();
        int type = getItem(position+1).getFeedType();
        if (type != 20
                && type != 21
                && type != 3
                && type != 30
                && TextUtils.equals(nextFeed.getActor().getUserId(), feed.getActor().getUserId())
                && !this.expandedStates.get(position+1)) {
            return false;
        }
        return true;
    }

    /**
     * A chat config, when present, decides; the feature flag counts only without one.
     */
    private boolean isReadReceiptShown() {
        boolean isEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        if (chatConfig != null) {
            return chatConfig.isReadReceiptEnabled();
        }

        return isEnabled;
    }

    /**
     * Finds the page, from the feed or the file's first page, and the owner, from the page's
     * creator or the file's original resource; "Uploaded by" shows only when a name was found.
     */
    private void bindObjectOwner(ViewHolder holder, DecoratedFeed feed, boolean showsThumbnail) {
        BinderFeed bf = feed.getOriginalFeed();
        BinderPage page = bf.getFirstPage();
        BinderFile file = bf.getFile();
        if (page == null && file != null) {
            page = file.getFirstPage();
        }
        UserObject owner = null;
        if (null != page) {
            owner = page.getCreator();
        }
        if (null == owner && file != null) {
            BinderResource res = file.getOriginalResource();
            if (res != null) {
                owner = res.getCreator();
            }
        }
        if (holder.objectOwner != null) {
            String name = UserNameUtil.getActorFullName(owner);
            int visibility = TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE;
            holder.objectOwner.setVisibility(visibility);
            if (!TextUtils.isEmpty(name)) {
                // Uploaded by {0}
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, name));
            }
        }

        setFilePreview(holder, file, page, showsThumbnail);
    }

    /**
     * Feed type 2 rows: a page comment with the file it refers to. Everything optional is hidden
     * first, then title, preview and comment are filled.
     */
    private void bindFileFeed(ViewHolder holder, DecoratedFeed feed) {
        if (holder.pbSending != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.audioContainer != null) {
            holder.audioContainer.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }

        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        BinderComment bc = feed.getOriginalFeed().getPageComment();
        BinderPage bp = feed.getOriginalFeed().getFirstPage();

        // The preview is skipped when there is no page, or when the page is a web link (type 60)
        // without a thumbnail.
        if (null != bp && (bp.getType() != 60 || bp.hasThumbnail())) {
            bindObjectOwner(holder, feed, true);
        }
        setReplyTitle(holder, BinderFeedUtil.getFileName(feed.getOriginalFeed()), true);
        bindCommentBody(holder, feed, bc);
    }

     /**
      * Voice rows (feed type 0): with a to-do flag the bubble is at least the name-and-time width
      * plus 40 dp; the voice holder then takes the feed's audio state.
      */
     private void bindContentWidth(ViewHolder h, DecoratedFeed df) {
        BinderFlow flow = df.getOriginalFeed().getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (h.contentContainer != null) {
                int w = UIDevice.dip2px(context, 10.0f+30.0f)+h.mNameAndTimeTextView.getRealWidth() ;
                h.contentContainer.setMinimumWidth(w);
            }
        } else
            h.contentContainer.setMinimumWidth(0);

        if (h.voiceCommentHolder != null) {
            h.voiceCommentHolder.updateAudioState(df);
        }
         updateFeedIcons(h, df);
    }

    /**
     * Used for feed types 8 and 12: the file the flow is based on with GIF play allowed, then the
     * flow's first attachment.
     */
    private void bindPreview(ViewHolder h, DecoratedFeed feed, Context context) {
        setFlowBaseFile(h, feed, context);
        setFlowAttachment(h, feed, context);
    }
    
    /**
     * Applies the sender-dependent text and icon colors to the message text,
     * the email indicator and the attachment icons.
     */
    private void applyViewColors(DecoratedFeed df, ViewHolder h) {
        if (null == df || null == h) {
            return;
        }
        int textColor = 0;
        int iconColor = 0;
        if (df.isMyself()) {
            textColor = myTextColor;
            iconColor = fileCount;
        } else {
            textColor = otherTextColor;
            iconColor = incomingTextColorThree;
        }
        if (h.text != null && 0 != textColor) {
            h.text.setTextColor(textColor);
        }

        if (h.emailIndicator != null && 0 != iconColor) {
            h.emailIndicator.setDefaultColor(iconColor);
        }
        if (h.attachmentContainer == null) {
            return;
        }
        if (0 == iconColor) {
            return;
        }
        ViewGroup view = h.attachmentContainer;
        // Each attachment row's file icon gets the icon color both as its default color and as a
        // lighting filter.
        for (int i = 0; i < view.getChildCount(); i++) {
            ViewGroup v = (ViewGroup) h.attachmentContainer.getChildAt(i);
            View iconView = v.findViewById(R.id.iv_file_icon);
            View nameView = v.findViewById(R.id.tv_attachment_name);
            //设置新颜色
            if(null != iconView && iconView instanceof BrandingStateImageView)
            {
                ((BrandingStateImageView) iconView).setDefaultColor(iconColor);
                LightingColorFilter lcf = new LightingColorFilter(Color.BLACK, iconColor);
                ((BrandingStateImageView) iconView).setColorFilter(lcf);
            }
            if (null != nameView && nameView instanceof TextView) {

            }
        }
    }

    /**
     * Notifies the listener that an email attachment is to be shared.
     * @param feed the feed.
     * @param resourceIndex index of the attachment.
     */
    private void notifyEmailShare(DecoratedFeed feed, Integer resourceIndex) {
        // Nothing is reported without a listener or a feed; the view argument is null.
        if (null != notificationListener) {
            if (null != feed) {
                this.notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, feed, null, resourceIndex);
            }
        }
    }

     /**
      * A row starts a group when it is one of the first two positions or out of range, or when the
      * previous row is an info or missed-call row, comes from another user, or this row starts a
      * new day.
      */
     private boolean isGroupStart(int position) {
        if (position <= 1 || position >= getCount()) {
            return true;
        }
        BinderFeed previousFeed = getItem(position-1).getOriginalFeed();
        BinderFeed feed = getItem(position).getOriginalFeed();
        int type = getItem(position-1).getFeedType();
        if (type != 20
                && type != 21
                && type != 3
                && type != 30
                && TextUtils.equals(previousFeed.getActor().getUserId(), feed.getActor().getUserId())
                && !this.expandedStates.get(position)) {
            return false;
        }
        return true;
    }

    /**
     * Info rows take the system message color when configured.
     */
    private void applyTextColor(DecoratedFeed df, ViewHolder h) {
        if (null == df || null == h) {
            return;
        }
        if (h.text != null && 0 != this.defaultTextColor) {
            h.text.setTextColor(this.defaultTextColor);
        }
    }

    /**
     * Direct meet check.
     */
    private static boolean isDirectMeet(DecoratedFeed feed) {
        // A missed call row counts as a direct meet when the meet is a UC meet, or when its inner
        // binder has exactly two members and no scheduled start time; any missing part gives
        // false.
        int feedType = feed.getFeedType();
        if (feedType != 30) {
            return false;
        }
        BinderFeed bf = feed.getOriginalFeed();
        if (bf == null || bf.getMeet() == null) {
            return false;
        }

        UserBinder meet = bf.getMeet();
        if(meet.isUCMeet()){
            return true;
        }
        BinderObject binder = meet.getInnerBinder();
        if (binder == null) {
            return false;
        }

        List<BinderMember> members = binder.getMembers();
        if (members == null) {
            return false;
        }

        boolean is2Members = (members.size() == 2);
        long meetTime = meet.getScheduledStartTime();
        return is2Members && meetTime == 0;
    }

    /**
     * Old attachment views are removed before new ones are added, so a recycled row never shows
     * both. Each attachment row gets its index, which the listener receives on tap.
     */
    private void bindEmailAttachments(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }
        List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
        if (attachments != null && attachments.size() > 0) {
            clearAttachments(holder);
            feed.setShowingAttachment(true);
            for (int i = 0; i < attachments.size(); i++) {
                addAttachmentView(holder.attachmentContainer, attachments.get(i), feed, i);
            }
            if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
                holder.dividers[0].setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindUnsupportedMessage(ViewHolder holder) {
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    private void bindTodoTitle(DecoratedFeed feed, ViewHolder holder, String todoText, boolean isCompleted, Context context) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(todoText)) {
                String newTodoText = todoText.replaceAll("\n", "");
                String content = "[TODOICON] " + newTodoText;
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                style.setSpan(this.getFeedBadgeSpan(feed, SpanType.TODO), content.indexOf("[TODOICON]"), content.indexOf("[TODOICON]") + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isCompleted) {
                    StrikethroughSpan ss = new StrikethroughSpan();
                    style.setSpan(ss, content.length() - newTodoText.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.replyTitle.setText(style);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    /**
     * Update display name and msg send time
     */
    private void bindNameAndTime(ViewHolder h, DecoratedFeed feed) {
        // Emails show the sender name, or the sender email when the name is empty; other feeds
        // show the actor's full name.
        BinderFeed bf = feed.getOriginalFeed();
        long time = bf.getTimestamp();
        String actorName;
        if (feed.getFeedType() == 10) {
            actorName = feedValue(feed.getOriginalFeed(), "sender_name");
            if (TextUtils.isEmpty(actorName)) {
                actorName = feedValue(feed.getOriginalFeed(), "sender_email");
            }
        } else {
            actorName = BinderFeedUtil.getActorFullName(bf);
        }

        if (h.mNameAndTimeTextView != null) {
            ViewGroup.LayoutParams layoutParams = h.mNameAndTimeTextView.getLayoutParams();
            // The width is reset to wrap content on each bind, so the view measures the current
            // name and time.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            h.mNameAndTimeTextView.setLayoutParams(layoutParams);

            if (0 != this.defaultTextColor) {
                h.mNameAndTimeTextView.setTimeTextColor(this.defaultTextColor);
            }

            //actor time in same line, if first item and not myself(不是自己)
            if (!feed.isMyself() && isGroupStart(getPosition(feed))) {
                // The name is shown only for other people's messages at the start of a group;
                // other rows show just the time.
                if (0 != this.actorNameTextColor) {
                    h.mNameAndTimeTextView.setNameTextColor(this.actorNameTextColor);
                }
                h.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                h.mNameAndTimeTextView.setValues(actorName, " - " + DateFormatUtil.formatOnlyTime(time));
            } else {
                h.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                h.mNameAndTimeTextView.setValues("", DateFormatUtil.formatOnlyTime(time));
            }
        }
    }

    /**
     * The indicator shows only for feeds shouldShowFeed accepts whose first page is of type 20.
     */
    private void bindPageIndicator(ViewHolder h, BinderFeed bf) {
        if (h.pageIndicator == null || bf == null) {
            return;
        }

        if (!shouldShowFeed(bf)) {
            h.pageIndicator.setVisibility(View.GONE);
            return;
        }

        BinderPage bp = bf.getFirstPage();
        if (bp == null) {
            h.pageIndicator.setVisibility(View.GONE);
            return;
        }

        int visibility = bp.getType() == 20 ? View.VISIBLE : View.GONE;
        h.pageIndicator.setVisibility(visibility);
    }
    private ChatListViewAdapterNotification notification;


    /**
     * Type 200 passes unless its page-create subtype is 5 or 6; the listed types fail; every other
     * type passes.
     */
    private boolean shouldShowFeed(BinderFeed feed) {
        if (feed == null) {
            return false;
        }
        switch (feed.getType()) {
            case 200:
                int createSubType = BinderFeedUtil.getFeedPageCreateSubType(feed);
                return 5 == createSubType || 6 == createSubType ? false : true;
            case 100:
            case 101:
            case 102:
            case 250:
            case 270:
            case 271:
            case 272:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 700:
            case 701:
            case 702:
            case 703:
                return false;
            default:
                return true;
        }
    }

    /**
     * set the quoted text before the communication message text
     */
    private void setReplyTitle(ViewHolder holder, String replyTitleStr, boolean hasQuoteContent) {

        // An empty title clears the view, so text from an earlier binding does not stay.
        if (holder.replyTitle != null) {

            if (!TextUtils.isEmpty(replyTitleStr)) {
                // strip line breaks from the title
                replyTitleStr = replyTitleStr.replaceAll("\n", "");
                holder.replyTitle.setText(replyTitleStr);
            } else {
                holder.replyTitle.setText("");
            }

        }

    }

    /**
     * set a proper color to the voice feed timer base on the feed type - incoming feed and outgoing
     * feed
     */
    private void setVoiceTimerColor(DecoratedFeed feed, VoiceFeedHolder voiceFeedView) {

        // The timer color is applied only when configured for the sender's side.
        if (feed == null || voiceFeedView == null)
            return;

        int tempColor = 0;
        if (feed.isMyself()) {
            tempColor = myTextColor;
        } else {
            tempColor = otherTextColor;
        }

        if (tempColor != 0) {
            voiceFeedView.setTimerTextColor(tempColor);
        }

    }

    /**
     * set the proper color of item's text base on the feed type - incoming feed and outgoing feed
     */
    private void setTitleColors(DecoratedFeed feed, final ViewHolder holder) {

        // Bookmark rows: title and abstract take the sender's text color, the url the sender's
        // secondary color. The local attachmentColor hides the field of the same name, which is
        // read through "this.".
        if (feed == null || holder == null)
            return;

        int titleColor = 0;
        int attachmentColor = 0;
        if (feed.isMyself()) {
            titleColor = myTextColor;
            attachmentColor = this.attachmentColor;
        } else {
            titleColor = otherTextColor;
            attachmentColor = otherTitleColor;
        }

        if (holder.title != null && titleColor != 0)
            holder.title.setTextColor(titleColor);
        if (holder.subtext != null && titleColor != 0)
            holder.subtext.setTextColor(titleColor);
        if (holder.weblinkUrl != null && attachmentColor != 0)
            holder.weblinkUrl.setTextColor(attachmentColor);

    }

    /**
     * Sizes and loads the picture area of file and image rows. With a to-do flag, the container is
     * at least as wide as the name-and-time text plus 40 dp, and never narrower than
     * page_min_width.
     */
    private void setFeedPicture(final ViewHolder holder, DecoratedFeed feed, boolean isAnimate) {

        BinderFeed binderFeed = feed.getOriginalFeed();
        BinderFlow todo = binderFeed.getFlow();

        int minWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);

        if (todo != null && todo.hasTodoFlag()) {
            if (holder.picContainer != null) {
                int dateWidth = holder.mNameAndTimeTextView.getRealWidth()
                        + UIDevice.dip2px(context, 40);
                if (dateWidth > minWidth) {
                    holder.picContainer.setMinimumWidth(dateWidth);
                } else {
                    holder.picContainer.setMinimumWidth(minWidth);
                }
            }
        } else {
            holder.picContainer.setMinimumWidth(minWidth);
        }

        if (holder.pageCountTv != null) {
            holder.pageCountTv.setVisibility(View.GONE);
        }

        final BinderPage page = binderFeed.getFirstPage();
        BinderFile file = null;
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        // Sign rows (feed type 22) use the original signature file; other rows use the feed's
        // file, or the resource's file when there is no page.
        if (feed.getFeedType() == 22) {
            file = binderFeed.getOriginalSignatureFile();
        } else {
            file = binderFeed.getFile();
        }
        if (page == null) {
            // No page: display the file type icon instead.
            holder.picContainer.setMinimumWidth((int) (minWidth * 1.2));
            holder.picContainer.setMinimumHeight(minWidth * 1);
            holder.pic.setVisibility(View.VISIBLE);
            // The image-loader tag is cleared because this view now shows a fixed icon.
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic
                        .getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.pic.setLayoutParams(params);
            }

            BinderResource resource = binderFeed.getResource();
            if (file == null && resource != null) {
                file = resource.getFile();
            }

            if (file != null) {
                holder.pic.setImageResource(CoreFileUtil.getFileTypeIcon(file, true));
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);
            }

        } else {
            holder.picContainer.setMinimumWidth(minWidth);
            holder.picContainer.setMinimumHeight(minWidth);
            holder.pic.setVisibility(View.VISIBLE);

            int count = 0;
            if (file != null) {
                count = file.getPageCount();
            }

            // The page count label shows only for files of more than one page.
            if (holder.pageCountTv != null && count > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(ApplicationDelegate.getString(R.string._Pages,
                        count));
            }
            // The view size is the page size times a ratio from ImageUtil. A zero side falls back
            // to a maxW square. If either side exceeds maxW, the wider side becomes maxW and the
            // other follows the page's aspect ratio.
            float imgScale = ImageUtil.getImageRatioForFeedPage((int) page.getWidth(),
                    (int) page.getHeight());
            int imgViewW = (int) (imgScale * page.getWidth());
            int imgViewH = (int) (imgScale * page.getHeight());

            int maxW = context.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);

            if (imgViewW == 0 || imgViewH == 0) {
                imgViewW = maxW;
                imgViewH = maxW;
            } else if (imgViewW > maxW || imgViewH > maxW) {
                if (imgViewW > imgViewH) {
                    imgViewW = maxW;
                    imgViewH = (int) (page.getHeight() / page.getWidth() * maxW);
                } else {
                    imgViewW = (int) (page.getWidth() / page.getHeight() * maxW);
                    imgViewH = maxW;
                }
            }
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic
                        .getLayoutParams();
                params.width = imgViewW;
                params.height = imgViewH;
                holder.pic.setLayoutParams(params);
            }

            final Drawable drawable = BinderPageUtil.createWhiteboardHolder(imgViewW,
                    imgViewH);
            // Inline play needs Wi-Fi, an original already stored, no original resource, or one of
            // at most 2,097,152 bytes (2 MiB). Otherwise the play button shows, holding the page
            // and image view under tag keys that onClick reads.
            if (isAnimate && page.isGif()) {
                // large GIFs off Wi-Fi wait for the play button
                if (AndroidUtils.isWifiConnected()
                        || page.existOriginalImage()
                        || page.getOriginalResource() == null
                        || page.getOriginalResource().getContentLength() <= 2097152L) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }

                    BinderPageUtil.showOriginalResource(page, holder.pic, drawable);
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                }
            } else {
                // Still images and calls without animation load the thumbnail at the computed
                // size.
                MXImageLoader.loadPageThumbnail(page, holder.pic, imgViewW, imgViewH);
            }
        }
    }

    /**
     * Builds the "due today" line for to-do feeds 610 and 623: the due-today text in grey, a to-do
     * badge and the name, struck through when completed. Example: if the resource reads "Due
     * today" and the name is "Plan", the text is "Due today [ICONTAG] Plan"; grey covers 0 to 9,
     * the badge 10 to 19, the strike 20 to 24.
     */
    private void setTodoText(ViewHolder holder, DecoratedFeed feed) {

        BinderFeed binderFeed = feed.getOriginalFeed();

        String badgeText = "";
        SpanType spanType = null;
        String todoText = "";
        boolean isCompleted = false;

        if (binderFeed.getType() == 610) {
            spanType = SpanType.TODO;
            todoText = binderFeed.getActivityTodo().getName();
            badgeText = " [ICONTAG] " + todoText;
            binderFeed.getTodoDueDate();
            isCompleted = binderFeed.getActivityTodo().isCompleted();
        } else {
            // For other types the flow gives the name. Without a flow the text is just the
            // due-today string, with no badge and no strike.
            AbsTodo flow = binderFeed.getFlow();
            if (flow != null) {
                binderFeed.getDueDate();
                spanType = SpanType.TODO;
                todoText = flow.getName();
                isCompleted = flow.isCompleted();
                if (spanType != null) {
                    badgeText = " [ICONTAG] " + todoText;
                } else {
                    badgeText = " " + todoText;
                }
            }
        }
        String todoDue = ApplicationDelegate.getString(R.string.feed_todo_due_today);

        String text = todoDue + badgeText;
        SpannableString sb = new SpannableString(text);

        // add badge icon
        if (spanType != null) {
            Object quoteFeedSpan = getFeedBadgeSpan(feed, spanType);
            sb.setSpan(quoteFeedSpan, text.indexOf("[ICONTAG]"),
                    text.indexOf("[ICONTAG]") + 9,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        sb.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey40)), 0,
                text.length() - badgeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isCompleted) {
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            sb.setSpan(strikethroughSpan, text.length() - todoText.length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (holder.text != null) {
            holder.text.setMaxLines(2);
            holder.text.setText(sb);
        }

    }

    /**
     * set color of the page count label base on the feed type - income feed or outgoing feed
     */
    private void setPageCountColors(DecoratedFeed feed, ViewHolder holder) {

        // The page count gets white text on the sender's text color, and the title gets that
        // color; nothing changes when the color is 0.
        if (feed == null || holder == null)
            return;

        int pageCountColor = 0;
        if (feed.isMyself()) {
            pageCountColor = this.myTextColor;
        } else {
            pageCountColor = this.otherTextColor;
        }

        if (pageCountColor == 0)
            return;

        if (holder.pageCountTv != null) {
            holder.pageCountTv.setTextColor(context.getResources()
                    .getColor(R.color.white));
            holder.pageCountTv.setBackgroundColor(pageCountColor);
        }

        if (holder.title != null) {
            holder.title.setTextColor(pageCountColor);
        }

    }

    /**
     * Shows the comment's position on the page preview, using the page thumbnail when there is one.
     */
    private void showPositionPreview(final ViewHolder holder, final BinderPage page,
                                     final BinderPositionComment comment) {

        // Posting runs the drawing on a later turn of the UI thread. Without a thumbnail file, a
        // whiteboard placeholder bitmap sized from the page stands in. Either way the preview gets
        // the page position, page size, the comment's x and y, and the page rotation.
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }

        String filePath = page.getThumbnailPath();
        if (TextUtils.isEmpty(filePath)) {

            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable holderDrawable = BinderPageUtil
                            .createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(
                            AndroidUtils.toBitmap(holderDrawable),
                            comment
                                    .getPagePosition(),
                            (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(),
                            page.getRotation());
                }
            });
        } else {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(filePath,
                            comment
                                    .getPagePosition(),
                            (int) page.getWidth(), (int) page.getHeight(), comment.getX(), comment.getY(),
                            page.getRotation());
                }
            });
        }
    }

    /**
     * The position preview takes the place of the picture area and carries the feed for taps.
     */
    private void setPositionCommentView(final ViewHolder holder, final BinderPage page,
                                        final BinderPositionComment comment, final DecoratedFeed feed) {

        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }

        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);

        holder.positionCommentPreview.setTag(feed);
        showPositionPreview(holder, page, comment);

    }

    /**
     * Previews for reply rows. Without a page, the picture, its container and the owner line are
     * hidden.
     */
    private void setFilePreview(final ViewHolder holder, BinderFile file, final BinderPage page, boolean isAnimate) {

        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
        }

        if (page == null) {
            if (holder.picContainer != null) {
                holder.picContainer.setVisibility(View.GONE);
            }
            holder.pic.setVisibility(View.GONE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.objectOwner != null) {
                holder.objectOwner.setVisibility(View.GONE);
            }
            return;
        }

        // A web link page without a thumbnail shows the weblink icon, with the container at its
        // natural size and the image-loader tag cleared.
        if (page.getType() == 60 && !page.hasThumbnail()) {
            ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.picContainer.setLayoutParams(params);
            holder.pic.setImageResource(R.drawable.weblink);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
        } else {
            holder.pic.setVisibility(View.VISIBLE);
            float imgScale = ImageUtil.getImageRatioForReplyFeedPage((int) page.getWidth(),
                    (int) page.getHeight());
            int imgViewW = (int) (imgScale * page.getWidth());
            int imgViewH = (int) (imgScale * page.getHeight());

            // A zero side falls back to the small reply maximums. The container never goes below
            // chat_reply_page_min_size on either side: a 40 px image with a 60 px minimum gets a
            // 60 px container.
            if (imgViewW == 0 || imgViewH == 0) {
                imgViewW = context.getResources().getDimensionPixelSize(
                        R.dimen.chat_reply_page_max_width_s);
                imgViewH = context.getResources().getDimensionPixelSize(
                        R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.picContainer != null) {
                int size = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);

                ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();
                params.width = imgViewW >= size ? imgViewW : size;
                params.height = imgViewH >= size ? imgViewH : size;
                holder.picContainer.setLayoutParams(params);
            }

            final Drawable drawable = BinderPageUtil.createWhiteboardHolder(imgViewW,
                    imgViewH);
            // Same GIF rule as setFeedPicture: inline on Wi-Fi, when the original is stored,
            // without an original, or up to 2 MiB; otherwise a play button.
            if (isAnimate && page.isGif()) {
                if (AndroidUtils.isWifiConnected()
                        || page.existOriginalImage()
                        || page.getOriginalResource() == null
                        || page.getOriginalResource().getContentLength() <= 2097152L) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }

                    BinderPageUtil.showOriginalResource(page, holder.pic, drawable);
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, imgViewW, imgViewH);
            }
        }
    }

    /**
     * Positions past the end of expandedStates leave the timestamp view unchanged.
     */
    private void setTimestamp(ViewHolder holder, int position, BinderFeed feed) {
        if (holder.timestamp != null && position < expandedStates.size()) {
            if (defaultTextColor != 0) {
                holder.timestamp.setTextColor(defaultTextColor);
            }
            boolean isExpanded = expandedStates.get(position);
            if (isExpanded) {
                long timestamp = feed.getTimestamp();
                String timestampS = DateFormatUtil.formatDate(timestamp);
                holder.timestamp.setText(timestampS);
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text and link colors by side: own rows take links from linkCount, other rows from
     * incomingTextColorSix, and each color is applied only when configured.
     */
    private void setTextViewColors(DecoratedFeed feed, View textView) {

        if (feed == null || textView == null)
            return;

        int textColor = 0;
        int linkColor = 0;
        if (feed.isMyself()) {
            textColor = myTextColor;
            linkColor = this.linkCount;
        } else {
            textColor = otherTextColor;
            linkColor = incomingTextColorSix;
        }

        if (textView instanceof FlexibleRichTextView) {
            if (textColor != 0)
                ((FlexibleRichTextView) textView).setTextColor(textColor);
            if (linkColor != 0)
                ((FlexibleRichTextView) textView).setLinkTextColor(linkColor);
        } else if (textView instanceof TextView) {
            if (textColor != 0)
                ((TextView) textView).setTextColor(textColor);
            if (linkColor != 0)
                ((TextView) textView).setLinkTextColor(linkColor);
        }

    }

    /**
     * A null card, or any exception while reading it, turns the row into a plain file row: mType
     * becomes 8, the feed type bindView shows as a preview, and the list refreshes in a post that
     * runs after this bind.
     */
    private void setVcfInfo(final ViewHolder holder, final DecoratedFeed feed, VCard vCard) {
        if (vCard == null) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        try {
            String formattedName = "";
            String givenName = "";
            String family = "";
            List<Photo> photos;
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, vCard);
            }
            // The parsed card is kept on the feed, so the next bind of this row uses it without
            // reading the file again.
            feed.setContactVCard(vCard);
            SimpleProperty fn = vCard.getFormattedName();
            if (fn != null) {
                // The cast expects the formatted-name property to hold a String.
                formattedName = (String) fn.getValue();
            }
            StructuredName name = vCard.getStructuredName();
            if (name != null) {
                givenName = name.getGiven();
                family = name.getFamily();
            }
            photos = vCard.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                Photo photo = photos.get(0);
                byte[] data = photo.getData();
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    // The first photo's bytes become the avatar; with no photo the avatar shows
                    // the initials of the given and family names.
                    holder.vcfAvatar.setImageByte(data, UserNameUtil.getInitials(givenName, family));
                }
            } else {
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setAvatarPicture(null, UserNameUtil.getInitials(givenName, family));
                }
            }
            if (holder.vcfName != null) {
                holder.vcfName.setText(formattedName);
                holder.vcfName.setVisibility(View.VISIBLE);
            }
            // The loading spinner hides only after the card is shown.
            if (holder.pbLoading != null) {
                holder.pbLoading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
    private int incomingTextColor = 0;
    private int linkColor = 0;

    /**
     * One holder per row view, created in newView. Each layout fills only the fields it has, so
     * most fields are null for a given row, and bind code checks before use.
     */
    public static class ViewHolder {

        public ViewGroup itemView;

        public MXAvatarImageView avatar;
        public ImageView externalIndicator;
        public TextView title;
        public FlexibleRichTextView flexibleRichTextView;
        public TextView text;
        public TextView subtext;
        public TextView saveContact;

        public TextView replyTitle;
        public TextView replyComment;

        public ImageView ivReadStatus;

        public ImageView checklistIv;

        public ImageView favorite;
        public ImageView ivPlay;

        public BrandingStateImageView todoCheckbox;
        public TextView todoTitle;
        public TextView tranExpiryDateTv;
        public ImageView tranProgressIv;
        public TransactionProgressView transactionProgressView;
        public TransactionStatusView2 transactionStatusView;
        public TextView transactionStepInfo1;
        public TextView transactionStepInfo2;
        public TextView attachmentName;
        public TextView attachmentDeleteTv;
        public BrandingStateImageView emailIndicator;
        public BrandingStateImageView attachmentIndicator;
        public TextView pageCountTv;
        public TextView weblinkUrl;
        public TextView objectOwner;
        public TextView extraInfo1;
        public BrandingTextView updateLatestVersion;
        public BrandingStateButton actionButton;
        public TextView timestamp;
        public NameAndTimeTextView mNameAndTimeTextView;
        public ProgressBar pbLoading;
        public LinearLayout pinContainer;
        public TextView tvPinTitle;
        public TextView tvPinContent;
        public TextView tvPinSubtitle;
        public TextView tvMediaLen;
        public ViewGroup picContainer;
        public ViewGroup pinPicContainer;
        public ViewGroup pinAudioContainer;
        public ViewGroup meetContainer;
        public ViewGroup meetSubInfoContainer;
        public TextView meetRepeat;
        public TextView meetScheduledTime;
        public TextView meetCancelInfo;
        public TextView meetRecordTv;
        public ViewGroup joinContainer;
        public ImageView pic;
        public ImageView pageIndicator;
        public ImageView note;
        public TextView tvAllPinnedItems;
        public TextView tvDescription;
        public TextView tvBinderTopic;
        public TextView tvMembersCount;
        public TextView tvAddMembers;
        public ProgressBar pbSending;
        public ProgressBar pbUploading;
        public ProgressBar pbAudioProgress;
        public ImageView playButton;
        public Button reviewButton;
        public ImageView cancelButton;
        public ImageView share;
        public ImageView picSmall;
        public LinearLayout assignContainer;
        public ImageView priorityIv;
        public ImageView dueDateIv;
        public ImageView assignIv;
        public Space space;
        public View[] dividers;
        public PositionCommentPreview positionCommentPreview;
        public View lineView;

        public LinearLayout tranCardsLayout;
        public TextView reKeyTitle;
        public View reContainer;
        public View missedCallContainer;
        public TextView missedCallText;

        public MXAvatarImageView vcfAvatar;
        public TextView vcfName;
        public ViewGroup layoutInfoHolder;
        public ViewGroup attachmentContainer;
        public ViewGroup contentContainer;
        public ViewGroup playContainer;
        public LinearLayout audioContainer;

        public VoiceFeedHolder voiceCommentHolder;

        /**
         * Hands the picture and avatar to ImageRecycler.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }

    /**
     * Event kinds the listener receives from onClick, onLongClick, the rich text handlers and the
     * email attachment rows.
     */
    public enum ChatListViewAdapterNotificationType {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE, EDIT_PAGE, EMAIL_RESOURCE, EMAIL_RESOURCE_SHARE,
        TODO, TODO_ACTIVITIES, NOTE, CONTAINER_LONG, BEGINNING_EDIT, BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE, BEGINNING_EMAIL_TO_BINDER, PLAY_MEET_RECORDING, JOIN_MEET,
        ALL_PINNED_ITEMS, CANCEL_UPLOADING, MXBUTTON, SIGN, FLOW, FLOW_SHOW_KEYBOARD,
        FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE, SAVE_CONTACT,
        SHOW_CONTACT_DETAILS, INITIATE_AUDIO_CALL
    }

    /**
     * Finds the parts most bubble layouts share and wires avatar and read-status taps to this
     * adapter; a view missing from the layout leaves its field null.
     */
    private void bindCommonViews(ViewHolder holder, View v) {
        // External indicator
        holder.externalIndicator = (ImageView) v.findViewById(R.id.external_indicator);

        holder.pbSending = (ProgressBar) v.findViewById(R.id.pb_chat_sending);

        holder.contentContainer = (ViewGroup) v.findViewById(R.id.layout_info_container);

        holder.avatar = (MXAvatarImageView) v.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            holder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }

        holder.timestamp = (TextView) v.findViewById(R.id.tv_timer_stamp);

        holder.mNameAndTimeTextView = (NameAndTimeTextView) v.findViewById(R.id.tv_actor_name);

        holder.ivReadStatus = (ImageView) v.findViewById(R.id.iv_read_status);
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setOnClickListener(this);
        }

        // Is it bookmark
        holder.favorite = (ImageView) v.findViewById(R.id.iv_chat_bookmark);
    }

    /**
     * Finds the four flow icons and tints them for the feed's side once, when the row is created.
     */
    private void bindFeedViews(DecoratedFeed ct, ViewHolder holder, View v) {
        holder.priorityIv = (ImageView) v.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIv = (ImageView) v.findViewById(R.id.ic_chat_feed_due_date);
        holder.assignIv = (ImageView) v.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIv = (ImageView) v.findViewById(R.id.ic_chat_feed_checklist);
        applyIconColorFilter(ct, holder);
    }

    /**
     * clear attachment container
     */
    private void clearAttachments(ViewHolder holder) {
        // Used before rebuilding and when an email has no attachments.
        if (holder != null && holder.attachmentContainer != null) {
            holder.attachmentContainer.removeAllViews();
        }
        if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
            holder.dividers[0].setVisibility(View.GONE);
        }
    }

    /**
     * add attachment's view
     */
    private void addAttachmentView(ViewGroup parentView, BinderResource resource, final DecoratedFeed ct, final int position) {
        // Inflates one attachment row in the sender's style. Tapping the name reports
        // EMAIL_RESOURCE and the share icon EMAIL_RESOURCE_SHARE, each with the attachment's
        // index.
        View v = null;
        if (ct.isMyself()) {
            v = View.inflate(parentView.getContext(), R.layout.row_attachment_to, null);
        } else {
            v = View.inflate(parentView.getContext(), R.layout.row_attachment_from, null);
        }
        if (v != null) {

            // attachment name
            TextView attNameTV = (TextView) v.findViewById(R.id.tv_attachment_name);
            if (attNameTV != null) {
                attNameTV.setText(resource.getName());
                attNameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResource(ct, position);
                    }
                });
            }

            // share button
            ImageView share = (ImageView) v.findViewById(R.id.iv_attachment_share);
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailShare(ct, position);
                    }
                });
                // Sharing shows when branding allows it and, if a chat config exists, the config
                // also allows file sharing; without a config, branding alone decides.
                boolean isBrandingEnable = Branding.getInstance().hasShareOption();
                if (chatConfig != null) {
                    if (isBrandingEnable && chatConfig.isShareFileEnabled()) {
                        isBrandingEnable = true;
                    } else {
                        isBrandingEnable = false;
                    }
                }
                if (!isBrandingEnable) {
                    share.setVisibility(View.GONE);
                }
            }
            parentView.addView(v);
        }
    }

    /**
     * The attachment index is passed as the extra value; the view argument is null.
     */
    private void notifyEmailResource(final DecoratedFeed ct, Integer data) {
        if (notificationListener != null && ct != null) {
            notificationListener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, ct, null, data);
        }
    }

    /**
     * Builds the badge image span for a feed, tinted by feed type and sender.
     */
    private ImageSpan getFeedBadgeSpan(DecoratedFeed ct, SpanType spanType) {
        // Picks the badge tint by feed type and side: info rows (3, 20, 21, 23) use linkColor;
        // reply rows (2, 24, 25) tint quote badges with incomingTextColor or
        // incomingTextColorThree; everything else uses the secondary color of the sender's side.
        // Quote badges align to the text bottom, others to the baseline.
        BitmapDrawable drawable = null;
        int color = 0;

        switch (ct.getFeedType()) {
            case 3:
            case 20:
            case 21:
            case 23:
                color = linkColor;
                break;
            case 2:
            case 24:
            case 25:
                if (spanType == SpanType.QUOTE) {
                    color = (ct.isMyself()) ? incomingTextColor : incomingTextColorThree;
                } else {
                    color = (ct.isMyself()) ? attachmentColor : otherTitleColor;
                }
                break;
            default:
                color = ct.isMyself() ? attachmentColor : otherTitleColor;
                break;
        }
        int alignment = ImageSpan.ALIGN_BASELINE;
        switch (spanType) {
            case QUOTE: {
                alignment = ImageSpan.ALIGN_BOTTOM;
                if (ct.isMyself()) {
                    // Each cached badge is one instance per (spanType, sender) pair and is shared
                    // by every row that shows it. quoteBadgeMine holds the quote badge for the
                    // user's own feeds.
                    if (quoteBadgeMine == null) {
                        quoteBadgeMine = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    // A color of 0 leaves whatever filter the shared drawable already had. Because
                    // the drawable is shared, a filter set here also shows on earlier spans that
                    // hold it.
                    if (color != 0) {
                        quoteBadgeMine.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = quoteBadgeMine;
                } else {
                    if (quoteBadgeOther == null) {
                        quoteBadgeOther = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    if (color != 0) {
                        quoteBadgeOther.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = quoteBadgeOther;
                }
            }
            break;
            case TRANSACTION: {
                if (ct.isMyself()) {
                    if (transactionBadgeMine == null) {
                        transactionBadgeMine = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        transactionBadgeMine.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = transactionBadgeMine;
                } else {
                    if (transactionBadgeOther == null) {
                        transactionBadgeOther = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        transactionBadgeOther.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = transactionBadgeOther;
                }
            }
            break;
            case MEET:
                if (ct.isMyself()) {
                    if (meetBadgeMine == null) {
                        meetBadgeMine = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    if (color != 0) {
                        meetBadgeMine.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = meetBadgeMine;
                } else {
                    if (meetBadgeOther == null) {
                        meetBadgeOther = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    if (color != 0) {
                        meetBadgeOther.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = meetBadgeOther;
                }
                break;
            case FILE: {
                BinderFeed feed = ct.getOriginalFeed();
                SignatureFile signatureFile = feed.getSignatureFile();
                // This path builds a new drawable on every call instead of using the cache. The
                // branding filter therefore stays off fileBadgeMine and fileBadgeOther, which other
                // rows share.
                if (feed.getType() == 1200 && signatureFile != null
                        && signatureFile.getSignStatus() == 30
                        && !feed.isSelfSigned()) {
                    drawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else if (ct.isMyself()) {
                    if (fileBadgeMine == null) {
                        fileBadgeMine = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        fileBadgeMine.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = fileBadgeMine;
                } else {
                    if (fileBadgeOther == null) {
                        fileBadgeOther = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        fileBadgeOther.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = fileBadgeOther;
                }
            }
            break;
            case TODO:
                if (ct.isMyself()) {
                    if (todoBadgeMine == null) {
                        todoBadgeMine = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    if (color != 0) {
                        todoBadgeMine.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = todoBadgeMine;
                } else {
                    if (todoBadgeOther == null) {
                        todoBadgeOther = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    if (color != 0) {
                        todoBadgeOther.setColorFilter(new LightingColorFilter(Color.BLACK, color));
                    }
                    drawable = todoBadgeOther;
                }
        }

        // Every SpanType value has a case, so a drawable is set for each of them.
        if (drawable == null)
            return null;

        return new ImageSpan(drawable, alignment);
    }

    /**
     * load the badge drawable from id
     */
    private BitmapDrawable loadBadgeDrawable(int id) {
        // ImageSpan sizes itself from the drawable's bounds, so they are set to the intrinsic
        // size; a negative intrinsic size, reported when there is none, becomes 0.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), id));
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
        return drawable;
    }

}
