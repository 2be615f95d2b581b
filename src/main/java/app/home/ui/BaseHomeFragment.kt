package app.home.ui

import com.galbevo.commonbase.base.BaseFragment

/** Base of the home tab: a fragment that shows what its [HomePresenter] loads. */
abstract class BaseHomeFragment : BaseFragment(), HomeView
