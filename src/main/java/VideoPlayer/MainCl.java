/*
 * Runs as the MIDlet that owns the display and builds the forms, lists and alert around the
 * VideoCanvas player, and it handles the commands of all these screens in one commandAction.
 * Settings are held in a fixed array of key/value Setting pairs. They are loaded from the record
 * store mlvideoudaje and written back to it as one record of UTF string pairs. Saved playlists are
 * kept in the record store vpplaylist, with one record each holding a name, a count and that many
 * paths. Screen texts are looked up through localize, which reads the jazyk setting, so
 * initSettings and loadSettings must run before any screen is built. commandAction tells screens
 * apart by comparing the Displayable and the Command with the fields set by the latest build of
 * each screen.
 */
package VideoPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.VideoCanvas;
import unnamed.Setting;
import unnamed.PlaylistItem;

public class MainCl extends MIDlet implements CommandListener {
	
	// premenna s odkazom na samotny displej na ktorom je aplikacia zobrazovana
	public Display display;
	
	// samotny prehravac
	public VideoCanvas player;
	
	// formular pre pridanie suboru do playlistu
	public Form addForm; // formular
	public TextField addNameField; // vstupne policko pre nazov suboru
	public Command addOkCommand; // prikaz na potvrdenie
	public Command addBackCommand; // prikaz na navrat do playera
	
	// premenne pre hlavne menu:
	public String[] menuItems;
	/**
	 * Built only by createMenu. showSettings("menu") displays it, so createMenu must run before
	 * any settings OK or Back is handled.
	 */
	public List menuList;
	public Command menuBackCommand;
	
	// premenne pre formular pre zobrazenie nastaveni: 
	public Form settingsForm = new Form(""); // formular samotny
	/**
	 * startApp creates the first instances, and showSettings replaces both on every call.
	 * commandAction tests cmd against these two without checking disp, so they must stay unique to
	 * the settings form.
	 */
	public Command settingsOkCommand; // prikaz na potvrdenie
	public Command settingsBackCommand; // prikaz na navrat do menu
	public TextField firstValueField; // prve vstupne policko (pouziva sa ako jedine policko pri screenshot a r)
	public TextField secondValueField; // druhe vstupne policko (g)
	public TextField thirdValueField; // tretie vstupne policko (b)
	public ChoiceGroup optionGroup; // miesto pre vyber z moznosti ktorych je ina velkost v poduzivani aplikacie
	public ChoiceGroup playlistEndGroup; // miesto pre vyber z moznosti pre koniec playlistu
	/**
	 * Compared with == against string literals in showSettings and commandAction, so it must hold
	 * one of those literals. The same text built at runtime would match no branch.
	 */
	public String category; // aktualna kategoria nastaveni
	
	// premenne pre ukladanie a citanie udajov z recordstore:
	public Setting[] settings; // pole so vsetkymi nastaveniami
	/**
	 * Shared by showPlaylist, the settings methods and commandAction. Each use opens the store
	 * again into this field instead of relying on an earlier open.
	 */
	public RecordStore recordStore; // obchod so zaznamami
	public RecordEnumeration recordEnumeration; // enumeration pre precitanie zaznamov jeden po druhom
	public ByteArrayInputStream inputBuffer; // vstupny buffer
	public DataInputStream dataInput; // stream pre ziskanie dat z bufferu
	public ByteArrayOutputStream outputBuffer; // vystupny buffer
	public DataOutputStream dataOutput; // stream pre ulozenie dat do bufferu
	
	// premenne pre formular pre ulozenie playlistu:
	public Form savePlaylistForm; // formular
	public Command saveOkCommand; // command pre ulozenie playlistu
	public Command saveBackCommand; // command pre navrat do playera
	public TextField playlistNameField; // policko pre nazov playlistu
	
	// premenne pre formular pre zobrazenie ulozenych playlistov:
	public List playlistList; // zoznam playlistov
	public Command removeCommand; // command pre vymazanie playlistu
	public Command playlistBackCommand; // command pre navrat do playera
	
	// premenne pre formular pre skok na dany cas:
	public Form gotoForm; // formular
	public Command gotoOkCommand; // command pre potvrdenie
	public Command gotoBackCommand; // command pre navrat do playera
	public TextField hoursField; // hodiny
	public TextField minutesField; // minuty
	public TextField secondsField; // sekundy
	public ChoiceGroup timeModeGroup; // miesto pre vyber modu (ci sa ma ist na dany cas, cas vpred alebo cas vzad)
	
	// premenne pre formular pre nastavenie hlasitosti a vypinanie a zapinanie zvuku:
	public Form volumeForm; // formular
	public Command volumeOkCommand; // command pre ulozenie nastaveni
	public Command volumeBackCommand; // command pre navrat do playera
	public ChoiceGroup soundGroup; // ChoiceGroup pre zvol ci ma byt zvuk zapnuty alebo vypnuty
	public Gauge volumeGauge; // gauge pre nastavenie hlasitosti
	
	// premenne pre alert
	public Alert alert; // alert
	public Command alertOkCommand; // command pre navrat
	public Displayable previousDisplay; // predchada obrazovka
	
