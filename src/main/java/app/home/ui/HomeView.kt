package app.home.ui

import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.dorrerix.entity.IconInfoBean
import com.galbevo.dorrerix.entity.SysMsgBean

/** The home tab as its [HomePresenter] sees it: where the loaded data goes. */
interface HomeView {
    fun showBanners(bannerList: List<StaticCommonBean>)

    fun showNotices(noticeList: List<SysMsgBean>)

    fun showIcons(iconList: List<IconInfoBean>)

    /** Shows what follows the static configuration (hotline, service time, patch version). */
    fun loadHomeData()
}
