/*
 * Plays one video, named by the "uri" argument, in a VideoView with a MediaController, and pauses
 * it when the fragment stops being visible. A thumbnail and a play button cover the video until
 * one of them is tapped. Visibility reaches the fragment from two places: setUserVisibleHint and
 * onResume/onPause. Both route to onUserVisible, which shows the controller, or onUserInvisible,
 * which pauses the video and hides the controller. The flags isFirstVisible, isFirstInvisible,
 * isFirstResume and isPrepared keep the first visible hint and onActivityCreated from doing view
 * work before the view exists.
 */
package com.talranix.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.talranix.base.BaseFragment;
import com.talranix.education.R;
import com.talranix.loadImage.ImageLoader;
import com.talranix.loadImage.VideoThumbnailRunnable;

/**
 * 查看小视频界面
 */
public class ViewVideoFragment extends BaseFragment {

    private RelativeLayout rl_progressbar;//提示框
    private ProgressBar progressBar1;//进度

    private VideoView videoview1;//视频

    /**
     * iv_video_img shows the thumbnail and iv_play_img the play button. A tap hides both of them;
     * the play button comes back on completion and on pause.
     */
    private ImageView iv_video_img, iv_play_img;

    // 判断Fragment是第一次Resume
    private boolean isFirstResume = true;

    //判断初始化控件为显示
    private boolean isFirstVisible = true;

    //判断初始化控件为不可见
    private boolean isFirstInvisible = true;

    //判断是否初始化控件
    private boolean isPrepared;

    private String uri;
    private int isActivity;

    private MediaController mediaController;//视频控制面板
    private ImageLoader loader;

    @Override
    protected void init() {

        setLayoutRes(R.layout.fragment_view_video);
        Bundle bd = getArguments();
        // "uri" must be present in the arguments, because initEvent opens it as the video path.
        this.uri = bd.getString("uri");
        this.isActivity = bd.getInt("ID", 0);

        // The loader's loading task is replaced with a VideoThumbnailRunnable, and initEvent
        // passes the same video path to it for iv_video_img.
        loader = new ImageLoader(getActivity(), 480, 640);
        loader.setLoadImage(new VideoThumbnailRunnable());

    }

    @Override
    protected void initView(View rootview) {

        rl_progressbar = (RelativeLayout) rootview.findViewById(R.id.rl_progressbar);
        progressBar1 = (ProgressBar) rootview.findViewById(R.id.progressBar1);
        videoview1 = (VideoView) rootview.findViewById(R.id.videoview1);
        iv_video_img = (ImageView) rootview.findViewById(R.id.iv_video_img);
        iv_play_img = (ImageView) rootview.findViewById(R.id.iv_play_img);


    }

    @Override
    protected void setViewData() {

        rl_progressbar.setBackgroundColor(0x00000000);
    }

    @Override
    protected void initEvent() {

        String videoPath = uri;


        // setVideoPath only sets the source; playback does not begin until onClick calls start().
        videoview1.setVideoPath(videoPath);

        // 创建MediaController对象
        mediaController = new MediaController(getActivity());

        videoview1.setMediaController(mediaController);

        loader.DisplayImage(videoPath, iv_video_img);


        iv_video_img.setOnClickListener(this);
        iv_play_img.setOnClickListener(this);

        //在播放完毕被回调
        videoview1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                utils.showToast(getActivity(), "视频播放完成");

                // The play button reappears after completion, so tapping it calls start() again on
                // the finished video.
                iv_play_img.setVisibility(View.VISIBLE);

            }
        });

        // progressBar1 stays visible from creation until the player reports it is prepared.
        videoview1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar1.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    /**
     * fragment是否可见状态
     * 我们可以用一个变量来标记界面是否创建，
     * 在Fragment可见并且视图创建之后，加载数据
     *
     * @param isVisibleToUser 是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //setUserVisibleHint()有可能在fragment的生命周期外被调用
        if (getUserVisibleHint()) {
            // The first visible hint goes to initPrepare instead of onUserVisible, because the
            // view may not be built yet. Later visible hints only show the controller again.
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else {
            // The first hidden hint goes to the empty onFirstUserInvisible, so that call never
            // reaches videoview1.
            if (isFirstInvisible) {
                isFirstInvisible = false;
                onFirstUserInvisible();
            } else {
                onUserInvisible();
            }
        }
    }

    /**
     * Two-step handshake: whichever of onActivityCreated and the first visible hint comes first
     * only sets isPrepared, and the second one calls onFirstUserVisible. For example, if
     * hint(true) comes first it sets isPrepared; onActivityCreated then finds the flag set and
     * runs lazyLoad.
     */
    public synchronized void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    /**
     * 可见状态 此时界面已经可见并且从创建到可见已经准备就绪了
     * 可以进行懒加载了
     */
    public void onFirstUserVisible() {
        //一些懒加载操作

        lazyLoad();
    }

    /**
     * 可见状态
     */
    public void onUserVisible() {
        //视频控制面板可见
        if (mediaController != null) {
            mediaController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 不可见状态
     */
    public void onFirstUserInvisible() {

    }


    /**
     * 不可见状态
     */
    public void onUserInvisible() {

        // The video is paused only if it is playing. Showing the play button lets the user
        // continue through onClick.
        if (videoview1.isPlaying()) {

            videoview1.pause();
            iv_play_img.setVisibility(View.VISIBLE);
        }

        //不可见时隐藏视频控制面板
        if (mediaController != null) {
            mediaController.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * 视图已经创建完成了并且可见状态下 延迟加载数据
     */
    protected void lazyLoad() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //防止生命周期外调用setUserVisibleHint方法时，此时控件还没有初始化完成
        initPrepare();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because first visibility is handled by the hint/initPrepare
        // path. Later resumes show the controller again, but only while this fragment holds the
        // visible hint.
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause runs only while this fragment holds the visible hint. A fragment whose hint is
        // false already paused when setUserVisibleHint(false) arrived.
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag means the next view must go through the initPrepare handshake again
        // before onFirstUserVisible runs.
        isPrepared = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_img:
            case R.id.iv_play_img:

                // Both views are hidden before start(). After a pause, start() continues from the
                // position where playback stopped.
                iv_video_img.setVisibility(View.GONE);
                iv_play_img.setVisibility(View.GONE);
                // 开始或继续播放视频
                videoview1.start();

                break;

            default:
                break;
        }
    }
}
