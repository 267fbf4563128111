/*
 * Loads recommendation sets, recommendation links and album songs through ApiRequests and exposes
 * each one as LiveData for the UI. getRecSetListData and getRecLinkListData each send their own
 * request for the same start data and keep a different list from the reply, so calling both makes
 * two requests. Every getter returns a new MutableLiveData right away and fills it later from the
 * callback. Unlike the album call, the two recommendation calls only log on a request error or a
 * missing info block and post nothing, so observers then receive no value at all.
 */
package com.veldadex.jiangjiumeng.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.bean.RecStartInfo;
import com.veldadex.jiangjiumeng.network.ApiRequests;

import java.util.List;

public class RecMainViewModel extends AndroidViewModel {
    private String TAG = "RecMainViewModel";
    private String mSetId = "";
    private int mPage = 1;

    public RecMainViewModel(@NonNull Application application) {
        super(application);

    }

    public void setType(String setId) {
        LogUtil.e(TAG, "mSetid " + setId);
        this.mSetId = setId;
    }


    /**
     * Posts the set recommendations when the list has entries, and null otherwise. The null-info
     * and error paths leave the LiveData unset, which an observer cannot tell apart from a reply
     * that has not arrived yet.
     */
    public MutableLiveData<List<RecStartInfo.InfoBean.SetRecommendBean>> getRecSetListData() {
        final MutableLiveData<List<RecStartInfo.InfoBean.SetRecommendBean>> mData = new MutableLiveData<>();
        ApiRequests.getRecStartApiInfo(new ApiRequests.OnCallBack() {
            @Override
            public void onCallBack(String json) {
                LogUtil.e(TAG, "getRecStartInfo json " + json);
                RecStartInfo recStartInfo = new Gson().fromJson(json, RecStartInfo.class);
                if (recStartInfo == null) {
                    return;
                }
                // A missing info block is only logged and nothing is posted, whereas an empty or
                // null list posts null.
                if (recStartInfo.getInfo() != null) {
                    List<RecStartInfo.InfoBean.SetRecommendBean> sets = recStartInfo.getInfo().getSetRecommend();
                    if (sets != null && sets.size() > 0) {
                        mData.postValue(sets);
                    } else {
                        mData.postValue(null);
                    }
                } else {
                    LogUtil.e(TAG, "getRecStartInfo null info ");
                }
            }

            @Override
            public void onCallBackError(String error) {
                LogUtil.e(TAG, "getRecStartInfo onCallBackError  error " + error);
            }
        });
        return mData;
    }

    /**
     * Follows the same flow as getRecSetListData, but over the link list. The two lists come from
     * separate requests, so they are not guaranteed to come from the same reply.
     */
    public MutableLiveData<List<RecStartInfo.InfoBean.LinkRecommendBean>> getRecLinkListData() {
        final MutableLiveData<List<RecStartInfo.InfoBean.LinkRecommendBean>> mData = new MutableLiveData<>();
        ApiRequests.getRecStartApiInfo(new ApiRequests.OnCallBack() {
            @Override
            public void onCallBack(String json) {
                LogUtil.e(TAG, "getRecStartInfo json " + json);
                RecStartInfo recStartInfo = new Gson().fromJson(json, RecStartInfo.class);
                if (recStartInfo == null) {
                    return;
                }
                if (recStartInfo.getInfo() != null) {
                    List<RecStartInfo.InfoBean.LinkRecommendBean> links = recStartInfo.getInfo().getLinkRecommend();
                    if (links != null && links.size() > 0) {
                        mData.postValue(links);
                    } else {
                        mData.postValue(null);
                    }
                } else {
                    LogUtil.e(TAG, "getRecStartInfo null info ");
                }
            }

            @Override
            public void onCallBackError(String error) {
                LogUtil.e(TAG, "getRecStartInfo onCallBackError  error " + error);
            }
        });
        return mData;
    }

    /**
     * Takes the set id as an argument rather than reading mSetId, so setType has no effect here. A
     * request error posts null, as does an empty song list, while a null Gson result posts
     * nothing.
     */
    public MutableLiveData<List<AlbumInfo.ResultBean.SongBean>> getAlbumData(String setId) {
        final MutableLiveData<List<AlbumInfo.ResultBean.SongBean>> mData = new MutableLiveData<>();
        ApiRequests.getAlbumApiInfo(setId, new ApiRequests.OnCallBack() {
            @Override
            public void onCallBack(String json) {
                LogUtil.e(TAG, "getAlbumData json " + json);
                AlbumInfo albumInfo = new Gson().fromJson(json, AlbumInfo.class);
                if (albumInfo == null) {
                    return;
                }
                List<AlbumInfo.ResultBean.SongBean> songBeans = albumInfo.getResult().getResList();

                if (songBeans != null && songBeans.size() > 0) {
                    mData.postValue(songBeans);
                } else {
                    mData.postValue(null);
                }
            }

            @Override
            public void onCallBackError(String error) {
                mData.postValue(null);
            }
        });
        return mData;
    }

}
