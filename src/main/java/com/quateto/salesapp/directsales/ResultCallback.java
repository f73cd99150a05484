/*
 * Single-method callback that delivers one string result to its implementer.
 */
package com.quateto.salesapp.directsales;

public interface ResultCallback {
    void onResult(String result);
}
