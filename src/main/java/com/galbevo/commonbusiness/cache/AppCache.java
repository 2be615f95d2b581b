package com.galbevo.commonbusiness.cache;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.module.business.record.RequestHelper;

import com.galbevo.commonbase.net.RequestHelp;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.dorrerix.net.DorreRixNetWork;

/**
 * The signed-in merchant's info, cached for every screen and refreshed from the server. A Java
 * class, since callers read it both as getMerchantInfo() and as the property merchantInfo.
 */
public final class AppCache {
    private static final AppCache INSTANCE = new AppCache();

    private final MutableLiveData<MerchantInfo> merchantInfo = new MutableLiveData<>();

    private AppCache() {
    }

    public static AppCache getInstance() {
        return INSTANCE;
    }

    public LiveData<MerchantInfo> getMerchantInfo() {
        return merchantInfo;
    }

    /** Forgets the merchant (signed out). */
    public void clear() {
        merchantInfo.setValue(null);
    }

    /** Loads the merchant's info from the server into the cache. */
    public void refreshMerchantInfo() {
        refreshMerchantInfo(null);
    }

    /** Loads the merchant's info from the server into the cache, then runs done, also after a failure. */
    public void refreshMerchantInfo(Runnable done) {
        RequestHelper.request(DorreRixNetWork.getDorreRixApi().getMerchantInfo(RequestHelp.commonParams()),
                new ResponseObserver<ResponseInfo<MerchantInfo>>() {
                    @Override
                    public void onNext(ResponseInfo<MerchantInfo> t) {
                        if (t.isSuccessResult()) {
                            merchantInfo.setValue(t.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (done != null) {
                            done.run();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }
}
