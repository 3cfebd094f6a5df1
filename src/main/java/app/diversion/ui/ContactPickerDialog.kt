/*
 * A full-screen dialog that searches contacts and hands one phone number back to its target
 * fragment. Text typed in the toolbar SearchView is posted to SearchHandler, which waits 700 ms
 * for quiet before searchContacts runs. The search zips a list from ContactsManager2 with a cached
 * list from ContactFetcher, adds two header rows, and streams the result into ContactListAdapter
 * on the main thread. onContactSelected loads a vcard, and handleVcard either returns its single
 * number, offers a picker for several, or falls back to the preferred number. Searches and vcard
 * loads all share one CompositeDisposable, which onPause clears; onResume then reruns the last
 * query.
 */
package app.diversion.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.calllog.ContactListAdapter
import app.ui.binding.PickContactFragmentBinding
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO
import com.evrizo.mobile.android.rx.services.contacts.model.ContactsDTO
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO.Description.Tel
import contacts.ContactInfoManager
import contacts.ContactsManager2
import contacts.ContactFetcher
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class ContactPickerDialog : ActionBarDialogFragment(), SearchView.OnQueryTextListener {
    /**
     * Null until onCreateView inflates it; requireBinding() throws if it is read earlier.
     */
    private var binding: PickContactFragmentBinding? = null
    private lateinit var adapter: ContactListAdapter
    private lateinit var searchView: SearchView

    /**
     * The last query SearchHandler ran; onResume searches it again because onPause cancels every
     * in-flight subscription.
     */
    private var pendingQuery: String? = null
    /**
     * Built with the fragment, so it is bound to the creating thread's looper, and its debounced
     * searches run there.
     */
    private val searchHandler: SearchHandler = SearchHandler()
    /**
     * Holds search and vcard subscriptions; clear() disposes them all but leaves the container
     * open for later adds.
     */
    private val disposables = CompositeDisposable()
    /**
     * The current search subscription, removed from disposables before a new search starts, which
     * also disposes it.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Used as both what and arg1 of each search message; the handler only runs messages whose arg1
     * matches it.
     */
    val searchToken: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            /**
             * Back first collapses an expanded search field and only dismisses the dialog when the
             * field is already iconified.
             */
            override fun onBackPressed() {
                if (!searchView.isIconified() && findSearchMenuItem() != null) {
                    findSearchMenuItem()!!.collapseActionView()
                } else {
                    dismiss()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (dialog != null && requireDialog().getWindow() != null) {
            requireDialog().getWindow()!!.setSoftInputMode(48)
        }
        binding = PickContactFragmentBinding.inflate(inflater, container, false)

        adapter = ContactListAdapter(context as Context, this)
        requireBinding().recyclerView.setAdapter(adapter)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        requireBinding().recyclerView.setLayoutManager(layoutManager)
        requireBinding().recyclerView.setItemAnimator(DefaultItemAnimator())

        // With change animations off, item updates are not cross-faded while results refresh.
        val itemAnimator: SimpleItemAnimator =
            requireBinding().recyclerView.getItemAnimator() as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)

        // Starts visible because no search has run yet; tapping it opens the search field.
        requireBinding().emptyView.setVisibility(View.VISIBLE)
        requireBinding().emptyView.setOnClickListener(View.OnClickListener { v ->
            expandSearch(
                v
            )
        })
        requireBinding().toolbar.setNavigationOnClickListener(View.OnClickListener { v ->
            closeDialog(
                v
            )
        })
        // Must run after the binding exists, since it looks up the search item in that toolbar's
        // menu.
        setupSearchView()

        return requireBinding().getRoot()
    }

    /**
     * Null when the toolbar menu has no search_contact item, so every caller checks before use.
     */
    private fun findSearchMenuItem(): MenuItem? {
        val menuItem: MenuItem? = requireBinding().toolbar.getMenu().findItem(R.id.search_contact)

        return menuItem
    }

    private fun expandSearch(v: View) {
        val searchMenuItem = findSearchMenuItem()
        if (searchMenuItem != null && !searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.expandActionView()
        }
    }

    private fun closeDialog(v: View) {
        dismiss()
    }

    /**
     * The number is not returned here; it arrives later, asynchronously, through handleVcard.
     */
    fun onContactSelected(contactDTO: ContactDTO) {
        loadVcard(contactDTO)
    }

    fun setEmptyVisible(empty: Boolean) {
        if (empty) {
            requireBinding().emptyView.setVisibility(View.VISIBLE)
        } else {
            requireBinding().emptyView.setVisibility(View.GONE)
        }
    }


    /**
     * Returning false leaves submit to SearchView's default handling; searches start only from
     * text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Debounce: a newer query replaces the pending search
        val message: Message = Message.obtain()
        message.arg1 = searchToken
        message.what = searchToken
        message.obj = newText
        if (searchHandler.hasMessages(searchToken)) {
            searchHandler.removeMessages(searchToken)
        }
        // Example: typing "j", "jo", "joh" 200 ms apart drops the first two messages, so only
        // "joh" reaches searchContacts, 700 ms after the last key.
        searchHandler.sendMessageDelayed(message, 700)
        return true
    }

    override fun onPause() {
        super.onPause()
        // Disposes pending searches and vcard loads, so their callbacks stop while the dialog is
        // paused.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the query cancelled in onPause; does nothing if no search has run.
        pendingQuery?.let { searchContacts(it) }
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        dialog?.let {
            it.window?.let {
                it.setWindowAnimations(R.style.dialog_animation_fade)
            }
        }
    }

    /**
     * Example: two tels open the picker; one tel is returned at once; zero tels with preferNum
     * "123" returns "123"; zero tels and an empty preferNum does nothing and the dialog stays
     * open.
     */
    private fun handleVcard(vcard: VcardDTO, preferNum: String?) {
        if (vcard.description.tels.size > 1) {
            showNumberPicker(vcard.description.tels)
        } else if (!vcard.description.tels.isEmpty()) {
            val number: String = vcard.description.tels[0].value
            returnNumber(number)
        } else if (!TextUtils.isEmpty(preferNum)) {
            returnNumber(preferNum!!)
        }
    }

    private fun loadVcard(contact: ContactDTO) {
        // Contacts of any type other than LOCAL are fetched through ContactInfoManager by id and
        // vcard; LOCAL ones are read through ContactFetcher by lookup key.
        if ("LOCAL" != contact.type) {
            requireBinding().progressBar.setVisibility(View.VISIBLE)
            ContactInfoManager.getInstance(requireContext()).getVcard(
                contact.id,
                "" + contact.vcard
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<VcardDTO> {
                    override fun onSubscribe(d: Disposable) {
                        // Tracked so that onPause can cancel the load.
                        disposables.add(d)
                    }

                    override fun onComplete() {}

                    override fun onNext(vcard: VcardDTO) {
                        requireBinding().progressBar.setVisibility(View.GONE)
                        handleVcard(vcard, contact.preferredNumber)
                    }

                    override fun onError(e: Throwable) {
                        // On failure only the spinner is hidden, and the dialog stays open for
                        // another choice.
                        requireBinding().progressBar.setVisibility(View.GONE)
                    }
                })
        } else {
            requireBinding().progressBar.setVisibility(View.VISIBLE)
            ContactFetcher().loadVcard(requireContext(), contact.lookup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<VcardDTO> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onComplete() {}

                    override fun onNext(vcard: VcardDTO) {
                        requireBinding().progressBar.setVisibility(View.GONE)
                        handleVcard(vcard, contact.preferredNumber)
                    }

                    override fun onError(e: Throwable) {
                        requireBinding().progressBar.setVisibility(View.GONE)
                    }
                })
        }
    }

    /**
     * The adapter lists the numbers in the same order as tels, so a clicked position maps straight
     * to its number.
     */
    private fun showNumberPicker(tels: List<Tel>) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.pick_number)
        val arrayAdapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1
        )

        for (tel in tels) {
            arrayAdapter.add(tel.value)
        }
        // Cancel closes only this picker, and the contact dialog stays open.
        builder.setNegativeButton(R.string.button_cancel) { dialogInterface, i ->
            dismissDialog(
                dialogInterface,
                i
            )
        }
        builder.setAdapter(
            arrayAdapter,
            DialogInterface.OnClickListener { dialogInterface, i ->
                pickNumber(
                    arrayAdapter,
                    dialogInterface,
                    i
                )
            })
        builder.show()
    }

    private fun dismissDialog(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    private fun pickNumber(
        arrayAdapter: ArrayAdapter<String>,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        val number: String? = arrayAdapter.getItem(i)
        returnNumber(number!!)
    }

    /**
     * Throws NullPointerException if called before onCreateView has set binding.
     */
    private fun requireBinding(): PickContactFragmentBinding {
        return binding!!
    }

    private fun searchContacts(query: String) {
        // Clearing the field empties the list and shows the empty view; a one-character query does
        // nothing, so the previous results stay.
        if (TextUtils.isEmpty(query)) {
            requireBinding().emptyView.setVisibility(View.VISIBLE)
            adapter.updateContacts(ArrayList())
        } else if (query.length >= 2) {
            // remove() also disposes the previous search, so only the newest query reaches the
            // adapter.
            searchDisposable?.let { disposables.remove(it) }
            val local: Observable<ContactsDTO> =
                ContactsManager2.getInstance(getActivity()).fetchContacts(query, true)
            // cache() stops the ContactFetcher query from running again for each item of local,
            // and its errors become an empty list so they don't fail the zip.
            val localContacts: Observable<ContactsDTO> =
                ContactFetcher().loadContacts(getActivity(), query).cache()
                    .onErrorReturnItem(ContactsDTO())

            // Each list from local is zipped with the cached list and merged; the work runs on io,
            // and observeOn puts doOnNext and the adapter on the main thread.
            val obs: Observable<ContactsDTO> =
                local.flatMap(ContactMapper(localContacts, query, this))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { contacts -> setEmptyVisible(contacts.contact.isEmpty()) }

            // The adapter is the observer; doOnSubscribe records the disposable so the next search
            // or onPause can cancel it.
            obs.doOnSubscribe { d ->
                searchDisposable = d
                disposables.add(d)
            }.subscribe(adapter)
        }
    }

    private fun returnNumber(number: String) {
        val intent = Intent()
        // The caller reads the number from the contact_number extra with result code 1; if no
        // target fragment is set, the dialog only dismisses.
        intent.putExtra("contact_number", number)
        targetFragment?.onActivityResult(
            targetRequestCode,
            1,
            intent
        )
        dismiss()
    }

    private fun setupSearchView() {
        val item: MenuItem? = findSearchMenuItem()
        if (item != null) {
            // Expanded at once so the search field is already open when the dialog appears.
            item.expandActionView()
            searchView = item.getActionView() as SearchView
            searchView.setOnQueryTextListener(this)
            searchView.setQueryHint(getString(com.belrazo.sdk.R.string.abc_search_hint))
        }
    }

    inner class SearchHandler : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            // Any message whose arg1 differs from searchToken is skipped.
            if (msg.arg1 == searchToken) {
                val newText: String = msg.obj as String
                adapter.setQuery(newText)
                searchContacts(newText)
                // Stored after the search starts so onResume can repeat it.
                pendingQuery = newText
            }
            super.handleMessage(msg)
        }
    }

    private class ContactMapper(
        private val localContacts: Observable<ContactsDTO>,
        private val query: String,
        private val dialog: ContactPickerDialog
    ) :
        Function<ContactsDTO, ObservableSource<out ContactsDTO>> {


        /**
         * Called for each list from ContactsManager2; zipping with just(netContacts) yields one
         * merged list once localContacts emits.
         */
        override fun apply(netContacts: ContactsDTO): ObservableSource<out ContactsDTO> {
            val obs: Observable<ContactsDTO>? = localContacts
            return Observable.zip(
                Observable.just(netContacts),
                obs,
                ContactMerger(query, dialog)
            )

        }

    }

    private class ContactMerger(private val query: String, private val dialog: ContactPickerDialog) :
        BiFunction<ContactsDTO, ContactsDTO, ContactsDTO> {

        /**
         * Mutates and returns netContacts, ordered: first header, remote, second header, local.
         * Queries here always have two or more characters, so both headers are added and the list
         * is never empty, even when nothing matches.
         */
        override fun apply(netContacts: ContactsDTO, localContacts: ContactsDTO): ContactsDTO {

            // Section headers: one at the top, one before the appended second source
            if (!TextUtils.isEmpty(query)) {
                val headerDTO: ContactDTO = ContactDTO()
                headerDTO.id = "header_one"
                headerDTO.firstname = "Acme Contacts"
                headerDTO.type = "header"
                // Added only when no equal entry is already in the list, so a list that passes
                // through again does not get a second header.
                if (!netContacts.contact.contains(headerDTO)) {
                    netContacts.contact.add(0, headerDTO)
                }

                val headerDTO2: ContactDTO = ContactDTO()
                headerDTO2.id = "header_two"
                headerDTO2.firstname = "Local Contacts"
                headerDTO2.type = "header"
                if (!netContacts.contact.contains(headerDTO2)) {
                    netContacts.contact.add(headerDTO2)
                }
            }

            // Example: net [A, B] and local [C] become [header_one, A, B, header_two, C].
            netContacts.contact.addAll(localContacts.contact)
            return netContacts
        }
    }

    companion object
}
