package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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
}
