/*
 * Supplies participant suggestions for an auto-complete field by combining contacts from a remote
 * contacts endpoint with entries from the device address book. The filter's performFiltering runs
 * the blocking remote fetch, which waits up to 30 seconds and parses the JSON through
 * parseParticipants. It then appends device contacts when contacts permission is granted and
 * collaboration mode is off. publishResults swaps the combined list into the participants field
 * that getCount, getItem and getView read. Collaboration mode, set through the constructor or the
 * setter, skips device contacts and keeps only remote contacts that pass isCollaborationAllowed.
 */
package app.participants;

import app.contacts.ContactApi;
import app.contacts.ContactJsonParser;
import app.contacts.ContactParseCallback;
import app.network.StringRequest;
import app.permission.PermissionsHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ApiUrls;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.Participant;

import contacts.ContactUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantSuggestionAdapter extends BaseAdapter implements Filterable {
    /**
     * Current suggestions shown by the adapter; publishResults replaces the whole list rather than
     * changing it in place.
     */
    private List<Participant> participants = new ArrayList<Participant>();
    private Context context;
    /**
     * Read during parsing and filtering, so changing it only affects the next filter pass.
     */
    private boolean collaborationMode;

    /**
     * Returns an empty list, never null, when no contacts URI is configured, when the request
     * fails or times out, or when parsing throws. It blocks the calling thread on the Volley
     * future, so it must not run on the main thread.
     */
    private List<Participant> fetchRemoteParticipants(Context context, String query) {
        List<Participant> all = new ArrayList<>();
        Uri uri = ApiUrls.getContactsListUri();
        if (uri != null) {
            // The query parameter is added only for a non-empty query, while dontIncludeFnrs=true
            // is sent in both cases.
            if (!TextUtils.isEmpty(query)) {
                uri = uri.buildUpon().appendQueryParameter("query", query)
                        .appendQueryParameter("dontIncludeFnrs", String.valueOf(true)).build();
            } else {
                uri = uri.buildUpon().appendQueryParameter("dontIncludeFnrs",
                        String.valueOf(true)).build();
            }
        } else {
            return all;
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future serves as the success listener and, through this error listener, as the
        // failure sink, so a Volley error makes future.get throw ExecutionException.
        StringRequest req = new StringRequest(Request.Method.GET, uri.toString(), future, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                future.onErrorResponse(error);
            }
        });
        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(req);
        try {
            // Waits at most 30 seconds; a TimeoutException leaves the result empty.
            all = parseParticipants(future.get(30, TimeUnit.SECONDS));
        } catch (JSONException | InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
        return all;
    }

    public ParticipantSuggestionAdapter(Context context) {
        this.context = context;
    }

    public ParticipantSuggestionAdapter(Context context, boolean collaborationMode) {
        this.context = context;
        this.collaborationMode = collaborationMode;
    }

    /**
     * Builds one participant per phone number and one per email of every contact matching the
     * query. A contact with two phones and one email therefore yields three entries with the same
     * name.
     */
    private List<Participant> queryDeviceContacts(String query) {
        List<Participant> result = new ArrayList<>();
        Participant participant;
        ContactApi.getInstance().setContentResolver(context.getContentResolver());
        Cursor contacts = ContactApi.getInstance().searchContacts(query);
        while (contacts.moveToNext()) {
            String id = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = ContactApi.getInstance().getContactPhones(id);

            while (phones.moveToNext()) {
                participant = new Participant();
                // The display name is split at the first space only: "Ana Maria Lopez" gives first
                // name "Ana" and last name "Maria Lopez". A name with no space sets only the first
                // name.
                String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();
                if (name.contains(" ")) {
                    String arr[] = name.split(" ", 2);
                    participant.setFirstName(arr[0]);
                    participant.setLastName(arr[1]);
                } else {
                    participant.setFirstName(name);
                }
                // A phone whose type column text contains "cell" is stored as the mobile phone and
                // any other type as the business phone, with formatting stripped in both cases.
                if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)).contains("cell")) {
                    if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
                        participant.setMobilePhone(AppUtils.stripPhoneFormatting(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                    }
                } else {
                    if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
                        participant.setBusinessPhone(AppUtils.stripPhoneFormatting(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                    }
                }
                participant.setIncludeDetails(true);
                result.add(participant);
            }
            phones.close();

            // fetch emails
            String[] projectionEmail = new String[]{
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA};

            // Emails are looked up only when queryContactIds returns at least one row for the
            // query; the email query itself filters by the current contact's id.
            Cursor cc = ContactApi.getInstance().queryContactIds(query);
            if (cc.moveToFirst()) {
                String contactId = id;

                Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        projectionEmail, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (emails != null && emails.moveToNext()) {
                    participant = new Participant();
                    String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();
                    if (name.contains(" ")) {
                        String arr[] = name.split(" ", 2);
                        participant.setFirstName(arr[0]);
                        participant.setLastName(arr[1]);
                    } else {
                        participant.setFirstName(name);
                    }
                    participant.setEmail(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                    participant.setIncludeDetails(true);
                    result.add(participant);
                }
                if (emails != null) {
                    emails.close();
                }
            }
            cc.close();
        }
        contacts.close();
        return result;
    }

    /**
     * For another domain the collaboration flag alone decides. For the user's own domain the caps
     * string must also contain COLLABORATION, so same domain, flag true and caps "VOICE" gives
     * false. A missing or false flag gives false either way. A NullPointerException thrown here is
     * caught in parseParticipants, which drops that contact.
     */
    private boolean isCollaborationAllowed(ContentValues values) throws NullPointerException {
        boolean sameDomain = ContactUtils.isSameDomain(values.getAsString("id"),
                AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, ""));

        boolean hasCollaboration = values.getAsBoolean("collaboration") != null
                && values.getAsBoolean("collaboration").booleanValue();

        if (sameDomain) {
            String caps = values.getAsString("caps");
            hasCollaboration = (caps != null) && caps.contains("COLLABORATION") && hasCollaboration;
        }

        return hasCollaboration;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Participant getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not stable across filter passes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when no recycled one is given; a recycled row is refilled below.
        if (convertView == null) {
            LayoutInflater layoutInflater =
                    LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.participant_dropdown_view2, null);
        }

        Participant item = getItem(position);
        String displayName = item.getFirstName() + " " + item.getLastName();
        ((TextView) (convertView.findViewById(android.R.id.text1))).setText(displayName);
        // The second line prefers the business phone, then the mobile phone, then the email, and
        // falls back to the company stored as custom name. When all of these are empty the line is
        // hidden.
        String subDisplayName = item.getCustomName();
        if (!TextUtils.isEmpty(getItem(position).getBusinessPhone())) {
            subDisplayName = getItem(position).getBusinessPhone();
        } else if (!TextUtils.isEmpty(getItem(position).getMobilePhone())) {
            subDisplayName = getItem(position).getMobilePhone();
        } else if (!TextUtils.isEmpty(getItem(position).getEmail())) {
            subDisplayName = getItem(position).getEmail();
        }
        if (!TextUtils.isEmpty(subDisplayName)) {
            ((TextView) (convertView.findViewById(android.R.id.text2))).setVisibility(View.VISIBLE);
            ((TextView) (convertView.findViewById(android.R.id.text2))).setText(subDisplayName);
        } else {
            ((TextView) (convertView.findViewById(android.R.id.text2))).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter.
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // An empty constraint yields zero results, which publishResults treats as
                // invalidating the list.
                if (!TextUtils.isEmpty(constraint)) {
                    List<Participant> participants = ParticipantSuggestionAdapter.this.fetchRemoteParticipants(context, constraint.toString());

                    // Device contacts are appended after the remote ones, so remote suggestions
                    // come first.
                    if (PermissionsHandler.getInstance().hasContactsPermissionGranted() && !collaborationMode) {
                        participants.addAll(queryDeviceContacts(constraint.toString()));
                    }

                    result.values = participants;
                    result.count = participants.size();
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results the previous participants list is kept and only invalidated,
                // not cleared.
                if (results != null && results.count > 0) {
                    participants = (List<Participant>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Returns an empty list when the response is not a JSON object. Otherwise each contact the
     * parser reports becomes a participant with id, first and last name, and company as custom
     * name. Parser errors reach onError and are ignored.
     */
    public List<Participant> parseParticipants(String response) throws JSONException {
        List<Participant> participants = new ArrayList<Participant>();

        JSONObject responseObj = null;
        try {
            responseObj = new JSONObject(response);
        } catch (JSONException e) {
        }

        if (responseObj == null) {

            return participants;
        }

        ContactJsonParser.parseContacts(response, new ContactParseCallback() {
            @Override
            public void onContact(ContentValues contact) {

                try {
                    Participant newParticipant = new Participant();
                    newParticipant.setId(contact.getAsString("id"));
                    newParticipant.setFirstName(contact.getAsString("fname"));
                    newParticipant.setLastName(contact.getAsString("lname"));
                    newParticipant.setCustomName(contact.getAsString("company"));
                    // In collaboration mode only contacts passing isCollaborationAllowed are kept.
                    // A NullPointerException during mapping drops that contact silently.
                    if (collaborationMode) {
                        if (isCollaborationAllowed(contact)) {
                            participants.add(newParticipant);
                        }
                    } else {
                        participants.add(newParticipant);
                    }
                } catch (NullPointerException e) {
                }

            }

            @Override
            public void onError(JSONException e) {
            }
        });
        return participants;
    }

    /**
     * Takes effect on the next filter pass; suggestions already shown are not filtered again.
     */
    public void setCollaborationMode(boolean collaborationMode) {
        this.collaborationMode = collaborationMode;
    }
}
