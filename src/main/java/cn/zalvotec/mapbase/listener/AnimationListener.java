/*
 * Single no-argument callback for the end of an animation.
 */
package cn.zalvotec.mapbase.listener;

public interface AnimationListener {
    void animationEnd();
}
