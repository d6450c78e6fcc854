/*
 * Base for one achievement: check stores and returns checkCondition's result, so a later false
 * clears isFinished.
 */
package com.solbelor.ninjarush.achievement;

public abstract class Achievement
{
	public boolean isFinished = false;

	public int iconId;

	public String title;

	public String description;
	
	public boolean check(){
		isFinished = checkCondition();
		
		return isFinished;
	}
	
	abstract public boolean checkCondition();
}
