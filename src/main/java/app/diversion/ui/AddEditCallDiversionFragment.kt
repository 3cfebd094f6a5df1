/*
 * Runs a dialog for creating or editing a call diversion rule. The fragment arguments are copied
 * into the view model, and the view model's mCallDiversionViewObject then decides edit mode versus
 * create mode. Once the view model's rule LiveData emits, the rule spinner is filled and the
 * number fields are set up. The Done menu item is enabled only while the numbers pass
 * AppUtils.isValidPhoneNumber. On Done or delete, the result comes back through a LiveData, and on
 * success the target fragment gets result code 100 before the dialog dismisses. Picked contacts
 * come back through onActivityResult, routed by request codes 1001 and 1002.
 */
package app.diversion.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.call.ui.UiUtils
import app.event.ui.AddEditCallDiversionViewModel
import app.event.ui.AddEditCallDiversionViewModel.DiversionRule
import app.ui.binding.AddEditCallDiversionBinding
import com.evrizo.mobile.android.AppUtils
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.diversion.model.CallDiversionViewObject
import com.evrizo.mobile.android.rx.services.diversion.model.Diversion

/**
 * Add or edit call diversion rules as a dialog.
 */
class AddEditCallDiversionFragment : ActionBarDialogFragment() {

    companion object

    /**
     * Set in onCreateView. requireBinding uses !!, so any access before that throws a
     * NullPointerException.
     */
    private var binding: AddEditCallDiversionBinding? = null
    private val requireBinding: AddEditCallDiversionBinding
        get() = binding!!

    /**
     * Assigned in onCreateView before any listener or observer is registered, so every callback
     * sees an initialised view model.
     */
    private lateinit var viewModel: AddEditCallDiversionViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AddEditCallDiversionBinding.inflate(inflater, container, false)

        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes. The arguments are still copied into it each time the view is
        // created.
        viewModel = ViewModelProvider(this).get(AddEditCallDiversionViewModel::class.java)
        if (arguments != null) {
            if (requireArguments().containsKey("call_diversion_view_object")) {
                // The !! below throws if the key is present but its value is null. A missing key
                // simply leaves the view model field untouched.
                val callDiversionViewObject =
                    requireArguments().getParcelable<CallDiversionViewObject?>("call_diversion_view_object")
                viewModel.mCallDiversionViewObject = callDiversionViewObject!!
            }
            if (requireArguments().containsKey("call_diversion_object")) {
                val diversions = requireArguments().getParcelable<Diversion?>("call_diversion_object")
                viewModel.mDiversionsObject = diversions!!
            }
        }
        // The edit title is set here; the create title is set in setupToolbar. Both depend on the
        // arguments having been copied into the view model first.
        if (viewModel.hasCallDiversionViewObject()) {
            requireBinding.dialogHeader.toolbar.setTitle(R.string.edit_diversion)
        }

        // Runs after the arguments are read, because the observer branches on
        // hasCallDiversionViewObject.
        observeRules()
        // performClick toggles the switch and so fires the checked-change listener from
        // setupCheckedListener, exactly as a direct tap would.
        requireBinding.allLinesLabel.setOnClickListener {
            requireBinding.allLinesSwitch.performClick()
        }
        setupToolbar()
        setupCheckedListener()
        setupDeleteButton()
        setupNumberWatchers()

