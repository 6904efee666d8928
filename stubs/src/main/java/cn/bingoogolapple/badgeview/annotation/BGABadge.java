// Stands in for BGABadgeView 1.1.x (cn.bingoogolapple.badgeview.annotation.BGABadge).
package cn.bingoogolapple.badgeview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the view classes that get a BGABadge&lt;Name&gt; subclass (written by hand here). */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BGABadge {
    Class<?>[] value();
}
