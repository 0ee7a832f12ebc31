/*
 * Stand-in for the maker's Delight service library, which no registry serves: the annotation
 * with which a service documents or hides its methods.
 */
package de.dfki.delight.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR })
public @interface Documentation
{
	String value() default "";

	boolean hide() default false;
}
