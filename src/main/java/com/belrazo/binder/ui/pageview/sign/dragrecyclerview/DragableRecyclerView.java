/*
 * A RecyclerView with an ItemTouchHelper attached at construction, giving a long-press drag up and
 * down and a swipe to the left. TouchCallback reads the enable flags each time it is asked, so the
 * setters can be called before or after layout. Drag events go to OnItemDragListener: the move,
 * the start of a drag and the end of the interaction, with the row scaled up while dragged if the
 * listener asks. A swipe does not remove the row: showMenu puts it back in place and opens a
 * PopupMenu built by the SwipeMenuCreator, whose clicks go to OnSwipedMenuItemClickListener.
 */
package com.belrazo.binder.ui.pageview.sign.dragrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuItem;

/**
 * A list whose rows can be dragged to another place after a long press, and swiped to the left to
 * show their menu (made by the SwipeMenuCreator); the listeners hear both.
 */
public class DragableRecyclerView extends RecyclerView {

    public interface OnItemDragListener {
        void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                RecyclerView.ViewHolder target, int toPos, int x, int y);

        void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

        void onDragCompleted(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        /** Whether the dragged row grows a little while dragged. */
        boolean onDragScaleable();
    }

    public interface OnSwipedMenuItemClickListener {
        void onMenuItemClick(int position, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, SwipeMenu menu,
                int index);
    }

    /**
     * Scale of a dragged row: 5% larger in both directions.
     */
    private static final float DRAG_SCALE = 1.05f;

    private SwipeMenuCreator menuCreator;
    private OnItemDragListener dragListener;
    private OnSwipedMenuItemClickListener menuItemClickListener;
    /**
     * Both flags start false, so neither drag nor swipe happens until a setter turns it on.
     */
    private boolean swipeEnabled;
    private boolean longPressDragEnabled;

    public DragableRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public DragableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new TouchCallback()).attachToRecyclerView(this);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        dragListener = listener;
    }

    public void setOnSwipedMenuItemClickListener(OnSwipedMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @SuppressWarnings("unchecked")
    private void showMenu(final ViewHolder holder) {
        // The position is taken before notifyItemChanged, which brings the swiped row back into
        // the list instead of leaving it moved off screen.
        final int position = holder.getAdapterPosition();
        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
        // Without a creator, or for a row no longer in the adapter, the row is only restored and
        // no menu opens.
        if (menuCreator == null || position == NO_POSITION) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        PopupMenu popup = new PopupMenu(getContext(), holder.itemView);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            // Each item's index is its menu id and its order, so the id in a click is the item's
            // index in SwipeMenu.
            popup.getMenu().add(0, i, i, item.getTitle());
        }
        popup.setOnMenuItemClickListener(item -> {
            if (menuItemClickListener != null) {
                // The position, adapter and menu captured when the popup opened are passed on with
                // the clicked item's index.
                menuItemClickListener.onMenuItemClick(position, adapter, menu, item.getItemId());
            }
            return true;
        });
        popup.show();
    }

    private class TouchCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            // Drag is vertical only and swipe is to the left only; a disabled flag gives 0, which
            // turns that gesture off for every row.
            int drag = longPressDragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            int swipe = swipeEnabled ? ItemTouchHelper.LEFT : 0;
            return makeMovementFlags(drag, swipe);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder,
                @NonNull ViewHolder target) {
            // Every target is accepted, but the adapter's data is not moved here; reordering it is
            // left to whoever handles onMoved.
            return true;
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, int fromPos,
                @NonNull ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            if (dragListener != null) {
                dragListener.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }
        }

        @Override
        public void onSelectedChanged(@Nullable ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only the start of a drag is passed on; swipe and idle states are not.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragListener != null) {
                dragListener.onSelectedChanged(viewHolder, actionState);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // This resets the scale set in onChildDraw, so a recycled row is not left enlarged,
            // before the listener hears the interaction ended.
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
            if (dragListener != null) {
                dragListener.onDragCompleted(recyclerView, viewHolder);
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // The scale is set on every frame while the row is held and dragged, and only if the
            // listener allows it.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive && dragListener != null
                    && dragListener.onDragScaleable()) {
                viewHolder.itemView.setScaleX(DRAG_SCALE);
                viewHolder.itemView.setScaleY(DRAG_SCALE);
            }
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            showMenu(viewHolder);
        }
    }
}
