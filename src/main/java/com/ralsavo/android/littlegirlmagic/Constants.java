/*
 * Holds the game's tuning numbers, preference keys, image path prefixes and ad identifiers as
 * public fields, and builds the catalogs of girls, foods, toys, costumes, hairdos, room
 * furnishings, care actions, locations and trophy characters. Each catalog getter builds a new
 * array on every call and reads its display text through the Resources object taken when the
 * instance is made, so an instance can only be created once MyApp's context is available. Toy,
 * hairdo, furnishing and trophy ids are single bits (1 << n), so a set of entries from one list
 * fits in one int by OR. Girl, food, costume, care action and location ids are plain numbers.
 */
package com.ralsavo.android.littlegirlmagic;

import android.content.res.Resources;

import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.babyadopter.entities.FoodItem;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.babyadopter.entities.TrophyCharacterContainerType;
import com.ralsavo.android.littlegirlmagic.entities.Girl;
import com.ralsavo.android.littlegirlmagic.entities.GirlType;
import com.ralsavo.android.littlegirlmagic.entities.Item;
import com.ralsavo.android.littlegirlmagic.entities.Option;

/**
 * Every field is a non-static, non-final instance field, so each Constants object gets its own
 * copy; changing a value on one instance leaves the others unchanged.
 */
public class Constants {

	/**
	 * Power thresholds in falling order, 30 > 8 > -138 > -690, so a power value can be placed into
	 * a band by comparing it against them from top to bottom.
	 */
	public int MAX_POWER_NOT_HUNGRY = 30;
	public int MAX_POWER_HUNGRY = 8;
	public int MAX_POWER_MAD = -138;	// The girl is mad now! 
	public int MAX_POWER_ABOUT_TO_DIE = -690;

	/**
	 * Prices and awards here are plain int amounts; none of these fields is final, so any code
	 * holding the instance can change them.
	 */
	public int SHOES_COST = 300;
	public int CARE_DELAY_MINUTES = 4; 			// Max once in each 4 minutes
	public int CARE_AWARD_DEFAULT = 5; 			// Default care award
	public int FEEDING_DELAY = 45; 				// Delay between feeding instances

	public String RESET_TIMES_CODE = "RESET_TIMES_CODE_PLACEHOLDER";
	public int RESET_TIMES_COST = 50;
	public String GIFT_CARD_CODE = "GIFT_CARD_CODE_PLACEHOLDER";
	public int GIFT_CARD_VALUE = 5000;

	/**
	 * Read as hours of the day, these bound a window from 6 to 21, which is 15 hours long.
	 */
	public int MORNING_HOUR = 6;
	public int EVENING_HOUR = 21;
	public int ADOPT_AWARD = 50; 				// Default adoption award

	public int MAX_KARMA_SHOW_HAND = 200;
	/**
	 * 60 * 60 = 3600 seconds, one hour.
	 */
	public int EGG_CRACK_DELAY_SECONDS = 60 * 60;
	/**
	 * Copies ADOPT_AWARD's value (50) when the instance is built; this works only because
	 * ADOPT_AWARD is declared above, and a later change to ADOPT_AWARD on the same instance does
	 * not change this field.
	 */
	public int EGG_CRACK_AWARD = ADOPT_AWARD; 	// Default adoption award for eggs that will crack

	/**
	 * Must match an id in getLocationList; 35 is the last entry there.
	 */
	public int DEFAULT_LOCATION_ID = 35; 		// Bedroom, the default location id
	
	//IAP settings
	public int NEP_MAX_COUNT_IAP_TRIGGER = 3; 	// The amount of "portal neps" to trigger a purchase prompt
	
	// Rate prompt settings
	public int RATE_PROMPT_COUNT_MAX = 3; 		// Do not prompt to rate more that 3 times in a lifetime of the app
	public int RATE_PROMPT_XP_MIN = 350; 		// A player must have at least 350 Adoption XPs to be encouraged to rate
	
	//Resource prefixes; the host is https://cdn.example unless the lgm.cdn system property names another
	private final String CDN_HOST = System.getProperty("lgm.cdn", "https://cdn.example");
	/**
	 * Declared after CDN_HOST, so the host is already set when these are built; each prefix ends
	 * without a separator or file extension, so callers must append the rest of the name. The
	 * backyard path differs from the others in both folder and size segment (1500x902 against
	 * 1131x680), so code that builds these addresses cannot assume one image size.
	 */
	public String PRFX_ROOM_BCK  = CDN_HOST + "/apps/littlegirlmagic/rooms/room/1131x680/room";
	public String PRFX_KITCHEN_BCK  = CDN_HOST + "/apps/littlegirlmagic/rooms/kitchen/1131x680/kitchen";
	public String PRFX_BATH_BCK  = CDN_HOST + "/apps/littlegirlmagic/rooms/bathroom/1131x680/bath";
	public String PRFX_FAMILYROOM_BCK  = CDN_HOST + "/apps/littlegirlmagic/rooms/familyroom/1131x680/familyroom";
	public String PRFX_BACKYARD_BCK  = CDN_HOST + "/apps/littlegirlmagic/rooms/backyard3/1500x902/backyard";
	
