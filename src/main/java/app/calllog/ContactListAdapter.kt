/*
 * Shows contact search results in a RecyclerView, with header rows and contact rows chosen by each
 * ContactDTO's type. The adapter subscribes as an RxJava Observer, and every emitted ContactsDTO
 * goes through updateContacts. updateContacts reads the query last passed to setQuery, so setQuery
 * must run before the first emission or the lateinit access throws. Contact rows are bound by
 * ContactViewHolder and header rows by the inner HeaderViewHolder. Subscription, errors and
 * completion are ignored.
 */
package app.calllog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PickContactListItemBinding
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO
import com.evrizo.mobile.android.rx.services.contacts.model.ContactsDTO
import app.diversion.ui.ContactPickerDialog
import contacts.ContactDiffCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ContactListAdapter(context: Context, private val pickContactFragment: ContactPickerDialog) :
    RecyclerView.Adapter<ContactViewHolder>(),
    Observer<ContactsDTO> {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val contacts: MutableList<ContactDTO> = ArrayList()
    /**
     * Any other view type comes from the default, which is 0.
     */
    private val headerViewType = 1
    /**
     * Not initialised until setQuery is called; updateContacts reads it.
     */
    private lateinit var query: String

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun getItemViewType(position: Int): Int {
        if (contacts[position].type == "header") {
            return headerViewType
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return if (viewType == headerViewType) {
            val layoutID = R.layout.list_header
            // The header is inflated without a parent, so its layout parameters come from the
            // RecyclerView rather than the layout root.
            val headerView = inflater.inflate(layoutID, null)
            HeaderViewHolder(headerView, pickContactFragment)
        } else {
            val viewDataBinding: PickContactListItemBinding =
                PickContactListItemBinding.inflate(inflater, parent, false)
            ContactViewHolder(viewDataBinding, pickContactFragment)
        }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        if (getItemViewType(position) != headerViewType) {
            holder.bind(contacts[position])
        } else if (getItemViewType(position) == headerViewType) {
            val itemHeaderViewHolder = holder as HeaderViewHolder
            // An id of "header_one" gets the service-contacts title with the vendor name filled
            // in. Every other header gets the plain contacts title.
            itemHeaderViewHolder.setHeaderText(
                if ("header_one" == contacts[position].id) inflater.context.getString(
                    R.string.contacts_list_service_contacts,
                    inflater.context.resources.getString(R.string.vendor)
                )
                else
                    inflater.context.getString(R.string.contacts_list_contacts)
            )
        }
    }

    override fun onBindViewHolder(
        holder: ContactViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        // With no payload the row is fully bound. Otherwise only the first payload is read, as a
        // Bundle. If it holds "contactObj", that contact is rebound; any other payload leaves the
        // row unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val b: Bundle = payloads[0] as Bundle
            if (b.containsKey("contactObj")) {
                val contactDTO: ContactDTO? =
                    b.getParcelable(
                        "contactObj"
                    )
                holder.bind(contactDTO!!)
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(contactsDTO: ContactsDTO) {
        updateContacts(contactsDTO.contact)
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }

    /**
     * An empty query clears the list and shows the picker's empty state. An empty adapter takes
     * the new list whole. Otherwise a DiffUtil diff against the current list drives item-level
     * updates. The old list is replaced only after the diff has been computed from it.
     */
    fun updateContacts(contactList: List<ContactDTO>) {
        if (TextUtils.isEmpty(query)) {
            pickContactFragment.setEmptyVisible(true)
            contacts.clear()
            notifyDataSetChanged()
        } else if (itemCount == 0) {
            contacts.addAll(contactList)
            notifyDataSetChanged()
        } else {
            val result: DiffUtil.DiffResult =
                DiffUtil.calculateDiff(
                    ContactDiffCallback(
                        contacts, contactList
                    )
                )
            result.dispatchUpdatesTo(this)
            contacts.clear()
            contacts.addAll(contactList)
        }
    }

    fun setQuery(query: String) {
        this.query = query
    }

    /**
     * Built through ContactViewHolder's View constructor, so it has no binding and bind does
     * nothing for it. The title text is set through setHeaderText instead.
     */
    inner class HeaderViewHolder(itemView: View, pickContactFragment: ContactPickerDialog) :
        ContactViewHolder(itemView, pickContactFragment) {
        fun setHeaderText(text: String?) {
            val headerText: TextView = itemView.findViewById<TextView>(R.id.TextView01)!!
            headerText.setText(text)
        }
    }
}
