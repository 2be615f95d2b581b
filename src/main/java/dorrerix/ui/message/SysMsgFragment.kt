package dorrerix.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.base.LoadMode
import com.galbevo.commonbase.util.SpUtils
import com.galbevo.commonbusiness.cache.AppCache
import app.module.business.record.RequestHelper
import com.app.lepay.adapter.SysMsgAdapter
import com.galbevo.dorrerix.net.DorreRixNetWork
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.MsgPageBean
import com.galbevo.dorrerix.entity.MsgType
import com.galbevo.dorrerix.entity.SysMsgBean
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_recordlist.*

class SysMsgFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener, MessageView {
    private lateinit var mAdapter: SysMsgAdapter
    private var dataTotal = 0
    private var unreadCount = 0
    private var pageIndex = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recordlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadMessages(LoadMode.PulltoRefresh)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Pages loaded, not rows shown: filtered messages would keep the rows below the total.
        if (pageIndex * 10 >= dataTotal) {
            refreshLayout.setNoMoreData(true)
        } else {
            loadMessages(LoadMode.LoadMore)
        }
    }

    override fun refreshMessages() {
        refreshLayout?.autoRefresh()
    }

    fun loadMessages(loadMode: LoadMode) {
        val paramsMap = HashMap<String, Any>()
        when (loadMode) {
            LoadMode.PulltoRefresh -> pageIndex = 1
            LoadMode.LoadMore -> pageIndex++
        }
        paramsMap["pageIndex"] = pageIndex
        paramsMap["pageSize"] = 10
        paramsMap["showType"] = 200
        RequestHelper.request(DorreRixNetWork.getDorreRixApi().getMessageList(RequestBodyUtils.mapToRawBody(paramsMap)),
                this, object : ResponseObserver<ResponseInfo<MsgPageBean<SysMsgBean>>>() {
                    override fun onNext(t: ResponseInfo<MsgPageBean<SysMsgBean>>) {
                        finishLoad(loadMode, true, refreshLayout)
                        if (t.isSuccessResult) {
                            dataTotal = t.data.pageData.dataTotal
                            unreadCount = t.data.unreadNo
                            updateParentUnread(t.data.unreadNo)
                            // For the special login name or merchants with status 100, messages containing the keyword are hidden
                            when (loadMode) {
                                LoadMode.PulltoRefresh -> mAdapter.setList(if (SpUtils.getString("LOGIN_NAME") == "13900000000" || AppCache.getInstance().merchantInfo.value?.status?.id == 100){
                                    t.data.pageData.data.filter { ! it.content.contains("samplecorp")}.toMutableList()
                                }else t.data.pageData.data)
                                LoadMode.LoadMore -> mAdapter.addData(if (SpUtils.getString("LOGIN_NAME") == "13900000000" || AppCache.getInstance().merchantInfo.value?.status?.id == 100){
                                    t.data.pageData.data.filter { ! it.content.contains("samplecorp")}.toMutableList()
                                }else t.data.pageData.data)
                            }
                        } else if (loadMode == LoadMode.LoadMore) {
                            // the page was not loaded: the next load-more asks for it again
                            pageIndex--
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (loadMode == LoadMode.LoadMore) pageIndex--
                        finishLoad(loadMode, false, refreshLayout)
                        super.onError(e)
                    }
                })
    }

    fun initView() {
        rvList.layoutManager = LinearLayoutManager(context)
        mAdapter = SysMsgAdapter()
        rvList.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item: SysMsgBean = adapter.data[position] as SysMsgBean
            if (!item.isRead) {
                requestReadMessage(item.id) {
                    item.isRead = true
                    adapter.notifyItemChanged(position)
                    unreadCount--
                    updateParentUnread(unreadCount)
                }
            }
            if (item.msgType == MsgType.HTML.value) {
                ARouter.getInstance()
                        .build("/business/msgDetail")
                        .withString("MSG_TITLE", item.title)
                        .withString("MSG_DETAIL", item.content)
                        .navigation()
            } else if (item.msgType == MsgType.URL.value) {
                ARouter.getInstance()
                        .build("/business/commonWeb")
                        .withString("path", item.content)
                        .withString("title", item.title)
                        .navigation()
            }
            MobclickAgent.onEvent(requireActivity(), "MessageCenterClick", "查看热门活动详情")

        }

        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        refreshLayout.autoRefresh()
    }

    private fun requestReadMessage(id: String, onNext: (Any) -> Unit) {
        val map = HashMap<String,Any>()
        map["messageType"] = 200
        map["messageId"] = id
        DorreRixNetWork.getDorreRixApi().readMessage(RequestBodyUtils.mapToRawBody(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReadCallback(onNext))
    }

    fun updateParentUnread(unreadCount: Int) {
        if (requireParentFragment() is MessageFragment) {
            (requireParentFragment() as MessageFragment).updateBadge(2, unreadCount)
        }
    }

    private class ReadCallback(private val callback : (Any) -> Unit) : ResponseObserver<ResponseInfo<*>>() {
        override fun onNext(responseInfo: ResponseInfo<*>) {
            if (responseInfo.isSuccessResult) callback(responseInfo)
        }

        override fun onError(e: Throwable) {
            // A failed read request is ignored
        }
    }

    companion object {
        fun newInstance() = SysMsgFragment().apply {
            arguments = Bundle()
        }
    }
}
