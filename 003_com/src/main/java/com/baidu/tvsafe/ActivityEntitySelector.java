package com.baidu.tvsafe;

import android.content.Context;

import java.util.List;

/**
 * Chooses the first command whose type is "activity"; without one, the plug-in's launcher
 * activity (an activity command with no class name).
 */
public class ActivityEntitySelector extends DefaultEntitySelector {

	ActivityEntitySelector(PluginInfo plugin, Context context) {
		super(plugin, context);
	}

	@Override
	public PluginInfo.PluginCommand select() {
		List<PluginInfo.PluginCommand> commands = info.commands;
		if (commands != null) {
			for (PluginInfo.PluginCommand command : commands) {
				if ("activity".equals(command.type)) {
					return command;
				}
			}
		}
		PluginInfo.PluginCommand launcher = new PluginInfo.PluginCommand();
		launcher.type = "activity";
		return launcher;
	}
}
