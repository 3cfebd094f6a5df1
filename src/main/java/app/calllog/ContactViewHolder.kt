/*
 * Binds one contact row through data binding and loads its avatar asynchronously. bind compares
 * the new ContactDTO with the one already bound to decide whether to rebind fully, only reload the
 * avatar, or just refresh the views. Pending avatar loads are held in disposableSlot and cleared
 * before a new one starts, so a late result for a previous contact is dropped. A holder built from
 * a plain View has no binding, and bind and loadAvatar do nothing for it.
 */
package app.calllog

import android.graphics.Bitmap
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PickContactListItemBinding
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO
import app.diversion.ui.ContactPickerDialog
import contacts.ContactFetcher
import contacts.ContactInfoManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class ContactViewHolder(
    view: View,
    private val pickContactFragment: ContactPickerDialog?
) :
    RecyclerView.ViewHolder(view) {
    private var binding: PickContactListItemBinding? = null
    /**
     * Each avatar subscription is added here in onSubscribe, so bind can cancel it by clearing the
     * slot.
     */
    private var disposableSlot: CompositeDisposable = CompositeDisposable()

    constructor(
        binding: PickContactListItemBinding,
        pickContactFragment: ContactPickerDialog?
    ) : this(binding.root, pickContactFragment) {
        this.binding = binding
    }

    fun bind(contactDTO: ContactDTO) {
        binding?.let { b ->
            val existsSameImage = b.contact != null && contactDTO.image == b.contact.image
            // A first bind or a different id means a different contact: the detail and view model
            // are set again and the avatar is reloaded.
            if (b.contact == null || contactDTO.id != b.contact.id) {
                //unsubscribe avatar of old user; old request
                disposableSlot.clear()
                b.contact = contactDTO
                b.setContactDetail(pickContactFragment)
                b.setViewModel(this)
                loadAvatar()
            } else if (!existsSameImage) {
                disposableSlot.clear()
                b.contact = contactDTO
                loadAvatar()
            }
            // Forces the bound values onto the views now rather than on the next frame, which
            // matters while rows are being recycled.
            b.invalidateAll()
            b.executePendingBindings()
        }

    }

    // Non-internal contacts with an image load their avatar from the contact service,
    // local contacts load their photo from the device, all others show the default avatar.
    private fun loadAvatar() {
        binding?.let { binding ->
            binding.contact?.let { contactDTO ->
                val contactId = contactDTO.id
                if (contactId != null) {
                    // The check is case-sensitive, so only ids containing lowercase "internal"
                    // skip the service avatar.
                    if (!contactDTO.id.contains(
                            "internal",
                            false
                        )
                    ) {
                        // The image number is passed as text, for example image 7 becomes "7".
                        // Values of 0 or less fall through to the local-photo check.
                        if (contactDTO.image > 0) {
                            // The load runs on the io scheduler and its results arrive on the main
                            // thread, where the image view is touched. The default avatar shows
                            // until a bitmap arrives, and it stays if the load fails.
                            ContactInfoManager.getInstance(itemView.context)
                                .getAvatar(contactId, contactDTO.image.toString() + "")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<Bitmap> {
                                    override fun onSubscribe(d: Disposable) {
                                        disposableSlot.add(d)
                                        binding.avatarImage.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                EvrizoApplication.getInstance(),
                                                R.drawable.ic_avatar
                                            )
                                        )
                                    }

                                    override fun onNext(value: Bitmap) {
                                        binding.avatarImage.setImageBitmap(value)
                                    }

                                    override fun onError(e: Throwable) {
                                    }

                                    override fun onComplete() {
                                    }
                                })
                            // Returning here keeps a service-avatar contact out of the local-photo
                            // branch below.
                            return
                        }
                    }
                }
                // Reached for ids that contain "internal", for null ids and for non-positive
                // images. Only type "LOCAL" looks up a device photo, keyed by the preferred
                // number.
                if ("LOCAL" == contactDTO.type) {
                    ContactFetcher().loadPhoto(itemView.context, contactDTO.preferredNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Bitmap> {
                            override fun onSubscribe(d: Disposable) {
                                disposableSlot.add(d)
                                binding.avatarImage.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        EvrizoApplication.getInstance(),
                                        R.drawable.ic_avatar
                                    )
                                )
                            }

                            override fun onNext(value: Bitmap) {
                                binding.avatarImage.setImageBitmap(value)
                            }

                            // A failed local lookup leaves the default avatar in place.
                            override fun onError(e: Throwable) {
                                binding.avatarImage.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        EvrizoApplication.getInstance(),
                                        R.drawable.ic_avatar
                                    )
                                )
                            }

                            override fun onComplete() {
                            }
                        })
                } else {
                    binding.avatarImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            EvrizoApplication.getInstance(),
                            R.drawable.ic_avatar
                        )
                    )
                }
            }
        }
    }
}
