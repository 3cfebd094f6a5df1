/*
 * Lets the user search for people and build an ordered list of signers for a signature file, then
 * hands that list to the presenter. Focusing or typing in the search field filters a dropdown
 * adapter. Tapping a match moves it into the selected list, shows the header and enables continue,
 * and swiping Remove takes it out again and tells the dropdown adapter. The order switch toggles
 * drag-to-reorder on the list and sign-by-order on the presenter. onCreate builds the presenter
 * before onViewCreated gives it the signature file and this view, and a touch listener registered
 * on the host activity closes the dropdown on outside taps.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.DragableRecyclerView;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuItem;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * Implements the presenter's view interface and is also the listener for focus, text, clicks,
 * dropdown item taps, the order switch and activity touches, so every callback below works on the
 * shared fields.
 */
public class SelectSignersFragment extends MXFragment implements SelectSignerView, SimpleBarConfigurationFactory, View.OnFocusChangeListener, TextWatcher, View.OnClickListener, SelectSignerFilterAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener, MXStackActivity.MxTouchListener {

    private EditText signerInput;
    private RecyclerView filterList;
    /**
     * Dropdown of search matches; on each removal it gets removeSelectSignee, plus setAdded(false)
     * when the removed signer is the current user.
     */
    private SelectSignerFilterAdapter filterAdapter;
    private DragableRecyclerView signerList;
    /**
     * Holds the chosen signers in signing order; its list is what continue passes to the
     * presenter.
     */
    private SelectedSignerAdapter selectedAdapter;
    private SelectSignerPresenter presenter;
    /**
     * Built in onCreate with only the binder id set, then passed to the presenter's initialize.
     */
    private BinderObject binderObject;
    private String binderId;
    private TextView signerListTitle;
    private TextView orderSwitchTitle;
    private SwitchCompat orderSwitch;
    private BrandingBgButton continueButton;
    /**
     * Stays null when the arguments carry no BinderFileVO, and is handed to the presenter as is in
     * onViewCreated.
     */
    private SignatureFile signatureFile;

