/* Stand-in for the HERE SDK class com.here.android.mpa.odml.MapLoader, written from the app's callers.
 * Holds a small package tree (World: Europe with Germany and France, North America with Canada).
 * Installing or uninstalling marks packages (no data is downloaded); the listener gets progress and the
 * result on the main looper. One operation runs at a time; a request meanwhile returns false (busy).
 * The map data version is 1.0; the system property "here.mapupdate", when set to another version,
 * is an update available to that version (performMapDataUpdate moves to it). */
package com.here.android.mpa.odml;

import com.here.android.mpa.common.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one operation in the operation field, posts it to itself step by step through
 * StandIn.post, and tells each listener through a Completion when it ends or is cancelled.
 */
public class MapLoader {
    public enum ResultCode { OPERATION_SUCCESSFUL, OPERATION_CANCELLED, OPERATION_BUSY }

    public interface Listener {
        void onProgress(int progressPercentage);

        void onInstallationSize(long diskSize, long networkSize);

        void onGetMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onCheckForUpdateComplete(boolean updateAvailable, String currentMapVersion, String newestMapVersion,
                                      ResultCode resultCode);

        void onPerformMapDataUpdateComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onInstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onUninstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);
    }

    /** what an operation tells the listeners when it ends, with its result */
    private interface Completion {
        void complete(Listener listener, ResultCode resultCode);
    }

    private static final MapLoader INSTANCE = new MapLoader();
    private static final int PROGRESS_STEP_MILLIS = 200;
    /**
     * Group sizes are 0 here; MapPackage.getSize sums the leaves, so Europe reports 2640000 KB.
     */
    private final MapPackage root = new MapPackage(0, "World", 0,
            new MapPackage(1, "Europe", 0,
                    new MapPackage(1201, "Germany", 1230000),
                    new MapPackage(1202, "France", 1410000)),
            new MapPackage(2, "North America", 0,
                    new MapPackage(1203, "Canada", 980000)));
    private final List<Listener> listeners = new ArrayList<>();
    private String mapVersion = "1.0";
    private Runnable operation;
    private Completion cancelled;

    public static MapLoader getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean getMapPackages() {
        return run(-1, false, new Completion() {
            @Override
            public void complete(Listener l, ResultCode resultCode) {
                l.onGetMapPackagesComplete(root, resultCode);
            }
        }, null);
    }

    public boolean checkForMapDataUpdate() {
        return run(-1, false, new Completion() {
            @Override
            public void complete(Listener l, ResultCode resultCode) {
                String update = availableUpdate();
                l.onCheckForUpdateComplete(update != null, mapVersion, update != null ? update : mapVersion, resultCode);
            }
        }, null);
    }

    public boolean performMapDataUpdate() {
        return run(-1, true, new Completion() {
            @Override
            public void complete(Listener l, ResultCode resultCode) {
                l.onPerformMapDataUpdateComplete(root, resultCode);
            }
        }, new Runnable() {
            @Override
            public void run() {
                String update = availableUpdate();
                if (update != null) {
                    mapVersion = update;
                }
            }
        });
    }

    /**
     * Only leaves not yet installed count, so installing Europe with Germany already installed
     * gives 1410000 KB; ids that match nothing add nothing and the call still succeeds.
     */
    public boolean installMapPackages(List<Integer> packageIds) {
        final List<MapPackage> packages = find(packageIds);
        long size = 0;
        for (MapPackage p : leaves(packages)) {
            size += p.installed ? 0 : p.getSize();
        }
        final long installSize = size;
        return run(installSize, true, new Completion() {
            @Override
            public void complete(Listener l, ResultCode resultCode) {
                l.onInstallMapPackagesComplete(root, resultCode);
            }
        }, new Runnable() {
            @Override
            public void run() {
                for (MapPackage p : leaves(packages)) {
                    p.installed = true;
                }
            }
        });
    }

    public boolean uninstallMapPackages(List<Integer> packageIds) {
        final List<MapPackage> packages = find(packageIds);
        return run(-1, false, new Completion() {
            @Override
            public void complete(Listener l, ResultCode resultCode) {
                l.onUninstallMapPackagesComplete(root, resultCode);
            }
        }, new Runnable() {
            @Override
            public void run() {
                for (MapPackage p : leaves(packages)) {
                    p.installed = false;
                }
            }
        });
    }

    /** Cancels the running operation; its listeners get OPERATION_CANCELLED. */
    public boolean cancelCurrentOperation() {
        if (operation == null) {
            return false;
        }
        operation = null;
        final Completion completion = cancelled;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(listeners)) {
                    completion.complete(l, ResultCode.OPERATION_CANCELLED);
                }
            }
        }, 0);
        return true;
    }

    /**
     * Starts an operation unless one runs: the installation size (when not negative), progress 0 to 100
     * (when withProgress), then the work and the result.
     */
    private boolean run(final long installSize, final boolean withProgress, final Completion completion, final Runnable work) {
        if (operation != null) {
            return false;
        }
        cancelled = completion;
        operation = new Runnable() {
            // Step -1 reports the size, steps 0 to 4 report 0, 25, 50, 75 and 100 percent 200 ms
            // apart, and the next step does the work, so an install ends about 1200 ms after the
            // call.
            private int step = installSize >= 0 ? -1 : 0;

            @Override
            public void run() {
                // A cancelled runnable that is still posted stops here without reporting.
                if (operation != this) {
                    return;
                }
                if (step < 0) {
                    for (Listener l : new ArrayList<>(listeners)) {
                        l.onInstallationSize(installSize, installSize);
                    }
                } else if (withProgress && step <= 4) {
                    for (Listener l : new ArrayList<>(listeners)) {
                        l.onProgress(step * 25);
                    }
                } else {
                    // Cleared before the work and results, so a listener can start the next
                    // operation from its callback.
                    operation = null;
                    if (work != null) {
                        work.run();
                    }
                    for (Listener l : new ArrayList<>(listeners)) {
                        completion.complete(l, ResultCode.OPERATION_SUCCESSFUL);
                    }
                    return;
                }
                step++;
                if (operation == this) {
                    StandIn.post(this, PROGRESS_STEP_MILLIS);
                }
            }
        };
        StandIn.post(operation, 0);
        return true;
    }

    private static String availableUpdate() {
        String update = System.getProperty("here.mapupdate");
        return update != null && !update.isEmpty() && !update.equals(INSTANCE.mapVersion) ? update : null;
    }

    private List<MapPackage> find(List<Integer> ids) {
        List<MapPackage> found = new ArrayList<>();
        for (MapPackage p : leavesAndGroups(root)) {
            if (ids.contains(p.getId())) {
                found.add(p);
            }
        }
        return found;
    }

    private static List<MapPackage> leavesAndGroups(MapPackage p) {
        List<MapPackage> all = new ArrayList<>();
        all.add(p);
        for (MapPackage child : p.getChildren()) {
            all.addAll(leavesAndGroups(child));
        }
        return all;
    }

    private static List<MapPackage> leaves(List<MapPackage> packages) {
        List<MapPackage> leaves = new ArrayList<>();
        for (MapPackage p : packages) {
            for (MapPackage q : leavesAndGroups(p)) {
                if (q.getChildren().isEmpty() && !leaves.contains(q)) {
                    leaves.add(q);
                }
            }
        }
        return leaves;
    }
}
