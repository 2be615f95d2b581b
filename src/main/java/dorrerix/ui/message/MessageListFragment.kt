/*
 * Shows a paged list of system messages in a RecyclerView inside a SmartRefreshLayout, whose
 * refresh and load-more callbacks call loadMessages to replace or append adapter rows.
 * loadMessages and onLoadMore share pageIndex and total to decide when paging ends. unreadNo is
 * pushed to a parent MessageFragment badge after each page and after each message marked read.
 * initView must run before any load, because the response handler and the click listener both use
 * the adapter it creates. Tapping a message marks it read on the server and opens a detail or web
 * page chosen by its msgType.
 */
package dorrerix.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.base.LoadMode
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.util.SpUtils
import com.galbevo.commonbusiness.cache.AppCache
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import app.module.business.record.RequestHelper
import com.galbevo.dorrerix.R
import svip.adapter.MessageAdapter
import com.galbevo.dorrerix.entity.MsgPageBean
import com.galbevo.dorrerix.entity.MsgType
import com.galbevo.dorrerix.entity.SysMsgBean
import com.galbevo.dorrerix.net.DorreRixNetWork
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MessageListFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener, MessageView {

    /**
     * Server-side total from dataTotal; onLoadMore stops paging once the pages loaded cover this
     * many items.
     */
    private var total = 0
    /**
     * Unread count from the latest page response. It is lowered locally after each successful
     * mark-read and then pushed to the parent badge.
     */
    private var unreadNo = 0
    /**
     * One-based page number. A refresh resets it to 1, and a load-more raises it before the
     * request is sent and lowers it again when that page fails.
     */
    private var pageIndex = 1

    companion object Factory {
        /**
         * Returns a new fragment with an empty arguments Bundle.
         */
        fun newInstance(): MessageListFragment {
            val fragment =
                MessageListFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private var adapter: MessageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    /**
     * Sets the page number before building the body, with a fixed page size of 10. Example: after
     * a refresh pageIndex is 1, and the next load-more makes it 2 and asks for items 11 to 20.
     */
    private fun loadMessages(mode: LoadMode) {
        val map: MutableMap<String, Any> = HashMap()
        when (mode) {
            LoadMode.PulltoRefresh -> pageIndex = 1
            LoadMode.LoadMore -> pageIndex += 1

        }
        map["pageIndex"] = pageIndex
        map["pageSize"] = 10
        map["showType"] = 100

        val observable = DorreRixNetWork.getDorreRixApi().getMessageList(
            RequestBodyUtils.mapToRawBody(
                map
            )
        )
        RequestHelper.request(
            observable,
            this,
            object : ResponseObserver<ResponseInfo<MsgPageBean<SysMsgBean>>>() {
                override fun onNext(t: ResponseInfo<MsgPageBean<SysMsgBean>>) {
                    val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    // finishLoad runs before the result is checked, so refused responses also end
                    // the loading state.
                    finishLoad(mode, true, refreshLayout)
                    if (t.isSuccessResult()) {
                        // data!! requires every successful result to carry data. total and
                        // unreadNo are taken before any filtering, so they still count messages
                        // that are hidden below.
                        total = t.data!!.pageData.dataTotal
                        unreadNo = t.data!!.unreadNo
                        updateParentUnreadCount(t.data!!.unreadNo)
                        val msgPageData = t.data!!.pageData
                        var data = msgPageData.data
                        var hideIndexMessages = true
                        // hideIndexMessages starts true. It is cleared only when the stored login
                        // name differs from the literal and the merchant info or its status is
                        // missing or has an id other than 100.
                        if (SpUtils.getString("LOGIN_NAME") != "13000000000") {
                            val merchantInfo: MerchantInfo? =
                                AppCache.getInstance().getMerchantInfo().value
                            val status = merchantInfo?.status
                            if (merchantInfo == null || status == null || status.id != 100) {
                                hideIndexMessages = false
                            }
                        }
                        // Messages pointing to "yxjIndex" are hidden for this login name and for merchants with status id 100
                        if (hideIndexMessages) {
                            // The filter works on one page at a time. A page of 10 with 3 hidden
                            // messages adds 7 rows, while pageIndex still advances by one full
                            // page.
                            data = data.filter {
                                !it.content.contains("yxjIndex")
                            }.toList()
                        }
                        when (mode) {
                            // A refresh replaces every row, and a load-more appends, so rows keep
                            // the order in which the pages were requested.
                            LoadMode.PulltoRefresh -> adapter!!.setList(data)
                            LoadMode.LoadMore -> adapter!!.addData(data)
                        }
                    } else if (mode == LoadMode.LoadMore) {
                        // the page was not loaded: the next load-more asks for it again
                        pageIndex -= 1
                    }
                }

                override fun onError(e: Throwable) {
                    // Lowering pageIndex before finishing means the failed page is requested again
                    // on the next load-more.
                    if (mode == LoadMode.LoadMore) pageIndex -= 1
                    val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    finishLoad(mode, false, refreshLayout)
                    super.onError(e)
                }


            })
    }

    /**
     * The adapter is assigned before autoRefresh, which calls onRefresh and starts the first load.
     */
    private fun initView() {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager
        adapter =
            MessageAdapter(
                mutableListOf()
            )
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter!!.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as SysMsgBean
            // The row and the count change only after the server reports success, so a failed
            // request leaves the message unread. Example: unreadNo 5 becomes 4, and the badge
            // shows 4.
            if (!bean.isRead) {
                postMarkRead(bean.id) {
                    bean.isRead = true
                    adapter.notifyItemChanged(position)
                    //更新数量
                    unreadNo--
                    updateParentUnreadCount(unreadNo)
                }
            }
            // HTML messages pass title and content to the detail route, and URL messages pass
            // content as the web path. Other types open nothing but are still marked read and
            // logged.
            val msgType = bean.msgType
            if (msgType == MsgType.HTML.value) {
                val postcard =
                    ARouter.getInstance()
                        .build("/business/msgDetail")
                postcard.withString("MSG_TITLE", bean.title)
                postcard.withString("MSG_DETAIL", bean.content)
                postcard.navigation()
            } else if (msgType == MsgType.URL.value) {
                val postcard =
                    ARouter.getInstance().build("/business/commonWeb")
                postcard.withString("path", bean.content)
                postcard.withString("title", bean.title)
                postcard.navigation()
            }
            // The analytics event is recorded on every click, whatever the message type.
            MobclickAgent.onEvent(requireActivity(), "MessageCenterClick", "查看系统公告详情")

        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .apply {
                setOnRefreshListener(this@MessageListFragment)
                setOnLoadMoreListener(this@MessageListFragment)
            }
            .autoRefresh()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadMessages(LoadMode.PulltoRefresh)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Once the pages loaded reach the server total, paging ends without another request (the
        // rows shown may be fewer: some messages are hidden).
        if (pageIndex * 10 >= total) {
            // Example: with total 25 and pageIndex 3, 30 ≥ 25, so paging stops. With pageIndex 2,
            // 20 < 25, so page 3 is requested.
            refreshLayout.setNoMoreData(true)
        } else {
            loadMessages(LoadMode.LoadMore)
        }
    }

    /**
     * The callback runs on the main thread for a successful response. Refusals and errors never
     * reach it.
     */
    private fun postMarkRead(messageId: String, callback: (Any) -> Unit) {
        val params: MutableMap<String, Any> =
            HashMap()
        params["messageType"] = 100
        params["messageId"] = messageId
        // The request runs on the io scheduler and delivers on the main thread. ResponseSubscriber
        // passes on only successful results.
        DorreRixNetWork.getDorreRixApi().readMessage(
            RequestBodyUtils.mapToRawBody(
                params
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResponseSubscriber { res -> callback(res) })
    }

    /**
     * requireParentFragment throws if this fragment has no parent fragment. The badge at index 1
     * is updated only when the parent is a MessageFragment.
     */
    private fun updateParentUnreadCount(count: Int) {
        val parent = requireParentFragment()
        if (parent is MessageFragment) {
            parent.updateBadge(1, count)
        }
    }

    /**
     * Does nothing while the view is absent. Otherwise it takes the same path as a
     * pull-to-refresh, resetting to page 1.
     */
    override fun refreshMessages() {
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout != null) {
            refreshLayout.autoRefresh()
        }
    }
}
