/*
 * Hosts one page of a pager. The arguments hold only the ids and whether the item is a file, so
 * the page entity is rebuilt from them when the view is created. The factory picks a container for
 * the page type, with UnknownPageContainer as the fallback. The page is set as the container's tag
 * before the container is attached. The fragment forwards its lifecycle and the meet's pointer,
 * video and edit calls to that container.
 */
package com.belrazo.binder.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * Shows one page of a pager in the container its page type needs. The page rides on the container
 * as its tag. A file without pages is shown through its first page, when it has one.
 */
public class PageFragment extends Fragment {
    private static final String ARG_OBJECT_ID = "objectId";
    private static final String ARG_ITEM_ID = "itemId";
    private static final String ARG_IS_FILE = "isFile";

    private PageContainer pageContainer;

    /**
     * Only the object id, the item id and the file flag go into the arguments, so the page is
     * rebuilt by getPage.
     */
    public static PageFragment newInstance(EntityBase page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OBJECT_ID, page.getObjectId());
        args.putString(ARG_ITEM_ID, page.getId());
        args.putBoolean(ARG_IS_FILE, page instanceof BinderFile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new entity from the stored ids. For a file it returns the file's first page, which
     * may be null, and it returns null when there are no arguments.
     */
    private BinderPage getPage() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        if (args.getBoolean(ARG_IS_FILE)) {
            BinderFile file = new BinderFile();
            file.setObjectId(args.getString(ARG_OBJECT_ID));
            file.setId(args.getString(ARG_ITEM_ID));
            return file.getFirstPage();
        }
        BinderPage page = new BinderPage();
        page.setObjectId(args.getString(ARG_OBJECT_ID));
        page.setId(args.getString(ARG_ITEM_ID));
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        BinderPage page = getPage();
        // A missing page is passed to the factory as type 1.
        pageContainer = PageContainerProvider.getPageContainerFactory().create(inflater.getContext(),
                page == null ? 1 : page.getType());
        // The factory returns null for types it cannot show, so such pages get
        // UnknownPageContainer.
        if (pageContainer == null) {
            pageContainer = new UnknownPageContainer(inflater.getContext());
        }
        // The tag must be set before the container is attached, because annotatable containers
        // read the page from their tag in onAttachedToWindow.
        pageContainer.setTag(page);
        pageContainer.onCreate(savedInstanceState);
        root.addView(pageContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checks here and below cover calls made before onCreateView has set the container.
        if (pageContainer != null) {
            pageContainer.onResume();
        }
    }

    @Override
    public void onPause() {
        // The container pauses before the fragment's own onPause runs, the reverse of the order in
        // onResume.
        if (pageContainer != null) {
            pageContainer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (pageContainer != null) {
            // The container is destroyed with the view, but the field keeps it until the next
            // onCreateView replaces it.
            pageContainer.onDestroy();
        }
        super.onDestroyView();
    }

    public PageContainer getPageContainer() {
        return pageContainer;
    }

    /** Hides the pointer a presenter in a meet showed. */
    public void clearLaserPointer() {
        if (pageContainer != null) {
            pageContainer.clearLaserPointFromServer();
        }
    }

    /** Shows the pointer of a presenter in a meet at the point, in page coordinates. */
    public void moveLaserPointerTo(long x, long y) {
        if (pageContainer != null) {
            pageContainer.showLaserPointFromServer(x, y);
        }
    }

    public void onVideoStatusUpdate(BinderPage page, int status, long time) {
        if (pageContainer != null) {
            pageContainer.onVideoStatusUpdate(page, status, time);
        }
    }

    public void doneEdit(boolean valueChanged) {
        if (pageContainer != null) {
            pageContainer.doneEdit(valueChanged);
        }
    }
}
