/*
 * Shows a cover image in an inflated layout for a binder, a list of invitees, a resource or file
 * Uri, or a set of initials. Binder covers show a placeholder first, then start a download and
 * swap in the result when it completes. The thumbnail view's glide_image_view_tag holds a key of
 * object id, id and sequence. That key both skips reloading a cover that is already shown and
 * discards downloads that finish after the view has moved on to another key. The child views are
 * looked up in onFinishInflate, and the show methods use them.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.drawable.CircleCrop;
import com.belrazo.binder.ui.drawable.CirclePlaceholder;
import com.belrazo.binder.ui.imagecache.Scheme;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BinderCoverContainer extends FrameLayout {
    private static final String logTag = BinderCoverContainer.class.getSimpleName();
    private ImageView thumbnailView;
    private ImageView orgFgView;
    private ImageView orgIndicatorView;
    /**
     * Set from the context during setup and used to build resource URIs of the form
     * "<package>/<resource id>".
     */
    private String packageName = null;
    /**
     * When false, showThumbnail(Uri, boolean) clears the background instead of applying the cover
     * border drawable.
     */
    private boolean showBorder = true;

    public BinderCoverContainer(Context context) {
        super(context);
        setup(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgFgView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    /**
     * Only stores the flag; it takes effect on the next showThumbnail(Uri, boolean) call.
     */
    public void showBorder(boolean show) {
        showBorder = show;
    }

    /**
     * A null binder is ignored, and the current image stays.
     */
    public void showCover(UserBinder binder) {
        if (binder != null) {
            showBinderCover(binder);
        }
    }

    public void showRestrictedIndicator(boolean show) {
        orgFgView.setVisibility(show ? VISIBLE : GONE);
        orgIndicatorView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showThumbnail(Uri uri) {
        showThumbnail(uri, false);
    }

    public void showThumbnail(Uri uri, boolean bCircle) {
        if (uri != null) {
            // Circular images and borderless covers get resource 0, which clears the background. A
            // square bordered cover gets binder_cover_bg.
            int resBg = (bCircle || !showBorder) ? 0 : R.drawable.binder_cover_bg;
            super.setBackgroundResource(resBg);
            int resId = R.drawable.home_default_thumb_image;
            // The default thumbnail resource fills both drawable slots, and the load is bounded by
            // the binder cover width and height from AppDefs.
            MXImageLoader.load(uri, resId, resId, AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], thumbnailView, false, true,
                    bCircle ? new CircleCrop() : null, ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    public void showCover(List<Invitee> invitees, boolean showBackground) {
        if (invitees == null) {
            return;
        }
        Invitee disableInvitee = null;
        // The removal below works on a copy, so the caller's list is never changed. Only the first
        // entry that is the current user is dropped.
        List<Invitee> enableInvitees = new ArrayList<>(invitees);
        for (Invitee invitee : enableInvitees) {
            if (invitee != null && invitee.isMyself()) {
                disableInvitee = invitee;
                break;
            }
        }
        if (disableInvitee != null) {
            enableInvitees.remove(disableInvitee);
        }
        // After removing self: two or more others get the group cover. Exactly one other with
        // showBackground gets the team avatar, a circular file avatar, or the default circular
        // user avatar. Anything else gets the default thumbnail. For example, [me, Alice] leaves
        // only Alice, so her avatar file is shown if it has a path. If that single entry is null,
        // nothing is loaded.
        if (enableInvitees.size() > 1) {
            String uri = packageName + "/" + R.raw.binder_cover_group1;
            this.showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(uri)));
        } else if (enableInvitees.size() == 1 && showBackground) {
            Invitee invitee = enableInvitees.get(0);
            if (invitee != null) {
                String thumbSrc = invitee.getAvatarPath();
                if (invitee.isTeam()) {
                    String uri = packageName + "/" + R.drawable.mx_team_avatar;
                    this.showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(uri)));
                } else if (!TextUtils.isEmpty(thumbSrc)) {
                    this.showThumbnail(Uri.parse(Scheme.FILE.wrap(thumbSrc)), true);
                } else {
                    String uri = packageName + "/" + R.drawable.user_default_avatar;
                    this.showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(uri)), true);
                }
            }
        } else {
            String uri = packageName + "/" + R.drawable.home_default_thumb_image;
            this.showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(uri)));
        }
    }

    public void showThumbnail(String initials, boolean bCircle) {
        super.setBackgroundResource(0);
        CirclePlaceholder placeholder = new CirclePlaceholder(initials);
        CirclePlaceholder error = new CirclePlaceholder(initials);
        // A null Uri means the loader shows the initials drawable. A circular request adds a
        // CircleCrop with a grey mxGrey20 color.
        MXImageLoader.load(null, placeholder, error, AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], thumbnailView, false, true,
                bCircle ? new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxGrey20)) : null, ImageView.ScaleType.CENTER_INSIDE);
    }

    private void setup(Context context) {
        packageName = context.getPackageName();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.layout_binder_cover, this);
    }

    private void showBinderCover(UserBinder binder) {
        // The Boolean half of the pair is passed as the circle flag when the placeholder is shown.
        // A conversation with no placeholder Uri takes the member-avatar path instead.
        Pair<Uri, Boolean> pair = BinderUtil.getCoverPlaceholderUri(packageName, binder);
        if (binder.isConversation() && pair.first == null) {
            showConversationCover(binder);
        } else {
            loadCover(binder, pair);
        }
    }

    private void showConversationCover(UserBinder binder) {
        boolean bFound = false;
        BinderObject object = binder.getInnerBinder();
        if (object != null) {
            List<BinderMember> members = object.getMembers();
            if (members != null) {
                BinderMember disableItem = null;
                for (BinderMember member : members) {
                    if (member != null && member.isMyself()) {
                        disableItem = member;
                        break;
                    }
                }
                if (disableItem != null) {
                    // The current user is removed from the list returned by getMembers, so the
                    // single-member test below counts only the other members.
                    members.remove(disableItem);
                }
                // Only a conversation with exactly one other member, who is personal, gets a
                // downloaded picture. Every other case falls through to the initials at the end.
                if(1 == members.size()) {
                    BinderMember user = members.get(0);
                    if(user != null && user.isPersonal()) {
                        bFound = true;
                        String key = String.format("%s/%s/%s", user.getObjectId(), user.getId(), user.getPictureSequence());
                        String tag = (String) this.thumbnailView.getTag(R.id.glide_image_view_tag);
                        // The same member and picture sequence are already applied, so the reload
                        // is skipped. bFound is already true, so the initials are not redrawn
                        // either.
                        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(key) && TextUtils.equals(tag, key)) {
                            return;
                        }
                        // The tag is set before the download starts so that the callback can check
                        // it is still current.
                        this.thumbnailView.setTag(R.id.glide_image_view_tag, key);
                        showThumbnail(BinderUtil.getInitials(binder), true);
                        user.downloadPicture(new EntityBase.OnDownloadListener() {
                            @Override
                            public void onError(String binderId, int errorCode, String errorMessage) {
                            }

                            @Override
                            public void onProgressUpdate(String binderId, long processed, long total) {
                            }

                            @Override
                            public void onComplete(String id, String result) {
                                if(BinderCoverContainer.this.thumbnailView != null) {
                                    // The result is applied only if it is non-empty and the tag
                                    // still equals this key. A download for a view that has since
                                    // been given another key is therefore dropped. Errors are
                                    // ignored, and the initials stay.
                                    if (!TextUtils.isEmpty(result) && TextUtils.equals(key, (String) BinderCoverContainer.this.thumbnailView.getTag(R.id.glide_image_view_tag))) {
                                        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
                                                .setCrossFadeEnabled(true).build();
                                        // Uses the same circular crop as the initials placeholder,
                                        // and cross-fades from it.
                                        Glide.with(ApplicationDelegate.getContext()).asDrawable().load(result).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).centerInside().transform(new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxGrey20)))).transition(DrawableTransitionOptions.withCrossFade(factory)).into(BinderCoverContainer.this.thumbnailView);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
        if(!bFound) {
            showThumbnail(BinderUtil.getInitials(binder), true);
        }
    }

    private void loadCover(UserBinder binder, Pair<Uri, Boolean> pair) {
        // Including the inner binder's thumbnail sequence means a new sequence number produces a
        // new key and forces a reload.
        final String key = String.format("%s/%s/%s", binder.getObjectId(), binder.getId(), binder.getInnerBinder().getThumbnailSequence());
        String tag = (String) this.thumbnailView.getTag(R.id.glide_image_view_tag);
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(key) && TextUtils.equals(tag, key)) {
            return;
        }
        this.thumbnailView.setTag(R.id.glide_image_view_tag, key);
        // The placeholder stays visible while the thumbnail downloads.
        showThumbnail(pair.first, pair.second);
        binder.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onError(String binderId, int errorCode, String errorMessage) {
                Log.e(logTag, "downloadThumbnailPath: errorCode={}, errorMessage={}", errorCode, errorMessage);
            }

            @Override
            public void onProgressUpdate(String binderId, long processed, long total) {
            }

            @Override
            public void onComplete(String binderId, String result) {
                Log.d(logTag, "downloadThumbnailPath: result={}", result);
                if (BinderCoverContainer.this.thumbnailView != null && (TextUtils.equals(key, (String) BinderCoverContainer.this.thumbnailView.getTag(R.id.glide_image_view_tag)))) {
                    // An empty download result falls back to the branding default cover. If that
                    // is also empty, nothing is loaded and the placeholder remains.
                    if(TextUtils.isEmpty(result)) {
                        result = Branding.getInstance().getDefaultBrandingCoverPath();
                    }
                    if (!TextUtils.isEmpty(result)) {
                        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                        // Unlike the conversation avatar, the cover is not cropped to a circle.
                        Glide.with(ApplicationDelegate.getContext()).asDrawable().load(result).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).centerInside().dontAnimate()).transition(DrawableTransitionOptions.withCrossFade(factory)).into(BinderCoverContainer.this.thumbnailView);
                    }
                }
            }
        });
    }
}
