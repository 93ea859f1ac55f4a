/*
 * Static helpers for a Bluetooth file-sharing screen: they classify paths by suffix, pick and
 * cache icon bitmaps, walk directory trees, format sizes, and build intents to send files, install
 * APKs or open store pages. Sending runs shareFiles, then partitionList, then shareMultipleFiles,
 * which turns each file into a URI with getShareUri and hands the intent to
 * startBluetoothActivity. startBluetoothActivity launches the intent only if a Bluetooth handler
 * resolves it. Icons live in one static map shared by all callers and keyed by a group name, so
 * several extensions reuse one decoded bitmap.
 */
package tordador.filetransfer.become;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.TransactionTooLargeException;
import android.provider.Settings;
import android.widget.Toast;

import tordador.filetransfer.become.applist.FileOpener;
import tordador.filetransfer.become.applist.ResolveClickListener;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

public class FileShareUtils {
	
	/**
	 * Suffixes here include the dot and are matched case-sensitively, so only the listed spellings
	 * count: "a.JPG" matches, "a.Jpg" does not.
	 */
	public final static String[] imageExtensions = 
		new String[] {".png", ".PNG", ".jpg", ".JPG", ".jpeg", 
			".JPEG", ".bmp", ".BMP", ".gif", ".GIF"};
	
	/**
	 * Entries have no leading dot, so isVideoFile matches on the bare ending: "clip.mp4" matches,
	 * and so does "3gp" through both "3gp" and "gp".
	 */
	private final static String[] videoExtensions =
		new String[] {"mov", "MOV", "flv", "FLV", 
			"avi", "AVI", "3gp", "3GP", "gp", "GP", "mpeg", "MPEG", 
			"mpg", "MPG", "vob", "VOB", "mp4", "MP4"
	};
	
	/**
	 * Keys are group names rather than real extensions: ".jpg", ".gif" and ".png" paths are all
	 * stored under ".jpeg", and unknown types under ".txt".
	 */
	private static Map<String,Bitmap> iconCache = 
			new ConcurrentHashMap<String, Bitmap>();
	
	/**
	 * A null path gives false on every pass of the loop, so the method returns false.
	 */
	public static boolean isImageFile(String path) {
		for (String e : imageExtensions)
			if (path != null && path.endsWith(e))
				return true;
		return false;
	}
	
	/**
	 * The path must be non-null, since endsWith is called on it directly.
	 */
	public static boolean isVideoFile(String path) {
		for (String e : videoExtensions)
			if (path.endsWith(e))
				return true;
		return false;
	}
	
