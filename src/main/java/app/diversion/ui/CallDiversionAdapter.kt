package app.diversion.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.diversion.model.CallDiversionViewObject
import diversionutils.DiversionLabels

/**
 * One row per call diversion rule: the rule's title and the number each line diverts to. A tap
 * opens the rule in the editor, a long press asks to delete it.
 */
class CallDiversionAdapter(
    private val context: Context,
    private val callback: CallDiversionsCallback
) : RecyclerView.Adapter<CallDiversionAdapter.DiversionViewHolder>() {

    private var items: List<CallDiversionViewObject?> = emptyList()

    fun setItems(items: List<CallDiversionViewObject?>) {
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiversionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.call_diversion_item, parent, false)
        return DiversionViewHolder(view)
    }

    override fun onBindViewHolder(holder: DiversionViewHolder, position: Int) {
        val item = items[position] ?: return
        holder.ruleTitle.text = DiversionLabels.ruleTitle(item.diversionRoutingRulesType)
        holder.primaryNumber.text = item.phoneNumberPrimary
        // The second line's number shows only on accounts with more than one line.
        if (item.isMultipleLines) {
            holder.secondaryNumber.text = item.phoneNumberSecondary
            holder.secondaryNumber.visibility = View.VISIBLE
        } else {
            holder.secondaryNumber.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { callback.openEditor(item) }
        holder.itemView.setOnLongClickListener {
            callback.confirmDelete(item)
            true
        }
    }

    class DiversionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ruleTitle: TextView = view.findViewById<TextView>(R.id.diversion_rule_title)!!
        val primaryNumber: TextView = view.findViewById<TextView>(R.id.primary_diversion_number)!!
        val secondaryNumber: TextView = view.findViewById<TextView>(R.id.secondary_diversion_number)!!
    }
}
