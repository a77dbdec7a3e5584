/*
 * Runs the whole game application. startApp loads the saved settings and writes them back, sets
 * the backlight, and shows a splash with a tune. It then loops on the main menu until Exit is
 * chosen, opening the shared game canvas for Continue or for a chosen level. Every screen waits by
 * polling: commandAction only records the command in static fields, and the menu, list, help,
 * about and settings methods check commandReceived or selectedCommand every 100 ms. Settings live
 * in the Cfg record store as one five-byte record, and resource data comes from one shared
 * forward-only stream whose offset is kept in streamPosition.
 */
package WelteVia;

import com.siemens.mp.game.Light;
import com.siemens.mp.game.MelodyComposer;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet object is also the command listener that the menu, help, about and settings screens
 * register, and its static fields are the state those static screen methods share.
 */
public class WelteVia extends MIDlet implements CommandListener {
	
	/**
	 * Built on the first Continue or level choice and kept for the life of the MIDlet, so later
	 * runs reuse the same canvas and only change its level.
	 */
	private ShiftGameCanvas game=null;
	/**
	 * Created lazily in showMainMenu and reused; it is also the screen shown again after Back on
	 * the list or after Exit.
	 */
	private ImageScreen menuScreen=null;
	/**
	 * Shown between leaving the menu list and the game appearing; showListMenu also returns to it
	 * after each list choice.
	 */
	public static Form loadingForm = null;
	/**
	 * Set once in the constructor; the static screen methods pass it as their command listener.
	 */
	public static WelteVia instance;
	static Display display;
	/**
	 * Open stream over the resource file, shared by readResourceBytes and readResourceImage; null
	 * until the first read.
	 */
	static InputStream resourceStream=null;
	/**
	 * Offset of the next unread byte in resourceStream, which lets the readers choose between
	 * skipping forward and reopening.
	 */
	static int streamPosition=0;
	private boolean running;
	
	/**
	 * One shared instance is added to every screen, so any screen's Back arrives as this same
	 * object.
	 */
	public static final Command backCommand = new Command("Zp\u011bt",Command.BACK , 1);
	
	/**
	 * Defaults used when no Cfg store exists; loadSettings overwrites them and saveSettings stores
	 * them as bytes 0 to 2.
	 */
	public static boolean soundEnabled = true;
	public static boolean lightEnabled = true;
	public static boolean vibrationEnabled = true;
	
	/**
	 * Stored as byte 3 of the settings record and capped at 15 on load; copied into the game
	 * canvas only when the canvas is first built.
	 */
	public static byte level = 0;		//used to store user selected level number
	public static byte spareSetting = 0;		//spare for additional settings variable
	
	//--------------------------------------------------------------------------------------------------------------
	
	//commandAction once receives command, remembers this one as last
	public static Command selectedCommand;
	
	/**
	 * Cleared and polled only by showMainMenu while it waits on the image screen; the other
	 * screens poll selectedCommand instead.
	 */
	public static boolean commandReceived;
	
	//WelteVia constructor, is run only once at the very beginning, sets display and global variables,
	//prepares MIDlet for running
	public WelteVia() {
		System.gc();
		instance=this;
		//setCurrent Display to this
		display=Display.getDisplay(this);
		//no command is received yet
		commandReceived = false;
	}
	
	//CommandListener commandAction method
	//remembers last command and lets the application to go on
	public void commandAction(Command c, Displayable d){
		// Any command, Back included, ends the current wait loop; the waiting code decides what it
		// means.
		commandReceived = true;
		// A waiting screen learns which command arrived only through this field; showListMenu
		// compares it with List.SELECT_COMMAND.
		selectedCommand = c;
	}
	
	//releases references to screens and terminates the application
	protected void destroyApp(boolean unconditional) {
		game=null;
		menuScreen=null;
		loadingForm=null;
		// Screen references are released and the display cleared before notifyDestroyed ends the
		// MIDlet.
		display.setCurrent(null);
		notifyDestroyed();
	}

	protected void pauseApp() {
		notifyPaused();
	}
	
