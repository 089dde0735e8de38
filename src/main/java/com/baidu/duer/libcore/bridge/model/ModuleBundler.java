/*
 * Base message model that carries a delivery type, activity by default, and a name.
 */
package com.baidu.duer.libcore.bridge.model;

import com.baidu.duer.libcore.bridge.intent.IntentType;

public class ModuleBundler {
    IntentType intentType= IntentType.activity;
    String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModuleBundler)) return false;

        ModuleBundler that = (ModuleBundler) o;

        // Equality and hash use only name, so bundlers of any subclass or intent type match when
        // their names match, and two null names also match.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
