/*
 * Holds one scanner: a chest block, the four blocks beside it on the X and Z axes that may hold
 * levers, and timing values that Pluginloop reads and writes directly. absorb pulls dropped items
 * near the chest into it and, on the first item taken, flips the levers through toggleLever and
 * sets toggled so Pluginloop can switch them back later. save produces the line that
 * ItemScanner.loadScanner parses.
 */
package org.MiriVio.ItemScanner;

import java.util.Vector;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

public class Scanner {

	ItemScanner plugin;
	World world; 
	Block block, left, right, forward, backward; //left, right, forward, and backward are the neighbouring blocks that may hold levers
	Chest chest;
	Location location;
	/**
	 * Set by absorb when it flips the levers, and cleared by Pluginloop once ticks reaches
	 * signalLength.
	 */
	boolean toggled = false; 
	/**
	 * Defaults for a newly created scanner; the loading constructor overwrites delay, signalLength
	 * and amount.
	 */
	int delay = 4;
	int ticks = 0;
	int signalLength = 2;
	int amount = 0;
	
	/**
	 * Used for a new scanner, with the chest state supplied by the caller. Both constructors set
	 * any neighbouring lever to data 5, so every scanner starts with its levers at that value.
	 */
	public Scanner(ItemScanner plugin, Block block, Chest chest, Location location) {
		this.plugin = plugin;
		this.block = block;
		this.chest = chest;
		this.location = location;
		world = block.getWorld();
		left = world.getBlockAt(block.getLocation().getBlockX() + 1, block.getLocation().getBlockY(), block.getLocation().getBlockZ());
		right = world.getBlockAt(block.getLocation().getBlockX() - 1, block.getLocation().getBlockY(), block.getLocation().getBlockZ());
		forward = world.getBlockAt(block.getLocation().getBlockX(), block.getLocation().getBlockY(), block.getLocation().getBlockZ() + 1);
		backward = world.getBlockAt(block.getLocation().getBlockX(), block.getLocation().getBlockY(), block.getLocation().getBlockZ() - 1);
		if (left.getType() == Material.LEVER) {
			left.setData((byte)5);
		}
		if (right.getType() == Material.LEVER) {
			right.setData((byte)5);
		}
		if (forward.getType() == Material.LEVER) {
			forward.setData((byte)5);
		}
		if (backward.getType() == Material.LEVER) {
			backward.setData((byte)5);
		}
	}
	
	/**
	 * Used when loading from file. The block at location must be a chest, since its state is cast
	 * to Chest after the levers are reset.
	 */
	public Scanner(ItemScanner plugin, Location location, World world, int amount, int delay, int signalLength) {
		this.plugin = plugin;
		this.location = location;
		this.world = world;
		block = world.getBlockAt(location);
		left = world.getBlockAt(block.getLocation().getBlockX() + 1, block.getLocation().getBlockY(), block.getLocation().getBlockZ());
		right = world.getBlockAt(block.getLocation().getBlockX() - 1, block.getLocation().getBlockY(), block.getLocation().getBlockZ());
		forward = world.getBlockAt(block.getLocation().getBlockX(), block.getLocation().getBlockY(), block.getLocation().getBlockZ() + 1);
		backward = world.getBlockAt(block.getLocation().getBlockX(), block.getLocation().getBlockY(), block.getLocation().getBlockZ() - 1);
		if (left.getType() == Material.LEVER) {
			left.setData((byte)5);
		}
		if (right.getType() == Material.LEVER) {
			right.setData((byte)5);
		}
		if (forward.getType() == Material.LEVER) {
			forward.setData((byte)5);
		}
		if (backward.getType() == Material.LEVER) {
			backward.setData((byte)5);
		}
		chest = (Chest)block.getState();
		this.amount = amount;
		this.delay = delay;
		this.signalLength = signalLength;
	}
	
