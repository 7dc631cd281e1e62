/*
 * Maps command ids to command objects. The constructor registers nine commands under their getId()
 * values, and each holds this dispatcher to reach the Context and the socket given through
 * setSocket; getCommand returns null for an id that was never registered.
 */
package com.baidu.roosdk.server.udp.command;

import android.content.Context;

import java.net.DatagramSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandDispatcher {
    /**
     * A second command with the same id would replace the first without any warning.
     */
    private final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    private Context context;
    private DatagramSocket socket;

    public DatagramSocket getSocket() {
        return socket;
    }

    /**
     * Commands read this through getSocket when they run, so it must be set before replies can go
     * out; CaptureCommand skips replying while it is null.
     */
    public void setSocket(DatagramSocket socket) {
        this.socket = socket;
    }

    public CommandDispatcher(Context context) {
        this.context = context;

        registerCommand(new AudioControlCommand(this));
        registerCommand(new InstalledAppsCommand(this));
        registerCommand(new PingCommand(this));
        registerCommand(new VideoInfoCommand(this));
        registerCommand(new UpdateCheckCommand(this));
        registerCommand(new ScreenCaptureCommand(this));
        registerCommand(new DeviceInfoCommand(this));
        registerCommand(new CharacterRecognitionCommand(this));
        registerCommand(new CaptureCommand(this));
    }

    private void registerCommand(Command command) {
        commands.put(command.getId(), command);
    }

    Context getContext() {
        return context;
    }

    public Command getCommand(int id) {
        return commands.get(id);
    }
}
