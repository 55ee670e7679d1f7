/*
 * Picasso request handler that serves app icons for URIs using the "app-icon" scheme. getUri
 * builds such a URI from a key. Picasso routes requests to this handler through canHandleRequest.
 * Then load finds the matching entry in the apps list, resolves its activity through Utils and
 * turns that activity's icon into a bitmap.
 */
package com.ralvanix.rambooster;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;

public class AppIconRequestHandler extends RequestHandler {

    private static final String SCHEME_APP_ICON = "app-icon";

    private Activity context;
    private PackageManager mPackageManager;
    /**
     * The list is kept by reference, so later loads see entries added to it elsewhere.
     */
    private ArrayList<AppDetail> apps;

    public AppIconRequestHandler(Activity context, ArrayList<AppDetail> apps) {
        this.context = context;
        mPackageManager = context.getPackageManager();
        this.apps = apps;
    }

    public static Uri getUri(String key) {
        return Uri.fromParts(SCHEME_APP_ICON, key, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME_APP_ICON.equals(scheme));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        String key = data.uri.getSchemeSpecificPart();

        // The scheme-specific part is the app's label followed by its package name
        int loc = -1;
        for (int i=0; i<apps.size(); i++) {
            // The key must equal label plus package, e.g. label "Maps" with pkg "com.x.maps" gives
            // "Mapscom.x.maps"; the first match wins.
            if((apps.get(i).label+apps.get(i).pkg).equals(key)) {
                loc = i;
                break;
            }
        }
        // An unknown key yields null rather than an exception.
        if (loc == -1)
            return null;

        ActivityInfo actinfo = Utils.getActivityInfo(context, apps.get(loc).pkg, apps.get(loc).info.name);

        Bitmap bmp = null;
        if (actinfo!=null){
            Drawable d = actinfo.loadIcon(mPackageManager);
            bmp = Utils.drawableToBmp(context, d, 35);
        }
        // A missing activity or a failed bitmap conversion also returns null.
        if (bmp!=null)
            return new Result(bmp, Picasso.LoadedFrom.DISK);
        else
            return null;
    }
}
