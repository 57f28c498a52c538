// Stand-in for the in-app review service's ReviewInfo (the service is not rebuilt here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
