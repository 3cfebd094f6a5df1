package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class TodoAttachmentsFragment extends MvpFragment<TodoAttachmentsPresenterImpl>
        implements TodoAttachmentsView, View.OnClickListener, SimpleBarConfigurationFactory {
    public static final String TAG = "TodoAttachmentsFragment";

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isInPresentationMode) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showDefaultBackButton(0);
                actionBarView.hideRightButton();
                actionBarView.setTitle(getString(R.string.Attachments));
            }
        };
    }

    @Override
    public void notifyAttachmentsAdded(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.addAttachments(attachments);
        }
    }

    @Override
    public void notifyAttachmentsChanged(List<EntityBase> all, List<EntityBase> added, List<EntityBase> removed) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof TodoAttachmentsListener) {
            ((TodoAttachmentsListener) targetFragment).onTodoAttachmentsChanged(all, added, removed);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_right_image) {
            onRightButtonClick();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the delete confirmation, recognised by its dialog tag, is acted on here.
        if (DELETE_FLOW_ATTACHMENT_DLG_TAG.equals(tag)) {
            if (mPresenter == null) return;
            Bundle bundle = dialog.getArguments();
            String boId = bundle.getString("objectId");
            String entityId = bundle.getString("itemId");
            // The dialog arguments carry only the two ids, so a new reference of the matching kind
            // is built from them: a BinderReference for a plain to-do, a FlowReference for a flow.
            // isTodo was already set when getTodoFromArguments ran in onCreate.
            if (isTodo) {
                BinderReference reference = new BinderReference();
                reference.setObjectId(boId);
                reference.setId(entityId);
                removeAndDeleteAttachment(reference);
            } else {
                FlowReference reference = new FlowReference();
                reference.setObjectId(boId);
                reference.setId(entityId);
                removeAndDeleteAttachment(reference);
            }
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * The menu info is read as AdapterContextMenuInfo and its position selects the row; an
     * out-of-range position gives null, which the dialog method ignores. Every item is reported as
     * handled by returning true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == CONTEXT_MENU_REMOVE) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            if (adapter != null) {
                EntityBase attachment = adapter.getItem(info.position);
                showDeleteFlowAttachmentDialog(attachment);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the view exists so that initialize can start its
        // interactor and register for events, and onViewCreated hands it the view later. This call
        // to getTodoFromArguments also sets isTodo for the delete dialog.
        mPresenter = new TodoAttachmentsPresenterImpl();
        mPresenter.initialize(getTodoFromArguments());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        AbsTodo todo = getTodoFromArguments();
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(todo.getBinderId());
        // Delete is offered only when the binder is writable and the to-do is not completed;
        // otherwise the menu stays empty.
        if (binderObject.canWrite() && !todo.isCompleted()){
            menu.add(Menu.NONE, CONTEXT_MENU_REMOVE, Menu.NONE, R.string.Delete);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_attachments, container, false);
    }

    @Override
    public void onDestroyView() {
        // Undoes the observer and context-menu registrations made in onViewCreated before the view
        // is destroyed.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        super.registerForContextMenu(recyclerView);
        // Each call to getTodoFromArguments unwraps a fresh object from the arguments, so the
        // adapter holds its own instance, separate from the presenter's.
        adapter = new TodoAttachmentsAdapter(getTodoFromArguments());
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            }
        };

        adapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The adapter has to be attached before onViewCreate, because the presenter fetches
        // immediately and showAttachmentList drops data while the adapter is null.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void showAttachmentList(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.setData(attachments);
        }
    }

    protected void showDeleteFlowAttachmentDialog(EntityBase attachment) {
        if (attachment == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        // Only the object id and item id go into the dialog, and onClickPositive rebuilds the
        // reference from them.
        bundle.putString("objectId", attachment.getObjectId());
        bundle.putString("itemId", attachment.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), DELETE_FLOW_ATTACHMENT_DLG_TAG);
    }

    /**
     * A flow under "arg_base_object" is checked first and wins over a to-do under "arg_todo", and
     * isTodo is set to match as a side effect. Returns null when there are no arguments, when
     * neither key is present, or when the wrapped value is null; in that last case isTodo is still
     * updated.
     */
    private AbsTodo getTodoFromArguments() {
        if (super.getArguments() == null) return null;

        AbsTodo todo = null;
        if (super.getArguments().containsKey("arg_base_object")) {
            BinderFlowVO flowVO = Parcels.unwrap(super.getArguments().getParcelable("arg_base_object"));
            if (flowVO != null) {
                todo = flowVO.toBinderFlow();
            }
            isTodo = false;
        } else if (super.getArguments().containsKey("arg_todo")) {
            BinderTodoVO todoVO = Parcels.unwrap(super.getArguments().getParcelable("arg_todo"));
            if (todoVO != null) {
                todo = todoVO.toBinderTodo();
            }

            isTodo = true;
        }
        return todo;
    }

    private ContextMenuRecyclerView recyclerView;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    private boolean isTodo = false;

    private TodoAttachmentsAdapter adapter;

    private static final String DELETE_FLOW_ATTACHMENT_DLG_TAG = "delete_flow_attachment_dlg";
    /**
     * Menu item id that onContextItemSelected uses to recognise the Delete entry.
     */
    private static final int CONTEXT_MENU_REMOVE = 256;

    /**
     * The row is removed locally first and the deletion is requested afterwards; when there is no
     * adapter, nothing is removed or deleted.
     */
    private void removeAndDeleteAttachment(EntityBase attachment) {
        if (adapter != null) {
            adapter.removeAttachment(attachment);
            if (mPresenter != null) {
                mPresenter.deleteAttachment(attachment);
            }
        }
    }

    private void onRightButtonClick() {
    }

    /**
     * Implemented by a target fragment that wants the all, added and removed lists passed to
     * notifyAttachmentsChanged.
     */
    interface TodoAttachmentsListener {
        void onTodoAttachmentsChanged(List<EntityBase> all, List<EntityBase> added, List<EntityBase> removed);
    }
}
