/*
 * Loads a paged list of BankInfo items from getMerchantCardList, ten per page, with
 * pull-to-refresh and load-more. initView attaches this activity as both listeners, then
 * autoRefresh makes the layout call onRefresh, which asks loadData for page 1. loadData shifts
 * pageIndex before each request; a successful response sets dataTotal and replaces or extends the
 * adapter's list, while a failed load-more moves pageIndex back. Returning OK from
 * MerchantCardAuthActivity, opened from rlAuth, triggers another refresh.
 */
package com.galbevo.auth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.commonbusiness.entity.PagingBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.galbevo.auth.adapter.BankCardAdapter;
import com.galbevo.auth.net.AuthNetWork;
import com.galbevo.commonbase.net.RequestBodyUtils;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.base.LoadMode;
import app.module.business.record.RequestHelper;

import io.reactivex.Observable;

import java.util.HashMap;

/**
 * Describe:商户列表
 **/
public final class MerchantCardListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Built in initView and read by onLoadMore and the response handler, so initView must run
     * first.
     */
    public BankCardAdapter adapter;
    /**
     * Total reported by the latest successful response; it limits load-more.
     */
    public int dataTotal;
    public HashMap<Integer, View> viewCache;
    /**
     * Starts at 1, is reset to 1 by refresh and is advanced by load-more.
     */
    public int pageIndex = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView looks up its views.
        setContentView(R.layout.auth_activity_merchant_card_list);
        setStatusBarColor(R.color.common_bg_white, true);
        setTitleBar(true, "");

        initView();
    }

    public final void initView() {
        RecyclerView rvList = (RecyclerView) findCachedViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findCachedViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        adapter = new BankCardAdapter();
        rvList.setAdapter(adapter);
        // The programmatic refresh goes through the listener set above, so the first page loads on
        // open.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(LoadMode.PulltoRefresh);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Stops paging once getData() reaches dataTotal; with 25 items held and dataTotal 25 no request
        // is made. While dataTotal is still 0, this branch is always taken.
        if (adapter.getData().size() >= dataTotal) {
            refreshLayout.setNoMoreData(true);
        } else {
            loadData(LoadMode.LoadMore);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one passed in onClick; any result other than OK leaves the list
        // unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).autoRefresh();
        }
    }

    public final void onClick(View v) {
        if (v.getId() == R.id.rlAuth) {
            startActivityForResult(new Intent(this, MerchantCardAuthActivity.class), 100);
        }
    }

    public final void loadData(LoadMode type) {
        // For example, the third load-more after a refresh sends pageIndex 4 with pageSize 10.
        int pageSize = 10;
        switch (type) {
            case PulltoRefresh:
                pageIndex = 1;
                break;
            case LoadMore:
                pageIndex++;
                break;
            default:
                break;
        }
        final LoadMode loadMode = type;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        // The params map is turned into the raw request body for the merchant list call.
        Observable<ResponseInfo<PagingBean<BankInfo>>> observable = AuthNetWork.getAuthApi().getMerchantCardList(RequestBodyUtils.mapToRawBody(params));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<PagingBean<BankInfo>>>() {
            @Override
            public void onNext(ResponseInfo<PagingBean<BankInfo>> t) {
                // Loading ends even when isSuccessResult() is false; dataTotal and the list stay
                // unchanged then, and a load-more's page is asked for again next time.
                finishLoad(loadMode, true, (SmartRefreshLayout) findCachedViewById(R.id.refreshLayout));
                if (t.isSuccessResult()) {
                    dataTotal = t.getData().getDataTotal();
                    switch (loadMode) {
                        case PulltoRefresh:
                            // Refresh swaps in the new page, while load-more adds it after the
                            // existing items.
                            adapter.setList(t.getData().getData());
                            break;
                        case LoadMore:
                            adapter.addData(t.getData().getData());
                            break;
                        default:
                            break;
                    }
                } else if (loadMode == LoadMode.LoadMore) {
                    pageIndex--;
                }
            }

            @Override
            public void onError(Throwable e) {
                // finishLoad gets false here, before the base observer's own error handling; a
                // failed load-more's page is asked for again next time.
                if (loadMode == LoadMode.LoadMore) {
                    // The page number is restored before finishLoad, so a retry requests the page
                    // that failed.
                    pageIndex--;
                }
                finishLoad(loadMode, false, (SmartRefreshLayout) findCachedViewById(R.id.refreshLayout));
                super.onError(e);
            }
        });
    }

    // looks a view up once and keeps it by id
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A lookup that found nothing is stored as null and is tried again on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