	// globalne premenne: pole s textami v roznych jazykoch
	public String[][] languageStrings = {
			// anglictina:
		{ "version",
			"Author of the program",
			"is not responsible for",
			"any possible losses",
			"made by using of the",
			"program.",
			"Terms of use:",
			"More informations",
			"and new versions:",
			"left",
			"- previous file",
			"right",
			"- next file",
			"up",
			"- volume up",
			"down",
			"- volume down",
			"- open random file",
			"- open again",
			"- make picture",
			"- go to time...",
			"- volume...",
			"- sound on/off",
			"- 20 seconds back",
			"- 20 seconds forward",
			"video",
			"sound",
			"There are not any files in this directory.",
			"There are not any \nfiles in the playlist.\nUse Add option to add\nfiles to your\nplaylist.",
			"Add",
			"Play",
			"Back to the video",
			"Remove",
			"Remove all",
			"Random order",
			"Settings",
			"Open",
			"Save",
			"Help...",
			"About...",
			"Exit",
			"Back",
			"Volume",
			"Go to...",
			"Exit",
			"Select",
			"All videos",
			"All sounds",
			"All",
			"Back",
			"Cancel",
			"OK",
			"Error while opening the file",
			"Unsupported type",
			"Directory",
			"OK",
			"Back",
			"Volume",
			"OK",
			"Back",
			"no sound",
			"OK",
			"Go to...",
			"Hours:",
			"Minutes:",
			"Seconds:",
			"Go:",
			"to this time",
			"forward",
			"back",
			"OK",
			"Back",
			"Open",
			"There are not any saved playlists.",
			"Delete",
			"Back",
			"Save",
			"Name:",
			"new",
			"OK",
			"Back",
			"Add",
			"OK",
			"Back",
			"File name:",
			"Back",
			"Playing",
			"Play order",
			"Graphics",
			"Screenshots",
			"Language",
			"Settings",
			"Back",
			"End of the file:",
			"Open next",
			"Repeat file",
			"Stop",
			"End of the playlist:",
			"Play from the beginning",
			"Stop",
			"OK",
			"Back",
			"Play order:",
			"Forwards",
			"Backwards",
			"Random",
			"OK",
			"Back",
			"Background color:",
			"OK",
			"Back",
			"Save into:",
			"OK",
			"Back",
			"Language:",
			"This option will take effect after restarting of the application.",
			"- show time",
			"Enter name"},
			// slovencina:
			{ "verzia",
				"Autor programu",
				"nie je zodpovedný",
				"za akékoľvek škody",
				"spôsobené používaním",
				"programu.",
				"Podmienky používania:",
				"Viac informácií",
				"a nové verzie:",
				"vľavo",
				"- predchádzajúci súbor",
				"vpravo",
				"- ďalší súbor",
				"hore",
				"- zvýšiť hlasitosť",
				"dole",
				"- znížiť hlasitosť",
				"- náhodný súbor",
				"- znovu otvoriť",
				"- obrázok",
				"- prejsť na...",
				"- hlasitosť...",
				"- zapnúť/vypnúť zvuk",
				"- o 20 sekúnd dozadu",
				"- o 20 sekúnd dopredu",
				"video",
				"zvukový súbor",
				"Adresár neobsahuje žiadne súbory.",
				"Playlist neobsahuje\nžiadne súbory.\nPoužite možnosť\nPRIDAŤ pre pridanie\nsúborov do playlistu.",
				"Pridať",
				"Prehrať",
				"Späť na video",
				"Vymazať",
				"Vymazať všetko",
				"Náhodné",
				"Nastavenia",
				"Otvoriť",
				"Uložiť",
				"Ovládanie...",
				"O aplikácii...",
				"Koniec",
				"Späť",
				"Hlasitosť",
				"Prejsť na...",
				"Koniec",
				"Vybrať",
				"Všetky videá",
				"Všetky zvukové súbory",
				"Všetky",
				"Späť",
				"Zrušiť",
				"OK",
				"Chyba pri otváraní súboru",
				"Nepodporovaný typ",
				"Priečinok",
				"OK",
				"Späť",
				"Hlasitosť",
				"OK",
				"Späť",
				"bez zvuku",
				"OK",
				"Prejsť na...",
				"Hodiny:",
				"Minúty:",
				"Sekundy:",
				"Prejsť:",
				"na tento čas",
				"o tento čas ďalej",
				"o tento čas späť",
				"OK",
				"Späť",
				"Otvoriť",
				"Neboli nájdené žiadne uložené playlisty.",
				"Vymazať",
				"Späť",
				"Uložiť",
				"Názov súboru:",
				"nový",
				"OK",
				"Späť",
				"Pridať",
				"OK",
				"Späť",
				"Názov súboru:",
				"Späť",
				"Prehrávanie",
				"Poradie",
				"Grafika",
				"Screenshot",
				"Jazyk",
				"Nastavenia",
				"Späť",
				"Po skončení prehrávania:",
				"Otvoriť ďalšie",
				"Opakovať",
				"Zastaviť",
				"Po skončení zoznamu:",
				"Pokračovať od začiatku",
				"Zastaviť",
				"OK",
				"Späť",
				"Poradie prehrávania:",
				"Dopredu",
				"Dozadu",
				"Náhodné",
				"OK",
				"Späť",
				"Farba pozadia:",
				"OK",
				"Späť",
				"Uložiť do:",
				"OK",
				"Späť",
				"Jazyk:",
				"Zmeny sa prejavia až pri ďalšom spustení programu.",
				"- zobraziť čas",
				"Zadať názov"},
				// cestina:
				{ "verze",
					"Autor programu",
					"není zodpovědný",
					"za jakékoliv škody",
					"způsobené užíváním",
					"programu.",
					"Podmínky používání:",
					"Více informací",
					"a nové verze:",
					"vlevo",
					" - předchozí soubor",
					"vpravo",
					" - další soubor",
					"nahoře",
					" - zvýšit hlasitost",
					"dole",
					" - snížit hlasitost",
					" - náhodný soubor",
					" - znovu otevřít",
					" - obrázek",
					" - přejít na…",
					" - hlasitost…",
					" - zapnout/vypnout zvuk",
					" - o 20 sekund dozadu",
					" - o 20 sekund dopředu",
					"video",
					"zvukový soubor",
					"Adresář neobsahuje žádné soubory",
			"Playlist neobsahuje\nžádné soubory.\n Použijte možnost\npřidat pro přidání\nsouborů do playlistu",
			"Přidat",
			"Přehrát",
			"Zpět na video",
			"Vymazat",
			"Vymazat vše",
			"Náhodné",
			"Nastavení",
			"Otevřít",
			"Uložit",
			"Ovládání...",
			"O aplikaci…",
			"Konec",
			"Zpět",
			"Hlasitost",
			"Přejít na",
			"Konec",
			"Vybrat",
			"Všechny videa",
			"Všechny zvukové soubory",
			"Všechno",
			"Zpět",
			"Zrušit",
			"OK",
			"Chyba při otvírání souboru",
			"Nepodporovaný typ",
			"Adresář",
			"OK",
			"Zpět",
			"Hlasitost",
			"OK",
			"Zpět",
			"Bez zvuku",
			"OK",
			"Přejít na…",
			"Hodiny:",
			"Minuty:",
			"Sekundy:",
			"Přejít:",
			"na tento čas",
			"o tento čas dále",
			"o tento čas zpět",
			"OK",
			"Zpět",
			"Otevřít",
			"Nebyli nalezené žádné uložené playlisty",
			"Vymazat",
			"Zpět",
			"Uložit",
			"Název souboru:",
			"nový",
			"OK",
			"Zpět",
			"Přidat",
			"OK",
			"Zpět",
			"Název souboru:",
			"Zpět",
			"Přehrávání",
			"Pořadí",
			"Grafika",
			"Screenshot",
			"Jazyk",
			"Nastavení",
			"Zpět",
			"Po skončení přehrávání",
			"Otevřít další",
			"Opakovat",
			"Zastavit",
			"Po skončení seznamu",
			"Pokračovat od začátku",
			"Zastavit",
			"OK",
			"Zpět",
			"Pořadí přehrávání",
			"Dopředu",
			"Dozadu",
			"Náhodné",
			"OK",
			"Zpět",
			"Barva pozadí",
			"OK",
			"Zpět",
			"Uložit do:",
			"OK",
			"Zpět",
			"Jazyk:",
			"Změny se projeví až po dalším spuštění programu",
			"- zobrazit čas",
			"Zadat název"}
	};
	
