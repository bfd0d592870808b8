/*
 * Stand-in (stubs/) for the phone's media engine: it takes the place of MicroEmulator's Manager,
 * whose createPlayer(String) answers null. It opens files through the emulator's FileConnection
 * and answers a FilePlayer, which keeps the time of the file but decodes and shows nothing.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class Manager {

	private Manager() {
	}

	/** Video: .3gp, .mp4; sound: .wav, .mp3. A missing file throws IOException. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.indexOf(':') < 0) throw new MediaException("Malformed locator: " + locator);
		String name = locator.toLowerCase();
		String type = null;
		if (name.endsWith(".3gp")) type = "video/3gpp";
		if (name.endsWith(".mp4")) type = "video/mp4";
		if (name.endsWith(".wav")) type = "audio/x-wav";
		if (name.endsWith(".mp3")) type = "audio/mpeg";
		FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
		try {
			if (!file.exists()) throw new IOException("No such file: " + locator);
			if (type == null) throw new MediaException("Unsupported type: " + locator);
			InputStream in = new BufferedInputStream(file.openInputStream());
			try {
				return new FilePlayer(type, duration(type, in));
			} finally {
				in.close();
			}
		} finally {
			file.close();
		}
	}

	/** The duration in microseconds: WAV through javax.sound, MP4 and 3GP from the movie header box. */
	static long duration(String type, InputStream in) {
		try {
			if (type.equals("audio/x-wav")) {
				AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
				if (format.getFrameLength() < 0) return Player.TIME_UNKNOWN;
				return (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
			}
			if (type.startsWith("video/")) return movieDuration(new DataInputStream(in));
		} catch (Exception e) {
			// unreadable header
		}
		return Player.TIME_UNKNOWN;
	}

	/** Walks the boxes into 'moov' and reads timescale and duration from 'mvhd'. */
	static long movieDuration(DataInputStream data) throws IOException {
		while (true) {
			long size = data.readInt() & 0xffffffffL;
			String type = new String(new byte[] {data.readByte(), data.readByte(), data.readByte(), data.readByte()}, "ISO-8859-1");
			long header = 8;
			if (size == 1) {
				size = data.readLong();
				header = 16;
			}
			if (type.equals("moov")) continue;
			if (type.equals("mvhd")) {
				int version = data.readUnsignedByte();
				skip(data, 3 + (version == 1 ? 16 : 8));
				long timescale = data.readInt() & 0xffffffffL;
				long duration = version == 1 ? data.readLong() : data.readInt() & 0xffffffffL;
				return duration * 1000000 / timescale;
			}
			if (size < header) return Player.TIME_UNKNOWN;
			skip(data, size - header);
		}
	}

	private static void skip(InputStream in, long count) throws IOException {
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped <= 0) {
				if (in.read() < 0) throw new EOFException();
				skipped = 1;
			}
			count -= skipped;
		}
	}
}
