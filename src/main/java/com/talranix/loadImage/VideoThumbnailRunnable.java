/*
 * Grabs one frame from a video, given as a local path or an http URL, using
 * MediaMetadataRetriever, and in the sized overload centre-crops it with ThumbnailUtils. The sized
 * call goes through the unsized one. A failure while opening or decoding gives null instead of
 * throwing.
 */
package com.talranix.loadImage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;

import java.util.HashMap;

/**
 * 获取视频中的一帧图片作为缩略图
 */
public class VideoThumbnailRunnable implements ImageLoader.ILoadImage {

    @SuppressLint("NewApi")
    @Override
    public Bitmap loadImage(String url) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (url.startsWith("http://") && Build.VERSION.SDK_INT >= 14)// 如果数据源是网络视频，暂且只兼容14以上版本
                media.setDataSource(url, new HashMap<String, String>());
            else
                media.setDataSource(url);
            bitmap = media.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException e) {
        } finally {
            try {
                // This runs in finally, so the retriever's resources are freed even when no frame
                // could be read.
                media.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap loadImage(String url, int width, int height) {
        Bitmap bitmap = loadImage(url);
        if (bitmap != null) {
            // Scales and crops the centre to width by height. OPTIONS_RECYCLE_INPUT recycles the
            // full frame, so only the returned bitmap may be used afterwards.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 截取图片居中位置到指定大小
        }

        return bitmap;
    }

}
