/*
 * Shows a recommendation screen with a top area (one image and four text entries) filled from a
 * list of album sets, and a scrolling list of link items, both fed by LiveData from
 * RecMainViewModel. onCreate binds the layout and list, then loads data either at once or after
 * the permission helper reports that all permissions were granted; loading may also show a privacy
 * dialog. Tapping a set or an album-type link fetches that album's songs, caches them by set id
 * and opens PlayVodActivity; other link types open a web page, an installed app or a market page.
 * Two back presses within 5 seconds end the process, and an AR exit broadcast or event restarts
 * this screen.
 */
package com.veldadex.jiangjiumeng.activity;

import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldadex.jiangjiumeng.BaseApplication;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.Uitls.PermissionHelper;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.adapter.mvvmadapter.RecSetAppHFiveAdapter;
import com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter.OnItemClickListener;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.bean.RecStartInfo;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.dialog.PrivacyProtocolDialog;
import com.veldadex.jiangjiumeng.event.EventMsg;
import com.veldadex.jiangjiumeng.view.CornerTransform;
import com.veldadex.jiangjiumeng.viewmodel.RecMainViewModel;
import com.veldadex.jiangjiumeng.xblsdkapp.PopularizeVActivity;
import com.veldadex.jiangjiumeng.xblsdkapp.util.AppPopularizeUtil;
import com.veldadex.jiangjiumeng.xblsdkapp.util.BaseUtil;
import com.xiaobanlong.ar.MyUnityActivity;
import com.youban.xblmagic.R;
import com.youban.xblmagic.databinding.ActivityRecommandBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommandActivity extends BaseActivity
        implements View.OnClickListener
{

    private static final String TAG = "RecommandActivity";

    /**
     * Time of the previous back press in milliseconds; -1 means none yet, so the first press can
     * never count as the second.
     */
    private long tickForExit = -1;
    /**
     * Set only by a confirmed double back press; onDestroy reads it to decide whether to end the
     * process.
     */
    private boolean isExit = false;
    private ActivityRecommandBinding bindingView;
    private RecMainViewModel recMainViewModel;
    private RecSetAppHFiveAdapter mAdapter;
    private PermissionHelper mPermissionHelper;
    private List<RecStartInfo.InfoBean.SetRecommendBean> setList = null;
    private List<RecStartInfo.InfoBean.LinkRecommendBean> linkList = null;

    /**
     * Last non-empty set list delivered by the observer; onClick reads indexes 0 to 4 from it, and
     * while it is null, taps on the top area do nothing.
     */
    private List<RecStartInfo.InfoBean.SetRecommendBean> recSetList;
    private RecStartInfo.InfoBean.SetRecommendBean setBean;

    /**
     * Song lists keyed by set id as a decimal string, e.g. set 42 under "42"; an entry is stored
     * only after a fetch returns at least one song.
     */
    private Map<String, ArrayList<AlbumInfo.ResultBean.SongBean>> map = new HashMap<>();
    private boolean getAgain = false;
    private PrivacyProtocolDialog mPrivacyProtocolDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        bindingView = DataBindingUtil.setContentView(this, R.layout.activity_recommand);
        // Routes clicks on the bound views to this activity's onClick.
        bindingView.setOnClickListener(this);
        recMainViewModel = new RecMainViewModel(BaseApplication.INSTANCE);
        mPermissionHelper = new PermissionHelper(this);
        // Must run before any loadGroupData call, because the link observer uses mAdapter without
        // a null check.
        initRecyclerView();

        if (Utils.canMakePermiss())
        {
            LogUtil.d(TAG, "request true ");
            // The listener is attached before applyPermissions runs, so a grant that follows the
            // request still triggers loading.
            mPermissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener()
            {
                @Override
                public void onAfterApplyAllPermission()
                {
                    loadGroupData();
                }
            });
            if (mPermissionHelper.isAllRequestedPermissionGranted())
            {
                loadGroupData();
            } else
            {
                mPermissionHelper.applyPermissions();
            }
        }else{
            LogUtil.d(TAG, "request false  ");
            loadGroupData();
        }

        // The receiver and the EventBus registration made here are both released in onDestroy, so
        // the two must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConst.EXIT_AR_BACK);
        registerReceiver(broadcastReceiver, filter);
        EventBus.getDefault().register(this);
    }

    private void showPrivacyProtocol()
    {
        // One dialog instance is created and reused, so the close listener is attached only once.
        if(mPrivacyProtocolDialog==null){
            mPrivacyProtocolDialog=new PrivacyProtocolDialog();
            mPrivacyProtocolDialog.setOnClickListener(new PrivacyProtocolDialog.OnClickListener()
            {
                @Override
                public void closeDialog()
                {
                    BaseApplication.INSTANCE.closeIsPrivacyProtocol();
                }
            });
        }

        FragmentManager manager = getSupportFragmentManager();
        mPrivacyProtocolDialog.show(manager, "showPrivacyProtocol");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
        // Redraws every row each time the screen returns; mAdapter is null only before
        // initRecyclerView has run.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they stop delivering when it is
     * destroyed; each call adds another pair of observers.
     */
    private void loadGroupData()
    {

        recMainViewModel.getRecLinkListData().observe(this, new Observer<List<RecStartInfo.InfoBean.LinkRecommendBean>>()
        {
            @Override
            public void onChanged(@Nullable List<RecStartInfo.InfoBean.LinkRecommendBean> recLinkList)
            {
                // A null emission leaves the current rows untouched.
                if (recLinkList == null)
                {
                    return;
                }
                // Clears before adding, so each emission replaces the rows instead of appending
                // duplicates.
                mAdapter.clear();
                mAdapter.addAll(recLinkList);
                mAdapter.notifyDataSetChanged();
            }
        });
        recMainViewModel.getRecSetListData().observe(this, new Observer<List<RecStartInfo.InfoBean.SetRecommendBean>>()
        {
            @Override
            public void onChanged(@Nullable List<RecStartInfo.InfoBean.SetRecommendBean> recSetList)
            {
                if (recSetList == null)
                {
                    return;
                }

                LogUtil.e(TAG, "recSetList size " + recSetList.size());
                initTopItem(recSetList);
            }
        });

        boolean isNeedShow = BaseApplication.INSTANCE.getIsNeedShowPrivacyProtocol();
        if(isNeedShow){
            showPrivacyProtocol();
        }
    }

    /**
     * Index 0 supplies the image and indexes 1 to 4 the four texts. For a list of 3 sets, the
     * image comes from set 0, tvOne and tvTwo show the names of sets 1 and 2, and tvThree and
     * tvFour show their unconfigured text; a null element at an existing index shows the
     * album-name fallback instead.
     */
    private void initTopItem(List<RecStartInfo.InfoBean.SetRecommendBean> recSetList)
    {
        if (recSetList == null || recSetList.size() < 1)
        {
            return;
        }
        // Stored only for a non-empty list, so an empty emission keeps the previous entries and
        // click targets.
        this.recSetList = recSetList;
        setFirstItemImage(recSetList.get(0));

        if (recSetList.size() > 1)
        {
            bindingView.tvOne.setText(recSetList.get(1) != null ? recSetList.get(1).getName() : "专辑名称1");
        } else
        {
            bindingView.tvOne.setText("未配置1");
        }
        if (recSetList.size() > 2)
        {
            bindingView.tvTwo.setText(recSetList.get(2) != null ? recSetList.get(2).getName() : "专辑名称2");
        } else
        {
            bindingView.tvTwo.setText("未配置2");
        }
        if (recSetList.size() > 3)
        {
            bindingView.tvThree.setText(recSetList.get(3) != null ? recSetList.get(3).getName() : "专辑名称3");
        } else
        {
            bindingView.tvThree.setText("未配置3");
        }
        if (recSetList.size() > 4)
        {
            bindingView.tvFour.setText(recSetList.get(4) != null ? recSetList.get(4).getName() : "专辑名称4");
        } else
        {
            bindingView.tvFour.setText("未配置4");
        }

    }

    private void setFirstItemImage(RecStartInfo.InfoBean.SetRecommendBean setBean)
    {
        // Center-crops the picture, then rounds all four corners by 6.67 dp converted to pixels
        // for this screen.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new CornerTransform(Utils.dip2px(RecommandActivity.this, 6.67f), CornerTransform.CornerType.ALL));
        Glide.with(this)
                .load(setBean.getIconUrl()) // 加载图片地址
                .apply(requestOptions)
                .into(bindingView.ivOne);
    }

    private void initRecyclerView()
    {
        LogUtil.d(TAG, "initRefreshView");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        bindingView.xrvList.setLayoutManager(layoutManager);

        // With nested scrolling off, an enclosing scroll container handles the drag instead of the
        // list.
        bindingView.xrvList.setNestedScrollingEnabled(false);
        bindingView.xrvList.setHasFixedSize(true);
        bindingView.xrvList.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new RecSetAppHFiveAdapter(this);
        mAdapter.setOnItemClickListener(new OnItemClickListener<RecStartInfo.InfoBean.LinkRecommendBean>()
        {
            @Override
            public void onClick(RecStartInfo.InfoBean.LinkRecommendBean item, int position)
            {
                // jumpType selects the action: 1 opens jumpUrl as a web page, 2 treats jumpUrl as
                // a package name, 3 plays the item's album set. Any other value does nothing.
                switch (item.getJumpType())
                {
                    case 1:
                        //webHFive
                        PopularizeVActivity.startUrl(BaseApplication.getContext(), 10000,
                                AppConst.SD_DOWNLOAD_PATH, item.getJumpUrl().trim());
                        break;

                    case 2:
                        //跳转应用市集 url为包名
                        if (Utils.isAppInstalled(BaseApplication.getContext(), item.getJumpUrl().trim()))
                        {
                            openApp(item);
                        } else
                        {
                            jumapMarketApp(item);
                        }
                        break;

                    case 3:
                        //专辑集 setId为专辑ID
                        openSetPlayVod(item.getSetId());

                        break;
                }
            }
        });
        bindingView.xrvList.setAdapter(mAdapter);
    }

    /**
     * Checks the cache first. For example, the first tap on set 7 observes getAlbumData("7"); a
     * non-empty result opens the player and is stored under "7", so a second tap opens straight
     * from the map. An empty result caches nothing, so the next tap fetches again.
     */
    private void openSetPlayVod(int setId)
    {
        List<AlbumInfo.ResultBean.SongBean> songBeanArrayList = map.get("" + setId);
        if (songBeanArrayList != null && songBeanArrayList.size() > 0)
        {
            LogUtil.e(TAG, " hasmap  get value list size  " + songBeanArrayList.size());
            enterPlayVod(songBeanArrayList);
        } else
        {
            recMainViewModel.getAlbumData(setId + "").observe(this, new Observer<List<AlbumInfo.ResultBean.SongBean>>()
            {
                @Override
                public void onChanged(@Nullable List<AlbumInfo.ResultBean.SongBean> songBeans)
                {
                    if (songBeans == null || songBeans.size() < 1)
                    {
                        LogUtil.e(TAG, " loadAlbumData songBeans size is 0 ");
                        return;
                    }
                    enterPlayVod(songBeans);
                    // The cast requires that the ViewModel deliver an ArrayList; any other List
                    // type would throw here after the player has already been started.
                    map.put("" + setId, (ArrayList<AlbumInfo.ResultBean.SongBean>) songBeans);
                }
            });
        }

    }

    /**
     * The song list is handed over through two static fields rather than intent extras, and
     * PLAY_INDEX 0 starts playback at the first song.
     */
    private void enterPlayVod(List<AlbumInfo.ResultBean.SongBean> songBeanArrayList)
    {
        Intent intent = new Intent(RecommandActivity.this, PlayVodActivity.class);
        PlayVodActivity.setSongResource((ArrayList) songBeanArrayList);
        intent.putExtra(AppConst.PLAY_INDEX, 0);
        AppConst.songBeanArrayList = songBeanArrayList;
        startActivity(intent);
    }

    private void openApp(RecStartInfo.InfoBean.LinkRecommendBean item)
    {
        BaseUtil.startAppWithPackageName(this, item.getJumpUrl().trim());
    }

    private void jumapMarketApp(RecStartInfo.InfoBean.LinkRecommendBean item)
    {
        AppPopularizeUtil.judgeDownBymarket(this, item.getJumpUrl().trim(), false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ar_enter_id:
                Intent arIntent = new Intent(RecommandActivity.this, MyUnityActivity.class);
                // CLEAR_TOP means that if MyUnityActivity is already in the task, the activities
                // above it are removed rather than a second copy being stacked.
                arIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                arIntent.putExtra("targetSceneName", "scan");
                startActivity(arIntent);

                break;
            case R.id.iv_one:
                // Each view maps to one index: iv_one to 0, tv_one to 1, up to tv_four to 4. The
                // size check keeps taps on unfilled entries from indexing past the end.
                if (recSetList != null && recSetList.size() > 0)
                {
                    setBean = recSetList.get(0);
                    openSetPlayVod(setBean.getSetId());
                }

                break;
            case R.id.tv_one:
                if (recSetList != null && recSetList.size() > 1)
                {
                    setBean = recSetList.get(1);
                    openSetPlayVod(setBean.getSetId());
                }

                break;
            case R.id.tv_two:
                if (recSetList != null && recSetList.size() > 2)
                {
                    setBean = recSetList.get(2);
                    openSetPlayVod(setBean.getSetId());
                }
                break;
            case R.id.tv_three:
                if (recSetList != null && recSetList.size() > 3)
                {
                    setBean = recSetList.get(3);
                    openSetPlayVod(setBean.getSetId());
                }
                break;
            case R.id.tv_four:
                if (recSetList != null && recSetList.size() > 4)
                {
                    setBean = recSetList.get(4);
                    openSetPlayVod(setBean.getSetId());
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Any exception from exitDelay is discarded, so a back press never crashes the screen.
        try
        {
            exitDelay();
        } catch (Exception e)
        {
        }
    }

    /**
     * For example, a press at 1000 ms stores the tick and shows the toast; a press at 4000 ms
     * (3000 ≤ 5000) exits, while a press at 7000 ms would instead start a new first press.
     */
    private void exitDelay()
    {
        long tick = System.currentTimeMillis();
        if (tickForExit > 0 && (tick - tickForExit <= 5000))
        {
            isExit = true;
            // Calls the superclass directly, because calling this class's onBackPressed would
            // re-enter the double-press check.
            super.onBackPressed();
            return;
        }
        tickForExit = tick;
        Toast.makeText(this, "再点一次退出程序", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(broadcastReceiver);
        // Leaving by the double back press ends the whole process, so the EventBus and receiver
        // unregistering above must stay before it. A screen that is recreated leaves it running.
        if (isExit)
        {
            System.exit(0);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            LogUtil.e("action", "action : " + action);
            // Matches on the action string; each branch builds a fresh intent and does not reuse
            // the received one.
            if (action.equals(AppConst.EXIT_AR_ENTER_ERGE))
            {
                Intent intent1 = new Intent();
                // Addresses this screen by explicit package and class name; NEW_TASK is needed
                // because the start comes from the application context, not from an activity.
                ComponentName componentName = new ComponentName("com.youban.xblmagic", "com.veldadex.jiangjiumeng.activity.RecommandActivity");
                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent1.setComponent(componentName);
                BaseApplication.INSTANCE.startActivity(intent1);
            } else if (action.equals(AppConst.EXIT_AR_BACK))
            {
                LogUtil.e("action", "EXIT_AR_BACK  : " + action);
                // Restarts the screen with its own launch intent: finishing and then starting
                // creates a new instance whose onCreate reloads all data. isExit stays false, so
                // onDestroy does not end the process.
                Intent intent1 = getIntent();
                finish();
                startActivity(intent1);
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the helper can decide whether all permissions are now granted and
        // call onAfterApplyAllPermission.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Called when an EventMsg is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchEventMsg(EventMsg msg)
    {
        // A null message is ignored before its event name is read.
        if (msg == null)
        {
            return;
        }
        switch (msg.getEventName())
        {
            // Performs the same restart as the EXIT_AR_BACK broadcast branch, so either path
            // recreates the screen.
            case AppConst.EXIT_AR_BACK:
                Intent intent1 = getIntent();
                finish();
                startActivity(intent1);
                break;
            default:
                // Any other event name is only logged.
                LogUtil.e(TAG, "msg " + msg.getEventName());
        }
    }
}