	/**
	 * Picks the row by the jazyk setting and the text by position, so with jazyk "1" the call
	 * localize(73) reads row 1, entry 73. The setting is parsed on every call, so a jazyk value
	 * that is not an int in the range 0 to 2 makes every screen build throw.
	 */
	public final String localize(final int index){ return languageStrings[getIntSetting("jazyk")][index]; }
	
    /**
     * Scratch buffer for the last record read or written. It is reused by showPlaylist, the
     * settings methods and the playlist save.
     */
    public byte[] recordBytes = null;
	
    /**
     * Builds the volume screen from the player's current state. The gauge runs from 0 to 10, so
     * player.volume is shown in steps of ten: 75 shows as 7, and commandAction multiplies back,
     * turning that 7 into 70. Check box 0 mirrors player.muted.
     */
    public final void showVolumeForm() {
    	volumeForm=new Form(localize(57));
    	volumeOkCommand=new Command(localize(58),Command.SCREEN,1);
        volumeBackCommand=new Command(localize(59),Command.BACK,2);
        soundGroup=new ChoiceGroup("",ChoiceGroup.MULTIPLE);
        soundGroup.append(localize(60),null);
        soundGroup.setSelectedIndex(0,player.muted);
        volumeGauge=new Gauge("",true,10,player.volume/10);
        volumeForm.append(volumeGauge);
        volumeForm.append(soundGroup);
        volumeForm.setCommandListener(this);
        volumeForm.addCommand(volumeOkCommand);
        volumeForm.addCommand(volumeBackCommand);
    	display.setCurrent(volumeForm);
    }
 
