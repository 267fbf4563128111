/*
 * Fetches start, set-list and album data through ApiRequests, parses each JSON reply with Gson and
 * hands the result to the UI as LiveData. Each getter builds a fresh MutableLiveData, starts one
 * request and returns at once. The reply arrives later in a callback that posts either the parsed
 * data or null. getAlbumData reads the set id stored by setType, so setType has to be called first
 * to get a non-empty id. An empty list and a failed request both post null, so observers see the
 * same value for both.
 */
package com.veldadex.jiangjiumeng.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.bean.SetListInfo;
import com.veldadex.jiangjiumeng.bean.StartInfo;
import com.veldadex.jiangjiumeng.network.ApiRequests;

import java.util.List;

public class AlbumViewModel extends AndroidViewModel {
    private String TAG = "AlbumViewModel";
    /**
     * Set id used by getAlbumData; it stays the empty string until setType is called.
     */
    private String mSetId = "";
    private int mPage = 1;

    public AlbumViewModel(@NonNull Application application) {
        super(application);

    }

    public void setType(String setId) {
        LogUtil.e(TAG, "mSetid " + setId);
        this.mSetId = setId;
    }

    /**
     * Posts the whole StartInfo only when its group list has at least one entry; a null or empty
     * group list and a request error both post null. If Gson yields null the method returns
     * without posting, and the LiveData then never gets a value.
     */
    public MutableLiveData<StartInfo> getStartInfo() {
        final MutableLiveData<StartInfo> startInfoMutableLiveData = new MutableLiveData<>();
        ApiRequests.getStartApiInfo(new ApiRequests.OnCallBack() {
            @Override
            public void onCallBack(String json) {
                LogUtil.e(TAG, "getStartInfo json " + json);
                StartInfo startInfo = new Gson().fromJson(json, StartInfo.class);
                if (startInfo == null) {
                    return;
                }
                List<StartInfo.ResultBean.GroupListBean> groupList = startInfo.getResult().getGroupList();

                if (groupList != null && groupList.size() > 0) {
                    // postValue can be called from any thread and delivers the value to observers
                    // on the main thread.
                    startInfoMutableLiveData.postValue(startInfo);
                } else {
                    startInfoMutableLiveData.postValue(null);
                }
            }

            @Override
            public void onCallBackError(String error) {
                startInfoMutableLiveData.postValue(null);
            }
        });
        return startInfoMutableLiveData;
    }


    /**
     * Posts only the first entry of the set list for the given id. For example, a reply with three
     * sets posts the set at index 0 and drops the other two.
     */
    public MutableLiveData<SetListInfo.ResultBean.SetListBean> getSetListInfo(String setId) {
        final MutableLiveData<SetListInfo.ResultBean.SetListBean> setListInfoMutableLiveData = new MutableLiveData<>();
        ApiRequests.getSetListInfo(setId, new ApiRequests.OnCallBack() {
            @Override
            public void onCallBack(String json) {
                LogUtil.e(TAG, "getSetListInfo json " + json);
                SetListInfo setListInfo = new Gson().fromJson(json, SetListInfo.class);
                if (setListInfo == null) {
                    return;
                }
                List<SetListInfo.ResultBean.SetListBean> groupList = setListInfo.getResult().getSetList();

                if (groupList != null && groupList.size() > 0) {
                    setListInfoMutableLiveData.postValue(groupList.get(0));
                } else {
                    setListInfoMutableLiveData.postValue(null);
                }
            }

            @Override
            public void onCallBackError(String error) {
                setListInfoMutableLiveData.postValue(null);
            }
        });
        return setListInfoMutableLiveData;
    }


    /**
     * mSetId is read when this method is called, so a later setType does not change a request
     * already in flight. Loading another set needs a new call and a new LiveData.
     */
    public MutableLiveData<List<AlbumInfo.ResultBean.SongBean>> getAlbumData() {
        final MutableLiveData<List<AlbumInfo.ResultBean.SongBean>> mData = new MutableLiveData<>();
        LogUtil.e(TAG, "mType enter " + mSetId);
        ApiRequests.getAlbumApiInfo(mSetId, new ApiRequests.OnCallBack() {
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
