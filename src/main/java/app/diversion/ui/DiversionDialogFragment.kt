/*
 * Dialog that hosts the diversion settings. When DiversionSettingsViewModel enables both
 * user-defined and activity diversion, it shows a tabbed pager fed by TabPagerAdapter. Otherwise
 * it puts a single child fragment, DiversionFragment or CallDiversionsFragment, into a container.
 * The toolbar's navigation icon dismisses it, and on destruction it reports RESULT_OK to its
 * target fragment, if it has one. The binding is set only between onCreateView and onDestroyView.
 */
package app.diversion.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import app.calllog.TabPagerAdapter
import app.event.ui.DiversionSettingsViewModel
import app.ui.binding.DiversionFragmentBinding

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evrizo.mobile.android.R

class DiversionDialogFragment : ActionBarDialogFragment() {
    private lateinit var viewModel: DiversionSettingsViewModel
    private var binding: DiversionFragmentBinding? = null

    private val fragmentBinding: DiversionFragmentBinding
        get() = checkNotNull(binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DiversionFragmentBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[DiversionSettingsViewModel::class.java]
        fragmentBinding.toolbar.setNavigationOnClickListener { view: View? ->
            this.dismiss()
        }

        // These two flags choose the layout. Both true gives tabs, and one true gives a single
        // child. With neither, the container stays empty and the toolbar title is never set.
        val userDefinedDiversionEnabled = viewModel.isUserDefinedDiversionEnabled()
        val activityDiversionEnabled = viewModel.isActivityDiversionEnabled()

        if (userDefinedDiversionEnabled && activityDiversionEnabled) {
            fragmentBinding.toolbar.title = getString(R.string.diversions)
            val adapter: TabPagerAdapter?
            if (context != null) {
                adapter = TabPagerAdapter(getChildFragmentManager(), lifecycle)
            } else {
                adapter = null
            }
            fragmentBinding.viewPager.setAdapter(adapter)
            // Titles are indexed by tab position, so the list needs an entry for every page the
            // adapter reports.
            val tabsTitles = viewModel.getDiversionTypes()
            TabLayoutMediator(
                fragmentBinding.tabs,
                fragmentBinding.viewPager,
                object : TabLayoutMediator.TabConfigurationStrategy {
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        tab.text = tabsTitles[position]
                    }
                }).attach()
            // Swiping between pages is disabled, so pages change only through the tabs.
            fragmentBinding.viewPager.setUserInputEnabled(false)
        } else {
            fragmentBinding.tabs.visibility = View.GONE
            fragmentBinding.viewPager.visibility = View.GONE
            fragmentBinding.childFragmentContainer.visibility = View.VISIBLE
            if (activityDiversionEnabled) {
                fragmentBinding.toolbar.title = getString(R.string.activity_diversion)
                // replace leaves at most one child in the container, even if onCreateView runs
                // again.
                getChildFragmentManager().beginTransaction()
                    .replace(R.id.child_fragment_container, DiversionFragment()).commit()
            } else if (userDefinedDiversionEnabled) {
                fragmentBinding.toolbar.title = getString(R.string.call_diversion)
                getChildFragmentManager().beginTransaction()
                    .replace(R.id.child_fragment_container, CallDiversionsFragment.newInstance())
                    .commit()
            }
        }
        return fragmentBinding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Notifies the target with its request code, RESULT_OK and no Intent data on every
        // destruction, whether or not anything changed.
        if (getTargetFragment() != null) {
            getTargetFragment()!!.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; fragmentBinding throws after this.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        // There is no dialog when the fragment is shown embedded rather than as a dialog, so there
        // is no window to animate.
        if (dialog == null) {
            return
        }
        val window = dialog.window
        // Applies fade enter and exit animations to the dialog window.
        window?.setWindowAnimations(R.style.dialog_animation_fade)
    }

    companion object {
        fun newInstance(): DiversionDialogFragment {
            return DiversionDialogFragment()
        }
    }
}
