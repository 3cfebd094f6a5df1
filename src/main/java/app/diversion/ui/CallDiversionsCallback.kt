/*
 * Lets list rows ask their host to open the add/edit editor or confirm a deletion.
 */
package app.diversion.ui

import com.evrizo.mobile.android.rx.services.diversion.model.CallDiversionViewObject

interface CallDiversionsCallback {
    fun openEditor(callDiversionViewObject: CallDiversionViewObject?)
    fun confirmDelete(callDiversionViewObject: CallDiversionViewObject)
}
