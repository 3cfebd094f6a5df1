package com.belrazo.binder.ui.chat;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

public class ChatFragment extends MvpFragment<ChatPresenter>
		implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification,
		View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	ListView listView;
	private ImageView imageView;
	private ChatConfig chatConfig;

	private boolean contextMenuDisabled;

	/**
	 * Builds the long-press menu for one chat row. Each feed type has its own branch, and item ids
	 * differ per branch, so the same label such as Delete or Copy to can carry different ids.
	 */
	private View.OnCreateContextMenuListener contextMenuCreateListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// While disabled, no items are added and the menu stays empty.
			if (contextMenuDisabled) {
				return;
			}

			BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
			// The superclass runs first, so any items it adds come before the feed-specific ones.
			ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
			// This cast needs the menu to come from an AdapterView. Any other source throws
			// ClassCastException.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			DecoratedFeed df = (DecoratedFeed) listView.getItemAtPosition(info.position);
			if (df == null) {
				return;
			}

			// When a config is present it replaces the flag outright rather than being combined
			// with it. Sharing at the hasACL step works differently: there the config can only
			// narrow it.
			boolean enableFavorite = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
			if (chatConfig != null) {
				enableFavorite = chatConfig.isFavoriteEnabled();
			}
			int feedType = df.getFeedType();
			BinderFeed feed = df.getOriginalFeed();
			BinderFlow flow = feed.getFlow();
			int feedSubType = feed.getType();
			// A feed without a flow counts as not bookmarked.
			final boolean bookmarked = flow != null ? flow.isBookmarked() : false;
			// Edit and delete windows are in milliseconds and default to 1800000, which is 30
			// minutes. A value of -1 removes the limit. For example, a message created 1,200,000
			// ms ago is within the window, but one created 1,860,000 ms ago is not.
			final int editExpire = chatConfig != null ? chatConfig.getModifyExpireTime()
					: 1800000;
			final int delExpire = chatConfig != null ? chatConfig.getDeleteExpireTime()
					: 1800000;
			// The file delete window defaults to -1 and is only used through isFeedWithinTime.
			final int delFileExpire = chatConfig != null ? chatConfig.getFileDeleteExpireTime()
					: -1;

			// Without a presenter nothing can be shared.
			boolean hasACL = mPresenter != null ? mPresenter.hasShareOption() : false;
			if (chatConfig != null) {
				hasACL = hasACL && chatConfig.isShareFileEnabled();
			}
			boolean bookmarkEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);
			boolean menuEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
			if (chatConfig != null) {
				menuEnabled = chatConfig.isMessageFeedMenuEnabled();
			}
			// Download needs every condition. A missing config counts as allowing it, but missing
			// privileges do not.
			boolean enableDownload = MXUIFeatureConfig.hasDownload()
					&& (chatConfig == null || chatConfig.isDownloadEnabled()) && privileges != null
					&& privileges.canDownload()
					&& UIDevice.isPermissionDeclared(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
			// Types 1 and 0 share the reply, bookmark and favorite rules. Only type 1 adds Copy,
			// Edit and To-Do, and each type uses its own delete id (101 vs 105).
			if (feedType == 1) {
				if (!menuEnabled) {
					return;
				}
				if (flow != null) {
					if (privileges != null && privileges.canCommentFile()
							&& Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
						menu.add(1, 102, 0, getString(R.string.Reply));
					}

					if (bookmarkEnabled) {
						if (bookmarked) {
							menu.add(1, 116, 0,
									getString(R.string.Remove_bookmark));
						} else {
							menu.add(1, 112, 0, getString(R.string.Bookmark));
						}
					}
				}

				if (enableFavorite) {
					// The favorite toggle reuses the bookmark strings but has its own id, 110. A
					// flow feed can therefore show two items with the same label, told apart by
					// id.
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
					menu.add(1, 110, 0, label);
				}

				if (privileges != null && privileges.canCopyToOtherBinder()) {
					menu.add(1, 103, 0, getString(R.string.Copy_to));
				}
				menu.add(1, 100, 0, getString(R.string.Copy));

				if (df.isMyself() && canWrite()) {
					if (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire) {
						menu.add(1, 111, 0, getString(R.string.Edit));
					}
				}

				if (mPresenter != null && mPresenter.hasTodo() && canWrite()) {
					menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
				}

				// Because && binds tighter than ||, this reads as (mine) or (not mine and allowed
				// to delete others' messages). Either way the delete window and the flag must also
				// pass.
				if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDeleteOthersMsg())
						&& (delExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= delExpire)
						&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
					// The recall flag only changes the label. The item id is the same.
					int labelId = Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? R.string.Recall : R.string.Delete;
					menu.add(1, 101, 0, getString(labelId));
				}
			} else if (feedType == 0) {
				if (!menuEnabled) {
					return;
				}
				if (flow != null) {
					if (privileges != null && privileges.canCommentFile()
							&& Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
						menu.add(1, 102, 0, getString(R.string.Reply));
					}

					if (bookmarkEnabled) {
						if (bookmarked) {
							menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
						} else {
							menu.add(1, 112, 0, getString(R.string.Bookmark));
						}
					}

				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
					menu.add(1, 110, 0, label);
				}


				if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDeleteOthersMsg())
						&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)
						&& (delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)) {
					int labelId = Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? R.string.Recall : R.string.Delete;
					menu.add(1, 105, 0, getString(labelId));
				}
			} else if (feedType == 8 || feedType == 5 || feedType == 10 || feedType == 7 || feedType == 12
					|| feedType == 28) {
				if (!feed.isServerFeed()) {
					return; // context menu isn't supported until feed is
					// saved
					// in server(progressing status)
				}

				if (!df.isResourceConverting()) {
					if (flow != null) {
						// A file with no first page has no preview. Reply is offered on it only
						// when the non-preview comment flag is on.
						boolean isNonPreviewFile = feed.getFirstPage() == null;
						Log.i("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}", feedType, isNonPreviewFile);
						if ((Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFile) && privileges != null
								&& privileges.canCommentFile()) {
							menu.add(1, 102, 0, getString(R.string.Reply));
						}

						if (bookmarkEnabled) {
							if (bookmarked) {
								menu.add(1, 116, 0,
										getString(R.string.Remove_bookmark));
							} else {
								menu.add(1, 112, 0,
										getString(R.string.Bookmark));
							}
						}
					}
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
					menu.add(1, 110, 0, label);
				}

				// Only the first page is checked for a location. An empty page list passes null.
				String address = BinderPageUtil.getGeoLocationAddress(feed.getPages().size() > 0
						? (BinderPage) feed.getPages().get(0) : null);
				if (!TextUtils.isEmpty(address)) {
					menu.add(1, 115, 0, getString(R.string.copy_address));
				}

				// Only type 7 among the file-like types offers Copy.
				if (feedType == 7) {
					menu.add(1, 100, 0, getString(R.string.Copy));
				}

				if (privileges != null && privileges.canCopyToOtherBinder()) {
					menu.add(1, 117, 0, getString(R.string.Copy_to));
				}
				if (hasACL && privileges != null && privileges.canShareContent()) {
					menu.add(1, 113, 0, getString(R.string.Share));
				}

				if (mPresenter != null && mPresenter.hasTodo() && canWrite()) {
					menu.add(1, 139, 0, getString(R.string.Add_a_To_Do));
				}

				if (TextUtils.isEmpty(address) && enableDownload) {
					// Can't download the geo file.
					menu.add(1, 114, 0, getString(R.string.Download));
				}

				if ((canWrite()
						&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && isFeedWithinTime(feed, delFileExpire))) {
					// Read as (presenter present and owner has a delegate) ? isDelegateOrOwner() :
					// true. Without a delegate, any writer within the window may delete.
					if (mPresenter != null && mPresenter.ownerHasDelegate() ?
							mPresenter.isDelegateOrOwner() : true) {
						menu.add(1, 136, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 9) {
				// Deleted meets get no menu items at all.
				if (feed.isMeetDeleted()) {
					return;
				}
				if (privileges != null && privileges.canCommentFile() && flow != null) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}
				if (hasACL) {
					menu.add(1, 113, 0, getString(R.string.Share));
				}
				if (canWrite()
						&& BinderUtil.canEditMeetIgnoreOwner(feed.getMeet())) {
					menu.add(1, 118, 0, getString(R.string.Edit));
				}
			} else if (feedType == 22) {
				SignatureFile file = feed.getSignatureFile();
				// Without a signature file the menu stays empty.
				if (file == null) return;
				int signStatus = file.getSignStatus();
				// Status 40 and the statuses tested next never overlap, so Reply is added at most
				// once here.
				if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file) &&
						signStatus == 40 &&
						flow != null && privileges != null && privileges.canCommentFile()) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}
				if (signStatus == 0 || signStatus == 20 ||
						(signStatus == 30 && feed.isSelfSigned())) {
					if (flow != null) {
						if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file) &&
								privileges != null &&
								privileges.canCommentFile()) {
							menu.add(1, 102, 0,
									getString(R.string.Reply));
						}
						if (bookmarkEnabled) {
							if (bookmarked) {
								menu.add(1, 116, 0,
										getString(R.string.Remove_bookmark));
							} else {
								menu.add(1, 112, 0,
										getString(R.string.Bookmark));
							}
						}
					}
					// Status 0 never gets the favorite toggle, even when favorites are enabled.
					if (enableFavorite && signStatus != 0) {
						String label = getString(df.getOriginalFeed().isFavorite() ?
								R.string.Remove_bookmark : R.string.Bookmark);
						menu.add(1, 110, 0, label);
					}

					SignatureFile original = feed.getOriginalSignatureFile();
					// This checks the status of the original signature file, not the one on the
					// feed.
					if (original.getSignStatus() != 30) {
						if (original.getCreator().isMyself() && canWrite() &&
								Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) &&
								isFeedWithinTime(feed, delFileExpire)) {
							if ((mPresenter != null && mPresenter.ownerHasDelegate()) &&
									(mPresenter != null && mPresenter.isDelegateOrOwner())) {
								menu.add(1, 135, 0,
										getString(R.string.Delete));
							}
						}
					}
				}
			} else if (feedType == 15) {
				if (privileges != null && privileges.canCommentFile()) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
					menu.add(1, 110, 0, label);
				}

				if (df.isMyself() && canWrite()) {
					// Audio comments are never editable. The cast requires the flow's base object
					// to be a BinderComment.
					if (flow != null && !BinderCommentUtil.isAudioComment((BinderComment)flow.getBaseObject())) {
						if (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire) {
							menu.add(1, 122, 0, getString(R.string.Edit));
						}
					}

					if ((delExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= delExpire)
							&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 134, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 2) {
				// Deleted feeds get no menu items at all.
				if (df.isDeleted()) {
					return;
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
					menu.add(1, 110, 0, label);
				}

				// Audio comments cannot be copied or edited, but they can still be deleted.
				if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
					menu.add(1, 100, 0, getString(R.string.Copy));
				}

				if (df.isMyself() && canWrite()) {
					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						if (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire) {
							menu.add(1, 123, 0, getString(R.string.Edit));
						}
					}

					if ((delExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= delExpire)
							&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 124, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 24) {
				// These subtypes are comment-like and get Copy, Edit and Delete. The next group is
				// file references, and 260 is handled last.
				if (feedSubType == 630 || feedSubType == 632 || feedSubType == 635 || feedSubType == 636
						|| feedSubType == 637 || feedSubType == 102) {
					if (enableFavorite && flow.getBaseObjectType() != 80) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
						menu.add(1, 110, 0, label);
					}

					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						menu.add(1, 100, 0, getString(R.string.Copy));
					}

					if (df.isMyself() && canWrite()) {
						if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
								&& (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire)) {
							menu.add(1, 121, 0, getString(R.string.Edit));
						}

						if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDelOthersFileComment())
								&& (delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)
								&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 119, 0, getString(R.string.Delete));
						}
					}
				} else if (feedSubType == 640 || feedSubType == 641 || feedSubType == 642 || feedSubType == 645
						|| feedSubType == 646 || feedSubType == 647) {
					FlowReference reference = feed.getFlowReference();
					// A deleted reference gets no menu, and the check runs before any item is
					// added.
					if (reference.isDeleted()) {
						return;
					}

					if (enableFavorite) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
						menu.add(1, 110, 0, label);
					}

					menu.add(1, 129, 0, getString(R.string.Copy_to));
					// Starts true, so an empty file list still allows Download. Entities that are
					// neither pages nor files leave the value unchanged.
					boolean canSave = true;

					// Stops at the first entity that cannot be saved, so the result is false if
					// any page fails.
					for (EntityBase obj : reference.getFiles()) {
						if (obj instanceof BinderPage) {
							canSave = BinderPageUtil.canSaveToAlbum((BinderPage) obj);
						} else if (obj instanceof BinderFile) {
							canSave = BinderPageUtil.canSaveToAlbum(((BinderFile) obj).getPages());
						}

						if (!canSave) {
							break;
						}
					}
					if (hasACL && privileges != null && privileges.canShareContent()) {
						menu.add(1, 131, 0, getString(R.string.Share));
					}
					if (canSave && enableDownload
							&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 133, 0, getString(R.string.Download));
					}

					if ((df.isMyself() || !df.isMyself() && privileges != null && privileges.canDelOthersFile())
							&& isFeedWithinTime(feed, delFileExpire)) {
						menu.add(1, 120, 0, getString(R.string.Delete));
					}
				} else if (feedSubType == 260 && !df.isDeleted()) {
					if (enableFavorite) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
						menu.add(1, 110, 0, label);
					}

					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						menu.add(1, 100, 0, getString(R.string.Copy));
					}

					if (df.isMyself() && canWrite()) {
						if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
								&& (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire)) {
							menu.add(1, 123, 0, getString(R.string.Edit));
						}

						if ((delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)
								&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 124, 0, getString(R.string.Delete));
						}
					}
				}
			} else if (feedType == 11) {
				// Deleted to-dos, or feeds without a to-do, get no items.
				if (df.isDeleted()) {
					return;
				}

				AbsTodo todo = feed.getTodo();
				if (todo == null) return;
				if (privileges != null && privileges.canCommentFile()) {
					menu.add(1, 138, 0, getString(R.string.Reply));
				}

				// Only these two subtypes get the favorite toggle.
				if ((feedSubType == 600 ||
						feedSubType == 601) &&
						enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
					menu.add(1, 110, 0, label);
				}

				// Completed to-dos lose Copy to and Delete but keep Reply.
				if (!todo.isCompleted()) {
					if (privileges != null && privileges.canCopyToOtherBinder()) {
						menu.add(1, 107, 0, getString(R.string.Copy_to));
					}

					if (canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
						menu.add(1, 108, 0, getString(R.string.Delete));
					}
				}
			} else if (feedType == 25) {
				if (df.isDeleted()) {
					return;
				}

				if (enableFavorite) {
					String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
					menu.add(1, 110, 0, label);
				}
				// Subtype 605 is handled like a comment (Copy, Edit, Delete). Every other subtype
				// is a to-do reference with files.
				if (df.getOriginalFeed().getType() != 605) {
					BinderReference reference = feed.getTodoReference();
					if (reference.isDeleted()) {
						return;
					}

					menu.add(1, 128, 0, getString(R.string.Copy_to));
					boolean canSave = true;

					for (EntityBase obj : reference.getFiles()) {
						if (obj instanceof BinderPage) {
							canSave = BinderPageUtil.canSaveToAlbum((BinderPage) obj);
						} else if (obj instanceof BinderFile) {
							canSave = BinderPageUtil.canSaveToAlbum(((BinderFile) obj).getPages());
						}

						if (!canSave) {
							break;
						}
					}
					if (hasACL) {
						menu.add(1, 130, 0, getString(R.string.Share));
					}
					if (canSave && enableDownload) {
						menu.add(1, 132, 0, getString(R.string.Download));
					}

					// Completed to-dos and feeds outside the file delete window are never
					// deletable. After that, a delegate setup needs the delegate or owner;
					// otherwise write access is enough.
					boolean canDelete = !feed.getTodo().isCompleted() &&
							isFeedWithinTime(feed, delFileExpire);
					if (mPresenter != null &&
							mPresenter.ownerHasDelegate()) {
						canDelete = canDelete &&
								(mPresenter != null && mPresenter.isDelegateOrOwner());
					} else {
						canDelete = canDelete &&
								canWrite();
					}
					if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) &&
							canDelete) {
						menu.add(1, 127, 0, getString(R.string.Delete));
					}
				} else {
					if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))) {
						menu.add(1, 100, 0, getString(R.string.Copy));
					}

					if (df.isMyself() && canWrite()) {
						if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed))
								&& (editExpire == -1 || (System.currentTimeMillis() - feed.getCreatedTime()) <= editExpire)) {
							menu.add(1, 125, 0, getString(R.string.Edit));
						}

						if ((delExpire == -1 || (System.currentTimeMillis() - df.getOriginalFeed().getCreatedTime()) <= delExpire)
								&& Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 126, 0, getString(R.string.Delete));
						}
					}
				}
			} else if (feedType == 27) {
				if (df.isDeleted()) {
					return;
				}

				if (flow != null) {
					// Reply is offered only for subtypes 740 and 627. Bookmark and Delete are
					// offered only for 740.
					if ((feedSubType == 740 ||
							feedSubType == 627) &&
							privileges != null && privileges.canCommentFile()) {
						menu.add(1, 102, 0, getString(R.string.Reply));
					}

					if (enableFavorite) {
						String label = getString(df.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark);
						menu.add(1, 110, 0, label);
					}

					if (feedSubType == 740) {
						if (bookmarkEnabled) {
							if (bookmarked) {
								menu.add(1, 116, 0,
										getString(R.string.Remove_bookmark));
							} else {
								menu.add(1, 112, 0,
										getString(R.string.Bookmark));
							}
						}

						// A completed flow cannot be deleted.
						if (!flow.isCompleted() && canWrite() &&
								Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
							menu.add(1, 137, 0, getString(R.string.Delete));
						}
					}
				}
			} else if (feedType == 29 || feedType == 31) {
				// These types only ever offer Reply.
				if (privileges != null && privileges.canCommentFile()) {
					menu.add(1, 102, 0, getString(R.string.Reply));
				}
			}
		}
	};
}
