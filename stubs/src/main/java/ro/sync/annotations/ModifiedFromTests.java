// Stand-in for the maker's annotation library (no registry serves it): a plain marker annotation.
package ro.sync.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member that tests change. */
@Retention(RetentionPolicy.CLASS)
public @interface ModifiedFromTests {
}