    /**
     * Shows s with a single OK command. On OK, commandAction switches to returnDisplay, so the
     * caller chooses where the user lands. Each call replaces alert and alertOkCommand, so only
     * the newest alert's OK is recognized.
     */
    public final void showAlert(final String s,final Displayable returnDisplay){
        alert=new Alert("");
        alert.setString(s);
        alertOkCommand=new Command(localize(61),Command.SCREEN,1);
        alert.setCommandListener(this);
        alert.addCommand(alertOkCommand);
        previousDisplay=returnDisplay;
        display.setCurrent(alert);
    }
    
    /**
     * Builds the form but does not display it. Each NUMERIC field takes two digits, so hours,
     * minutes and seconds each range from 0 to 99. The choice indexes are read in commandAction as
     * 0 for the given time, 1 for forward and 2 for back.
     */
    public final void createGotoForm() {
    	gotoForm=new Form(localize(62));
    	hoursField=new TextField(localize(63),"0",2,TextField.NUMERIC);
    	minutesField=new TextField(localize(64),"0",2,TextField.NUMERIC);
    	secondsField=new TextField(localize(65),"0",2,TextField.NUMERIC);
    	timeModeGroup=new ChoiceGroup(localize(66),ChoiceGroup.EXCLUSIVE);
    	timeModeGroup.append(localize(67),null);
    	timeModeGroup.append(localize(68),null);
    	timeModeGroup.append(localize(69),null);
    	gotoForm.append(hoursField);
    	gotoForm.append(minutesField);
    	gotoForm.append(secondsField);
    	gotoForm.append(timeModeGroup);
    	gotoForm.setCommandListener(this);
    	gotoOkCommand=new Command(localize(70),Command.SCREEN,1);
	gotoBackCommand=new Command(localize(71),Command.BACK,2);
    	gotoForm.addCommand(gotoOkCommand);
	gotoForm.addCommand(gotoBackCommand);
    }
	
    /**
     * Lists saved playlists by reading only the leading UTF name of each vpplaylist record. List
     * position i stands for the i-th record of an enumeration over the same store. The remove and
     * open branches of commandAction rebuild that enumeration to turn the selected position back
     * into a record ID. When no name is read, an alert over the player appears instead of the
     * list.
     */
    public final void showPlaylist() {                        
        playlistList=new List(localize(72),List.IMPLICIT);
        int count=0;
        try{
            recordStore=RecordStore.openRecordStore("vpplaylist",true);
            // A null filter and a null comparator enumerate every record. rebuild refreshes the
            // enumeration before it is read.
            recordEnumeration=recordStore.enumerateRecords(null,null,true);
            recordEnumeration.rebuild();
            // Runs getNumRecords times with one nextRecord each, so each record is read once. A
            // record whose name fails to read is skipped and not counted.
            for(int i=0;i<recordStore.getNumRecords();i++){
                recordBytes=recordEnumeration.nextRecord();
                inputBuffer=new ByteArrayInputStream(recordBytes);
                dataInput=new DataInputStream(inputBuffer);
                try{
                    playlistList.append(dataInput.readUTF(),null);
                    count++;
                }catch(IOException e){}
            }
        }catch(RecordStoreException e){}
        // Closed in its own try so the close is attempted even when reading threw.
        try{
            recordStore.closeRecordStore();
        }catch(RecordStoreException e){}
        // A count of 0 covers both an empty store and a store whose names all failed to read.
        if(count==0) showAlert(localize(73),player);
        else{                             
            playlistList.setCommandListener(this);
            removeCommand=new Command(localize(74),Command.SCREEN,2);
            playlistBackCommand=new Command(localize(75),Command.BACK,3);
            playlistList.addCommand(removeCommand);
            playlistList.addCommand(playlistBackCommand);
            display.setCurrent(playlistList);
        }    
    }
    
    /**
     * Builds the save form without displaying it. The name field starts with entry 78 and holds up
     * to 40 characters. Its text becomes the leading UTF string of the saved record, which
     * showPlaylist lists.
     */
    public final void createSaveForm(){
        savePlaylistForm=new Form(localize(76));
        playlistNameField=new TextField(localize(77),localize(78),40,TextField.ANY);
        savePlaylistForm.append(playlistNameField);
        savePlaylistForm.setCommandListener(this);
        saveOkCommand=new Command(localize(79),Command.SCREEN,1);
        saveBackCommand=new Command(localize(80),Command.BACK,2);
        savePlaylistForm.addCommand(saveOkCommand);
        savePlaylistForm.addCommand(saveBackCommand);
    }
         
    /**
     * Creates the eight known keys with their defaults. It must run before loadSettings and before
     * any localize call, since both look keys up in this array. The jazyk default "0" makes
     * localize use row 0 when nothing is stored.
     */
    public final void initSettings(){
        settings=new Setting[8];
        settings[0]=new Setting("prehravanie_koniecvidea","0");
        settings[1]=new Setting("prehravanie_koniecplaylistu","0");
        settings[2]=new Setting("poradie","0");
        settings[3]=new Setting("jazyk","0");
        settings[4]=new Setting("grafika_pozadie_r","0");
        settings[5]=new Setting("grafika_pozadie_g","0");
        settings[6]=new Setting("grafika_pozadie_b","0");
        settings[7]=new Setting("screenshot","");
    }
          
