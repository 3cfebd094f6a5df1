/*
 * Shows a swipeable tour whose pages come from OnboardingViewModel, with a next button that turns
 * into done on the last page and a skip button. Both done and skip go through finishTour, which
 * stores true under SHOWN_KEY in "onboarding_prefs", returns RESULT_OK and closes the screen. Back
 * steps to the previous page and only leaves the screen from the first one, and leaving that way
 * writes nothing. PageAdapter binds each Page's image, title and description into one inflated
 * page layout.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evrizo.mobile.android.R;

import java.util.List;

import app.event.ui.OnboardingViewModel;
import app.profile.compose.Page;

/**
 * The tour of the app shown once after the permission onboarding: the pages of
 * OnboardingViewModel, one after the other. Skipping or finishing the tour marks it as shown in the
 * "onboarding_prefs" preferences under SHOWN_KEY.
 */
public class AppOnBoardingActivity extends AppCompatActivity {

    /**
     * Present in "onboarding_prefs" once the tour was shown (or should not be shown).
     */
    public static final String SHOWN_KEY = "app_onboarding_shown";
    /** The same key, as the permission onboarding names it. */
    public static final String PREF_KEY_SHOWN = SHOWN_KEY;
    /** The same key, as the upgrade receiver names it: set, the tour is not shown. */
    public static final String HIDE_ONBOARDING = SHOWN_KEY;

    private ViewPager2 pager;
    private Button nextButton;
    private List<Page> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_onboarding);
        // The view model is scoped to this activity, so the same page list is kept across
        // configuration changes; the adapter and the button logic both read this one list.
        pages = new ViewModelProvider(this).get(OnboardingViewModel.class).getPages();

        pager = findViewById(R.id.onboarding_pager);
        pager.setAdapter(new PageAdapter(pages));
        nextButton = findViewById(R.id.onboarding_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one page on, or ends the tour from the last page: with three pages, a
                // click on index 2 gives next 3, which is not below 3, so finishTour runs.
                int next = pager.getCurrentItem() + 1;
                if (next < pages.size()) {
                    pager.setCurrentItem(next);
                } else {
                    finishTour();
                }
            }
        });
        findViewById(R.id.onboarding_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTour();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The last position shows done and every other shows next; with a single page,
                // position 0 is already the last.
                nextButton.setText(position == pages.size() - 1 ? R.string.button_done : R.string.button_next);
            }
        });
    }

    private void finishTour() {
        // apply writes in the background, so the key may not be on disk yet when the activity
        // finishes.
        getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit().putBoolean(SHOWN_KEY, true).apply();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages first; only on the first page does the default back run,
        // closing without marking the tour shown.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    private static class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
        private final List<Page> pages;

        PageAdapter(List<Page> pages) {
            this.pages = pages;
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The page is not attached here because RecyclerView adds the view itself.
            return new PageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_onboarding_page, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            Page page = pages.get(position);
            holder.image.setImageResource(page.getImage());
            holder.title.setText(page.getTitle());
            holder.description.setText(page.getDescription());
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        static class PageHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title;
            final TextView description;

            PageHolder(View view) {
                super(view);
                image = view.findViewById(R.id.onboarding_image);
                title = view.findViewById(R.id.onboarding_title);
                description = view.findViewById(R.id.onboarding_description);
            }
        }
    }
}
