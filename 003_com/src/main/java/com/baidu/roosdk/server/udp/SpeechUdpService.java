/*
 * Runs a UDP listener on port 51542 that reads each datagram as JSON with an integer "id" and an
 * optional string "msg", records the sender, and passes msg to the command the dispatcher returns
 * for that id. init must run first: it stores the context, builds the dispatcher and starts the
 * receive thread, which opens the socket and hands it to the dispatcher. audioListener turns
 * speech events into SpeechView updates on the main thread, and sendMessage replies to whichever
 * client is held in clientAddress.
 */
package com.baidu.roosdk.server.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.roosdk.RooLog;
import com.baidu.roosdk.server.udp.command.AudioControlCommand;
import com.baidu.roosdk.server.udp.command.BaseCommand;
import com.baidu.roosdk.server.udp.command.CommandDispatcher;
import com.baidu.roosdk.server.udp.command.CommandMessage;
import com.baidu.roosdk.server.udp.command.UdpSender;
import com.baidu.roosdk.speech.SpeechView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechUdpService {
	
	private DatagramSocket socket;
	private volatile boolean running = true;
	private CommandDispatcher commandDispatcher;
	private volatile SocketAddress remoteAddress;
	private Context context;
	
	private SpeechUdpService() {
		
	}

	public static SpeechUdpService create() {
		return new SpeechUdpService();
	}

	/**
	 * A second call only logs a warning; the non-null context serves as the initialized flag,
	 * which sendMessage also checks.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			commandDispatcher = new CommandDispatcher(this.context);
			new Thread(receiveTask).start();
		} else {
			Log.w("UdpService", "had inited!");
		}
	}

	// last client that sent command 1, 2 or 3; target of sendMessage
	public static volatile SocketAddress clientAddress;

	private Runnable receiveTask = new Runnable() {
		@Override
		public void run() {
			try {
				// The socket is opened on the receive thread, so it stays null until this runs; if
				// binding fails the thread returns and no commands are ever received.
				socket = new DatagramSocket(51542);
				commandDispatcher.setSocket(socket);
			} catch (SocketException e) {
				e.printStackTrace();
				return;
			}

			byte[] buf = new byte[1024];
			DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);

			while (running && socket != null) {
				try {
					socket.receive(datagramPacket);
					String receivedStr = new String(buf, "utf-8");
					JSONObject receivedObj = new JSONObject(receivedStr);
					// A missing or non-integer id throws JSONException, which the catch below logs
					// before the loop waits for the next datagram.
					int commandId = receivedObj.getInt("id");
					String msg = "";
					if (receivedObj.has("msg")) {
						msg = receivedObj.getString("msg");
					}

					remoteAddress = datagramPacket.getSocketAddress();

					if (commandId == 1 || commandId == 2 || commandId == 3) {
						clientAddress = remoteAddress;
					}

					BaseCommand command = commandDispatcher.getCommand(commandId);
					if (command != null) {
						command.handle(msg, remoteAddress);
					} else {
						RooLog.w("UdpService", "unsupport command");
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void setAudioListener(AudioControlCommand.AudioControlListener listener){
		// Requires init to have run, because commandDispatcher is only created there.
		AudioControlCommand audioControlCommand =  (AudioControlCommand) commandDispatcher.getCommand(CommandDispatcher.AUDIO_CONTROL);
		if (audioControlCommand != null){
			audioControlCommand.setListener(listener);
		}
	}

	public AudioControlCommand.AudioControlListener audioListener = new AudioControlCommand.AudioControlListener() {
		@Override
		public void onSpeaking(final String title, final String content) {
			// Posting to the main looper lets callbacks arriving off the UI thread change the
			// view.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					SpeechView.INSTANCE.showHearing(context, title, content);
				}
			});

		}

		@Override
		public void onInform(final String title, final String content) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// A null title hides the view, a non-empty title shows the result, and an
					// empty title also hides it.
					if (title == null){
						SpeechView.INSTANCE.hide();
					}else if (title.length() > 0){
						SpeechView.INSTANCE.showResulting(context, title, content);
					}else {
						RooLog.i("roodev", "empty");
						SpeechView.INSTANCE.hide();
					}
				}
			});
		}
	};

	public void sendMessage(String msg) {
		if (context == null) {
			Log.w("UdpService", "had not init!");
			return;
		}
		// Goes out through the port-51542 socket with the AUDIO_RECORD id, and the content is
		// marked as JSON so UdpSender embeds it unquoted.
		UdpSender.send(socket, new CommandMessage(CommandDispatcher.AUDIO_RECORD, msg, true), clientAddress);
	}
}
