/*
 * Shows the call diversion rules in a swipe-refreshable list, with an add button and per-row edit
 * and delete actions reached through CallDiversionsCallback. onCreateView builds the adapter and
 * list, then loads the rules from CallDiversionViewModel. Each LiveData emission refills the
 * adapter, toggles the empty text and re-evaluates the add button. Editing opens
 * AddEditCallDiversionFragment as a dialog with this fragment as its target. The list reloads on a
 * matching result in onActivityResult, on a confirmed delete and on pull-to-refresh. All view
 * access goes through the nullable binding, which is set only between onCreateView and
 * onDestroyView.
 */
package app.diversion.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.event.ui.CallDiversionViewModel
import app.ui.binding.CallDiversionsFragmentBinding

import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.rx.services.diversion.model.CallDiversionViewObject

import diversionutils.DiversionLabels

class CallDiversionsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, CallDiversionsCallback {
    private lateinit var viewModel: CallDiversionViewModel
    private lateinit var adapter: CallDiversionAdapter
    private var binding: CallDiversionsFragmentBinding? = null

    /**
     * Throws IllegalStateException when read outside onCreateView..onDestroyView, because binding
     * is null there.
     */
    private val fragmentBinding: CallDiversionsFragmentBinding
        get() = checkNotNull(binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CallDiversionsFragmentBinding.inflate(inflater, container, false)
        // The view model is scoped to this fragment, so it outlives configuration changes but not
        // removal of the fragment.
        viewModel = ViewModelProvider(this)[CallDiversionViewModel::class.java]
        // The fragment itself is passed as the CallDiversionsCallback, so row edit and delete
        // actions arrive in openEditor and confirmDelete.
        adapter = CallDiversionAdapter(context as Context, this)
        fragmentBinding.diversionList.adapter = adapter
        val layoutManager = LinearLayoutManager(activity)
        fragmentBinding.diversionList.layoutManager = layoutManager
        fragmentBinding.diversionList.itemAnimator = DefaultItemAnimator()
        val animator: SimpleItemAnimator =
            fragmentBinding.diversionList.itemAnimator as SimpleItemAnimator
        // Change animations are turned off so a refreshed row is redrawn in place instead of
        // cross-fading.
        animator.supportsChangeAnimations = false
        // The empty text starts visible until the first non-empty emission hides it.
        fragmentBinding.emptyText.setVisibility(View.VISIBLE)
        registerForContextMenu(fragmentBinding.diversionList)
        // This first check runs before any data arrives; the button is checked again after every
        // list emission.
        updateButtonStates()
        loadDiversions()
        fragmentBinding.swipeRefresh.setOnRefreshListener(this)
        // A null view object puts the editor in add mode.
        fragmentBinding.add.setOnClickListener(View.OnClickListener { v: View? ->
            openEditor(
                null
            )
        })
        return fragmentBinding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy so the fragment does not hold it after the view is
        // destroyed; fragmentBinding throws from here on.
        binding = null
    }

    /**
     * Each call registers another observer, bound to the view lifecycle, on the LiveData that
     * fetchDiversionRule returns.
     */
    private fun loadDiversions() {
        val data = viewModel.fetchDiversionRule()
        data.observe(viewLifecycleOwner, Observer<List<CallDiversionViewObject?>?> { items: List<CallDiversionViewObject?>? ->
            if (items != null) {
                if (items.isEmpty()) {
                    fragmentBinding.emptyText.setVisibility(View.VISIBLE)
                } else {
                    fragmentBinding.emptyText.setVisibility(View.GONE)
                }
                // The whole list is replaced and redrawn, with no per-item diffing.
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
                updateButtonStates()
            }
        })
    }

    /**
     * The add button is enabled only when the view model holds a diversion and DiversionLabels
     * reports at least one available rule type for it. For example, a missing diversion or an
     * empty type list disables it, and a disabled button is drawn at alpha 128 of 255, about half
     * opacity.
     */
    private fun updateButtonStates() {
        val enabled = viewModel.getDiversion() != null &&
            (viewModel.getDiversion() == null || !DiversionLabels.getAvailableRuleTypes(viewModel.getDiversion()!!)
                .isEmpty())
        fragmentBinding.add.setEnabled(enabled)
        fragmentBinding.add.setImageAlpha(if (enabled) 255 else 128)
    }

    /**
     * Edit mode passes the row under call_diversion_view_object and uses request code 1001. Add
     * mode (null) sends no row and uses 1000. The current diversion, when present, is added under
     * call_diversion_object, and the target fragment lets the editor report back through
     * onActivityResult.
     */
    override fun openEditor(viewObject: CallDiversionViewObject?) {
        val fragment: AddEditCallDiversionFragment = AddEditCallDiversionFragment()
        val bundle = Bundle()
        var requestCode = ADD_REQUEST
        if (viewObject != null) {
            bundle.putParcelable(
                "call_diversion_view_object",
                viewObject
            )
            requestCode = EDIT_REQUEST
        }
        if (viewModel.getDiversion() != null) {
            bundle.putParcelable(
                "call_diversion_object",
                viewModel.getDiversion()
            )
        }
        fragment.setArguments(bundle)
        fragment.setTargetFragment(this, requestCode)
        fragment.show(getParentFragmentManager().beginTransaction(), "addEditFragment")
    }

    /**
     * No dialog is shown if the fragment has no context.
     */
    override fun confirmDelete(callDiversionViewObject: CallDiversionViewObject) {
        val message = getString(R.string.delete_confirmation)
        val context = getContext()
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(message)
            builder.setPositiveButton(
                getString(R.string.button_ok),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // The rule to delete is identified by its routing rule type and multiple-lines
                    // flag.
                    val data = viewModel.deleteDiversionRule(
                        callDiversionViewObject.diversionRoutingRulesType,
                        callDiversionViewObject.isMultipleLines
                    )

                    data.observe(
                        viewLifecycleOwner,
                        Observer<Boolean?>(object : (Boolean?) -> Unit {
                            override fun invoke(result: Boolean?) {
                                // Only a true result reloads the list; false or null leaves it
                                // unchanged.
                                if (result != null && result) {
                                    loadDiversions()
                                }
                            }
                        })
                    )

                })
            builder.setNegativeButton(
                getString(R.string.button_cancel),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
            builder.show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only for result code 100 with a non-null Intent; any other code, or
        // null data, leaves it unchanged.
        if (resultCode == SUCCESS_RESULT_CODE && data != null) {
            loadDiversions()
        }
    }

    override fun onRefresh() {
        loadDiversions()
        // The spinner is cleared after LIST_REFRESHING_TIMEOUT whether or not loading has
        // finished; binding?. makes this do nothing if the view is gone by then.
        EvrizoApplication.runOnMainThreadDelayed(
            Runnable { binding?.swipeRefresh?.setRefreshing(false) }, LIST_REFRESHING_TIMEOUT
        )
    }

    companion object {
        /**
         * Request codes for openEditor: 1000 for add, 1001 for edit.
         */
        private const val ADD_REQUEST = 1000
        private const val EDIT_REQUEST = ADD_REQUEST + 1
        /**
         * Result code the editor must return for onActivityResult to reload.
         */
        private const val SUCCESS_RESULT_CODE = 100
        private const val LIST_REFRESHING_TIMEOUT = 1000
        fun newInstance(): CallDiversionsFragment {
            return CallDiversionsFragment()
        }
    }
}
