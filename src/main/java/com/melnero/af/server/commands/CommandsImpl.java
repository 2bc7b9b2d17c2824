/*
 * Builds the console's default command set. The constructor creates one instance of each built-in
 * command, and each instance passes itself to registerCommand in its own constructor, so nothing
 * here keeps references to them. The nested commands cache the console and, where needed, the IWAF
 * container at construction. They then delegate to the container or server and print what comes
 * back. PYTHON is created last inside a catch of Throwable, so a missing interpreter library only
 * prints a notice instead of stopping construction. HELP, ADAPTER and CHAIN parse positional
 * arguments, and ADAPTER and CHAIN build their longer help text once and cache it.
 */
package com.melnero.af.server.commands;

import com.cydetia.adapters.util.manifest.ManifestBrowser;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.server.Main;
import com.melnero.af.server.console.Console;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains all the default commands of the console. If you want to
 * add your own command extend CommandAdapter and add the command to this class.
 */
public class CommandsImpl {
    private Main m;
    private Console console;

    /**
     * Appends the line, indented by two spaces and followed by a newline, to
     * the string buffer.
     */
    private static final void appendLine(StringBuffer sb, String line) {
        // Used by the cached help builders so every help line gets the same two-space indent and
        // the platform line ending.
        sb.append("  ");
        sb.append(line);
        sb.append(Console.NEWLINE);
    }

    public CommandsImpl(Main m) {
        this.m = m;
        this.console = m.getConsole();
        // The created objects are not stored here; each constructor hands itself to
        // registerCommand.
        new InfoCommand(m);
        new StopCommand(m);
        new RecycleCommand(m);
        new AdaptersCommand(m);
        new AdapterCommand(m);
        new HelpCommand(m);
        new ChainsCommand(m);
        new ChainCommand(m);
        new AECommand(m);
        new ThreadListerCommand(m);
        // Catching Throwable also covers linkage errors such as NoClassDefFoundError when the
        // Jython classes are absent from the classpath, which a catch of Exception would miss.
        try {
            new PythonCommand(m);
        } catch (Throwable t) {
            console.println("PYTHON is not available. Command not added.");
        }
    }

    /**
     * Prints the working directory and the iway.home property; any arguments are ignored.
     */
    private static class InfoCommand extends CommandAdapter {
        private Main m;
        private Console console;

        public String name() {
            return "INFO";
        }

        public void execute(String[] args) {
            console.println("--- System properties");
            console.println("user.dir: " + System.getProperty("user.dir"));
            console.println("--- Server properties");
            // iway.home falls back to user.dir when the property is not set.
            console.println("iway.home: " + System.getProperty("iway.home", System.getProperty("user.dir")));
        }

        public String description() {
            return "INFO       - server information.";
        }

