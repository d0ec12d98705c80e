/* Stand-in for the HERE SDK class com.here.android.mpa.odml.MapPackage, written from the app's callers. */
package com.here.android.mpa.odml;

import java.util.Arrays;
import java.util.List;

/**
 * Installation state lives only on leaves; a group's size and state come from its children,
 * PARTIALLY_INSTALLED when some but not all leaves are installed.
 */
public class MapPackage {
    public enum InstallationState { NOT_INSTALLED, PARTIALLY_INSTALLED, INSTALLED }

    private final int id;
    private final String title;
    private final long size;
    private final List<MapPackage> children;
    boolean installed;

    /** size in KB; a group's size is that of its children */
    MapPackage(int id, String title, long size, MapPackage... children) {
        this.id = id;
        this.title = title;
        this.size = size;
        this.children = Arrays.asList(children);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** KB */
    public long getSize() {
        long total = children.isEmpty() ? size : 0;
        for (MapPackage child : children) {
            total += child.getSize();
        }
        return total;
    }

    public List<MapPackage> getChildren() {
        return children;
    }

    public InstallationState getInstallationState() {
        if (children.isEmpty()) {
            return installed ? InstallationState.INSTALLED : InstallationState.NOT_INSTALLED;
        }
        int full = 0, part = 0;
        for (MapPackage child : children) {
            InstallationState s = child.getInstallationState();
            full += s == InstallationState.INSTALLED ? 1 : 0;
            part += s == InstallationState.PARTIALLY_INSTALLED ? 1 : 0;
        }
        return full == children.size() ? InstallationState.INSTALLED
                : full + part > 0 ? InstallationState.PARTIALLY_INSTALLED : InstallationState.NOT_INSTALLED;
    }
}