	//runs WelteVia
	protected void startApp() {
		//start
		System.gc();
		//--------------------
		//load settings
		loadSettings();
		// Writing back straight after loading creates the store with defaults on first run and
		// persists the level once it has been capped at 15.
		saveSettings();
		// Any exception from the Light calls is ignored so that start-up carries on.
		try{
			if(lightEnabled){
				Light.setLightOn();
			}else{
				Light.setLightOff();
			}
		}catch(Exception e){
		}
		try{
			// Splash failures are swallowed so the menu still appears; the wait ends on a key
			// press or after 2500 ms.
			ImageScreen splashScreen=new ImageScreen(0);
			// The tune plays only if soundEnabled is set, and loadSettings has already set it by
			// this point.
			playMelody(0);
			splashScreen.waitKeyOrTimeout(2500);
			splashScreen=null;
		}catch(Exception e){
		}
		running = true;
		// startApp does not return while this loop runs: the whole application, every game
		// included, runs on the thread that called it and ends only through destroyApp after Exit.
		while(running){
			// Any other result, including -1 when showMainMenu throws, just shows the menu again.
			switch(showMainMenu()){
				case 0:
					try{
						// loadingForm is created inside showMainMenu, so it exists here.
						display.setCurrent(loadingForm);
						// The canvas is built once and reused; the saved level applies only on
						// first creation, while the level chooser overwrites it every time.
						if(game == null) {
							game = new ShiftGameCanvas();
							game.level = level;
						}
						// When runGame returns, the break leads back to showMainMenu.
						game.runGame();
					}
					catch(Exception e){
						// not much to do here...
					}
					break;
				case 1:
					try{
						// A negative result means Back was pressed in the chooser; 0 or more is
						// the level index handed to the canvas.
						int chosenLevel = LevelChooser.chooseLevel();
						if(chosenLevel>=0){
							display.setCurrent(loadingForm);
							if(game == null) {
								game = new ShiftGameCanvas();
							}
							game.level = chosenLevel;
							game.runGame();
						}else{
							//back button was pressed, return to main menu
							display.setCurrent(menuScreen);
						}
					}
					catch(Exception e){
						// not much to do here...
					}
					break;
				case 5:
					//exit, destroy application
					running = false;
					break;
			}
		}
		//exit was selected, close the application
		destroyApp(false);
	}
	
	//shows initial menu with options and about infos
	//returns index of the selected menu item or -1 if nothing was selected 
	int showMainMenu(){

		// Stays -1 until Continue, level choice, Exit or an unexpected index is picked; only those
		// end the outer loop.
		int result=-1;
		int selection=0;
		// Local to this call, so each new visit to the main menu starts the list on its first
		// item.
		int selectedIndex = 0;
		
		try{
			
			// result stays -1 while Back is pressed on the list, so the menu screen is shown again
			// and waits for a new command.
			while(result==-1){
				result=-1;
				commandReceived = false;
				//menu
				if(menuScreen == null) {
					menuScreen=new ImageScreen(1);
				}
				//puts command listener on
				menuScreen.setCommandListener(this);
				
				display.setCurrent(menuScreen);
				
				if(loadingForm==null){
					loadingForm=new Form("Nahr\u00e1v\u00e1m...");
				}
				
				//sets selectedCommand to null
				selectedCommand = null;
				
				//program waits here until a command is received
				while(commandReceived == false){
					Thread.yield();
					Thread.sleep(100);
				}
				
				boolean backFromSubmenu=false;
				
				// Help, About and Settings return straight to the list without waiting on
				// menuScreen again.
				do{
					backFromSubmenu = false;
					// loadingForm is passed as the screen to return to, so a plain form shows
					// after each choice until the next screen replaces it.
					selection = showListMenu(
							loadingForm, selectedIndex,
							"Pokra\u010duj ve h\u0159e", "V\u00fdb\u011br \u00farovn\u011b",
							"N\u00e1pov\u011bda","O programu",
							"Nastaven\u00ed","Konec");
					
					// The last choice is kept so the list reopens on the same item; after Back it
					// is -1, which setSelectedIndex rejects, and the try around it ignores that.
					selectedIndex = selection;
					switch(selection){
						case -1://backbutton was pressed
							break;
						case 0:
							//continue game
							display.setCurrent(loadingForm);
							result=selection;
							break;
						case 1:
							//level selection
							display.setCurrent(loadingForm);
							result=selection;
							break;
						case 2:
							//help
							showHelp();
							backFromSubmenu=true;
							break;
						case 3:
							//about
							showAbout();
							backFromSubmenu=true;
							break;
						case 4:
							//settings
							showSettings();
							// Settings are saved only after the settings screen has closed, not
							// inside showSettings.
							saveSettings();
							backFromSubmenu=true;
							break;
						case 5:
							//exit
							result=selection;
							display.setCurrent(menuScreen);
							break;
						// Reached only for an index above 5, which the six-item list cannot give;
						// the value is returned and startApp's switch ignores it.
						default:
							//anything here means user wants to go back (so go back)
							result=selection;
							display.setCurrent(menuScreen);
							break;
					}
					
				}while(backFromSubmenu);
			}
		}catch(Exception e){
		}
		
		//return value
		return result;
	}
	
