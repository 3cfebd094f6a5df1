package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class MyTodoFragment extends MXFragment implements View.OnClickListener,
        MXActivity.IBackPressedListener, TodoDetailFragment.OnOpenTodoListener, SimpleBarConfigurationFactory {
    /**
     * Keys under which onSaveInstanceState writes the open to-do ids and from which onCreate reads
     * them back.
     */
    private static final String BUNDLE_KEY_OPEN_TODO_ITEM_ID = "open_todo_itemId_key";
    private static final String BUNDLE_KEY_OPEN_TODO_OBJECT_ID = "open_todo_objectId_key";

    private ActionBarView actionBar;
    private TodoListFragment todoListFragment;

    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    /**
     * Item id and object id of the open to-do; they are saved only as a pair, and onBack resets
     * both to null.
     */
    private String openTodoItemId;
    private String openTodoObjectId;

    private void setupTodoList(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoListFragment, null, R.id.todo_list_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(
                    getChildFragmentManager(), R.id.todo_list_container);
        }

        todoListFragment.setOnOpenTodoListener(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean wasAnimation) {
        // Bar setup for hosts that use the factory: the My To-Dos title, no right button and a
        // default Back button.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView pActionBar) {
                pActionBar.setTitle(R.string.My_To_Dos);
                pActionBar.hideRightButton();
                pActionBar.showDefaultBackButton(R.string.Back);
            }
        };
    }

    @Override
    public boolean onBack() {
        openTodoItemId = null;
        openTodoObjectId = null;
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the left text button reacts, and it tears down the adaptive UI around this screen.
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are restored only when a state bundle exists; on first creation both stay null.
        if (savedInstanceState != null) {
            this.openTodoItemId =
                    savedInstanceState.getString(BUNDLE_KEY_OPEN_TODO_ITEM_ID);
            this.openTodoObjectId =
                    savedInstanceState.getString(BUNDLE_KEY_OPEN_TODO_OBJECT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids must be non-empty. If either is missing, no key is written, and onCreate later
        // reads null for both.
        if (!TextUtils.isEmpty(openTodoItemId) && !TextUtils.isEmpty(openTodoObjectId)) {
            outState.putString(BUNDLE_KEY_OPEN_TODO_ITEM_ID, this.openTodoItemId);
            outState.putString(BUNDLE_KEY_OPEN_TODO_OBJECT_ID, this.openTodoObjectId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = view.findViewById(R.id.action_bar);
        // The layout may lack an action bar, in which case the bar setup is skipped. When present,
        // its button clicks reach onClick through this listener.
        if (actionBar != null) {
            actionBar.hideRightButton();
            actionBar.showLeftButton();
            actionBar.setTitle(R.string.My_To_Dos);
            actionBar.showDefaultBackButton(R.string.Back);
            actionBar.setOnClickListener(this);
        }
        // This runs here rather than in onCreate because the child container exists only once the
        // view is inflated.
        setupTodoList(savedInstanceState);

        if (!TextUtils.isEmpty(this.openTodoObjectId)
                && !TextUtils.isEmpty(this.openTodoItemId)) {
            final BinderTodo object = new BinderTodo();
            object.setObjectId(this.openTodoObjectId);
            object.setId(this.openTodoItemId);
        }

            // Both controllers are looked up by name on every view creation and may come back
            // null; openTodo checks for that.
            globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
            myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyTodosController");
        }

        @Override
        public void openTodo(AbsTodo todo, boolean showTimelineInChat) {
            if (isInTodoOrSearchContext()
                    && globalSearchController != null
                    && globalSearchController.getOpenTodoActionListener() != null) {
                globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
                return;
            } else if (myTodosController != null
                    && myTodosController.getOpenTodoActionListener() != null) {
                myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
                return;
            }
            // When the provider's user agent equals this fixed value, no built-in screen is opened
            // at all.
            if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                return;
            }
            // Any to-do that is not a BinderTodo is handled as a BinderFlow.
            if (todo instanceof BinderTodo) {
                showTodoDetails((BinderTodo) todo);
            } else {
                showFlowDetails((BinderFlow) todo);
            }
        }

        private void showTodoDetails(BinderTodo bindingTodo) {
            Bundle args = new Bundle();
            BinderTodoVO todoVO = new BinderTodoVO();
            todoVO.copyFrom(bindingTodo);
            args.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
            args.putBoolean("extra_need_clear_focus_for_edittext", true);
            args.putInt("arg_start_from_tag", 1);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                    TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
        }

        private void showFlowDetails(BinderFlow todo) {
            Bundle args = new Bundle();
            BinderFlowVO flowVO = new BinderFlowVO();
            flowVO.copyFrom(todo);
            args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
            // Navigation receives the flow entity itself, not the wrapped view object.
            Navigator.navigateToFlow(getActivity(), todo, false, false, true);
        }

        /**
         * Returns true when this fragment is hosted by MyTodoActivity or nested under
         * GlobalSearchFragment; this decides whether the search controller is asked first.
         */
        private boolean isInTodoOrSearchContext() {
            return (getActivity() instanceof MyTodoActivity || getParentFragment() instanceof GlobalSearchFragment);
        }

}
