/*
 * Binds one row or tile of a file list to a DecoratedFile and sends taps on it to a
 * FilesAdapter.OnFileItemClickListener. The constructor looks up child views that a given layout
 * may not contain, so every later use checks for null, and it registers the holder as click
 * listener for the item and its buttons. bind stores the item and view mode, then sets the name,
 * page count and subtitle, the selection state read from the inherited mMultiSelector, folder
 * icons or previews via bindPreview, and for signature files the status, signee rows via
 * bindSignees and the sign and decline buttons. onClick does nothing until bind has run, then
 * dispatches by view id and otherwise falls through to multi-select toggling or a plain cell
 * click. The decoratedFile and viewMode fields set by bind are read by setSubtitle, bindPreview,
 * onClick and setGroupBackgroundColor.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class FileViewHolder extends SwappingHolder implements View.OnClickListener {

    /**
     * When false, a tap on a folder goes straight to onFileCellClick instead of through selection,
     * and bind never shows a checkbox on a folder.
     */
    private final boolean folderSelectable;
    /**
     * Gates the file checkbox in bind; the five-argument constructor passes true.
     */
    private final boolean uploadSelectable;
    private FilesAdapter.OnFileItemClickListener clickListener;
    /**
     * Item from the latest bind call; it stays null until then, and onClick returns early while it
     * is null.
     */
    private DecoratedFile decoratedFile;
    /**
     * Chosen by the caller on each bind; decides the folder icons, the preview path in bindPreview
     * and whether setSubtitle shows the details line.
     */
    private FilesAdapter.FileViewMode viewMode;
    public final ImageView thumbnail;
    public final ImageView icon;

    private final TextView nameText;
    private final TextView pageNumsText;
    private final TextView detailsText;
    private final ImageView groupIndicator;
    private final ImageView viewModeIcon;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    private final ImageView infoIcon;
    private final ImageView cancelIcon;
    private ImageView gifPlayButton;
    private final ImageView mediaPlayIcon;
    private final CheckBox checkBox;
    public final ProgressBar pbUploading;
    /**
     * When false, bind hides the info icon for plain files and folders, though the signature-file
     * branch later shows it again.
     */
    private boolean checkSelectable;
    /**
     * Read by bind for the dim alpha and by bindPreview for loading real previews, so it has to be
     * set before bind to affect the current item.
     */
    private boolean importMode = false;

    private final RelativeLayout folderLayout;

    // sign-related views
    private final TextView statusText;
    private final View actionContainer;
    private final LinearLayout signeeList;
    private final Button declineButton;
    private final Button signButton;
    private final ImageView signIndicator;

    private RelativeLayout fileLayout;
    private View thumbnailLayout;

    /**
     * Passes folderSelectable false; the context menu listener argument is not passed on.
     */
    public FileViewHolder(View view, MultiSelector selector, FilesAdapter.OnFileItemClickListener clickListener, View.OnCreateContextMenuListener listener, boolean checkSelectable) {
        this(view, selector, false, clickListener, checkSelectable);
    }

    /**
     * Passes uploadSelectable true.
     */
    public FileViewHolder(View view, MultiSelector selector, boolean folderSelectable, FilesAdapter.OnFileItemClickListener clickListener, boolean checkSelectable) {
        this(view, selector, folderSelectable, true, clickListener, checkSelectable);
    }

    public FileViewHolder(View view, MultiSelector selector, boolean folderSelectable, boolean uploadSelectable, FilesAdapter.OnFileItemClickListener clickListener, boolean checkSelectable) {
        super(view, selector);
        this.folderSelectable = folderSelectable;
        this.uploadSelectable = uploadSelectable;
        this.clickListener = clickListener;
        this.checkSelectable = checkSelectable;

        // Taps on the item body reach onClick with an id that matches none of the button branches,
        // so they end in the folder, selection or cell-click branches.
        view.setOnClickListener(this);

        fileLayout = view.findViewById(R.id.file_layout);
        folderLayout = view.findViewById(R.id.folder_layout);
        nameText = view.findViewById(R.id.tv_name);
        pageNumsText = view.findViewById(R.id.file_page_nums);
        viewModeIcon = view.findViewById(R.id.iv_view_mode);
        // Each listener is attached only if the inflated layout contains that view, so the same
        // holder works for list and tile layouts.
        if (viewModeIcon != null) {
            viewModeIcon.setOnClickListener(this);
        }
        icon = view.findViewById(R.id.iv_icon);
        checkBox = view.findViewById(R.id.checkbox);
        thumbnail = view.findViewById(R.id.iv_thumbnail);
        infoIcon = view.findViewById(R.id.iv_info);
        if (infoIcon != null) {
            infoIcon.setOnClickListener(this);
        }
        detailsText = view.findViewById(R.id.tv_details);
        groupIndicator = view.findViewById(R.id.group_indicator_container);
        pbUploading = view.findViewById(R.id.pb_uploading);
        webIndicator = view.findViewById(R.id.web_indicator);
        // The web and whiteboard indicators are hidden here and nothing in this class makes them
        // visible again.
        if (webIndicator != null) {
            webIndicator.setVisibility(View.GONE);
        }
        whiteboardIndicator = view.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) {
            whiteboardIndicator.setVisibility(View.GONE);
        }
        cancelIcon = view.findViewById(R.id.iv_cancel);
        if (cancelIcon != null) {
            cancelIcon.setOnClickListener(this);
        }
        mediaPlayIcon = view.findViewById(R.id.iv_media_play);
        gifPlayButton = view.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }
        statusText = view.findViewById(R.id.tv_file_status);
        actionContainer = view.findViewById(R.id.action_container);
        signeeList = view.findViewById(R.id.list_signee);
        declineButton = view.findViewById(R.id.btn_decline);
        signButton = view.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }
        signIndicator = view.findViewById(R.id.iv_sign_indicator);
        // Starts hidden; only the folder branch of bind changes it afterwards.
        if (signIndicator != null) {
            signIndicator.setVisibility(View.GONE);
        }
        thumbnailLayout = view.findViewById(R.id.layout_thumbnail);
    }

    /**
     * Clears the container, then inflates one row per signee in the order returned by
     * getOrderedSigneesToSign, so rebinding a recycled holder never leaves earlier rows behind.
     */
    private void bindSignees(SignatureFile sf) {
        signeeList.removeAllViews();
        for (BinderSignee signee : sf.getOrderedSigneesToSign()) {
            View view = LayoutInflater.from(signeeList.getContext()).inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView iconView = view.findViewById(R.id.iv_icon);
            iconView.setShapeType(0);
            iconView.setAvatarPicture(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));
            TextView nameTextView = view.findViewById(R.id.tv_name);
            nameTextView.setText(UserNameUtil.getActorFullName(signee.getActor()));
            TextView status = view.findViewById(R.id.tv_status);
            TextView subTitle = view.findViewById(R.id.tv_sub_title);
            TextView declineReason = view.findViewById(R.id.tv_decline_reason);

            // init
            subTitle.setVisibility(View.GONE);
            declineReason.setVisibility(View.GONE);

            switch (signee.getStatus()) {
                case 0:
                    status.setText(R.string.VOID);
                    break;
                case 1:
                    status.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 2:
                    // Status 2 reads as the viewer's own turn when the signee's actor is the
                    // current user, otherwise as someone else signing.
                    if (signee.getActor().isMyself()) {
                        status.setText(R.string.YOUR_TURN);
                    } else {
                        status.setText(R.string.SIGNING);
                    }
                    break;
                case 3:
                    status.setText(R.string.DECLINED);
                    subTitle.setVisibility(View.VISIBLE);
                    declineReason.setVisibility(View.VISIBLE);
                    // Builds the line as the label, a space and a relative time from the signee's
                    // update time; the decline reason below is wrapped in double quotes.
                    subTitle.setText(signeeList.getContext().getString(R.string.Declined_to_sign) + " " + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                    declineReason.setText("\"" + signee.getDeclineReason() + "\"");
                    break;
                case 4:
                    status.setText(R.string.Signed);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(signeeList.getContext().getString(R.string.Signed) + " " + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                    break;
                case 5:
                    status.setText(R.string.CANCELED);
                    break;
            }

            signeeList.addView(view);
        }
    }

    public boolean isImportMode() {
        return importMode;
    }

    /**
     * privileges may be null; the signature branch then leaves the sign buttons' enabled state as
     * it was.
     */
    public void bind(DecoratedFile decoratedFile, int position, boolean editMode, FilesAdapter.FileViewMode viewMode, BinderMemberPrivileges privileges) {
        this.decoratedFile = decoratedFile;
        this.viewMode = viewMode;
        if (nameText != null) {
            // Folder type 10 shows the fixed emails-folder string instead of the item's own name,
            // matching the email icons chosen further down.
            if (decoratedFile.getFolderType() == 10) {
                nameText.setText(R.string.Emails_Folder);
            } else {
                nameText.setText(decoratedFile.getName());
            }
        }
        if (pageNumsText != null) {
            if (decoratedFile.getPage() != null && decoratedFile.getPage().getFile() != null) {
                int nums = decoratedFile.getPage().getFile().getPageCount();
                // The page count appears only for files with two or more pages; one page, no page
                // or no file behind the page hides it.
                if (nums >= 2) {
                    pageNumsText.setText(ApplicationDelegate.getContext().getString(R.string._Pages, nums));
                    pageNumsText.setAlpha(0.6f);
                    pageNumsText.setVisibility(View.VISIBLE);
                } else {
                    pageNumsText.setVisibility(View.GONE);
                }
            } else {
                pageNumsText.setVisibility(View.GONE);
            }
        }
        // setSubtitle reads this.viewMode, so it must come after the field is assigned above or
        // tile mode would be judged from the previous item.
        setSubtitle(decoratedFile);
        if (viewModeIcon != null) {
            // The icon shows the mode a tap would switch to: list mode gets the collection
            // drawable and tile mode the list drawable.
            viewModeIcon.setImageResource(this.viewMode == FilesAdapter.FileViewMode.LIST ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }
        if (this.viewMode == FilesAdapter.FileViewMode.LIST) {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(0);
            }
        } else {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(R.drawable.list_selector);
            }
        }

        // While multi-select is active and the holder is not in import mode, the folder layout is
        // drawn at 0.3 alpha; otherwise at full opacity.
        boolean alphaChange = !isImportMode() && mMultiSelector.isSelectable();
        float alphaValue = alphaChange ? 0.3f : 1.0f;

        if (folderLayout != null) {
            folderLayout.setAlpha(alphaValue);
        }

        if (checkBox != null) {
            // check the selected status
            if (decoratedFile.isFolder()) {
                // Folders get a checkbox only when the holder allows folder selection and the
                // selector is currently selectable.
                checkBox.setVisibility((folderSelectable && mMultiSelector.isSelectable()) ? View.VISIBLE : View.GONE);
            } else {
                // A file checkbox needs selection on, uploads allowed, and either a finished
                // upload or a selector that accepts items still uploading; an unfinished file with
                // uploading selection off hides it.
                boolean visible = mMultiSelector.isSelectable()
                        && uploadSelectable
                        && (decoratedFile.isProgressDone() || mMultiSelector.isUploadingSelectable());
                checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);

                if (fileLayout != null) {
                    // The border follows the selector's stored state for this position, so a
                    // recycled holder picks up the right highlight.
                    fileLayout.setBackgroundResource(mMultiSelector.isSelected(position, 0) ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }
            }

            // Checked state comes from the selector by adapter position, not from the view's own
            // previous state.
            checkBox.setChecked(mMultiSelector.isSelected(position, 0));
        }

        if (infoIcon != null) {
            // Info is hidden during selection, for unfinished uploads, sign folders or when
            // checkSelectable is false; folders also need editMode. A finished file outside
            // selection with checkSelectable true shows it.
            boolean hideInfo = mMultiSelector.isSelectable();
            if (!decoratedFile.isProgressDone() || decoratedFile.isSignFolder()) {
                hideInfo = true;
            }
            if (!checkSelectable) {
                hideInfo = true;
            }
            if (decoratedFile.isFolder()) {
                infoIcon.setVisibility((editMode && !hideInfo) ? View.VISIBLE : View.GONE);
            } else {
                infoIcon.setVisibility(hideInfo ? View.GONE : View.VISIBLE);
            }
        }

        if (viewModeIcon != null) {
            // Hidden while selecting or when the item asks not to show the view-mode switch.
            viewModeIcon.setVisibility(mMultiSelector.isSelectable() || !decoratedFile.isViewModeIconVisible() ? View.GONE : View.VISIBLE);
        }

        if (mediaPlayIcon != null) {
            // The play overlay follows upload progress only; it is shown for any finished item
            // bound here.
            mediaPlayIcon.setVisibility(decoratedFile.isProgressDone() ? View.VISIBLE : View.GONE);
        }

        if (decoratedFile.isFolder()) {
            if (icon != null) {
                // Sign folders use their own icons and may show the sign indicator; other folders
                // force that indicator off so a recycled view does not keep it.
                if (decoratedFile.isSignFolder()) {
                    if (this.viewMode == FilesAdapter.FileViewMode.LIST) {
                        icon.setImageResource(R.drawable.sign_folder);
                    } else {
                        icon.setImageResource(R.drawable.folder_sign_small);
                    }
                    if (signIndicator != null) {
                        signIndicator.setVisibility(decoratedFile.isShowSignIndicator() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    int folderType = decoratedFile.getFolderType();
                    if (this.viewMode == FilesAdapter.FileViewMode.LIST) {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email : R.drawable.file_folder_indicator_large);
                    } else {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email_small : R.drawable.folder_small);
                    }
                    if (signIndicator != null) {
                        signIndicator.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // thumbnail or file icon
            if (icon != null) {
                // Both the small icon and the thumbnail go through bindPreview, which picks a
                // static type icon or a page preview per mode.
                bindPreview(icon, true);
            }
            if (thumbnail != null) {
                bindPreview(thumbnail, false);
            }
        }
        // uploading
        if (pbUploading != null) {
            // Every bind hides the progress bar and cancel button; the bar's tag carries the bound
            // item.
            pbUploading.setVisibility(View.GONE);
            pbUploading.setTag(decoratedFile);
        }
        if (cancelIcon != null) {
            cancelIcon.setVisibility(View.GONE);
        }

        // sign related
        if (decoratedFile.isSignFile()) {
            // The cast depends on isSignFile meaning the source is a SignatureFile.
            SignatureFile sf = (SignatureFile) decoratedFile.getSource();
            // Statuses 0 and 40 show the void text, 20 lists signees and may offer actions, 30
            // shows signed; any other value leaves these views as set earlier in bind.
            switch (sf.getSignStatus()) {
                case 0:
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.VOID);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        bindSignees(sf);
                    }
                    if (statusText != null) {
                        statusText.setVisibility(View.INVISIBLE);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    // The sign and decline buttons appear only when the current signee is the
                    // viewer and has not yet submitted; without a current signee the container
                    // keeps its previous visibility.
                    if (actionContainer != null && sf.getCurrentSignee() != null) {
                        actionContainer.setVisibility((sf.getCurrentSignee().getActor().isMyself()
                                && !sf.getCurrentSignee().isSubmitted()) ? View.VISIBLE : View.GONE);
                        if (sf.getCurrentSignee().getActor().isMyself()) {
                            // With privileges, both buttons and the decline color follow
                            // canSignFile; without, only the decline color is set to the danger
                            // color.
                            if (privileges != null) {
                                signButton.setEnabled(privileges.canSignFile());
                                declineButton.setEnabled(privileges.canSignFile());
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), privileges.canSignFile() ? R.color.mxColorDanger : R.color.mxGrey20));
                            } else {
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), R.color.mxColorDanger));
                            }
                        }
                    }
                    break;
                case 30:
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.Signed);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            // Plain files share the view type of documents: a recycled holder drops a document's status, signers and actions.
            for (View v : new View[] {statusText, signeeList, actionContainer}) {
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same binding with no privileges, so the sign buttons' enabled state is not changed.
     */
    public void bind(DecoratedFile decoratedFile, int position, boolean editMode, FilesAdapter.FileViewMode viewMode) {
        bind(decoratedFile, position, editMode, viewMode, null);
    }

    public void setImportMode(boolean importMode) {
        this.importMode = importMode;
    }

    public void setFolderClickable(boolean clickable) {
    }

    /**
     * Public so callers can refresh the modified-time line without a full bind; it uses the stored
     * viewMode and hides the line in tile mode or when the text is empty.
     */
    public void setSubtitle(DecoratedFile decoratedFile) {
        if (detailsText == null || decoratedFile == null) return;
        StringBuffer sb = new StringBuffer();
        sb.append(ApplicationDelegate.getString(R.string.Modified, AndroidUtils
                .formatFileModifiedTimeAddYear(ApplicationDelegate.getContext(), decoratedFile.getUpdatedTime())));
        String subTitle = sb.toString();
        detailsText.setText(subTitle);
        detailsText.setVisibility(TextUtils.isEmpty(subTitle) || viewMode == FilesAdapter.FileViewMode.TILE ? View.GONE : View.VISIBLE);
    }

    /**
     * Outside tile and import mode a static file-type icon is shown; otherwise the item's page,
     * when present, supplies a real preview.
     */
    private void bindPreview(ImageView imageView, boolean isIcon) {
        BinderPage page = decoratedFile.getPage();
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }

        boolean inTileView = (this.viewMode == FilesAdapter.FileViewMode.TILE);

        // List mode without import uses the small file-type icon from CoreFileUtil, or the default
        // icon when the source is not a BinderFile.
        if (!inTileView && !isImportMode()) {
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            if (imageView != null) {
                EntityBase source = decoratedFile.getSource();
                if (source instanceof BinderFile) {
                    imageView.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) source, false));
                } else {
                    imageView.setImageResource(R.drawable.file_type_default);
                }
            }
        } else {
            // With no page there is nothing to preview, so the Glide tag is cleared and a large
            // centered type icon is set.
            if (page == null) {
                imageView.setTag(R.id.glide_image_view_tag, null);
                EntityBase source = decoratedFile.getSource();
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                if (source instanceof BinderFile) {
                    imageView.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) source, true));
                } else {
                    imageView.setImageResource(R.drawable.file_type_default_large);
                }
            } else {
                // Page type 0 loads its thumbnail and paints the preview background.
                if (page.getType() == 0) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    MXImageLoader.loadPageThumbnail(page, imageView);
                    if (thumbnailLayout != null) {
                        thumbnailLayout.setBackgroundColor(ApplicationDelegate.getColor(R.color.file_preview_bg_color));
                    }
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (page.isGif()) {
                        // large GIFs off Wi-Fi wait for a tap before loading the original
                        if (AndroidUtils.isWifiConnected() || page.existOriginalImage() || page.getOriginalResource() == null || page.getOriginalResource().getContentLength() <= 2097152L) {
                            if (gifPlayButton != null) {
                                gifPlayButton.setVisibility(View.GONE);
                            }
                            BinderPageUtil.showOriginalResource(page, imageView);
                        } else {
                            if (gifPlayButton != null) {
                                gifPlayButton.setVisibility(View.VISIBLE);
                                // The page and target view are stored on the button so onClick can
                                // start the load later without the bound item.
                                gifPlayButton.setTag(R.id.tag_key_1, page);
                                gifPlayButton.setTag(R.id.tag_key_2, imageView);
                            }
                        }
                    } else {
                        // Type 60 pages without a thumbnail show the large link icon instead of
                        // trying to load one.
                        if (page.getType() == 60 && !page.hasThumbnail()) {
                            imageView.setTag(R.id.glide_image_view_tag, null);
                            imageView.setImageResource(R.drawable.file_type_url_large);
                        } else {
                            MXImageLoader.loadPageThumbnail(page, imageView);
                        }
                    }
                    if (thumbnailLayout != null) {
                        thumbnailLayout.setBackgroundColor(ApplicationDelegate.getColor(R.color.file_preview_bg_color));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps before the first bind are ignored, since every branch needs the bound item.
        if (decoratedFile == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_info) {
            if (clickListener != null) {
                clickListener.onFileInfoClick(infoIcon, getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.iv_cancel) {
            if (clickListener != null) {
                clickListener.onFileUploadCanceled(itemView, getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.iv_gif_play_btn) {
            // The play button hides itself and loads the original GIF into the view saved in its
            // tags by bindPreview.
            view.setVisibility(View.GONE);
            BinderPage gif = (BinderPage) view.getTag(R.id.tag_key_1);
            ImageView targetView = (ImageView) view.getTag(R.id.tag_key_2);
            BinderPageUtil.showOriginalResource(gif, targetView);
        } else if (id == R.id.iv_view_mode) {
            if (clickListener != null) {
                clickListener.onViewModeClick(viewModeIcon, getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.btn_decline) {
            if (clickListener != null) {
                clickListener.declineSignFile(getLayoutPosition());
            }
        } else if (id == R.id.btn_sign) {
            if (clickListener != null) {
                clickListener.signFile(getLayoutPosition());
            }
        } else if (decoratedFile.isFolder() && !folderSelectable) {
            if (clickListener != null) {
                clickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
        } else if (mMultiSelector.tapSelection(this) && (decoratedFile.isProgressDone() || mMultiSelector.isUploadingSelectable())) {
            if (checkBox != null) {
                // Checkbox and border follow isActivated, which the selector changed, before the
                // listener hears of the new state.
                checkBox.setChecked(isActivated());
            }
            if (fileLayout != null) {
                fileLayout.setBackgroundResource(isActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);
            }

            if (clickListener != null) {
                clickListener.onFileCellSelected(itemView, getLayoutPosition(), getItemId(), isActivated());
            }
        } else {
            if (clickListener != null) {
                clickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
        }
    }

    /**
     * Keeps the checkbox in step when the selector changes activation from outside a tap, such as
     * clearing all selections.
     */
    @Override
    public void setActivated(boolean newActiveState) {
        super.setActivated(newActiveState);
        if (checkBox != null) {
            checkBox.setChecked(newActiveState);
        }
    }

    public void setGroupBackgroundColor(int groupIndex) {
        // The index wraps around the color table, so with five colors index 7 gets color 2;
        // groupIndex must not be negative, since % keeps the sign.
        int bg = AppDefs.GROUP_PAGE_COLORS[groupIndex % AppDefs.GROUP_PAGE_COLORS.length];
        if (decoratedFile != null) {
            // The color is also stored on the bound item, so it remains with the data beyond this
            // view.
            decoratedFile.setFlagColor(bg);
        }
        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(bg);
        }
    }
}
