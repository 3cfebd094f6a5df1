/*
 * Shows a searchable list of binders the user can write to, and opens a folder, page or file
 * chooser for the binder they pick. onCreate reads the source binder id and copied binder from the
 * arguments, builds a row-rendering BindersAdapter and creates the presenter. onViewCreated
 * attaches the presenter, and onActivityCreated asks it to load binders. The presenter answers
 * through updateBinders, which trims and sorts the list. A row tap, or a successful binder
 * creation, goes through onBoardSelected, which forwards the fragment arguments plus the chosen
 * binder to the next chooser.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter>
        implements SimpleBarConfigurationFactory, View.OnClickListener, View.OnFocusChangeListener, SelectBinderView {

    public static final String TAG = "select_binder_fragment";

    public static final String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    public static final String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public static final String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public static final String ARG_SHOW_FILES = "show_files";
    public static final String ARG_SHOW_PAGES = "show_pages";

    /**
     * When true and the loaded list holds exactly one binder, updateBinders opens that binder
     * without waiting for a tap.
     */
    public static final String ARG_SHOW_BINDER_DIRECTLY = "show_binder_directly";

    /**
     * Read from the "sourceBoardId" argument in onCreate. It is handed to the adapter and, when
     * hasCurrentBinder is false, used to drop that binder from the list.
     */
    private String currentBinderId = null;
    /**
     * Unwrapped from the "UserBinderVO" argument. Its only use here is to prefill the name in the
     * create-binder dialog.
     */
    private UserBinder sourceBinder = null;
    private ClearableEditText searchEditText;

    private String getSourceBoardId() {
        if (super.getArguments() == null)
            return null;

        return super.getArguments().getString("sourceBoardId");
    }

    private boolean isOnlyShowFolders() {
        if (super.getArguments() == null)
            return false;

        return super.getArguments().getBoolean(ARG_ONLY_SHOW_FOLDERS);
    }

    /**
     * The defaults differ by case: with no arguments bundle this returns true, but with a bundle
     * that lacks the key it returns false. So a fragment created without arguments falls through
     * to the file chooser in onBoardSelected.
     */
    private boolean isShowFiles() {
        if (super.getArguments() == null)
            return true;

        return super.getArguments().getBoolean(ARG_SHOW_FILES, false);
    }

    private boolean isShowPages() {
        if (super.getArguments() == null)
            return false;

        return super.getArguments().getBoolean(ARG_SHOW_PAGES, false);
    }

    private boolean isShowBinderDirectly() {
        if (super.getArguments() == null)
            return false;

        return super.getArguments().getBoolean(ARG_SHOW_BINDER_DIRECTLY, false);
    }

    private void destroyAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(this.getActivity());
    }

    /**
     * Null gives false. Otherwise the access-type threshold decides: 250 can write, 199 cannot.
     * The result drives row colour, accessory visibility, list filtering and whether a tap does
     * anything.
     */
    protected boolean canWrite(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        // access types of 200 and above allow writing
        if (binder.getAccessType() >= 200)
            return true;
        else
            return false;
    }

    /**
     * topMost is ignored. The same bar is built every time: a Select title, no left button, and a
     * right button labelled Cancel.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean topMost) {

        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {

                actionBarView.setTitle(R.string.Select);
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    /**
     * Supplies the body only for the dialog tagged "create_binder_dlg" and returns null for any
     * other tag. When a source binder exists, the formatted copy name is prefilled and fully
     * selected, so typing replaces it.
     */
    @Override
    public View getView(final AlertDialogFragment compat) {
        if ("create_binder_dlg".equals(compat.getTag())) {
            final View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            if (sourceBinder != null) {
                String defaultName = this.getString(R.string._s_Copy, sourceBinder.getName());
                editText.setText(defaultName);
                editText.setSelection(0, defaultName.length());
            }

            return view;
        }

        return null;
    }

    /**
     * With the feature flag off this is always false, so updateBinders removes the current binder.
     * With the flag on, a missing arguments bundle or a missing key both default to true.
     */
    protected boolean hasCurrentBinder() {
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        }

        if (super.getArguments() == null) {
            return true;
        }

        return super.getArguments().getBoolean(ARG_SHOW_CURRENT_BINDER, true);
    }

    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return canWrite(binder);
    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }

    /**
     * The presenter exists by now, since it is created in onCreate and attached in onViewCreated,
     * so the first load can start here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.reloadData();
    }

    /**
     * Read-only binders are refused here as well as in the list. The caller's arguments are copied
     * forward so flags such as ARG_ONLY_SHOW_FOLDERS reach the next chooser. Any earlier
     * UserBinderVO is swapped for the chosen binder. The folder, pages and files checks are tried
     * in that order, so at most one chooser is pushed, and only the page and file choosers also
     * get "binder_id".
     */
    protected void onBoardSelected(UserBinder binder) {

        if (!isCellAccessoryVisible(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!"); //$NON-NLS-1$
            return;
        }

        Bundle args = new Bundle();
        Bundle arguments = super.getArguments();
        if (arguments != null) {
            args.putAll(arguments);
        }
        args.remove("UserBinderVO");

        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);

        args.putParcelable("UserBinderVO", Parcels.wrap(vo));

        if (isOnlyShowFolders()) {
            SelectFolderFragment compat = new SelectFolderFragment();
            UIDevice.pushFragment(this.getActivity(), compat, args, true, SelectFolderFragment.TAG);
        } else if (isShowPages()) {
            args.putString("binder_id", binder.getBinderId());
            SelectPageFragment compat = new SelectPageFragment();
            UIDevice.pushFragment(this.getActivity(), compat, args, true);
        } else if (isShowFiles()) {
            args.putString("binder_id", binder.getBinderId());
            SelectFilesFragment compat = new SelectFilesFragment();
            UIDevice.pushFragment(this.getActivity(), compat, args, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view with id btn_right_text is handled; it tears down the adaptive UI.
        if (v.getId() == R.id.btn_right_text) {
            this.destroyAdaptiveUi();
        }
    }

    @Override
    public void onClickPositive(final AlertDialogFragment dialog) {
        // An empty name creates nothing, but the keyboard is still hidden. The outcome arrives
        // later through onNewBinderCreateSuccess.
        if ("create_binder_dlg".equals(dialog.getTag())) {
            final EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            final String name = editText.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                if (mPresenter != null) {
                    mPresenter.createBinder(name);
                }
            }

            UIDevice.hideSoftKeyboard(this.getActivity(), editText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read before the adapter is built so that currentBinderId can be passed
        // to it below.
        currentBinderId = getSourceBoardId();
        sourceBinder = getSourceBinder();

        mTopicListAdapter = new BindersAdapter(getActivity()) {
            @Override
            protected void bindView(View view, Context context, int position) {
                // A null item leaves the recycled row unchanged.
                final UserBinder binder = super.getItem(position);
                if (binder == null) {
                    return;
                }

                final ViewHolder holder = (ViewHolder) view.getTag();
                String title = BinderUtil.getDisplayTitle(binder);
                if (TextUtils.isEmpty(title))
                    title = ""; //$NON-NLS-1$
                holder.text.setText(title);

                // Writable binders are drawn in black and the rest in grey. The accessory icon
                // follows the same write check.
                holder.text.setTextColor(ApplicationDelegate.getColor(SelectBinderFragment.this.canWrite(binder) ? android.R.color.black : R.color.mxGrey20));
                holder.cover.showCover(binder);
                holder.accessory.setVisibility(SelectBinderFragment.this.isCellAccessoryVisible(binder) ? View.VISIBLE : View.GONE);

                // The external marker needs both an external binder and the feature flag to be
                // enabled.
                boolean isShown = binder.isExternal() && Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator);

                holder.extIndicator.setVisibility(isShown ? View.VISIBLE : View.GONE);
            }

            @Override
            protected View newView(Context context, int cursor, ViewGroup parent, int position) {
                // Each row caches its child views in a ViewHolder tag so bindView avoids repeated
                // lookups. Rows are registered with ImageRecycler, and onDestroy releases them
                // through recycleAdapterView.
                final View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
                final ViewHolder holder = new ViewHolder();
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.text = (TextView) view.findViewById(R.id.title);
                holder.accessory = (ImageView) view.findViewById(R.id.accessory);
                holder.extIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                view.setTag(holder);

                ImageRecycler.addAdapterView(this, view);

                return view;
            }
        };

        mTopicListAdapter.setCurrentBinderId(currentBinderId);
        super.setListAdapter(mTopicListAdapter);

        // The presenter is created and initialized here because onViewCreated calls it without a
        // null check.
        mPresenter = new SelectBinderPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is also kept in mRootView for the base class.
        return this.mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released and then nulled. The search and scroll callbacks check for null
        // before touching it.
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position > this.getListAdapter().getCount())
            return;

        //click to finish edit and hide soft keyboard
        AndroidUtils.hideSoftKeyboard(this.getActivity(), this.getView());

        // A position with no binder behind it is ignored.
        final UserBinder binder = (UserBinder) this.getListAdapter().getItem(position);
        if (binder == null)
            return;

        this.onBoardSelected(binder);
    }

    @Override
    public void onNewBinderCreateFailed(int errorCode, String reason) {

    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder userBinder) {
        // Opens the chooser for the new binder at once, then reloads so the list includes it.
        onBoardSelected(userBinder);
        reloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String text) {
                // Each text change resets the filter string and filters again. Clearing the text
                // also hides the keyboard.
                if (mTopicListAdapter != null) {
                    mTopicListAdapter.setFilterString(text);
                    mTopicListAdapter.filter();
                    if (TextUtils.isEmpty(text)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }
        });
        searchEditText.setOnFocusChangeListener(this);
        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                this.scrollState = scrollState;
                if (mTopicListAdapter == null)
                    return;

                // While the list moves, the adapter is told it is scrolling. On idle the flag is
                // cleared and the data is re-notified so the visible rows rebind at full detail.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mTopicListAdapter.setScrolling(false);
                    mTopicListAdapter.notifyDataSetChanged();
                } else {
                    mTopicListAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {
            }
        });

        // Attaches this fragment as the presenter's view. The loaded binders come back through
        // updateBinders.
        mPresenter.onViewCreate(this);
    }

    protected void reloadData() {
        if (mPresenter != null) {
            mPresenter.loadBinders();
        }
    }

    /**
     * Changes the given collection in place through iterator.remove, so it must support removal.
     * The one-binder direct open runs before any filtering; a single read-only binder is then
     * stopped by onBoardSelected. Example: users A(300), B(100) and C(250), where C is the current
     * binder and hasCurrentBinder is false. C is dropped in the first pass and B in the second, so
     * only A is added, sorted and shown.
     */
    @Override
    public void updateBinders(final Collection<UserBinder> users) {
        if (users != null && users.size() == 1 && isShowBinderDirectly()) {
            for (UserBinder userBinder : users) {
                onBoardSelected(userBinder);
            }
        }

        // clear the existing data at first
        mTopicListAdapter.clear();

        if (!hasCurrentBinder() && users != null) {
            Iterator<UserBinder> iterator = users.iterator();
            while (iterator.hasNext()) {
                UserBinder binder = iterator.next();
                // Only the first binder matching the current id is removed, and an empty current
                // id removes nothing.
                if (!TextUtils.isEmpty(currentBinderId) && TextUtils.equals(binder.getBinderId(), currentBinderId)) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (users != null && users.size() > 0) {
            Iterator<UserBinder> iterator = users.iterator();
            while (iterator.hasNext()) {
                UserBinder binder = iterator.next();
                if (!canWrite(binder)) {
                    iterator.remove();
                }
            }
        }

        if (users != null) {
            mTopicListAdapter.addAll(users);
        }
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null when there are no arguments or no wrapped UserBinderVO. Otherwise it converts
     * the value object back into a UserBinder.
     */
    private UserBinder getSourceBinder() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            return vo.toUserBinder();
        }
        return null;
    }

    /**
     * Created in onCreate and set to null in onDestroy.
     */
    protected BindersAdapter mTopicListAdapter;
    protected SelectBinderPresenter mPresenter;
}
