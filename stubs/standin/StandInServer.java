// Stand-in for the Paper server (see README): loads the plug-in named by plugin.yml, runs its scheduler,
// commands and events, and reads the console lines of shared/HOST.md from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Acts as server, scheduler and plug-in manager at once: start loads the plug-in named in
 * plugin.yml and runs its onEnable, then each console line is queued on one main-thread executor
 * while line blocks in settle. Settle returns only when the pending count, raised in track and
 * lowered after each task ends, reaches zero, so tasks scheduled by those tasks, delayed ones
 * included, are awaited too.
 */
public final class StandInServer implements Server, BukkitScheduler, PluginManager {
    private static final BukkitTask TASK = new BukkitTask() {
    };

    private record Handler(EventHandler annotation, Listener listener, Method method) {
    }

    private final File root;
    private final PrintStream out;
    /** Set with -Donline-mode=true. */
    private final boolean onlineMode = Boolean.getBoolean("online-mode");
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };
    private JavaPlugin plugin;
    private boolean enabled;
    private int pendingTasks;

    /** Data folders go under root/plugins. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (!server.mainThread.isShutdown()) {
            String line = in.readLine();
            server.line(line == null ? "stop" : line);
        }
    }

    /** Creates the plug-in's main class from plugin.yml and enables it. */
    public void start() throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new PluginCommand());
        }
        plugin.init(this, new File(root, "plugins/" + name), new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                Throwable thrown = record.getThrown();
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage() + (thrown == null ? "" : " " + thrown));
            }
        }, commands);
        enabled = true;
        runTask(plugin, plugin::onEnable);
        settle();
    }

    /** Runs one console line on the main thread, then waits for every task scheduled so far. */
    public void line(String line) throws InterruptedException {
        if (!line.isBlank()) {
            runTask(plugin, () -> handle(line.trim().split("\\s+")));
            settle();
        }
    }

    private void handle(String[] words) {
        StandInPlayer player = words.length > 1 ? getPlayerExact(words[1]) : null;
        switch (words[0]) {
            case "join" -> join(words[1], Arrays.asList(words).subList(2, words.length));
            case "give" -> player.getInventory().addItem(new ItemStack(Material.DIAMOND, Integer.parseInt(words[2])));
            case "move", "look" -> fire(words, new PlayerMoveEvent(player, new Location(0, 64, 0),
                    new Location(words[0].equals("move") ? 1 : 0, 64, 0)));
            case "interact" -> fire(words, new PlayerInteractEvent(player));
            case "drop" -> fire(words, new PlayerDropItemEvent(player));
            case "pickup" -> fire(words, new PlayerAttemptPickupItemEvent(player));
            case "damage" -> fire(words, new EntityDamageEvent(player));
            case "quit" -> quit(player);
            case "stop" -> {
                disablePlugin(plugin);
                mainThread.shutdown();
                asyncThreads.shutdown();
            }
            default -> {
                boolean fromConsole = words[0].startsWith("/");
                dispatch(fromConsole ? console : getPlayerExact(words[0]),
                        fromConsole ? words : Arrays.copyOfRange(words, 1, words.length));
            }
        }
    }

    private void join(String name, List<String> permissions) {
        StandInPlayer player = new StandInPlayer(this, name, permissions);
        players.put(name.toLowerCase(), player);
        callEvent(new PlayerJoinEvent(player));
    }

    void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.online = false;
        players.remove(player.getName().toLowerCase());
    }

    private void dispatch(CommandSender sender, String[] typed) {
        String label = typed[0].substring(1);
        PluginCommand command = enabled ? commands.get(label.toLowerCase()) : null;
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: /" + label);
            return;
        }
        command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(typed, 1, typed.length));
    }

    private void fire(String[] words, Event event) {
        callEvent(event);
        print(words[0] + " " + words[1] + ": " + (((Cancellable) event).isCancelled() ? "cancelled" : "allowed"));
    }

    private void callEvent(Event event) {
        // Each matching handler runs even after an earlier one has cancelled the event, because
        // ignoreCancelled on the annotation is never consulted here, unlike Paper, which skips
        // such handlers.
        for (Handler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A handler's exception stops the remaining handlers and propagates out of the
                    // task, unlike Paper, which logs it and goes on to the next handler.
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }

    synchronized void print(String text) {
        out.println(text.replaceAll("§.", ""));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                handlers.add(new Handler(annotation, listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (enabled) {
            enabled = false;
            handlers.clear();
            plugin.onDisable();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        mainThread.execute(track(task));
        // Every scheduling call returns this one shared object, unlike Paper, which returns a
        // separate task for each call.
        return TASK;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // The delay is timed by the wall clock at 50 ms per tick, not by counted server ticks as
        // in Paper.
        mainThread.schedule(track(task), delay * 50, TimeUnit.MILLISECONDS);
        return TASK;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncThreads.execute(track(task));
        return TASK;
    }

    /** Counts the task as pending until it has run; a task's own tasks are counted before it ends. */
    private synchronized Runnable track(Runnable task) {
        pendingTasks++;
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            } finally {
                synchronized (this) {
                    pendingTasks--;
                    notifyAll();
                }
            }
        };
    }

    private synchronized void settle() throws InterruptedException {
        while (pendingTasks > 0) {
            wait();
        }
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public boolean getOnlineMode() {
        return onlineMode;
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }
}
