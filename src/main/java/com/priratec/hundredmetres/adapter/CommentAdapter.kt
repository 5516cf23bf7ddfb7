/*
 * Fills each comment row with the entity's content and comment_date; safe calls let a null holder
 * skip the row and a null entity pass null text to both views.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.CommentDataEntity
import java.util.ArrayList

class CommentAdapter (context: Context, data : ArrayList<CommentDataEntity>, layoutRes: Int):
    BaseAdapter<CommentDataEntity>(context, data, layoutRes) {

    override fun convert(viewHolder: BaseViewHolder?, entity: CommentDataEntity?, position: Int) {
        viewHolder?.setText(R.id.tv_comment_content, entity?.content)
        viewHolder?.setText(R.id.tv_comment_time, entity?.comment_date)
    }
}
