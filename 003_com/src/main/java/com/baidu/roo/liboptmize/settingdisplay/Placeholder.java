/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.baidu.roo.liboptmize.settingdisplay;

class Placeholder {
    Placeholder(){
    }
}
