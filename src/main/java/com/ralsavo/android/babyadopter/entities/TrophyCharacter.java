package com.ralsavo.android.babyadopter.entities;

/**
 * Plain holder for one character that hatches from an egg. The id is a single bit of the trophy
 * status mask. The animation id is a steps layout, or 0 when the character has only its static
 * "trophycharacter<id>_0" drawable.
 */
public class TrophyCharacter {
	private int id = 0;
	private String name = "";
	private TrophyCharacterContainerType containerType;
	private int minimumXp = 0;
	private int award = 0;
    private int resourceAnimationId = 0;

	public TrophyCharacter(int ident, String nm, TrophyCharacterContainerType cntnrTp, int minXp, int awrd, int rsAnimId){
		this.id = ident;
		this.name = nm;
		this.containerType = cntnrTp;
		this.minimumXp = minXp;
		this.award = awrd;
		this.resourceAnimationId = rsAnimId;
	}

	public int getId() {
		return this.id;
	}

	public TrophyCharacterContainerType getContainerType() {
		return this.containerType;
	}

	public int getMinimumXp() {
		return this.minimumXp;
	}

	public int getAward() {
		return this.award;
	}

	public int getResourceAnimationId() {
		return this.resourceAnimationId;
	}
}
