package com.allabex.gcbcz.util;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;

/**
 * 主题切换动画
 * <p>
 * 仅支持sdk 11以上
 */
public class ThemeChangeAnimationUtils {

    /**
     * 动画时常
     */
    public static final int ANIMATION_TIME = 600;

    /**
     * View背景色属性动画（渐变）
     *
     * @param contentView 进行属性改变的View
     * @param property    改变的属性
     * @param startColor  颜色开始
     * @param endColor    颜色结束
     * @param listener    动画监听
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startThemeChangeAnimation(View contentView, String property, int startColor, int endColor, Animator.AnimatorListener listener) {
        ValueAnimator animator = ObjectAnimator.ofInt(contentView, property, new int[]{startColor, endColor});
        animator.setDuration(ANIMATION_TIME);
        animator.setEvaluator(new ArgbEvaluator()); //父类型是值 因value为颜色 需要ArgbEvaluator
        animator.setRepeatCount(0);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * @param contentView 进行属性改变的View
     * @param property    改变的属性
     * @param startColor  颜色开始
     * @param endColor    颜色结束
     */
    public static void startThemeChangeAnimation(View contentView, String property, int startColor, int endColor) {
        startThemeChangeAnimation(contentView, property, startColor, endColor, null);
    }

    /**
     * 图片切换渐变动画
     *
     * @param contentView 要改变的View
     * @param oldDrawable 旧图片
     * @param newDrawable 新图片
     * @param listener    动画监听
     */
    public static void startThemeChangeDrawableAnimation(View contentView, Drawable oldDrawable, Drawable newDrawable, Animator.AnimatorListener listener) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{oldDrawable, newDrawable});
        contentView.setBackgroundDrawable(drawable);
        drawable.startTransition(ANIMATION_TIME);
        if (listener != null) {
            contentView.postDelayed(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    listener.onAnimationEnd(null);
                }
            }, ANIMATION_TIME);
        }
    }
}
