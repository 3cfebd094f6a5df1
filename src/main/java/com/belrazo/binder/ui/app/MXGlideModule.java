/*
 * Configures Glide for this app: it sets a custom view tag id for Glide's request bookkeeping and
 * registers model loaders that turn binder pages and thumbnail tasks into image streams.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;
import com.belrazo.sdk.R;

import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import com.bumptech.glide.request.target.ViewTarget;

public class MXGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request on each view under this tag id, leaving the plain view tag free
        // for other uses.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds these loaders after any already registered for the same model and data
        // types.
        registry.append(BinderPage.class,InputStream.class, new PageThumbModelLoader.Factory());
        registry.append(TransferGetThumbnailTask.class,InputStream.class, new EntryThumbModelLoader.Factory());
    }
}