	//Preference keys
	public String PREFS_NAME = "LGM_DATA";
	/**
	 * These key strings are what gets stored under PREFS_NAME; changing a key's text means data
	 * saved under the old text is no longer found by the new key.
	 */
	public String PREFS_HIGHEST_LEVEL = "HIGHEST_LEVEL_UNLOCKED";
	public String PREFS_XP = "XP";
	public String PREFS_SCORE = "SCORE";
	public String PREFS_STORED_MEMORY = "STORED_MEMORY";
	public String PREFS_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
	public String PREFS_RATE_PROMPT_COUNT  = "RATE_PROMPT_COUNT";
	public String PREFS_NEP_COUNT  = "NEP_COUNT";
	public String PREFS_TUTORIAL_FULL_PLAYED = "TUTORIAL_FULL_PLAYED";
	public String PREFS_TUTORIAL_EARN_PLAYED = "TUTORIAL_EARN_PLAYED";
	public String PREFS_TUTORIAL_SPEND_PLAYED = "TUTORIAL_SPEND_PLAYED";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product is worked out in int arithmetic
	 * and fits (int max is about 2.1 billion) before being widened to long.
	 */
	public long ALARM_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * Ad identifiers are plain mutable fields like the rest and are not read anywhere in this
	 * class.
	 */
	public String ADMOB_APP_ID = "ADMOB_APP_ID_PLACEHOLDER"; 
	public String ADMOB_AD_UNIT_ID = "ADMOB_AD_UNIT_ID_PLACEHOLDER";
	public String ADMOB_EGG_MATCH_INTERST_AD_UNIT_ID = "ADMOB_EGG_MATCH_INTERST_AD_UNIT_ID_PLACEHOLDER";
	public String ADMOB_FREECELL_INTERST_AD_UNIT_ID = "ADMOB_FREECELL_INTERST_AD_UNIT_ID_PLACEHOLDER";
	public String ADMOB_REWARDED_AD_UNIT_ID  = "ADMOB_REWARDED_AD_UNIT_ID_PLACEHOLDER";
	
	/**
	 * 600 seconds, ten minutes.
	 */
	public int REWARD_ADS_EARN_DELAY_SECONDS = 600;

	/**
	 * Activities are named by full class-name strings, so they are resolved by name at run time
	 * rather than linked as classes here.
	 */
	public String EGG_MATCH_ACTIVITY_NAME = "com.ralsavo.android.eggformula.MainActivity";
	public String FREE_CELL_ACTIVITY_NAME = "com.ralsavo.android.solitaire.SolitaireCG";
		
	
	/**
	 * Runs during construction, after the field initializers above; every catalog getter depends
	 * on it, so the getters look up strings in the resources as they are when the call is made.
	 */
	private final Resources res = MyApp.getContext().getResources();

	/**
	 * Ids 11, 21 and 31 carry their girl's number in the tens digit, and each head drawable
	 * (head1_1, head2_1, head3_1) is the first entry of the matching getHairdoList1/2/3. The third
	 * girl's type is two GirlType values joined with bitwise OR, so a reader that compares the
	 * type for equality with a single GirlType value will not match her.
	 */
	public Girl[] getGirlList(){
		Girl[] girls = { 
				new Girl(11,"Alicia", GirlType.White.getValue(), R.drawable.head1_1, R.string.girl11desc),
				new Girl(21,"Jackie", GirlType.Black.getValue(), R.drawable.head2_1, R.string.girl21desc),
				new Girl(31,"Mia", GirlType.White.getValue() | GirlType.Asian.getValue(), R.drawable.head3_1, R.string.girl31desc)
		};
		return girls;
	}

