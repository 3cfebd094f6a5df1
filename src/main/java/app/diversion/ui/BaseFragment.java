package app.diversion.ui;

import androidx.fragment.app.Fragment;

/**
 * Base class of the app's screens and onboarding pages.
 */
public class BaseFragment extends Fragment {
}
