package com.belbelor.base;

/**
 * Error kinds for photo cropping; CROP_ERROR is the only value.
 */
public enum CropperErrorType {
    /** Unexpected error crop photo */
    CROP_ERROR
}
