/*
 * Shows a meeting's shared pages in a MeetBinderPager and acts as the IPageControl for the page
 * fragments its adapter creates. The object id, shared page id and file-share flag come from
 * setters or, after recreation, from the saved bundle, and onCreateView turns them into a
 * CorePagerVO that opens the pager at the shared page. Page selections, annotation, signature,
 * laser pointer and image-pick callbacks go out to the OnSharingViewEventListener. Laser pointer,
 * video status and finish-annotation calls from outside go in to the adapter's primary
 * PageFragment. Many IPageControl methods are empty or return a fixed default such as null, false
 * or 0.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rendarix.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.core.R;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.List;

/**
 * The adapter receives this fragment at creation, so the IPageControl methods below are the
 * callbacks its pages use.
 */
public class SharingPageFragment extends Fragment implements IPageControl {

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back, so a recreated fragment
     * reopens the same object and page.
     */
    public static final String ARGS_OBJECT_ID = "objectId";
    public static final String ARGS_PAGE_ID = "pageId";
    public static final String ARGS_IS_FILE_SHARE = "is_file_share";

    /**
     * Null until a listener is set and again after onDestroyView; each forwarding method checks
     * it, so events arriving without a listener are dropped.
     */
    private OnSharingViewEventListener sharingUIEventListener;
    private static final String LOG_TAG = "SharingPageFragment";

