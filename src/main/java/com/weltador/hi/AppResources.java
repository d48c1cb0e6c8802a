package com.weltador.hi;

/**
 * Resource tables the widgets read under these names; each mirrors its R entry.
 */
public final class AppResources {
    public static final class Styleables {
        // Index 0 of each is the card's title (a string reference).
        public static final int[] LearnCardView = R.styleable.LearnCardView;
        public static final int[] ListWordCardView = R.styleable.ListWordCardView;
    }
}
