/*
 * Routes ActionEvents from the app's event bus to the most recently set BinderPresenter, and
 * handles one event id itself by copying files into a binder. start() builds the single instance,
 * and its constructor subscribes it to the bus, so no events arrive before start() runs.
 * setActivePresenter may be called before or after start(). The presenter is held only through a
 * static WeakReference, so each forwarding case checks both the reference and its referent, and
 * drops the event silently when the presenter is gone. Events whose arguments mark REQUEST_FROM as
 * MEET are ignored before any case runs.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderEventListener {
    private final static String logTag = BinderEventListener.class.getSimpleName();
    private static BinderEventListener instance = null;
    /**
     * Static and weak, so this listener does not keep a closed screen's presenter alive; each
     * setActivePresenter call replaces it.
     */
    private static WeakReference<BinderPresenter> activePresenter;

    private BinderEventListener() {
        register();
    }

    private void register() {
        BusProvider.getInstance().register(this);
    }

    public static void setActivePresenter(BinderPresenter presenter) {
        activePresenter = new WeakReference<BinderPresenter>(presenter);
    }

    /**
     * Once instance is set, later calls return without creating or registering anything.
     */
    public static void start() {
        if (instance == null)
            instance = new BinderEventListener();
    }

    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        // Arguments may be null; the MEET filter is then skipped and the event goes straight to
        // the switch.
        if (event.getArguments() != null) {
            String requestFrom = event.getArguments().getString("REQUEST_FROM");
            if ("MEET".equals(requestFrom))
                return;
        }
        // Ids without a case are ignored.
        switch (event.getId()) {
            case 132: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onDeleteBinderSuccess(event);
                    }
                }
                break;
            }
            case 136: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onRenameBinderSuccess(event);
                    }
                }
                break;
            }
            case 165: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onBinderCoverChangeSuccess(event);
                    }
                }
                break;
            }
            case 123: {
                // Unlike the other forwarding cases, this one needs non-null arguments and also
                // drops events whose REQUEST_FROM is FLOW, so an upload event without arguments is
                // never forwarded.
                if (event.getArguments() != null) {
                    String requestFrom = event.getArguments().getString("REQUEST_FROM");
                    if (!"MEET".equals(requestFrom) && !"FLOW".equals(requestFrom)) {
                        if (activePresenter != null) {
                            BinderPresenter presenter = activePresenter.get();
                            if (presenter != null) {
                                presenter.onUploadResource(event);
                            }
                        }
                    }
                }
                break;
            }
            case 145: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onImportAgentFile(event);
                    }
                }
                break;
            }
            case 129: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onSwitchToTodo(event);
                    }
                }
                break;
            }
            case 128: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onScrollToFeed(event);
                    }
                }
                break;
            }
            case 198: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onBinderInitiateAudioCall(event);
                    }
                }
                break;
            }
            case 162: {
                if (activePresenter != null) {
                    BinderPresenter presenter = activePresenter.get();
                    if (presenter != null) {
                        presenter.onChatVoiceButtonHold(event);
                    }
                }
                break;
            }
            case 121: {
                // Expects the event source to be a List of DecoratedFile whose sources are
                // BinderFile, and the tag to be a Bundle holding the target binder_id; the casts
                // are unchecked, and a null list or missing id is logged and ends handling of the
                // event.
                final List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                final String binderId = ((Bundle) event.getTag()).getString("binder_id", null);
                if (files == null || binderId == null) {
                    Log.e(logTag, "Error, files or binder is null when import pages from binder.");
                    return;
                }

                final List<BinderFile> selected = new ArrayList<>();
                for (DecoratedFile f : files) {
                    selected.add((BinderFile) f.getSource());
                }

                // A new interactor is created for each event and bound only to the target binder;
                // the callback cleans it up whether the copy completes or fails.
                final BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
                BinderObject targetBinder = new BinderObject();
                targetBinder.setObjectId(binderId);
                Parcelable parcelable = ((Bundle) event.getTag()).getParcelable("BinderFolderVO");
                // The optional target folder arrives as a Parceler-wrapped BinderFolderVO; without
                // it targetFolder stays null and is passed to copyFiles as null.
                BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(parcelable);
                BinderFolder targetFolder = binderFolderVO != null ? binderFolderVO.toBinderFolder() : null;
                // in case of copying resources from meet/file FLOW
                String sourceBoardId = ((Bundle) event.getTag()).getString("sourceBoardId", null);
                // The source board is built even when sourceBoardId is absent, in which case it
                // carries a null binder id.
                UserBinder sourceBoard = new UserBinder();
                sourceBoard.setBinderId(sourceBoardId);
                // A feature flag decides whether the copy suppresses feed entries; the event has
                // no say in it.
                boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                fileInteractor.init(targetBinder, null, null);
                // If a ChatController is registered under this binder id, the interactor gets its
                // custom chat content listener before the copy starts.
                ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
                if (chatController != null)
                    fileInteractor.setCustomChatContentListener(chatController.getCustomChatContentListener());
                fileInteractor.copyFiles(selected, sourceBoard, targetFolder, suppressFeed, false, null, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> copied) {
                        if (fileInteractor != null) fileInteractor.cleanup();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(logTag, "onError(), errorCode={}, message={}", errCode, errMsg);
                        if (fileInteractor != null) fileInteractor.cleanup();
                    }
                });
                break;
            }

        }
    }
}
