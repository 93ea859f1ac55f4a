/*
 * Loads application icons for list rows off the UI thread and caches them by package name.
 * display() shows a cached, non-recycled bitmap at once; otherwise queue() adds an IconRequest to
 * a shared queue and starts the single daemon LoaderThread on first use. The loader waits on the
 * queue's monitor and takes one request at a time. It builds a bitmap through the PackageManager,
 * stores it in the cache and posts an IconUpdater to the requesting Activity's UI thread. An icon
 * is applied only when the ImageView's tag equals the package name, so callers set that tag before
 * calling display().
 */
package tordador.filetransfer.become.applist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;

public class ActionHandler {

    /**
     * One background thread for all requests. It is created here but started lazily in queue(),
     * because a Thread can be started only once.
     */
    private final LoaderThread                  loaderThread;
    /**
     * Pending requests. Its own monitor is the lock for add and poll and also the wait/notify
     * signal between queue() and the loader.
     */
    private final LinkedList<IconRequest>       requestQueue;
    /**
     * May be null. Every display() then goes through the loader, and nothing is stored.
     */
    private final LruCache<String,Bitmap>       iconCache;
    private final PackageManager                packageManager;

    public ActionHandler(LruCache<String,Bitmap> iconCache,PackageManager packageManager) {

        loaderThread = new LoaderThread();
        requestQueue = new LinkedList<IconRequest>();
        // Priority is set before the thread is started.
        loaderThread.setPriority(Thread.MAX_PRIORITY);
        this.iconCache = iconCache;
        this.packageManager = packageManager;

    }

    /**
     * Serves from the cache when possible and otherwise falls back to queue(). index is carried
     * into the request and takes part in its equality, so the same entry at two positions is
     * queued twice.
     */
    public void display(AppEntry appEntry,ImageView imageView,int index,Context context) {

        if(iconCache != null) {

            Bitmap bitmap = iconCache.get(appEntry.applicationInfo.packageName);

            if(bitmap != null) {

                // A recycled bitmap can no longer be drawn, so the icon is reloaded instead of
                // shown.
                if(!bitmap.isRecycled()) {

                    imageView.setImageBitmap(bitmap);

                } else {

                    queue(appEntry,imageView,index,context);

                }

            } else {

                queue(appEntry,imageView,index,context);

            }

        } else {

            queue(appEntry,imageView,index,context);

        }

    }

    private void queue(AppEntry appEntry,ImageView imageView,int index,
                               Context context) {

        IconRequest iconRequest = new IconRequest(appEntry,imageView,index,context);

        synchronized(requestQueue) {

            // contains() uses IconRequest.equals (same handler, equal entry, same position).
            // Repeated binds of one row before the loader catches up therefore add only one
            // request.
            if(!requestQueue.contains(iconRequest)) {

                requestQueue.add(iconRequest);
                // Wakes the loader if it is blocked in wait().
                requestQueue.notifyAll();

            }

        }

        // The NEW check means start() runs only on the first queue(), since a second start() would
        // throw IllegalThreadStateException. As a daemon, the thread does not keep the process
        // alive.
        if(loaderThread.getState() == Thread.State.NEW) {

            loaderThread.setDaemon(true);
            loaderThread.start();

        }

    }

    /**
     * Returns the icon as a Bitmap, or null on any failure. A BitmapDrawable's own bitmap is
     * returned directly; any other drawable is painted onto a new ARGB_8888 bitmap of its
     * intrinsic size. For example, a 96x96 drawable gives a 96x96 bitmap drawn with bounds
     * 0,0,96,96.
     */
    private Bitmap loadIcon(AppEntry appEntry) {

        Bitmap bitmap = null;

        try {

            PackageInfo packageInfo = packageManager.getPackageInfo(appEntry.applicationInfo.packageName,
                                        PackageManager.GET_ACTIVITIES);

            if(packageInfo != null) {

                Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);

                if(drawable instanceof BitmapDrawable) {

                    bitmap = ((BitmapDrawable) drawable).getBitmap();

                } else {

                    // A drawable with no intrinsic size reports -1. createBitmap then throws
                    // IllegalArgumentException, which the catch below turns into a null result.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                                                    Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0,0, canvas.getWidth(),canvas.getHeight());
                    drawable.draw(canvas);

                }

            }

        } catch(Throwable t) {
            // Catching Throwable also covers NameNotFoundException for an uninstalled package. The
            // null result means nothing is cached or shown for that request.
            t.printStackTrace();
            bitmap = null;
        }

