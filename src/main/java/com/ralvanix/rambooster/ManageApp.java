/*
 * Lists every launcher activity as an AppDetail sorted by label, one row each. It builds one
 * Picasso instance whose AppIconRequestHandler is handed the same sorted list. Each row asks that
 * instance for an icon URI keyed by label plus package, so the handler can find the matching
 * entry. The row index also selects the package that a tap sends to the system details screen.
 */
package com.ralvanix.rambooster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The launchable apps by label, with icons through AppIconRequestHandler. A tap opens the app's
 * system details page.
 */
public class ManageApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        ArrayList<AppDetail> apps = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each launcher activity becomes one entry, so a package with two launcher activities
        // appears twice.
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            apps.add(new AppDetail(ri.loadLabel(pm).toString(), ri.activityInfo.packageName, ri.activityInfo));
        }
        // compareToIgnoreCase puts "alpha" before "Beta" even though uppercase letters sort first
        // by plain compareTo.
        Collections.sort(apps, new Comparator<AppDetail>() {
            @Override
            public int compare(AppDetail a, AppDetail b) {
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        // The handler gets the list only after sorting, so its entries are in the same order as
        // the rows.
        Picasso picasso = new Picasso.Builder(this).addRequestHandler(new AppIconRequestHandler(this, apps)).build();
        ListView lv_apps = new ListView(this);
        lv_apps.setAdapter(new ArrayAdapter<AppDetail>(this, R.layout.item_app, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as-is; both the label and the icon are overwritten
                // below, so no stale content stays.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_app, parent, false);
                AppDetail app = getItem(position);
                ((TextView) row.findViewById(R.id.tv_label)).setText(app.label);
                // The key is the two strings joined with no separator, e.g. "Alpha" and
                // "com.example.alpha" give "Alphacom.example.alpha".
                picasso.load(AppIconRequestHandler.getUri(app.label + app.pkg)).into((ImageView) row.findViewById(R.id.iv_icon));
                return row;
            }
        });
        lv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apps is sorted before the adapter and listener are created and is not changed
                // afterwards, so position picks the entry the tapped row shows.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + apps.get(position).pkg)));
            }
        });
        setContentView(lv_apps);
    }
}
