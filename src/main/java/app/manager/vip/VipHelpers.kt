package app.manager.vip

import androidx.fragment.app.FragmentActivity

// SvipFragment constructs these three; the first commit gives them no members, so they do nothing.

class PayAgreementHelper(activity: FragmentActivity)

class PayTypePresenter(activity: FragmentActivity)

class QuestionHelper(activity: FragmentActivity)
