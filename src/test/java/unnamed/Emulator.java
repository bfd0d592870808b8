package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import VideoPlayer.MainCl;

/**
 * Starts MainCl once per test JVM, as MicroEmulator's headless runner does, with the emulator's
 * file system under a temporary home; reset() gives each test an empty playlist on screen.
 */
final class Emulator {
	static MainCl midlet;
	static File root; // the folder behind file:///c/

	static MainCl reset() throws Exception {
		if(midlet==null){
			File home=Files.createTempDirectory("videoplayer").toFile();
			System.setProperty("user.home",home.getPath());
			root=new File(home,".microemulator/filesystem/c");
			root.mkdirs();
			Headless.main(new String[]{"--rms","memory","--appclassloader","system","--impl","org.microemu.cldc.file.FileSystem",
					"VideoPlayer.MainCl","--propertiesjad","VideoPlayer.jad"});
			for(int i=0;i<200 && !(MIDletBridge.getCurrentMIDlet() instanceof MainCl);i++) Thread.sleep(50);
			midlet=(MainCl)MIDletBridge.getCurrentMIDlet();
			settle();
		}
		VideoCanvas canvas=midlet.player;
		canvas.closePlayer();
		canvas.playlistSize=0;
		canvas.currentIndex=0;
		midlet.initSettings();
		midlet.saveSettings();
		try{
			RecordStore.deleteRecordStore("vpplaylist");
		}catch(RecordStoreException e){}
		canvas.showScreen("playlist");
		midlet.display.setCurrent(canvas);
		settle();
		return midlet;
	}

	/** Waits until the emulator's event thread has done what is queued, such as setCurrent. */
	static void settle() throws InterruptedException {
		final CountDownLatch done=new CountDownLatch(1);
		midlet.display.callSerially(new Runnable(){
			public void run(){ done.countDown(); }
		});
		done.await(5,TimeUnit.SECONDS);
	}

	static void add(String path) throws Exception {
		midlet.player.commandAction(midlet.player.addCommand,midlet.player);
		midlet.addNameField.setString(path);
		midlet.commandAction(midlet.addOkCommand,midlet.addForm);
		settle();
	}

	/** A silent 8 kHz WAV file in the emulator's file system; answers its URL. */
	static String wav(String name, double seconds) throws Exception {
		int frames=(int)(8000*seconds);
		AudioInputStream sound=new AudioInputStream(new ByteArrayInputStream(new byte[frames]),new AudioFormat(8000,8,1,true,false),frames);
		AudioSystem.write(sound,AudioFileFormat.Type.WAVE,new File(root,name));
		return "file:///c/"+name;
	}

	/** A file of the MP4 boxes 'ftyp' and 'moov' with its movie header 'mvhd' (timescale 1000). */
	static String mp4(String name, int seconds) throws Exception {
		DataOutputStream out=new DataOutputStream(new FileOutputStream(new File(root,name)));
		out.writeInt(16);
		out.writeBytes("ftypisom");
		out.writeInt(0);
		out.writeInt(8+28);
		out.writeBytes("moov");
		out.writeInt(28);
		out.writeBytes("mvhd");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1000);
		out.writeInt(seconds*1000);
		out.close();
		return "file:///c/"+name;
	}

	static boolean started() {
		return midlet.player.mediaPlayer!=null && midlet.player.mediaPlayer.getState()==Player.STARTED;
	}
}
