/*
 * Adapts a list of ContactDTO rows for a RecyclerView and also observes a ContactsDTO stream, with
 * each emission replacing the list. The row kind comes from the item's type string: "header",
 * "footer", "permission_layout", or otherwise a contact. The first filled list is added directly,
 * and later ones are diffed against the current items. A synthetic footer is appended each time.
 * The first visible position is kept when possible. The stream subscription is disposed when the
 * adapter detaches.
 */
package contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ContactListItemBinding;
import app.ui.binding.ContactsListHeaderBinding;
import app.ui.binding.ContactsPermissionItemBinding;
import app.ui.binding.RoundedListFooterBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Observer<ContactsDTO> {

    /**
     * These view types differ from 0, the value the base adapter returns for contact rows.
     */
    private final int headerType = 1;
    private final int footerType = 2;
    private final int permissionType = 3;
    private final LayoutInflater inflater;
    private final List<ContactDTO> items;
    private final PermissionListener listener;
    /**
     * Set on attach. While it is null, updateContacts skips scroll restoring.
     */
    private RecyclerView recyclerView;
    private Disposable disposable;

    public ContactsAdapter(Context context, PermissionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(ContactsDTO response) {
        updateContacts(response.getContact());
    }
    @Override
    public void onError(Throwable e) {}

    @Override
    public void onComplete() {}

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item needs a non-null type, because a switch on a null String throws
        // NullPointerException.
        String type = items.get(position).getType();
        switch (type) {
            case "header":
                return headerType;
            case "footer":
                return footerType;
            case "permission_layout":
                return permissionType;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        // Only contact rows call bind(). Header, footer and permission holders have no binding,
        // and only headers receive a title.
        if (getItemViewType(position) != footerType
                && getItemViewType(position) != headerType
                && getItemViewType(position) != permissionType) {
            holder.bind(items.get(position));
        } else if (getItemViewType(position) == headerType){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header with id "header_one" gets the vendor-specific title. Any other header
            // gets the generic contacts title.
            String title = "header_one".equals(items.get(position).getId()) ?
                    inflater.getContext().getString(R.string.contacts_list_service_contacts, inflater.getContext().getResources().getString(R.string.vendor))
                    : inflater.getContext().getString(R.string.contacts_list_contacts);
            headerViewHolder.setTitle(title);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be a Bundle. A "contactObj" entry lets
            // bind() reload just the parts that changed.
            Bundle bundle = (Bundle) payloads.get(0);
            if (bundle.containsKey("contactObj")) {
                holder.bind((ContactDTO) bundle.getParcelable("contactObj"));
            }
        }
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The three special rows are built with the View constructor, so their presenter stays
        // null.
        if (viewType == footerType) {
            RoundedListFooterBinding footer = RoundedListFooterBinding.inflate(inflater, parent, false);
            return new FooterViewHolder(footer.getRoot());
        } else if (viewType == headerType){
            ContactsListHeaderBinding header = ContactsListHeaderBinding.inflate(inflater, parent, false);
            return new HeaderViewHolder(header.getRoot());
        } else if (viewType == permissionType){
            ContactsPermissionItemBinding permissionItemBinding = ContactsPermissionItemBinding.inflate(inflater, parent, false);
            return new PermissionViewHolder(permissionItemBinding.getRoot());
        } else {
            ContactListItemBinding binding = ContactListItemBinding.inflate(inflater, parent, false);
            return new ContactViewHolder(binding);
        }
    }

    private class PermissionViewHolder extends ContactViewHolder {

        public PermissionViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPermissionClick();
                }
            });
        }
    }

    private class HeaderViewHolder extends ContactViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String title) {
            ((TextView) itemView.findViewById(R.id.TextView01)).setText(title);
        }
    }

    private class FooterViewHolder extends ContactViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface PermissionListener {
        void onPermissionClick();
    }

    /**
     * The old count and the first visible position are captured before any change. The layout
     * manager must be a LinearLayoutManager.
     */
    private void updateContacts(List<ContactDTO> newContacts) {
        int itemCount = getItemCount();

        int firstItemPosition = recyclerView != null
                ? ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition() : 0;

        // With an empty list, the rows and a footer are added, followed by a full refresh.
        if (getItemCount() == 0) {
            items.addAll(newContacts);
            ContactDTO footerItem = new ContactDTO();
            footerItem.setId("footer");
            footerItem.setType("footer");
            items.add(footerItem);
            notifyDataSetChanged();
        } else {
            ContactDTO footerItem = new ContactDTO();
            footerItem.setId("footer");
            footerItem.setType("footer");
            // The footer is appended to the received list itself before diffing, so both lists end
            // in a footer.
            newContacts.add(footerItem);
            DiffUtil.DiffResult diff = DiffUtil
                    .calculateDiff(new ContactDiffCallback(items, newContacts));
            diff.dispatchUpdatesTo(this);
            // The items are replaced right after the updates are dispatched, within the same call.
            items.clear();
            items.addAll(newContacts);
        }
        if (recyclerView != null) {
            // For example, with first visible position 40 and 30 new rows, the view returns to row
            // 0. It only does so when the count changed.
            if (firstItemPosition < getItemCount()) {
                recyclerView.scrollToPosition(firstItemPosition);
            } else if (getItemCount() > 0 && itemCount != getItemCount()){
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Ends the subscription, so later emissions no longer reach this adapter.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
