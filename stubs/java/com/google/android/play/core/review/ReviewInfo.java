// Stand-in for the Play Core library class com.google.android.play.core.review.ReviewInfo, not served here:
// the token of a review flow that may be launched.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