        return requireBinding.root
    }

    /**
     * Both watchers replace the typed text with AppUtils.stripPhoneFormatting's result. setText
     * inside afterTextChanged calls the same watcher again, and the TextUtils.equals check ends
     * that loop once stripping no longer changes the text. The cursor is moved to the end because
     * setText resets it.
     */
    private fun setupNumberWatchers() {
        requireBinding.primaryDiversionNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    val phoneText = s.toString()
                    val stripped = AppUtils.stripPhoneFormatting(phoneText)
                    if (!TextUtils.equals(stripped, s)) {
                        requireBinding.primaryDiversionNumber.setText(stripped)
                        requireBinding.primaryDiversionNumber.setSelection(stripped.length)
                    }
                }
                // Runs on every change, including when the field is emptied, so clearing a number
                // immediately disables Done.
                updateDoneItem()
            }
        })
        // Same stripping as the primary field. The secondary value matters only for multiline
        // accounts with the all-lines switch off.
        requireBinding.secondaryDiversionNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    val phoneText = s.toString()
                    val stripped = AppUtils.stripPhoneFormatting(phoneText)
                    if (!TextUtils.equals(stripped, s)) {
                        requireBinding.secondaryDiversionNumber.setText(stripped)
                        requireBinding.secondaryDiversionNumber.setSelection(stripped.length)
                    }
                }
                updateDoneItem()
            }
        })
    }

    /**
     * The delete button and its divider exist only in edit mode, because deletion needs the rule
     * type and line flag of the existing object.
     */
    private fun setupDeleteButton() {
        val hasCallDiversionViewObject = viewModel.hasCallDiversionViewObject()
        if (hasCallDiversionViewObject) {
            requireBinding.deleteButton.setVisibility(View.VISIBLE)
            requireBinding.deleteButtonSectionDivider.setVisibility(View.VISIBLE)
            requireBinding.deleteButton.setOnClickListener {
                showDeleteConfirmation()
            }
        } else {
            requireBinding.deleteButton.setVisibility(View.GONE)
            requireBinding.deleteButtonSectionDivider.setVisibility(View.GONE)
        }
    }

    /**
     * Checked means one number applies to all lines. The secondary field is hidden, and the
     * primary field becomes the last input, so its IME action becomes DONE and its icon is
     * removed. Unchecked shows both fields with the view model's labels, and the primary field's
     * IME action NEXT moves focus on to the secondary.
     */
    private fun setupCheckedListener() {
        requireBinding.allLinesSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                requireBinding.secondaryDivertToLabel.setVisibility(View.GONE)
                requireBinding.secondaryDivertToBackgroundView.setVisibility(View.GONE)
                requireBinding.secondarySectionDivider.setVisibility(View.GONE)
                requireBinding.primaryDiversionNumber.setImeOptions(EditorInfo.IME_ACTION_DONE)
                requireBinding.primaryDivertToLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                requireBinding.primaryDivertToLabel.setText(getString(R.string.divert_to))
            } else {
                requireBinding.secondaryDivertToLabel.setVisibility(View.VISIBLE)
                requireBinding.secondaryDivertToBackgroundView.setVisibility(View.VISIBLE)
                requireBinding.secondarySectionDivider.setVisibility(View.VISIBLE)
                requireBinding.primaryDiversionNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                requireBinding.secondaryDivertToLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_content_secondary, 0, 0, 0)
                requireBinding.secondaryDivertToLabel.setText(viewModel.getSecondaryRuleLabel())
                requireBinding.primaryDivertToLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_content_primary, 0, 0, 0)
                requireBinding.primaryDivertToLabel.setText(viewModel.getPrimaryRuleLabel())
            }
            // isInputValid reads the switch state, so toggling the switch can change whether Done
            // is enabled.
            updateDoneItem()
        }
    }

    private fun setupToolbar() {
        requireBinding.dialogHeader.toolbar.setNavigationOnClickListener { view ->
            dismiss()
        }
        if (!viewModel.hasCallDiversionViewObject()) {
            requireBinding.dialogHeader.toolbar.setTitle(R.string.create_diversion)
        }
        requireBinding.dialogHeader.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.rp_picker_done_item) {
                // The cast needs a selected item, so an empty spinner would throw here.
                val rule = requireBinding.spinner.selectedItem as DiversionRule
                val isMultilineAccount = viewModel.isMultiline()
                // For multiline accounts with the switch on, the primary number is copied into the
                // secondary. For example, primary "X" gives secondary "X". applyExistingDiversion
                // later reads equal numbers as "all lines". Single-line accounts send null.
                val secondaryNumber = if (isMultilineAccount) {
                    val multiLinePhoneNumber =
                        if (requireBinding.allLinesSwitch.isChecked) {
                            requireBinding.primaryDiversionNumber.getText().toString()
                        } else {
                            requireBinding.secondaryDiversionNumber.getText().toString()
                        }
                    multiLinePhoneNumber
                } else {
                    null
                }
                val diversionViewObject = CallDiversionViewObject(
                    diversionRoutingRulesType = rule.ruleType,
                    phoneNumberPrimary = requireBinding.primaryDiversionNumber.getText()
                        .toString(),
                    phoneNumberSecondary = secondaryNumber,
                    isMultipleLines = isMultilineAccount
                )

                // Stays visible until the LiveData emits. Each Done press creates a new LiveData
                // and a new observer.
                requireBinding.dialogHeader.progressBar.setVisibility(View.VISIBLE)
                val success = viewModel.createDiversionRule(diversionViewObject)
                success.observe(viewLifecycleOwner) { success ->
                    requireBinding.dialogHeader.progressBar.setVisibility(View.GONE)
                    // Only true counts as success. False or null keeps the dialog open and shows
                    // the update or create failure toast, depending on mode.
                    if (success == true) {
                        if (targetFragment != null) {
                            val intent = Intent()
                            // Result code 100 with an empty Intent signals the caller that
                            // diversions changed.
                            targetFragment!!.onActivityResult(
                                targetRequestCode, 100, intent
                            )
                        }
                        dismiss()
                    } else if (viewModel.hasCallDiversionViewObject()) {
                        Toast.makeText(requireContext(), R.string.fail_to_update_diversion, Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(requireContext(), R.string.fail_to_create_diversion, Toast.LENGTH_LONG).show()
                    }
                }
            }
            // Returning false means the menu click is not reported as handled.
            false
        }

        // Request codes tell the primary and secondary number pickers apart
        requireBinding.primaryPickContact.setOnClickListener {
            // The request code becomes the picker's target request code, and onActivityResult uses
            // it to decide which field receives the number.
            showContactPicker(1001)
        }
        requireBinding.secondaryPickContact.setOnClickListener {
            showContactPicker(1002)
        }
    }

    /**
     * The picker is shown through the parent fragment manager, and this fragment is set as its
     * target so the picked number is delivered to onActivityResult.
     */
    private fun showContactPicker(requestId: Int) {
        val contactPickerDialog = ContactPickerDialog()
        val ft = parentFragmentManager.beginTransaction()
        contactPickerDialog.show(ft, "addEditCallDiversion")
        contactPickerDialog.setTargetFragment(this, requestId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1 with a non-null "contact_number" extra is used; anything else is
        // ignored. setText below triggers the field's watcher, which strips formatting and
        // refreshes Done.
        if (resultCode == 1 && data != null) {
            val contactNumber = data.getStringExtra("contact_number")
            if (contactNumber != null) {
                when (requestCode) {
                    1001 -> {
                        requireBinding.primaryDiversionNumber.setText(contactNumber)
                    }
                    1002 -> {
                        requireBinding.secondaryDiversionNumber.setText(contactNumber)
                    }
                }
            }
        }
    }

    /**
     * Acts only on non-null emissions. Each one rebuilds the adapter, applies edit-mode or
     * create-mode state, and re-evaluates Done.
     */
    private fun observeRules() {
        val ruleOptionsLiveData = viewModel.fetchDiversionRule()
        ruleOptionsLiveData.observe(viewLifecycleOwner) { callRuleOptions ->
            if (callRuleOptions != null) {
                setRuleAdapter()
                val hasCallDiversionViewObject = viewModel.hasCallDiversionViewObject()
                // In edit mode the rule cannot be changed. The spinner is hidden, and the title of
                // its current selection is shown as read-only text. The cast throws if the rule
                // options are empty.
                if (hasCallDiversionViewObject) {
                    requireBinding.spinner.setVisibility(View.GONE)
                    requireBinding.diversionRuleTextView.setVisibility(View.VISIBLE)
                    val selectedItem = requireBinding.spinner.selectedItem as DiversionRule
                    requireBinding.diversionRuleTextView.setText(selectedItem.ruleTitle)
                }

                // The divert-on section and its divider are shown only for multiline accounts.
                val isMultiLine = viewModel.isMultiline()
                val multiLineTabVisibility = if (isMultiLine) View.VISIBLE else View.GONE
                requireBinding.divertOnBackgroundView.setVisibility(multiLineTabVisibility)
                requireBinding.divertOnLabel.setVisibility(multiLineTabVisibility)
                requireBinding.primarySectionDivider.setVisibility(multiLineTabVisibility)

                if (viewModel.hasCallDiversionViewObject()) {
                    applyExistingDiversion()
                } else {
                    requireBinding.secondarySectionDivider.setVisibility(View.GONE)
                    // New multiline rules start with the all-lines switch on, which leaves a
                    // single number field via the checked-change listener.
                    if (isMultiLine) {
                        requireBinding.allLinesSwitch.setChecked(true)
                    }
                }
                updateDoneItem()
            }
        }
    }

    /**
     * Restores the saved numbers into the fields. For multiline accounts, "all lines" is inferred
     * from primary and secondary being equal, mirroring how Done fills the secondary from the
     * primary.
     */
    private fun applyExistingDiversion() {
        if (viewModel.hasCallDiversionViewObject()) {
            if (viewModel.isMultiline()) {
                val allLinesSelected = TextUtils.equals(
                    viewModel.mCallDiversionViewObject.phoneNumberPrimary,
                    viewModel.mCallDiversionViewObject.phoneNumberSecondary
                )
                // setChecked fires the checked-change listener, which sets visibility, IME action
                // and labels to match the restored state.
                requireBinding.allLinesSwitch.setChecked(allLinesSelected)
                if (allLinesSelected) {
                    // Both fields are filled even when all lines are selected; the secondary is
                    // hidden but holds the same number.
                    requireBinding.secondarySectionDivider.setVisibility(View.GONE)
                    requireBinding.primaryDiversionNumber.setText(
                        viewModel.mCallDiversionViewObject.phoneNumberPrimary
                    )
                    requireBinding.secondaryDiversionNumber.setText(
                        viewModel.mCallDiversionViewObject.phoneNumberSecondary
                    )
                } else {
                    requireBinding.primaryDiversionNumber.setText(
                        viewModel.mCallDiversionViewObject.phoneNumberPrimary
                    )
                    requireBinding.secondaryDiversionNumber.setText(
                        viewModel.mCallDiversionViewObject.phoneNumberSecondary
                    )
                }
            } else {
                // Single-line accounts have only the primary number, so the secondary divider is
                // hidden and only that field is filled.
                requireBinding.secondarySectionDivider.setVisibility(View.GONE)
                requireBinding.primaryDiversionNumber.setText(
                    viewModel.mCallDiversionViewObject.phoneNumberPrimary
                )
            }
        }
    }

    /**
     * After setAdapter the spinner selects the first option, and edit mode in observeRules reads
     * that selection.
     */
    private fun setRuleAdapter() {
        val ruleOptions = viewModel.getRuleOptions()
        val adapter = DiversionRuleAdapter(ruleOptions, requireContext())
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        requireBinding.spinner.setAdapter(adapter)
    }

    /**
     * The menu or item can be absent before the toolbar menu is inflated, and then nothing
     * happens. Otherwise the icon alpha is 255 when valid and 128 (about half) when not, matching
     * the enabled state.
     */
    private fun updateDoneItem() {
        val doneItem = requireBinding.dialogHeader.toolbar.getMenu()?.findItem(R.id.rp_picker_done_item)
        if (doneItem != null) {
            val isValid = isInputValid
            doneItem.getIcon()?.setAlpha(if (isValid) 255 else 128)
            doneItem.setEnabled(isValid)
        }
    }

    /**
     * With separate lines, one valid number in either field is enough. With all lines, or a
     * single-line account, only the primary is checked, since Done copies it or sends no
     * secondary.
     */
    private val isInputValid: Boolean
        get() = if (viewModel.isMultiline() && !requireBinding.allLinesSwitch.isChecked) {
            // For multiline accounts with separate lines one valid number in either field is enough to enable Done.
            AppUtils.isValidPhoneNumber(requireBinding.primaryDiversionNumber.text.toString()) ||
                AppUtils.isValidPhoneNumber(requireBinding.secondaryDiversionNumber.text.toString())
        } else {
            AppUtils.isValidPhoneNumber(requireBinding.primaryDiversionNumber.text.toString())
        }

    /**
     * Asks for confirmation before deleting. The delete uses the existing object's rule type and
     * isMultipleLines, not the current field values.
     */
    private fun showDeleteConfirmation() {
        val confirmationMsg = getString(R.string.delete_confirmation)
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(confirmationMsg)
        builder.setPositiveButton(getString(R.string.button_ok), DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // The progress bar is hidden on any emission. A result other than true leaves the
            // dialog open without a message.
            requireBinding.dialogHeader.progressBar.setVisibility(View.VISIBLE)
            val deleteDiversionRule = viewModel.deleteDiversionRule(viewModel.mCallDiversionViewObject.diversionRoutingRulesType, viewModel.mCallDiversionViewObject.isMultipleLines)
            // The target is notified and the dialog is closed only when the delete returns true.
            deleteDiversionRule.observe(viewLifecycleOwner) { deleted: Boolean? ->
                requireBinding.dialogHeader.progressBar.setVisibility(View.GONE)
                if (deleted == true) {
                    if (targetFragment != null) {
                        targetFragment!!.onActivityResult(
                            targetRequestCode, 100, Intent()
                        )
                    }
                    dismiss()
                }
            }
        })
        // Cancel only closes the confirmation, leaving the edit dialog unchanged.
        builder.setNegativeButton(getString(R.string.button_cancel), DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        })
        builder.show()
    }

    /**
     * Renders DiversionRule items by their ruleTitle instead of ArrayAdapter's default toString
     * text. The closed spinner view adds a diversion icon tinted with the modal text colour, while
     * dropdown rows show only the title.
     */
    private class DiversionRuleAdapter(
        objects: List<DiversionRule>,
        context: Context
    ) : ArrayAdapter<DiversionRule?>(context, R.layout.spinner_item, objects) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            // The cast requires the item layout to contain a TextView with the id
            // android.R.id.text1.
            val textView = view.findViewById<View>(android.R.id.text1) as TextView
            val ruleOption = getItem(position)
            textView.text = ruleOption?.ruleTitle
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_content_diversion_svg, 0, 0, 0)
            UiUtils.tintCompoundDrawables(textView, R.color.modals_text_color)
            return view
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getDropDownView(position, convertView, parent)
            // The dropdown rows use the layout set by setDropDownViewResource in setRuleAdapter
            // and need the same text1 TextView.
            val textView = view.findViewById<View>(android.R.id.text1) as TextView
            val ruleOption = getItem(position)
            textView.text = ruleOption?.ruleTitle
            return view
        }
    }
}
