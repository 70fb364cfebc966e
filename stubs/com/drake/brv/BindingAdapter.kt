// Stand-in for the BRV RecyclerView library (not served): one layout per model class, an onBind
// hook and click handlers by view id.
package com.drake.brv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {

    val typeLayouts = HashMap<Class<*>, Int>()
    private var onBind: BindingViewHolder.() -> Unit = {}
    private val clicks = HashMap<Int, BindingViewHolder.(Int) -> Unit>()

    @Suppress("NotifyDataSetChanged")
    var models: List<Any?>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inline fun <reified M> addType(layout: Int) {
        typeLayouts[M::class.java] = layout
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        onBind = block
    }

    fun onClick(id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        clicks[id] = block
    }

    override fun getItemCount() = models?.size ?: 0

    /**
     * A model finds its layout only by its exact class, and an unregistered class throws here; BRV
     * also matches registered interfaces.
     */
    override fun getItemViewType(position: Int) = typeLayouts.getValue(models!![position]!!.javaClass)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val holder = BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        // A click id that is missing from the inflated layout fails here, whereas BRV skips such
        // views.
        clicks.forEach { (id, block) -> holder.findView<View>(id).setOnClickListener { holder.block(id) } }
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.item = models!![position]
        holder.onBind()
    }

    class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var item: Any? = null

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = item as M

        fun <V : View> findView(id: Int): V = itemView.findViewById(id)
    }
}
