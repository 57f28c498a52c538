// Stand-in for the in-app review service's OnFailureListener (the service is not rebuilt here).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
