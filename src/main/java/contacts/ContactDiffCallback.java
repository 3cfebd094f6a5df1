/*
 * Tells RecyclerView's DiffUtil how an old and a new list of ContactDTO items differ. Either list
 * may be null or shorter than a requested position, and such slots read as null and count as
 * different. Headers match on type and id alone, and other items match on equals().
 * getChangePayload hands a changed regular item to the adapter in a Bundle so that it can rebind
 * only that row.
 */
package contacts;

import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

import java.util.List;

public class ContactDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

	private List<ContactDTO> oldContacts;
	private List<ContactDTO> newContacts;

	public ContactDiffCallback(List<ContactDTO> oldContacts, List<ContactDTO> newContacts) {

		this.oldContacts = oldContacts;
		this.newContacts = newContacts;
	}

    /**
     * True when both items are "header" entries with the same id, whatever else differs; otherwise
     * falls back to oldContact.equals(newContact). A null old item always gives false, so a
     * missing slot never equals anything.
     */
    private boolean isSameHeaderOrEqual(ContactDTO oldContact, ContactDTO newContact) {
        if (oldContact != null && newContact != null) {
            if (TextUtils.equals(oldContact.getType(), "header")
                && TextUtils.equals(newContact.getType(), "header")
                && TextUtils.equals(oldContact.getId(), newContact.getId())) {
                
                return true;
            }
        }
        
        return oldContact != null && oldContact.equals(newContact);
    }

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ContactDTO oldContact = oldContacts != null && oldItemPosition < oldContacts.size() ? oldContacts.get(oldItemPosition) : null;
        ContactDTO newContact = newContacts != null && newItemPosition < newContacts.size() ? newContacts.get(newItemPosition) : null;
        return isSameHeaderOrEqual(oldContact, newContact);
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the id alone: items must exist at both positions and have equal ids.
        // TextUtils.equals is used, so two null ids also match.
        ContactDTO oldContact = newContacts != null && newItemPosition < newContacts.size() ? newContacts.get(newItemPosition) : null;
        ContactDTO newContact = oldContacts != null && oldItemPosition < oldContacts.size() ? oldContacts.get(oldItemPosition) : null;
        return oldContact != null && newContact != null && TextUtils.equals(oldContact.getId(), newContact.getId());
	}

	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {

        ContactDTO newContact = newContacts != null && newItemPosition < newContacts.size() ? newContacts.get(newItemPosition) : null;
        ContactDTO oldContact = oldContacts != null && oldItemPosition < oldContacts.size() ? oldContacts.get(oldItemPosition) : null;
		Bundle bundle = new Bundle();
        
        // Only non-header, non-footer items get a payload: an existing item whose content changed,
        // or a new item with no old counterpart at that position. A header or footer as the new
        // item always yields null.
        if (newContact != null && oldContact != null) {
            if (!newContact.getType().equals("footer")
                && !newContact.getType().equals("header")) {
                if (!isSameHeaderOrEqual(oldContact, newContact)) {
                    bundle.putParcelable("contactObj", newContact);
                }
            }
        } else if (newContact != null) {
            if (!newContact.getType().equals("footer")
                && !newContact.getType().equals("header")) {
                bundle.putParcelable("contactObj", newContact);
            }
        }

		// An empty Bundle becomes null, which DiffUtil passes on as no payload, so the adapter
		// rebinds that row in full.
		if (bundle.size() == 0) return null;
		return bundle;
	}

	@Override
	public int getNewListSize() {
		// A null list counts as empty, which matches the null checks in the per-position methods.
		return newContacts != null ? newContacts.size() : 0;
	}

	@Override
	public int getOldListSize() {
		return oldContacts != null ? oldContacts.size() : 0;
	}
}
