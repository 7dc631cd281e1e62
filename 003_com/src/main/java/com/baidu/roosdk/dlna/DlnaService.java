/*
 * Runs the DLNA media renderer as an Android service on top of jUPnP's AndroidUpnpServiceImpl, and
 * hosts the push, UDP discovery, player and capture helpers. onCreate raises process priority,
 * schedules a repeating wake-up broadcast, registers with the shared SdkCore and initialises the
 * helpers in a fixed order. onStartCommand then builds the UPnP LocalDevice once and adds it to
 * the registry. Control requests reach a pool of PlayerInstance objects through the AV transport
 * and rendering control services, which share LastChange objects with that pool. SdkCore events
 * come back through the RemoteEventListener methods and are broadcast to bound clients via
 * IpcServer.
 */
package com.baidu.roosdk.dlna;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.baidu.capture.CaptureManager;
import com.baidu.recimage.RecImageManager;
import com.baidu.roosdk.RemoteEventListener;
import com.baidu.roosdk.SdkCore;
import com.baidu.roosdk.SdkCoreFactory;
import com.baidu.roosdk.SharedPreferenceUtil;
import com.baidu.roosdk.push.PushWorker;
import com.baidu.roosdk.ipc.IpcServer;
import com.baidu.roosdk.server.udp.UdpDiscoveryServer;
import com.baidu.roosdk.server.udp.UdpServerHelper;
import com.baidu.roosdk.thirdplayer.PlayerRegistry;
import com.baidu.roosdk.thirdplayer.PreCollector;
import com.baidu.tvplayer.thirdplayer.playercontrol.YSTMediaPlayer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public class DlnaService extends AndroidUpnpServiceImpl implements RemoteEventListener {
	/**
	 * Process-wide SdkCore from the factory; onCreate registers this service with it as a
	 * listener.
	 */
	private final SdkCore sdkCore = SdkCoreFactory.getInstance();
	
	

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get the IpcServer's binder, the same channel the send* callbacks broadcast
		// their Bundles on.
		return eventDispatcher.onBind(intent);
	}

	@Override
	public void onCreate() {
		// Runs first so the jUPnP base service sets up the UPnP stack and the binder whose
		// registry onStartCommand later uses.
		super.onCreate();

		raiseProcessPriority();
		// Schedules a broadcast with action RESTART_CLOCK at the current wall-clock time and every
		// 5000 ms after, using RTC_WAKEUP so it fires even while the device sleeps. With request
		// code 0 and no extras, a later onCreate gets the same PendingIntent, and setRepeating
		// then replaces the earlier alarm instead of adding a second one.
		Intent intent = new Intent("RESTART_CLOCK");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5000, sender);

		// Registers this service as SdkCore's RemoteEventListener, the interface whose callbacks
		// below relay events to bound clients.
		sdkCore.registerListener(this);

		// An IOException from the push worker is only printed, so the rest of onCreate still runs.
		try {
			pushWorker.init(getApplicationContext());
			pushWorker.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Initialised before incrementStartCount, which reads and writes the start counter through
		// this same singleton.
		SharedPreferenceUtil.INSTANCE.init(this);
		
		// Steps run in this order: both UDP singletons are initialised, the registry receives the
		// discovery server before its own init, the registry takes the helper's endpoint only
		// after the helper is initialised, and the discovery server is configured last with its
		// default config once registry and helper are linked.
		udpServerHelper.init(getApplicationContext());
		udpDiscoveryServer.init(getApplicationContext());
		PlayerRegistry.getInstance().setDiscoveryServer(udpDiscoveryServer);
		PlayerRegistry.getInstance().init(getApplicationContext());
		PlayerRegistry.getInstance().endpoint = udpServerHelper.getEndpoint();
		udpServerHelper.setPlayerRegistry(PlayerRegistry.getInstance());
		udpDiscoveryServer.configure(udpDiscoveryServer.defaultConfig);
		
		PreCollector.INSTANCE.setContext(getApplicationContext());
		PreCollector.INSTANCE.silentWork();
		
		YSTMediaPlayer.init(getApplicationContext());
		
		incrementStartCount();
		
		CaptureManager.instance.init(getApplicationContext());
		RecImageManager.instance.init(getApplicationContext());
		
		com.baidu.common.file.FolderResource.createInnerCacheDir(getApplicationContext(),"RooCaptureCache");
	}

	static {
		// Runs once when the class loads, before any instance exists, so SAX readers made through
		// XMLReaderFactory without a class name use the xmlpull SAX2 driver named here.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

	}

	/**
	 * 提升进程的优先级
	 * */
	private void raiseProcessPriority() {
		com.baidu.common.LogUtil.log("DlnaService", "try to increase patch process priority");
		// Any Throwable from startForeground or startService is caught and logged, so a failure
		// here does not stop onCreate.
		try {
			Notification notification = new Notification();
			// Both branches go foreground with the same fixed id and an empty Notification; from
			// API 18 on, InnerService is started as well.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				startForeground(-1119860829, notification);
			} else {
				startForeground(-1119860829, notification);
				startService(new Intent(this, InnerService.class));
			}
		} catch (Throwable e) {
			com.baidu.common.LogUtil.log("DlnaService", "try to increase patch process priority error:" + e);
		}
	}

	/**
	 * Helper service that goes foreground with the same notification id as DlnaService and then
	 * stops itself at once.
	 */
	public static class InnerService extends Service {
		@SuppressWarnings("deprecation")
		@Override
		public void onCreate() {
			super.onCreate();

			try {
				startForeground(-1119860829, new Notification());
			} catch (Throwable t) {
				com.baidu.common.LogUtil.logFormat("DlnaService", "InnerService set service for push exception:%s.", t);
			}

			// Stops right after onCreate; onDestroy then calls stopForeground(true), which removes
			// the notification this service posted.
			stopSelf();
		}

		@Override
		public void onDestroy() {
			stopForeground(true);
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
	
	
	/**
	 * Reads StartCount with default 0, adds one and stores it: on the first creation 0 becomes 1,
	 * on the next 1 becomes 2.
	 */
	void incrementStartCount(){
		int count = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.StartCount, 0);
		count++;
		SharedPreferenceUtil.INSTANCE.setInt(SharedPreferenceUtil.Type.StartCount, count);
		com.baidu.common.LogUtil.log("DlnaService","startCount:"+count);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Builds and registers the device only once per service instance; repeated start commands
		// skip this. If building throws ValidationException, localDevice stays null and the next
		// start command tries again.
		if (null == localDevice) {
			// Name and model come from the roo_dlna preferences, falling back to the fields'
			// defaults; they are read here because createLocalDevice puts them into DeviceDetails.
			SharedPreferences preferences = getSharedPreferences("roo_dlna", Context.MODE_PRIVATE);
			friendlyName = preferences.getString("friendlyName", "智能设备");
			moduleName = preferences.getString("moduleName", "RooMediaRender");
			try {
				localDevice = createLocalDevice();
				binder.getRegistry().addDevice(localDevice);
			} catch (ValidationException e) {
				e.printStackTrace();
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// never read, so a null intent on restart does not matter here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.w("CLING", "service onTerminate");
		super.onDestroy();
		// Starting itself from onDestroy restarts the service each time it is destroyed, after
		// super.onDestroy() has shut the UPnP stack down.
		startService(new Intent(getApplicationContext(), DlnaService.class));
	}

	/**
	 * Random per service object, so the device UDN changes whenever a new DlnaService instance is
	 * created.
	 */
	private UDN deviceUdn = new UDN(UUID.randomUUID());
	private String friendlyName = "智能设备";
	private String moduleName = "RooMediaRender";

	/**
	 * Both LastChange objects are passed to MediaPlayers and to the AV transport and rendering
	 * control implementations, so players and services work on the same event state.
	 */
	protected LastChange avTransportLastChange = new LastChange(new AVTransportLastChangeParser());
	protected LastChange renderingControlLastChange = new LastChange(new RenderingControlLastChangeParser());
	protected Map<UnsignedIntegerFourBytes, PlayerInstance> mediaPlayers;
	protected ServiceManager<DlnaConnectionManagerService> contentDirectoryServiceManager;
	protected LastChangeAwareServiceManager<DlnaAVTransportService> avTransportServiceManager;
	protected LastChangeAwareServiceManager<DlnaRenderingControlService> renderingControlServiceManager;

	private LocalDevice localDevice;

	protected LocalDevice createLocalDevice() throws ValidationException {
		com.baidu.common.LogUtil.log("cling", "createDevice");
		// MediaPlayers creates one PlayerInstance per loop pass, here with i from 0 to 7.
		int playerCount = 8;
		mediaPlayers = new MediaPlayers(getApplicationContext(), playerCount, avTransportLastChange,
				renderingControlLastChange) {
			// Overrides the no-op hooks of MediaPlayers so play and stop requests act directly on
			// the given player.
			@Override
			protected void onPlay(PlayerInstance playerController) {
				Log.i("CLING", "play");
				playerController.play();
			}

			@Override
			protected void onStop(PlayerInstance playerController) {
				Log.i("CLING", "stop");
				playerController.stop();
			}
		};

		DeviceDetails deviceDetails = new DeviceDetails(friendlyName, new ManufacturerDetails("ACME"), new ModelDetails(
				moduleName, "roo mediarender", "v1"));

		// AnnotationLocalServiceBinder reads the service's actions and state variables from the
		// class annotations; a DefaultServiceManager given only the class creates the
		// implementation from that class itself.
		LocalService<DiscoveryService> discoveryService = new AnnotationLocalServiceBinder()
				.read(DiscoveryService.class);

		discoveryService.setManager(new DefaultServiceManager<DiscoveryService>(
				discoveryService, DiscoveryService.class));

		LocalService<DlnaConnectionManagerService> connectionManagerService = new AnnotationLocalServiceBinder()
				.read(DlnaConnectionManagerService.class);

		// This manager serves the connection manager service; its createServiceInstance builds a
		// fresh DlnaConnectionManagerService with the no-argument constructor.
		contentDirectoryServiceManager = new DefaultServiceManager<DlnaConnectionManagerService>(connectionManagerService) {
			@Override
			protected DlnaConnectionManagerService createServiceInstance() {
				return new DlnaConnectionManagerService();
			}
		};
		connectionManagerService.setManager(contentDirectoryServiceManager);

		final LocalService<DlnaAVTransportService> avTransportService = new AnnotationLocalServiceBinder()
				.read(DlnaAVTransportService.class);

		// LastChangeAwareServiceManager pairs the service with a parser for its LastChange events;
		// the implementation is built with the shared LastChange, the player map assigned above,
		// and true as its third argument.
		avTransportServiceManager = new LastChangeAwareServiceManager<DlnaAVTransportService>(avTransportService,
				new AVTransportLastChangeParser()) {
			@Override
			protected DlnaAVTransportService createServiceInstance() {
				return newAVTransportService();
			}

			protected DlnaAVTransportService newAVTransportService() {
				return new DlnaAVTransportService(DlnaService.this.avTransportLastChange, DlnaService.this.mediaPlayers,
						true);
			}
		};
		avTransportService.setManager(avTransportServiceManager);

		final LocalService<DlnaRenderingControlService> renderingControlService = new AnnotationLocalServiceBinder()
				.read(DlnaRenderingControlService.class);

		renderingControlServiceManager = new LastChangeAwareServiceManager<DlnaRenderingControlService>(
				renderingControlService, new RenderingControlLastChangeParser()) {
			@Override
			protected DlnaRenderingControlService createServiceInstance() {
				return newRenderingControlService();
			}

			protected DlnaRenderingControlService newRenderingControlService() {
				return new DlnaRenderingControlService(DlnaService.this.renderingControlLastChange, mediaPlayers);
			}
		};
		renderingControlService.setManager(renderingControlServiceManager);

		// Device type is RooMediaRender version 1, identified by deviceUdn; the array carries the
		// four services built above, each already linked to its manager.
		localDevice = new LocalDevice(new DeviceIdentity(deviceUdn), new UDADeviceType("RooMediaRender", 1),
				deviceDetails, createIcon(), new LocalService[] { discoveryService, avTransportService,
						renderingControlService, connectionManagerService });

		return localDevice;
	}

	protected Icon createIcon() {
		// 48x48 icon with colour depth 8, mime type image/png and URI icon.png; the image bytes
		// are given as hexadecimal text in the last argument.
		return new Icon("image/png", 48, 48, 8, "icon.png",
				"89504E470D0A1A0A0000000D494844520000002D000000300803000000B28C03ED0000001974455874536F6674776172650041646F626520496D616765526561647971C9653C00000300504C5445EEF2DBAAAAABF5F5F5EEEEF2D1DDBABCC99DCBD2CBC5D0AB88888AFCFCFCD6E6B1CEDAB0BEC9A1F1F1F1F1F5DCDCEAB6D6E2B6D9E4BAB5C78DEAEECCDAE5BCB3BA95D6E1B8DDEEB9C4CCBDB2B3B3CDD9BAE6EEC2F6F6F8D9EAADDBDDE2EEF3E1C4CEABA4A3A5CDD9AED1D1D1CDDDA9DDECB6D4E3B1DDEDB1656466FAFAFABCBCBCC9D9A6D2DDB5D8E6B4CDDAC2D8E2B9D5DADB899A6BD9DADD9BA684DAEAB0D5E7AACBD6C4F8F8F8C6D2A7EAEDD1CED3D0E8E8E9D4D7D9E6E6E6BFCD9ECAD6ADD5E7ADE2EEBDC6D5A2ECEFD59EA47DDBE9B6CFDCADABB594DAECAF7B8D60D1DEC3A6AB81D6E2BEBBCE91B3C696C3C2C3C9C9CAC1CEA1E4E4E9D9E5B6D6E3B4D1D6D4C9D4A9C6CDC1E3F0BCB9C197D2D9D5D1E1AAC7CDC5C9DC9FC6D89DD7E9ADB1B78DE2EEBAE3E3E3D9D8D8EEF1D7D5D5D5A2B28DB9C19AD2E1AE595959C1BFC2E5E6ECCDDEA6C8D3AACAD7A4A2A593D4E0B4FAFAFCB1AFB2D1CED3DEE0E6C5CBC2C9D5BAD4DFB5DEF0B6DFECB7D3E0BED2E0B9CCCCCD464547EDEDEDD3DEB4DAE8B5D5E0B6D3E4AAD1E2A6D4D2D5D1DDB1E2F2B9C9D3ADD6E1B6CBDAAFC7D0C2C0CBA4D1DCB2B9C29EC8D8A3D4E2AFD3DFB1C5D2A2A7A89DE9E9EFE5F0C0E1E2E9E0EFB5DAEBB5D8E6B2CBDBA7CCD7ADC7D7A5C4CFA6C2CAA0BDC69FBBC69DE5F3BEE4F2BBDDDDDDD7E5B4D8E4B5CFDBB1DAE6B7FFFFFED2DDB3D8D8D7F9F9F9D9E7B5FEFEFDC1D0A7CECACFE0EFBAA0A67FF3F3F6DEEFB0BFCABAD8D4DBD5E1B4AFC08D727173AFC396D9E3BCCBD8AACED9AAD3E0B2D0DFACC2D1A1CDCBD0A1A0A2CFE0A9D7E3B6FBFCFDFBFBFBFDFDFDA5AD90D1D0D49B9F8FD6E1C1B6CA94E0F0B5B7C397677A51EBEDD4EBEED2C0D392C8CDC7C2D29EB5C2A5BCC6A4D8EAAADBECB3DCEAB3DCDBDEE0E1E6D3DFB3CFDDB6AFABB2C1CEA6E3F4BBA8BB84E1E3EDCCD8B4A4B782D3E6B1A9B086ACB28A3E3D3FBAC79B5F6E4ED3DDB1F0EFF4E6EEC8ECEEF8CBCACEE7EFC4CCD0CD90A473EAEFCECCD6AAE1EDBAE0EEBAE2EFB8A2A39AA6A5A7A1A68AADAFA6A7AE89A7AC83E9F5C0D9E8B3FEFEFEFFFFFFF96070A50000043A4944415478DA62F84F0A60C022F6AFB0B0F02871AA0FBFB97839CD38CD7D73E846B8EE7F38546B3E30F07B74FF85A7E7D90FDB7618BC81A9FE8755F5E428AF36DFD85843434F4F5F8F53265E72475095A3A89EAA375D7CE1E9B838A10BBEBE57E34CEF557845C9E0545D5276AD627DC4823FBB5959CF6CCB5BB8202242DC2B14453992EAEC32AE6BD3BEB64DF9C8C00702291FA744447CF10AE5C4AA5AA66B2F97FAB4699BDE3933C88301C3F97711EB55F54A900C47A8B661CF70708897DDF4EEBC3303583D83F3C7880AF1E9661BB1A89691D8A592D36C2AEB3145D8D2398501049C85A779C44F9792438439038C715321CCA9AFD9D4D4E3EB9477C2E79D53529CCF59BEDBE461DAF4D8EA30DC70B8EAD03976817D394DA626AA898ED2D2AF853F9EB7144E549775C83968F60A6E384CF5D18B779FDB39CD3CD864725DB5F2F3E7C4C408474747759378879CBECE6CB06A64979897769F619DD837339AEBEF75FE4A0850353171689E79296C2A72AA02AB9691E039C31AE8A4BD576DC66A5757FE4AD5CA4A7E5793C7D12A7D766B4B305C2253CA7366BEDDC4896EFD5CBAAB1B5C41A0E12F57B4CACC3ED6BB25182E3912D33D9F676EA0859B1A97AEEEEAD50D0D0DAB57EBF6ABA8CC746265C774F77FAB39DD732C2C3EB94D080959AC0B04AB1B7467F4CFD49EBD8F558219D9251020C7CE6E616F3F8BBB756BC892E0E065CB96E9EACE5053D19E1DD8CDB60A39BC218059A23DD75E4989BB75C2D6254B80EA83972CE652CBE8DC65C16E84129710B0C6AADD7E9612F7D29E5B5B05040E01C19210B53DAD4B95ECBB400EF977142D554D9678C80D54BCA2BE00A81AA43E64EBAD97DC9D5D06CBB1A9FE6F23B114A4B8BCBC430064BA804041797DCF6DAB8D48191949B5F9FBA5F540B58D8D1D62026240E31B1B1BABABD926E3C83BFF9963741AC5C404F4050EE9EBEB83B058355B094A1981928BB3BBAAC5808A0461C0C7CAE8286ED5FFE56258C40405452060A74F958DE67F3CAA35ADA458C4F47742D4FA9CB462C65FB205850395030DDF0934B8AACA660D7ED532A50FCB410EDFA9AF5FC5221544A8D47CCFCEDDA323A62FD658DFF330FC1521D53657D8EDB997AEE8E1569A951B6E4E48B5512FCF9CDCB0B0B05C0BF6EEF0A328C53116D572A2E9F3E602010FCFBCDED2E5F06C80CB6C7751D1C8C833914020FA9E60DD607DECD7D30408703722A8FAE84F970DDEBF41E049FE2282AA97677DFBE1E2E2B2C1C5F8048732E15A4AAB48EBE7A4FC499314393289507D2093F1EDF1962DFB19356A93D103105375D1330DC6FDC5EBB214336B935769721EC5A3FADFD155C91ADBEF146F29F657D4E048B6DEB88A13A7EA7F4739CDEB8C18398A5A8C6E047CE7D0AA49E235C7A75A93C95AD99FF100A36411E37749FF54EB8D9AF8541F61AA4B52F697BCC3C858A415906ACB2B73E41FEE30F9C7B98AA9CE7691724D408D726A9235AF0C9A27317CA969CEC46B9B9494646BBD9169D511F49604408001003EE42959E2CD74A60000000049454E44AE426082");
	}

	// 界面处理回调
	@Override
	public void sendKeyCode(int keyCode) {
		// Each callback wraps its value in a Bundle under one key and broadcasts it with a fixed
		// code: keyCode 1, voiceResult 2, audioState 3, message 4; clients read them by the same
		// code and key pairs.
		Bundle bundle = new Bundle();
		bundle.putInt("keyCode", keyCode);
		eventDispatcher.broadcast(1, bundle);
	}

	@Override
	public void sendVoiceResult(String voiceResult) {
		Bundle bundle = new Bundle();
		bundle.putString("voiceResult", voiceResult);
		eventDispatcher.broadcast(2, bundle);
	}

	@Override
	public void sendAudioState(String state) {
		Bundle bundle = new Bundle();
		bundle.putString("audioState", state);
		eventDispatcher.broadcast(3, bundle);
	}

	@Override
	public void sendMessage(String message) {
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		eventDispatcher.broadcast(4, bundle);
	}

	/**
	 * Declared last but, like every instance field initialiser, runs when the object is
	 * constructed, so these are set before the system calls onCreate or onBind.
	 */
	private final IpcServer eventDispatcher = new IpcServer();
	private final PushWorker pushWorker = new PushWorker();

	private final UdpDiscoveryServer udpDiscoveryServer = UdpDiscoveryServer.getInstance();

	private final UdpServerHelper udpServerHelper = UdpServerHelper.getInstance();
}
