package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of to-dos: each row can be completed, and opens the to-do's detail when tapped (through
 * the OnOpenTodoListener). Its sort button switches between the order the to-dos came in and by
 * due date.
 */
public class TodoListFragment extends MvpListFragment<TodoListPresenter> implements TodoListView, View.OnClickListener {
    private TodoAdapter adapter;
    private TodoDetailFragment.OnOpenTodoListener openTodoListener;
    /**
     * The to-dos in the order the presenter sent them; sorting works only on copies, so turning
     * the sort off brings this order back.
     */
    private List<AbsTodo> todos = new ArrayList<>();
    /**
     * false shows the arrival order; each sort-button click flips it.
     */
    private boolean sortByDueDate;

    public void setOnOpenTodoListener(TodoDetailFragment.OnOpenTodoListener listener) {
        openTodoListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new MyTodoListPresenterImpl();
        UserBinderVO binder = getArguments() == null ? null : Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        // A missing argument, or one without a binder, initializes the presenter with null.
        mPresenter.initialize(binder == null ? null : binder.toUserBinder());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TodoAdapter(getActivity());
        setListAdapter(adapter);
        // The adapter is set first, so anything the presenter shows from this call has an adapter
        // to fill.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The item is read from the adapter, so the position matches the order on screen and not
        // the order of the stored list.
        AbsTodo todo = adapter.getItem(position);
        if (todo != null && mPresenter != null) {
            mPresenter.onTodoClicked(todo);
        }
    }

    @Override
    public void showTodoList(List<AbsTodo> todos) {
        // The list is copied, so the presenter's own list is never sorted here; null shows an
        // empty list.
        this.todos = todos != null ? new ArrayList<>(todos) : new ArrayList<AbsTodo>();
        refresh();
    }

    @Override
    public void openTodoDetail(AbsTodo todo) {
        if (openTodoListener != null) {
            openTodoListener.openTodo(todo, false);
        }
    }

    /** The sort button: the other order. */
    @Override
    public void onClick(View v) {
        sortByDueDate = !sortByDueDate;
        refresh();
    }

    private void refresh() {
        // Before onViewCreated there is no adapter; the stored list waits for the next
        // showTodoList or sort click.
        if (adapter == null) {
            return;
        }
        List<AbsTodo> shown = new ArrayList<>(todos);
        if (sortByDueDate) {
            // Collections.sort is stable, so to-dos with equal dates, including all those without
            // one, keep their arrival order. Due dates 0, 200 and 100 come out as 100, 200, 0.
            Collections.sort(shown, new Comparator<AbsTodo>() {
                @Override
                public int compare(AbsTodo a, AbsTodo b) {
                    // To-dos without a due date come last.
                    long da = a.getDueDate() > 0 ? a.getDueDate() : Long.MAX_VALUE;
                    long db = b.getDueDate() > 0 ? b.getDueDate() : Long.MAX_VALUE;
                    // Long.compare is used instead of subtraction, which would overflow against
                    // Long.MAX_VALUE.
                    return Long.compare(da, db);
                }
            });
        }
        // Notifying is turned off so that clear and addAll do not each redraw; the one
        // notifyDataSetChanged afterwards redraws once and switches notifying back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(shown);
        adapter.notifyDataSetChanged();
    }

    /** One row per to-do: its completion box, name and due date. */
    private class TodoAdapter extends ArrayAdapter<AbsTodo> {
        TodoAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // 12 dp in pixels: at density 2 the padding is 24 px, and the cast drops any
                // fraction.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                CheckBox completed = new CheckBox(getContext());
                // A focusable box would take the row's clicks, and onListItemClick would no longer
                // fire.
                completed.setFocusable(false);
                row.addView(completed);
                LinearLayout texts = new LinearLayout(getContext());
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.addView(new TextView(getContext()));
                texts.addView(new TextView(getContext()));
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            final AbsTodo todo = getItem(position);
            // The child indexes follow the order the row was built in: the box first, then the
            // column with the name and the due date.
            CheckBox completed = (CheckBox) row.getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            TextView name = (TextView) texts.getChildAt(0);
            TextView due = (TextView) texts.getChildAt(1);
            // A reused row gets a new click listener on each bind, so the box always reports the
            // to-do it shows now.
            completed.setOnCheckedChangeListener(null);
            completed.setChecked(todo.isCompleted());
            completed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        // The box has already toggled when onClick runs, so isChecked is the new
                        // state sent to the presenter.
                        mPresenter.completeTodo(todo, ((CheckBox) v).isChecked());
                    }
                }
            });
            name.setText(todo.getName());
            // A due date of 0 or less hides the second line entirely.
            if (todo.getDueDate() > 0) {
                due.setVisibility(View.VISIBLE);
                // The date is shown with an abbreviated month and no time of day.
                due.setText(DateUtils.formatDateTime(getContext(), todo.getDueDate(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
            } else {
                due.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
