package com.belbelor.model;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Holds query constants only. They are package-private, so only classes in com.belbelor.model can
 * use them.
 */
public class MediaQuery {

    /**
     * This class is not meant to be instantiated.
     */
    private MediaQuery() {
    }

    /** The base Uri for queries */
    static final Uri GALLERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Same images URI with "distinct=true" added as a query parameter. This asks the provider for
     * unique rows instead of a different table.
     */
    static final Uri GALLERY_URIDISTINCT = GALLERY_URI.buildUpon()
            .appendQueryParameter("distinct", "true").build();


    /** The projection of column names in the queries */
    static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,                // Needed to get the URI to load an image
            MediaStore.Images.Media.BUCKET_ID,          // Used for a query by the bucket
            MediaStore.Images.Media.DISPLAY_NAME,       // Used for the image caption
            MediaStore.Images.Media.DATA                // The absolute file path
    };

    /**
     * The constant "0 AS" column keeps the same column order as IMAGE_PROJECTION. Code that reads
     * by column index works on both, and every row gets bucket id 0.
     */
    static final String[] ALL_IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,                // Needed to get the URI to load an image
            "0 AS " + MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DISPLAY_NAME,       // Used for the image caption
            MediaStore.Images.Media.DATA                // The absolute file path
    };

    static final String[] BUCKET_PROJECTION = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
    };

    /** The sort order for the resulting query */
    static final String MEDIA_SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    /**
     * MAX is an aggregate, so this order only works alongside BUCKET_SELECTION's GROUP BY. It
     * sorts buckets by their newest photo.
     */
    static final String BUCKET_SORT_ORDER = "MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC";

    /** How to filter the column of buckets: never filter, group by the first column */
    static final String BUCKET_SELECTION = " 1 ) GROUP BY ( 1 ";
}
