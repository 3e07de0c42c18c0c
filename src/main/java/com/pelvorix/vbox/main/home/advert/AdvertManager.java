/*
 * Holds the advert apps supplied by setAdvertData, fetches their images in the background with
 * Glide, and chooses which package to advertise. Image downloads run on ExecutorHelper and mark an
 * advert imageReady once its main image loads; findAdvert and buildAdvertItem return only ready
 * adverts. Selection state lives in the "ad_vert" SharedPreferences: a show count keyed by package
 * name, the current shown package under current_show_pkg, and an excluded-package set under
 * del_pkg_set. The single instance comes from getInstance through a lazily loaded holder class.
 */
package com.pelvorix.vbox.main.home.advert;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import tracking.events.EventTracker;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.cms.CmsKeys;
import com.pelvorix.vbox.main.cms.CmsManagerBase;
import com.pelvorix.vbox.main.cms.DataCallbackManager;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.home.models.AdvertItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

public class AdvertManager {

	/**
	 * A single advert as a plain data holder: iconUrl and imageUrl are the addresses that get
	 * downloaded, while the per-language maps feed the localized getters.
	 */
	public static class AdvertApp {
        public String packageName;
        public String title;

        public Map<String, String> iconUrls = new HashMap<>();
        public Map<String, String> imageUrls = new HashMap<>();
        public String iconUrl;
        public String imageUrl;
        public boolean imageReady = false;

        /**
         * Returns the first entry whose key is contained in the default locale's language code;
         * for example, language "de" matches key "de". If several keys match, HashMap iteration
         * order decides which one wins. Otherwise returns the "default" entry, or an empty string
         * when that is absent.
         */
        public String getLocalizedImageUrl() {
            String localeLanguage =  Locale.getDefault().getLanguage();
            for(String tag : imageUrls.keySet()) {
                if (localeLanguage.contains(tag))
                    return imageUrls.get(tag);
            }

            String t = imageUrls.get("default");
            return t == null ? "" : t;
        }

        /**
         * Same lookup as getLocalizedImageUrl, applied to iconUrls.
         */
        public String getLocalizedIconUrl() {
            String localeLanguage =  Locale.getDefault().getLanguage();
            for(String tag : iconUrls.keySet()) {
                if (localeLanguage.contains(tag))
                    return iconUrls.get(tag);
            }

            String t = iconUrls.get("default");
            return t == null ? "" : t;
        }
    }

	/**
	 * Copy-on-write, so the loops here iterate over a snapshot and setAdvertData can replace the
	 * contents from another thread without a ConcurrentModificationException.
	 */
	private List<AdvertApp> adverts = new CopyOnWriteArrayList<AdvertApp>();
	private boolean loggingEnabled = true;
	

