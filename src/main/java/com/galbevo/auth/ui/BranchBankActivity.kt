package com.galbevo.auth.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.module.business.record.RequestHelper
import com.galbevo.auth.R
import com.galbevo.auth.net.AuthNetWork
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.entity.BranchBankInfo
import com.galbevo.commonbusiness.entity.ResponseInfo

/** Lists the branches of the card's bank ("bankId") in the city ("cityCode"); a tap returns it ("branchBank"). */
class BranchBankActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity_branch_bank)
        setTitleBar(true, "选择开户支行")
        val params = mapOf("bankId" to (intent.getStringExtra("bankId") ?: ""), "cityCode" to intent.getLongExtra("cityCode", 0L))
        RequestHelper.request(AuthNetWork.getAuthApi().getBranchBankList(RequestBodyUtils.mapToRawBody(params)), this,
            object : ResponseObserver<ResponseInfo<List<BranchBankInfo>>>(this) {
                override fun onNext(t: ResponseInfo<List<BranchBankInfo>>) {
                    if (t.isSuccessResult) showBranches(t.data)
                }
            })
    }

    private fun showBranches(branches: List<BranchBankInfo>) {
        val list = findViewById<ListView>(R.id.lvBranchBank)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, branches.map { it.zbankFullName })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("branchBank", branches[position]))
            finish()
        }
    }
}
