package com.belbelor.fragment;

/**
 * The asset type list that AssetCompleteFragment opens with "fromfragment", "fromitem" ("Pick up:
 * " or "Drop off: ") and "taskid": RefreshAssettypeList is that screen (its log tag is
 * "AssetFragment"), and this name lets those callers reach it.
 */
public class AssetFragment extends RefreshAssettypeList {
}
