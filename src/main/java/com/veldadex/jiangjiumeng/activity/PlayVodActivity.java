/*
 * Runs a video playlist screen: it plays the statically shared song list with ExoPlayer, shows the
 * list in a RecyclerView, and switches the video between a small rounded layout and full screen.
 * onCreate wires views, countdown timers, the list and broadcast receivers, onStart builds the
 * player, and startPlay then play prepare the current item's URL. Player callbacks drive the
 * loading overlay, the auto-advance at the end of an item, and a 200 ms task that refreshes the
 * seek bar and times. Lock mode (mIsAutoLock) keeps the screen full until the SlideLockView is
 * slid open. lastChangeMillis is shared by position saving and network broadcast debouncing.
 */
package com.veldadex.jiangjiumeng.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.gson.Gson;
import com.veldadex.jiangjiumeng.BaseApplication;
import com.veldadex.jiangjiumeng.Uitls.CanResetTimer;
import com.veldadex.jiangjiumeng.Uitls.CheckNet;
import com.veldadex.jiangjiumeng.Uitls.ExoPlayerUtil;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.Uitls.StatisticsUtil;
import com.veldadex.jiangjiumeng.Uitls.StringFormatUtil;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.adapter.PlayVodNewAdapter;
import com.veldadex.jiangjiumeng.bean.AdBaiduInfo;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.dialog.DownloadCircleDialog;
import com.veldadex.jiangjiumeng.dialog.ErgeAppDialog;
import com.veldadex.jiangjiumeng.network.ApiRequests;
import com.veldadex.jiangjiumeng.receiver.NetworkChangeReceiver;
import com.google.android.exoplayer2.util.EventLogger;
import com.veldadex.jiangjiumeng.view.PopViewShow;
import com.veldadex.jiangjiumeng.view.SlideLockView;
import com.veldadex.jiangjiumeng.view.SurfaceViewOutlineProvider;
import com.veldadex.jiangjiumeng.view.VerticalSeekBar;
import com.youban.xblmagic.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

/**
 * 播放管理
 */
public class PlayVodActivity extends BaseActivity implements View.OnClickListener, Player.EventListener, CustomAdapt {

    private static final String TAG = "PlayVodActivity";
    /**
     * Static, so it outlives instances; onDestroy reads it and, when it is neither null nor empty,
     * reports the time since onCreate as a duration event under this name, then resets it to empty
     * so the next launch is not counted unless it is set again.
     */
    public static String mFromPosition = "";

    /**
     * 控制条背景，锁屏，音量
     */
    private ImageView videoToolBg, ivSmallLock, ivVolume;

    /**
     * 视频的各种 seek bar
     */
    private SeekBar mVideoSeekBar;

    /*竖着的音量条*/
    private VerticalSeekBar mVolumeSeek;

    /**
     * 视频播放时间
     */
    private TextView mVideoCurrentTime, mVideoAllTime, mTitleTv;
    /**
     * Four corner images around the video; showCorner shows them only where the outline clip that
     * rounds the video is not used, below Lollipop.
     */
    private ImageView ivVodLeft, ivVodRight, ivVodLeftBottom, ivVodRightBottom, ergeDownload;

    /**
     * 播放按钮，重复播放，退出全屏，横屏盒子
     */
    private ImageView ivLandscapePlay, ivLandscapeExit;
    /**
     * Small-screen layout params of the player view, captured once in initViews; videoFullScreen
     * replaces them with MATCH_PARENT and videoSmallView puts these back.
     */
    private RelativeLayout.LayoutParams mVideoParams;
    private RelativeLayout landscapeBox;

    /*自定义单选按钮*/
    private ToggleButton tbLandscapeRepeat;
    /**
     * 播放控制
     */

    private static ArrayList<AlbumInfo.ResultBean.SongBean> mSongResource = new ArrayList<>();
    private RecyclerView mRecyclerViewPlayVod;//视频列表
    private PlayVodNewAdapter mPlayVodAdapter;

    //视频播放组件
    private PlayerView mVideoPlayerView;
    private SimpleExoPlayer exoPlayer;
    /**
     * 播放列表位置
     */
    private int mPlayIndex = 0;
    /**
     * Play index for which the progress task was last started; onTracksChanged restarts the task
     * only when mPlayIndex differs, and the initial -1 makes the first item start it.
     */
    private int mTrackIndex = -1;
    private DefaultTrackSelector trackSelector;//轨迹选择
    private MediaSource mMediaSource;//多种数据来源
    private EventLogger eventLogger;//播放事件日志


    /**
     * 加载动画控制层
     */
    private RelativeLayout mLoadingControl;

    /**
     * 加载动画图片
     */
    private ImageView mLoadingView;

    /**
     * 加载动画Drawable
     */
    private AnimationDrawable mLoadingDrawable;

    /**
     * Small-screen layout params of the loading overlay, kept so full screen can swap in
     * MATCH_PARENT params and small screen can restore these.
     */
    private RelativeLayout.LayoutParams mLoadingParams;

    /**
     * Lock oriented
     */
    private SlideLockView mLockView;
    /**
     * Counts down while the user is idle; its timeout enters full screen, and touches on controls,
     * the list or the volume bar stop, reset or restart it.
     */
    private CanResetTimer mFullScreenTimer;
    /**
     * Started when full screen is entered; its timeout hides the small lock icon.
     */
    private CanResetTimer mLockTimer;
    /**
     * Its timeout shows a weak-network toast; the play button and full-screen entry stop it.
     */
    private CanResetTimer mBufferFailTimer;
    /**
     * 进度更新线程
     */
    protected boolean isTrackingTouch = false;
    /**
     * Background Timer that drives ProgressTimerTask; a new one is made in startProgressTimer and
     * cancelled in cancelProgressTimer.
     */
    private Timer mUpdateProcessTimer;
    private ProgressTimerTask mProgressTimerTask;
    /**
     * 是否自动锁屏
     */
    private boolean mIsAutoLock = false;
    /**
     * Video view full screen or not
     */
    private boolean mIsFullScreen = false;
    /**
     * Video playing or pausing
     */
    private boolean mIsPause = false;
    /**
     * Video resume
     */
    private long lastChangeMillis = 0;

    private RelativeLayout mRlBaiDuAd;
    private LinearLayout mLlBaiDuAd;
    private AdView mBaiDuAdView;
    private DisplayMetrics mBaiDuDisplayMetrics;
    private AdBaiduInfo.ListBean.AdBaiduInfoBean adInfoBean;

    /**
     * play frame
     */
    private int playFrame = -1;
    /**
     * network state
     */
    private boolean isNetworkError = false;
    /**
     * False until the first connectivity broadcast arrives; that first broadcast, delivered right
     * after registration, only sets this flag and changes nothing else.
     */
    private boolean isNetReceiverSetup = false;
    private boolean mIsLinkRecovery = false;
    private boolean isDownloading = false;
    /**
     * Set by downLoadErge when the app market is opened; onResume then relaunches this screen and
     * releaseData keeps the shared song list for the new instance.
     */
    private boolean isAppMarketStart = false;