    /**
     * Reads record 1 of mlvideoudaje as up to settings.length pairs of UTF key and value and
     * applies each pair through setSetting. Pairs may therefore come in any order, but every key
     * must be one initSettings created. A pair that fails to read is skipped, so a shorter record
     * leaves the rest at their defaults. A missing record 1 throws a RecordStoreException, which
     * is caught, and all defaults stay.
     */
    public final void loadSettings(){
        try{
            recordStore=RecordStore.openRecordStore("mlvideoudaje",true);
            if(RecordStore.listRecordStores().length>0){
                recordBytes=recordStore.getRecord(1);
                inputBuffer=new ByteArrayInputStream(recordBytes);
                dataInput=new DataInputStream(inputBuffer);
                for(int i=0;i<settings.length;i++)
                    try{
                        setSetting(dataInput.readUTF(),dataInput.readUTF());
                    }catch(IOException e){}
            }
        }catch(RecordStoreException e){}
        try{
            recordStore.closeRecordStore();
        }catch(RecordStoreException e){}
    }
    
    /**
     * Replaces the stored settings with a single record holding every key/value pair as UTF
     * strings, the layout loadSettings reads back.
     */
    public final void saveSettings(){
        try{
            // Deleting the store first means the store created below starts its record IDs anew,
            // so the one record added gets ID 1, which is the ID loadSettings asks for. A failed
            // delete, such as when no store exists yet, is ignored.
            RecordStore.deleteRecordStore("mlvideoudaje");
        }catch (RecordStoreException e){}               
        try{
            recordStore=RecordStore.openRecordStore("mlvideoudaje",true);
            while(recordStore.getNumRecords()>0)
                recordStore.deleteRecord(1);
            outputBuffer=new ByteArrayOutputStream();
            dataOutput=new DataOutputStream(outputBuffer);
            for(int i=0;i<settings.length;i++)
                try{
                    dataOutput.writeUTF(settings[i].key);
                    dataOutput.writeUTF(settings[i].value);
                }catch (IOException e){}
            // writeUTF puts a two-byte length before the bytes. The pair "jazyk" and "1" therefore
            // takes 7 + 3 = 10 bytes of the record.
            recordBytes=outputBuffer.toByteArray();
            recordStore.addRecord(recordBytes,0,recordBytes.length);
        }catch(RecordStoreException e){}
        try{
            recordStore.closeRecordStore();
        }catch(RecordStoreException e){}
    }
    
    /**
     * Linear search by exact key that returns -1 for an unknown key. The four accessors below
     * index the array with that result directly, so any key not created in initSettings makes them
     * throw ArrayIndexOutOfBoundsException.
     */
    public final int indexOfSetting(final String id){
        int index=-1;
        for(int i=0;i<settings.length;i++)
            if(settings[i].key.equals(id)) {
                index=i;
                break;
            }
        return index;
    }
    
    public final void setSetting(final String id, final String value){
        settings[indexOfSetting(id)].value=value;
    }
    
    /**
     * Stores the number as decimal text, so choice index 2 becomes "2".
     */
    public final void setIntSetting(final String id,final int value){
        settings[indexOfSetting(id)].value=""+value;
    }
    
    public final String getSetting(final String id){
        return settings[indexOfSetting(id)].value;
    }
    
    /**
     * Parses the stored text with Integer.parseInt, which throws NumberFormatException for
     * anything that is not an int. Use it only for keys written as numbers, such as through
     * setIntSetting.
     */
    public final int getIntSetting(final String id){
        return Integer.parseInt(settings[indexOfSetting(id)].value);
    }
     
    /**
     * Asks for one path of up to 50 characters. On OK, commandAction appends it to the end of the
     * player's playlist.
     */
    public final void showAddForm() {
        addForm=new Form(localize(81));
        addOkCommand=new Command(localize(82),Command.SCREEN,1);
        addBackCommand=new Command(localize(83),Command.BACK,2);
        addNameField=new TextField(localize(84),"",50,TextField.ANY);
        addForm.append(addNameField);
        addForm.addCommand(addOkCommand);
        addForm.addCommand(addBackCommand);
        addForm.setCommandListener(this);
        display.setCurrent(addForm);
    }
                 
    public final void startApp(){
        // On a resume after pauseApp the screens, playlist and playback are kept as they are.
        if(player!=null) return;
        // Settings must be loaded before the first localize call, so they come before the commands
        // and the player are created.
        display=Display.getDisplay(this);
        initSettings();
        loadSettings();
        // The first settings commands use entries 55 and 56. showSettings removes and replaces
        // them for each category.
        settingsOkCommand=new Command(localize(55),Command.SCREEN,1);
        settingsBackCommand=new Command(localize(56),Command.BACK,2);
        player=new VideoCanvas(this,display);
        player.showScreen("playlist");
        display.setCurrent(player);
        // The listener is set once here because settingsForm is the same object for the whole run.
        settingsForm.setCommandListener(this);
    }
    
    /**
     * Goes straight to exitApp and notifyDestroyed. Settings are written only when a settings form
     * is confirmed with OK, not here.
     */
    public final void destroyApp(boolean unconditional){
        exitApp();
    }
    
    public final void pauseApp(){}