	//reads bytes from resource file
	public static byte[] readResourceBytes(int count, int position){
		
		byte[] result = null;
		
		// streamPosition tracks how far the shared stream has been read. From 100, asking for 40
		// reopens and skips 40, asking for 150 skips 50, and either way it ends at position +
		// count. Returns null if opening or reading throws.
		try{
			//check if resource stream is initiated (first use)
			if(resourceStream==null){
				//initiate resource stream
				resourceStream=Connector.openInputStream("resource:WelteVia\\d.dat");
				streamPosition=0;
			}else if(streamPosition>position){
				//stream cannot go back, reopen it and skip to position
				resourceStream.close();
				resourceStream=Connector.openInputStream("resource:WelteVia\\d.dat");
				// A fresh DataInputStream is made for each call; it reads straight through to
				// resourceStream without holding bytes back, so streamPosition stays accurate.
				new DataInputStream(resourceStream).skipBytes(position);
				streamPosition=position;
			}else if(streamPosition<position){
				//keep the open stream and just skip difference in position
				new DataInputStream(resourceStream).skipBytes(position-streamPosition);
				streamPosition=position;
			}
			//read
			result = new byte[count];
			new DataInputStream(resourceStream).readFully(result);
			streamPosition+=count;
		}catch(Exception e){
		}
		
		return result;
	}
	