        private InfoCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            m.registerCommand(this);
        }
    }

    /**
     * Ignores its arguments and calls stopServer directly, with no confirmation step.
     */
    private static class StopCommand extends CommandAdapter {
        private Main m;
        private Console console;

        public String name() {
            return "STOP";
        }

        public void execute(String[] args) {
            m.stopServer();
        }

        public String description() {
            return "STOP       - stop server.";
        }

        private StopCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            m.registerCommand(this);
        }
    }

    /**
     * The closing message prints only if recycle returns normally, since an exception would skip
     * it.
     */
    private static class RecycleCommand extends CommandAdapter {
        private Main m;
        private Console console;

        public String name() {
            return "RECYCLE";
        }

        public void execute(String[] args) {
            console.println("Recycling server...");
            m.recycle();
            console.println("Done recycling server...");
        }

        public String description() {
            return "RECYCLE    - recycle IWAF container.";
        }

        private RecycleCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            m.registerCommand(this);
        }
    }

    /**
     * With no argument, prints the description of every registered command; with one, looks up
     * that command and prints its help.
     */
    private static class HelpCommand extends CommandAdapter {
        private Main m;
        private Console console;

        public String name() {
            return "HELP";
        }

        public void execute(String[] args) {
            // List all the commands.
            if (args.length < 1) {
                ICommand cmds[] = m.getCommands();
                for (int i = 0; i < cmds.length; ++i) {
                    console.println(cmds[i].description());
                }
                return;
            }

            try {

                // Upper-casing lets 'help adapter' match the name ADAPTER; arguments after the
                // first are ignored.
                ICommand c = m.getCommand(args[0].toUpperCase());
                console.println(c.help());
            } catch (IllegalArgumentException e) {
                console.println("HELP - " + e.getMessage());
            }
        }

        public String description() {
            return "HELP       - [cmd] - List all commands, or provides help on <cmd>.";
        }

        private HelpCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            m.registerCommand(this);
        }
    }

    /**
     * Prints each name the container reports, prefixed 'name: '; arguments are ignored, and an
     * empty list prints nothing.
     */
    private static class AdaptersCommand extends CommandAdapter {
        private Main m;
        private Console console;
        private IWAFContainer iwaf;

        public String name() {
            return "ADAPTERS";
        }

        public void execute(String[] args) {
            // List all the adapters.
            String[] adapters = iwaf.getAvailableAdapterNames();
            for (int i = 0; i < adapters.length; ++i) {
                console.println("name: " + adapters[i]);
            }
        }

        public String description() {
            return "ADAPTERS   - lists available adapters";
        }

        private AdaptersCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            this.iwaf = m.getIWAF();
            m.registerCommand(this);
        }
    }

    /**
     * Dispatches on the second argument to info, config, process or tprocess for the adapter named
     * by the first; the longer help text is built lazily into the help field.
     */
    private static class AdapterCommand extends CommandAdapter {
        private Main m;
        private Console console;
        private String help;
        private IWAFContainer iwaf;

        public String name() {
            return "ADAPTER";
        }

        public void execute(String[] args) {
            // INFO is the default when only the adapter name is given, e.g. 'ADAPTER foo' shows
            // info, while 'ADAPTER foo config' lists configurations.
            String cmd = "INFO";
            String outfile;
            if (args.length < 1) {
                console.println("Missing adapter name.");
                console.println(description());
                return;
            } else if (args.length > 1) {
                // Upper-casing makes the subcommand case-insensitive.
                cmd = args[1].toUpperCase();
            }

            if (cmd.equals("INFO")) {
                info(args[0]);
            } else if (cmd.equals("CONFIG")) {
                config(args[0]);
            } else if (cmd.equals("PROCESS") || cmd.equals("TPROCESS")) {
                outfile = null;
                // process and tprocess need name, command, config and input, so four arguments. A
                // fifth becomes the output name; otherwise output stays null. For example,
                // 'ADAPTER foo process cfg in.xml out.xml' gives config cfg, input in.xml and
                // output out.xml.
                if (args.length < 4) {
                    console.println("Missing process parameters.");
                    return;
                } else if (args.length > 4) {
                    outfile = args[4];
                }
                if (cmd.equals("PROCESS")) {
                    process(args[0], args[2], args[3], outfile);
                } else {
                    tprocess(args[0], args[2], args[3], outfile);
                }
            } else {
                // The unknown option is echoed as typed, not upper-cased.
                console.println("Option '" + args[1] + "' not recognized.");
            }
        }

        /**
         * Fetches the adapter's manifest and prints each line built from it by getAdapterInfo.
         */
        private final void info(String adapter) {
            ManifestBrowser browser = iwaf.getAdapterManifest(adapter);
            String[] lines = getAdapterInfo(browser);
            for (int i = 0; i < lines.length; ++i) {
                console.println(lines[i]);
            }
        }

        /**
         * An exception from listConfigurations is reported by its message and ends the command; an
         * empty result prints a dedicated notice instead of nothing.
         */
        private final void config(String adapter) {
            String[] configs = new String[0];
            try {
                configs = iwaf.listConfigurations(adapter);
            } catch (Exception e) {
                console.println(e.getMessage());
                return;
            }

            if (configs.length < 1) {
                console.println("No configurations available for adapter '" + adapter + "'.");
                return;
            }
            for (int i = 0; i < configs.length; ++i) {
                console.println("name: " + configs[i]);
            }
        }

        /**
         * Prints a blank line, then each line returned by process; tprocess below prints nothing
         * itself.
         */
        private final void process(String adapter, String config, String input, String output) {
            String[] lines = m.process(adapter, config, input, output);
            console.println("");
            for (int i = 0; i < lines.length; ++i) {
                console.println(lines[i]);
            }
        }

        private final void tprocess(String adapter, String config, String input, String output) {
            m.tprocess(adapter, config, input, output);
        }

        /**
         * Returns a description of the given manifest.
         */
        public String[] getAdapterInfo(ManifestBrowser browser) throws IllegalArgumentException {
            // Lines go into a list because their count depends on the manifest: seven header
            // lines, two for the adapter count and section banner, nine per adapter, two for the
            // channel count and banner, and six per channel. One adapter and no channels gives 7 +
            // 2 + 9 + 2 = 20 lines.
            List lines = new ArrayList();
            lines.add(" ******** Adapter package information ***********");
            lines.add("                  Version.: " + browser.version());
            lines.add(" AF Specification-Version.: " + browser.specVersion());
            lines.add("                    Label.: " + browser.label());
            lines.add("                    Build.: " + browser.build());
            lines.add("                  BuildOn.: " + browser.buildOn());
            lines.add("                    Level.: " + browser.level());

            String adapterNames[] = browser.getAdapterNames();
            lines.add("       Packaged adapters .: " + adapterNames.length);
            lines.add(" ******** Adapters in this package ***********");
            for (int i = 0; i < adapterNames.length; ++i) {
                lines.add("");
                lines.add(adapterNames[i]);
                lines.add("       className: " + browser.getAdapterClass(adapterNames[i]));
                lines.add("   hasDesignTime: " + browser.hasDesignTime(adapterNames[i]));
                lines.add("         isAgent: " + browser.isAgent(adapterNames[i]));
                lines.add("     isPreParser: " + browser.isPreParser(adapterNames[i]));
                lines.add("    isPreEmitter: " + browser.isPreEmitter(adapterNames[i]));
                lines.add("      isListener: " + browser.isListener(adapterNames[i]));
                lines.add("");
            }

            String channelNames[] = browser.getChannelNames();
            lines.add("       Packaged channels .: " + channelNames.length);
            lines.add(" ******** Adapters in this package ***********");

            for (int i = 0; i < channelNames.length; ++i) {
                lines.add("");
                lines.add(channelNames[i]);
                lines.add("       listener: " + browser.channelListenerClass(channelNames[i]));
                lines.add("      preparser: " + browser.channelPreParserClass(channelNames[i]));
                lines.add("     preemitter: " + browser.channelPreEmitterClass(channelNames[i]));
                lines.add("");
            }

            // The array is sized exactly, so toArray fills it in place; the cast is needed because
            // the list is raw.
            String lineArray[] = new String[lines.size()];
            return (String[]) lines.toArray(lineArray);
        }

        public String description() {
            return "ADAPTER    - name [command] [config] [input] [output]";
        }

        /**
         * Built on the first call and cached in the help field, so later calls return the same
         * string; it starts with a line break before the indented lines.
         */
        public String help() {
            if (help == null) {
                StringBuffer sb = new StringBuffer();
                sb.append(Console.NEWLINE);
                appendLine(sb, description());
                appendLine(sb, "Where: ");
                appendLine(sb, "  name    - is the adapter name.");
                appendLine(sb, "  command - default is 'info'. List below: ");
                appendLine(sb, "    info      - default. Information about the <name> adapter.");
                appendLine(sb, "    config    - lists configurations for the adapter <name>.");
                appendLine(sb, "    process   - process <input> on specified adapter <name> <config>.");
                appendLine(sb, "    tprocess  - thread process <input> on specified adapter <name> <config>.");
                appendLine(sb, "  config  - adapter configuration name. ");
                appendLine(sb, "  input   - used in 'process' command.");
                appendLine(sb, "  output  - used in 'process' command. Default is logger.info(). ");
                help = sb.toString();
            }
            return help;
        }

        private AdapterCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            this.iwaf = m.getIWAF();
            m.registerCommand(this);
        }
    }

    /**
     * Prints each chain name from the container, prefixed 'name: '; arguments are ignored.
     */
    private static class ChainsCommand extends CommandAdapter {
        private Main m;
        private Console console;
        private IWAFContainer iwaf;

        public String name() {
            return "CHAINS";
        }

        public void execute(String[] args) {
            // List all the chains.
            String[] chains = iwaf.listChains();
            for (int i = 0; i < chains.length; ++i) {
                console.println("name: " + chains[i]);
            }
        }

        public String description() {
            return "CHAINS     - lists available chains";
        }

        private ChainsCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            this.iwaf = m.getIWAF();
            m.registerCommand(this);
        }
    }

    /**
     * Requires a chain name and a subcommand. activate and passivate are matched
     * case-insensitively and passed straight to the container, with nothing printed on success.
     */
    private static class ChainCommand extends CommandAdapter {
        private Main m;
        private Console console;
        private String help;
        private IWAFContainer iwaf;

        public String name() {
            return "CHAIN";
        }

        public void execute(String[] args) {
            String cmd = null;
            if (args.length < 1) {
                console.println("Missing chain name.");
                console.println(description());
                return;
            }

            // A name alone is rejected, unlike ADAPTER, which falls back to INFO; this guarantees
            // cmd is set before the comparisons below.
            if (args.length == 1) {
                console.println("Missing command name.");
                console.println(description());
                return;
            }

            if (args.length > 1) {
                cmd = args[1].toUpperCase();
            }

            if (cmd.equals("ACTIVATE")) {
                activate(args[0]);
            } else if (cmd.equals("PASSIVATE")) {
                passivate(args[0]);
            } else {
                console.println("Option '" + args[1] + "' not recognized.");
            }
        }

        private final void activate(String chain) {
            iwaf.activateChain(chain);
        }

        private final void passivate(String chain) {
            iwaf.passivateChain(chain);
        }

        public String description() {
            return "CHAIN      - name [activate|passivate]";
        }

        /**
         * Built once and cached in the help field, the same way as ADAPTER's help.
         */
        public String help() {
            if (help == null) {
                StringBuffer sb = new StringBuffer();
                sb.append(Console.NEWLINE);
                appendLine(sb, description());
                appendLine(sb, " Where: ");
                appendLine(sb, "   name    - is the chain name.");
                appendLine(sb, "     Commands: ");
                appendLine(sb, "     activate  - activate specify chain.");
                appendLine(sb, "     passivate - passivate specify chain.");
                help = sb.toString();
            }
            return help;
        }

        private ChainCommand(Main m) {
            this.m = m;
            this.console = m.getConsole();
            this.iwaf = m.getIWAF();
            m.registerCommand(this);
        }
    }
}
