package com.tormevel.handicap.utils;

/**
 * Progress type of the upload tasks (AsyncTask&lt;..., WSError, String&gt;); no progress is
 * published.
 */
public class WSError {
}
