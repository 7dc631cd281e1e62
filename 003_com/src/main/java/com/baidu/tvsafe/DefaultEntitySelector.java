package com.baidu.tvsafe;

import android.content.Context;

import com.baidu.tvsafe.PluginInfo.PluginCommand;

import java.util.List;

public class DefaultEntitySelector implements EntitySelector {
	protected PluginInfo info;
	Context context;

	DefaultEntitySelector(PluginInfo info, Context c) {
		this.info = info;
		this.context = c;
	}

	@Override
	public PluginCommand select() {
		List<PluginCommand> commands = info.commands;
		if (commands == null || commands.isEmpty()) {
			return new ActivityEntitySelector(info, context).select();
		} else {
			// The first command that has auto set is returned;
			// otherwise selection falls back to the activity selector.
			PluginInfo.PluginCommand defaultCommand = info.commands.get(0);
			for (PluginCommand command : info.commands) {
				if (command.auto == true) {
					return command;
				}
			}
			return new ActivityEntitySelector(info, context).select();
		}
	}
}
