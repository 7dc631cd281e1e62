/*
 * Stand-in for the Xray APM agent's marker (the maker's SDK, not served): the agent's build
 * plug-in marks the classes whose calls it wove. It has no effect here.
 */
package com.baidu.xray.agent.instrument;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose calls the agent wove. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
