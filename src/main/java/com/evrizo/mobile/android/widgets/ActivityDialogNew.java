/*
 * Shows the activities passed in the "acts" extra as a vertical RecyclerView list, with one
 * PresenceViewHolder per item, each built from a UserActivity data-binding layout. onCreate wires
 * the layout manager, the animator and the adapter, then hands the list to the adapter, which
 * replaces its own list and redraws.
 */
package com.evrizo.mobile.android.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;

import java.util.ArrayList;

import app.ui.binding.UserActivityBinding;

import app.call.ui.UiUtils;

import presence.PresenceViewHolder;

import decorations.DividerDecoration;
import decorations.SpacingDecoration;

public class ActivityDialogNew extends AppCompatActivity
{
    private RecyclerView recyclerView;
    private ActivityDialogNew.ActivityListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);

        setContentView(R.layout.activity_dialog);

        // set up recyclerView
        recyclerView = findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Change animations are turned off, so a rebound item is redrawn in place without the
        // default cross-fade.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // specify adapter
        adapter = new ActivityListAdapter();
        recyclerView.setAdapter(adapter);

        // Without the extra, the adapter keeps its empty list and nothing is shown.
        if (getIntent().hasExtra("acts"))
        {
            ArrayList<UserActivity> activities = getIntent().getParcelableArrayListExtra("acts");
            adapter.setActivities(activities);
        }

        // The spacing decoration is added before the divider, and RecyclerView applies decorations
        // in the order they were added.
        recyclerView.addItemDecoration(new SpacingDecoration(200));
        recyclerView.addItemDecoration(new DividerDecoration(20));
    }



    private class ActivityListAdapter extends RecyclerView.Adapter<PresenceViewHolder>
    {

        /**
         * Starts empty so getItemCount works before setActivities is called.
         */
        private ArrayList<UserActivity> activities = new ArrayList<>();

        @Override
        public int getItemCount()
        {
            return activities.size();
        }

        @Override
        public void onBindViewHolder(PresenceViewHolder holder, int position)
        {
            holder.bindActivity(activities.get(position));
        }


        @NonNull
        @Override
        public PresenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            UserActivityBinding binding = UserActivityBinding.inflate(LayoutInflater.from(ActivityDialogNew.this), parent, false);
            // The holder receives this activity as its context along with the binding.
            PresenceViewHolder viewHolder = new PresenceViewHolder(binding, ActivityDialogNew.this);

            return viewHolder;
        }

        public void setActivities(ArrayList<UserActivity> activities)
        {
            // Keeps the caller's list itself rather than a copy, and redraws every row.
            this.activities = activities;
            notifyDataSetChanged();
        }
    }
}