	/**
	 * Ids are neither contiguous nor sorted: 259 to 262 come first, then 12 down to 1, then 252 to
	 * 258 with 255 and 256 absent. Each entry's drawable and steps layout carry its id in the name
	 * (food259a, eating259_steps), so adding a food means adding resources named with the new id.
	 * Sound resources, by contrast, are shared between foods.
	 */
	public FoodItem[] getFoodList(){
		
		FoodItem[] items = { 
				new FoodItem(259,res.getString(R.string.water),0, 25, R.drawable.food259a, R.raw.eating_bottle, R.layout.eating259_steps),
				new FoodItem(260,res.getString(R.string.hamburger),15, 25, R.drawable.food260a, R.raw.eating_generic, R.layout.eating260_steps),
				new FoodItem(261,res.getString(R.string.hotdog),15, 25, R.drawable.food261a, R.raw.eating_generic, R.layout.eating261_steps),
				new FoodItem(262,res.getString(R.string.pizza),15, 25, R.drawable.food262a, R.raw.eating_generic, R.layout.eating262_steps),
				new FoodItem(12,res.getString(R.string.salamisandwich),0, 25, R.drawable.food12a, R.raw.eating_generic, R.layout.eating12_steps),
				new FoodItem(11,res.getString(R.string.cheesesandwich),0, 25, R.drawable.food11a, R.raw.eating_generic, R.layout.eating11_steps),
				new FoodItem(10,res.getString(R.string.applejuice),8, 25, R.drawable.food10a, R.raw.eating_can, R.layout.eating10_steps),
				new FoodItem(9,res.getString(R.string.softdrink),5, 25, R.drawable.food9a, R.raw.eating_softdrink, R.layout.eating9_steps),
				new FoodItem(8,res.getString(R.string.orange),9, 25, R.drawable.food8a, R.raw.eating_orange, R.layout.eating8_steps),
				new FoodItem(7,res.getString(R.string.corn),10, 25, R.drawable.food7a, R.raw.eating_generic, R.layout.eating7_steps),
				new FoodItem(6,res.getString(R.string.strawberryyogurt),4, 25, R.drawable.food6a, R.raw.eating_yogurt, R.layout.eating6_steps),
				new FoodItem(5,res.getString(R.string.egg),6, 25, R.drawable.food5a, R.raw.eating_egg, R.layout.eating5_steps),
				new FoodItem(4,res.getString(R.string.apple),9, 25, R.drawable.food4a, R.raw.eating_apple, R.layout.eating4_steps),
				new FoodItem(3,res.getString(R.string.banana),9, 25, R.drawable.food3a, R.raw.eating_orange, R.layout.eating3_steps),
				new FoodItem(2,res.getString(R.string.icecream),14, 25, R.drawable.food2a, R.raw.eating_icecream, R.layout.eating2_steps),
				new FoodItem(1,res.getString(R.string.cake),11, 25, R.drawable.food1a, R.raw.eating_generic, R.layout.eating1_steps),
				new FoodItem(252,res.getString(R.string.bioyogurt),0, 25, R.drawable.food252a, R.raw.eating_yogurt, R.layout.eating252_steps),
				new FoodItem(253,res.getString(R.string.pumpkinyogurt),3, 25, R.drawable.food253a, R.raw.eating_yogurt, R.layout.eating253_steps),
				new FoodItem(254,res.getString(R.string.appleyogurt),4, 25, R.drawable.food254a, R.raw.eating_yogurt, R.layout.eating254_steps),
				new FoodItem(257,res.getString(R.string.cherryyogurt),3, 25, R.drawable.food257a, R.raw.eating_yogurt, R.layout.eating257_steps),
				new FoodItem(258,res.getString(R.string.pineappleyogurt),3, 25, R.drawable.food258a, R.raw.eating_yogurt, R.layout.eating258_steps)
		};
		return items;
	}

	/**
	 * Seventeen toys with ids 1 << 0 through 1 << 16, all at the same price; the drawable number
	 * equals the id value (1 << 9 = 512 uses toy512). Owning every toy gives the mask 2^17 - 1 =
	 * 131071.
	 */
	public Item[] getToyList(){
		int price = 299;
		Item[] items = { 
				new Item(1 << 0,res.getString(R.string.plushcat), price, R.drawable.toy1,1),
				new Item(1 << 1,res.getString(R.string.doll), price, R.drawable.toy2,1),
				new Item(1 << 2,res.getString(R.string.princess), price, R.drawable.toy4,1),
				new Item(1 << 3,res.getString(R.string.fox), price, R.drawable.toy8,1),
				new Item(1 << 4,res.getString(R.string.bunny), price, R.drawable.toy16,1),
				new Item(1 << 5,res.getString(R.string.accordion), price, R.drawable.toy32,1),
				new Item(1 << 6,res.getString(R.string.cashregister), price, R.drawable.toy64,0),
				new Item(1 << 7,res.getString(R.string.guitar), price, R.drawable.toy128,0),
				new Item(1 << 8,res.getString(R.string.scooter), price, R.drawable.toy256,0),
				new Item(1 << 9,res.getString(R.string.binoculars), price, R.drawable.toy512,0),
				new Item(1 << 10,res.getString(R.string.bowandarrow), price, R.drawable.toy1024,0),
				new Item(1 << 11,res.getString(R.string.turtle), price, R.drawable.toy2048,1),
				new Item(1 << 12,res.getString(R.string.handbag), price, R.drawable.toy4096,1),
				new Item(1 << 13,res.getString(R.string.firstaidkit), price, R.drawable.toy8192,1),
				new Item(1 << 14,res.getString(R.string.hippo), price, R.drawable.toy16384,1),
				new Item(1 << 15,res.getString(R.string.giraffe), price, R.drawable.toy32768,1),
				new Item(1 << 16,res.getString(R.string.dinosaur), price, R.drawable.toy65536,1),
		};
		return items;
	}

