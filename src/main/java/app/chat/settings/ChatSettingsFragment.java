/*
 * Shows and edits one chat's settings in a full-screen dialog: its topic, description, cover
 * image, mute state and member list, plus leaving or deleting it. The chat arrives as the
 * "chatObj" argument and is read in onCreateView. onResume and pull-to-refresh call updateViews,
 * which swaps in the repository's copy of the chat, takes its ChatDetail and runs each setup step.
 * Members load asynchronously, are sorted and then drawn into a container. Each edit goes through
 * a ChatDetail call whose callback updates a view or reloads the chat, and leaving or deleting is
 * handed back to the target fragment through its onActivityResult.
 */
package app.chat.settings;

import app.permission.PermissionsHandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.call.ui.UiUtils;
import app.diversion.ui.ActionBarDialogFragment;
import app.diversion.ui.InviteToCollaborationDialog;
import logging.Logger2;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;

/**
 * Acts as the click listener for the settings rows and as the refresh listener for the swipe
 * layout. It must be started with a "chatObj" argument. The leave/delete path calls
 * getTargetFragment() with no null check, so a target fragment must be set before that path runs.
 */
@SuppressLint("RestrictedApi")
@SuppressWarnings("deprecation")
public class ChatSettingsFragment extends ActionBarDialogFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private String                  TAG                = "ChatSettingsFragment";
    /**
     * Holds the result of the last getMembers callback, sorted by memberComparator. It stays null
     * until the first load, and renderMembers draws nothing while it is null.
     */
    private List<ChatMember>        members;
    /**
     * Starts as the parcelable from the arguments. updateViews and reloadChat replace it with the
     * repository's copy looked up by id.
     */
    private Chat                    chat;
    private Toolbar                 toolbar;
    /**
     * The two sentinel objects are passed to createMemberView in place of a member and matched by
     * identity. showAllKey builds the "show all" row, and any other non-member object builds the
     * invite row.
     */
    private final        Object     inviteItemKey      = new Object();
    private final        Object     showAllKey         = new Object();
    private              View  rootView;
    public               SwitchCompat muteSwitch;
    private              ViewGroup     membersContainer;
    private TextView         titleView, descriptionView;
    private CircleImageView  coverImage;
    private ChatDetail       chatDetail;
    /**
     * Topic saved by the last successful edit. The topic dialog shows it in preference to
     * chat.getTopic() when it is non-empty, so the new text appears before the chat is reloaded.
     */
    private String           topic              = null;
    private SwipeRefreshLayout swipeRefresh;
    private ChatRepo           chatRepo;
    /**
     * Request code given to the invite dialog as its target request code. onActivityResult watches
     * for it to reload the member list.
     */
    private static final int   CONFIRM_ADD_MEMBERS       = 1000;
    /**
     * Static, so only one message dialog is tracked across all instances. Its own dismiss listener
     * clears it, and any instance's onPause dismisses it.
     */
    private static       AlertDialog currentDialog;

    private final ActivityResultLauncher<CropImageContractOptions> cropLauncher;

    public ChatSettingsFragment() {
        // Registration happens in the constructor because AndroidX requires
        // registerForActivityResult to run during fragment initialization, before the fragment is
        // created.
        cropLauncher = registerForActivityResult(new CropImageContract(), this::onCropResult);
    }

    /**
     * Returns false when there is no chat or no repository. Otherwise it reads the mute flag from
     * the repository's copy of the chat, looked up by id, and fetches the repository first if it
     * is missing.
     */
    private boolean isChatMuted() {
        boolean muted;
        if (chat == null)
            return false;

        if (chatRepo == null)
            chatRepo = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getChatRepo();
        if (chatRepo != null)
            muted = chatRepo.getChatById(chat.getId()).isMute();
        else
            muted = false;
        return muted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the invite dialog's request code is handled. The reload is posted with a delay
        // instead of running at once.
        if (requestCode == CONFIRM_ADD_MEMBERS) {
            reloadChatDelayed();
        }
    }

    /**
     * type selects what OK does: 0 saves the topic, 3 saves the description and 2 duplicates the
     * chat. Any other value closes the dialog with no action. This dialog is not stored in
     * currentDialog, so onPause leaves it open.
     */
    private void showEditDialog(String title, String ok, String text, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        final EditText editText = new EditText(getActivity());
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Prefilled text gets the cursor placed at its end, so typing appends to it.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            if (!TextUtils.isEmpty(text))
                editText.setSelection(text.length());
        }
        builder.setView(editText);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String input = editText.getText().toString();
                if (type == 0) {
                    // for Topic
                    final String topic = input;
                    chatDetail.updateChatTopic(input, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            EvrizoAlertsManager.getInstance().toastResource(R.string.chat_topic_updated, Toast.LENGTH_SHORT);
                            // On success the toolbar, the title row and the cached topic are
                            // updated. The chat object itself keeps its old topic until the next
                            // reload.
                            toolbar.setTitle(topic);
                            titleView.setText(topic);
                            ChatSettingsFragment.this.topic = topic;
                        }

                        @Override
                        public void onError(int code, String message) {
                            EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_update_chat_topic, Toast.LENGTH_SHORT);
                        }
                    });
                } else if (type == 3) {
                    // for chat Description
                    final String description = input;
                    chatDetail.updateChatDescription(input, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            descriptionView.setText(description);
                            // After the description view is set, the chat and members are fetched
                            // again from the repository.
                            reloadChat();
                        }

                        @Override
                        public void onError(int code, String message) {
                            EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_set_description, Toast.LENGTH_SHORT);
                        }
                    });
                } else if (type == 2) {
                    // duplicate
                    if (TextUtils.isEmpty(input)) {
                        // An empty name becomes "NewChat" before the duplicate request is sent. A
                        // failed duplicate gives no feedback.
                        input = "NewChat";
                    }
                    chatDetail.duplicateChat(input, new ApiCallback<Chat>() {
                        @Override
                        public void onCompleted(Chat chat) {
                            EvrizoAlertsManager.getInstance().toast("Duplication done.", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, null);
        builder.show();

    }

    /**
     * Puts the chat owner first and the current user second; every other pair compares equal.
     * Collections.sort is stable, so the rest keep the server's order. For example, [B, me, owner]
     * becomes [owner, me, B]. It reads chat at compare time, so chat must be set while sorting,
     * and it returns early only when both users are null.
     */
    private final Comparator<User> memberComparator = new Comparator<User>() {
        @Override
        public int compare(User lhs, User rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            }

            User owner = chat.getOwner();
            if (owner.equals(lhs) && !owner.equals(rhs))
                return -1;
            if (owner.equals(rhs) && !owner.equals(lhs))
                return 1;
            if (lhs !=null && lhs.isMyself() && !rhs.isMyself())
                return -1;
            if (lhs !=null && rhs.isMyself() && !lhs.isMyself())
                return 1;
            return 0;
        }
    };

    /**
     * Owners get the delete wording and everyone else gets the leave wording. Group chats also get
     * the meetings-removal note. Confirming deletes nothing here: it only reports the choice to
     * the target fragment.
     */
    private void showDeleteOrLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title, message;
        if (isCurrentUserOwner()) {
            title = getString(R.string.delete_confirmation);
            message = getString(R.string.collaboration_delete_confirmation);
        } else {
            title = getString(R.string.leave_confirmation);
            message = getString(R.string.collaboration_leave_confirmation);
        }
        if (!chat.isIndividualChat())
            title = title + " " + getString(R.string.meetings_removal_message);
        builder.setTitle(message);
        builder.setMessage(title);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResultAndDismiss(true);
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Returns false until the members have loaded. Any control that depends on editor rights
     * therefore appears only after loadMembers completes.
     */
    private boolean isCurrentUserEditor() {
        if (members != null) {
            for (ChatMember member : members) {
                if (member.isMyself()) {
                    // only the first entry for the current user counts
                    return member.getAccessType() == Chat.MemberAccessType.EDITOR;
                }
            }
        }
        return false;
    }

    private boolean isCurrentUserOwner() {
        // Depends only on the chat's owner, not on the member list, so it works before the members
        // load.
        return (chat != null && chat.getOwner().isMyself());
    }

    private void onCropResult(CropImageView.CropResult result) {
        // A cancelled or failed crop does nothing. On success, the cropped image's local file path
        // is uploaded as the cover.
        if (result.isSuccessful()) {
            String path = result.getUriFilePath(requireContext(),
                    false);
            uploadCover(path);
        }
    }

    /**
     * Does nothing when chatDetail is null, for example after onDestroy. On error, the previous
     * list and rows stay as they were. Each completed load renders the list collapsed, so an
     * expanded list shrinks back to five rows after every reload.
     */
    private void loadMembers() {
        if (chatDetail != null) {
            chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
                @Override
                public void onCompleted(List<ChatMember> contacts) {
                    members = contacts;
                    Collections.sort(members, memberComparator);
                    setupMembersView();
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    private void setResultAndDismiss(boolean deleted) {
        // Hand the chat back to the target fragment, flagged when it is to be deleted or left
        Intent returnIntent = new Intent();
        returnIntent.putExtra("chatObj", chat);
        if (deleted)
            returnIntent.putExtra("delete", true);
        // The target's onActivityResult is called directly with RESULT_OK and the chat under
        // "chatObj". The "delete" extra is added only when the flag is true.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        dismiss();
    }


    /**
     * Returns null for null input. A ChatMember gets a member row, showAllKey gets the "show all"
     * row, and any other object gets the invite row.
     */
    private View createMemberView(Object item) {
        if (item == null)
            return null;
        View menuView;
        if (item instanceof ChatMember) {
            final ChatMember member = (ChatMember) item;
            menuView = LayoutInflater.from(getActivity()).inflate(R.layout.mc_item_invited_members, null);
            final CircleImageView avatar =
                    (CircleImageView) menuView.findViewById(R.id.iv_member_avatar);
            TextView nameView = (TextView) menuView.findViewById(R.id.tv_member_name);
            TextView organizationView = (TextView) menuView.findViewById(R.id.tv_member_org);
            TextView roleView = (TextView) menuView.findViewById(R.id.tv_member_role);
            ImageView actionView = (ImageView) menuView.findViewById(R.id.more_action);
            // user.fetchAvatar
            member.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String path) {
                    Logger2.debug(TAG, "user.fetchAvatar : " + path);
                    Picasso.get().load("file://" + path)
                            .placeholder(R.drawable.ic_avatar)
                            .into(avatar);
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            // name.
            String memberName;
            // The display name falls back from "first last" to the first name, then the last name,
            // then the unique id. For example, first "Ana" with an empty last name gives "Ana",
            // and two empty names give the unique id.
            if (!TextUtils.isEmpty(member.getFirstName()) && !TextUtils.isEmpty(member.getLastName())) {
                memberName = String.format("%s %s", member.getFirstName(), member.getLastName());
            } else if (!TextUtils.isEmpty(member.getFirstName())) {
                memberName = member.getFirstName();
            } else {
                 memberName = member.getLastName();
            }
            if (TextUtils.isEmpty(memberName)) {
                memberName = member.getUniqueId();
            }
            if (!member.isMyself()) {
                nameView.setText(memberName);
            } else {
                nameView.setText(memberName + " (" + getString(R.string.Me) + ")");
            }

            // The member's title fills the organization line, and the line is hidden when the
            // title is empty.
            String organization = member.getTitle();
            if (TextUtils.isEmpty(organization)) {
                organizationView.setVisibility(View.GONE);
            } else {
                organizationView.setVisibility(View.VISIBLE);
                organizationView.setText(organization);
            }

            // Role
            String role = member.getAccessType().name();
            // Known access types map to localized labels, and NONE is shown as Viewer. Any other
            // enum value keeps its raw name from the line above.
            switch (member.getAccessType()) {
                case VIEWER:
                case NONE:
                    role = getString(R.string.Viewer);
                    break;
                case EDITOR:
                    role = getString(R.string.Editor);
                    break;
                case OWNER:
                    role = getString(R.string.Owner);
                    break;
            }
            roleView.setText(role);

            // Action View
            View.OnClickListener showPopupMenu = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member is read from the clicked row's tag, not from the enclosing
                    // variable. The tag is set only on rows that get this listener.
                    final ChatMember member = (ChatMember) v.getTag();
                    final PopupMenu popupMenu = new PopupMenu(getContext(),
                            v.findViewById(R.id.anchor_popup_menu));
                    // Every non-owner can be removed. Role changes appear only for an owner: NONE
                    // gets items 10, 11 and 12; VIEWER gets only 11; EDITOR gets only 12; OWNER
                    // gets none. Item ids: 1 removes, 10 makes owner, 11 makes editor and 12 makes
                    // viewer.
                    if (member.getAccessType() != Chat.MemberAccessType.OWNER)
                        popupMenu.getMenu().add(Menu.NONE, 1, 0, R.string.Remove);
                    if (isCurrentUserOwner()) {
                        switch (member.getAccessType()) {
                            case NONE:
                                popupMenu.getMenu().add(Menu.NONE, 10, 0, com.belrazo.sdk.R.string.Make_Owner);
                                popupMenu.getMenu().add(Menu.NONE, 11, 0, com.belrazo.sdk.R.string.Make_Editor);
                                popupMenu.getMenu().add(Menu.NONE, 12, 0, com.belrazo.sdk.R.string.Make_Viewer);
                                break;
                            case VIEWER:
                                popupMenu.getMenu().add(Menu.NONE, 11, 0, com.belrazo.sdk.R.string.Make_Editor);
                                break;
                            case EDITOR:
                                popupMenu.getMenu().add(Menu.NONE, 12, 0, com.belrazo.sdk.R.string.Make_Viewer);
                                break;
                        }
                    }
                    UiUtils.setMenuTextColor(ChatSettingsFragment.this.getContext(), popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each action is asynchronous, and success reloads the chat and
                            // members. On failure, removal shows a toast, the owner change is
                            // logged, and the editor and viewer changes fail silently.
                            switch (item.getItemId()) {
                                case 1:
                                    chatDetail.removeMember(member.getUniqueId(), member.getOrgId(), new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void aVoid) {
                                            reloadChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            EvrizoAlertsManager.getInstance().toast("Failed to remove member.", Toast.LENGTH_SHORT);
                                        }
                                    });
                                    break;

                                case 10: {
                                    chatDetail.updateUserAccessType(member, Chat.MemberAccessType.OWNER, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void aVoid) {
                                            //refresh UI to show the updates..
                                            reloadChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            Log.d(TAG, "updateUserAccessType(user : " + message);
                                        }
                                    });
                                    break;
                                }
                                case 11: {
                                    chatDetail.updateUserAccessType(member, Chat.MemberAccessType.EDITOR, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void aVoid) {
                                            //refresh UI to show the updates..
                                            reloadChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {

                                        }
                                    });
                                    break;
                                }
                                case 12: {
                                    chatDetail.updateUserAccessType(member, Chat.MemberAccessType.VIEWER, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void aVoid) {
                                            //refresh UI to show the updates..
                                            reloadChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {

                                        }
                                    });
                                    break;
                                }
                            }
                            // Reports the menu click as not consumed, after the request has
                            // already been started.
                            return false;
                        }
                    });

                    popupMenu.show();
                }
            };

            // Rows get no menu for the current user, for the owner, in individual chats, or when
            // the current user is neither editor nor owner. INVISIBLE keeps the icon's space, so
            // all rows stay aligned.
            if (member.isMyself() || member.getAccessType() == Chat.MemberAccessType.OWNER
                    || chat.isIndividualChat() || !(isCurrentUserEditor() || isCurrentUserOwner())) {
                actionView.setVisibility(View.INVISIBLE);
            } else {
                menuView.setTag(member);
                menuView.setOnClickListener(showPopupMenu);
            }
        } else {
            menuView = LayoutInflater.from(getActivity()).inflate(R.layout.mc_single_text_button_layout, null);
            TextView menuItem = (TextView) menuView.findViewById(R.id.tv_view);
            View.OnClickListener onClickListener;
            if (item == showAllKey) {
                menuItem.setText(R.string.show_all_members);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        renderMembers(true);
                    }
                };
            } else {
                // The invite row gets a plus icon and bold text.
                menuItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortcut_plus_b, 0, 0, 0);
                menuItem.setText(R.string.Invite);
                menuItem.setTypeface(menuItem.getTypeface(), Typeface.BOLD);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invite dialog receives the chat with isStream set to true. Its
                        // target is this fragment with CONFIRM_ADD_MEMBERS, so its result reaches
                        // onActivityResult here.
                        InviteToCollaborationDialog addRoomDialog = new InviteToCollaborationDialog();

                        Bundle argument = new Bundle();
                        argument.putBoolean("isStream", true);
                        argument.putParcelable("chatObj", chat);
                        addRoomDialog.setArguments(argument);
                        addRoomDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "add_room");
                        addRoomDialog.setTargetFragment(ChatSettingsFragment.this, CONFIRM_ADD_MEMBERS);
                    }
                };
            }

            menuView.setOnClickListener(onClickListener);
        }
        return menuView;
    }

    /**
     * Fetches the current description before opening the editor. If that fetch fails, the editor
     * still opens with empty text.
     */
    private void editStreamDescription() {
        chat.getChatDetail().getChatDescription(new ApiCallback<String>() {
            @Override
            public void onCompleted(String description) {
                showEditDialog(getString(R.string.stream_description), getString(R.string.button_ok), description, 3);
            }

            @Override
            public void onError(int errorCode, String message) {
                showEditDialog(getString(R.string.stream_description), getString(R.string.button_ok), "", 3);
            }
        });
    }

    /**
     * Asks for an oval 1:1 crop, at least 300 by 300 pixels, with up to 2x zoom and
     * accent-coloured guides and borders. RESIZE_INSIDE scales the output to fit within 1024 by
     * 1024 and keeps the ratio, so a 2000 by 2000 crop comes out as 1024 by 1024.
     */
    private void launchCropper() {
        // customize cropper using CropImageOption()
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.cropShape = CropImageView.CropShape.OVAL;
        options.allowFlipping = false;
        options.centerMoveEnabled = true;
        options.scaleType = CropImageView.ScaleType.CENTER;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        options.fixAspectRatio = true;
        options.minCropResultWidth = 300;
        options.minCropResultHeight = 300;
        options.maxZoom = 2;
        options.cropMenuCropButtonTitle = requireContext().getString(R.string.button_done);
        options.activityMenuIconColor = requireContext().getColor(R.color.accent_color);
        options.outputRequestWidth = 1024;
        options.outputRequestHeight = 1024;
        options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        options.guidelinesColor = requireContext().getColor(R.color.accent_color);
        options.borderLineColor = requireContext().getColor(R.color.accent_color);
        options.borderCornerColor = requireContext().getColor(R.color.accent_color);

        // With a null image URI, the cropper library lets the user pick the source image itself.
        cropLauncher.launch(new CropImageContractOptions(null, options));
    }

    /**
     * Does nothing when the repository is missing. Otherwise it replaces chat and chatDetail and
     * reloads the members. The topic, cover, description and mute views are not refreshed here.
     */
    private void reloadChat() {
        if (chatRepo != null) {
            chat = chatRepo.getChatById(chat.getId());
            chatDetail = chat.getChatDetail();
            loadMembers();
        }
    }

    /**
     * The duplicate row is left GONE for every user. The leave/delete row switches to "Leave" for
     * non-owners, and owners keep the layout's text.
     */
    private void setupOwnerActions() {

        TextView duplicate = rootView.findViewById(R.id.duplicate_tv);
        duplicate.setOnClickListener(this);
        duplicate.setVisibility(View.GONE);

        TextView leaveOrDelete = rootView.findViewById(R.id.delete_or_leave_tv);
        leaveOrDelete.setOnClickListener(this);

        boolean isCurrentUserOwner = isCurrentUserOwner();
        if (!chat.isIndividualChat() && isCurrentUserOwner)
            duplicate.setVisibility(View.GONE);

        if (!isCurrentUserOwner)
            leaveOrDelete.setText(R.string.Leave);
    }

    private void setupChatDetails() {
        // Individual chats hide the topic, cover and description rows and skip binding them, so
        // titleView, descriptionView and coverImage stay unset for those chats. Group chats bind
        // and fetch all three for every user but show the rows only to the owner.
        if (chat.isIndividualChat()) {
            rootView.findViewById(R.id.topic_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.cover_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.stream_description_layout).setVisibility(View.GONE);
        } else {
            if (isCurrentUserOwner()) {
                rootView.findViewById(R.id.topic_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.stream_description_layout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.topic_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.cover_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.stream_description_layout).setVisibility(View.GONE);
            }

            coverImage = (CircleImageView) rootView.findViewById(R.id.chat_cover_iv);

            rootView.findViewById(R.id.cover_layout).setOnClickListener(this);
            // NO_CACHE stops Picasso's memory cache from serving an older image loaded from the
            // same file path.
            chat.fetchCover(new ApiCallback<String>() {
                @Override
                public void onCompleted(String path) {
                    Logger2.debug(TAG, "mChat.fetchCover : " + path);
                    Picasso.get().load("file://" + path)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .placeholder(R.drawable.ic_miteam_default)
                            .into(coverImage);
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });

            titleView = (TextView) rootView.findViewById(R.id.chat_title_tv);
            rootView.findViewById(R.id.topic_layout).setOnClickListener(this);
            titleView.setText(chat.getTopic());

            descriptionView = (TextView) rootView.findViewById(R.id.chat_des_tv);
            chatDetail.getChatDescription(new ApiCallback<String>() {
                @Override
                public void onCompleted(String description) {
                    descriptionView.setText(description);
                }

                @Override
                public void onError(int errorCode, String message) {
                    EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_set_description, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * The first call sets the checked state before attaching the listener, so the initial value is
     * not sent back. On later calls the earlier listener is still attached, so setChecked calls
     * setNotificationMuted whenever the stored value differs from the switch.
     */
    private void setupMuteSwitch() {
        muteSwitch = (SwitchCompat) rootView.findViewById(R.id.btn_switch);
        boolean isMuted = isChatMuted();
        Logger2.info(TAG, "setMute() mute = {}- {} , " + isMuted + " , " + chat.getId());
        muteSwitch.setChecked(isMuted);
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationMuted(isChecked);
            }
        });
    }

    private void setupMembersView() {
        membersContainer = (ViewGroup) rootView.findViewById(R.id.members_container);
        renderMembers(false);
    }

    /**
     * Sends the new mute state and only logs the result. The switch is not changed back if the
     * call fails.
     */
    private void setNotificationMuted(boolean nofityOnOff) {
        Logger2.debug(TAG, "setNotificationOnOff : " + nofityOnOff + " , " + chat.getId());
        chat.setMute(nofityOnOff, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Logger2.debug(TAG, "Set Mute on Complete : " + aVoid);
            }

            @Override
            public void onError(int errorCode, String message) {
                Logger2.debug(TAG, "Set Mute onError : " + errorCode + " , " + message);
            }
        });
    }

    private void setupDescriptionClick() {
        ViewGroup viewgroup = rootView.findViewById(R.id.stream_description_layout);
        viewgroup.setOnClickListener(this);
    }

    /**
     * Storing the dialog in the static field lets any instance's onPause dismiss it. A newer call
     * replaces the reference, and the dismiss listener clears it only when the dialog being
     * dismissed is still the stored one.
     */
    public static void showMessage(String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.setOnDismissListener(dialog -> {
            if (currentDialog == dialog)
                currentDialog = null;
        });
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Posts reloadChat to the main thread after 900 ms.
     */
    public void reloadChatDelayed() {
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                reloadChat();
            }
        }, 900);
    }

    /**
     * The spinner stays on until the upload callback returns. On success the local cropped file is
     * shown at once, without waiting for a refetch. Turning off indicators changes the shared
     * Picasso singleton, not just this load.
     */
    private void uploadCover(final String path) {
        swipeRefresh.setRefreshing(true);
        chatDetail.updateChatCover(path, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Logger2.debug(TAG, "mChatDetail.updateChatCover : " + aVoid);
                Picasso picasso = Picasso.get();
                picasso.setIndicatorsEnabled(false);
                picasso.load("file://" + path)
                        .placeholder(R.drawable.ic_miteam_default)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(coverImage);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(int errorCode, String message) {
                swipeRefresh.setRefreshing(false);
                EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_change_cover_image, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Fetches the repository if needed and restores chat from the arguments if it is null. It
     * closes the screen when there is no chat id or no repository. The order matters: chatDetail
     * must be set before loadMembers and setupChatDetails use it.
     */
    private void updateViews() {
        if (chatRepo == null)
            chatRepo = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getChatRepo();

        String chatId = chat == null ? null : chat.getId();
        if (chat == null && getArguments() != null && getArguments().containsKey("chatObj")) {
            chat = getArguments().getParcelable("chatObj");
            chatId = chat.getId();
        }

        if (TextUtils.isEmpty(chatId) || chatRepo == null) {
            dismiss();
            return;
        }

        // The repository's copy replaces the argument copy, so later reads see its current topic,
        // mute flag and detail object.
        chat = chatRepo.getChatById(chat.getId());
        chatDetail = chat.getChatDetail();

        toolbar.setTitle(chat.getTopic());
        loadMembers();
        setupChatDetails();
        setupMuteSwitch();
        setupDescriptionClick();
        setupOwnerActions();
    }

    /**
     * Clears the container and rebuilds it. Editors and owners of group chats get the invite row
     * first. In collapsed mode, more than 5 members gives the first 5 rows and then the "show all"
     * row: 7 members give 5 rows plus "show all", while exactly 5 give all 5 rows with no extra
     * row.
     */
    private void renderMembers(boolean showAll) {
        if (membersContainer == null || members == null)
            return;

        membersContainer.removeAllViews();
        int maxCount = 5;
        if (!chat.isIndividualChat() && (isCurrentUserEditor() || isCurrentUserOwner())) {
            View view = createMemberView(inviteItemKey);
            membersContainer.addView(view);
        }
        if (!showAll && members.size() > maxCount) {
            // show max 5 members
            View view;
            // Indices 0 to 4 add member rows. At index 5 the "show all" row is added and the loop
            // stops.
            for (int i = 0; i < members.size(); i++) {
                if (i < maxCount) {
                    view = createMemberView(members.get(i));
                    membersContainer.addView(view);
                }
                if (i >= maxCount) {
                    view = createMemberView(showAllKey);
                    membersContainer.addView(view);
                    break;
                }
            }
        } else {
            for (User member : members) {
                View view = createMemberView(member);
                membersContainer.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cover_layout) {
            // Only the owner can change the cover. Without camera permission the request is made
            // and nothing else happens here; a later grant is handled in
            // onRequestPermissionsResult.
            if (isCurrentUserOwner()) {
                if (PermissionsHandler.getInstance().hasCameraPermissions()) {
                    launchCropper();
                } else {
                    PermissionsHandler.getInstance().requestCameraPermission(getActivity());
                }

            }
        } else if (v.getId() == R.id.topic_layout) {
            // Prefills the topic editor with the cached topic when one exists, otherwise with the
            // chat's topic.
            showEditDialog(getString(R.string.Topic), getString(R.string.button_ok),
                    TextUtils.isEmpty(topic) ? chat.getTopic() : topic, 0);
        } else if (v.getId() == R.id.stream_description_layout) {
            editStreamDescription();
        } else if (v.getId() == R.id.duplicate_tv) {
            showEditDialog("Duplicate", "OK", chat.getTopic(), 2);
        } else if (v.getId() == R.id.delete_or_leave_tv) {
            // The leave/delete dialog opens only when the repository is available.
            if (chatRepo != null)
                showDeleteOrLeaveDialog();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the views and the chat argument are set up here. The rest of the setup needs
        // chatDetail from the repository and runs in onResume through updateViews.
        rootView = inflater.inflate(R.layout.mc_activity_settings, container, false);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        toolbar = rootView.findViewById(R.id.toolbar);
        // Each edit is sent when it is confirmed in its own dialog, so the toolbar's done item is
        // hidden.
        toolbar.getMenu().findItem(R.id.rp_picker_done_item).setVisible(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Bundle argument = this.getArguments();
        // A missing argument or missing client delegate closes the screen. The rest of this method
        // still runs and returns the view.
        if (argument != null && argument.containsKey("chatObj")) {
            chat = argument.getParcelable("chatObj");
            if (chat != null)
                toolbar.setTitle(chat.getTopic());
        } else
            dismiss();

        if (ChatClient.getClientDelegate() == null)
            dismiss();

        chatRepo = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getChatRepo();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cleanup the detail is set to null, so a later loadMembers call does nothing.
        if (chatDetail != null) {
            chatDetail.cleanup();
            chatDetail = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog from showMessage is dismissed. The edit, delete and popup dialogs stay
        // open.
        if (null != currentDialog)
            currentDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // Runs the full setup again. The spinner is hidden after a fixed 1000 ms, whether or not
        // the asynchronous loads have finished.
        updateViews();
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 is handled. The cropper launches only when every listed permission
        // was granted. Any denial sets allGranted to false, so the overlay check can never launch
        // it. An empty permissions array leaves both flags true and launches the cropper.
        if (requestCode == 3) {
            boolean permitted = true;
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {

                int grantResult = grantResults[i];

                String permission = permissions[i];

                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    Logger2.debug("Permissions", "Permission Granted: " + permission);
                } else if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permitted = PermissionsHandler.getInstance().canDrawOverlays();
                    allGranted = false;
                }
            }

            if (permitted && allGranted) {
                launchCropper();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns setup on every resume, so the screen picks up repository changes made while it
        // was paused, such as after cropping or inviting.
        updateViews();
    }

}
