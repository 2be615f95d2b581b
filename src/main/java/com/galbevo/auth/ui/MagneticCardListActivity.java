/*
 * Shows a paged list of BankInfo items from getMagneticCardList, ten per page, with
 * pull-to-refresh and load-more, and restyles the rlAuth button by whether the list is empty.
 * onCreate calls initView, which wires the refresh layout to this activity and calls autoRefresh;
 * the layout then calls onRefresh, which runs loadData for page 1. pageIndex and dataTotal are
 * shared by onLoadMore, loadData and the response callbacks, so paging depends on each response
 * updating or rolling them back. Tapping rlAuth opens MagneticCardAuthActivity, and an OK result
 * there reloads from page 1.
 */
package com.galbevo.auth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.commonbase.widget.HcRelativeLayout;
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
 * Describe: 磁条卡列表
 */
public final class MagneticCardListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Created in initView; onLoadMore and the response handler read it, so initView must run
     * before any refresh callback.
     */
    public BankCardAdapter adapter;
    /**
     * Total item count from the latest successful response; onLoadMore compares the adapter's size
     * against it.
     */
    public int dataTotal;
    /**
     * Filled lazily by findCachedViewById, mapping a view id to its view.
     */
    public HashMap<Integer, View> viewCache;
    /**
     * 1-based page number of the latest request; loadData moves it before sending, and the failure
     * paths move it back.
     */
    public int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every lookup there searches this content
        // view.
        setContentView(R.layout.auth_activity_magnetic_card_list);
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
        // The listeners are set above so that this programmatic refresh reaches onRefresh and
        // loads page 1 without a user gesture.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(LoadMode.PulltoRefresh);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // No further page is requested once getData() holds at least dataTotal items. For example, with
        // dataTotal 25 and getData() at 25, nothing is sent. Before any successful response dataTotal is
        // 0, so this branch is always taken.
        if (adapter.getData().size() >= dataTotal) {
            refreshLayout.setNoMoreData(true);
        } else {
            loadData(LoadMode.LoadMore);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used in onClick; only an OK result reloads, so a cancelled
        // add leaves the list as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).autoRefresh();
        }
    }

    public final void onClick(View v) {
        // Only the rlAuth view acts; clicks from any other view do nothing.
        if (v.getId() == R.id.rlAuth) {
            startActivityForResult(new Intent(this, MagneticCardAuthActivity.class), 100);
        }
    }

    /**
     * Refresh resets pageIndex to 1 and load-more advances it, e.g. from 2 to 3, so the body sent
     * is pageIndex 3, pageSize 10.
     */
    public final void loadData(LoadMode type) {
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
        // Captured as a final local so the anonymous observer can tell which mode started the
        // request.
        final LoadMode loadMode = type;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        // The parameter map becomes the raw request body for the card-list call.
        Observable<ResponseInfo<PagingBean<BankInfo>>> observable = AuthNetWork.getAuthApi().getMagneticCardList(RequestBodyUtils.mapToRawBody(params));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<PagingBean<BankInfo>>>() {
            @Override
            public void onNext(ResponseInfo<PagingBean<BankInfo>> t) {
                // finishLoad runs before the success check, so loading ends even when the server
                // reports failure. In that case dataTotal, the list and the button style all stay
                // as they were, and a load-more's page is asked for again next time.
                finishLoad(loadMode, true, (SmartRefreshLayout) findCachedViewById(R.id.refreshLayout));
                if (t.isSuccessResult()) {
                    // Updated on each successful page, so the next onLoadMore compares against the
                    // newest total.
                    dataTotal = t.getData().getDataTotal();
                    switch (loadMode) {
                        case PulltoRefresh:
                            // A refresh replaces the whole list, while load-more appends the page
                            // after the items already held.
                            adapter.setList(t.getData().getData());
                            break;
                        case LoadMore:
                            adapter.addData(t.getData().getData());
                            break;
                        default:
                            break;
                    }
                    // outlined button once cards exist, filled button while the list is empty
                    if (adapter.getData().size() > 0) {
                        HcRelativeLayout rlAuth = (HcRelativeLayout) findCachedViewById(R.id.rlAuth);
                        // A 1-pixel theme-coloured stroke on a white fill, matching the
                        // theme-coloured text set below.
                        rlAuth.setStrokeWidth(1.0F);
                        rlAuth.setStrokeColor(ContextCompat.getColor(MagneticCardListActivity.this, R.color.common_theme_color));
                        rlAuth.setSolidColor(ContextCompat.getColor(MagneticCardListActivity.this, R.color.common_bg_white));
                        ImageView ivAdd = (ImageView) findCachedViewById(R.id.ivAdd);
                        ivAdd.setImageResource(R.drawable.auth_ic_add_card1);
                        ((TextView) findCachedViewById(R.id.tvAuth)).setTextColor(ContextCompat.getColor(MagneticCardListActivity.this, R.color.common_theme_color));
                        rlAuth.applyStyle();
                    } else {
                        HcRelativeLayout rlAuth = (HcRelativeLayout) findCachedViewById(R.id.rlAuth);
                        // Width 0 removes the stroke, so no stroke colour is set on this path.
                        rlAuth.setStrokeWidth(0.0F);
                        rlAuth.setSolidColor(ContextCompat.getColor(MagneticCardListActivity.this, R.color.common_theme_color));
                        ImageView ivAdd = (ImageView) findCachedViewById(R.id.ivAdd);
                        ivAdd.setImageResource(R.drawable.auth_ic_add_card2);
                        ((TextView) findCachedViewById(R.id.tvAuth)).setTextColor(ContextCompat.getColor(MagneticCardListActivity.this, R.color.common_bg_white));
                        rlAuth.applyStyle();
                    }
                } else if (loadMode == LoadMode.LoadMore) {
                    pageIndex--;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Loading ends with false before the base observer handles the error; a failed
                // load-more's page is asked for again next time.
                if (loadMode == LoadMode.LoadMore) {
                    // pageIndex is rolled back before loading is finished, so the next load-more
                    // asks for the same page.
                    pageIndex--;
                }
                finishLoad(loadMode, false, (SmartRefreshLayout) findCachedViewById(R.id.refreshLayout));
                super.onError(e);
            }
        });
    }

    // looks a view up once and keeps it by id
    public View findCachedViewById(int id) {
        // The map is created on first use, which lets lookups work before or after initView.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // Only a missing entry triggers findViewById, so an id not found in the layout is searched
        // again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
