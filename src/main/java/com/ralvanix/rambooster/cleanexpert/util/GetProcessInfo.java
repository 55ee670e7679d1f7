/*
 * Reads the running processes from /proc through an eagerly created shared instance. getUids opens
 * each numeric process directory's status file and keeps the first number of its Uid line. The
 * uids are kept in scan order without duplicates, less the ones the caller filters out.
 * getUidPackageName maps a uid to one of its packages.
 */
package com.ralvanix.rambooster.cleanexpert.util;

import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Running processes, as /proc shows them.
 */
public class GetProcessInfo {
    private static final GetProcessInfo INSTANCE = new GetProcessInfo();

    public static GetProcessInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The distinct real uids of the processes in /proc, less those in filterUids.
     */
    public int[] getUids(int[] filterUids) {
        Set<Integer> uids = new LinkedHashSet<>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // Only numeric entries are process ids; others like "self" or "meminfo" are
                // skipped.
                if (dir.getName().matches("\\d+")) {
                    try (BufferedReader reader = new BufferedReader(new FileReader(new File(dir, "status")))) {
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            if (line.startsWith("Uid:")) {
                                // The Uid line lists real, effective, saved and filesystem uids,
                                // e.g. "Uid:\t10123\t10123\t10123\t10123"; index 1 after splitting
                                // on whitespace is the real uid, 10123.
                                uids.add(Integer.parseInt(line.split("\\s+")[1]));
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // The process ended while it was read.
                    }
                }
            }
        }
        // Filtering after the scan removes a uid no matter how many processes shared it.
        for (int uid : filterUids) {
            uids.remove(uid);
        }
        int[] result = new int[uids.size()];
        int i = 0;
        for (int uid : uids) {
            result[i++] = uid;
        }
        return result;
    }

    public String getUidPackageName(int uid, PackageManager packageManager) {
        String[] packages = packageManager.getPackagesForUid(uid);
        // A uid shared by several packages reports only the first; a uid with none gives null.
        return packages != null && packages.length > 0 ? packages[0] : null;
    }
}