	public static boolean isApkFile(String file) {
		if (null != file && (file.endsWith(".apk") || file.endsWith(".APK")))
			return true;
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public static Bitmap getFileIcon(Resources res, String file) {
		
		if (null == iconCache) 
			iconCache = new ConcurrentHashMap<String, Bitmap>();
		
		// The branches are tested in order and the first matching suffix wins, so every lookup
		// costs one decode at most per group key.
		if (file.endsWith(".apk") || file.endsWith(".APK")) {
			if (iconCache.containsKey(".apk"))
				return iconCache.get(".apk");
			
			Bitmap apkIcon = BitmapFactory.decodeResource(res, R.drawable.apk);
			iconCache.put(".apk", apkIcon);
			return apkIcon;
		}
		else if (file.endsWith(".css")) {
			if (iconCache.containsKey(".css"))
				return iconCache.get(".css");
			
			Bitmap cssIcon = BitmapFactory.decodeResource(res, R.drawable.css);
			iconCache.put(".css", cssIcon);
			return cssIcon;
		}
		else if (file.endsWith(".doc")) {
			if (iconCache.containsKey(".doc"))
				return iconCache.get(".doc");
			
			Bitmap docIcon = BitmapFactory.decodeResource(res, R.drawable.doc);
			iconCache.put(".doc", docIcon);
			return docIcon;
		}
		else if (file.endsWith(".html")) {
			if (iconCache.containsKey(".html"))
				return iconCache.get(".html");
			
			Bitmap htmlIcon = BitmapFactory.decodeResource(res, R.drawable.html);
			iconCache.put(".html", htmlIcon);
			return htmlIcon;
		}
		else if (file.endsWith(".mp3") || file.endsWith(".MP3") ||
				file.endsWith(".wav") || file.endsWith(".wma")) {
			
			if (iconCache.containsKey(".music"))
				return iconCache.get(".music");
			
			Bitmap musicIcon = BitmapFactory.decodeResource(res, R.drawable.music);
			iconCache.put(".music", musicIcon);
			return musicIcon;
		}
		else if (file.endsWith(".jpeg")) {
			if (iconCache.containsKey(".jpeg"))
				return iconCache.get(".jpeg");
			
			Bitmap jpegIcon = BitmapFactory.decodeResource(res, R.drawable.jpeg);
			iconCache.put(".jpeg", jpegIcon);
			return jpegIcon;
		}
		else if (file.endsWith(".jpg") || file.endsWith(".JPG")
				|| file.endsWith(".gif")) {
			
			if (iconCache.containsKey(".jpeg"))
				return iconCache.get(".jpeg");
			
			Bitmap jpegIcon = BitmapFactory.decodeResource(res, R.drawable.jpeg);
			iconCache.put(".jpeg", jpegIcon);
			return jpegIcon;
		}
		else if (file.endsWith(".png") || file.endsWith(".PNG")) {
			if (iconCache.containsKey(".jpeg"))
				return iconCache.get(".jpeg");
			
			Bitmap jpegIcon = BitmapFactory.decodeResource(res, R.drawable.jpeg);
			iconCache.put(".jpeg", jpegIcon);
			return jpegIcon;
		}
		else if (file.endsWith(".mov") || file.endsWith(".avi")
				|| file.endsWith(".AVI") || file.endsWith(".flv")
				|| file.endsWith(".3gp") || file.endsWith(".gp") || 
				file.endsWith(".vob") || file.endsWith(".mpg") || 
				file.endsWith(".mov") || file.endsWith(".ogg") || 
				file.endsWith(".mp4") || file.endsWith(".MP4")) {
			
			if (iconCache.containsKey(".video"))
				return iconCache.get(".video");
			
			Bitmap videoIcon = BitmapFactory.decodeResource(res, R.drawable.video);
			iconCache.put(".video", videoIcon);
			return videoIcon;
		}
		else if (file.endsWith(".pdf")) {
			if (iconCache.containsKey(".pdf"))
				return iconCache.get(".pdf");
			
			Bitmap pdfIcon = BitmapFactory.decodeResource(res, R.drawable.pdf);
			iconCache.put(".pdf", pdfIcon);
			return pdfIcon;
		}
		else if (file.endsWith(".tar")) {
			if (iconCache.containsKey(".tar"))
				return iconCache.get(".tar");
			
			Bitmap zipIcon = BitmapFactory.decodeResource(res, R.drawable.zip);
			iconCache.put(".tar", zipIcon);
			return zipIcon;
		}
		else if (file.endsWith(".xml")) {
			if (iconCache.containsKey(".xml"))
				return iconCache.get(".xml");
			
			Bitmap xmlIcon = BitmapFactory.decodeResource(res, R.drawable.xml);
			iconCache.put(".xml", xmlIcon);
			return xmlIcon;
		}
		else if (file.endsWith(".zip") || file.endsWith(".tar") ||
				file.endsWith(".jar")) {
			
			if (iconCache.containsKey(".zip"))
				return iconCache.get(".zip");
			
			Bitmap zipIcon = BitmapFactory.decodeResource(res, R.drawable.zip);
			iconCache.put(".zip", zipIcon);
			return zipIcon;
		}
		else if (file.endsWith(".txt")) {
			if (iconCache.containsKey(".txt"))
				return iconCache.get(".txt");
			
			Bitmap txtIcon = BitmapFactory.decodeResource(res, R.drawable.txt);
			iconCache.put(".txt", txtIcon);
			return txtIcon;
		}
		else {
			if (iconCache.containsKey(".txt"))
				return iconCache.get(".txt");
			
			Bitmap txtIcon = BitmapFactory.decodeResource(res, R.drawable.txt);
			iconCache.put(".txt", txtIcon);
			return txtIcon;
		}
	}
	
	/**
	 * Results come in pre-order, each entry followed by its subtree. The filter only decides what
	 * is added, not what is descended into, so a filter that accepts files only still finds files
	 * in nested folders. Unless showAll is set, hidden entries are dropped through the filter from
	 * AppListTask.
	 */
	public static ArrayList<File> listFilesRecursive(File dir, 
			boolean recursive, FilenameFilter filter, boolean showAll) {
		ArrayList<File> files = new ArrayList<>();
		File[] list;
		
		if (showAll)
			list = dir.listFiles();
		else list = dir.listFiles(AppListTask.NOT_HIDDEN_FILTER);
		
		// listFiles gives null when dir is not a readable directory, and then the result stays
		// empty.
		if (list != null)
		for (File f : list) {
			boolean ok = filter.accept(dir, f.getName());
			if (ok)
				files.add(f);
			
			try {
				// Symlinked directories are not followed, which keeps link cycles from recursing
				// forever. An IOException from the link check skips only that entry's subtree.
				if (recursive && (f.isDirectory() && !FileUtils.isSymlink(f)))
					files.addAll(listFilesRecursive(f, 
							recursive, filter, showAll));
			} catch (IOException e) { e.printStackTrace();}
		}
		return files;
	}
	
	/**
	 * Worked values: 2048 gives "2 KB", 1536 gives "1 KB" because of integer division, 3,500,000
	 * gives 3.3378 then "3.3 MB", and 500 gives "500 B".
	 */
	public static String formatFileSize(final long l) {
		String ret = null;
		
		if (l > 1024 && l < 1048576) {
			ret = String.valueOf(l / 1024) + " KB";
		}
		else if (l > 1048576) {
			float fl = l;
			fl = fl / 1048576;
			ret = String.valueOf(roundFloat(fl, 1)) + " MB";
		}
		else
			ret = String.valueOf(l) + " B";
		return ret;
	}
	
	private static float roundFloat(final float f, int decimalPlace) {
	    // The float is widened to its exact binary value before rounding HALF_UP to the given
	    // number of places.
	    BigDecimal bd = new BigDecimal(f);
	    bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
	    return bd.floatValue();
	}
	
	public static String getAccessModes(final File f) {
		// "Read" is always present whatever canRead says. Only the write check changes the result.
		String s = "Read";
		if (f.canWrite())
			s += "," + "Write";
		return s;
	}
	
	public static void shareFile(Context ctx, final File f, final String type) {
		
		// The toast does not stop the flow. startBluetoothActivity still decides whether anything
		// is launched.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			Toast.makeText(ctx, "Device does not support Bluetooth", 
					Toast.LENGTH_SHORT).show();
		}
		
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		Uri uri = getShareUri(ctx, f);
		