	//reads image data from resource file and creates an image from it
	public static Image readResourceImage(int count, int position, int width, int height){
		
		Image result = null;
		try{
			// Uses the same shared stream and position bookkeeping as readResourceBytes, so calls
			// to both can be mixed.
			byte[] databuffer=null;
			//check if resource stream is initiated (first use)
			if(resourceStream==null){
				//initiate resource stream
				resourceStream=Connector.openInputStream("resource:WelteVia\\d.dat");
				streamPosition=0;
			}else if(streamPosition>position){
				//stream cannot go back, reopen it and skip to position
				resourceStream.close();
				resourceStream=Connector.openInputStream("resource:WelteVia\\d.dat");
				new DataInputStream(resourceStream).skipBytes(position);
				streamPosition=position;
			}else if(streamPosition<position){
				//keep the open stream and just skip difference in position
				new DataInputStream(resourceStream).skipBytes(position-streamPosition);
				streamPosition=position;
			}
			//read
			databuffer = new byte[count];
			new DataInputStream(resourceStream).readFully(databuffer);
			streamPosition+=count;
			// Only this call sets result, so if building the image throws, null is returned even
			// though the bytes were read.
			result=com.siemens.mp.ui.Image.createRGBImage(databuffer, width, height, 5);
		}catch(Exception e){
		}
		
		return result;
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	//loads game settings from memory
	public static void loadSettings(){
		
		byte[] buffer;
		
		try{
			// With create set to false, a missing store throws, the outer catch swallows it, and
			// the current values stay.
			RecordStore rs = RecordStore.openRecordStore("Cfg", false);
			if(rs!=null){
				try{
					// Only record ID 1 is read.
					if(rs.getNumRecords()>0){
						buffer = rs.getRecord(1);
						// Any positive byte counts as enabled. Fields are read in order, so a
						// record shorter than 5 bytes updates the earlier ones and leaves the rest
						// unchanged.
						soundEnabled = buffer[0]>0;
						lightEnabled = buffer[1]>0;
						vibrationEnabled = buffer[2]>0;
						level = buffer[3];
						spareSetting = buffer[4];
						// Caps the stored level at 15 before it reaches the game.
						if(level>15)level=15;
					}
				} catch (Exception e) {}
				// Closed after the inner catch, so a short or unreadable record does not leave the
				// store open.
				rs.closeRecordStore();
			}
		}catch(Exception e){
		}
		
	}
	
	//saves game settings into memory
	public static void saveSettings(){
		try{
			// Deleting the whole store first means the reopened store normally starts empty, so
			// addRecord below creates record ID 1, the one loadSettings reads.
			RecordStore.deleteRecordStore("Cfg");
		} catch (Exception e) {}
		try{
			// Opened with create set to true, so the store exists afterwards even on the first
			// run.
			RecordStore rs = RecordStore.openRecordStore("Cfg", true);
			if(rs!=null){
				//prepare buffer with data to store
				byte[] buffer=new byte[5];
				buffer[0] = 0;
				buffer[1] = 0;
				buffer[2] = 0;
				if(soundEnabled)buffer[0] = 1;
				if(lightEnabled)buffer[1] = 1;
				if(vibrationEnabled)buffer[2] = 1;
				buffer[3] = level;
				buffer[4] = spareSetting;
				
				//try delete earlier version of record
				try{
					if(rs.getNumRecords()>0){
						//delete record
						rs.deleteRecord(0);
					}
				} catch (Exception e) {}
				//add record or actualize the existing one
				if(rs.getNumRecords()<=0){
					//add record data
					rs.addRecord(buffer, 0, 5);
				}else{
					//actualize
					rs.setRecord(1, buffer, 0, 5);
				}
				//close
				rs.closeRecordStore();
			}
		}catch(Exception e){
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	//generic commands menu method
	//shows menu with commands as items - returns item selected by user
	//or -1 if user pushed back button
	//after this menu is closed returns back to displayable with displayable object parameter
	public static int showListMenu(Displayable displayable, int defaultItem,
			String command1, String command2,
			String command3, String command4, String command5, String command6){
		
		int result = -1;
		
		try{
			// An IMPLICIT list reports a choice as List.SELECT_COMMAND, which the wait below tells
			// apart from Back.
			List list = new List("WelteVia", List.IMPLICIT);
			selectedCommand = null;
			list.append(command1, null);
			list.append(command2, null);
			
			// Null entries are left out and later ones move up, so with command3 null, command4
			// gets index 2; callers must map indices to what was actually appended.
			if(command3!=null){
				list.append(command3, null);
			}
			if(command4!=null){
				list.append(command4, null);
			}
			if(command5!=null){
				list.append(command5, null);
			}
			if(command6!=null){
				list.append(command6, null);
			}

			//select default item
			try{
				list.setSelectedIndex(defaultItem, true);
			} catch (Exception e){
			}
			
			//add back command
			list.addCommand(backCommand);
			list.setCommandListener(WelteVia.instance);
			
			//display
			display.setCurrent(list);
			
			// commandAction only stores the command, so every screen waits by polling
			// selectedCommand every 100 ms; it must be reset to null before the screen is shown.
			while(selectedCommand == null) {
				Thread.yield();
				Thread.sleep(100);
			}
			//if back button was not pressed, eg. if select command was selected
			if(selectedCommand == List.SELECT_COMMAND){
				//get selected index
				result = list.getSelectedIndex();
			}else{
				//back was pressed (or other unexpected command)
				result = -1;
			}
			
		}catch(Exception e){
		}

		
		//return to the previously shown displayable
		if(displayable!=null){
			display.setCurrent(displayable);
		}
		
		return result;
	}
	
	//help menu
	public static void showHelp(){
		try{
			// The form ends on any command; showMainMenu's do-while then shows the list again.
			Form helpForm = new Form("N\u00e1pov\u011bda:");
			selectedCommand = null;
			helpForm.append(
					new StringItem("Jak hr\u00e1t:","C\u00edlem hry je odstranit v\u0161echny kosti\u010dky z dan\u00e9 \u00farovn\u011b. Pokud se setk\u00e1 dv\u011b nebo v\u00edce stejn\u00fdch kosti\u010dek, tyto exploduj\u00ed a jsou odstran\u011bny. Pozor - na kosti\u010dky p\u016fsob\u00ed gravitace."));
			helpForm.append(
					new StringItem("Ovl\u00e1d\u00e1n\u00ed:","Pomoc\u00ed kl\u00e1ves 2,4,6,8 nebo kurzorov\u00e9ho k\u0159\u00ed\u017ee lze posouvat kurzorem. Kosti\u010dku pot\u00e9 ozna\u010d\u00edme pomoc\u00ed kl\u00e1vesy 5, nebo Lev\u00e9 kontextov\u00e9 kl\u00e1vesy. Volnou kosti\u010dku lze posunout pomoc\u00ed kl\u00e1ves 4,6 nebo kurzorov\u00e9ho k\u0159\u00ed\u017ee."));
			
			//add "back" command to go back from the help screen
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(WelteVia.instance);
			
			display.setCurrent(helpForm);
			while(selectedCommand==null){
				Thread.yield();
				Thread.sleep(100);
			}
		}catch(Exception e){
		}
	}
	
	//about menu
	public static void showAbout(){
		try{
			// Waits like showHelp: the method returns on the first command of any kind.
			Form aboutForm = new Form("O programu:");
			selectedCommand = null;
			
			aboutForm.append(
					new StringItem("WelteVia:","Zku\u0161ebn\u00ed verze hry WelteVia, jde o konverzi hry Vexed pro mobiln\u00ed telefony Siemens. Existuje barevn\u00e1 i \u010dernob\u00edl\u00e1 verze."));
			aboutForm.append(
					new StringItem("Distibuce:","www.games.example"));
			aboutForm.append(
					new StringItem("Autor:","Dev Team\ndev@mail.example"));
			
			//add "back" command to go back from the about screen
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(WelteVia.instance);
			
			display.setCurrent(aboutForm);
			while(selectedCommand==null){
				Thread.yield();
				Thread.sleep(100);
			}
		}catch(Exception e){
		}
	}
	
	//settings menu
	public static void showSettings(){
		// setSelectedFlags and getSelectedFlags need an array at least as long as the list's three
		// items; the fourth slot is unused.
		boolean[] settingsSelections = new boolean[4];
		settingsSelections[0]=false;
		settingsSelections[1]=false;
		settingsSelections[2]=false;
		settingsSelections[3]=false;
		
		try{
			settingsSelections[0]=soundEnabled;
			settingsSelections[1]=lightEnabled;
			settingsSelections[2]=vibrationEnabled;
			
			// A MULTIPLE list sends no select command, so only Back ends the wait, and the ticks
			// are read whatever command arrived.
			List list = new List("Nastaven\u00ed:", List.MULTIPLE);
			selectedCommand = null;
			list.append("Zvuk", null);
			list.append("Podsv\u011btlen\u00ed", null);
			list.append("Vibrace", null);
			
			//add back command
			list.addCommand(backCommand);
			list.setCommandListener(WelteVia.instance);
			
			//mark current settings
			list.setSelectedFlags(settingsSelections);
			
			//display
			display.setCurrent(list);
			
			while(selectedCommand == null) {
				Thread.yield();
				Thread.sleep(100);
			}
			//read back the chosen settings
			list.getSelectedFlags(settingsSelections);
			if(settingsSelections[0]==true){
				soundEnabled=true;
			}else{
				soundEnabled=false;
			}
			if(settingsSelections[1]==true){
				lightEnabled=true;
			}else{
				lightEnabled=false;
			}
			if(settingsSelections[2]==true){
				vibrationEnabled=true;
			}else{
				vibrationEnabled=false;
			}
			// The backlight change takes effect at once, not only after a restart.
			try{
				if(lightEnabled){
					Light.setLightOn();
				}else{
					Light.setLightOff();
				}
			}catch(Exception e){
			}
			
		}catch(Exception e){
		}
	}
	
	//-----------------------------------------------------------------------------------------------------
	
	//play melody
	//o:
	// 0, 2 - long tune
	// 1 - short tune
	public static void playMelody(int o){
		// With sound off nothing is built or played.
		if(soundEnabled==false)return;
			
		try {
			MelodyComposer composer=new MelodyComposer();
			composer.setBPM(120);
			
			switch(o){
				case 0:
				case 2:
					composer.appendNote(36,3);
					composer.appendNote(38,3);
					composer.appendNote(40,3);
					composer.appendNote(38,3);
					composer.appendNote(40,3);
					composer.appendNote(36,2);
					composer.appendNote(58,1);
					composer.appendNote(29,4);
					composer.appendNote(31,4);
					composer.appendNote(32,4);
					composer.appendNote(36,4);
					composer.appendNote(41,2);
					break;
				case 1:
					composer.appendNote(40,3);
					composer.appendNote(41,3);
					composer.appendNote(38,2);
					break;
				// An unknown code appends no notes, so an empty melody is played.
				default:
					break;
			}
			
			// Any exception from building or playing is swallowed, so a sound failure never stops
			// the caller.
			composer.getMelody().play();
			
		}catch(Exception e){
		}
		
		return;
	} 
	
	//-----------------------------------------------------------------------------------------------------
	
}
