/*
 * Edits the user's presence note in a managed dialog that is shown as soon as the activity is
 * created. The note is read from the data1 column of the personal presence row whose type is 4 and
 * placed in a text field with a clear button. OK reads the stored note again and, if it differs
 * from the field or none is stored, hands a set_note update intent to PersonalPresenceManager. OK,
 * Cancel and back all finish the activity.
 */
package com.evrizo.mobile.android.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;

import app.call.ui.UiUtils;

public class NoteDialog extends AppCompatActivity
{
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Removes the activity window's title, so only the dialog's own title is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);

        // Id 3 is the only one onCreateDialog builds; any other id yields null.
        showDialog(3);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        String note = null;

        if (id != 3)
            return null;

        // A managed cursor, shared by the dialog build and the OK handler, so it stays open for
        // the dialog's lifetime.
        final Cursor cr = getContentResolver().query(ContactsProvider.PERSONAL_PRESENCE_URI,
                null, null, null, null);
            startManagingCursor(cr);

            AlertDialog.Builder note_dialog;
            note_dialog = new AlertDialog.Builder(this);
            note_dialog.setTitle(getResources().getString(R.string.presence_note_tile));

            // Inflated without a parent, because AlertDialog places it through setView.
            final View view = LayoutInflater.from(this).inflate(R.layout.edittext_with_clear_button, null);
            final ImageView clearBtn = (ImageView)view.findViewById(R.id.clearButtonImageView);
            final EditText inputText = (EditText) view.findViewById(R.id.NoteEditText);
            inputText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            seekToType(cr, 4);
            // A missing "data1" column or no row of type 4 leaves the note null, so the field
            // starts empty.
            note = (cr.getColumnIndex("data1") != -1 && !cr.isAfterLast()) ? cr
                    .getString(cr.getColumnIndex("data1")) : null;

            clearBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    inputText.setText("");
                }
            });

            if (note != null)
            {
                inputText.setText(note);
                // Puts the caret after the existing text, for example at 4 for "Busy".
                inputText.setSelection(note.length());
            }

            // Added after the initial setText, so filling in the stored note does not change the
            // clear button; its starting visibility comes from the layout.
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Hidden rather than gone when the field is empty, so the layout keeps its
                    // space.
                    if(s.length() == 0){
                        clearBtn.setVisibility(View.INVISIBLE);
                    }else {
                        clearBtn.setVisibility(View.VISIBLE);
                    }

                }
            });

            note_dialog.setView(view);
            note_dialog.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Seeks again so the comparison uses the type-4 row as it reads now, not
                        // the cursor position left over from building the dialog.
                        seekToType(cr, 4);
                        String note = (cr.getColumnIndex("data1") != -1 && !cr.isAfterLast()) ? cr
                                .getString(cr.getColumnIndex("data1")) : null;

                        String newNote = inputText.getText().toString();
                        // Sends only real changes: a stored "Busy" with "Busy" in the field sends
                        // nothing, while an empty field with no stored note still sends an empty
                        // note.
                        if (note == null || !note.equals(newNote))
                        {
                            Intent intent = new Intent(PersonalPresenceManager.updatePresenceAction);
                            intent.putExtra("set_note", newNote);
                            // Handed straight to PersonalPresenceManager rather than broadcast.
                            intent.setPackage(getPackageName());
                            PersonalPresenceManager.getInstance().updatePresenceFromIntent(intent);
                        }
                        finish();
                    }
                });
            note_dialog.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        finish();
                    }

                });
            // Back cancels the dialog and finishes the activity like Cancel, leaving the note
            // unchanged.
            note_dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }
                });

            return note_dialog.create();
    }

    // Moves the cursor to the first row whose "type" column matches the given type.
    private void seekToType(Cursor cursor, int type) {

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String phoneType = Integer.toString(type);
            String dbType = cursor.getString(cursor.getColumnIndex("type"));

            if (phoneType.equals(dbType))
            {
                break;
            }
        }
    }
}
