/*
 * Declares a callback that receives a path string when an image is clicked.
 */
package com.tormevel.handicap.utils;

public interface OnWebViewImageListener
{
    void onImageClick(String path);
}
