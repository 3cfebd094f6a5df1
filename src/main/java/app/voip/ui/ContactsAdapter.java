/*
 * Shows contact search results in a RecyclerView by acting as an RxJava Observer of ContactsDTO.
 * Each onNext replaces the whole list and redraws every row, and ContactViewHolder binds each row.
 * Subscription, completion and errors are ignored, so after an error the last results stay on
 * screen.
 */
package app.voip.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.VoipSearchRowBinding;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactsDTO;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

/*
 * Adapter for search results
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Observer<ContactsDTO> {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so the item count is zero before the first result arrives; the field is
     * package-visible and is replaced as a whole rather than edited in place.
     */
    List<ContactDTO> contacts = new ArrayList<>();

    public ContactsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(contacts.get(position));
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        return new ContactViewHolder(VoipSearchRowBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onNext(ContactsDTO source) {
        // notifyDataSetChanged rebinds every row because no per-item change is worked out between
        // the old list and the new one.
        contacts = source.getContact();
        notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable source) {
    }

}
