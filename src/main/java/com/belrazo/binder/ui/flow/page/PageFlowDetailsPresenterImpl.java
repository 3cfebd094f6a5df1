/*
 * Presents the details of a flow whose base object is a page: binder change callbacks are matched
 * against the page and its file, and the view is told when either was updated or deleted. Comments
 * on the page are created, edited and deleted through a page profile interactor, which exists only
 * from onBinderLoadSuccess until cleanup; the send and edit methods quietly do nothing outside
 * that window. A subscribed action event copies the page's file into another binder, with progress
 * shown until the copy finishes. The base object, view, file interactor, flow and chat controller
 * are all inherited state.
 */
package com.belrazo.binder.ui.flow.page;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PageFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderPage> {
    public static final String TAG = PageFlowDetailsPresenterImpl.class.getSimpleName();
    /**
     * Null before the binder loads and again after cleanup; every method that uses it checks for
     * null first.
     */
    private PageProfileInteractor profileInteractor;


    @Override
    public void cleanup() {
        // The base class cleans up first; nulling the interactor afterwards turns any later
        // comment call into a no-op.
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    /**
     * Needs a feed that carries a page comment and a live interactor, otherwise it returns
     * silently. The outcome is only logged; the view is not changed here.
     */
    protected void deletePageComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderComment comment = feed.getPageComment();
        if (comment == null || profileInteractor == null) {
            return;
        }
        profileInteractor.deleteComment(comment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> fileList) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    /**
     * Tells the view the base object was deleted when any deleted file has the page file's id. For
     * example, deleting files with ids A and B while the page's file has id B stops at B and
     * notifies once.
     */
    @Override
    public void onBinderFilesDeleted(List<BinderFile> fileList) {
        Log.i(TAG, "onBinderFilesDeleted");
        boolean found = false;
        for (BinderFile file : fileList) {
            BinderFile baseObject = mBaseObject.getFile();
            // This return leaves the whole method, so a page with no file never triggers a
            // notification. An empty list never enters the loop and also notifies nothing.
            if (baseObject == null) {
                return;
            }
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                found = true;
                break;
            }
        }
        if (found && mView != null) {
            mView.notifyBaseObjectDelete();
        }
    }

    /**
     * Same id match as for deletion, but the view is told to refresh instead of to close.
     */
    @Override
    public void onBinderFilesUpdated(List<BinderFile> fileList) {
        Log.i(TAG, "onBinderFilesUpdated");
        boolean found = false;
        for (BinderFile file : fileList) {
            BinderFile baseObject = mBaseObject.getFile();
            if (baseObject == null) {
                return;
            }
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                found = true;
                break;
            }
        }
        if (found && mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    /**
     * Folder changes never affect a page flow's details, so the three folder callbacks are empty.
     */
    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folderList) {
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folderList) {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folderList) {
    }

    @Override
    public void onBinderLoadSuccess(boolean bSuccess) {
        super.onBinderLoadSuccess(bSuccess);

        // The interactor is created only after the binder has loaded, so the send methods do
        // nothing until this has run. Its page is the flow's base object, read here: mBaseObject
        // is set only when the flow subscription completes, later.
        profileInteractor = new PageProfileInteractorImpl();
        // The cast assumes the flow's base object is a page.
        profileInteractor.init((BinderPage) mBinderFlow.getBaseObject(), null);
        // The chat controller's custom content listener is passed on only when a chat controller
        // exists.
        if (mChatController != null) {
            profileInteractor.setCustomChatContentListener(mChatController.getCustomChatContentListener());
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pageList) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    /**
     * Pages are matched directly against the base page's id, not through its file.
     */
    @Override
    public void onBinderPagesDeleted(List<BinderPage> pageList) {
        Log.i(TAG, "onBinderPagesDeleted");
        boolean found = false;
        for (BinderPage page : pageList) {
            if (TextUtils.equals(page.getId(), mBaseObject.getId())) {
                found = true;
                break;
            }
        }
        if (found && mView != null) {
            mView.notifyBaseObjectDelete();
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pagesList) {
        Log.i(TAG, "onBinderPagesUpdated");
        boolean found = false;
        for (BinderPage page : pagesList) {
            if (TextUtils.equals(page.getId(), mBaseObject.getId())) {
                found = true;
                break;
            }
        }
        if (found && mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only the event with this id and this action_module argument is handled; all others are
        // ignored. A missing folder argument leaves binderFolder null, and that null is passed on
        // to copyFiles.
        if (event.getId() == 119 && event.getArguments().getInt("action_module") == 3) {
            BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder binderFolder = binderFolderVO != null ? binderFolderVO.toBinderFolder() : null;
            UserBinder userBinder = (UserBinder) event.getSource();
            // The cast assumes the source is a UserBinder. A null source ends the handler before
            // progress is shown, so there is nothing to hide.
            if (userBinder == null) {
                return;
            }

            List<BinderFile> list = new ArrayList<>();
            list.add(mBaseObject.getFile());
            // Both callbacks hide the progress, so each shown progress gets exactly one hide
            // whether the copy succeeds or fails.
            showProgress();
            // The flag is read on each copy and passed as the feed-suppression argument.
            boolean bEnableSuppressFeedForCopyFile = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
            mFileInteractor.copyFiles(list, userBinder, binderFolder, bEnableSuppressFeedForCopyFile, false, null, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void sendTextMessage(String textMessage, List<String> todoList) {
        if (profileInteractor != null) {
            profileInteractor.createComment(textMessage, todoList, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment binderComment) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(String filePath, long duration, String strUrl) {
        if (profileInteractor != null) {
            // The URL takes the text argument's place, and no to-do list is sent with a voice
            // comment.
            profileInteractor.createComment(strUrl, null, filePath, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment comment) {
                    Log.i(TAG, "PAGE sendVoiceMessage(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE sendVoiceMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();
        if (mBaseObject != null) {
            BinderPage page = mBaseObject;
            BinderFile file = page.getFile();
            BinderFolder folder = file != null ? file.getParent() : null;
            mFileInteractor.subscribeSubFiles(folder, null);
        } else
            Log.w(TAG, "subscribeFileCallback: no base object!");
    }

    /**
     * Uses the same guards as deletePageComment: no feed, no page comment or no interactor means
     * nothing is sent. The result is only logged.
     */
    public void updatePageComment(final BinderFeed feed, String textMessage, List<String> todoList) {
        if (feed == null) {
            return;
        }
        BinderComment comment = feed.getPageComment();
        if (comment == null || profileInteractor == null) {
            return;
        }
        profileInteractor.updateComment(comment, textMessage, todoList, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void o) {
                Log.i(TAG, "PAGE updateComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void share(BinderPage page) {
        sharePage(page);
    }
}
