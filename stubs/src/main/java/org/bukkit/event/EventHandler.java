// Stand-in de org.bukkit.event.EventHandler: marca los métodos que registerEvents engancha.
package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
