/**
 * The Cast app's tests draw with Robolectric's native graphics, so that what a screen shows is
 * drawn for real (a screenshot holds the picture on the screen). One graphics mode for all of them
 * keeps them in one Robolectric sandbox: the app's servers listen on fixed ports, which a test's
 * app frees for the next one only within its sandbox (see CastTestApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.baidu;

import org.robolectric.annotation.GraphicsMode;