    private NetworkChangeReceiver mNetReceiver;
    private HomeReceiver mHomeReceiver;
    /**
     * Created in initCommonData only when an Intent exists; checkAdShow's callback parses the ad
     * JSON with it, inside a try block.
     */
    private Gson gson = null;
    private  long startTime;
    private String mTitle;
    private ErgeAppDialog ergeAppDialog;
    /**
     * Static, so every instance's player shares one bandwidth meter.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Built in initExtraData and passed to ExoPlayerUtil.buildMediaSource by play(); releasePlayer
     * drops it.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private AudioManager am;
    private Handler mHandler;
    private VolumeReceiver mVolumeReceiver;

    /**
     * Stores the given list itself, not a copy, as the playlist for every instance; it must be
     * called before this screen starts, since initBData finishes the screen when the list is null
     * or empty and releaseData clears it on destroy.
     */
    public static void setSongResource(ArrayList<AlbumInfo.ResultBean.SongBean> SongResource) {
        mSongResource = SongResource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format and the keep-screen-on flag are set before super.onCreate and
        // setContentView, so they apply to the first window the screen shows.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//设置图片格式,效果为背景透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        super.onCreate(savedInstanceState);

        // Every setup step runs inside one try block, so an exception logs and skips the remaining
        // steps; the order matters, since initPlayVodList needs mPlayIndex from initCommonData and
        // initListeners needs the views found by initViews.
        try {
            startTime = System.currentTimeMillis();
            setContentView(R.layout.activity_playvod_new);

            initCommonData();
            initExtraData();
            initViews();
            initListeners();
            // Timers exist before onStart builds the player, because onPlayerStateChanged starts
            // mFullScreenTimer without a null check.
            setupTimers();
            initPlayVodList();
            // With an empty list this finishes the screen, yet onStart still runs;
            // initializePlayer then creates the player but skips startPlay.
            initBData();
            registerNetworkReceiver();
            registerVolumeReceiver();//声音
            dialog = new DownloadCircleDialog(this);
            // Fetches ad settings in the background; the result is only read later, when
            // enterFullScreen calls checkAdShowStart.
            checkAdShow();
        } catch (Exception e) {
            LogUtil.e(TAG, "error " + e.getMessage());
        }

    }




    /**
     * Request errors are ignored and adInfoBean stays null, so no ad is shown; a null list inside
     * the parsed result throws, which the catch logs with the same outcome.
     */
    private void checkAdShow() {
        ApiRequests.getAdInfo(new ApiRequests.OnCallBack() {

            @Override
            public void onCallBackError(String error) {

            }

            @Override
            public void onCallBack(String json) {
                try {
                    LogUtil.e(TAG, "adinfobean json " + json);
                    AdBaiduInfo baiduInfo = gson.fromJson(json, AdBaiduInfo.class);
                    if (baiduInfo == null) {
                        return;
                    }
                    adInfoBean = baiduInfo.getList().getAdInfo();

                    if (adInfoBean != null) {
                        LogUtil.e(TAG, "adinfobean " + adInfoBean.toString());
                    } else {
                        LogUtil.e(TAG, "adinfobean is null");
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "checkAdShow error " + e.getMessage());
                }
            }
        });
    }

