/*
 * Turns an incoming media URL and its XML metadata into a player launch, then forwards transport
 * commands to whichever player has registered itself. setURI reads the MIME part, the
 * dc:description JSON and the dc:title into fields, and builds an Intent for IjkPlayerActivity;
 * play later starts that Intent. A player calls startPlayer when it takes over and stopPlayer when
 * it goes. The stop, pause, seek, next and info calls act on that weakly held player, and do
 * nothing or return defaults when none is set. init must run first, because building and starting
 * the Intent use its stored context.
 */
package com.baidu.roosdk.dlna;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.common.Logger;
import com.baidu.recimage.RecImageManager;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.ijkplayer.IjkPlayerActivity;
import com.baidu.roosdk.playprogress.ProgressManager;
import com.baidu.roosdk.thirdplayer.PreCollector;
import com.baidu.tvplayer.thirdplayer.playercontrol.YSTMediaPlayer;
import com.baidu.roosdk.utils.ThreadUtils;
import com.baidu.roosdk.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The single enum constant makes this a process-wide singleton; the context it keeps is the
 * application context set in init.
 */
public enum PlayerManager {
    @SuppressLint("StaticFieldLeak")
    instance;

    public static final String METADATA_EXTRA = "metadata";
    public static final String TYPE_EXTRA = "type";
    private static final String TAG = "PlayerManager";
    /**
     * Held weakly so the manager never keeps a finished player alive; once the player is
     * collected, every forwarding call behaves as if no player were set.
     */
    private WeakReference<MediaPlayerControl> currentPlayer =
            new WeakReference<MediaPlayerControl>(null);
    private Context context;
    private String contentType;
    private MediaInfo currentMediaInfo;
    private String currentVideoID;
    private boolean isReplay;
    private volatile int quality;
    private Intent intent;
    private String playSrc;
    private String title;
    private boolean isFromRoo = false;

    public MediaPlayerControl getCurrentPlayer() {
        return currentPlayer.get();
    }

