/*
 * Each test writes a vCard 3.0 file into the app cache, uploads it with a CREATE_FILE request to
 * the SDK core, and waits for the newest upload feed (type 200) to show the contact's formatted
 * name in its timeline row. A tap on the row's info container must start MXStackActivity. The test
 * builds that activity from the captured intent and polls its laid-out window until both the name
 * and the phone number appear. The second test adds a PHOTO given as a URI, so its details must
 * open without embedded image bytes.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.sdk.R;

import com.evrizo.mobile.android.AppJobs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A contact card (.vcf file) in the conversation: the timeline row shows the contact's name read
 * from the card, and a tap opens the contact's details with the name and phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatContactCardTest {

    @Test
    public void showsAContactCardAndOpensItsDetails() throws IOException {
        ChatJobs chat = ChatJobs.openConversation();
        File vcf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bea.vcf");
        try (FileOutputStream out = new FileOutputStream(vcf)) {
            // vCard lines end in CRLF; the FN value is the text the row must show, and the TEL
            // value is the number the details must show.
            out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Miller;Bea;;;\r\nFN:Bea Miller\r\n"
                    + "TEL;TYPE=CELL:+41 79 555 01 02\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ChatJobs.request(chat.binderId, null, "CREATE_FILE", "path", vcf.getAbsolutePath(), "name", "bea.vcf");
        // The upload's cache copy is gone once sent; the core kept the card's bytes.
        assertTrue(vcf.delete());

        assertTrue("card uploaded", ChatJobs.waitFor(() -> chat.lastFeed(200) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(200));
        // The row is fetched anew on each poll instead of reusing row, so a view the list has
        // replaced in the meantime is not the one searched.
        assertTrue(ChatJobs.texts(row), ChatJobs.waitFor(() -> ChatJobs.find(chat.waitForFeedRow(chat.lastFeed(200)),
                "Bea Miller") != null));

        AppJobs.tap(chat.waitForFeedRow(chat.lastFeed(200)).findViewById(R.id.layout_info_container));
        // This takes the intent off the host's record; it is null when the tap started nothing,
        // which the next assertion reports.
        Intent details = shadowOf(chat.host).getNextStartedActivity();
        assertNotNull("details opened", details);
        assertEquals(MXStackActivity.class.getName(), details.getComponent().getClassName());
        // setup() runs create, start and resume, so the details screen's views exist before the
        // search.
        Activity shown = Robolectric.buildActivity(MXStackActivity.class, details).setup().get();
        View root = shown.getWindow().getDecorView();
        assertTrue(ChatJobs.texts(root), ChatJobs.waitFor(() -> {
            // The decor view is measured at exactly 1080 by 1920 and laid out on each poll, so
            // views added after setup are placed before find checks them.
            ChatJobs.layout(root);
            return ChatJobs.find(root, "Bea Miller") != null && ChatJobs.find(root, "+41 79 555 01 02") != null;
        }));
    }

    /** A card whose photo is a link, not embedded bytes, opens its details all the same. */
    @Test
    public void opensACardWhosePhotoIsALink() throws IOException {
        ChatJobs chat = ChatJobs.openConversation();
        File vcf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cy.vcf");
        try (FileOutputStream out = new FileOutputStream(vcf)) {
            out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lind;Cy;;;\r\nFN:Cy Lind\r\n"
                    + "PHOTO;VALUE=URI:https://example.com/cy.jpg\r\nTEL;TYPE=CELL:+41 79 555 03 04\r\n"
                    + "END:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ChatJobs.request(chat.binderId, null, "CREATE_FILE", "path", vcf.getAbsolutePath(), "name", "cy.vcf");
        assertTrue(vcf.delete());
        assertTrue("card uploaded", ChatJobs.waitFor(() -> chat.lastFeed(200) != null));
        // The name is read from the card file, so this row shows it only once the upload's
        // contents have been parsed.
        assertTrue(ChatJobs.waitFor(() -> ChatJobs.find(chat.waitForFeedRow(chat.lastFeed(200)), "Cy Lind") != null));

        // As in the first test, the tap goes to layout_info_container, the part of the row that
        // opens the details.
        AppJobs.tap(chat.waitForFeedRow(chat.lastFeed(200)).findViewById(R.id.layout_info_container));
        Intent details = shadowOf(chat.host).getNextStartedActivity();
        assertNotNull("details opened", details);
        Activity shown = Robolectric.buildActivity(MXStackActivity.class, details).setup().get();
        View root = shown.getWindow().getDecorView();
        // texts(root) becomes the failure message, listing every shown text when the name or
        // number never appears.
        assertTrue(ChatJobs.texts(root), ChatJobs.waitFor(() -> {
            ChatJobs.layout(root);
            return ChatJobs.find(root, "Cy Lind") != null && ChatJobs.find(root, "+41 79 555 03 04") != null;
        }));
    }
}
