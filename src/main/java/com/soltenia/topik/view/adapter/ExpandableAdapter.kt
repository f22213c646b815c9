/*
 * Binds each WordListTitle row by showing its title and word count, then filling a nested vertical
 * list in that row with the title's entries through a fresh ExpandableContentAdapter. A tap on an
 * entry's expandedContent view is passed to the listener set through
 * SetExpandableAdapterInterface, together with the parent row's book_id and title. The listener is
 * read at tap time, so taps made while none is set are ignored.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.R
import com.soltenia.topik.bean.WordListTitle
import com.soltenia.topik.widget.RecycleViewDivider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpandableAdapter(layoutRes: Int = R.layout.item_title_layout) : BaseQuickAdapter<WordListTitle, BaseViewHolder>(layoutRes) {

    interface ExpandableAdapterInterface {

        /**
         * position is the index of the tapped entry inside its nested list, not the index of the
         * title row.
         */
        fun ItemOnClickListener(position: Int, bookId: String?, title: String?)

    }

    var expandableAdapterInterface: ExpandableAdapterInterface? = null

    fun SetExpandableAdapterInterface(expandableAdapterInterface: ExpandableAdapterInterface) {
        this.expandableAdapterInterface = expandableAdapterInterface
    }

    override fun convert(holder: BaseViewHolder, item: WordListTitle) {


        // For example, a title "A" with count 30 is shown as "A | 30词".
        holder.setText(R.id.expandedTitle, item.title + " | " + item.count + "词")
        val ExpandedRecycler: RecyclerView = holder.getView(R.id.expandedRecycler)
        ExpandedRecycler.layoutManager = LinearLayoutManager(context)
        // A new nested adapter is made on every bind, so a rebound row replaces the previous
        // item's entries instead of appending to them.
        val expandableContentAdapter by lazy { ExpandableContentAdapter() }
        ExpandedRecycler.adapter = expandableContentAdapter
        // The divider is added once per row view; a recycled row that is rebound keeps its own.
        if (ExpandedRecycler.itemDecorationCount == 0) ExpandedRecycler.addItemDecoration(
                RecycleViewDivider(
                        this.context, LinearLayoutManager.VERTICAL, 1, context.resources
                        .getColor(R.color.type_line_color)
                )
        )
        expandableContentAdapter.addData(item.list)
        expandableContentAdapter.addChildClickViewIds(R.id.expandedContent)
        expandableContentAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (expandableAdapterInterface != null) {
                    expandableAdapterInterface?.let {
                        it.ItemOnClickListener(position,item.book_id,item.title)
                    }
                }
            }
        })

    }
}