	private Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {
			downloadImages();
			
		}
	};
	
	/**
	 * Stops downloadImages from starting a second pass while one is running, for example when
	 * refresh and setAdvertData both queue refreshTask.
	 */
	private boolean refreshing = false;
	
	private void recordShown(String pkg) {
		SharedPreferences pf = ESApplication.getInstance().getSharedPreferences("ad_vert", 0);
		int show = pf.getInt(pkg, 0);
		pf.edit().putInt(pkg, show + 1).commit();
		pf.edit().putString("current_show_pkg", pkg).commit();
	}
	
	/**
	 * The holder class is initialised on first use, so the instance, along with its constructor's
	 * preference access, is created lazily and only once.
	 */
	public static AdvertManager getInstance() {
		return InstanceHolder.instance;
	}
	
	
	private static class InstanceHolder {
		private static final AdvertManager instance = new AdvertManager();
	}
	
	
	/**
	 * Candidates keep list order, and the first one with fewer than 3 recorded shows wins.
	 * Example: counts A=3, B=1 give B; counts A=3, B=3 reset both to 0 and return A. With no
	 * candidates the result is an empty string.
	 */
	private String pickPackageToShow() {
		ESApplication app = ESApplication.getInstance();
		List<AdvertApp> cells = new ArrayList<AdvertApp>();
		SharedPreferences pf = app.getSharedPreferences("ad_vert", 0);
		Set<String> dels = pf.getStringSet("del_pkg_set", new HashSet<String>());
		for(AdvertApp advert: adverts) {
			if(!dels.contains(advert.packageName)) {
				boolean isSystem = false;
				// isSystem becomes true when PackageManager finds the package installed; a missing
				// package makes getPackageInfo throw, which is caught here and leaves the advert
				// as a candidate.
				try {
					if (app.getPackageManager().getPackageInfo(advert.packageName,
							0) != null) {
						isSystem = true;
					}
				} catch (Exception e) {

				}

				if(!isSystem) {
					cells.add(advert);
				}
			}
		}
		
		String targetPkg = "";
		if(cells.size() == 0) {
			return targetPkg;
		}
		
		for(AdvertApp c: cells) {
			int show = pf.getInt(c.packageName, 0);
			log("pkg:" + c.packageName + "  show:" + show);
			if(show < 3) {
				targetPkg = c.packageName;
				return targetPkg;
			} 
		}
		
		// all show >= 3
		for(AdvertApp c: cells) {
			// Resetting starts the rotation over, and the first candidate is shown now; apply
			// writes the counts asynchronously.
			pf.edit().putInt(c.packageName, 0).apply();
		}
		
		log("reset  show 000");
		return cells.get(0).packageName;
	}
	
	/**
	 * Meant for the executor thread, because Glide's submit().get() blocks until the bitmap loads;
	 * Integer.MIN_VALUE is Glide's original-size value. Icons are fetched too, but only a loaded
	 * main image sets imageReady. A failed load is caught per advert, so the loop continues and
	 * that advert stays not ready.
	 */
	private void downloadImages() {
		if(refreshing) {
			return;
		}
		refreshing = true;
		ESApplication app = ESApplication.getInstance();
		for(AdvertApp c: adverts) {
			try {
				if(!TextUtils.isEmpty(c.iconUrl)) {
					Bitmap bit = Glide.with(app).asBitmap().load(c.iconUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
					log("download icon:" + bit);
				}
				if(!TextUtils.isEmpty(c.imageUrl)) {
					Bitmap bit = Glide.with(app).asBitmap().load(c.imageUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
					log("download ad img:" + bit);
					if(bit != null) {
						c.imageReady = true;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			
		}
		refreshing = false;
	}
	
	/**
	 * Returns null both for unknown packages and for adverts whose image has not loaded yet; pkg
	 * must not be null.
	 */
	public AdvertApp findAdvert(String pkg) {
		for(AdvertApp c: adverts) {
			if(pkg.equals(c.packageName) && c.imageReady) {
				return  c;
			}
		}
		
		return null;
	}
	
	/**
	 * Empty string when nothing has been recorded.
	 */
	public String getCurrentShownPackage() {
		ESApplication app = ESApplication.getInstance();
		SharedPreferences pf = app.getSharedPreferences("ad_vert", 0);
		return pf.getString("current_show_pkg", "");
	}
	
	
	private AdvertManager() {
		// When EventTracker reports this flag, a fixed package is added to the excluded set, so
		// pickPackageToShow never picks it.
		boolean debug = EventTracker.hasFlag("ADICON_SHOW_INHOME");
		if(debug) {
			addDeletedPackage("com.matey.robot");
		}
	}
	
	/**
	 * Runs buildAdvertItem off the main thread, as its blocking Glide call requires; the result is
	 * only logged.
	 */
	public void preloadAdverts() {
		ExecutorHelper.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				AdvertItem appData = buildAdvertItem();
                log("getAdvertAppData add ui list:" + appData);
			}
		});
	}
	
	/**
	 * Picks a package with pickPackageToShow, which may reset show counts, and builds an item only
	 * if that advert's image is ready and its icon bitmap loads; otherwise returns null. It blocks
	 * on the icon load, so it must be called off the main thread.
	 */
	public AdvertItem buildAdvertItem() {
		String pkg = pickPackageToShow();
		ESApplication app = ESApplication.getInstance();
		for (AdvertApp c : adverts) {
			if (pkg.equals(c.packageName) && c.imageReady) {
				AdvertItem item = new AdvertItem();
				item.iconUrl = c.getLocalizedIconUrl();
				item.packageName = c.packageName;
				
				try {
					Bitmap bit = Glide.with(app).asBitmap().load(c.iconUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
					if(bit != null) {
						item.icon = new BitmapDrawable(bit);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				
				if(item.icon != null) {
					return item;
				}
				return null;
			}
		}
		return null;

	}

	
	private void log(String s) {
		if(loggingEnabled) {
			EsLog.e("AdvertManager", s);
		}
	}
	
	/**
	 * The set returned by getStringSet is copied before adding, because Android requires that
	 * instance to stay unmodified. Empty or already listed packages return without writing, and
	 * commit writes synchronously.
	 */
	public void addDeletedPackage(String pkg) {
		SharedPreferences pf = ESApplication.getInstance().getSharedPreferences("ad_vert", 0);
		Set<String> dels = pf.getStringSet("del_pkg_set", new HashSet<String>());
		if(!TextUtils.isEmpty(pkg) && !dels.contains(pkg)) {
			dels = new HashSet<String>(dels);
			dels.add(pkg);
			log("add del pkg:" + pkg + " set:" + dels.toString());
		} else {
			return;
		}

		pf.edit().putStringSet("del_pkg_set", dels).commit();
	}

	
	/**
	 * Asks the CMS manager registered under appDataKey, when one exists, to getData, then queues
	 * another image download pass over the current adverts.
	 */
	public void refresh() {
		CmsManagerBase m = DataCallbackManager.getInstance().getManager(CmsKeys.appDataKey);
		if(m != null) {
			m.getData();
		}
		ExecutorHelper.getInstance().execute(refreshTask);
	}
	
	/**
	 * Replaces all adverts with the list's contents and queues an image download; entries whose
	 * imageReady is false become findable only once that pass loads their image.
	 */
	public void setAdvertData(List<AdvertApp> list) {
		adverts.clear();
		adverts.addAll(list);
		log("setAdvertAppDataList size:" + adverts.size() + " thread:" + Thread.currentThread().getName());
		ExecutorHelper.getInstance().execute(refreshTask);
	}

}