	   /**
	    * Takes each dropped Item within 2 blocks if the chest already holds that material and has
	    * a free slot. With amount 0 any stack size is taken; otherwise only stacks of exactly
	    * amount, so amount 16 takes a 16-stack and leaves a 15-stack on the ground.
	    */
	   public void absorb() {
		   Vector<Entity> ents = new Vector<Entity>();
		   for (Entity entity : world.getEntities()) {
			   // setSize adds a null slot before each entity, hence the null check in the loop
			   // below.
			   ents.setSize(ents.size() + 1);
			   ents.add(entity);
		   }
		   Item item = null;
		   for (int b = 0; b < ents.size(); b ++) {
			   if (ents.get(b) != null && ents.get(b) instanceof Item) {
				   item = (Item) ents.get(b);
				   if (getDistance(ents.get(b)) <= 2D && chest.getInventory().contains(item.getItemStack().getType()) && !isFull()) {
					   if (amount != 0) {
						   if (item.getItemStack().getAmount() == amount) {
							   // toggled stays set until Pluginloop clears it, so items taken in
							   // this pass, or in later passes before then, flip the levers only
							   // once.
							   if (!toggled) {
								   toggleLever();
								   toggled = true;
							   }
							   chest.getInventory().addItem(item.getItemStack());
							   item.remove();
						   }
					   } else {
						   if (!toggled) {
							   toggleLever();
							   toggled = true;
						   }
						   chest.getInventory().addItem(item.getItemStack());
						   item.remove();
					   }
				   }
			   }	  
		   }
	}
	   
	/**
	 * Uses whole block coordinates, not exact positions. Block offsets (1, 1, 0) give sqrt(2) ≈
	 * 1.41, within absorb's limit of 2, while (2, 1, 0) give sqrt(5) ≈ 2.24 and are out.
	 */
	public double getDistance(Entity entity) { //returns the distance from the specified entity
		   Location entityLocation = entity.getLocation();
		   Location blockLocation = block.getLocation();
		   return Math.sqrt((entityLocation.getBlockX() - blockLocation.getBlockX()) * (entityLocation.getBlockX() - blockLocation.getBlockX()) + (entityLocation.getBlockY() - blockLocation.getBlockY()) * (entityLocation.getBlockY() - blockLocation.getBlockY()) + (entityLocation.getBlockZ() - blockLocation.getBlockZ()) * (entityLocation.getBlockZ() - blockLocation.getBlockZ()));
	}
	
	/**
	 * Returns false at the first slot whose stack amount is 0; the chest counts as full only when
	 * no slot has amount 0.
	 */
	public boolean isFull() { //returns true if the inventory is full
		   for (int i = 0; i < chest.getInventory().getSize(); i++) {
			   if (chest.getInventory().getItem(i).getAmount() == 0) {
				   return false;
			   }
		   }
		return true;
	}
	
	/**
	 * First flips each lever on its own: data 8 becomes 5, and any other value becomes 8. Then
	 * left, and after it right, copy the data of the other levers present. Forward and backward
	 * keep what the first pass gave them.
	 */
	public void toggleLever() { //toggles and syncs all levers
		
		if (left.getType() == Material.LEVER) {
			if (left.getData() != 8) {
				left.setData((byte)8);
			} else if (left.getData() == 8) {
				left.setData((byte)5);
			}
		}
		
		if (right.getType() == Material.LEVER) {
			if (right.getData() != 8) {
				right.setData((byte)8);
			} else if (right.getData() == 8) {
				right.setData((byte)5);
			}
		}
		
		if (forward.getType() == Material.LEVER) {
			if (forward.getData() != 8) {
				forward.setData((byte)8);
			} else if (forward.getData() == 8) {
				forward.setData((byte)5);
			}
		}
		
		if (backward.getType() == Material.LEVER) {
			if (backward.getData() != 8) {
				backward.setData((byte)8);
			} else if (backward.getData() == 8) {
				backward.setData((byte)5);
			}
		}
		
		if (left.getType() == Material.LEVER) {
			if (right.getType() == Material.LEVER && left.getData() != right.getData()) {
				left.setData(right.getData());
			}
			if (forward.getType() == Material.LEVER && left.getData() != forward.getData()) {
				left.setData(forward.getData());
			}
			if (backward.getType() == Material.LEVER && left.getData() != backward.getData()) {
				left.setData(backward.getData());
			}
		}
		
		if (right.getType() == Material.LEVER) {
			if (left.getType() == Material.LEVER && right.getData() != left.getData()) {
				right.setData(left.getData());
			}
			if (forward.getType() == Material.LEVER && right.getData() != forward.getData()) {
				right.setData(forward.getData());
			}
			if (backward.getType() == Material.LEVER && right.getData() != backward.getData()) {
				right.setData(backward.getData());
			}
		}
	}
	
	/**
	 * Writes x,y,z,worldId,amount,delay,signalLength in the order loadScanner reads them, or an
	 * empty string when location is null.
	 */
	public String save() { //returns the save string
		String line = "";
		if (location != null) {
			line =  location.getX() + "," + location.getY() + "," + location.getZ() + "," + location.getWorld().getId() + "," + amount + "," + delay + "," + signalLength ;
		}
		return line;
	}
}
