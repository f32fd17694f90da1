/*
 * Shows a single image banner in an overlay on top of the activity, kept as a singleton so that
 * its fields carry state between calls. show2 records the position, size and animation flag. If
 * ads are already held it posts message 1 at once; otherwise it asks AdLoader to load them with
 * this handler. Message 1 runs placeAd, which detaches any earlier banner, works out the margins
 * from the screen size, lets loadAd pick and decode an ad image, attaches the container and
 * reports the display through StatsReporter. A click then opens the market or a URL depending on
 * the ad's type.
 */
package com.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.banner.loader.AdLoader;
import com.ads.banner.model.AdItem;
import com.ads.banner.stats.StatsReporter;
import com.ads.banner.util.AdClickHandler;
import com.ixsator.sample.ltkj.ad.util.AppInstallChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerAdManager {
    private static BannerAdManager instance = null;

    /**
     * Position as a percentage of the free space left beside the ad, used by placeAd to compute
     * margins.
     */
    private int offsetXPercent;
    private int offsetYPercent;
    private int adWidth;
    private int adHeight;
    /**
     * Ad image files are read from this directory, joined with each ad's image name.
     */
    private String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myImage/";
    private List<String> imageNames = new ArrayList<String>();
    private List<AdItem> adItems = new ArrayList<AdItem>();
    private Context context;
    private RelativeLayout adContainer = null;
    private boolean animate;
    private String packageName;
    private String landingUrl;
    private String marketPackage = "com.android.vending";
    private FrameLayout.LayoutParams layoutParams;
    private ViewGroup parentView;
    private AnimationSet animationSet;
    private ImageView imageView;
    private AdItem currentAd;
    private Bitmap bitmap;


    /**
     * A Handler built with no Looper argument binds to the thread that creates the singleton;
     * BannerController reaches it on the UI thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Uses the values stored by the last show2 call, not values carried in the
                    // message.
                    placeAd(context, offsetXPercent, offsetYPercent, adWidth, adHeight);
                    break;
            }

        }

    };

    private BannerAdManager() {

    }

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void show2(final Context context, int offsetXPercent, int offsetYPercent, final int adWidth,
                      final int adHeight, final boolean animate) {
        try {
            this.context = context;
            this.offsetXPercent = offsetXPercent;
            this.offsetYPercent = offsetYPercent;
            this.adHeight = adHeight;
            this.adWidth = adWidth;
            this.animate = animate;

            // 检查参数是否完整
            if (checkParams(offsetXPercent, offsetYPercent, adWidth, adHeight)) {

                // Ads kept from an earlier load are shown without asking the loader again.
                if (adItems != null && adItems.size() != 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    // Placement happens only when message 1 later reaches this handler.
                    AdLoader.getInstance().loadAds(context, handler);
                }

            } else {
                Toast.makeText(context, "请填充相应栏参数", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 检查参数是否完整
    public boolean checkParams(int offsetXPercent, int offsetYPercent, int adWidth, int adHeight) {
        if ("".equals(offsetXPercent) || "".equals(offsetYPercent) || "".equals(adWidth) || "".equals(adHeight)) {
            return false;
        }

        return true;
    }

    // 删除广告栏
    public void hide(){
        try {
            // Before the first placeAd the bitmap and image view are null; the resulting exception
            // is caught and printed. The container itself stays attached until the next placeAd
            // removes it.
            bitmap.recycle();
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd(RelativeLayout adContainer) {
        // Takes the loader's list, when it has one, and then resets the loader, so this manager
        // keeps the only reference afterwards and shows its held ads again on a later show.
        if (AdLoader.getInstance().getAds().size() > 0) adItems = AdLoader.getInstance().getAds();

        AdLoader.getInstance().reset();

        // A new ImageView is created on every load, even when no ad is picked or no image file is
        // found, and the bitmap of an earlier load is dropped.
        imageView = new ImageView(context);
        bitmap = null;
        // With an empty list the new view stays empty and is never added to the container.
        if (adItems.size() > 0) {

            currentAd = pickAd(adItems);
            if (currentAd != null) {

                // An image name of "a.png", for example, resolves to ".../myImage/a.png" on
                // external storage.
                String path = imageDir + currentAd.getImageName();

                packageName = currentAd.getPackageName();
                landingUrl = currentAd.getUrl();

                File file = new File(path);

                // If the file is missing or cannot be decoded, no view is added and bitmap stays
                // null, which later suppresses the display report.
                if (file.exists()) {

                    bitmap = BitmapFactory.decodeFile(path);

                    if(bitmap != null){
                        imageView.setImageBitmap(bitmap);
                        adContainer.addView(imageView);
                    }
                }
            }
        }
    }

    // 返回第一个未指定包名或其应用尚未安装的广告
    public AdItem pickAd(List<AdItem> adItems) {
        // Goes in list order; an empty package name marks an ad that needs no install check.
        // Returns null when every listed app is installed.
        for (AdItem currentAd : adItems) {
            String packageName = currentAd.getPackageName();
            if ("".equals(packageName) || !AppInstallChecker.isAppInstalled(context, packageName)) {
                return currentAd;
            }
        }


        return null;

    }

    public void placeAd(final Context context, int offsetXPercent, int offsetYPercent, final int adWidth, final int adHeight) {
        // On a repeat placement the old container is detached and emptied; the drawable is cleared
        // before the old bitmap is recycled, so the view never draws a recycled bitmap.
        if (adContainer != null) {
            parentView = (ViewGroup) adContainer.getParent();
            parentView.removeView(adContainer);

            imageView.setImageDrawable(null);
            adContainer.removeAllViews();
            if (bitmap != null) bitmap.recycle();
        }


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 获得显示器的宽高 real display size in pixel
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // 设置广告栏大小
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Example: width 1080, adWidth 600, offsetXPercent 50 gives a left margin of 0.5 * 480 =
        // 240; offsetYPercent 100 on height 1920 with adHeight 200 gives a top margin of 1720,
        // flush with the bottom edge.
        layoutParams.setMargins((int) (offsetXPercent / 100.0 * (width - adWidth)),
                (int) (offsetYPercent / 100.0 * (height - adHeight)), 0, 0);


        // These override MATCH_PARENT and WRAP_CONTENT, so the container is exactly adWidth by
        // adHeight pixels.
        layoutParams.width = adWidth;
        layoutParams.height = adHeight;

        // The container is created once and reused, detached and re-added on each placement.
        if (adContainer == null) {
            adContainer = new RelativeLayout(context);
        }



        // Must run before the click listener is set, because it swaps in the new imageView and
        // sets currentAd, packageName and landingUrl.
        loadAd(adContainer);

        try {
            ((Activity) context).addContentView(adContainer, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }



        // 添加效应到界面
        if (animate) {// 动画效果

            this.startAnimation();

            // A display is reported only when an image was decoded. The report uses the package
            // name, or the URL when the package name is empty; the second argument is "0" here and
            // "1" for clicks.
            if(bitmap != null){
                if (!"".equals(packageName)) {
                    StatsReporter.report("1", "0", packageName);
                } else {
                    StatsReporter.report("1", "0", landingUrl);

                }
            }

        } else {
            adContainer.setVisibility(View.VISIBLE);

            if(bitmap != null){
                if (!"".equals(packageName)) {
                    StatsReporter.report("1", "0", packageName);
                } else {
                    StatsReporter.report("1", "0", landingUrl);

                }
            }
        }


        // The image view sits in the container only when an ad was picked and decoded, so
        // currentAd is set whenever a click can arrive. Ad types other than 0 and 1 do nothing on
        // click.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentAd.getType() == 0) {
                    AdClickHandler.getInstance().openMarket(context, packageName, marketPackage);
                    StatsReporter.report("1", "1", packageName);
                } else if (currentAd.getType() == 1) {

                    AdClickHandler.getInstance().openUrl(context, landingUrl);
                    StatsReporter.report("1", "1", landingUrl);
                }

            }
        });

    }


    public void startAnimation() {

        // The true argument makes the child animations share this set's accelerating interpolator.
        animationSet = new AnimationSet(true);
        //设置插值器  
        animationSet.setInterpolator(new AccelerateInterpolator());

        // Pulses between 90% and 110% around the center, taking 2 s each way, repeating forever
        // and reversing direction.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        animationSet.addAnimation(scaleAnimation);

        // The container is made visible before the animation starts, matching the non-animated
        // branch.
        adContainer.setVisibility(View.VISIBLE);
        adContainer.startAnimation(animationSet);

    }


}
