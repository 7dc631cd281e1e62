/*
 * Creates a player for a requested type. It scans this package for classes carrying ThirdPlayer
 * and calls their (Context, String) constructor with the play info. The scan runs only on the
 * first call and is cached in this factory instance.
 */
package com.baidu.roosdk.thirdplayer.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.roosdk.utils.ClassScanner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.Set;

public class ThirdPlayerFactory {

    private  String TAG = "thirdPlayerFactory";
    private Set<Class<?>> controllerClasses;

    public BasePlayer newPlayer(Context context,String playInfo, String playerType) {
        if (controllerClasses == null) {
            controllerClasses = new LinkedHashSet<Class<?>>();
            Set classes = ClassScanner.findClasses(context, "com.baidu.roosdk.thirdplayer.player");//获取包的所有类
            if (classes.size() == 0) {
                Log.e(TAG, "no classes");
            }
            for (Class<?> cls : (Set<Class<?>>) classes) {
                if (cls.isAnnotationPresent(ThirdPlayer.class)) {
                    controllerClasses.add(cls);
                    Log.i(TAG, "is target class : " + cls.getSimpleName());
                }else{
                    Log.i(TAG, "no annotationPresent");
                }
            }
        }

        // The set keeps scan order, so if two classes share a type, the first one found is tried
        // first.
        for (Class<?> clz : controllerClasses) {

            ThirdPlayer thirdPlayer = clz.getAnnotation(ThirdPlayer.class);
            String type = thirdPlayer.type();

            // playerType must be non-null, since compareTo throws on a null argument.
            if (!TextUtils.isEmpty(type) &&  type.compareTo(playerType) == 0) {
                BasePlayer player = null;
                try {
                    Constructor<?> c = clz.getDeclaredConstructor(new Class[]{Context.class, String.class});
                    // setAccessible lets a non-public constructor be used as well. A reflection
                    // failure is only printed and the loop moves on, so the result is null when no
                    // matching class can be built.
                    c.setAccessible(true);
                    player = (BasePlayer) c.newInstance(context, playInfo);
                    return player;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }
}
