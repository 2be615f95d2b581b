package dorrerix.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.util.DisplayUtils
import com.galbevo.dorrerix.net.DorreRixNetWork
import com.flyco.tablayout.listener.OnTabSelectListener
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.dorrerix.R
import com.umeng.analytics.MobclickAgent
import androidx.fragment.app.FragmentPagerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseFragment(), View.OnClickListener {

    private val titles = arrayOf("服务通知", "系统公告", "热门活动")
    private val mFragments = ArrayList<Fragment>()

    private lateinit var mAdapter: TabPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vStatusBar.layoutParams.height = DisplayUtils.getStatusBarHeight()

        // The pages are made once per fragment: a recreated view shows the same three again.
        if (mFragments.isEmpty()) {
            mFragments.add(ServiceMessageFragment.newInstance())
            mFragments.add(MessageListFragment.newInstance())
            mFragments.add(SysMsgFragment.newInstance())
        }

        mAdapter = TabPagerAdapter(childFragmentManager)
        vp.adapter = mAdapter
        vp.setOffscreenPageLimit(3)
        tvRead.setOnClickListener(this)
        tab.setTabData(titles)
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp.currentItem = position
                MobclickAgent.onEvent(requireActivity(), "MessageCenterClick", "消息中心${position}")
            }

            override fun onTabReselect(position: Int) {
            }
        })
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                tab.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun markTabRead(tabIndex: Int) {
        showLoading()
        val map = HashMap<String, Any>()
        when (tabIndex) {
            0 -> map["messageType"] = 300
            1 -> map["messageType"] = 100
            2 -> map["messageType"] = 200
        }
        DorreRixNetWork.getDorreRixApi().readMessage(RequestBodyUtils.mapToRawBody(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<ResponseInfo<*>>(this) {
                    override fun onNext(responseInfo: ResponseInfo<*>) {
                        if (responseInfo.isSuccessResult) {
                            if (mFragments[tabIndex] is MessageView) {
                                (mFragments[tabIndex] as MessageView).refreshMessages()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    fun updateBadge(type: Int, unread: Int) {
        when (type) {
            0 -> vPersonalMsgNum.visibility = if (unread > 0) View.VISIBLE else View.INVISIBLE
            1 ->vSysMsgNum.visibility = if (unread > 0) View.VISIBLE else View.INVISIBLE
            2 -> vActMsgNum.visibility= if (unread > 0) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvRead -> {
                markTabRead(tab.currentTab)
            }
        }
    }

    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    companion object {
        fun newInstance() = MessageFragment().apply {
            arguments = Bundle()
        }
    }
}