    /**
     * Without an Intent, gson stays null and mPlayIndex keeps 0; a missing PLAY_INDEX extra also
     * gives 0, and getCurrentItem later resets any out-of-range index to 0.
     */
    private void initCommonData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        gson = new Gson();
        mPlayIndex = intent.getIntExtra(AppConst.PLAY_INDEX, 0);
        // Lock mode comes from a stored preference, so a screen opened while it is on starts
        // locked and play() calls lockScreen.
        mIsAutoLock = Utils.isAutoLock();

    }

    /**
     * Listens for system volume changes so the vertical volume bar follows the hardware keys;
     * releaseReceiver unregisters it in onDestroy.
     */
    private void registerVolumeReceiver() {
        mVolumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mVolumeReceiver, filter);
    }

    /**
     * The main-looper handler carries the delayed toast of checkNetStatePlay; releaseReceiver
     * removes its callbacks.
     */
    private void initExtraData() {
        mHandler = new Handler(Looper.getMainLooper());
        mediaDataSourceFactory = ExoPlayerUtil.buildDataSourceFactory(true);

    }

    /**
     * The list is checked only after the adapter and listeners are built, so finish() here leaves
     * setup complete but closes the screen.
     */
    private void initBData() {
        if (mSongResource == null || mSongResource.size() < 1) {
            finish();
        }

    }

    /**
     * Only warns: a CheckNet result of 0 shows the network toast, and the item click that called
     * it still goes on to startPlay.
     */
    private void checkNet() {
        if (mSongResource == null || mPlayIndex < 0 || mPlayIndex >= mSongResource.size())
            return;
        if (CheckNet.checkNet(this) == 0) {
            Utils.setToast(PlayVodActivity.this, "网络异常，请检查网络", 20f);

        }

    }


    /**
     * 播放列表列表
     */
    private void initPlayVodList() {

        mRecyclerViewPlayVod = (RecyclerView) findViewById(R.id.recyclerview_playvod);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewPlayVod.setLayoutManager(layoutManager);


        mPlayVodAdapter = new PlayVodNewAdapter(this, mSongResource);
        mRecyclerViewPlayVod.setAdapter(mPlayVodAdapter);
        mRecyclerViewPlayVod.setHasFixedSize(true);
        mRecyclerViewPlayVod.setNestedScrollingEnabled(false);

        // Gives the adapter the starting index before the click listener exists, and the list is
        // scrolled so that row is visible.
        mPlayVodAdapter.play(mPlayIndex);
        //滚动到播放位置
        mRecyclerViewPlayVod.scrollToPosition(mPlayIndex);

        //发生了点击事件
        mPlayVodAdapter.setOnItemClickListener(new PlayVodNewAdapter.OnItemClickListener() {
            // Clicking the row already playing does nothing; another row clears lastChangeMillis
            // so play() does not seek the new item to a position saved for the old one.
            @Override
            public void onItemClick(int postion) {
                //点击滚动列表
                checkNet();
                if (mPlayIndex != postion) {
                    lastChangeMillis = 0;
                    mPlayIndex = postion;
                    LogUtil.e(TAG, "pos- startPlay -" + postion);
                    startPlay();
                }
            }

        });
        // While the list is dragged or flinging, the idle countdown is stopped so the video cannot
        // go full screen under the finger; it restarts when scrolling stops.
        mRecyclerViewPlayVod.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int state) {
                super.onScrollStateChanged(recyclerView, state);

                if (state == RecyclerView.SCROLL_STATE_IDLE) {//滚动静止
                    if (mFullScreenTimer != null) {
                        mFullScreenTimer.start();
                    }
                } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {//手指正在拖动
                    if (mFullScreenTimer != null) {
                        mFullScreenTimer.stop();
                    }
                } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {//手指离开转向惯性滚动，就是滑一下直接松手
                    if (mFullScreenTimer != null) {
                        mFullScreenTimer.stop();
                    }
                }
            }
        });

    }

    /**
     * Pushes the current static list into the adapter and redraws every row; it does nothing if
     * the list view, the adapter or the list is null.
     */
    private void refreshData() {
        if (mRecyclerViewPlayVod == null || mPlayVodAdapter == null || mSongResource == null)
            return;

        mPlayVodAdapter.setData(mSongResource);
        mPlayVodAdapter.notifyDataSetChanged();
    }

    /**
     * 定时器
     */
    private void setupTimers() {
        // Timeout goes full screen only while playing, not in lock mode and without a network
        // error, so a paused video stays small.
        mFullScreenTimer = new CanResetTimer(1000, 1000, 10);
        mFullScreenTimer.setOnTimingListener(new CanResetTimer.OnTimingListener() {
            @Override
            public void onTimeout() {
                if (!mIsPause && !mIsAutoLock && !isNetworkError)
                    enterFullScreen();
            }
        });

        // Hides the small lock icon after the countdown, so the icon shows only briefly in full
        // screen.
        mLockTimer = new CanResetTimer(1000, 1000, 10);
        mLockTimer.setOnTimingListener(new CanResetTimer.OnTimingListener() {
            @Override
            public void onTimeout() {
                if (ivSmallLock != null)
                    ivSmallLock.setVisibility(View.GONE);
            }
        });

        // Warns about a slow network when this longer countdown runs out without being stopped.
        mBufferFailTimer = new CanResetTimer(1000, 1000, 15);
        mBufferFailTimer.setOnTimingListener(new CanResetTimer.OnTimingListener() {
            @Override
            public void onTimeout() {
                Utils.setToast(PlayVodActivity.this, "您的网络好像不太给力哦~", 20f);
            }
        });
    }


    /**
     * Looks up every view and saves the small-screen params of the player and the loading overlay
     * before anything changes them.
     */
    private void initViews() {
        mRlBaiDuAd = (RelativeLayout) findViewById(R.id.rl_layout_player);
        mVideoPlayerView = (PlayerView) findViewById(R.id.player_view);
        if (mVideoParams == null) {
            mVideoParams = (RelativeLayout.LayoutParams) mVideoPlayerView.getLayoutParams();
        }
        videoToolBg = (ImageView) findViewById(R.id.video_tool_bg);//顶部和底部视频控制条
        landscapeBox = (RelativeLayout) findViewById(R.id.rl_landscape_box);//进度条
        ivSmallLock = (ImageView) findViewById(R.id.iv_small_lock);//锁屏
        ivVolume = (ImageView) findViewById(R.id.iv_volume);
        ivLandscapeExit = (ImageView) findViewById(R.id.iv_landscape_exit);//退出
        mVideoSeekBar = (SeekBar) findViewById(R.id.seek_vod_landscape);//视频的各种 seek bar
        mVolumeSeek = (VerticalSeekBar) findViewById(R.id.volume_seekbar);

        mVideoCurrentTime = (TextView) findViewById(R.id.tv_time_landscape); //视频播放时间
        mVideoAllTime = (TextView) findViewById(R.id.tv_time_landscape_r);
        ivLandscapePlay = (ImageView) findViewById(R.id.iv_landscape_play);
        tbLandscapeRepeat = (ToggleButton) findViewById(R.id.tb_landscape_repeat);
        tbLandscapeRepeat.setChecked(Utils.isSingleRepeat());//单曲循环
        mLockView = (SlideLockView) findViewById(R.id.lock_view);

        //视频标标题
        mTitleTv = findViewById(R.id.tv_title);
        ivVodLeft = findViewById(R.id.vod_left);
        ivVodRight = findViewById(R.id.vod_right);
        ivVodLeftBottom = findViewById(R.id.vod_left_bottom);
        ivVodRightBottom = findViewById(R.id.vod_right_bottom);

        ergeDownload = findViewById(R.id.erge_download_id);
        mLoadingControl = findViewById(R.id.arl_loading_view);//视频加载
        mLoadingView = (ImageView) findViewById(R.id.iv_loading_view);
        // The loading image's drawable must be an AnimationDrawable; otherwise the cast throws and
        // onCreate's catch skips the rest of setup.
        mLoadingDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        if (mLoadingParams == null) {
            mLoadingParams = (RelativeLayout.LayoutParams) mLoadingControl.getLayoutParams();
        }

        //高于5.0，视频用了圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The 12 dp corner radius is converted to pixels; videoFullScreen and videoSmallView
            // later turn the clip off and on, while older versions draw corner images instead.
            mVideoPlayerView.setOutlineProvider(new SurfaceViewOutlineProvider(Utils.dip2px(this, 12)));
            mVideoPlayerView.setClipToOutline(true);

            //视频四周四个图片
            showCorner(false);
        } else {
            //视频四周四个图片
            showCorner(true);
        }

        // In lock mode the lock icon stays hidden, since the screen is already locked.
        if (Utils.isAutoLock()) {
            ivSmallLock.setVisibility(View.GONE);
        } else {
            ivSmallLock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every button shares this activity's onClick, which tells them apart by view id.
     */
    private void initListeners() {
        mVideoPlayerView.setOnClickListener(this);//监听全屏点击

        landscapeBox.setOnClickListener(this);//操作控制条的地方
        tbLandscapeRepeat.setOnClickListener(this);//单曲循环
        ivSmallLock.setOnClickListener(this);//锁屏
        ivVolume.setOnClickListener(this);
        ivLandscapePlay.setOnClickListener(this);//播放和暂停
        tbLandscapeRepeat.setOnClickListener(this);//单曲循环
        ivLandscapeExit.setOnClickListener(this);
        ergeDownload.setOnClickListener(this);
        //视频的各种 seek bar
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) { //只处理用户的拖拽事件
                    currentProgress = progress;
                }
            }

            // isTrackingTouch stops UpdateTime from moving the bar under the finger, and stopping
            // the idle countdown keeps the screen from changing during a drag.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//开始时间
                try {
                    if (isTrackingTouch)
                        return;
                    isTrackingTouch = true;
                    mFullScreenTimer.stop();
                } catch (Exception e) {

                }
            }

            // The bar's max is the duration and its progress the position, both in milliseconds
            // (set by UpdateTime), so the progress can be passed straight to seekTo; for a 180000
            // ms video dragged to the middle, 90000 seeks to 90 s, and a paused video is resumed.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//结束时间
                try {
                    isTrackingTouch = false;
                    if (exoPlayer != null) {
                        exoPlayer.seekTo(mVideoSeekBar.getProgress());
                        if (!exoPlayer.getPlayWhenReady()) {
                            exoPlayer.setPlayWhenReady(true);
                        }
                    }
                    mFullScreenTimer.start();//计时开始
                } catch (Exception e) {

                }
            }
        });


        //触摸视频切换大小屏
        mVideoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            // Runs for every touch event, not only taps, and returns false so the view's click
            // listener also gets the event: small and playing enters full screen, otherwise it
            // exits unless locked, and in lock mode it shows the unlock slider.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mIsFullScreen && !mIsPause) {
                    enterFullScreen();
                    LogUtil.d(TAG, "change to big video");
                } else if (!mIsAutoLock) {
                    exitFullScreen();
                    LogUtil.d(TAG, "change to small video");
                } else if (mIsAutoLock) {
                    mLockView.showLock();
                }
                return false;
            }
        });


        //音量功能
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The bar's range is the music stream's own range, so each step is one volume step.
        int maximum = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolumeSeek.setMax(maximum);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeSeek.setProgress(volume);
        // Runs for programmatic changes too, since fromUser is not checked, so VolumeReceiver's
        // setProgress also comes here; it sets the system and music streams to the bar value, for
        // example 7 of 15, reads the music volume back into the bar and resets the idle countdown.
        mVolumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                try {
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);//声音
                    int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mVolumeSeek.setProgress(volume);
                    mFullScreenTimer.reset();

                } catch (Exception e) {
                    LogUtil.e(TAG, "Error " + e.getMessage());
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        //解锁
        mLockView.setOnUnLockListener(new SlideLockView.OnUnLockListener() {
            // A full slide resets and hides the slider, leaves lock mode and returns to small
            // screen; an incomplete slide keeps lock mode on.
            @Override
            public void setUnLocked(boolean unLocked) {//解锁
                LogUtil.d(TAG, "OnUnLockListener: " + unLocked);
                if (unLocked) {
                    mLockView.reset();
                    mLockView.setVisibility(View.GONE);
                    mIsAutoLock = false;
                    exitFullScreen();
                } else {
                    mIsAutoLock = true;
                }
            }
        });
    }

    /**
     * An ad is shown only when publish parses to 1; a null or non-numeric value throws, and the
     * catch only logs it, so no ad appears.
     */
    private void checkAdShowStart() {
        try {
            if (adInfoBean != null && Integer.parseInt(adInfoBean.getPublish()) == 1) {
                LogUtil.e(TAG, "adInfoBean " + adInfoBean.toString());
                initBaiDuAd();
            } else {
                LogUtil.e(TAG, "adInfoBean is null");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

    }

    /**
     * 百度广告SDK
     */
    private void initBaiDuAd() {
        // The ad view is reused while it exists; hideBaiDuAd destroys and drops it on every exit
        // from full screen, so each entry builds a new one.
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_NAVYBLUE_THEME);
        if (mBaiDuAdView == null) {
            Log.w("PlayVodAd", "mBaiDuAdView onCreate");
            mBaiDuAdView = new AdView(this, "YOUR_BAIDU_AD_PLACE_ID");  //初始化并设置广告位ID
        }
        if (mBaiDuAdView.getVisibility() != View.VISIBLE) {
            mBaiDuAdView.setVisibility(View.VISIBLE);
        }
        mBaiDuAdView.setListener(new AdViewListener() {

            @Override
            public void onAdSwitch() {
                Log.w("PlayVodAd", "onAdSwitch");
            }

            @Override
            public void onAdShow(JSONObject info) {
                //广告开始展示时执行
                Log.w("PlayVodAd", "onAdShow " + info.toString());
            }

            public void onAdReady(AdView adView) {
                //广告加载后执行
                Log.w("PlayVodAd", "onAdReady " + adView);
            }

            public void onAdFailed(String reason) {
                Log.w("PlayVodAd", "onAdFailed " + reason);
            }

            public void onAdClick(JSONObject info) {
                Log.w("PlayVodAd", "onAdClick " + info.toString());
                // Clicks on the ad are also counted as a statistics event.
                StatisticsUtil.clickStatistics(PlayVodActivity.this, "click_close_advertising_page", "在播放页点击关闭广告");
            }

            public void onAdClose(JSONObject info) {
                Log.w("PlayVodAd", "onAdClose");

            }
        });

        if (mBaiDuDisplayMetrics == null) {
            mBaiDuDisplayMetrics = new DisplayMetrics();
        }
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm == null) return;
        wm.getDefaultDisplay().getMetrics(mBaiDuDisplayMetrics);
        // The ad band is as wide as the shorter screen side and 3/20 as tall; on a 1080 x 1920
        // display that is 1080 x 162 pixels.
        int adWidth = Math.min(mBaiDuDisplayMetrics.widthPixels, mBaiDuDisplayMetrics.heightPixels);
        int adHeight = 3 * adWidth / 20;

        if (mLlBaiDuAd == null) {
            mLlBaiDuAd = new LinearLayout(this);
            mLlBaiDuAd.setOrientation(LinearLayout.HORIZONTAL);

        }
        if (mLlBaiDuAd.getVisibility() != View.VISIBLE) {
            mLlBaiDuAd.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adWidth, adHeight);
        mLlBaiDuAd.addView(mBaiDuAdView, lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The ad row sits centered horizontally inside the player's RelativeLayout container.
        mRlBaiDuAd.addView(mLlBaiDuAd, lp2);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Density is re-applied from the design height with width-based adaptation off, matching
        // getSizeInDp and isBaseOnWidth, when the screen returns from the background.
        AutoSize.autoConvertDensity(this, AutoSizeConfig.getInstance().getDesignHeightInDp(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A nonzero lastChangeMillis is the position onPause saved; it is applied once and
        // cleared, so play() does not seek there again.
        if (exoPlayer != null && lastChangeMillis != 0) {
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.seekTo(lastChangeMillis);
            lastChangeMillis = 0;
            mIsPause = false;
        }
        if (ergeAppDialog != null && ergeAppDialog.isShow()) {
            ergeAppDialog.playVideo();
        }
        // After the app market was opened, this instance finishes and starts its own Intent again
        // with NEW_TASK and CLEAR_TOP; releaseData keeps the shared list because the flag is set.
        if (isAppMarketStart){
            finish();
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The player is built only when absent; onStop releases nothing, so returning from the
            // background keeps the same player.
            if (exoPlayer == null) {
                initializePlayer();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }


    }

    /**
     * 播放逻辑
     */
    private void initializePlayer() {
        if (exoPlayer != null)
            return;

        if (trackSelector == null) {
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();//内部类适配选择器
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        }
        eventLogger = new EventLogger(trackSelector);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(
                BaseApplication.INSTANCE).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        LoadControl loadControl = new DefaultLoadControl();

        exoPlayer = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).setBandwidthMeter(BANDWIDTH_METER).build();
        exoPlayer.addListener(this);
        exoPlayer.addAnalyticsListener(eventLogger);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setPlayer(exoPlayer);
            mVideoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }
        // Puts the video in small mode and starts the idle countdown before the first item is
        // prepared.
        exitFullScreen();//退出全屏

        if (mSongResource != null && mSongResource.size() != 0) {
            startPlay();
        }


    }


    /**
     * 检测网络状态
     */
    private void checkNetStatePlay() {
        // CheckNet is called twice; any result other than 2 or 0 only shows a delayed mobile-data
        // toast after 1000 ms, and only 2 or 0 leads to startPlay.
        try {
            if (CheckNet.checkNet(PlayVodActivity.this) != 2 && CheckNet.checkNet(PlayVodActivity.this) != 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayVodActivity.this, "正在使用流量播放..", Toast.LENGTH_SHORT).show();
                    }
                }, 1000);

            } else {
                startPlay();

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "error  " + e.getMessage());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        //统计
        StatService.onPause(this);

        if (exoPlayer != null) {
            // Saves the position for onResume; for example, leaving at 42500 ms makes onResume
            // seek back to 42500.
            lastChangeMillis = exoPlayer.getCurrentPosition();
            exoPlayer.setPlayWhenReady(false);
            mIsPause = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The duration report runs before super.onDestroy; then the progress task stops first,
     * receivers and the handler go next, and the player is released before the views are dropped.
     */
    @Override
    protected void onDestroy() {

        if(mFromPosition!= null && !"".equals(mFromPosition)){
            long time=System.currentTimeMillis()-startTime;
            StatisticsUtil.onEventDuration(this,mFromPosition,"推荐Banner进来的播放时长统计",time);
            mFromPosition="";
        }
        super.onDestroy();
        cancelProgressTimer();
        releaseReceiver();
        releaseData();
        releasePlayer();
        releaseMemory();
        System.gc();//主动垃圾回收

    }

    /**
     * Stops and drops the three countdown timers and clears the view references, so later timer or
     * callback code sees null and returns where it checks.
     */
    private void releaseMemory() {
        if (mFullScreenTimer != null) {
            mFullScreenTimer.stop();
            mFullScreenTimer = null;
        }
        if (mLockTimer != null) {
            mLockTimer.stop();
            mLockTimer = null;
        }
        if (mBufferFailTimer != null) {
            mBufferFailTimer.stop();
            mBufferFailTimer = null;
        }
        landscapeBox = null;
        mVideoSeekBar = null;
        mVolumeSeek = null;
        mVideoCurrentTime = null;
        ivLandscapePlay = null;
        ivSmallLock = null;
        tbLandscapeRepeat = null;
        ivLandscapeExit = null;
        ivVolume = null;
        videoToolBg = null;
        mTitle = null;
        mLockView = null;
        mVideoPlayerView = null;
        mRecyclerViewPlayVod = null;
        mPlayVodAdapter = null;
        mVideoParams = null;

    }

    /**
     * The network listener is cleared before unregistering, and the handler's pending callbacks
     * are removed so the delayed toast cannot run after destroy.
     */
    private void releaseReceiver() {
        if (mNetReceiver != null) {
            mNetReceiver.setListener(null);
            unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }


        if (mHomeReceiver != null) {
            unregisterReceiver(mHomeReceiver);
            mHomeReceiver = null;
        }


        if(mVolumeReceiver !=null )
        {
            unregisterReceiver(mVolumeReceiver);
            mVolumeReceiver =null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);//停止所有事件。
            mHandler = null;
        }
        if (am !=null){
                am = null;
        }

    }

    private void releaseData() {
        if (mSongResource != null && !isAppMarketStart) {
            // The song list is static and shared across instances. After this, a new launch needs
            // setSongResource again, and initBData finishes an instance that starts with no list.
            // The instance that onResume relaunched after the app market keeps it.
            mSongResource = null;
        }
        // Clears any saved position or debounce time so nothing is carried into later seeks.
        lastChangeMillis = 0;

    }

    /**
     * 释放播放器资源
     */
    public void releasePlayer() {
        // The media source is dropped; the player is stopped before release.
        if (mMediaSource != null) {
            mMediaSource = null;
        }
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            trackSelector = null;
            eventLogger = null;
            mediaDataSourceFactory = null;
        }
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        try {
            AlbumInfo.ResultBean.SongBean playInfo = getCurrentItem();
            if (playInfo == null || isNetworkError) {
                Toast.makeText(PlayVodActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                return;
            }
            //如果没暂停
            if (exoPlayer != null && !mIsPause) {
                exoPlayer.stop();
                mIsPause = true;
            }
            // 播放地址为空，提示播放失败
            if (TextUtils.isEmpty(playInfo.getVideoUrl())) {
                Toast.makeText(PlayVodActivity.this, "获取播放地址失败", Toast.LENGTH_SHORT).show();
                return;
            }
            //标题
            mTitleTv.setText(playInfo.getTitle());
            // The adapter index and list position are updated before play(), so the list follows
            // auto-advance, next and prev.
            mPlayVodAdapter.play(mPlayIndex);
            //滚动到播放位置
            mRecyclerViewPlayVod.scrollToPosition(mPlayIndex);
            play();
        } catch (Exception e) {
            LogUtil.e(TAG, "error " + e.getMessage());
        }
    }

    /**
     * Checks the item again, then prepares a new media source for its URL, starts playback, and
     * applies a pending lastChangeMillis seek once; for example, 30000 saved by onNoConnection
     * seeks the new preparation to 30 s.
     */
    private void play() {
        try {
            AlbumInfo.ResultBean.SongBean playInfo = getCurrentItem();
            if (playInfo == null) {
                Toast.makeText(PlayVodActivity.this, "获取播放资源", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(playInfo.getVideoUrl())) {
                Toast.makeText(PlayVodActivity.this, "获取播放资源", Toast.LENGTH_SHORT).show();
                return;
            }

            // In lock mode every new item re-enters full screen through lockScreen, which also
            // shows its toast each time.
            if (mIsAutoLock) {
                lockScreen();
            }

            String url = playInfo.getVideoUrl();
            if (mMediaSource != null) {
                mMediaSource = null;
            }
            mMediaSource = ExoPlayerUtil.buildMediaSource(Uri.parse(url), mediaDataSourceFactory);
            exoPlayer.prepare(mMediaSource);

            exoPlayer.setPlayWhenReady(true);
            if (lastChangeMillis != 0) {
                exoPlayer.seekTo(lastChangeMillis);
                lastChangeMillis = 0;
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "error msg play() " + e.getMessage());
        }
    }


    /**
     * The dialog is made once and reused; closing it toggles playback through typePlayStateClick.
     */
    private void showErgeAppDialog() {
        LogUtil.e(TAG, "show Erapp Dilaog");
        if (ergeAppDialog == null) {
            ergeAppDialog = new ErgeAppDialog(this, new ErgeAppDialog.OnCustomDialogListener() {
                @Override
                public void onDismiss() {
                    typePlayStateClick();
                }
            });

        }
        ergeAppDialog.show();

    }


    /**
     * 播放下一个
     */
    public void next() {
        // Wraps to the first item: in a list of 5, index 4 becomes 5 and is reset to 0.
        mPlayIndex++;
        if (mPlayIndex == mSongResource.size()) {
            mPlayIndex = 0;
        }
        startPlay();
    }

    /**
     * 播放上一个
     */
    private void prev() {
        // Wraps to the last item: from index 0 it becomes -1 and then size minus 1, for example 4
        // in a list of 5.
        mPlayIndex--;
        if (mPlayIndex == -1) {
            mPlayIndex = mSongResource.size() - 1;
        }
        startPlay();
    }
    @Override
    public void onBackPressed() {

        // In full screen, back never leaves: lock mode shows the unlock slider, otherwise the
        // video returns to small screen.
        if (!mIsFullScreen) {
            super.onBackPressed();
        } else if (mIsAutoLock) {
            mLockView.showLock();
        } else if (mIsFullScreen) {
            exitFullScreen();
        }
    }

    /**
     * 下载
     */
    private DownloadCircleDialog dialog;

    /**
     * When the static list has been cleared, AppConst.songBeanArrayList becomes the list, which
     * must be an ArrayList for the cast; an index out of range is reset to 0, so with 3 items
     * index 5 returns item 0.
     */
    public AlbumInfo.ResultBean.SongBean getCurrentItem() {
        if(mSongResource == null ){
            if(AppConst.songBeanArrayList == null || AppConst.songBeanArrayList.size() <=0){
                return null;
            }else {
                mSongResource = (ArrayList<AlbumInfo.ResultBean.SongBean>) AppConst.songBeanArrayList;
            }
        }
        if (mPlayIndex < 0 || mPlayIndex >= mSongResource.size()) {
            mPlayIndex = 0;
        }
        return mSongResource.get(mPlayIndex);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.erge_download_id:
                downLoadErge();

                break;
            case R.id.iv_landscape_exit://退出Activity
                StatService.onEvent(this, "click_bofang_exit_page", "点击播放页 退出的次数", 1);
                finish();
                break;
            case R.id.iv_landscape_play://播放和暂停
                // The play button does nothing without a list or a valid item at the current
                // index.
                if (mSongResource == null || mPlayIndex >= mSongResource.size() || mSongResource.get(mPlayIndex) == null) {
                    return;
                }
                // The weak-network countdown stops on any play press; playback toggles only
                // without a network error.
                mBufferFailTimer.stop();
                if (!isNetworkError) {
                    typePlayStateClick();
                    mFullScreenTimer.reset();
                }
                break;
            case R.id.iv_small_lock:
                lockScreen();//锁屏功能
                break;
            case R.id.iv_volume:
                //音量控制，竖着的
                if (mVolumeSeek.getVisibility() == View.VISIBLE)
                    mVolumeSeek.setVisibility(View.GONE);
                else
                    mVolumeSeek.setVisibility(View.VISIBLE);

                break;
            case R.id.player_view://全屏点击
                if (!mIsFullScreen && !mIsPause) {
                    enterFullScreen();
                } else if (!mIsAutoLock) {
                    exitFullScreen();
                } else if (mIsAutoLock) {
                    mLockView.showLock();
                }
                break;
            case R.id.rl_landscape_box:
                mFullScreenTimer.reset();//播放时间秒数重置
                break;
            case R.id.tb_landscape_repeat:
                //单曲循环
                mFullScreenTimer.reset();
                // The stored repeat setting is read again when an item ends in
                // onPlayerStateChanged.
                if (tbLandscapeRepeat.isChecked()) {
                    Utils.setSingleRepeat(true);
                    Utils.setToastLeft(PlayVodActivity.this, "单曲循环", 20);
                } else {//不循环
                    Utils.setSingleRepeat(false);
                    Utils.setToastLeft(PlayVodActivity.this, "循环播放", 20);
                }
                break;
        }
    }

    private void downLoadErge() {
        // Only when a recommended app entry exists and that package is not installed does it open
        // the app market and set the flag that makes onResume relaunch this screen.
        if (AppConst.recAppBean != null && !Utils.isAvilible(PlayVodActivity.this, "com.youban.xblerge")) {
            PopViewShow.appMarket(PlayVodActivity.this, AppConst.recAppBean);
            isAppMarketStart =true;
            Toast.makeText(this, "请应用市场下载儿歌应用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls the installer only on Android O and later; on earlier versions it does nothing.
     */
    private void installApkO(Context context, String apkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utils.installApk(context, apkPath);
        }
    }


    /**
     * 锁屏
     */
    private void lockScreen() {
        // The volume bar is hidden first because checkWatchAuthority refuses full screen while it
        // is visible, which would leave lock mode on in small screen.
        if (mVolumeSeek != null && mVolumeSeek.getVisibility() == View.VISIBLE)
            mVolumeSeek.setVisibility(View.GONE);
        mIsAutoLock = true;
        enterFullScreen();
        Toast.makeText(this, "锁屏成功!", Toast.LENGTH_SHORT).show();
    }

    /**
     * type play state
     * 播放和暂停切换
     */

    private void typePlayStateClick() {
        // Toggles playWhenReady and swaps the icon: while playing it pauses and shows the play
        // icon, while paused it resumes and shows the pause icon.
        if (exoPlayer == null || ivLandscapePlay == null) {
            return;
        }
        if (exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(false);
            ivLandscapePlay.setImageResource(R.drawable.btn_play);
        } else {
            exoPlayer.setPlayWhenReady(true);
            ivLandscapePlay.setImageResource(R.drawable.btn_pause);
        }
    }

    /**
     * Reacts to connectivity broadcasts once the screen is resumed, each call passing through
     * validatePopTime and the first-broadcast check.
     */
    private void registerNetworkReceiver() {
        mNetReceiver = new NetworkChangeReceiver();
        mNetReceiver.setListener(new NetworkChangeReceiver.OnNetworkChangeListener() {

            @Override
            public void onWifi() {
                if (validatePopTime()) {
                    return;
                }
                if (!isNetReceiverSetup) {
                    isNetReceiverSetup = true;
                    return;
                }
                // validatePopTime has just stored the current time in lastChangeMillis, so this
                // resumes whenever a player exists and then clears the field.
                if (exoPlayer != null && lastChangeMillis != 0) {
                    exoPlayer.setPlayWhenReady(true);
                    lastChangeMillis = 0;
                    mIsPause = false;
                }
            }

            @Override
            public void onMobile() {

                try {
                    if (validatePopTime()) {
                        return;
                    }
                    if (!isNetReceiverSetup) {
                        isNetReceiverSetup = true;
                        return;
                    }
                    if (exoPlayer != null && lastChangeMillis != 0) {
                        exoPlayer.setPlayWhenReady(true);
                        lastChangeMillis = 0;
                        mIsPause = false;
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }

            @Override
            public void onNoConnection() {

                try {
                    if (validatePopTime()) {
                        return;
                    }
                    if (!isNetReceiverSetup) {
                        isNetReceiverSetup = true;
                        return;
                    }
                    if (exoPlayer != null) {
                        // Saves the position before toggling, so the next play() seeks back to it;
                        // typePlayStateClick pauses only if the player was playing.
                        lastChangeMillis = exoPlayer.getCurrentPosition();
                        typePlayStateClick();
                        Utils.setToast(PlayVodActivity.this, "网络异常，请检查网络", 20f);
                    }
                } catch (Exception e) {

                }
            }

            // Debounces connectivity broadcasts. It returns true when less than 3000 ms have
            // passed since the value now in lastChangeMillis; for example, broadcasts at 10000 and
            // 12500 ms give 2500 < 3000, so the second is ignored. It stores the current
            // wall-clock time into lastChangeMillis, the same field that onPause, onResume and
            // play() read as a playback position. While the screen is in the background, onPause
            // has paused the player and saved its position there for onResume, so a broadcast
            // then is ignored before anything is stored.
            private boolean validatePopTime() {
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return true;
                }
                long currentMillis = System.currentTimeMillis();
                boolean isPopFast = (currentMillis - lastChangeMillis) < 3000;
                lastChangeMillis = currentMillis;
                return isPopFast;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mNetReceiver, filter);

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        LogUtil.e(TAG, "onTimelineChanged ");
    }

    /**
     * Tracks change for each prepared item; comparing with mTrackIndex restarts the progress task
     * once per index, so a second change for item 2 keeps the running task.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        LogUtil.e(TAG, "onTracksChanged " + mPlayIndex);
        if (mTrackIndex != mPlayIndex) {
            startProgressTimer();
            mTrackIndex = mPlayIndex;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogUtil.e(TAG, "onLoadingChanged");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            case Player.STATE_IDLE:
                LogUtil.e(TAG, "Player.STATE_IDLE " + mPlayIndex);
                break;
            case Player.STATE_BUFFERING:

                showLoadingTip();
                LogUtil.e(TAG, "Player.STATE_BUFFERING " + mPlayIndex);
                break;
            case Player.STATE_READY:
                // READY with playWhenReady false means paused, which makes the idle countdown's
                // timeout leave the screen small.
                mIsPause = !playWhenReady;
                hideLoadingTip();
                mFullScreenTimer.start();
                // A pending playFrame is applied once the media is ready, then reset to -1.
                if (playFrame != -1) {
                    exoPlayer.seekTo(playFrame);
                    mVideoSeekBar.setProgress(playFrame);
                    playFrame = -1;
                }
                LogUtil.d(TAG, "Player.STATE_READY " + mPlayIndex);
                break;

            case Player.STATE_ENDED:
                try {

                    // An end within 4000 ms of the previous end restarts the same item from 0
                    // without advancing; for example, ends at 97000 and 100000 ms give 3000 <
                    // 4000. lastEndedMillis starts at construction time, so an end within 4 s of
                    // opening also restarts.
                    if (System.currentTimeMillis() - lastEndedMillis < 4000 && !mIsLinkRecovery) {//短时间内再次结束时从头播放
                        exoPlayer.seekTo(0); //重新播放
                        return;
                    }
                    lastEndedMillis = System.currentTimeMillis();
                    // With single repeat the index stays, so startPlay prepares the same item
                    // again; otherwise it advances and wraps from the last item to 0.
                    if (Utils.isSingleRepeat()) {

                    } else {
                        mPlayIndex++;
                        if (mPlayIndex == mSongResource.size()) {
                            mPlayIndex = 0;
                        }
                    }
                    // Cleared so the next item starts at 0 instead of seeking to a saved position.
                    lastChangeMillis = 0;
                    startPlay();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Exception STATE_ENDED  error " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Time of the last accepted end, set when the instance is built, so the 4000 ms check has a
     * starting point.
     */
    private long lastEndedMillis = System.currentTimeMillis();

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        LogUtil.d(TAG, "onRepeatModeChanged" + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        LogUtil.d(TAG, "onShuffleModeEnabledChanged");
    }

    /**
     * Errors are only logged; the loading overlay and countdowns stay as they were.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LogUtil.d(TAG, "onPlayerError");

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        LogUtil.d(TAG, "onPositionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        LogUtil.d(TAG, "onPlaybackParametersChanged");
    }

    @Override
    public void onSeekProcessed() {
        LogUtil.d(TAG, "onSeekProcessed");
    }


    private void showLoadingTip() {
        // The small-screen params are saved before being replaced, so the full-screen overlay can
        // later shrink back to the video frame.
        if (mIsFullScreen) {

            if (mLoadingParams == null) {
                mLoadingParams = (RelativeLayout.LayoutParams) mLoadingControl.getLayoutParams();
            }
            mLoadingControl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mLoadingControl.setLayoutParams(mLoadingParams);
        }

        if (mLoadingControl.getVisibility() != View.VISIBLE) {
            mLoadingControl.setVisibility(View.VISIBLE);
        }
        if (mIsFullScreen) {
            mLoadingControl.setBackgroundResource(R.drawable.bg_control);
        } else {
            mLoadingControl.setBackgroundResource(R.drawable.bg_control_with_corner);
        }
        // The frame animation starts only if it is not already running, so repeated buffering does
        // not restart it.
        if (mLoadingDrawable != null && !mLoadingDrawable.isRunning()) {
            mLoadingDrawable.start();
        }
    }

    private void hideLoadingTip() {
        if (mLoadingControl.getVisibility() == View.VISIBLE) {
            mLoadingControl.setVisibility(View.GONE);
        }
        if (mLoadingDrawable.isRunning()) {
            mLoadingDrawable.stop();
        }
    }

    /**
     * Resizes the overlay to match the current mode only while it is shown; a hidden overlay is
     * sized later by showLoadingTip.
     */
    private void changeLoadingWindow() {
        if (mLoadingControl == null) {
            return;
        }
        if (mLoadingControl.getVisibility() == View.GONE) {
            return;
        }
        if (mLoadingParams == null) {
            mLoadingParams = (RelativeLayout.LayoutParams) mLoadingControl.getLayoutParams();
        }
        if (mIsFullScreen) {
            mLoadingControl.setBackgroundResource(R.drawable.bg_control);
            mLoadingControl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mLoadingControl.setBackgroundResource(R.drawable.bg_control_with_corner);
            mLoadingControl.setLayoutParams(mLoadingParams);
        }
    }


    /**
     * 横屏
     */
    private void enterFullScreen() {
        // While the volume bar is visible, entry is refused and the idle countdown restarts, so
        // the screen tries again after the next timeout.
        if (!checkWatchAuthority()) {
            mFullScreenTimer.reset();
            mFullScreenTimer.start();
            return;
        }

        changeLoadingWindow();
        mIsFullScreen = true;
        setViewVisibilityState(false);
        controlTimer();
        videoFullScreen();
        changeLockState(mIsFullScreen);
        // The ad is considered on every entry and removed again by exitFullScreen.
        checkAdShowStart();
    }

    /**
     * Returns false only while the vertical volume bar is visible; every other state allows full
     * screen.
     */
    private boolean checkWatchAuthority() {
        if (mVolumeSeek != null && mVolumeSeek.getVisibility() == View.VISIBLE) {
            return false;
        }
        return true;
    }


    /**
     * Shows or hides the controls and the playlist together; full screen passes false and small
     * screen true.
     */
    private void setViewVisibilityState(boolean isVisible) {
        int state = isVisible ? View.VISIBLE : View.GONE;
        if (tbLandscapeRepeat != null) {
            tbLandscapeRepeat.setVisibility(state);
        }
        if (ivVolume != null) {
            ivVolume.setVisibility(state);
        }
        if (landscapeBox != null) {
            landscapeBox.setVisibility(state);
        }
        if (ivLandscapeExit != null) {
            ivLandscapeExit.setVisibility(state);
        }
        if (videoToolBg != null) {
            videoToolBg.setVisibility(state);
        }
        if (mRecyclerViewPlayVod != null) {
            mRecyclerViewPlayVod.setVisibility(state);
        }
    }

    /**
     * In full screen, only the lock icon countdown runs; the idle and weak-network countdowns are
     * stopped.
     */
    private void controlTimer() {
        if (mLockTimer != null) {
            mLockTimer.start();
        }
        if (mFullScreenTimer != null) {
            mFullScreenTimer.stop();
        }
        if (mBufferFailTimer != null) {
            mBufferFailTimer.stop();
        }

    }

    /**
     * The player fills its parent; on Lollipop and later the outline clip is turned off so the
     * corners are square, and on older versions the corner images are hidden.
     */
    private void videoFullScreen() {//全屏
        if (mVideoPlayerView == null)
            return;
        mVideoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mVideoPlayerView.setClipToOutline(false);
        } else {
            showCorner(false);
        }
    }

    /**
     * Called with true only on versions without the outline clip, where these images give the
     * video its rounded look.
     */
    public void showCorner(boolean flag) {
        if (flag) {
            ivVodLeft.setVisibility(View.VISIBLE);
            ivVodRight.setVisibility(View.VISIBLE);
            ivVodLeftBottom.setVisibility(View.VISIBLE);
            ivVodRightBottom.setVisibility(View.VISIBLE);

        } else {

            ivVodLeft.setVisibility(View.GONE);
            ivVodRight.setVisibility(View.GONE);
            ivVodLeftBottom.setVisibility(View.GONE);
            ivVodRightBottom.setVisibility(View.GONE);

        }
    }

    /**
     * The lock icon is visible only outside lock mode; in full screen its countdown restarts so it
     * hides later, and in small screen the countdown stops so it stays visible.
     */
    private void changeLockState(boolean fullScreen) {
        if (ivSmallLock == null)
            return;

        if (mIsAutoLock) {
            ivSmallLock.setVisibility(View.GONE);
        } else {
            ivSmallLock.setVisibility(View.VISIBLE);
        }

        if (fullScreen) {
            mLockTimer.reset();
            mLockTimer.start();
        } else {
            mLockTimer.stop();
        }
    }

    /**
     * 退出全屏
     */
    private void exitFullScreen() {
        // The flag is cleared first, so changeLoadingWindow and changeLockState apply the
        // small-screen state.
        mIsFullScreen = false;
        setViewVisibilityState(true);
        changeLoadingWindow();
        changeLockState(mIsFullScreen);
        videoSmallView();
        startFullScreenTime();
        scrollToPlayVideo();
        hideBaiDuAd();
    }

    /**
     * Removes and destroys the ad view and drops it, so the next full-screen entry builds a new
     * one; failures are only logged.
     */
    private void hideBaiDuAd() {
        try {
            if (mLlBaiDuAd != null) {
                mLlBaiDuAd.removeAllViews();
                mLlBaiDuAd.setVisibility(View.GONE);
            }
            if (mBaiDuAdView != null) {
                Log.w("PlayVodAd", "mBaiDuAdView destroy");
                mBaiDuAdView.setVisibility(View.GONE);
                mBaiDuAdView.destroy();
                mBaiDuAdView = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "error " + e.getMessage());
        }


    }

    private void scrollToPlayVideo() {
        if (mPlayVodAdapter == null || mRecyclerViewPlayVod == null) {
            return;
        }
        // Posted with a 100 ms delay, after the list has been made visible again, and skipped if
        // the list was released meanwhile.
        mRecyclerViewPlayVod.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerViewPlayVod == null)
                    return;
                mRecyclerViewPlayVod.smoothScrollToPosition(mPlayIndex);
            }
        }, 100);
    }

    private void videoSmallView() {
        // Restores the params saved in initViews; the rounded look comes back through the outline
        // clip or the corner images.
        mVideoPlayerView.setLayoutParams(mVideoParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mVideoPlayerView.setClipToOutline(true);
        } else {
            showCorner(true);
        }
    }

    private void startFullScreenTime() {
        if (mFullScreenTimer != null) {
            mFullScreenTimer.start();
        }
    }

    private void startProgressTimer() {
        // Any previous Timer is cancelled first, so only one progress task runs; the new one
        // starts at once and repeats every 200 ms.
        cancelProgressTimer();
        mUpdateProcessTimer = new Timer();//用于安排执行指定任务的工具类。
        mProgressTimerTask = new ProgressTimerTask();
        mUpdateProcessTimer.schedule(mProgressTimerTask, 0, 200);
    }

    private void cancelProgressTimer() {
        if (mUpdateProcessTimer != null) {
            mUpdateProcessTimer.cancel();//计时器取消
            // purge removes cancelled tasks from the Timer's queue after cancel.
            mUpdateProcessTimer.purge();//清除计时器任务队列中所有取消的任务
            mUpdateProcessTimer = null;
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();//取消计时任务
            mProgressTimerTask.releaseRunnable();
            mProgressTimerTask = null;
        }
    }


    @Override
    public float getSizeInDp() {
        // AutoSize adapts this screen to a 640 dp design measured on the height, since
        // isBaseOnWidth returns false.
        return 640;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * 进度Task
     */
    private class ProgressTimerTask extends TimerTask {
        /**
         * The UI update runnable is made once per task and reused on every tick.
         */
        UpdateTime updateTime = null;

        public ProgressTimerTask() {
            updateTime = new UpdateTime();
        }

        @Override
        public void run() {
            // Timer ticks run on the Timer's own thread, so the view update is posted to the UI
            // thread.
            PlayVodActivity.this.runOnUiThread(updateTime);
        }

        /**
         * Drops the runnable's references so a tick still queued on the UI thread finds them gone
         * and returns.
         */
        public void releaseRunnable() {
            if (updateTime != null) {
                updateTime.releaseTime();
                updateTime = null;
            }
        }
    }

    private class UpdateTime implements Runnable {
        /**
         * These references are taken when the runnable is built, so it reads the player and views
         * present when startProgressTimer ran.
         */
        WeakReference<ExoPlayer> playerRef = new WeakReference<ExoPlayer>(exoPlayer);
        WeakReference<TextView> currentTextViewRef = new WeakReference<TextView>(mVideoCurrentTime);
        WeakReference<TextView> totalTextViewRef = new WeakReference<TextView>(mVideoAllTime);
        WeakReference<SeekBar> videoProgressRef = new WeakReference<SeekBar>(mVideoSeekBar);


        public UpdateTime() {
        }

        @Override
        public void run() {
            if (playerRef == null || currentTextViewRef == null || totalTextViewRef == null
                    || videoProgressRef == null) {
                return;
            }
            ExoPlayer player = playerRef.get();
            TextView currentTextView = currentTextViewRef.get();
            TextView totalTextView = totalTextViewRef.get();
            SeekBar videoProgress = videoProgressRef.get();
            if (player == null || currentTextView == null || totalTextView == null || videoProgress == null) {
                return;
            }
            // Nothing is updated while paused or while the bar is dragged, so the bar and the times
            // keep their last shown values and the drag keeps its point.
            if (!player.getPlayWhenReady() || isTrackingTouch) {
                return;
            }
            // Position and duration are in milliseconds: 65432 ms shows as 65 seconds, and the bar
            // keeps milliseconds so onStopTrackingTouch can seek with its progress.
            int position = (int) player.getCurrentPosition();
            int duration = (int) player.getDuration();
            String currentTime = StringFormatUtil.formatTimeSecond(position / 1000);
            String maxDuration = StringFormatUtil.formatTimeSecond(duration / 1000);
            currentTextView.setText(currentTime);
            totalTextView.setText(maxDuration);

            videoProgress.setMax(duration);
            videoProgress.setProgress(position);
            videoProgress.setSecondaryProgress(duration);
        }

        /**
         * Clears each reference, then nulls the fields, so a later run returns at its first null
         * check.
         */
        public void releaseTime() {
            playerRef.clear();
            totalTextViewRef.clear();
            currentTextViewRef.clear();
            videoProgressRef.clear();
            playerRef = null;
            totalTextViewRef = null;
            currentTextViewRef = null;
            videoProgressRef = null;
        }
    }

    private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the music stream volume and moves the bar to it, which also runs the bar's
            // listener and sets the system and music streams to that same value.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int newVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);//当前的媒体音量

                //设置音量显示
                mVolumeSeek.setProgress(newVolume);

            }
        }
    }

    /**
     * Finishes the screen when the system closes dialogs for the home key or when the screen turns
     * off; a recent-apps reason is only logged, and any exception is logged.
     */
    class HomeReceiver extends BroadcastReceiver {
        private static final String TAG = "PlayVodActivity receiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "action = " + action);

            try {
                if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                    String reason = intent.getStringExtra("reason");
                    if (reason != null && reason.equals("homekey")) {
                        LogUtil.e(TAG, "home close ");
                        finish();
                    } else if (reason != null
                            && reason.equals("recentapps")) {
                        LogUtil.e(TAG, "recentapps  ");
                    }
                } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                    LogUtil.i(TAG, "ACTION_SCREEN_OFF action = " + action);
                    finish();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Exception = " + e.getMessage());
            }

        }
    }


}
