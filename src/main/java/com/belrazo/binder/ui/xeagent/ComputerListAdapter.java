/*
 * Holds the agents in one list that the mutators change and the table reads. getCount and getItem
 * read its size and rows, and getCellView fills a text cell from the agent at the index path's
 * row. The mutators do not notify the table themselves, so a caller refreshes it after changing
 * the list.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITextTableCellView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop agents as table rows: the computer's name, "Online" or "Offline" under it, and a
 * disclosure arrow on the online ones.
 */
public class ComputerListAdapter extends UITableViewAdapter {
    private final List<XeAgent> agents = new ArrayList<>();

    public void clear() {
        agents.clear();
    }

    public void addAllAgent(List<XeAgent> items) {
        agents.addAll(items);
    }

    public void addAgent(XeAgent agent) {
        agents.add(agent);
    }

    public void removeAgent(XeAgent agent) {
        agents.remove(agent);
    }

    /** The agent of a row, or null. */
    public XeAgent getAgent(int row) {
        // Out-of-range rows, such as -1 or a row equal to the count, give null instead of
        // throwing.
        return row >= 0 && row < agents.size() ? agents.get(row) : null;
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public Object getItem(int position) {
        return getAgent(position);
    }

    @Override
    public AbsUITableCellView getCellView(Context context, IndexPath indexPath, AbsUITableCellView convertView) {
        // A recycled view is reused only when it is already a text cell; anything else, including
        // null, is replaced by a new one.
        UITextTableCellView cell = convertView instanceof UITextTableCellView
                ? (UITextTableCellView) convertView : new UITextTableCellView(context, indexPath);
        XeAgent agent = agents.get(indexPath.getRow());
        cell.setTitle(agent.getName());
        cell.setSubtitle(agent.isOnline() ? R.string.Online : R.string.Offline);
        cell.setAccessory(agent.isOnline() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        return cell;
    }
}
