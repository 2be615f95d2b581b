/*
 * Lists the merchant's service messages in a list that can be refreshed and paged, marks a tapped
 * message read and opens it, and reports the unread count to the parent MessageFragment's badge
 * for tab 0. onViewCreated starts autoRefresh, whose onRefresh loads page 1; onLoadMore asks for
 * the next page until the list holds dataTotal items. The load path and the tap path share
 * pageIndex, dataTotal and unreadCount: each successful page overwrites the count with the
 * server's unreadNo, and each read the server accepts lowers it by one.
 */
package dorrerix.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.module.business.record.RequestHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.base.LoadMode
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.MsgPageBean
import com.galbevo.dorrerix.entity.MsgType
import com.galbevo.dorrerix.entity.SysMsgBean
import com.galbevo.dorrerix.net.DorreRixNetWork
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_recordlist.*
import svip.adapter.MessageAdapter

/** The "服务通知" page (tab 0): the merchant's service messages, showType 300, ten a page. */
class ServiceMessageFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener, MessageView {
    /**
     * Starts empty; setList replaces its rows on a refresh and addData appends rows on a load
     * more.
     */
    private val mAdapter = MessageAdapter(mutableListOf())
    /**
     * The server's total for showType 300; it stays 0 until the first page arrives, so a load more
     * before then stops at once, since 0 rows >= 0.
     */
    private var dataTotal = 0
    private var unreadCount = 0
    /**
     * The 1-based number of the page last asked for; it changes before the request is answered.
     */
    private var pageIndex = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recordlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position -> openMessage(position) }
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        // autoRefresh fires onRefresh, so the first page loads through the same path as a pull.
        refreshLayout.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadMessages(LoadMode.PulltoRefresh)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: with dataTotal 23 and 20 rows shown it asks for page 3; at 23 rows it marks no
        // more data and sends no request.
        if (mAdapter.data.size >= dataTotal) {
            refreshLayout.setNoMoreData(true)
        } else {
            loadMessages(LoadMode.LoadMore)
        }
    }

    override fun refreshMessages() {
        // refreshLayout is null once the view is gone, and the reload is then skipped.
        refreshLayout?.autoRefresh()
    }

    private fun loadMessages(loadMode: LoadMode) {
        // A refresh restarts at page 1; a load more asks for the page after the last one asked,
        // e.g. 2 after the first refresh.
        pageIndex = if (loadMode == LoadMode.PulltoRefresh) 1 else pageIndex + 1
        val params = mapOf("pageIndex" to pageIndex, "pageSize" to 10, "showType" to 300)
        RequestHelper.request(DorreRixNetWork.getDorreRixApi().getMessageList(RequestBodyUtils.mapToRawBody(params)),
            this, object : ResponseObserver<ResponseInfo<MsgPageBean<SysMsgBean>>>() {
                override fun onNext(t: ResponseInfo<MsgPageBean<SysMsgBean>>) {
                    // The indicator stops even when the result is not a success; only a successful
                    // result touches the counts and the list.
                    finishLoad(loadMode, true, refreshLayout)
                    if (t.isSuccessResult) {
                        dataTotal = t.data.pageData.dataTotal
                        unreadCount = t.data.unreadNo
                        // A refresh replaces any local decrements with the server's count.
                        updateParentUnread(unreadCount)
                        when (loadMode) {
                            LoadMode.PulltoRefresh -> mAdapter.setList(t.data.pageData.data)
                            LoadMode.LoadMore -> mAdapter.addData(t.data.pageData.data)
                        }
                    }
                }

                // The indicator stops as failed before the base observer handles the error.
                override fun onError(e: Throwable) {
                    finishLoad(loadMode, false, refreshLayout)
                    super.onError(e)
                }
            })
    }

    /** Marks an unread message read on the server, then opens it by its type. */
    private fun openMessage(position: Int) {
        // position comes from the adapter's click, so it indexes the adapter's current data.
        val item = mAdapter.data[position]
        if (!item.isRead) {
            val params = mapOf("messageType" to 300, "messageId" to item.id)
            // The read request runs on the io scheduler with its callback on the main thread; the
            // message opens at once without waiting for the answer.
            DorreRixNetWork.getDorreRixApi().readMessage(RequestBodyUtils.mapToRawBody(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseSubscriber {
                    // Local state changes only once the server answers; e.g. with 5 unread,
                    // tapping an unread message redraws its row and the badge shows 4.
                    item.isRead = true
                    mAdapter.notifyItemChanged(position)
                    unreadCount--
                    updateParentUnread(unreadCount)
                })
        }
        // A msgType other than 1 (HTML) or 2 (URL) opens nothing; HTML hands title and content to
        // the detail page, URL uses content as the web page's address.
        when (item.msgType) {
            MsgType.HTML.value -> ARouter.getInstance().build("/business/msgDetail")
                .withString("MSG_TITLE", item.title).withString("MSG_DETAIL", item.content).navigation()
            MsgType.URL.value -> ARouter.getInstance().build("/business/commonWeb")
                .withString("path", item.content).withString("title", item.title).navigation()
        }
    }

    /**
     * Does nothing when the fragment's parent is not a MessageFragment.
     */
    private fun updateParentUnread(count: Int) {
        (parentFragment as? MessageFragment)?.updateBadge(0, count)
    }

    /**
     * The arguments Bundle stays empty, and nothing here reads it.
     */
    companion object {
        fun newInstance() = ServiceMessageFragment().apply {
            arguments = Bundle()
        }
    }
}
