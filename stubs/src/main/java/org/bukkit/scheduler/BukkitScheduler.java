// Stand-in de org.bukkit.scheduler.BukkitScheduler: tareas que corren en el hilo que llama a tick().
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private record Task(long due, Runnable run) { }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.add(new Task(now + delay, task)); }

    /** Un tick del servidor: corre las tareas que vencen en él. */
    public void tick() {
        now++;
        List<Task> due = tasks.stream().filter(t -> t.due() <= now).toList();
        tasks.removeAll(due);
        due.forEach(t -> t.run().run());
    }
}
