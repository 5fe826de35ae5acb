// Stand-in for PlaceHolderView's com.mindorks.placeholderview.annotations.Keep (library not served by any registry).
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a binder class that the swipe stack finds by name, so shrinkers keep it. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Keep {
}
