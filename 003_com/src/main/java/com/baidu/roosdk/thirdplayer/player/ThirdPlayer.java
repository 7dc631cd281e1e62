/*
 * Marks a player class with the type string the factory matches against. The empty default never
 * matches.
 */
package com.baidu.roosdk.thirdplayer.player;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 三方播放器注解，所有三方播放器类都应添加此注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThirdPlayer {
    public String type() default "";
}
