/*
 * Stand-in (stubs/) for the phone's media player, which MicroEmulator lacks. It decodes and shows
 * nothing: its media time runs on the clock while started, it stops with END_OF_MEDIA at the
 * duration, it keeps the volume level and mute, and for video its snapshot is a blank PNG frame.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

final class FilePlayer implements Player, VolumeControl, VideoControl {
	private final String contentType;
	private final long duration;
	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
	private final Timer timer = new Timer(true);
	private TimerTask endTask;
	private int state = UNREALIZED;
	private long mediaTime; // when last started, stopped or set
	private long startedAt; // the clock then, while started
	private int level = 100;
	private boolean muted;

	FilePlayer(String contentType, long duration) {
		this.contentType = contentType;
		this.duration = duration;
		MIDletBridge.addMediaPlayer(this); // the emulator closes it when the MIDlet ends
	}

	public synchronized void realize() {
		if (state == CLOSED) throw new IllegalStateException("closed");
		if (state == UNREALIZED) state = REALIZED;
	}

	public synchronized void prefetch() {
		realize();
		if (state == REALIZED) state = PREFETCHED;
	}

	/**
	 * Unlike JSR-135, this stub sends listeners no STARTED, STOPPED or CLOSED events, only
	 * END_OF_MEDIA.
	 */
	public synchronized void start() {
		prefetch();
		if (state == STARTED) return;
		state = STARTED;
		startedAt = System.currentTimeMillis();
		scheduleEnd();
	}

	public synchronized void stop() {
		if (state != STARTED) return;
		mediaTime = getMediaTime();
		state = PREFETCHED;
		scheduleEnd();
	}

	/**
	 * Does nothing here, where JSR-135 frees resources and returns a prefetched or started player
	 * to REALIZED.
	 */
	public void deallocate() {
	}

	public synchronized void close() {
		stop();
		state = CLOSED;
		timer.cancel();
		MIDletBridge.removeMediaPlayer(this);
	}

	public synchronized long setMediaTime(long time) {
		if (time < 0) time = 0;
		if (duration != TIME_UNKNOWN && time > duration) time = duration;
		mediaTime = time;
		startedAt = System.currentTimeMillis();
		scheduleEnd();
		return time;
	}

	public synchronized long getMediaTime() {
		if (state != STARTED) return mediaTime;
		long time = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
		return duration != TIME_UNKNOWN && time > duration ? duration : time;
	}

	/** While started, END_OF_MEDIA is due when the media time reaches the duration. */
	private void scheduleEnd() {
		if (endTask != null) endTask.cancel();
		endTask = null;
		if (state != STARTED || duration == TIME_UNKNOWN) return;
		endTask = new TimerTask() {
			public void run() {
				synchronized (FilePlayer.this) {
					if (endTask != this) return;
					endTask = null;
					mediaTime = duration;
					state = PREFETCHED;
				}
				for (int i = 0; i < listeners.size(); i++)
					listeners.elementAt(i).playerUpdate(FilePlayer.this, PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
			}
		};
		timer.schedule(endTask, Math.max(0, (duration - mediaTime) / 1000));
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The count is ignored, where JSR-135 replays the media that many times.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String type) {
		if (type.endsWith("VolumeControl")) return this;
		if (type.endsWith("VideoControl") && contentType.startsWith("video/")) return this;
		return null;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		return this.level;
	}

	public int getLevel() {
		return level;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public void setVisible(boolean visible) {
	}

	/**
	 * The image type is ignored: this always gives a 176x144 PNG, where JSR-135 uses the requested
	 * format.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(176, 144, BufferedImage.TYPE_INT_RGB), "png", png);
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
		return png.toByteArray();
	}
}