    /**
     * Storing the application context avoids holding on to an activity for the life of the
     * process.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        ProgressManager.instance.init(context);
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Prepares playback but does not launch it: it resets the per-item fields, shows a toast for
     * the media kind and builds the Intent that play later starts. Any exception, such as a
     * malformed URL or bad description JSON, is caught, and the Intent from the previous call
     * stays in place.
     */
    public void setURI(String mediaUrl, final String metaData, boolean isFromRoo) {
        this.isFromRoo = isFromRoo;
        // quality: 0 normal, 1 high definition, -1 not given in the metadata
        quality = 0;
        ProgressManager.instance.stop();
        try {
            URI uri = new URI(mediaUrl);

            // For protocol text "http-get:*:video/mp4:*" this gives name "mp4" and type "video".
            String[] split = getSuffix(metaData);
            String name = split[0];
            String type = split[1];
            String displayMsg;

            String metaDesc = getDescriptionFromMetadata(metaData);
            // The kind is chosen by prefix, so type "video" gives contentType "video"; anything
            // not starting with video, image or audio becomes "other".
            if (type.startsWith("video")) {
                contentType = "video";
                displayMsg = "正在打开视频";
            } else if (type.startsWith("image")) {
                contentType = "image";
                displayMsg = "正在打开图片";
            } else if (type.startsWith("audio")) {
                contentType = "audio";
                displayMsg = "正在打开音频";
            } else {
                contentType = "other";
                displayMsg = "正在打开文件";
            }

            ToastUtil.show(displayMsg, Toast.LENGTH_SHORT);
            // Without a description, the video id, replay and playsrc fields are cleared.
            currentVideoID = "";
            isReplay = false;
            playSrc = "";
            // The description must be a JSON object; keys it lacks give "" and false through
            // optString and optBoolean.
            if (!TextUtils.isEmpty(metaDesc)) {
                JSONObject metaObj = new JSONObject(metaDesc);
                currentVideoID = metaObj.optString("videoid");
                isReplay = metaObj.optBoolean("replay");
                playSrc = metaObj.optString("playsrc");
                Logger.debug("PlayerManager", "id=" + currentVideoID);
                // quality ends at 1 only when the key holds exactly "高清". It stays 0 for any other
                // value or when there is no description, and is -1 only when a description exists
                // without the key.
                if (metaObj.has("quality")) {
                    if (metaObj.get("quality").equals("高清")) {
                        quality = 1;
                    }
                } else {
                    quality = -1;
                }
            }
            title = getTitleFromMetadata(metaData);

            // The Intent always targets IjkPlayerActivity, whatever the content type, and carries
            // the type and the raw metadata as extras.
            setURIIjk(uri, metaData, type);
            if (mediaUrl.contains("shurufacdn")) {
                ReportHelp.INSTANCE.report("start_promotion_success", mediaUrl);
                Logger.debug("kwhite", "activity report");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFromRoo() {
        return isFromRoo;
    }

    /**
     * Synchronized with stopPlayer so the player and the media info change together; the stored
     * media info is rebuilt so its description JSON also names the player's type.
     */
    public synchronized void startPlayer(MediaPlayerControl playerControl, MediaInfo mediaInfo) {
        PreCollector.INSTANCE.takeRest();
        setCurrentPlayer(playerControl);
        currentMediaInfo = appendPlayerType(mediaInfo, playerControl.getPlayerType());
    }

    public synchronized void stopPlayer() {
        setCurrentPlayer(null);
        currentMediaInfo = null;
    }


    /**
     * Returns {name, type} from the text after the first ":*:": type is the part before the first
     * slash, and name is the part between that slash and the first colon. Any failure, such as
     * null metadata or a missing colon, gives the defaults "mp4" and "video".
     */
    private String[] getSuffix(String metaData) {
        String[] result = new String[2];
        try {
            metaData = metaData.substring(metaData.indexOf(":*:") + 3);
            result[0] = metaData.substring(metaData.indexOf("/") + 1,
                    metaData.indexOf(":"));
            result[1] = metaData.substring(0, metaData.indexOf("/"));
        } catch (Exception e) {
            result[0] = "mp4";
            result[1] = "video";
        }
        return result;
    }

    /**
     * Only builds and stores the Intent; nothing launches until play. NEW_TASK is needed because
     * the Intent is started from the application context.
     */
    private void setURIIjk(URI mediaUri, final String metaData, final String type) {
        try {
            Logger.debug(TAG, "setURIIjk");

            intent = new Intent(context, IjkPlayerActivity.class);
            intent.setData(Uri.parse(mediaUri.toString()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(TYPE_EXTRA, type);
            intent.putExtra(METADATA_EXTRA, metaData);
            intent.setAction(Intent.ACTION_VIEW);
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Passing null clears the player and stops progress tracking. A non-null player replaces the
     * old one.
     */
    private void setCurrentPlayer(MediaPlayerControl playerControl) {
        if (playerControl != null) {
            MediaPlayerControl old = currentPlayer.get();
            boolean staleYST = old instanceof YSTMediaPlayer;
            boolean newYST = playerControl instanceof YSTMediaPlayer;
            // XOR is true when exactly one of the two is a YSTMediaPlayer: replacing an
            // IjkPlayerActivity with a YSTMediaPlayer stops the old player, but swapping two
            // players of the same kind does not.
            if (old != null && (staleYST ^ newYST)) {
                old.stop();
            }
        }

        currentPlayer = new WeakReference<MediaPlayerControl>(playerControl);
        if (playerControl == null) {
            // no player any more, stop tracking the play progress
            ProgressManager.instance.stop();
        }
    }

    public void stop() {
        MediaPlayerControl player = currentPlayer.get();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Starts the Intent from the last setURI through ThreadUtils.post; a failed launch is only
     * printed.
     */
    public void play() {
        Logger.debug(TAG, "play");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(TAG, "starting player activity");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void pause() {
        MediaPlayerControl player = currentPlayer.get();
        if (player != null) {
            player.pause();
        }
    }

    public void pauseIjkPlayer() {
        MediaPlayerControl ijkplayer = currentPlayer.get();
        if (ijkplayer != null && ijkplayer instanceof IjkPlayerActivity) {
            ijkplayer.pause();
        }
    }

    public void playIjkPlayer() {
        // Resuming is skipped entirely while RecImageManager reports busy. Like pauseIjkPlayer, it
        // acts only when the current player is an IjkPlayerActivity.
        if (RecImageManager.instance.isBusy()) return;
        MediaPlayerControl ijkplayer = currentPlayer.get();
        if (ijkplayer != null && ijkplayer instanceof IjkPlayerActivity) {
            ijkplayer.play();
        }
    }

    public MediaInfo getCurrentMediaInfo() {
        return currentMediaInfo;
    }

    /**
     * Adds a "playertype" key to the JSON in dc:description and creates the object when the
     * description is empty. Any failure, for example metadata without a closing description tag,
     * returns the MediaInfo passed in unchanged.
     */
    private MediaInfo appendPlayerType(MediaInfo mediaInfo, String playerType) {
        try {
            String metaData = mediaInfo.getCurrentURIMetaData();

            String desc = getDescriptionFromMetadata(metaData);
            JSONObject jsonObject;
            if (TextUtils.isEmpty(desc)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(desc);
            }
            jsonObject.put("playertype", playerType);

            // The opening tag is kept up to its first '>' so its attributes survive, and
            // everything from the closing tag on is kept; only the text between them is replaced.
            int start = metaData.indexOf("<dc:description");
            String beforeStr = metaData.substring(0, metaData.indexOf(">", start) + 1);
            String afterStr = metaData.substring(metaData.indexOf("</dc:description>"));

            String newDescValue = jsonObject.toString();
            // The JSON text goes back into XML, so each '&' becomes "&amp;".
            newDescValue = newDescValue.replaceAll("&", "&amp;");

            metaData = beforeStr + newDescValue + afterStr;
            mediaInfo = new MediaInfo(mediaInfo.getCurrentURI(), metaData);
        } catch (Exception e) {
        }

        return mediaInfo;
    }

    /**
     * Returns the text of the first dc:title element, or "" when there is none or parsing fails.
     */
    private String getTitleFromMetadata(String metadata) {
        String ret = "";
        try {
            ret = "";
            metadata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + metadata;
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream inputStream = new ByteArrayInputStream(metadata.getBytes());
            xmlPullParser.setInput(inputStream, "UTF-8");
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                String str = xmlPullParser.getName();
                if (eventType == XmlPullParser.START_TAG && str.compareTo("dc:title") == 0) {
                    ret = xmlPullParser.nextText();
                    break;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Works like getTitleFromMetadata but reads the first dc:description; its callers parse the
     * text as a JSON object, and "" means there is no description.
     */
    private static String getDescriptionFromMetadata(String metadata) {
        String ret = "";
        try {
            ret = "";
            metadata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + metadata;
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream inputStream = new ByteArrayInputStream(metadata.getBytes());
            xmlPullParser.setInput(inputStream, "UTF-8");
            for (int eventType = xmlPullParser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = xmlPullParser.next()) {
                String str = xmlPullParser.getName();
                if (eventType == XmlPullParser.START_TAG && str.compareTo("dc:description") == 0) {
                    ret = xmlPullParser.nextText();
                    break;
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * With no player, an empty PositionInfo is returned instead of null.
     */
    public PositionInfo getCurrentPositionInfo() {
        MediaPlayerControl player = currentPlayer.get();
        if (player == null) {
            return new PositionInfo();
        } else {
            return player.getPositionInfo();
        }
    }

    public void seekTo(long pos) {
        MediaPlayerControl player = currentPlayer.get();
        if (player != null) {
            player.seekTo(pos);
        }
    }

    public void next() {
        MediaPlayerControl player = currentPlayer.get();
        if (player != null) {
            player.next();
        }
    }

    /**
     * Only IjkPlayerActivity supports preloading; for any other player, or none, the URI is
     * ignored.
     */
    public void setNextUri(String uri) {
        MediaPlayerControl ijkPlayer = currentPlayer.get();
        if (ijkPlayer != null && ijkPlayer instanceof IjkPlayerActivity) {
            ((IjkPlayerActivity) ijkPlayer).preloadNext(uri);
        }
    }

    /**
     * With no player, the reported state is STOPPED.
     */
    public TransportInfo getTransportInfo() {
        MediaPlayerControl player = currentPlayer.get();
        if (player == null) {
            return new TransportInfo(TransportState.STOPPED);
        } else {
            return player.getTransportInfo();
        }
    }

    public String getCurrentVideoID() {
        return currentVideoID;
    }

    public boolean isReplay() {
        return isReplay;
    }

    public int getCurrentQuality() {
        return quality;
    }

    public String getPlaySrc() {
        return playSrc;
    }

    public String getTitle() {
        return title;
    }
}
