// Stand-in for WorldGuard's StateFlag; regions answer only what they set, so no default is kept.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    public enum State { ALLOW, DENY }
    public StateFlag(String name, boolean def) { super(name); }
}