    protected MeetPagerAdapter mPagerAdapter;
    protected String mObjectId;
    protected View mRootView;
    protected CorePagerVO mPagerVO;
    protected MeetBinderPager mPager;
    protected String mSharingPageId;
    private boolean fileShare;
    /**
     * Kept so a pager built later in onCreateView starts with the value last passed to
     * setPresenter; false until then.
     */
    private boolean pageSwitchEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the bundle values replace whatever the setters stored; on first creation
        // the setters alone supply them.
        if (savedInstanceState != null) {
            mObjectId = savedInstanceState.getString(ARGS_OBJECT_ID);
            mSharingPageId = savedInstanceState.getString(ARGS_PAGE_ID);
            fileShare = savedInstanceState.getBoolean(ARGS_IS_FILE_SHARE);
        }
        // The provider is told only about file-share fragments, and only while a session provider
        // exists. onDestroy sends the matching destroyed call.
        if (fileShare && getFilePresentingProvider() != null) {
            getFilePresentingProvider().onSharingFragmentCreated(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subclasses may supply another layout through getLayoutId, but it must contain a
        // MeetBinderPager with the pager id or the calls below fail.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mPager = mRootView.findViewById(R.id.pager);
        // Applies a presenter flag that may have been set before the view existed.
        mPager.setPageSwitchEnabled(pageSwitchEnabled);
        // The androidx ViewPager raises a limit below 1 to its default of 1, so neighbouring pages
        // are still kept.
        mPager.setOffscreenPageLimit(0);
        mPagerAdapter = new MeetPagerAdapter(getChildFragmentManager(), this);

        // The pager value object holds a binder with this object id (null if setObjectId was never
        // called) and the shared page.
        mPagerVO = new CorePagerVO();
        BinderObject binder = new BinderObject();
        binder.setObjectId(mObjectId);
        mPagerVO.setBinder(binder);
        if (mSharingPageId != null) {
            // The pager opens at the shared page once its pages are loaded.
            BinderPage sharing = new BinderPage();
            sharing.setObjectId(mObjectId);
            sharing.setId(mSharingPageId);
            mPagerVO.setOpenedPage(sharing);
        }

        mPager.setTag(mPagerVO);
        mPager.setAdapter(mPagerAdapter);
        // Only an empty pager is acted on, by logging; file updates, sorting and selection are
        // ignored, and returning false declines the delete dialog.
        mPager.setOnCorePagerListener(new CorePagerView.OnCorePagerListener() {
            @Override
            public void notifyFileUpdated(BinderFile binderFile) {
                // do nothing
            }

            @Override
            public void sortFiles(List<EntityBase> files) {
                // do nothing
            }

            @Override
            public boolean showFileDeleteDialog() {
                return false;
            }

            @Override
            public void notifyPageSelected(int newActivedPage) {
                // do nothing
            }

            @Override
            public void notifyPagerEmpty() {
                Log.w(LOG_TAG, "notifyPagerEmpty");
            }
        });

        mPager.setOnPageContainerListener(new BinderPager.OnPageContainerListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent event) {
                // do nothing
            }

            @Override
            public void onPlayAudio(String audioUrl) {
                // The URL is parsed and handed to the device utility with the hosting activity.
                CoreDeviceUtil.playAudio(getActivity(), Uri.parse(audioUrl));
            }

            @Override
            public void onLongTapConfirmed(MotionEvent e) {
                // do nothing
            }

            @Override
            public void onPlayVideo(String videoUrl, String videoMimeType) {
                CoreDeviceUtil.playVideo(getActivity(), Uri.parse(videoUrl), videoMimeType, true);
                // Video status is reported only while this side may switch pages, with the fixed
                // values 10 and 0L, and only if a listener is set.
                if (pageSwitchEnabled && sharingUIEventListener != null) {
                    sharingUIEventListener.setVideoStatus(mSharingPageId, 10, 0L);
                }
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // The selected position is mapped to the adapter's page and cast to BinderPage
                // before it reaches the listener.
                BinderPage binderPage = (BinderPage) mPagerAdapter.getPage(position);
                if (sharingUIEventListener != null) {
                    sharingUIEventListener.onPageSelected(binderPage);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The view tree is released and the listener dropped before super.onDestroyView.
        releaseViewTree(mRootView);
        clearSharingUIEventListener();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider is looked up again here, so if the session provider is gone by now, no
        // destroyed call is made.
        if (fileShare && getFilePresentingProvider() != null) {
            getFilePresentingProvider().onSharingFragmentDestroyed(this);
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same three values that onCreate restores.
        outState.putString(ARGS_OBJECT_ID, mObjectId);
        outState.putString(ARGS_PAGE_ID, mSharingPageId);
        outState.putBoolean(ARGS_IS_FILE_SHARE, fileShare);
    }

    /**
     * Takes effect in the view only if called before onCreateView, which copies it into the pager
     * value object.
     */
    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    /**
     * Like setObjectId, read only in onCreateView; without it the pager gets no opened page.
     */
    public void setSharingPageId(String sharingPageId) {
        mSharingPageId = sharingPageId;
    }

    /**
     * Must be called before onCreate for the provider registration there to happen.
     */
    public void setIsFileShare(boolean isFileShare) {
        this.fileShare = isFileShare;
    }

    public void setOnSharingUIEventListener(OnSharingViewEventListener listener) {
        sharingUIEventListener = listener;
    }

    /**
     * Returns null until onCreateView has created the adapter; otherwise the adapter's page at the
     * pager's current position.
     */
    public EntityBase getCurrentPage() {
        int position = getCurrentItem();
        if (mPagerAdapter != null) {
            return mPagerAdapter.getPage(position);
        }
        return null;
    }

    /**
     * Returns -1 when no pager exists yet.
     */
    protected int getCurrentItem() {
        if (mPager != null) {
            return mPager.getCurrentItem();
        }
        return -1;
    }

    /**
     * The shared page is asked of the listener rather than taken from the pager value object, and
     * is null without a listener.
     */
    public BinderPage getSharingPage() {
        if (sharingUIEventListener != null) {
            return sharingUIEventListener.getSharingPage();
        }
        return null;
    }

    @Override
    public void onEnterPassword(BinderFile page) {

    }

    @Override
    public void onDownloadRequested(String fileName, String fileUrl, String fileMimeType, long fileSize, String binderId, String objectId) {

    }

    /**
     * Updates a live pager and stores the flag for later views. For example, if this is called
     * before onCreateView, mPager is null, only the field changes, and onCreateView applies it.
     */
    public void setPresenter(boolean isPresenter) {
        if (mPager != null) {
            mPager.setPageSwitchEnabled(isPresenter);
        }
        pageSwitchEnabled = isPresenter;
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTag) {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onCreateAudioBubble(bubbleTag);
        }
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTag) {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onEditAudioBubble(bubbleTag);
        }
    }

    @Override
    public void getSelectElement(SvgElement selectedElement) {

    }

    @Override
    public void notifyPageSetInvalid() {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawTool) {

    }

    @Override
    public void updateSigner() {

    }

    @Override
    public void editInitials() {

    }

    @Override
    public void editSignature() {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onEditSignature();
        }
    }

    @Override
    public String getSignaturePath() {
        String path = null;
        // Reads the path from the private "belrazo_cfg" preferences; returns null when no path was
        // stored.
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        // Only the stored signature path is read; getInitialsPath below always returns null.
        if (settings != null) {
            path = settings.getString("KEY_SIGNATURE_PATH", null);
        }
        return path;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public boolean isAllElementSigned(String originPageId) {
        return false;
    }

    @Override
    public void checkSigneeHasElement(BinderPageElement page) {

    }

    @Override
    public boolean isMeetInProgress() {
        return false;
    }

    /**
     * The laser pointer, video and annotation calls act on the adapter's primary fragment and do
     * nothing when there is no adapter or primary item.
     */
    public void clearLaserPointer(BinderPage page) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().clearLaserPointer();
        }
    }

