package com.cyrovio.cm;

/**
 * Attribute sets of the custom views, declared in res/values/attrs.xml in the order of the
 * indices that the views read.
 */
public final class AttrIds {
    public static final int[] PatternLockView = R.styleable.PatternLockView;
    public static final int[] CustomGauge = R.styleable.CustomGauge;
}
