// Stand-in for the maker's annotation library (no registry serves it): a plain annotation type.
package ro.sync.annotations.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a type as part of an API. */
@Retention(RetentionPolicy.CLASS)
public @interface API {
  APIType type();

  SourceType src();
}
