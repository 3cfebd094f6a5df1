/*
 * Holds each cell's label and icon views, looked up once by id so the adapter's onBindViewHolder
 * can set them on every bind.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.R;

public class FileImportViewHolder extends RecyclerView.ViewHolder {
    final TextView labelView;
    final ImageView iconView;

    public FileImportViewHolder(View itemView) {
        super(itemView);
        labelView = (TextView) itemView.findViewById(R.id.item_text);
        iconView = (ImageView) itemView.findViewById(R.id.item_icon);
    }
}