    /**
     * Wires the search field's focus and text events to this fragment and binds the dropdown; it
     * reads mRootView, so it must run after onCreateView.
     */
    private void setupSearch() {
        signerInput = (EditText) mRootView.findViewById(R.id.select_signer_input);
        signerInput.setOnFocusChangeListener(this);
        signerInput.addTextChangedListener(this);

        filterList = (RecyclerView) mRootView.findViewById(R.id.filter_recyclerview);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        filterAdapter = new SelectSignerFilterAdapter();
        filterAdapter.setOnItemClickListener(this);
        filterList.setAdapter(filterAdapter);

        // On API 29 and up in dark mode the dropdown gets an elevation of 10 pixels; otherwise it
        // keeps the layout's value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null) {
            if (AndroidUtils.isDarkMode(getContext())) {
                filterList.setElevation(10);
            }
        }
    }

    /**
     * Sets up the selected list with one swipe action and drag reordering; the menu creator adds a
     * single item, so it sits at index 0, which the click listener checks.
     */
    private void setupSignerList() {
        signerList = (DragableRecyclerView) mRootView.findViewById(R.id.select_signers);
        signerList.setLayoutManager(new LinearLayoutManager(ApplicationDelegate.getContext()));
        signerList.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ApplicationDelegate.getContext());
                deleteItem.setBackground(R.color.item_remove_bg);
                deleteItem.setWidth(ApplicationDelegate.getDimen(R.dimen.dimen_82));
                deleteItem.setTitle(ApplicationDelegate.getString(R.string.Remove));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        signerList.setSwipeEnable(true);
        // Drag starts enabled here, and onCheckedChanged turns it on or off afterwards.
        signerList.setLongPressDragEnabled(true);
        selectedAdapter = new SelectedSignerAdapter();
        signerList.setAdapter(selectedAdapter);
        // While dragging, only positions are recorded; the adapter's data changes once, when the
        // drag completes.
        signerList.setOnItemDragListener(new DragableRecyclerView.OnItemDragListener() {
            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                // Each move overwrites both values, so at completion they hold the from and to of
                // the last reported move.
                dragFrom = fromPos;
                dragTo = toPos;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.select_signer_drag_bg);
                }
            }

            @Override
            public void onDragCompleted(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                // swapData takes the item out at dragFrom and reinserts it at dragTo, so moving 0
                // to 2 in [A,B,C] gives [B,C,A]; every row is then rebound so each order number is
                // recomputed from its new position.
                selectedAdapter.swapData(dragFrom, dragTo);
                selectedAdapter.notifyItemRangeChanged(0, selectedAdapter.getItemCount());
                // Reset so a later completion with no move in between moves 0 to 0, which leaves a
                // non-empty list unchanged.
                dragFrom = dragTo = 0;
                if (holder != null) {
                    // Undoes the drag background set in onSelectedChanged.
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public boolean onDragScaleable() {
                return false;
            }
        });
        signerList.setOnSwipedMenuItemClickListener(new DragableRecyclerView.OnSwipedMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, SwipeMenu menu, int index) {
                // Index 0 is the Remove item.
                if (index == 0) {
                    if (selectedAdapter != null) {
                        // The user is read before removeSigner shrinks the list that position
                        // indexes.
                        UserObject so = selectedAdapter.getUserObjects().get(position);
                        if (filterAdapter != null) {
                            if (so.isMyself()) {
                                filterAdapter.setAdded(false);
                            }
                            filterAdapter.removeSelectSignee(so);
                        }
                        selectedAdapter.removeSigner(position);

                        // With no signers left, setHeaderVisible(false) hides the header and
                        // disables continue.
                        if (selectedAdapter.getUserObjects().size() == 0) {
                            setHeaderVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Positions from the latest onMoved call; onDragCompleted consumes them and resets them to 0.
     */
    int dragFrom;
    int dragTo;

    /**
     * setText fires onTextChanged, which makes the dropdown visible again, so hiding the dropdown
     * has to come after clearing the text.
     */
    private void clearSearch() {
        if (signerInput != null) {
            signerInput.setText("");
            signerInput.clearFocus();
        }
        if (filterList != null) {
            filterList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MXStackActivity) getActivity()).registerMxTouchListener(this);
        setupSearch();
        setupSignerList();
        bindHeaderViews();
        continueButton = (BrandingBgButton) mRootView.findViewById(R.id.select_signer_continue);
        continueButton.setOnClickListener(this);
        // Continue stays disabled until onItemClick adds the first signer.
        continueButton.setEnabled(false);
        presenter.setSignatureFile(signatureFile);
        presenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean leftBarIcon) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.setTitle(R.string.Select_Signers);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        binderId = bundle.getString("binder_id");
        final BinderFileVO file = Parcels.unwrap(bundle.getParcelable("BinderFileVO"));
        if (file != null) {
            signatureFile = file.toSignatureFile();
        }
        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);
        presenter = new SelectSignerPresenterImpl();
        presenter.initialize(binderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.select_signers_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.select_signer_input) {
            if (hasFocus) {
                filterList.setVisibility(View.VISIBLE);
                if (signerInput != null && filterAdapter != null) {
                    String input = signerInput.getText().toString();
                    filterAdapter.getFilter().filter(input);
                }
            } else {
                filterList.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIDevice.hideSoftKeyboard(getActivity());
                    }
                }, 100);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        if (filterList != null && filterList.getVisibility() == View.GONE) {
            filterList.setVisibility(View.VISIBLE);
        }
        if (filterAdapter != null) {
            filterAdapter.getFilter().filter(input);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            showCancelConfirm();
        } else if (v.getId() == R.id.select_signer_continue) {
            if (presenter != null) {
                presenter.createSignees(selectedAdapter.getUserObjects());
            }
        }
    }

    /**
     * Leave tears down the adaptive UI without setting an activity result; Stay does nothing.
     */
    private void showCancelConfirm() {
        String message = ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost);
        Context context = ApplicationDelegate.getContext();
        MXAlertDialog.showConfirmDialog(context, ApplicationDelegate.getString(R.string.Cancel_Signature), message, R.string.Leave, R.string.Stay, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                UIDevice.destroyAdaptiveUI(getActivity());
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void setUsers(List<UserObject> users) {
        filterAdapter.setUserObjects(users);
    }

    @Override
    public void onItemClick(UserObject item, int position) {
        setHeaderVisible(true);
        clearSearch();
        UIDevice.hideSoftKeyboard(getActivity());
        if (selectedAdapter != null) {
            selectedAdapter.addUserObject(item);
        }
    }

    @Override
    public void setOrderResult(boolean signByOrder) {

    }

    @Override
    public void createSignerSuccess() {
        getActivity().setResult(Activity.RESULT_OK, null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void createSignerError() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MXStackActivity) getActivity()).unRegisterMxTouchListener(this);
    }

    private void bindHeaderViews() {
        signerListTitle = (TextView) mRootView.findViewById(R.id.signer_list_title);
        orderSwitchTitle = (TextView) mRootView.findViewById(R.id.signer_order_switch_title);
        orderSwitch = (SwitchCompat) mRootView.findViewById(R.id.select_signer_switch);
        orderSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * INVISIBLE keeps the header's layout space. Continue is enabled exactly when the header is
     * shown.
     */
    private void setHeaderVisible(boolean visible) {
        if (signerListTitle != null) {
            signerListTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (orderSwitchTitle != null) {
            orderSwitchTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (orderSwitch != null) {
            orderSwitch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (continueButton != null) {
            continueButton.setEnabled(visible);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (selectedAdapter != null) {
            selectedAdapter.setCanReorder(isChecked);
            selectedAdapter.notifyDataSetChanged();
        }
        if (signerList != null) {
            signerList.setLongPressDragEnabled(isChecked);
        }
        if (presenter != null) {
            presenter.setSignByOrder(isChecked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismiss the filter list when touching outside of both the list and the input.
        UIDevice.hideSoftKeyboard(getActivity());
        if (filterList != null && filterList.getVisibility() == View.VISIBLE) {
            int rvRect[] = new int[2];
            filterList.getLocationOnScreen(rvRect);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Screen position plus size gives the bounds: a dropdown at (0,200) that is 300
                // tall spans Y 200 to 500, so a down at Y 600 counts as outside.
                if (event.getX() < rvRect[0] || event.getX() > (rvRect[0] + filterList.getWidth()) ||
                        event.getY() < rvRect[1] || event.getY() > (rvRect[1] + filterList.getHeight())) {
                    if (signerInput != null) {
                        int svRect[] = new int[2];
                        signerInput.getLocationOnScreen(svRect);
                        // A tap on the search field itself leaves the dropdown open.
                        if (event.getX() >= svRect[0] && event.getX() <= (svRect[0] + signerInput.getWidth()) &&
                                event.getY() >= svRect[1] && event.getY() <= (svRect[1] + signerInput.getHeight())) {
                            return false;
                        }
                    }
                    if (UIDevice.isSoftShowing(getActivity())) {
                        return false;
                    } else {
                        clearSearch();
                    }
                }
            }
        }
        return false;
    }
}