		i.setType(type);
		i.putExtra(Intent.EXTRA_STREAM, uri);
		// Without this grant, the receiving app could not open a content URI from the provider.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		try {
			startBluetoothActivity(ctx, i);
		} catch (TransactionTooLargeException e) { e.printStackTrace(); }
	}
	
	public static void shareFiles(Context ctx, 
			List<FileItem> files, final String type) {
		
		// share in chunks of at most 15 files
		int cutoff = 15;
		List<List<FileItem>> selectedChunks = partitionList(files, cutoff);
		
		// Each chunk starts its own send activity, so 40 files lead to three launches of 15, 15
		// and 10.
		for (List<FileItem> selectedSubList : selectedChunks) {
			List<File> files2 = new ArrayList<>();
			for (FileItem file : selectedSubList)
				files2.add(file.file);
			
			shareMultipleFiles(ctx, files2, type);
		}
	}
	
	/**
	 * The chunks are subList views backed by the caller's list, so that list must not change in
	 * structure while they are in use. Trace with 32 items and take 15: [0,15), [15,30), [30,32).
	 * An empty list gives no chunks.
	 */
	private static List<List<FileItem>> partitionList(List<FileItem> files, int take) {
		List<List<FileItem>> partitions = new ArrayList<>();
		int index = 0;
		while (index < files.size()) {
			// index is advanced inside the argument, which both closes this view and moves the
			// loop on.
			List<FileItem> sublist = files.subList(index, Math.min(files.size(), (index += take)));
			partitions.add(sublist);
		}
		return partitions;
	}
	
	public static void shareMultipleFiles(final Context ctx, List<File> files, final String type) {
		
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			// The toast is posted through a Handler bound to the calling thread, so that thread
			// needs a Looper.
			new Handler().post(new Runnable(){
				
				@Override
				public void run() {
					Toast.makeText(ctx, "Device does not support Bluetooth", 
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		ArrayList<Uri> filesToSend = new ArrayList<>();
		
		// Null entries are skipped, so the URI list can be shorter than the input.
		for (File f : files)
			if (null != f)
				filesToSend.add(getShareUri(ctx, f));
		
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setAction(Intent.ACTION_SEND_MULTIPLE);
		i.setType(type);
		i.putExtra(Intent.EXTRA_STREAM, filesToSend);
		
		try {
			startBluetoothActivity(ctx, i);
		} catch (TransactionTooLargeException e) { e.printStackTrace(); }
	}
	
	@SuppressWarnings("deprecation")
	public static Uri getShareUri(Context ctx, final File f) {
		Uri u = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			u = MyFileProvider.getUriForFile(ctx, 
					"tordador.filetransfer.become.provider", f);
		}
		else {
			u = Uri.fromFile(f);
		}
		return u;
	}
	
	private static void startBluetoothActivity(final Context ctx, Intent i) throws TransactionTooLargeException {
		
		// check if a bluetooth activity exists before starting it:
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);
		
		// If no activity resolves the intent at all, the method returns quietly with no toast.
		if (activities.size() > 0) {
			String cls = null;
			String pkg = null;
			boolean exists = false;
			
			// The first handler from one of the two Bluetooth packages is chosen, compared without
			// case. Pinning its class below sends the intent straight to it with no chooser.
			for (ResolveInfo ri : activities) {
				pkg = ri.activityInfo.packageName;
				
				if (pkg.equalsIgnoreCase("com.android.bluetooth") ||
						pkg.equalsIgnoreCase("com.mediatek.bluetooth")) {
					exists = true;
					cls = ri.activityInfo.name;
					break;
				}
			}
			
			if (!exists) {
				new Handler().post(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(ctx, "Device does not support Bluetooth", 
								Toast.LENGTH_SHORT).show();
					}
				});
				
				return;
			}
			
			// Throwable is caught so a failed launch is logged, not thrown to the caller.
			try {
				i.setClassName(pkg, cls);
				ctx.startActivity(i);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Labels appear in the order FileOpener returns them, and the same FileOpener goes to
	 * ResolveClickListener to act on the tapped item. If there are no labels, no dialog is shown.
	 */
	public static void showAppChooser(Activity host, FileItem file) {
		PackageManager pm = host.getPackageManager();
		FileOpener fopener = new FileOpener(file.getAbsolutePath(), 
				host, pm);
		
		List<String> appLabels = fopener.getAppLabels();
		
		if (appLabels != null && appLabels.size() > 0) {
			CharSequence[] items = new CharSequence[appLabels.size()];
			appLabels.toArray(items);
			
			new AlertDialog.Builder(host)
			.setTitle(R.string.select_app)
			.setItems(items, new ResolveClickListener(fopener))
			.create().show();
		}
	}
	
	/**
	 * The task runs only on confirm. An AsyncTask can execute once only, so each dialog needs a
	 * fresh task.
	 */
	public static void confirmDelete(final Activity ctx, 
			final BaseFileAdapter adapter, final AsyncTask task) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(R.string.delete_cxt_label);
		// A dialog dismissed with back runs neither button listener, so any adapter selection
		// stays in place.
		alert.setCancelable(true);
		alert.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// if this view is connected to an adapter
				// clear selection if a selection exists
				if (null != adapter) {
					adapter.deselectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				task.execute();
			}
		});
		
		alert.setMessage("Are you sure you want to delete?");
		alert.create().show();
	}
	
	public static void installApk(final Context ctx, final File apk) {
		
		final ContentResolver cr = ctx.getContentResolver();
		// before proceeding to install this apk
		// make sure the user has allowed installation of apps from unknown
		// sources
		int permissionCheck = Settings.Global.getInt(cr, 
				Settings.Global.INSTALL_NON_MARKET_APPS, 0);
		
		if (permissionCheck != 0) {
			try {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(getShareUri(ctx, apk), 
						"application/vnd.android.package-archive");
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				// The intent is started only when some activity resolves it, so startActivity does
				// not fail for lack of a handler.
				boolean isIntentSafe = (ctx != null) && 
						(i.resolveActivityInfo(ctx.getPackageManager(), 0) != null);
				
				if (isIntentSafe)
					ctx.startActivity(i);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		// cannot install apk
		// let the user try to show the toggle for unknown apps
		else {
			// With installs not allowed, the user is offered the security settings screen instead.
			AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
			ab.setCancelable(true);
			
			ab.setPositiveButton(R.string.settings_opt_label, 
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Intent i = new Intent();
					// The security settings screen holds the unknown-sources toggle.
					i.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
					ctx.startActivity(i);
				}
			});
			
			ab.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			
			ab.setMessage(R.string.install_nonmarket_not_allowed).create().show();
		}
	}
	
	public static void shareApp(Activity a) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// setFlags replaces any flags already on the intent rather than adding to them.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_SUBJECT, "Have you seen Bluetooth File Transfer app yet");
	    String sAux = "\n";
	    sAux += "I downloaded Bluetooth File Share and its great";
	    sAux += "\n";
	    sAux += "You can get it here";
	    sAux += "\n";
	    sAux += "https://play.google.com/store/apps/details?id=tordador.filetransfer.become";
	    sAux += "\n";
	    i.putExtra(Intent.EXTRA_TEXT, sAux);
	    a.startActivity(i);
	}
	
	public static void openAppPage(Activity a) {
		// The format string has no specifiers, so the extra argument is ignored and the URL is
		// used as written.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
				"https://play.google.com/store/apps/details?id=tordador.filetransfer.become", "tordador.filetransfer.become")));
		PackageManager pm = a.getPackageManager();
		
		// Handlers are queried first so startActivity is called only when something can open the
		// link.
		if (pm.queryIntentActivities(i, 0).size() > 0)
			a.startActivity(i);
	}
	
	public static void openDeveloperPage(Activity a) {
		// As in openAppPage, the URL passes through format unchanged, and the launch below depends
		// on a handler being found.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
				"https://play.google.com/store/apps/developer?id=ExampleDeveloper", "ExampleDeveloper")));
		PackageManager pm = a.getPackageManager();
		
		if (pm.queryIntentActivities(i, 0).size() > 0)
			a.startActivity(i);
	}
}
