/*
 * Mutable holder of a game user's world name, account and level as strings.
 */
package com.tencent.stat;

public class StatGameUser {

	/**
	 * Fields start empty rather than null, but setters accept null unchecked.
	 */
	private String worldName = "";
	private String account = "";
	private String level = "";

	public String getAccount() {
		return this.account;
	}

	public String getLevel() {
		return this.level;
	}

	public String getWorldName() {
		return this.worldName;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setWorldName(String worldName) {
		this.worldName = worldName;
	}

}
