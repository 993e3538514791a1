// Plain stand-in for the AMap search service (not rebuilt): the result code that its searches
// hand their listeners on success.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