    /**
     * Dispatches by comparing disp and cmd with the screen and command fields by reference, so
     * only objects from the latest build of each screen are recognized. The tests are separate ifs
     * rather than else-if chains. The settings OK and Back tests at the end do not look at disp at
     * all.
     */
    public final void commandAction(Command cmd, Displayable disp){
		if(disp==alert)
			if(cmd==alertOkCommand) display.setCurrent(previousDisplay);
    	// OK and Back both return to the player and resume playback only when the player's
    	// wasPlaying flag is set. Only OK applies the gauge and the mute box.
    	if(disp==volumeForm){
    		if(cmd==volumeOkCommand){
    			player.volume=volumeGauge.getValue()*10;
    			player.muted=soundGroup.isSelected(0);
    			player.applyVolume();
    	    	display.setCurrent(player);
  		    	if(player.wasPlaying) player.resumePlayback();
    		}
    		if(cmd==volumeBackCommand){
    	    	display.setCurrent(player);
  		    	if(player.wasPlaying) player.resumePlayback();
    		}
    	}
    	if(disp==gotoForm){
    		if(cmd==gotoOkCommand){
    			// Media time is in microseconds, so 1 h 2 min 3 s gives 3600000000 + 120000000 +
    			// 3000000 = 3723000000. The L suffixes keep the hour and minute products in long;
    			// the seconds term stays int, which holds because the two-digit field caps it at
    			// 99000000. An empty field counts as 0. The group is EXCLUSIVE, so only one of
    			// the three seeks runs.
    			if(hoursField.getString().length()==0) hoursField.setString("0");
    			if(minutesField.getString().length()==0) minutesField.setString("0");
    			if(secondsField.getString().length()==0) secondsField.setString("0");
    			if(timeModeGroup.isSelected(0)) player.seekTo(Integer.parseInt(hoursField.getString())*3600L*1000000+Integer.parseInt(minutesField.getString())*60L*1000000+Integer.parseInt(secondsField.getString())*1000000);
    			// Forward adds the offset to the current media time. For example, 0 h 0 min 20 s
    			// from 60000000 seeks to 80000000.
    			if(timeModeGroup.isSelected(1)) player.seekTo(player.mediaPlayer.getMediaTime()+(Integer.parseInt(hoursField.getString())*3600L*1000000+Integer.parseInt(minutesField.getString())*60L*1000000+Integer.parseInt(secondsField.getString())*1000000));
    			// Back subtracts the same offset, so 20 s back from 60000000 seeks to 40000000.
    			if(timeModeGroup.isSelected(2)) player.seekTo(player.mediaPlayer.getMediaTime()-(Integer.parseInt(hoursField.getString())*3600L*1000000+Integer.parseInt(minutesField.getString())*60L*1000000+Integer.parseInt(secondsField.getString())*1000000));
    	    	display.setCurrent(player);
  		    	if(player.wasPlaying) player.resumePlayback();
    		}
    		if(cmd==gotoBackCommand){
    	    	display.setCurrent(player);
  		    	if(player.wasPlaying) player.resumePlayback();
    		}
    	}
    	if(disp==addForm){
    		if(cmd==addBackCommand) display.setCurrent(player);
    		if(cmd==addOkCommand){
    			// Stores the item at index playlistSize and then increments the size, so
    			// player.playlist must have a free slot there. An empty name is added like any
    			// other.
    			player.playlist[player.playlistSize]=new PlaylistItem(addNameField.getString(),player);
    			player.playlistSize++;
    			// The new last item becomes current: adding to a playlist of 3 gives size 4 and
    			// index 3.
    			player.currentIndex=player.playlistSize-1;
    			display.setCurrent(player);
    		}
    	}
    	// Back returns to the player and the remove command deletes the selected playlist. Any
    	// other command, including the implicit select of the list, loads the selected playlist.
    	if(disp==playlistList) {
    		if(cmd==playlistBackCommand) display.setCurrent(player);
    		else{
    			if(cmd==removeCommand){
                    try{
                        recordStore=RecordStore.openRecordStore("vpplaylist",true);
                        recordEnumeration=recordStore.enumerateRecords(null,null,true);
                        recordEnumeration.rebuild();
                        // Advances the enumeration selected-index + 1 times, so index ends as the
                        // record ID at the selected list position. Selecting the third entry,
                        // index 2, takes the third ID. This matches showPlaylist because both
                        // enumerate the same store with the same null filter and comparator.
                        int index=0;
                        for(int i=0;i<=playlistList.getSelectedIndex();i++)
                            index=recordEnumeration.nextRecordId();
                        recordStore.deleteRecord(index);
                        recordStore.closeRecordStore();
                    }
                    catch(RecordStoreException e){}
                    display.setCurrent(player);
                    // showPlaylist rebuilds the list, and the old selection is then clamped to the
                    // new size. Removing the last of 4 entries, at index 3, leaves 3 entries and
                    // moves the selection to 2. If none remain, showPlaylist shows its alert
                    // instead and the size 0 gives -1, so no selection is set.
                    int selectedIndex=playlistList.getSelectedIndex();
		    showPlaylist();
		    if(selectedIndex>playlistList.size()-1) selectedIndex=playlistList.size()-1;
		    if(selectedIndex>=0) playlistList.setSelectedIndex(selectedIndex,true);
    	    	}
    	    	else{
                    // Loading first empties the player's playlist. If the record cannot be read,
                    // the player is left with no items.
                    player.playlistSize=0;
                    try{
                        recordStore=RecordStore.openRecordStore("vpplaylist",true);
                        recordEnumeration=recordStore.enumerateRecords(null,null,true);
                        recordEnumeration.rebuild();
                        int index=0;
                        for(int i=0;i<=playlistList.getSelectedIndex();i++)
                            index=recordEnumeration.nextRecordId();
                        byte[] record=recordStore.getRecord(index);
                        inputBuffer=new ByteArrayInputStream(record);
                        dataInput=new DataInputStream(inputBuffer);
                        try{
                             String recordName=dataInput.readUTF(); //nacitame nazov playlistu
                             int size=dataInput.readInt(); //nacitame pocet poloziek
                             // Paths fill player.playlist from index 0 in stored order.
                             // playlistSize is set only after every read succeeds, so a partly
                             // read record leaves the size at 0.
                             for(int i=0;i<size;i++)
                                 player.playlist[i]=new PlaylistItem(dataInput.readUTF(),player);
                             player.playlistSize=size;
                        }catch(IOException e){}
        // currentIndex is reset to the first item only when something was loaded.
        if(player.playlistSize>0) player.currentIndex=0; 
                        // Shown first, so that an alert from openCurrent stays on top.
                        display.setCurrent(player);
                        player.openCurrent();
                        player.repaint();
                    }catch (RecordStoreException e){}
                    try{
                        recordStore.closeRecordStore();
                    }catch(RecordStoreException e){}
   		}       
	    }
	}
        if(disp==savePlaylistForm){
        	if(cmd==saveOkCommand){
                    try{
                        // Every save adds a new record, even if a playlist with the same name
                        // exists, so the open list shows both entries.
                        recordStore=RecordStore.openRecordStore("vpplaylist",true);
                        outputBuffer=new ByteArrayOutputStream();
                        dataOutput=new DataOutputStream(outputBuffer);
                        try{
                            // Record layout: UTF name, int count, then count UTF paths, which is
                            // the order the open branch reads them. A name "a" with two paths
                            // takes 3 bytes for the name and 4 for the count, followed by each
                            // path with its two-byte length.
                            dataOutput.writeUTF(playlistNameField.getString());
    			    dataOutput.writeInt(player.playlistSize);
    			    for (int i=0;i<player.playlistSize;i++)
                                dataOutput.writeUTF(player.playlist[i].path);
                        }catch(IOException e){}
                        recordBytes=outputBuffer.toByteArray();
                        recordStore.addRecord(recordBytes,0,recordBytes.length);
                    }catch(RecordStoreException e) {}
                    try{
                        recordStore.closeRecordStore();
                    }catch(RecordStoreException e){}
                    display.setCurrent(player);
        	}
		if(cmd==saveBackCommand) display.setCurrent(player);
	}
        // List positions map to actions: 0 returns to the player, and 1 to 5 open the settings for
        // prehravanie, poradie, grafika, screenshot and jazyk. This order must match menuItems in
        // createMenu.
        if(disp==menuList) {
            if(cmd==menuBackCommand) display.setCurrent(player);
            else
                switch(menuList.getSelectedIndex()){
                    case 0: display.setCurrent(player); break;
                    case 1: showSettings("prehravanie"); break;
		    case 2: showSettings("poradie"); break;
                    case 3: showSettings("grafika"); break;
                    case 4: showSettings("screenshot"); break;
                    case 5: showSettings("jazyk"); break;
                }
        }
        // Copies the widgets of the current category into settings. category tells which widgets
        // are live, since showSettings builds only those of the category it shows.
        if(cmd==settingsOkCommand){ //pre vsetky potvrdit...
            if(category=="prehravanie"){
                // Choice indexes are stored as numbers. Choosing the third end-of-file option
                // saves "2", and showSettings later selects index 2 from it.
                setIntSetting("prehravanie_koniecvidea",optionGroup.getSelectedIndex());
                setIntSetting("prehravanie_koniecplaylistu",playlistEndGroup.getSelectedIndex());
            }
            if(category=="poradie")
                setIntSetting("poradie",optionGroup.getSelectedIndex());
            if(category=="grafika"){
                // Colour components are stored as the text typed in the three fields, without
                // conversion.
                setSetting("grafika_pozadie_r",firstValueField.getString());
                setSetting("grafika_pozadie_g",secondValueField.getString());
                setSetting("grafika_pozadie_b",thirdValueField.getString());
            }
            if(category=="screenshot")
                setSetting("screenshot",firstValueField.getString());
            if(category=="jazyk")
                setIntSetting("jazyk",optionGroup.getSelectedIndex());
            // The menu screen is shown before saving. showSettings("menu") displays menuList, so
            // createMenu must have built it before any settings form is reached.
            showSettings("menu");
            saveSettings();
        }
        // Back returns to the menu without changing or saving any setting.
        if(cmd==settingsBackCommand)
            showSettings("menu");
    }
    