	/**
	 * Each of the three group lists repeats toys from getToyList, and between them they hold all
	 * 17 exactly once (3 + 7 + 7 = 17). A change to a toy's name, price, drawable or last argument
	 * has to be made in getToyList and in its group entry alike.
	 */
	public Item[] getToyGroup1List(){
		int price = 299;
		Item[] items = { 
				new Item(1 << 9,res.getString(R.string.binoculars), price, R.drawable.toy512,0),
				new Item(1 << 11,res.getString(R.string.turtle), price, R.drawable.toy2048,1),
				new Item(1 << 6,res.getString(R.string.cashregister), price, R.drawable.toy64,0)
		};
		return items;
	}

	/**
	 * The order here differs from getToyList, so array position is not the same across lists;
	 * match entries by id.
	 */
	public Item[] getToyGroup2List(){
		int price = 299;
		Item[] items = { 
				new Item(1 << 12,res.getString(R.string.handbag), price, R.drawable.toy4096,1),
				new Item(1 << 13,res.getString(R.string.firstaidkit), price, R.drawable.toy8192,1),
				new Item(1 << 3,res.getString(R.string.fox), price, R.drawable.toy8,1),
				new Item(1 << 0,res.getString(R.string.plushcat), price, R.drawable.toy1,1),
				new Item(1 << 4,res.getString(R.string.bunny), price, R.drawable.toy16,1),
				new Item(1 << 1,res.getString(R.string.doll), price, R.drawable.toy2,1),
				new Item(1 << 2,res.getString(R.string.princess), price, R.drawable.toy4,1)
		};
		return items;
	}

	/**
	 * Together with the two groups above, this covers bits 5, 7, 8, 10, 14, 15 and 16.
	 */
	public Item[] getToyGroup3List(){
		int price = 299;
		Item[] items = { 
				new Item(1 << 10,res.getString(R.string.bowandarrow), price, R.drawable.toy1024,0),
				new Item(1 << 5,res.getString(R.string.accordion), price, R.drawable.toy32,1),
				new Item(1 << 8,res.getString(R.string.scooter), price, R.drawable.toy256,0),
				new Item(1 << 15,res.getString(R.string.giraffe), price, R.drawable.toy32768,1),
				new Item(1 << 14,res.getString(R.string.hippo), price, R.drawable.toy16384,1),
				new Item(1 << 16,res.getString(R.string.dinosaur), price, R.drawable.toy65536,1),
				new Item(1 << 7,res.getString(R.string.guitar), price, R.drawable.toy128,0)
		};
		return items;
	}

	/**
	 * Costume ids are 1 to 8, not bits: Clothes keeps the id in the last decimal digit of GIRL_ID.
	 * The two summer entries share one name string and are told apart by the " 1" and " 2" suffix.
	 */
	public Option[] getCostumeList(){
		// Entries are in id order, so a costume with id n sits at index n - 1.
		Option[] items = { 
				new Option(1,res.getString(R.string.casual), R.drawable.costume1,res.getString(R.string.casualDesc)),
				new Option(2,res.getString(R.string.sport), R.drawable.costume2,res.getString(R.string.sportDesc)),
				new Option(3,res.getString(R.string.office), R.drawable.costume3,res.getString(R.string.officeDesc)),
				new Option(4,res.getString(R.string.evening), R.drawable.costume4,res.getString(R.string.eveningDesc)),
				new Option(5,res.getString(R.string.night), R.drawable.costume5,res.getString(R.string.nightDesc)),
				new Option(6,res.getString(R.string.hoodie), R.drawable.costume6,res.getString(R.string.hoodieDesc)),
				new Option(7,res.getString(R.string.summer) + " 1", R.drawable.costume7,res.getString(R.string.summer1Desc)),
				new Option(8,res.getString(R.string.summer) + " 2", R.drawable.costume8,res.getString(R.string.summer2Desc))
		};
		return items;
	}

	/**
	 * Six hairdos with bits 1 << 0 to 1 << 5, so the all-owned mask is 63. Names are the shared
	 * hairdo label plus " 1" to " 6".
	 */
	public Option[] getHairdoList1(){
		Option[] items = { 
				new Option(1 << 0,res.getString(R.string.strHairdo) + " 1", R.drawable.head1_1,res.getString(R.string.hairdo1Desc)), 
				new Option(1 << 1,res.getString(R.string.strHairdo) + " 2", R.drawable.head1_2,res.getString(R.string.hairdo2Desc)), 
				new Option(1 << 2,res.getString(R.string.strHairdo) + " 3", R.drawable.head1_3,res.getString(R.string.hairdo3Desc)), 
				new Option(1 << 3,res.getString(R.string.strHairdo) + " 4", R.drawable.head1_4,res.getString(R.string.hairdo4Desc)), 
				new Option(1 << 4,res.getString(R.string.strHairdo) + " 5", R.drawable.head1_5,res.getString(R.string.hairdo5Desc)), 
				new Option(1 << 5,res.getString(R.string.strHairdo) + " 6", R.drawable.head1_6,res.getString(R.string.hairdo6Desc))
		};
		return items;
	}

