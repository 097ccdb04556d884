/*
 * Runs a plugin that turns chests into item scanners. On enable it loads saved scanners from
 * plugins/ItemScanner/Scanner.dat, starts a repeating task that drives them, and registers the
 * player, block and chunk listeners. The /scanner command only queues a request for the sending
 * player in one of five lists or maps, and the can... methods let a caller check those requests.
 * addScanner, removeScanner and the set... methods change the scanners vector and then rewrite the
 * whole data file. That vector is the state shared with the repeating task and the listeners.
 */
package org.MiriVio.ItemScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemScanner extends JavaPlugin {

	Logger log = Logger.getLogger("Minecraft");
	Pluginloop pluginloop = new Pluginloop(this);
	/**
	 * Every add first calls setSize(size + 1), which appends a null slot before the scanner, so
	 * the vector holds nulls and each loop over it skips them.
	 */
	Vector<Scanner> scanners = new Vector<Scanner>();
	/**
	 * Players who ran /scanner create or remove; onCommand adds a player once, after checking with
	 * contains.
	 */
	Vector<Player> creationList = new Vector<Player>();
	Vector<Player> removeList = new Vector<Player>();
	/**
	 * Pending values keyed by player, stored as the raw command argument once onCommand has
	 * range-checked it; a player already present cannot queue another value.
	 */
	HashMap<Player, String> setAmountList = new HashMap<Player, String>();
	HashMap<Player, String> setDelayList = new HashMap<Player, String>();
	HashMap<Player, String> setSignalLengthList = new HashMap<Player, String>();
	
	ScannerPlayerListener playerListener = new ScannerPlayerListener(this);
	ScannerBlockListener blockListener = new ScannerBlockListener(this);
	ScannerChunkListener chunkListener = new ScannerChunkListener(this);
	
	@Override
	public void onEnable() {
		init();
		// Runs pluginloop on the main server thread, first after 10 ticks and then every 10 ticks;
		// init runs before this, so the loaded scanners exist on the first run.
		this.getServer().getScheduler().scheduleSyncRepeatingTask(this, pluginloop, 10L, 10L);
		
		//Registers the event listeners
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvent(Event.Type.PLAYER_INTERACT, playerListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_BREAK, blockListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_PISTON_EXTEND, blockListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_PISTON_RETRACT, blockListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.CHUNK_UNLOAD, chunkListener, Event.Priority.Normal, this);
		
		log.info("Item Scanner v1.1 enabled");
	}

	@Override
	public void onDisable() {
		log.info("Item Scanner v1.1 disabled");
	}
	public void init() { //creates the Scanner.dat file or loads the scanners saved in it
		  File file = new File("plugins/ItemScanner/Scanner.dat");
		  // With no data file, the directory and an empty file are created and no scanners are
		  // loaded.
		  if (!file.exists()) {
		   new File("plugins/ItemScanner").mkdir();
		   try {
		    file.createNewFile();
		    FileWriter outFile = new FileWriter("plugins/ItemScanner/Scanner.dat", true);
		    PrintWriter out = new PrintWriter(outFile);
		    out.close();
		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		  } else {
		   try (FileInputStream in = new FileInputStream("plugins/ItemScanner/Scanner.dat");
		    BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
		    // Each line holds one scanner. A line that can't be loaded is reported and skipped, so
		    // the scanners on the other lines still load.
		    String line = br.readLine();
		    while (line != null) {
		     try {
		      // An empty line splits into a single field, so split[3] throws
		      // ArrayIndexOutOfBoundsException; that and NumberFormatException are both
		      // RuntimeExceptions and are caught below.
		      loadScanner(line);
		     } catch (RuntimeException ex) {
		      ex.printStackTrace();
		     }
		     line = br.readLine();
		    }
		   } catch (IOException ex) {
		    ex.printStackTrace();
		   }
		  }
	}
	
	/**
	 * Parses one line in the order Scanner.save writes it:
	 * x,y,z,worldId,amount,delay,signalLength. For example "10.0,64.0,-3.0,7,0,4,2" gives location
	 * (10, 64, -3) in the world with id 7, amount 0, delay 4 and signalLength 2. The values skip
	 * onCommand's range checks. An unknown world id gives a null world, and the Scanner
	 * constructor then throws NullPointerException, which init catches.
	 */
	private void loadScanner(String line) {
		  String[] split = line.split(",");
		  World world = getWorldWithID(Long.parseLong(split[3]));
		  Location location = new Location(world, Double.parseDouble(split[0]), Double.parseDouble(split[1]), Double.parseDouble(split[2]));
		  int amount = Integer.parseInt(split[4]);
		  int delay = Integer.parseInt(split[5]);
		  int signalLength = Integer.parseInt(split[6]);
		  
		  scanners.setSize(scanners.size() + 1);
		  scanners.add(new Scanner(this, location, world, amount, delay, signalLength));
	}
	
	private void save() { //Saves the list of scanners to the Scanner.dat file
		try { 
			// FileWriter without append truncates the file, so each call rewrites every scanner as
			// one line each, skipping null slots.
			FileWriter outFile = new FileWriter("plugins/ItemScanner/Scanner.dat");
			PrintWriter out = new PrintWriter(outFile);
			if (scanners.size() >= 1) {
				for (int i = 0; i < scanners.size(); i++) {
					if (scanners.get(i) != null) {
						out.println(scanners.get(i).save());
					}
				}
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans the loaded worlds in order, comparing getId, and returns null when none matches.
	 */
	public World getWorldWithID(long worldid) { //returns the world with the world id passed
		World world;
		for (Iterator iterator = getServer().getWorlds().iterator(); iterator.hasNext();) {
			world = (World) iterator.next();
			if (world.getId() == worldid) {
				return world;
			}
		}
		return null;
	}

	public boolean isScanner(Block block) { //checks if the passed block is a scanner
		for (int i = 0; i < scanners.size(); i++) {
			if (scanners.get(i) != null && block.equals(scanners.get(i).block)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The block must be a chest, because getState is cast to Chest and would throw
	 * ClassCastException otherwise. The new scanner keeps Scanner's field defaults (delay 4,
	 * signalLength 2, amount 0), and the file is saved right away.
	 */
	public void addScanner(Block block) { //adds a Scanner object
		scanners.setSize(scanners.size() + 1);
		Chest chest = (Chest)block.getState();
		scanners.add(new Scanner(this, block, chest, block.getLocation()));
		save();
	}

	public boolean canMakeScanner(Player player) { //checks if a player can make a scanner
		for (int i = 0; i < creationList.size(); i++) {
			if (creationList.get(i) != null && creationList.get(i).equals(player)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean canRemoveScanner(Player player) {
		for (int i = 0; i < removeList.size(); i++) {
			if (removeList.get(i) != null && removeList.get(i).equals(player)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Handles /scanner. With no argument it prints help. create and remove match
	 * case-insensitively, while amount, delay and signalLength must be typed exactly. Each
	 * subcommand only queues a request for the sender; no scanner is changed here. Any /scanner
	 * input returns true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("scanner")) {
			if (args.length == 0) {
				sender.sendMessage("Scanner commands help:");
				sender.sendMessage("To make a scanner: /scanner create");
				sender.sendMessage("To remove a scanner: /scanner remove");
				sender.sendMessage("To set amount(0=no amount): /scanner amount [amount]");
				sender.sendMessage("To set delay between scans: /scanner delay [delay]");
				sender.sendMessage("To set redstone signal length: /scanner signalLength [length]");
			} else if (args[0].equalsIgnoreCase("create")) {
				// The sender is looked up by name. A repeat create while already queued does
				// nothing, not even a message.
				Player player = getServer().getPlayer(sender.getName());
				if (!creationList.contains(player)) {
					creationList.setSize(creationList.size() + 1);
					creationList.add(player);
					sender.sendMessage("Select a chest.");
				}
			} else if (args[0].equalsIgnoreCase("remove")) {
				Player player = getServer().getPlayer(sender.getName());
				if (!removeList.contains(player)) {
					removeList.setSize(removeList.size() + 1);
					removeList.add(player);
					sender.sendMessage("Select a scanner.");
				}
			} else if (args[0].equals("amount")) {
				Player player = getServer().getPlayer(sender.getName());
				if (!setAmountList.containsKey(player)) {
					// A missing second argument throws ArrayIndexOutOfBoundsException and a
					// non-number throws NumberFormatException; both are caught and treated like an
					// out-of-range value. For example, "/scanner amount 70" parses, but 70 fails
					// 0..64, so only the error is sent.
					boolean isInt = true;
					int x = -1;
					try {
						x = Integer.parseInt(args[1]);
					} catch (Exception e) {
						isInt = false;
					}
					if (isInt && x >= 0 && x <= 64) {
						setAmountList.put(player, args[1]);
						sender.sendMessage("Select a scanner.");
					}
					if (!isInt || x < 0 || x > 64) {
						sender.sendMessage("Error: You must enter a integer between 0 and 64");
					}
				}	
			} else if (args[0].equals("delay")) {
				Player player = getServer().getPlayer(sender.getName());
				if (!setDelayList.containsKey(player)) {
					boolean isInt = true;
					int x = -1;
					try {
						x = Integer.parseInt(args[1]);
					} catch (Exception e) {
						isInt = false;
					}
					// Delay counts runs of the 10-tick task, and a scanner absorbs once every
					// delay + 1 runs, so 4 means every 50 server ticks.
					if (isInt && x >= 4 && x <= 100) {
						setDelayList.put(player, args[1]);
						sender.sendMessage("Select a scanner.");
					}
					if (!isInt || x < 4 || x > 100) {
						sender.sendMessage("Error: You must enter a integer between 4 and 100");
					}
				}
			} else if (args[0].equals("signalLength")) {
				Player player = getServer().getPlayer(sender.getName());
				if (!setSignalLengthList.containsKey(player)) {
					boolean isInt = true;
					int x = -1;
					try {
						x = Integer.parseInt(args[1]);
					} catch (Exception e) {
						isInt = false;
					}
					// setSignalLength still clamps the accepted value to the chosen scanner's
					// delay - 1.
					if (isInt && x >= 1 && x <= 99) {
						setSignalLengthList.put(player, args[1]);
						sender.sendMessage("Select a scanner.");
					}
					if (!isInt || x < 1 || x > 99) {
						sender.sendMessage("Error: You must enter a integer between 1 and 99");
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Before a scanner is dropped, its neighbouring levers are set to data 5, the value both
	 * Scanner constructors set; the file is then rewritten.
	 */
	public void removeScanner(Block block) { //removes a Scanner object from scanners
		for (int i = 0; i < scanners.size(); i++) {
			if (scanners.get(i) != null && scanners.get(i).block.equals(block)) {
				if (scanners.get(i).left.getType() == Material.LEVER) {
					scanners.get(i).left.setData((byte)5);
				}
				if (scanners.get(i).right.getType() == Material.LEVER) {
					scanners.get(i).right.setData((byte)5);
				}
				if (scanners.get(i).forward.getType() == Material.LEVER) {
					scanners.get(i).forward.setData((byte)5);
				}
				if (scanners.get(i).backward.getType() == Material.LEVER) {
					scanners.get(i).backward.setData((byte)5);
				}
				scanners.remove(scanners.get(i));
			}
		}
		save();
	}
	
	/**
	 * The result equals setAmountList.containsKey(player); the loop only repeats that check, and
	 * an empty map returns false.
	 */
	public boolean canSetAmount(Player player) {
		for (int i = 0; i < setAmountList.size(); i++) {
			if (setAmountList.keySet().contains(player)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets amount on every scanner at this block with no range check of its own, then saves.
	 */
	public void setAmount(Block block, int amount) {
		for (int i = 0; i < scanners.size(); i++) {
			if (scanners.get(i) != null && scanners.get(i).block.equals(block)) {
				scanners.get(i).amount = amount;
			}
		}
		save();
	}
	
	public boolean canSetDelay(Player player) {
		for (int i = 0; i < setDelayList.size(); i++) {
			if (setDelayList.keySet().contains(player)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps signalLength below delay. Without this, Pluginloop never reaches ticks == signalLength
	 * and never switches the levers back. For example, delay 4 with signalLength 5 leaves
	 * signalLength 3.
	 */
	public void setDelay(Block block, int delay) {
		for (int i = 0; i < scanners.size(); i++) {
			if (scanners.get(i) != null && scanners.get(i).block.equals(block)) {
				if (scanners.get(i).signalLength >= delay) {
					scanners.get(i).signalLength = delay - 1;
				}
				scanners.get(i).delay = delay;
			}
		}
		save();
	}
	
	public boolean canSetSignalLength(Player player) {
		for (int i = 0; i < setSignalLengthList.size(); i++) {
			if (setSignalLengthList.keySet().contains(player)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same cap as setDelay: a length of delay or more becomes delay - 1, so 10 on a delay-4
	 * scanner stores 3.
	 */
	public void setSignalLength(Block block, int signalLength) {
		for (int i = 0; i < scanners.size(); i++) {
			if (scanners.get(i) != null && scanners.get(i).block.equals(block)) {
				if (signalLength < scanners.get(i).delay) {
					scanners.get(i).signalLength = signalLength;
				} else {
					scanners.get(i).signalLength = scanners.get(i).delay - 1;
				}
			}
		}
		save();
	}
}
