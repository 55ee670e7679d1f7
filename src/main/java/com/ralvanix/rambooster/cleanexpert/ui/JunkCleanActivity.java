/*
 * Scans for junk in onCreate and shows the count and total bytes. Both cache directories are
 * scanned with every file counted. Shared external storage is scanned for .tmp, .log and .apk
 * files only. The clean button deletes what was found, shows the number and bytes actually freed,
 * and sets RESULT_OK for the caller. The scan results are kept in one set that the button empties.
 */
package com.ralvanix.rambooster.cleanexpert.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ralvanix.rambooster.R;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Junk is every file in this app's cache dirs and the .tmp, .log and .apk files in shared storage.
 * Clean deletes it and returns RESULT_OK.
 */
public class JunkCleanActivity extends Activity {
    /**
     * A set in insertion order, so a file reached twice is kept once. This can happen because the
     * external cache dir may sit inside external storage.
     */
    private final Set<File> junk = new LinkedHashSet<>();
    private TextView tv_junk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        tv_junk = findViewById(R.id.tv_junk);
        // The cache passes run first with all set, so cache files get in whatever their name is.
        findJunk(getCacheDir(), true);
        findJunk(getExternalCacheDir(), true);
        findJunk(Environment.getExternalStorageDirectory(), false);
        // Sizes are read here at scan time; a file that changes before the tap can make the freed
        // total differ.
        tv_junk.setText("Junk: " + junk.size() + " files, " + totalSize() + " bytes");
        findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long size = 0;
                int count = 0;
                for (File file : junk) {
                    // The length is read before deleting, because a deleted file reports 0.
                    long length = file.length();
                    // Only files that were actually deleted add to the count and size, so failures
                    // lower the "Freed" figures.
                    if (file.delete()) {
                        count++;
                        size += length;
                    }
                }
                // Clearing means a second tap frees "0 files, 0 bytes" instead of retrying.
                junk.clear();
                tv_junk.setText("Freed: " + count + " files, " + size + " bytes");
                setResult(RESULT_OK);
            }
        });
    }

    private void findJunk(File dir, boolean all) {
        // getExternalCacheDir can be null, and listFiles gives null for unreadable dirs; both end
        // the branch quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Recurses with the same mode, so the extension filter applies at every depth of
                // shared storage.
                findJunk(file, all);
            } else if (all || name.endsWith(".tmp") || name.endsWith(".log") || name.endsWith(".apk")) {
                junk.add(file);
            }
        }
    }

    private long totalSize() {
        long size = 0;
        for (File file : junk) {
            size += file.length();
        }
        return size;
    }
}