    public void moveLaserPointerTo(BinderPage page, long x, long y) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().moveLaserPointerTo(x, y);
        }
    }

    public void onVideoStatusUpdate(BinderPage page, int status, long time) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().onVideoStatusUpdate(page, status, time);
        }
    }

    public void doneAnnotation() {
        if (getPrimaryFragment() != null) {
            // Passing true to doneEdit ends editing on the primary page.
            getPrimaryFragment().doneEdit(true);
        }
    }

    /**
     * The cast assumes the adapter's primary item is a PageFragment; any other type would throw a
     * ClassCastException.
     */
    public PageFragment getPrimaryFragment() {
        if (mPagerAdapter == null) {
            return null;
        }
        return (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public void addPositionComment(float xPecent, float yPecent) {

    }

    @Override
    public void showPositionComment(BinderPositionComment positionComment) {

    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public void showBubblePlayIndicator(boolean show, RectF hitRect) {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onShowBubblePlayIndicator(show, hitRect);
        }
    }

    @Override
    public void showActionPanel() {

    }

    @Override
    public void hideActionPanel() {

    }

    @Override
    public void showActionBarRightButton(boolean enable) {

    }

    @Override
    public void showStrokeSettingButton(Integer brushColor, float thickness) {

    }

    @Override
    public void showBubbleText(String content, float xf, float yf, Integer color, float fontSize, Integer orientation, float opacity, Typeface typeFace) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData tag, float wPercent, float hPercent) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    /**
     * Only the listener is told about undo; the bus event follows the redo update.
     */
    @Override
    public void setUndoEnabled(boolean enable) {
        if(sharingUIEventListener != null) {
            sharingUIEventListener.onSetUndoEnabled(enable);
        }
    }

    @Override
    public void setRedoEnabled(boolean enable) {
        if(sharingUIEventListener != null) {
            sharingUIEventListener.onSetRedoEnabled(enable);
        }
        postUndoRedoChanged();
    }

    /**
     * The meet hears whether the annotation on the page can be undone or redone now (2306), once both are set:
     * the UndoRedoManager sets undo, then redo.
     */
    private static void postUndoRedoChanged() {
        MxMeetBusProvider.MeetAnnotationEvent event = new MxMeetBusProvider.MeetAnnotationEvent(2306);
        // The provider asks UndoRedoManager each time it is called, so receivers see the state at
        // query time, not the flag passed to setRedoEnabled.
        event.param1 = new AnnotationToolProvider() {
            @Override
            public boolean canUndo() {
                return UndoRedoManager.getInstance().canUndo();
            }

            @Override
            public boolean canRedo() {
                return UndoRedoManager.getInstance().canRedo();
            }
        };
        MxMeetBusProvider.post(event);
    }

    @Override
    public RectF adjustRectF(RectF rectF) {
        return null;
    }

    @Override
    public void showSelectContextMenu(RectF selectRect, ShapeDrawStyle shapeDrawStyle, boolean canAudio) {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onShowSelectContextMenu(selectRect, shapeDrawStyle, canAudio);
        }
    }

    @Override
    public void hideSelectContextMenu() {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onHideSelectContextMenu();
        }
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showGenericError() {

    }

    @Override
    public void onLaserPointerMoved(String pageId, long xBasis1000, long yBasis1000) {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onLaserPointerMoved(pageId, xBasis1000, yBasis1000);
        }
    }

    @Override
    public void onLaserPointerCleared(String pageId) {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onLaserPointerCleared(pageId);
        }
    }

    @Override
    public void pickImage() {
        if (sharingUIEventListener != null) {
            sharingUIEventListener.onPickImage();
        }
    }

    /**
     * release the view and subviews background drawable
     */
    private void releaseViewTree(View view) {
        // A null view, as before onCreateView, ends the recursion at once.
        if (view == null) return;

        if (view.getBackground() != null) {
            // Detaching the callback stops the background drawable from holding a reference back
            // to the view.
            view.getBackground().setCallback(null);
        }
        // Clearing the drawable lets the image view release its bitmap reference.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its children are left as they are.
        boolean isAdapter = view instanceof AdapterView<?>;
        if (view instanceof ViewGroup && !isAdapter) {
            // Children are released depth-first, and only then removed from the group.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                releaseViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Clearing the listener here means callbacks from a pager outliving the view are not
     * delivered.
     */
    private void clearSharingUIEventListener() {
        if (sharingUIEventListener != null) {
            sharingUIEventListener = null;
        }
    }

    private MxFilePresentingProvider getFilePresentingProvider() {
        // Returns null when no session provider exists, so onCreate and onDestroy skip the
        // provider calls; otherwise the session provider's file-presenting provider is returned.
        if (MxSessionManager.getInstance().getSessionProvider() == null) {
            return null;
        }
        return MxSessionManager.getInstance().getSessionProvider().getFilePresentingProvider();
    }


}
