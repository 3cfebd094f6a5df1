/*
 * Hosts the profile screen as a dialog whose Compose content is bound to the activity-scoped
 * ProfileViewViewModel. Taps that open the edit or role dialogs share one throttle with a
 * one-second window. A circular 1:1 cropper runs either from the screen's button, after a
 * camera-permission check, or automatically when the fragment is created with an "imageUri"
 * argument. Its result is decoded to a Bitmap and passed to viewModel.uploadPhoto.
 * EditProfileItemDialogFragment uses the same activity-scoped view model, so fields saved there
 * show up on this screen.
 */
package app.diversion.ui

import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import app.event.ui.ProfileViewViewModel
import app.permission.PermissionsHandler
import app.profile.compose.mainView
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoAlertsManager
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.UserConfigManager
import java.io.IOException

class ProfileViewFragment : ActionBarDialogFragment() {
    /**
     * Starts at creation time, so any click within the first second after the fragment is built
     * counts as too fast.
     */
    private var lastClickTime = System.currentTimeMillis()
    private val clickIntervalMillis = 1000L

    private val viewModelDelegate by activityViewModels<ProfileViewViewModel>()
    private val viewModel get() = viewModelDelegate
    /**
     * Registered during construction, because activity-result launchers must be registered before
     * the fragment reaches the started state.
     */
    private val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        onCropResult(result)
    }

    /**
     * Example: the last accepted click was at 10000 ms. A click at 10600 gives 600 < 1000, so it
     * returns true and the timestamp stays put. A click at 11200 is accepted and moves the
     * timestamp to 11200. Rejected clicks never extend the window.
     */
    private fun isClickTooFast(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < clickIntervalMillis) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    private fun onCropResult(result: CropImageView.CropResult) {
        // Cancelled crops are ignored, and so is a result with no content URI.
        if (result is CropImage.CancelledResult) return
        result.uriContent?.let {
            loadCoverImage(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView = inflater.inflate(R.layout.fragment_profile_view, container, false)

        val imageUri = arguments?.getParcelable<Uri>("imageUri")

        // When an imageUri argument is given, the cropper opens on it when the view is first
        // created.
        if (savedInstanceState == null) imageUri?.let {
            startCropperWithUri(it)
        }

        // Throws if the layout lacks this view.
        val composeView = mainView.findViewById<ComposeView>(R.id.profile_compose_view)!!
        // Disposes the composition when the view detaches from its window.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool
        )
        composeView.setContent {
            mainView(
                model = viewModel,
                onNavigateUp = {
                    dismiss()
                },
                startCropper = {
                    if (activity != null) {
                        // Ask for camera permission first when it is missing
                        if (PermissionsHandler.getInstance().hasCameraPermissions()) {
                            startCropper()
                        } else {
                            // When permission is missing the cropper is not opened here; only the
                            // request is made.
                            PermissionsHandler.getInstance().requestCameraPermissionFragment(this)
                        }
                    }
                },
                showRoleDialog = ::showRoleDialog,
                showEditDialog = ::showEditDialog,
            )
        }

        return mainView
    }

    private fun loadCoverImage(imageUri: Uri) {
        try {
            // ImageDecoder is used on API 29 and up; older releases fall back to the deprecated
            // MediaStore call.
            val coverImage =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val src =
                        ImageDecoder.createSource(
                            EvrizoApplication.getInstance().contentResolver,
                            imageUri
                        )
                    ImageDecoder.decodeBitmap(src)
                } else {
                    @Suppress("deprecation")
                    MediaStore.Images.Media.getBitmap(
                        EvrizoApplication.getInstance().contentResolver,
                        imageUri
                    )
                }

            viewModel.uploadPhoto(coverImage)
        } catch (e: IOException) {
            e.printStackTrace()
            EvrizoAlertsManager.getInstance().toastResource(
                R.string.failed_to_change_cover_image,
                Toast.LENGTH_SHORT
            )
        }
    }

    private fun startCropper() {
        cropLauncher.launch(
            CropImageContractOptions(null, CropImageOptions().apply {
                guidelines = CropImageView.Guidelines.ON
                cropShape = CropImageView.CropShape.OVAL
                autoZoomEnabled = false
                fixAspectRatio = true
                scaleType = CropImageView.ScaleType.CENTER
                // A fixed 1:1 ratio keeps the crop square, so the oval shape becomes a circle.
                aspectRatioX = 1; aspectRatioY = 1
                multiTouchEnabled = true
                minCropResultWidth = 300; minCropResultHeight = 300
                maxZoom = 2
                cropMenuCropButtonTitle = requireContext().getString(R.string.button_done)
                activityBackgroundColor = requireContext().getColor(R.color.accent_color)
                maxCropResultWidth = 1024; maxCropResultHeight = 1024
                toolbarColor = requireContext().getColor(R.color.accent_color)
                progressBarColor = requireContext().getColor(R.color.accent_color)
                toolbarTintColor = requireContext().getColor(R.color.actionbar_text_color)
            })
        )
    }

    private fun startCropperWithUri(imageUri: Uri) {
        cropLauncher.launch(
            CropImageContractOptions(imageUri, CropImageOptions().apply {
                guidelines = CropImageView.Guidelines.ON
                cropShape = CropImageView.CropShape.OVAL
                autoZoomEnabled = false
                fixAspectRatio = true
                scaleType = CropImageView.ScaleType.CENTER
                aspectRatioX = 1; aspectRatioY = 1
                multiTouchEnabled = true
                minCropResultWidth = 300; minCropResultHeight = 300
                maxZoom = 2
                cropMenuCropButtonTitle = requireContext().getString(R.string.button_done)
                activityBackgroundColor = requireContext().getColor(R.color.accent_color)
                maxCropResultWidth = 1024; maxCropResultHeight = 1024
                toolbarColor = requireContext().getColor(R.color.accent_color)
                progressBarColor = requireContext().getColor(R.color.accent_color)
                toolbarTintColor = requireContext().getColor(R.color.actionbar_text_color)
            })
        )
    }

    private fun showEditDialog(
        itemId: String,
        label: String,
        value: String,
        isNote: Boolean
    ) {
        // Prevent showing the dialog if the user clicks too fast
        if (!isClickTooFast()) {
            // The bundle keys must match what EditProfileItemDialogFragment reads in onCreateView;
            // isNote selects which save path the editor uses.
            val dialogFragment = EditProfileItemDialogFragment()
            val dialogBundle = Bundle()
            dialogBundle.putString("itemId", itemId)
            dialogBundle.putBoolean("isNote", isNote)
            dialogBundle.putString("label", label)
            dialogBundle.putString("value", value)
            dialogFragment.arguments = dialogBundle

            dialogFragment.show(
                parentFragmentManager.beginTransaction(),
                "editProfileItemDialogFragment"
            )
            // Called after show with request code 1001, the same code the role dialog uses.
            dialogFragment.setTargetFragment(this, 1001)
        }
    }

    private fun showRoleDialog(currentRole: String) {
        // Prevent showing the dialog if the user clicks too fast
        if (!isClickTooFast()) {
            // When the name matches no role, the dialog is still shown, but with no arguments.
            val role = UserConfigManager.getInstance().getRoleByName(currentRole)
            val dialogFragment = RoleViewDialogFragment()
            // Create a bundle with the passed arguments
            role?.let { chosenRole ->
                val dialogBundle = Bundle()
                // The role is passed as a Parcelable object rather than by name.
                dialogBundle.putParcelable("role", chosenRole) // Pass the entire role object
                dialogFragment.arguments = dialogBundle
            }

            // Show the dialog
            dialogFragment.show(
                parentFragmentManager.beginTransaction(),
                "roleViewDialogFragment"
            )
            dialogFragment.setTargetFragment(this, 1001)
        }
    }

    override fun onStart() {
        super.onStart()
        // Same fade as the edit dialog, set once the window exists.
        dialog?.window?.setWindowAnimations(R.style.dialog_animation_fade)
    }


    companion object
}
