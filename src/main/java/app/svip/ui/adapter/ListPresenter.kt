package app.svip.ui.adapter

import androidx.fragment.app.FragmentActivity

/** SvipFragment creates it (lazily, unused); the first commit gives it no members. */
class ListPresenter(activity: FragmentActivity)
