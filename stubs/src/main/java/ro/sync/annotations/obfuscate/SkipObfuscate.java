// Stand-in for the maker's annotation library (no registry serves it): a plain annotation type.
package ro.sync.annotations.obfuscate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a type whose names are kept as written. */
@Retention(RetentionPolicy.CLASS)
public @interface SkipObfuscate {
  SkipLevel classes() default SkipLevel.NOT_SPECIFIED;

  SkipLevel fields() default SkipLevel.NOT_SPECIFIED;

  SkipLevel methods() default SkipLevel.NOT_SPECIFIED;
}
