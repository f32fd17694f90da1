/*
 * Bridges JavaScript calls from a Cordova page to the Sdk4Html ad calls, always passing the
 * activity returned by MainActivity.GetActivity(). pluginInitialize stores this instance in a
 * static field and initializes the SDK with this plugin as its VideoListener. execute then
 * dispatches on the action name and reads any argument as the first element of the JSON array.
 * When the SDK reports a finished video, onVideoSuccess calls back into the page through a
 * javascript: URL.
 */
import android.util.Log;

import com.htmlsdk.Sdk4Html;
import com.htmlsdk.VideoListener;
import com.lt.lili.android.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AdvertPlugin extends CordovaPlugin implements VideoListener {
    /**
     * Set only in pluginInitialize, so Ins() returns null until Cordova has initialized the
     * plugin.
     */
    private static AdvertPlugin _instance = null;
    /**
     * showAdvert takes a position in this table, not an ad point. For example, index "2" shows
     * full ad point "12".
     */
    String[] FullAdPoint ={"10","11","12","13","15","16"};
    public static AdvertPlugin Ins(){
        return _instance;
    }
    @Override
    public void pluginInitialize() {
        _instance = this;
        Log.e("pluginInitialize","------------------------");
        // Registers this object as the listener, which is how video completions reach
        // onVideoSuccess.
        this.initJava();
    }
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false tells Cordova the action was not handled, so the page gets an
        // invalid-action error.
        boolean isAction = true;
        Log.e("execute---------","action is:"+action+"-------------------");
        switch (action){
            case "initJava":
                this.initJava();

                callbackContext.success();
                break;
            case "showBanner":
            {
                // getString(0) throws JSONException when no argument was sent, and execute passes
                // that on to Cordova.
                String adpoint = args.getString(0);
                this.showBanner(adpoint);
                callbackContext.success();
            }
                break;
            case "showFullAd":
            {
                String adpoint = args.getString(0);
                this.showFullAd(adpoint);
                callbackContext.success();
            }
                break;
            case "showVideo":
            {
                String adpoint = args.getString(0);
                this.showVideo(adpoint);
                callbackContext.success();
            }
                break;
            case "toast":
            {
                String msg = args.getString(0);
                this.toast(msg);
                callbackContext.success();
            }
            break;
            case "closeBannerAd":{
                this.closeBannerAd();
                callbackContext.success();
            }
            break;

            case "showAdvert":
                String adpoint = args.getString(0);
                Log.e("execute---------","argAdvert is:"+adpoint+"-------------------");
                // A non-numeric argument throws NumberFormatException, which nothing here catches;
                // "6" or "-1" parse but fail the range check.
                int index = Integer.parseInt(adpoint);
                // Valid indices are 0 to 5, matching the six entries of FullAdPoint.
                if(index>=0 && index<this.FullAdPoint.length){
                    showFullAd(this.FullAdPoint[index]);
                    callbackContext.success();
                    break;
                }
                // an out-of-range index is reported as an unknown action
            default:
                isAction = false;
        }
        return isAction;
    }
    public void closeBannerAd(){
        Log.e("AdvertPlugin","closeBannerAd---------------");
        Sdk4Html.closeBannerAd(MainActivity.GetActivity());
    }
    public void initJava(){
        Log.e("AdvertPlugin","initJava---------------");
        Sdk4Html.initJava(MainActivity.GetActivity(), this);
    }
    public void showBanner(String adpoint){
        Log.e("AdvertPlugin","showBanner---------------"+adpoint);
        Sdk4Html.showBanner(MainActivity.GetActivity(),adpoint);
    }
    public void showFullAd(String adpoint){
        Log.e("AdvertPlugin","showFullAd---------------"+adpoint);
        Sdk4Html.showFullAd(MainActivity.GetActivity(),adpoint);
    }
    public void showVideo(String adpoint){
        Log.e("AdvertPlugin","showVideo---------------"+adpoint);
        Sdk4Html.showVideo(MainActivity.GetActivity(),adpoint);
    }
    public void toast(String msg){
        Log.e("AdvertPlugin","toast---------------"+msg);
        Sdk4Html.toast(msg);
    }
    @Override
    public void onVideoSuccess() {
        // loadUrl is posted to the UI thread because the SDK may call this listener from another
        // thread.
        MainActivity.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("AdvertPlugin","onVideoSuccess---------------");
                // The page must define a global AdvertPlugin.onVideoSuccess function for this call
                // to do anything.
                MainActivity.GetActivity().loadUrl("javascript:AdvertPlugin.onVideoSuccess()");
            }
        });

    }
}
