/*
 * Lists the user's saved addresses in a pull-to-refresh RecyclerView and lets the user pick, add,
 * edit or delete one. Loading goes through an AddressPresenter held as viewModel: resetPaging and
 * loadNextPage ask it for currentPage. Its addressPage, objectValue and stringValue values are
 * observed in onViewModelCreated to fill the list, reload after a change, or report an error.
 * Picking an item hands it back as a fragment result and pops, while add and edit open
 * AddressEditFragment. A "refresh_address_list" string on RxBus triggers a new refresh, and that
 * subscription is removed in onDestroyView.
 */
package com.priratec.hundredmetres.ui.address

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.AddressAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.AddressListEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.widget.DividerDecoration
import com.priratec.hundredmetres.widget.SwipeItemLayout
import kotlinx.android.synthetic.main.fragment_my_address.*

class MyAddressFragment : BaseListFragment<BasePresenter, AddressListEntity, AddressAdapter>() {

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the disposables registered under this fragment in subscribeEvents, whose handler
        // calls pr_layout.
        RxBus.getInstance().removeDisposables(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load starts here, once the enter animation has ended, rather than in initView.
        pr_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_address
    }

    override fun onListLoaded(dataList: ArrayList<AddressListEntity>) {
        // params doubles as the set-up flag. The first call builds the adapters, the divider and
        // the swipe listener once, and later calls only notify loadMoreAdapter. Later data
        // therefore shows only through the list the AddressAdapter was built with.
        if (params == null) {
            params = AddressAdapter(mContext, dataList, R.layout.list_item_address)

            rv_address_list.layoutManager = LinearLayoutManager(mContext)
            rv_address_list.addItemDecoration(
                DividerDecoration(
                    mContext,
                    0,
                    1,
                    mContext.resources.getColor(R.color.line_color)
                )
            )
            // AddressAdapter is wrapped twice. EmptyStateAdapter shows view_loading_data_empty
            // with its own title when there are no items, and createLoadMoreAdapter wraps that
            // result for the paging footer.
            val adapter = object : EmptyStateAdapter(mContext, params) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvTitle = emptyView.findViewById(R.id.tv_empty_title) as TextView
                    tvTitle.text = ("暂无地址")
                }
            }
            adapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(adapter)
            rv_address_list.adapter = loadMoreAdapter
            rv_address_list.addOnItemTouchListener(SwipeItemLayout.SwipeTouchListener(mContext))

            (params as AddressAdapter?)?.setListener(object : AddressAdapter.OnAddressActionListener {
                override fun onItemClick(item: AddressListEntity) {
                    val bundle = Bundle()
                    bundle.putParcelable("select_address", item)
                    // The caller receives the chosen item under "select_address" as a RESULT_OK
                    // fragment result once this fragment is popped.
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }

                override fun onEdit(item: AddressListEntity) {
                    val bundle = Bundle()
                    // Edit passes business_type 2 plus the entity under "address_data", while the
                    // add paths in initView pass 1 with no data.
                    bundle.putInt("business_type", 2)
                    bundle.putParcelable("address_data", item)
                    start(AddressEditFragment.newInstance(bundle))
                }

                override fun onDelete(item: AddressListEntity) {
                    ConfirmDialogBuilder(mContext).builder().setTitle("提示")
                        .setMessage("是否确定删除该条地址？")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The loading dialog stays up until the objectValue or stringValue
                                // observer dismisses it. removeAddress is given the current items
                                // along with the entry to delete.
                                mActivity.showLoading()
                                val addressPresenter = viewModel as AddressPresenter?
                                addressPresenter?.removeAddress(items, item)
                            }
                        }).show()
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })

        // The title bar's right action and rl_add_address both open the same add screen.
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putInt("business_type", 1)
                start(AddressEditFragment.newInstance(bundle))
            }
        })

        rl_add_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                bundle.putInt("business_type", 1)
                start(AddressEditFragment.newInstance(bundle))
            }
        })

        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A manual pull reloads through resetPaging, which asks the presenter for
                // currentPage as the base class sets it.
                resetPaging()
            }
        })
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        RxBus.getInstance().addDisposable(
            this,
            RxBus.getInstance().observe(String::class.java)
                .subscribeWith(object : DelegatingObserver<String>() {
                    override fun handle(event: String) {
                        // Only "refresh_address_list" is acted on, and any other String on the bus
                        // is ignored.
                        when (event) {
                            "refresh_address_list" -> {
                                pr_layout.autoRefresh()
                            }
                        }
                    }
                })
        )
    }

    override fun resetPaging() {
        super.resetPaging()
        val addressPresenter = viewModel as AddressPresenter?
        addressPresenter?.loadAddressList(currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        val addressPresenter = viewModel as AddressPresenter?
        addressPresenter?.loadAddressList(currentPage)
    }

    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    protected fun createPresenter(): AddressPresenter {
        return AddressPresenter(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as AddressPresenter?)?.addressPage, object : ValueListener<MultiPageEntity<AddressListEntity>> {
            override fun accept(data: MultiPageEntity<AddressListEntity>) {
                // The refresh indicator is stopped only when hasNetworkResult reports a network
                // result for addressPage, but handleMultiPageData runs for every emission.
                if (hasNetworkResult((viewModel as AddressPresenter?)?.addressPage)) {
                    pr_layout.finishRefresh()
                }
                handleMultiPageData(data)
            }
        })
        observeData((viewModel as AddressPresenter?)?.objectValue, object : ValueListener<Any?> {
            override fun accept(data: Any?) {
                // Any objectValue emission hides the loading dialog and reloads the whole list.
                mActivity.dismissLoading()
                pr_layout.autoRefresh()
            }
        })
        observeData((viewModel as AddressPresenter?)?.stringValue, object : ValueListener<String?> {
            override fun accept(data: String?) {
                // An error ends both the dialog and the refresh, marks the load-more footer as
                // failed and shows the message as a toast.
                mActivity.dismissLoading()
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, data)
            }
        })
    }

    companion object
}