    /**
     * Builds the settings menu from entries 85 to 90, with entry 91 as its title, but does not
     * display it. The item order must match the switch in commandAction.
     */
    public final void createMenu(){
    	menuItems=new String[6];
        menuItems[0]=localize(85);
        menuItems[1]=localize(86);
        menuItems[2]=localize(87);
        menuItems[3]=localize(88);
        menuItems[4]=localize(89);
        menuItems[5]=localize(90);
    	menuList=new List(localize(91),List.IMPLICIT,menuItems,null);
    	menuBackCommand=new Command(localize(92),Command.BACK,1);
        menuList.addCommand(menuBackCommand);
    	menuList.setCommandListener(this);
    }
    
    /**
     * Refills the single settingsForm for category item. It creates that category's widgets with
     * the stored values selected, adds fresh OK and Back commands and displays the form. "menu"
     * shows menuList instead, and any other item leaves the form empty and the display unchanged.
     */
    public final void showSettings(final String item){
        // Removing the old items and commands before the fields are replaced keeps the form from
        // collecting duplicate widgets or OK and Back entries. After "menu" the form holds none.
        settingsForm.deleteAll();
        settingsForm.removeCommand(settingsOkCommand);
        settingsForm.removeCommand(settingsBackCommand);
        category=item;
        if(category=="prehravanie"){
            optionGroup=new ChoiceGroup(localize(93),ChoiceGroup.EXCLUSIVE);
            optionGroup.append(localize(94),null);
            optionGroup.append(localize(95),null);
            optionGroup.append(localize(96),null);
            // ChoiceGroup.setSelectedIndex throws IndexOutOfBoundsException for an index out of
            // range, so the stored value must be 0 to 2 here and 0 or 1 for playlistEndGroup
            // below.
            optionGroup.setSelectedIndex(getIntSetting("prehravanie_koniecvidea"),true);
            playlistEndGroup=new ChoiceGroup(localize(97),ChoiceGroup.EXCLUSIVE);
            playlistEndGroup.append(localize(98),null);
            playlistEndGroup.append(localize(99),null);
            playlistEndGroup.setSelectedIndex(getIntSetting("prehravanie_koniecplaylistu"),true);
            settingsForm.append(optionGroup);
            settingsForm.append(playlistEndGroup);
            settingsOkCommand=new Command(localize(100),Command.SCREEN,1);
            settingsBackCommand=new Command(localize(101),Command.BACK,2);
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }
        if(category=="poradie"){
            optionGroup=new ChoiceGroup(localize(102),ChoiceGroup.EXCLUSIVE);
            optionGroup.append(localize(103),null);
            optionGroup.append(localize(104),null);
            optionGroup.append(localize(105),null);
            optionGroup.setSelectedIndex(getIntSetting("poradie"),true);
            settingsForm.append(optionGroup);
            settingsOkCommand=new Command(localize(106),Command.SCREEN,1);
            settingsBackCommand=new Command(localize(107),Command.BACK,2);
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }
        if(category=="grafika"){
            // Each colour field takes up to three digits and starts with the stored text for its
            // component.
            firstValueField=new TextField("r:",getSetting("grafika_pozadie_r"),3,TextField.NUMERIC);
            secondValueField=new TextField("g:",getSetting("grafika_pozadie_g"),3,TextField.NUMERIC);
            thirdValueField=new TextField("b:",getSetting("grafika_pozadie_b"),3,TextField.NUMERIC);
            settingsForm.append(localize(108));
            settingsForm.append(firstValueField);
            settingsForm.append(secondValueField);
            settingsForm.append(thirdValueField);
            settingsOkCommand=new Command(localize(109),Command.SCREEN,1);
            settingsBackCommand=new Command(localize(110),Command.BACK,2);
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }
        if(category=="screenshot"){
            // The screenshot setting is shown and edited as free text of up to 128 characters.
            firstValueField=new TextField(localize(111),getSetting("screenshot"),128,TextField.ANY);
            settingsForm.append(firstValueField);
            settingsOkCommand=new Command(localize(112),Command.SCREEN,1);
            settingsBackCommand=new Command(localize(113),Command.BACK,2);
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }
        if(category=="jazyk"){
            // The language names are fixed text, not localized, and their order is the row order
            // of languageStrings, so the selected index is the row localize will use.
            optionGroup=new ChoiceGroup(localize(114),ChoiceGroup.EXCLUSIVE,new String[]{"English","slovenčina","čeština"},null);
            optionGroup.setSelectedIndex(getIntSetting("jazyk"),true);
            settingsForm.append(optionGroup);
            settingsForm.append(localize(115));
            // Here the OK label is literal text, while Back uses entry 56, the same entry startApp
            // uses.
            settingsOkCommand=new Command("OK",Command.SCREEN,1);
    	    settingsBackCommand=new Command(localize(56),Command.BACK,2);
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }
        if(category=="menu"){
            display.setCurrent(menuList);
        }
    }
    
    /**
     * Ends the MIDlet through notifyDestroyed without calling destroyApp, so nothing further runs
     * or is saved on this path.
     */
    public final void exitApp() {
        notifyDestroyed();
    }
}
