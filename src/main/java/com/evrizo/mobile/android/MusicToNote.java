/*
 * Turns a broadcast with artist, album and track extras into a presence note of the form "track -
 * album by artist". It passes the note to PersonalPresenceManager as an update intent aimed at
 * this app's package. Broadcasts without extras are ignored.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import logging.Logger2;

public class MusicToNote extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String artist = extras.getString("artist");
        String album = extras.getString("album");
        String track = extras.getString("track");
        Logger2.debug("NowPlaying", track + " - " + album + " by " + artist + " :" + intent.getAction());
        Intent i = new Intent(PersonalPresenceManager.updatePresenceAction);
        // Missing extras become the text "null" through string concatenation; for example, no
        // album gives "Song - null by Band".
        i.putExtra("set_note", track + " - " + album + " by " + artist);
        i.putExtra("from","MusicToNote");
        i.setPackage(context.getPackageName());
        PersonalPresenceManager.getInstance().updatePresenceFromIntent(i);
    }
}