	/**
	 * Same ids, names and descriptions as getHairdoList1; only the head2_ drawables differ, so a
	 * hairdo id is meaningful only together with which girl's list it came from.
	 */
	public Option[] getHairdoList2(){
		Option[] items = {  
				new Option(1 << 0,res.getString(R.string.strHairdo) + " 1", R.drawable.head2_1,res.getString(R.string.hairdo1Desc)), 
				new Option(1 << 1,res.getString(R.string.strHairdo) + " 2", R.drawable.head2_2,res.getString(R.string.hairdo2Desc)), 
				new Option(1 << 2,res.getString(R.string.strHairdo) + " 3", R.drawable.head2_3,res.getString(R.string.hairdo3Desc)), 
				new Option(1 << 3,res.getString(R.string.strHairdo) + " 4", R.drawable.head2_4,res.getString(R.string.hairdo4Desc)), 
				new Option(1 << 4,res.getString(R.string.strHairdo) + " 5", R.drawable.head2_5,res.getString(R.string.hairdo5Desc)), 
				new Option(1 << 5,res.getString(R.string.strHairdo) + " 6", R.drawable.head2_6,res.getString(R.string.hairdo6Desc))
		};
		return items;
	}

	/**
	 * Same layout as the two lists above, drawn from head3_ drawables for the third girl.
	 */
	public Option[] getHairdoList3(){
		Option[] items = { 
				new Option(1 << 0,res.getString(R.string.strHairdo) + " 1", R.drawable.head3_1,res.getString(R.string.hairdo1Desc)), 
				new Option(1 << 1,res.getString(R.string.strHairdo) + " 2", R.drawable.head3_2,res.getString(R.string.hairdo2Desc)), 
				new Option(1 << 2,res.getString(R.string.strHairdo) + " 3", R.drawable.head3_3,res.getString(R.string.hairdo3Desc)), 
				new Option(1 << 3,res.getString(R.string.strHairdo) + " 4", R.drawable.head3_4,res.getString(R.string.hairdo4Desc)), 
				new Option(1 << 4,res.getString(R.string.strHairdo) + " 5", R.drawable.head3_5,res.getString(R.string.hairdo5Desc)), 
				new Option(1 << 5,res.getString(R.string.strHairdo) + " 6", R.drawable.head3_6,res.getString(R.string.hairdo6Desc))
		};
		return items;
	}

	/**
	 * Fifteen furnishings with bits 1 << 0 to 1 << 14 (all-owned mask 2^15 - 1 = 32767). The first
	 * entry costs 0, and the drawable number equals the id value (1 << 5 = 32 uses item32).
	 */
	public Item[] getRoomItemList(){
		Item[] items = { 
				new Item(1 << 0,res.getString(R.string.bed), 0, R.drawable.item1),
				new Item(1 << 1,res.getString(R.string.bear), 199, R.drawable.item2),
				new Item(1 << 2,res.getString(R.string.table), 569, R.drawable.item4),
				new Item(1 << 3,res.getString(R.string.shelf), 240, R.drawable.item8),
				new Item(1 << 4,res.getString(R.string.curtains), 349, R.drawable.item16),
				new Item(1 << 5,res.getString(R.string.computer), 899, R.drawable.item32),
				new Item(1 << 6,res.getString(R.string.chair), 299, R.drawable.item64),
				new Item(1 << 7,res.getString(R.string.trashcan), 245, R.drawable.item128),
				new Item(1 << 8,res.getString(R.string.flowers), 299, R.drawable.item256),
				new Item(1 << 9,res.getString(R.string.bedroomrug), 199, R.drawable.item512),
				new Item(1 << 10,res.getString(R.string.nightstand), 299, R.drawable.item1024),
				new Item(1 << 11,res.getString(R.string.clock), 299, R.drawable.item2048),
				new Item(1 << 12,res.getString(R.string.filecabinet), 499, R.drawable.item4096),
				new Item(1 << 13,res.getString(R.string.mouse), 299, R.drawable.item8192),
				new Item(1 << 14,res.getString(R.string.cdplayer), 299, R.drawable.item16384)
		};
		return items;
	}

	/**
	 * Both chairs, bits 1 << 10 and 1 << 14, use kitchenitem1024, so here the drawable name cannot
	 * be used to recover the id. The two chairs share one string and are told apart by the " 1"
	 * and " 2" suffix.
	 */
	public Item[] getKitchenItemList(){
		Item[] items = { 
				new Item(1 << 0,res.getString(R.string.fridge), 0, R.drawable.kitchenitem1),
				new Item(1 << 1,res.getString(R.string.stove), 299, R.drawable.kitchenitem2),
				new Item(1 << 2,res.getString(R.string.rangehood), 399, R.drawable.kitchenitem4),
				new Item(1 << 3,res.getString(R.string.dishwasher), 599, R.drawable.kitchenitem8),
				new Item(1 << 4,res.getString(R.string.kitchencupboard), 299, R.drawable.kitchenitem16),
				new Item(1 << 5,res.getString(R.string.microwave), 499, R.drawable.kitchenitem32),
				new Item(1 << 6,res.getString(R.string.waterdispenser), 499, R.drawable.kitchenitem64),
				new Item(1 << 7,res.getString(R.string.plant), 299, R.drawable.kitchenitem128),
				new Item(1 << 8,res.getString(R.string.juicer), 399, R.drawable.kitchenitem256),
				new Item(1 << 9,res.getString(R.string.toaster), 259, R.drawable.kitchenitem512),
				new Item(1 << 10,res.getString(R.string.chair) + " 1", 299, R.drawable.kitchenitem1024),
				new Item(1 << 11,res.getString(R.string.cat), 799, R.drawable.kitchenitem2048),
				new Item(1 << 12,res.getString(R.string.clock), 399, R.drawable.kitchenitem4096),
				new Item(1 << 13,res.getString(R.string.blender), 199, R.drawable.kitchenitem8192),
				new Item(1 << 14,res.getString(R.string.chair) + " 2", 299, R.drawable.kitchenitem1024)
		};
		return items;
	}

