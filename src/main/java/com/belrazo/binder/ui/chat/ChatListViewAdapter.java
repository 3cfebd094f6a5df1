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

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    /**
     * Matches the SDK scheme, "://" and every non-whitespace character after it, so a match ends
     * at the first whitespace. The scheme goes into the pattern as is, not quoted.
     */
    public static Pattern BELRAZO_SCHEME_PATTERN = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));
    /**
     * Built once when the class loads and shared by every adapter, so the color must be resolvable
     * at that point.
     */
    private static final ForegroundColorSpan grey60Span = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60));
    protected BinderChatProvider mDataProvider;
    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();
    public static final String ICON_TAG = "[ICONTAG]";
    protected ChatControllerImpl mChatController;

    private Context context;
    private ChatListViewAdapterNotification notificationListener;
    private List<Boolean> expandedStates;
    private BinderMember currentMember;
    private ColorFilter disabledFilter;
    private ColorFilter incomingColorFilter;
    private int expandedIndex = 0;
    private Bitmap cachedBitmap;
    private Bitmap groupAvatarBitmap;
    private Bitmap pdfThumbBitmap;
    private Bitmap audioThumbBitmap;
    private BitmapDrawable imageIconDrawable;
    private BitmapDrawable attachmentDrawable;
    private BitmapDrawable linkIconDrawable;
    private BitmapDrawable audioDrawable;
    private BitmapDrawable fileIconDrawable;
    private BitmapDrawable checkDrawable;
    private BitmapDrawable clockDrawable;
    private BitmapDrawable quoteBadgeOther;
    private BitmapDrawable failedDrawable;
    private BitmapDrawable failedDrawable2;
    private int defaultTextColor = 0;
    private int fallbackTitleColor = 0;
    private int myTextColor = 0;
    private int otherTextColor = 0;
    private int errorCount = 0;
    private int pendingCount = 0;
    private int fileCount = 0;
    private int highlightColor = 0;
    private int attachmentColor = 0;
    private int incomingTextColorThree = 0;
    private int incomingTextColorSix = 0;
    private int myActivatedIconColor = 0;
    private int myselfDueColor = 0;
    private int otherTitleColor = 0;
    private int contactCount = 0;
    private int linkCount = 0;
    private int emailCount = 0;
    private ChatConfig chatConfig;
    private boolean showAvatars;

    public static interface ChatListViewAdapterNotification {
        void onProgressbarUpdate(final ProgressBar pbQueue, final TextView errorView, boolean progressLoading);

        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed decoratedFeed, View view, Object tag);
    }

    /**
     * The chat controller is looked up by binder id under the key "ChatController". With no
     * provider or no registered controller, chatConfig stays null and refreshColors is skipped, so
     * every color field keeps 0. The cast throws ClassCastException if another type is registered
     * under that key.
     */
    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider, boolean showAvatars) {
        super(context);

        this.context = context;
        this.mDataProvider = dataProvider;
        expandedStates = new ArrayList<>();

        if (dataProvider != null) {
            mChatController = (ChatControllerImpl) (ActionListenerManager.getInstance().getObject(
                    dataProvider.getBinderId(), "ChatController"));
            if (mChatController != null) {
                chatConfig = mChatController.getChatConfig();
                refreshColors();
            }
        }

        this.showAvatars = showAvatars;
    }

    /**
     * Binds nothing, so the holder keeps its previous content.
     */
    private void bindUnsupportedFeed(DecoratedFeed feed, ViewHolder holder) {
    }

    private void bindDefaultContent(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowAbsTodo(holder, feed, context);
        setFlowComment(holder, feed);
    }

    private void bindFlow(ViewHolder holder, DecoratedFeed feed, Context context) {
        AbsTodo flow = feed.getOriginalFeed().getFlow();
        // Without a flow, the title is left unchanged.
        if (flow != null) {
            bindTodoTitle(holder, feed, flow.getName(), flow.isCompleted());
        }
    }

    private void bindLinkFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBinder(holder, feed, context);
        setFlowAttachment(holder, feed, context);
    }

    private void bindTextFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowBinder(holder, feed, context);
        bindComment(holder, feed);
    }

    private void bindVideoFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowSignature(holder, feed, context);
        setFlowAttachment(holder, feed, context);
    }

    private void bindAudioTextFeed(ViewHolder holder, DecoratedFeed feed, Context context) {
        setFlowSignature(holder, feed, context);
        bindComment(holder, feed);
    }

    private void bindFileName(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.title != null && feed != null) {
            holder.title.setText(BinderFeedUtil.getFileName(feed.getOriginalFeed()));
        }
    }

    private void bindTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        AbsTodo todo = feed.getOriginalFeed().getTodo();
        if (todo != null) {
            bindTodoTitle(holder, feed, todo.getName(), todo.isCompleted());
        }
    }

    /**
     * The spinner stays visible until the feed is a server feed. Audio, attachment, reply, picture
     * and deleted-attachment views are hidden first, so none left from an earlier binding of this
     * holder shows.
     */
    private void bindTodoComment(ViewHolder holder, DecoratedFeed feed, Context context) {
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
        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        AbsTodo todo = feed.getOriginalFeed().getTodo();
        BinderComment todoComment = feed.getOriginalFeed().getTodoComment();
        // getTodo() must be non-null here, because its name and completion are read without a
        // check.
        bindTodoCommentHeader(feed, holder, todo.getName(), todo.isCompleted(), context);

        // 605: todo comment feed, 606: todo attachment feed
        if (feed.getOriginalFeed().getType() == 605) {
            bindTodoCommentContent(holder, feed, todoComment);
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
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();

        // These three views are reset to hidden before anything else. When the transaction is
        // null, they stay hidden and nothing else is bound.
        if (holder.reviewButton != null) { holder.reviewButton.setVisibility(View.GONE); }
        if (holder.transactionStatusView != null) { holder.transactionStatusView.setVisibility(View.GONE); }
        if (holder.tranExpiryDateTv != null) { holder.tranExpiryDateTv.setVisibility(View.GONE); }
        if (transaction != null) {
            if (holder.title != null) { holder.title.setText(transaction.getTitle()); }
            int status = transaction.getStatus();
            String cardJson = transaction.getCard();

            // A transaction without card JSON goes through updateTransactionView and shows its
            // plain content. One with card JSON goes through bindTransactionStatus and is rendered
            // as a cards view below.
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
                // Expiry shows only for a positive expiry date and a status below 30. The text
                // below is still filled whenever the date is positive, so a hidden label can hold
                // a current value.
                holder.tranExpiryDateTv.setVisibility(expireDate > 0 && status < 30 ? View.VISIBLE : View.GONE);
            }
            if (expireDate > 0 && holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.bg_expiring_text));
                holder.tranExpiryDateTv.setTextColor(this.context.getResources().getColor(R.color.mxGrey60));
                holder.tranExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_date)
                        + " " + DateFormatUtil.formatDateTime(expireDate, false));
            }

            if (!TextUtils.isEmpty(cardJson)) {
                // On the card path, flexibleRichTextView and tranCardsLayout are used without null
                // checks, so transaction layouts must have both.
                holder.flexibleRichTextView.setVisibility(View.GONE);
                // The branding color is set through a static call before the view is built, so the
                // card is created with the current organization color.
                CardsFactory.setBrandingColor(OrgBranding.getInstance().getBrandingColor());
                View cardsView = CardsFactory.createFeedView(context, cardJson, true, null);
                // Clearing first keeps exactly one card view in the layout when the holder is
                // bound again.
                holder.tranCardsLayout.removeAllViews();
                holder.tranCardsLayout.addView(cardsView);
                holder.tranCardsLayout.setVisibility(View.VISIBLE);
            } else {
                if (holder.flexibleRichTextView != null) {
                    holder.flexibleRichTextView.setVisibility(View.VISIBLE);
                    holder.flexibleRichTextView.setText(transaction.getContent());
                }
                holder.tranCardsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindContactVCard(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.vcfName != null) {
            holder.vcfName.setText("");
            holder.vcfName.setVisibility(View.GONE);
        }
        if (holder.vcfAvatar != null) {
            holder.vcfAvatar.setVisibility(View.GONE);
        }
        // The save button always carries the feed as its plain tag, whether or not a vCard is
        // ready.
        if (holder.saveContact != null) {
            holder.saveContact.setTag(feed);
        }

        // A parsed vCard is shown at once and stored on the save button under tag_key_2. Otherwise
        // the resource is downloaded, and the result is handed to VcfDownloadCallback with this
        // feed and holder. getResource() must be non-null on that path.
        if (feed.getContactVCard() != null) {
            setVcfInfo(holder, feed, feed.getContactVCard());
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }
        } else {
            BinderResource vcfRes = feed.getOriginalFeed().getResource();
            vcfRes.download(new VcfDownloadCallback(vcfRes, feed, holder));
        }
    }

    /**
     * The whole item is hidden when the feed has no binder object. A missing holder or feed is
     * only logged.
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
                    if (TextUtils.isEmpty(desc)) {
                        // Falls back to a description built from the feed when the binder has
                        // none.
                        desc = describeFeed(feed);
                    }
                    holder.tvDescription.setText(desc);
                }
                if (holder.tvMembersCount != null) {
                    holder.tvMembersCount.setText(context.getResources()
                            .getQuantityString(R.plurals.members, binder.getMemberCount(), binder.getMemberCount()));
                    // The member count and the invite button are both hidden in public
                    // conversations.
                    holder.tvMembersCount.setVisibility(mDataProvider.isPublicConversation() ? View.GONE : View.VISIBLE);
                }
                if (holder.tvAddMembers != null) {
                    holder.tvAddMembers.setText("+ " + context.getString(R.string.Invite).toUpperCase());
                }

                if (holder.tvAddMembers != null) {
                    if (mDataProvider.isPublicConversation()) {
                        holder.tvAddMembers.setVisibility(View.GONE);
                    } else {
                        // With the invite-for-all flag on, the button shows whenever the binder
                        // can be written. With it off, the button shows only for conversations.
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
     * When the first page is missing or not of type 60, this only logs and leaves the views as
     * they were. updateFeedIcons still runs in that case.
     */
    private void bindBookmark(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed != null && holder != null) {
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            if (page == null) {
                Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
            } else if (page.getType() != 60) {
                Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!", page.getType());
            } else {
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

                    int width = (int) page.getWidth();
                    int height = (int) page.getHeight();
                    float dynRatio = ImageUtil.getImageRatioForWebLinkPage(width, height);
                    // Scales the page size by the ratio from ImageUtil. For example, an 800 x 400
                    // page with a ratio of 0.5 gives a 400 x 200 thumbnail. The same size goes to
                    // the layout params and to the loader.
                    int w1 = (int) (page.getWidth() * dynRatio);
                    int h1 = (int) (page.getHeight() * dynRatio);
                    if (holder.pic != null) {
                        // The cast requires pic to sit inside a RelativeLayout.
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                        l.width = w1;
                        l.height = h1;
                        holder.pic.setLayoutParams(l);
                    }

                    MXImageLoader.loadPageThumbnail(page, holder.pic, w1, h1);
                    urlOnly = false;
                }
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
                    // A bare url wraps over several lines and is linkified. Next to other content
                    // it stays on one line, is cut at the end, and has auto-linking off.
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
            updateFeedIcons(holder, feed);
        }
    }

    private void bindEmail(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed != null && holder != null) {
            if (holder.text != null) {
                holder.text.setText(feed.getOriginalFeed().getEmailSubject());
            }
            bindDefaultText(holder, feed);
            bindAvatar(holder, feed);

            List<BinderResource> attachments = feed.getOriginalFeed().getEmailAttachments();
            // Attachment views are bound only for a non-empty list. A null or empty list clears
            // them, so the row shows none.
            if (attachments != null && !attachments.isEmpty()) {
                bindEmailAttachments(feed, holder);
            } else {
                clearAttachments(holder);
            }

            updateFeedIcons(holder, feed);
            applyViewColors(feed, holder);
        }
    }

}
