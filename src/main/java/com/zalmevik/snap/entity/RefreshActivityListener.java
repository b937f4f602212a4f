/*
 * Callback interface whose single method receives a boxed Boolean flag.
 */
package com.zalmevik.snap.entity;

public interface RefreshActivityListener {
    public void refreshActivity(Boolean isRegisSucce);
}