	/**
	 * Bit 1 << 0 also appears in every other room list, so a bit names an item only together with
	 * its room list; shared names such as trashcan or plant have their own price in each room.
	 */
	public Item[] getBathItemList(){
		Item[] items = { 
				new Item(1 << 0,res.getString(R.string.mirror), 0, R.drawable.bathitem1),
				new Item(1 << 1,res.getString(R.string.carpet), 99, R.drawable.bathitem2),
				new Item(1 << 2,res.getString(R.string.washer), 499, R.drawable.bathitem4),
				new Item(1 << 3,res.getString(R.string.dryer), 499, R.drawable.bathitem8),
				new Item(1 << 4,res.getString(R.string.curtain), 199, R.drawable.bathitem16),
				new Item(1 << 5,res.getString(R.string.bathcart), 299, R.drawable.bathitem32),
				new Item(1 << 6,res.getString(R.string.heater), 399, R.drawable.bathitem64),
				new Item(1 << 7,res.getString(R.string.trashcan), 199, R.drawable.bathitem128),
				new Item(1 << 8,res.getString(R.string.footmassager), 499, R.drawable.bathitem256),
				new Item(1 << 9,res.getString(R.string.electronicscale), 499, R.drawable.bathitem512),
				new Item(1 << 10,res.getString(R.string.plant), 399, R.drawable.bathitem1024),
				new Item(1 << 11,res.getString(R.string.bench), 399, R.drawable.bathitem2048),
				new Item(1 << 12,res.getString(R.string.hairdryer), 399, R.drawable.bathitem4096),
				new Item(1 << 13,res.getString(R.string.towels), 399, R.drawable.bathitem8192),
				new Item(1 << 14,res.getString(R.string.laundryhamper), 399, R.drawable.bathitem16384)
		};
		return items;
	}

	/**
	 * Same 15-bit layout with a free first entry; this list's bear costs 199, the same as the
	 * bedroom's, while its table and clock are priced apart from the same-named items elsewhere.
	 */
	public Item[] getFamilyroomItemList(){
		Item[] items = { 
				new Item(1 << 0,res.getString(R.string.carpet), 0, R.drawable.familyroomitem1),
				new Item(1 << 1,res.getString(R.string.clock), 199, R.drawable.familyroomitem2),
				new Item(1 << 2,res.getString(R.string.tv), 599, R.drawable.familyroomitem4),
				new Item(1 << 3,res.getString(R.string.trashcan), 199, R.drawable.familyroomitem8),
				new Item(1 << 4,res.getString(R.string.beanbag), 299, R.drawable.familyroomitem16),
				new Item(1 << 5,res.getString(R.string.sofa), 699, R.drawable.familyroomitem32),
				new Item(1 << 6,res.getString(R.string.bear), 199, R.drawable.familyroomitem64),
				new Item(1 << 7,res.getString(R.string.table), 599, R.drawable.familyroomitem128),
				new Item(1 << 8,res.getString(R.string.tvstand), 499, R.drawable.familyroomitem256),
				new Item(1 << 9,res.getString(R.string.picture), 499, R.drawable.familyroomitem512),
				new Item(1 << 10,res.getString(R.string.laptop), 699, R.drawable.familyroomitem1024),
				new Item(1 << 11,res.getString(R.string.bookcase), 699, R.drawable.familyroomitem2048),
				new Item(1 << 12,res.getString(R.string.dvdplayer), 499, R.drawable.familyroomitem4096),
				new Item(1 << 13,res.getString(R.string.plant), 299, R.drawable.familyroomitem8192),
				new Item(1 << 14,res.getString(R.string.dog), 999, R.drawable.familyroomitem16384)

		};
		return items;
	}

