/*
 * Shows a contact search screen whose list refreshes as the query text changes. Each change
 * cancels the pending search, then zips a remote lookup through ContactsManager2 with a local
 * lookup through ContactFetcher. Local results are appended after remote ones. A failed lookup
 * yields an empty ContactsDTO, so one failure still lets the other side's results through. The
 * work runs on the IO scheduler, and results arrive on the main thread and go straight to
 * ContactsAdapter as the subscriber. onCreate starts an empty query so the list is filled before
 * typing, and onDestroy cancels the last search.
 */
package com.evrizo.mobile.android.ui.voip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.voip.ui.ContactsAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactsDTO;

import app.account.DefaultCacheConfig;
import app.account.StoredAccountInfo;

import contacts.ContactsManager2;
import contacts.ContactFetcher;

import app.ui.binding.PickContactBaseBinding;

import app.network.VolleyManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import app.call.ui.UiUtils;
import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

public class VoipContactSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    PickContactBaseBinding binding;
    ContactsAdapter contactAdapter;
    ContactsManager2 contactRepository;
    /**
     * Subscription of the latest search, kept so the next query or onDestroy can cancel it.
     */
    private Disposable searchDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                R.layout.voip_search,
                null,
                false);
        setContentView(binding.getRoot());

        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactAdapter = new ContactsAdapter(this);
        binding.recyclerView.setAdapter(contactAdapter);
        // Repository for the remote lookup. It shares the app's Volley request queue.
        contactRepository = new ContactsManager2(new StoredAccountInfo(),
                new DefaultCacheConfig(),
                VolleyManager.getInstance(getApplicationContext()).getRequestQueue());

        Toolbar toolbar = binding.toolbar;

        // Clears the toolbar's existing child views before adding the search menu.
        toolbar.removeAllViews();
        toolbar.setBackgroundResource(R.color.actionbar_color);
        toolbar.inflateMenu(R.menu.agent_select_menu);

        UiUtils.tintMenuIcons(this, toolbar.getMenu(), R.color.actionbar_icon_tint_color);
        // The menu's first item must carry a SearchView action view, because the cast below relies
        // on it.
        MenuItem menuItem = toolbar.getMenu().getItem(0);
        menuItem.setIcon(R.drawable.ic_navbar_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.abc_search_hint));
        // Runs a search with an empty query so results show before the user types.
        onQueryTextChange("");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when no search has started yet.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit to the SearchView's default handling, since results
        // already follow each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Cancels the previous search so results of an older query cannot reach the adapter after
        // a newer one.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }

        // zip pairs items one by one, so a result is delivered only after both lookups have
        // emitted.
        Observable.zip(contactRepository.fetchContacts(s, false)
                        .onErrorReturn(new Function<Throwable, ContactsDTO>() {
                            @Override
                            public ContactsDTO apply(Throwable throwable) throws Exception {
                                // return an empty one
                                return new ContactsDTO();
                            }
                        })
                , new ContactFetcher().loadContacts(this, s)
                        .onErrorReturn(new Function<Throwable, ContactsDTO>() {
                            @Override
                            public ContactsDTO apply(Throwable throwable) throws Exception {
                                // return an empty one
                                return new ContactsDTO();
                            }
                        }), new BiFunction<ContactsDTO, ContactsDTO, ContactsDTO>() {
                    @Override
                    public ContactsDTO apply(ContactsDTO onlineContact, ContactsDTO OfflineContact) throws Exception {
                        // Modifies the remote DTO's list in place and returns it, so remote
                        // contacts come first.
                        onlineContact.getContact().addAll(OfflineContact.getContact());
                        return onlineContact;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        searchDisposable = disposable;
                    }
                })
                .subscribe(contactAdapter);

        // True marks the change as handled by this listener.
        return true;
    }
}
