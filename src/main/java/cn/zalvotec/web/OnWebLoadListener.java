/*
 * Start and end callbacks for page loads, which WebActivity uses to show and hide its progress
 * bar.
 */
package cn.zalvotec.web;

public interface OnWebLoadListener {
    void onStarted();
    void onEnded();
}