	/**
	 * Chair 1 and chair 2 (bits 1 << 7 and 1 << 8) both use backyarditem128. Prices climb to 1999
	 * and 2999 for the last two entries, the highest of any room list.
	 */
	public Item[] getBackyardItemList(){
		Item[] items = { 
				new Item(1 << 0,res.getString(R.string.postbox), 0, R.drawable.backyarditem1),
				new Item(1 << 1,res.getString(R.string.nestbox), 99, R.drawable.backyarditem2),
				new Item(1 << 2,res.getString(R.string.ball), 99, R.drawable.backyarditem4),
				new Item(1 << 3,res.getString(R.string.bench), 399, R.drawable.backyarditem8),
				new Item(1 << 4,res.getString(R.string.stepladder), 299, R.drawable.backyarditem16),
				new Item(1 << 5,res.getString(R.string.trashcan), 199, R.drawable.backyarditem32),
				new Item(1 << 6,res.getString(R.string.table), 399, R.drawable.backyarditem64),
				new Item(1 << 7,res.getString(R.string.chair) + " 1", 199, R.drawable.backyarditem128),
				new Item(1 << 8,res.getString(R.string.chair) + " 2", 199, R.drawable.backyarditem128),
				new Item(1 << 9,res.getString(R.string.kettlegrill), 499, R.drawable.backyarditem512),
				new Item(1 << 10,res.getString(R.string.bicycle), 599, R.drawable.backyarditem1024),
				new Item(1 << 11,res.getString(R.string.doghouse), 299, R.drawable.backyarditem2048),
				new Item(1 << 12,res.getString(R.string.dog), 999, R.drawable.backyarditem4096),
				new Item(1 << 13,res.getString(R.string.car), 1999, R.drawable.backyarditem8192),
				new Item(1 << 14,res.getString(R.string.boat), 2999, R.drawable.backyarditem16384)
		};
		return items;
	}

	/**
	 * Twenty-three actions with ids 1 to 23, each named, drawn, voiced and stepped by resources
	 * carrying its id; the single local COST of 5 applies to all of them.
	 */
	public Action[] getCareActionList(){
		int COST = 5;
		Action[] items = { 
				new Action(1,res.getString(R.string.actionMrkp1), COST, R.drawable.action1, R.raw.sound_action1, R.layout.action1_steps), 
				new Action(2,res.getString(R.string.actionMrkp2), COST, R.drawable.action2, R.raw.sound_action2, R.layout.action2_steps), 
				new Action(3,res.getString(R.string.actionMrkp3), COST, R.drawable.action3, R.raw.sound_action3, R.layout.action3_steps), 
				new Action(4,res.getString(R.string.actionMrkp4), COST, R.drawable.action4, R.raw.sound_action4, R.layout.action4_steps), 
				new Action(5,res.getString(R.string.actionMrkp5), COST, R.drawable.action5, R.raw.sound_action5, R.layout.action5_steps), 
				new Action(6,res.getString(R.string.actionMrkp6), COST, R.drawable.action6, R.raw.sound_action6, R.layout.action6_steps), 
				new Action(7,res.getString(R.string.actionMrkp7), COST, R.drawable.action7, R.raw.sound_action7, R.layout.action7_steps), 
				new Action(8,res.getString(R.string.actionMrkp8), COST, R.drawable.action8, R.raw.sound_action8, R.layout.action8_steps), 
				new Action(9,res.getString(R.string.actionMrkp9), COST, R.drawable.action9, R.raw.sound_action9, R.layout.action9_steps), 
				new Action(10,res.getString(R.string.actionMrkp10), COST, R.drawable.action10, R.raw.sound_action10, R.layout.action10_steps), 
				new Action(11,res.getString(R.string.actionMrkp11), COST, R.drawable.action11, R.raw.sound_action11, R.layout.action11_steps), 
				new Action(12,res.getString(R.string.actionMrkp12), COST, R.drawable.action12, R.raw.sound_action12, R.layout.action12_steps), 
				new Action(13,res.getString(R.string.actionMrkp13), COST, R.drawable.action13, R.raw.sound_action13, R.layout.action13_steps), 
				new Action(14,res.getString(R.string.actionMrkp14), COST, R.drawable.action14, R.raw.sound_action14, R.layout.action14_steps), 
				new Action(15,res.getString(R.string.actionMrkp15), COST, R.drawable.action15, R.raw.sound_action15, R.layout.action15_steps), 
				new Action(16,res.getString(R.string.actionMrkp16), COST, R.drawable.action16, R.raw.sound_action16, R.layout.action16_steps), 
				new Action(17,res.getString(R.string.actionMrkp17), COST, R.drawable.action17, R.raw.sound_action17, R.layout.action17_steps), 
				new Action(18,res.getString(R.string.actionMrkp18), COST, R.drawable.action18, R.raw.sound_action18, R.layout.action18_steps), 
				new Action(19,res.getString(R.string.actionMrkp19), COST, R.drawable.action19, R.raw.sound_action19, R.layout.action19_steps), 
				new Action(20,res.getString(R.string.actionMrkp20), COST, R.drawable.action20, R.raw.sound_action20, R.layout.action20_steps), 
				new Action(21,res.getString(R.string.actionMrkp21), COST, R.drawable.action21, R.raw.sound_action21, R.layout.action21_steps), 
				new Action(22,res.getString(R.string.actionMrkp22), COST, R.drawable.action22, R.raw.sound_action22, R.layout.action22_steps), 
				new Action(23,res.getString(R.string.actionMrkp23), COST, R.drawable.action23, R.raw.sound_action23, R.layout.action23_steps), 
		};
		return items;
	}

