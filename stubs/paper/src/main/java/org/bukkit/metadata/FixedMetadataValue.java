// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue extends MetadataValue {
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        super(owningPlugin, value);
    }
}
