package screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;

import app.diversion.ui.BaseFragment;
import app.permission.PermissionsHandler;
import contacts.ContactsAdapter;
import contacts.ContactsManager2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import model.ContactEntry;

/**
 * The contacts list, the first screen of the left menu. Rows are drawn by ContactsAdapter and a
 * tap on a row opens the contact (ContactViewHolder). The search field in the action bar filters
 * the list on the server; submitting a phone number that is no contact opens that number.
 */
public class ContactsFragment extends BaseFragment implements ContactsAdapter.PermissionListener,
        SearchView.OnQueryTextListener {

    /**
     * Implemented by the hosting activity.
     */
    public interface Callbacks {
        void onContactSelected(ContactEntry entry);
    }

    private ContactsAdapter adapter;
    private MenuItem searchItem;
    private String query;
    private Disposable fetch;

    /**
     * The first load can come before the user config has given the user name and domain, when the
     * list has no address yet; each finished contact sync loads the list again.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("state", 0) == 257) {
                load(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.contacts_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactsAdapter(getContext(), this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(requireContext(), syncReceiver, new IntentFilter("CONTACT_SYNC_STATE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        load(true);
    }

    @Override
    public void onPause() {
        requireContext().unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (fetch != null) {
            fetch.dispose();
        }
        super.onDestroyView();
    }

    private void load(boolean forceReload) {
        Context context = getContext();
        if (context == null || adapter == null) {
            return;
        }
        if (fetch != null) {
            fetch.dispose();
        }
        ContactsManager2.getInstance(context).fetchContacts(query, forceReload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> fetch = d)
                .subscribe(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String newQuery = TextUtils.isEmpty(newText) ? null : newText;
        if (!TextUtils.equals(query, newQuery)) {
            query = newQuery;
            load(true);
        }
        return true;
    }

    /**
     * A phone number is opened as an external number; any other text only filters.
     */
    @Override
    public boolean onQueryTextSubmit(String text) {
        if (!TextUtils.isEmpty(text) && PhoneNumberUtils.isGlobalPhoneNumber(text)
                && getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).onContactSelected(new ContactEntry(null, text, text));
            return true;
        }
        return false;
    }

    /**
     * Collapses the search field and shows the whole list again.
     */
    public void closeSearch() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
        if (query != null) {
            query = null;
            load(true);
        }
    }

    /**
     * The back key closes an open search; true when it did.
     */
    public boolean onBackPressed() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            closeSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onPermissionClick() {
        PermissionsHandler.getInstance().requestContactsPermissionFragment(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        load(true);
    }
}