        return bitmap;

    }

    /**
     * Loops until interrupted, handling one request per pass.
     */
    class LoaderThread extends Thread {

        @Override
        public void run() {

            try {

                while(true) {

                    // Blocks on the queue's monitor until queue() adds a request and notifies. The
                    // check is made under the lock, so a request queued just before is not missed.
                    synchronized(requestQueue) {

                        if(requestQueue.size() == 0) {
                            requestQueue.wait();
                        }

                    }

                    if(requestQueue.size() != 0) {

                        IconRequest iconRequest;

                        synchronized(requestQueue) {

                            iconRequest = requestQueue.poll();

                        }

                        // The icon is loaded outside the lock, so queue() is not blocked while it
                        // is built.
                        Bitmap bitmap = loadIcon(iconRequest.entry);

                        if(bitmap != null) {

                            if(iconCache != null) {

                                iconCache.put(iconRequest.entry.applicationInfo.packageName,bitmap);

                            }

                            // List rows reuse ImageViews. If this view has since been bound to
                            // another package, the tag differs and the bitmap is only cached, not
                            // applied.
                            Object tag = iconRequest.imageView.getTag();

                            if(tag != null && tag.equals(iconRequest.entry.applicationInfo.packageName)) {

                                IconUpdater iconUpdater = new IconUpdater(bitmap,iconRequest.imageView);
                                // The request's context must be an Activity, because the update is
                                // posted with runOnUiThread.
                                Activity activity = (Activity)iconRequest.context;
                                activity.runOnUiThread(iconUpdater);

                            }

                        }

                    }

                    // interrupted() clears the flag as it checks it. An interrupt that arrives
                    // during wait() surfaces instead as InterruptedException, which is caught
                    // outside the loop and also ends run().
                    if(Thread.interrupted()) {
                        break;
                    }

                }

            } catch(InterruptedException ie) {
            }

        }

    }

    /**
     * Identifies a pending icon load by its handler, entry and row position. The ImageView and
     * context do not take part in equality.
     */
    private class IconRequest {

        final AppEntry  entry;
        final ImageView imageView;
        final int       position;
        final Context   context;


        IconRequest(AppEntry entry, ImageView imageView, int position, Context context) {

            this.entry = entry;
            this.imageView = imageView;
            this.position = position;
            this.context = context;

        }

        @Override
        public int hashCode() {

            final int prime = 31;
            int result = 1;
            // Including the outer instance keeps requests from different handlers from ever
            // comparing equal.
            result = prime * result + getOuter().hashCode();
            result = prime * result + ((entry == null) ? 0 : entry.hashCode());
            result = prime * result + position;
            return result;

        }

        @Override
        public boolean equals(Object obj) {

            if(this == obj)
                return true;
            if(obj == null)
                return false;
            if(getClass() != obj.getClass())
                return false;

            IconRequest other = (IconRequest)obj;

            if(!getOuter().equals(other.getOuter()))
                return false;

            if(entry == null) {

                if(other.entry != null)
                    return false;

            } else if(!entry.equals(other.entry))

                return false;

            if(position != other.position)
                return false;

            return true;

        }

        private ActionHandler getOuter() {
            return ActionHandler.this;
        }

    }

    /**
     * Runs on the UI thread to put a loaded bitmap into its ImageView.
     */
    class IconUpdater implements Runnable {

        final Bitmap    bitmap;
        final ImageView imageView;

        IconUpdater(Bitmap bitmap,ImageView imageView) {

            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        public void run() {

            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

        }

    }

}
