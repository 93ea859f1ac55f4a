package tordador.filetransfer.become;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.LinkedList;

/**
 * Loads thumbnails of images, videos and APK files on one background thread and caches them by
 * path. A loaded thumbnail is set only while the ImageView's tag still equals the file's path,
 * because list rows are reused while scrolling. Requests are served first in, first out.
 */
public class FileBrowserCallback {

    private final LoaderThread loaderThread;
    private final LinkedList<ThumbnailRequest> requestQueue;
    private final LruCache<String, Bitmap> thumbnailCache;

    public FileBrowserCallback(LruCache<String, Bitmap> thumbnailCache) {
        this.loaderThread = new LoaderThread();
        this.requestQueue = new LinkedList<ThumbnailRequest>();
        this.thumbnailCache = thumbnailCache;
    }

    /**
     * Shows the thumbnail of the file in the view: at once when cached, otherwise once it has been
     * decoded off the UI thread.
     *
     * @param file      the image, video or APK file
     * @param isVideo   take a frame of the video
     * @param imageView the view, tagged with the file's absolute path
     * @param sizePx    the thumbnail's size in pixels
     * @param isApk     take the APK's icon
     * @param activity  the activity whose UI thread sets the bitmap
     */
    public void loadThumbnail(File file, boolean isVideo, ImageView imageView, int sizePx,
                              boolean isApk, Activity activity) {
        Bitmap bitmap = thumbnailCache.get(file.getAbsolutePath());
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        synchronized (requestQueue) {
            requestQueue.add(new ThumbnailRequest(file, isVideo, imageView, sizePx, isApk, activity));
            requestQueue.notifyAll();
        }

        // The thread starts on the first request; as a daemon it does not keep the process alive.
        synchronized (loaderThread) {
            if (loaderThread.getState() == Thread.State.NEW) {
                loaderThread.setDaemon(true);
                loaderThread.start();
            }
        }
    }

    private Bitmap decode(ThumbnailRequest request) {
        String path = request.file.getAbsolutePath();
        try {
            if (request.isApk) {
                return loadApkIcon(path, request.activity.getPackageManager());
            } else if (request.isVideo) {
                Bitmap frame = ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                return frame == null ? null : ThumbnailUtils.extractThumbnail(frame,
                        request.sizePx, request.sizePx, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else {
                return decodeScaledImage(path, request.sizePx);
            }
        } catch (Throwable t) {
            // A broken or unreadable file simply keeps its placeholder icon.
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the image with the largest power-of-two subsampling that keeps both sides at least
     * sizePx, so large photos are never decoded whole.
     */
    private static Bitmap decodeScaledImage(String path, int sizePx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int target = Math.max(1, sizePx);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= target
                && options.outHeight / (sampleSize * 2) >= target) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap loadApkIcon(String path, PackageManager packageManager) {
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        // The archive is not installed, so its resources are read from the file itself.
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        Drawable drawable = appInfo.loadIcon(packageManager);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static boolean isStillShowing(ThumbnailRequest request) {
        Object tag = request.imageView.getTag();
        return tag != null && tag.equals(request.file.getAbsolutePath());
    }

    class LoaderThread extends Thread {

        @Override
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    ThumbnailRequest request;
                    synchronized (requestQueue) {
                        while (requestQueue.isEmpty()) {
                            requestQueue.wait();
                        }
                        request = requestQueue.poll();
                    }

                    // A row rebound to another file no longer needs this thumbnail.
                    if (!isStillShowing(request)) {
                        continue;
                    }

                    String path = request.file.getAbsolutePath();
                    Bitmap bitmap = thumbnailCache.get(path);
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = decode(request);
                        if (bitmap == null) {
                            continue;
                        }
                        thumbnailCache.put(path, bitmap);
                    }

                    final Bitmap loaded = bitmap;
                    final ThumbnailRequest done = request;
                    request.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, where rows are rebound.
                            if (isStillShowing(done)) {
                                done.imageView.setImageBitmap(loaded);
                            }
                        }
                    });
                }
            } catch (InterruptedException ie) {
                // the loader ends
            }
        }
    }

    private static class ThumbnailRequest {

        final File file;
        final boolean isVideo;
        final ImageView imageView;
        final int sizePx;
        final boolean isApk;
        final Activity activity;

        ThumbnailRequest(File file, boolean isVideo, ImageView imageView, int sizePx,
                         boolean isApk, Activity activity) {
            this.file = file;
            this.isVideo = isVideo;
            this.imageView = imageView;
            this.sizePx = sizePx;
            this.isApk = isApk;
            this.activity = activity;
        }
    }
}