	/**
	 * The second argument is a fixed English key kept apart from the localized string resource in
	 * the third, so display text can change without changing the key.
	 */
	public Location[] getLocationList() {
		Location[] items = { 
				new Location(31,"Backyard",R.string.strBackyard, R.raw.bckg_backyard), 
				new Location(32,"Bathroom",R.string.strBath, R.raw.bckg_bathroom), 
				new Location(33,"FamilyRoom",R.string.strFamilyroom, R.raw.bckg_familyroom), 
				new Location(34,"Kitchen",R.string.strKitchen, R.raw.bckg_kitchen), 
				new Location(35,"Bedroom",R.string.strRoom, R.raw.bckg_room), 
		};
		return items;
	}
	
	/**
	 * Twenty-four characters with bits 1 << 0 to 1 << 23 (all-owned mask 2^24 - 1 = 16777215,
	 * within int). The last argument is a steps layout or 0, and 0 is never a valid Android
	 * resource id, so those entries carry no layout. The six that have one name it after the id
	 * value, as in 1 << 19 = 524288 for trophycharacter524288_steps.
	 */
	public TrophyCharacter[] getTrophyCharacterList() {
		TrophyCharacter[] items = { 
				new TrophyCharacter(1 << 0,"mister casper",TrophyCharacterContainerType.EggFourBands, 0, 100, 0), 
				new TrophyCharacter(1 << 1,"mister zachary",TrophyCharacterContainerType.EggGreenDots, 0, 100, 0), 
				new TrophyCharacter(1 << 2,"lucretia",TrophyCharacterContainerType.EggFourBands, 0, 200, 0), 
				new TrophyCharacter(1 << 3,"bekky",TrophyCharacterContainerType.EggGreenYellow, 500, 200, 0), 
				new TrophyCharacter(1 << 4,"miss anna eleanor",TrophyCharacterContainerType.EggGreenYellow, 600, 250, 0), 
				new TrophyCharacter(1 << 5,"miss ellen loise",TrophyCharacterContainerType.EggZigzag, 1000, 100, 0), 
				new TrophyCharacter(1 << 6,"millard",TrophyCharacterContainerType.EggGreenDots, 0, 200, 0), 
				new TrophyCharacter(1 << 7,"thelma catherine",TrophyCharacterContainerType.EggGreenYellow, 700, 100, R.layout.trophycharacter128_steps), 
				new TrophyCharacter(1 << 8,"mister brown",TrophyCharacterContainerType.EggGreenDots, 0, 100, 0), 
				new TrophyCharacter(1 << 9,"chester",TrophyCharacterContainerType.EggFourBands, 0, 250, R.layout.trophycharacter512_steps), 
				new TrophyCharacter(1 << 10,"kevin",TrophyCharacterContainerType.EggZigzag, 2600, 300, R.layout.trophycharacter1024_steps), 
				new TrophyCharacter(1 << 11,"mamie",TrophyCharacterContainerType.EggFlowers, 4500, 300, 0), 
				new TrophyCharacter(1 << 12,"miss daisy",TrophyCharacterContainerType.EggFlowers, 5000, 150, 0), 
				new TrophyCharacter(1 << 13,"miss caroline lavinia",TrophyCharacterContainerType.EggRed, 400, 150, R.layout.trophycharacter8192_steps), 
				new TrophyCharacter(1 << 14,"wilson brothers",TrophyCharacterContainerType.EggRed, 800, 200, 0), 
				new TrophyCharacter(1 << 15,"miss elizabeth ann",TrophyCharacterContainerType.EggGreenYellow, 1200, 200, 0), 
				new TrophyCharacter(1 << 16,"theodore",TrophyCharacterContainerType.EggGreenYellow, 1400, 150, 0), 
				new TrophyCharacter(1 << 17,"warren",TrophyCharacterContainerType.EggRed, 900, 100, 0), 
				new TrophyCharacter(1 << 18,"doctor grover",TrophyCharacterContainerType.EggBlueDots, 0, 250, 0), 
				new TrophyCharacter(1 << 19,"joe joe",TrophyCharacterContainerType.EggZigzag, 2300, 100, R.layout.trophycharacter524288_steps), 
				new TrophyCharacter(1 << 20,"claudia",TrophyCharacterContainerType.EggBlueDots, 0, 100, 0), 
				new TrophyCharacter(1 << 21,"miss sarah angelica",TrophyCharacterContainerType.EggGreenYellow, 1200, 200, R.layout.trophycharacter2097152_steps), 
				new TrophyCharacter(1 << 22,"mister fillmore",TrophyCharacterContainerType.EggGreenYellow, 2000, 200, 0), 
				new TrophyCharacter(1 << 23,"quincy",TrophyCharacterContainerType.EggGreenYellow, 1800, 200, 0), 
		};
		return items;
	}

	
}
