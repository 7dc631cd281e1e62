/*
 * Chooses one command from a plugin's info; ServiceEntitySelector returns null when none fits.
 */
package com.baidu.tvsafe;

interface EntitySelector {

	PluginInfo.PluginCommand select();
}
