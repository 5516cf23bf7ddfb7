/*
 * Lists message categories and opens a MessageListFragment for the one tapped. Types are requested
 * from the presenter once the enter animation ends. The observer in onViewModelCreated refills
 * messageTypes and passes it to setupAdapter, which builds the RecyclerView adapter on the first
 * call and only notifies it afterwards. Tapping a row starts the list screen with that row's type,
 * and a row whose status is 1 also asks the presenter to mark that type read. Presenter error
 * strings appear as toasts.
 */
package com.priratec.hundredmetres.ui.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.adapter.MessageTypeAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MessageTypeEntity
import com.priratec.hundredmetres.widget.DividerDecoration
import kotlinx.android.synthetic.main.fragment_my_message.*

class MyMessageFragment : MVVMFragment<BasePresenter>() {
    private var adapter: MessageTypeAdapter? = null
    // The observer refills this list in place instead of replacing it, so it stays the list that
    // was passed when the adapter was created.
    private var messageTypes = ArrayList<MessageTypeEntity>()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupAdapter(items:ArrayList<MessageTypeEntity>){
        // The first call creates the adapter, layout manager, divider and click listener; later
        // calls only refresh, so the item decoration is never added twice.
        if (adapter == null) {
            adapter = MessageTypeAdapter(mContext, items, R.layout.list_item_message_type)
            rv_message_type.layoutManager = LinearLayoutManager(mContext)
            rv_message_type.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            rv_message_type.adapter = adapter
            adapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The item is cast to a nullable entity, so a null item falls back to type 1
                    // in the arguments below.
                    val messageType = adapter?.getItem(position) as MessageTypeEntity?
                    val args = Bundle().apply {
                        putInt("message_type", messageType?.type ?: 1)
                    }
                    // The list screen starts before any read request, which is sent only for an
                    // existing entity whose status is 1.
                    start(MessageListFragment.newInstance(args))
                    // Unread types are marked as read once opened
                    if (messageType!=null && messageType?.status == 1){
                        (viewModel as MessagePresenter?)?.markMessagesRead(messageType.type)
                    }
                }
            })
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        (viewModel as MessagePresenter?)?.loadMessageTypes()
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_message

    protected fun newPresenter(): MessagePresenter = MessagePresenter(mContext)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun createViewModel(): BasePresenter {
        return newPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as MessagePresenter?)?.getMessageTypeData(), object : ValueListener<List<MessageTypeEntity>> {
            override fun accept(data: List<MessageTypeEntity>) {
                // Each emission replaces the previous contents instead of appending to them.
                messageTypes.clear()
                messageTypes.addAllIfNotEmpty(data)
                setupAdapter(messageTypes)
            }
        })
        observeData((viewModel as MessagePresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(data: String) {
                // Errors only raise a toast, and the list keeps whatever it last showed.
                ToastUtils.show(mContext, data)
            }
        })
    }
}
