/*
 * Selects the first plugin command whose type is "service", and returns null when the plugin has
 * no command list or no command matches.
 */
package com.baidu.tvsafe;

import android.content.Context;

import java.util.List;

public class ServiceEntitySelector extends DefaultEntitySelector {

	ServiceEntitySelector(PluginInfo plugin, Context context) {
		super(plugin, context);
	}

	@Override
	public PluginInfo.PluginCommand select() {
		List<PluginInfo.PluginCommand> commands = info.commands;
		if (commands != null) {
			for (PluginInfo.PluginCommand command : commands) {
				// Calling equals on the literal keeps a null type from throwing.
				if ("service".equals(command.type)) {
					return command;
				}
			}
		}
		return null;
	}
}
