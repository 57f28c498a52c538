// Stand-in for the in-app review service's OnCompleteListener (the service is not rebuilt here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
