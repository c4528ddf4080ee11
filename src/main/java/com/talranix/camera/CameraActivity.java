/*
 * Shows a back-camera preview and records one video at a time. The preview surface's callbacks
 * open the camera in surfaceCreated and free it in surfaceDestroyed. onClick switches between
 * startRecording and stopRecording, depending on whether a MediaRecorder exists. While recording,
 * the tick runnable counts seconds on the base class's handler and calls stopRecording at the
 * limit. camera, recorder and videoFile are shared by these methods, and release() frees them on
 * every exit path.
 */
package com.talranix.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

import java.io.File;
import java.util.Locale;

/**
 * Records a short video (at most MAX_SECONDS) with the back camera. A tap on the record control
 * starts, a second tap stops; the file (.mp4) is then kept in MyApplication.videoFileUri and the
 * screen returns RESULT_OK. Leaving without a recording returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends MyBaseFragmentActivity implements SurfaceHolder.Callback {

    /**
     * The recording stops once the counter reaches this many seconds, counted from the moment
     * start() succeeded.
     */
    private static final int MAX_SECONDS = 10;

    private SurfaceView camera_surfaceview;
    private TextView camera_time;
    private ImageView camera_vedio;

    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * Whole seconds recorded so far. It is reset to 0 by each startRecording, and showTime formats
     * it.
     */
    private int seconds;

    /**
     * Runs once a second and reposts itself until the limit. For example, after the tenth run
     * seconds is 10, the label shows 00:10, and stopRecording runs instead of a repost.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            showTime();
            if (seconds >= MAX_SECONDS) {
                stopRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);
    }

    @Override
    protected void initView() {
        camera_surfaceview = (SurfaceView) findViewById(R.id.camera_surfaceview);
        camera_time = (TextView) findViewById(R.id.camera_time);
        camera_vedio = (ImageView) findViewById(R.id.camera_vedio);
    }

    @Override
    protected void setViewData() {
        // The camera is opened only from surfaceCreated, so nothing touches it until this surface
        // exists. This relies on initView having set the view.
        camera_surfaceview.getHolder().addCallback(this);
        // Shows 00:00 before any recording, since seconds starts at 0.
        showTime();
    }

    @Override
    protected void initEvent() {
        camera_vedio.setOnClickListener(this);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Taps before the camera has opened, or after release(), are ignored. recorder is non-null
        // only while a recording runs.
        if (v.getId() == R.id.camera_vedio && camera != null) {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        }
    }

    private void showTime() {
        // Minutes and seconds with two digits each: 75 seconds gives "01:15". Locale.US keeps the
        // digits ASCII.
        camera_time.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null on a device without a back-facing camera. The next call
            // then throws, and the catch closes the screen.
            camera = Camera.open();
            // Rotates the preview 90 degrees, matching the orientation hint later given to the
            // recorder.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // No camera, or no permission to use it.
            release();
            // No result has been set on this path, so the caller gets RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Leaving the screen while recording drops the recording.
        handler.removeCallbacks(tick);
        // The recorder is released without stop(), so no file is handed over and no result is set.
        release();
    }

    private void startRecording() {
        // The millisecond timestamp keeps file names distinct between recordings in the app's own
        // Movies directory.
        videoFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        // The camera must be unlocked before MediaRecorder.setCamera can use it. release() locks
        // it again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs its sources set before setProfile or setOutputFormat, so these two
        // calls must stay first.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // The low-quality profile sets the format, encoders and sizes. The fallback sets only the
        // format and then the encoders, in that required order.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Asks players to rotate the video 90 degrees, so it plays upright like the portrait
        // preview.
        recorder.setOrientationHint(90);
        recorder.setOutputFile(videoFile.getAbsolutePath());
        recorder.setPreviewDisplay(camera_surfaceview.getHolder().getSurface());
        try {
            // Any failure in prepare or start frees everything and closes the screen without a
            // result.
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            finish();
            return;
        }
        // The counter and the timer start only after start() has succeeded.
        seconds = 0;
        showTime();
        camera_vedio.setImageResource(android.R.drawable.ic_media_pause);
        handler.postDelayed(tick, 1000);
    }

    private void stopRecording() {
        // Stops a pending tick. Otherwise it could call stopRecording again after release() has
        // set recorder to null.
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
            // The finished file is passed to the caller through this static field.
            MyApplication.videoFileUri = videoFile;
            setResult(RESULT_OK);
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet.
            videoFile.delete();
        }
        // Both paths free the camera and close the screen. After a failed stop no result is set,
        // so the caller sees RESULT_CANCELED.
        release();
        finish();
    }

    private void release() {
        // The null checks let release() run twice, for example from stopRecording and then from
        // surfaceDestroyed, without touching freed objects.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // The recorder is released first. lock() then takes the camera back from it before the
            // preview is stopped and the camera freed.
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected View getStatusBarView() {
        return null;
    }

    @Override
    protected View getBottomView() {
        return null;
    }

    @Override
    protected boolean isUserMapNull() {
        return false;
    }

    @Override
    protected boolean isToken() {
        return true;
    }
}
