/*
 * Achievement met once value reaches goalValue; with both at their default 0, the condition
 * already holds.
 */
package com.solbelor.ninjarush.achievement;

public class BaseAchievement extends Achievement {
    public int value = 0;
    public int goalValue = 0;

    @Override
    public boolean checkCondition() {
        return value >= goalValue;
    }
}
